package air.control;

import java.util.List;

import air.function.CollectInfo;
import air.zhiji.meiyo.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * The cells of one emoji page in Chat: each name (emoji_N, and delete_emotion_btn last) is shown
 * as the drawable of that name in an emoji_item cell, whose ImageView R.id.emotion Chat reads on a tap.
 */
public class EmojiAdapter extends BaseAdapter {
	private final Context Acontext;
	private final List<String> NameList;
	/**
	 * The width of the emoji panel. Above 0 each cell is made square, the width of one column;
	 * at 0 the cell keeps the height emoji_item gives it.
	 */
	private final int Width;
	private final CollectInfo Ci = new CollectInfo();

	public EmojiAdapter(Context context, List<String> NameList, int Width) {
		Acontext = context;
		this.NameList = NameList;
		this.Width = Width;
	}

	public int getCount() {
		return NameList.size();
	}

	public Object getItem(int position) {
		return NameList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			if (convertView == null) {
				convertView = LayoutInflater.from(Acontext).inflate(R.layout.emoji_item, parent, false);
				if (Width > 0) {
					convertView.getLayoutParams().height = Width / ((GridView) parent).getNumColumns();
				}
			}
			ImageView Emotion = (ImageView) convertView.findViewById(R.id.emotion);
			// The name is the drawable's resource name, e.g. emoji_85.
			int ResourceId = Acontext.getResources().getIdentifier(NameList.get(position), "drawable", Acontext.getPackageName());
			Emotion.setImageResource(ResourceId);
		} catch (Exception Err) {
			Ci.Record(Err.toString(), Acontext);
		}
		return convertView;
	}
}
