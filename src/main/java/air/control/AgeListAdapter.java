/*
 * Turns each string of the given array into a centered, fixed-size text row over a shared
 * background, drawing the row at the selected position in white and the rest in grey.
 * setSelectItem moves that highlight and asks the list to redraw only when the index really
 * changes. Any failure while styling a row is passed to CollectInfo.Record, and the TextView is
 * still returned.
 */
package air.control;

import air.function.CollectInfo;
import air.zhiji.meiyo.R;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class AgeListAdapter extends BaseAdapter {
	private final String[] AgeList;
	/**
	 * Starts at 0, so the first row is drawn as selected until setSelectItem picks another.
	 */
	private int SelectItem;
	private final CollectInfo Ci = new CollectInfo();
	private final Context Acontext;

	public AgeListAdapter(Context context, String[] data) {
		Acontext = context;
		AgeList = data;
	}

	public int getCount() {
		return AgeList.length;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public void setSelectItem(int SelectItem) {
		if (this.SelectItem != SelectItem) {
			this.SelectItem = SelectItem;
			notifyDataSetChanged();
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh TextView is built on every call and convertView is ignored, so no state carries
		// over from a recycled row.
		TextView TvAgeList = new TextView(Acontext);
		try {
			if (SelectItem == position) {
				TvAgeList.setTextColor(Color.WHITE);
			} else {
				TvAgeList.setTextColor(Color.rgb(116, 116, 116));
			}
			TvAgeList.setBackgroundResource(R.drawable.l_di);
			TvAgeList.setGravity(Gravity.CENTER);
			TvAgeList.setTextSize(16);
			TvAgeList.setText(AgeList[position].toString());
		} catch (Exception Err) {
			Ci.Record(Err.toString(),Acontext);
		}
		return TvAgeList;
	}
}
