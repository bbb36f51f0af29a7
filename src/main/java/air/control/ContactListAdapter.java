/*
 * Fills each contact row with a name and phone number taken from a list of maps, and shows a check
 * mark when that contact is marked as selected. Rows are recycled, and a VcContact stored in each
 * row's tag holds its child views. Errors, such as a missing key, are recorded through CollectInfo
 * and the row is returned as it stands.
 */
package air.control;

import air.function.CollectInfo;
import air.model.VcContact;
import air.zhiji.meiyo.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactListAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * Each map is read with the keys ContactName, ContactPhone and ContactSelect, and each value
	 * is turned into a string with toString.
	 */
	private final ArrayList<HashMap<String, Object>> ListData;
	private final LayoutInflater Linflater;
	private final CollectInfo Ci = new CollectInfo();
	private final ListView LvData;

	public ContactListAdapter(Context context,ArrayList<HashMap<String, Object>> data,ListView ActivityListView) {
		this.Linflater = LayoutInflater.from(context);
		this.context = context;
		this.ListData = data;
		this.LvData=ActivityListView;
	}

	public int getCount() {
		return ListData.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			VcContact ListViewCache;
			if (convertView == null) {
				// A new row is inflated only when there is none to recycle; VcContact then keeps
				// its views for later calls.
				convertView = Linflater.inflate(R.layout.contactlistitem, null);
				ListViewCache = new VcContact(convertView);
				convertView.setTag(ListViewCache);
			} else {
				ListViewCache = (VcContact) convertView.getTag();
			}

			// A missing key returns null and throws here, so a recycled row may keep the previous
			// contact's text and check mark.
			String ListContactName = ListData.get(position).get("ContactName")
					.toString();
			String ListContactPhone = ListData.get(position)
					.get("ContactPhone").toString();
			String ListContactSelect = ListData.get(position)
					.get("ContactSelect").toString();
			ListViewCache.GetHeadImg();
			TextView TvContactName = ListViewCache.GetContactName();
			TvContactName.setText(ListContactName);
			TextView TvContactPhone = ListViewCache.GetContactPhone();
			TvContactPhone.setText(ListContactPhone);
			ImageView IvFriendIsChecked = ListViewCache.GetFriendIsChecked();

			
			// Only "1" shows the check mark; any other value hides it, so recycled rows never keep
			// a stale mark.
			if (ListContactSelect.equals("1")) {
				IvFriendIsChecked.setVisibility(View.VISIBLE);
			} else {
				IvFriendIsChecked.setVisibility(View.GONE);

			}
		} catch (Exception Err) {
			Ci.Record(Err.toString(), context);
		}
		return convertView;
	}


}
