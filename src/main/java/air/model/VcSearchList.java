/*
 * Holds the widgets of a search result item under one parent view and finds each by id on first
 * request. The found widget is kept in its field, so later calls cost no tree search. A missing id
 * returns null and is searched again on each call.
 */
package air.model;

import air.zhiji.meiyo.R;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class VcSearchList
{
	/**
	 * 在BaseView上,通过findViewById()方法找到Views
	 */
	private final View BaseView;
	
	/**
	 * 头像
	 */
	private ImageView HeadImg;
	
	/**
	 * 昵称
	 */
	private TextView NickName;
	
	/**
	 * 年龄
	 */
	private TextView Age;
	
	/**
	 * 省
	 */
	private TextView Province;
	
	/**
	 * 市
	 */
	private TextView City;
	
	/**
	 * 与自己距离
	 */
	private TextView Km;
	
	/**
	 * 性别
	 */
	private TextView Sex;

	public VcSearchList(View baseView)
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
	
	public TextView GetNickName()
	{
		if (NickName == null)
		{
			NickName = (TextView) BaseView.findViewById(R.id.NickName);
		}
		return NickName;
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
	
	/**
	 * Sex is a TextView here, but VcUserInfo casts the same id to an ImageView. The layout passed
	 * in must hold a TextView under R.id.Sex, or this cast throws ClassCastException.
	 */
	public TextView GetSex()
	{
		if (Sex == null)
		{
			Sex = (TextView) BaseView.findViewById(R.id.Sex);
		}
		return Sex;
	}
}
