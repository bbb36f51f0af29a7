/*
 * Wraps a parent view and finds its contact widgets by resource id only when each is first asked
 * for. The widget is then kept in its field, so later calls skip the tree search. If an id is not
 * found, findViewById returns null, the field stays null and the search runs again on each call.
 */
package air.model;

import air.zhiji.meiyo.R;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class VcContact
{
	/**
	 * 在BaseView上,通过findViewById()方法找到Views
	 */
	private View BaseView;
	
	/**
	 * 头像
	 */
	private ImageView HeadImg;
	
	/**
	 * 联系人名称
	 */
	private TextView ContactName;
	
	/**
	 * 联系人电话
	 */
	private TextView ContactPhone;
	
	/**
	 * 积分
	 */
	private TextView ContactIntegral;
	
	/**
	 * 朋友选中状态
	 */
	private ImageView FriendIsChecked;
	
	
	/**
	 * baseView must be non-null: the constructor does not check it, so a null fails only at the
	 * first getter call.
	 */
	public VcContact(View baseView)
	{
		BaseView = baseView;
	}

	public ImageView GetHeadImg()
	{
		if (HeadImg == null)
		{
			HeadImg = (ImageView) BaseView.findViewById(R.id.HeadImg);
		}
		return HeadImg;
	}
	
	public TextView GetContactName()
	{
		if (ContactName == null)
		{
			ContactName = (TextView) BaseView.findViewById(R.id.ContactName);
		}
		return ContactName;
	}
	
	public TextView GetContactPhone()
	{
		if (ContactPhone == null)
		{
			ContactPhone = (TextView) BaseView.findViewById(R.id.ContactPhone);
		}
		return ContactPhone;
	}
	
	public TextView GetContactIntegral()
	{
		if (ContactIntegral == null)
		{
			ContactIntegral = (TextView) BaseView.findViewById(R.id.ContactIntegral);
		}
		return ContactIntegral;
	}
	
	public ImageView GetFriendIsChecked()
	{
		if (FriendIsChecked == null)
		{
			FriendIsChecked = (ImageView) BaseView.findViewById(R.id.FriendIsChecked);
		}
		return FriendIsChecked;
	}
}
