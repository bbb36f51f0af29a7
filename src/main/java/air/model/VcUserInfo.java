/*
 * Gives lazy access to profile widgets under one parent view. Each getter searches BaseView by id
 * only while its field is null, then returns the kept widget. A missing id leaves the field null,
 * so that search repeats on each call.
 */
package air.model;

import air.zhiji.meiyo.R;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class VcUserInfo
{
	/**
	 * 在BaseView上,通过findViewById()方法找到Views
	 */
	private final View BaseView;
	
	/**
	 * These fields stay null until their getters first run; other code in this class should read
	 * them only through the getters.
	 */
	private ImageView MsgTip;
	 
	private TextView NickName;
	
	private ImageView Sex;
	
	private ImageView HeadImg;
	
	private TextView Age;
	
	private TextView Province;
	
	private TextView City;
	
	private TextView Km;


	public VcUserInfo(View baseView)
	{
		BaseView = baseView;
	}

	public TextView GetNickName()
	{
		if (NickName == null)
		{
			NickName = (TextView) BaseView.findViewById(R.id.NickName);
		}
		return NickName;
	}
	
	/**
	 * Sex is cast to an ImageView here, while VcSearchList casts R.id.Sex to a TextView. Each
	 * class must be given a layout whose Sex view has the type it expects.
	 */
	public ImageView GetSex()
	{
		if (Sex == null)
		{
			Sex = (ImageView) BaseView.findViewById(R.id.Sex);
		}
		return Sex;
	}
	
	public TextView GetAge()
	{
		if (Age == null)
		{
			Age = (TextView) BaseView.findViewById(R.id.Age);
		}
		return Age;
	}
	
	
	public TextView GetProvince()
	{
		if (Province == null)
		{
			Province = (TextView) BaseView.findViewById(R.id.Province);
		}
		return Province;
	}
	
	public TextView GetCity()
	{
		if (City == null)
		{
			City = (TextView) BaseView.findViewById(R.id.City);
		}
		return City;
	}
	
	public TextView GetKm()
	{
		if (Km == null)
		{
			Km = (TextView) BaseView.findViewById(R.id.Km);
		}
		return Km;
	}
	
	
	public ImageView GetMsgTip()
	{
		if (MsgTip == null)
		{
			MsgTip = (ImageView) BaseView.findViewById(R.id.MsgTip);
		}
		return MsgTip;
	}
	
	public ImageView GetHeadImg()
	{
		if (HeadImg == null)
		{
			HeadImg = (ImageView) BaseView.findViewById(R.id.HeadImg);
		}
		return HeadImg;
	}
}
