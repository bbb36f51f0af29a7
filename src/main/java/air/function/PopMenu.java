/*
 * Shows a list of texts in a popup window below a view. The popmenu layout's ListView is backed by
 * ItemList through an ArrayAdapter, so addItem appends texts and refreshes the list, even while it
 * is shown. The caller sets the item click listener, shows the list with showAsDropDown and closes
 * it with dismiss.
 */
package air.function;

import air.zhiji.meiyo.R;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A drop-down list of texts under a view (layouts popmenu and pomenu_item). A touch outside
 * closes it.
 */
public class PopMenu {
	/**
	 * The adapter is built on this list, so anything added here appears once the adapter is
	 * notified.
	 */
	private final ArrayList<String> ItemList = new ArrayList<String>();
	private final Context Acontext;
	private final PopupWindow Pw;
	private final ListView LvMenu;
	private final ArrayAdapter<String> Adapter;

	public PopMenu(Context context, int BackgroundId) {
		this.Acontext = context;
		View MenuView = LayoutInflater.from(context).inflate(R.layout.popmenu, null);
		LvMenu = (ListView) MenuView.findViewById(R.id.listView);
		LvMenu.setBackgroundResource(BackgroundId);
		Adapter = new ArrayAdapter<String>(context, R.layout.pomenu_item, ItemList);
		LvMenu.setAdapter(Adapter);
		// The width comes from R.dimen.popmenu_width, and the height wraps the list.
		Pw = new PopupWindow(MenuView, context.getResources().getDimensionPixelSize(R.dimen.popmenu_width),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background is needed for the outside touch to close the window.
		Pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		Pw.setOutsideTouchable(true);
		// A focusable window takes the touches and keys while it is shown.
		Pw.setFocusable(true);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener Listener) {
		LvMenu.setOnItemClickListener(Listener);
	}

	public void addItem(String[] Items) {
		ItemList.addAll(Arrays.asList(Items));
		Adapter.notifyDataSetChanged();
	}

	// Shows the list below Parent
	public void showAsDropDown(View Parent) {
		// The list sits below Parent, shifted down by R.dimen.popmenu_yoff.
		Pw.showAsDropDown(Parent, 0, Acontext.getResources().getDimensionPixelSize(R.dimen.popmenu_yoff));
		Pw.update();
	}

	public void dismiss() {
		Pw.dismiss();
	}
}
