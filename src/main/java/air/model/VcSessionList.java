/*
 * Finds the widgets of one session item under its parent view by id on first request and keeps
 * each in a field for later calls. A missing id returns null and is looked up again on every call.
 */
package air.model;

import air.zhiji.meiyo.R;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class VcSessionList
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
	 * 消息内容
	 */
	private TextView Content;
	/**
	 * 时间差，时间间隔
	 */
	private TextView DifferTime;
	
	/**
	 * 删除会话
	 */
	private ImageView RecordDel;

	
	public VcSessionList(View baseView)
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
	
	public TextView GetDifferTime()
	{
		if (DifferTime == null)
		{
			DifferTime = (TextView) BaseView.findViewById(R.id.DifferTime);
		}
		return DifferTime;
	}
	
	public TextView GetContent()
	{
		if (Content == null)
		{
			Content = (TextView) BaseView.findViewById(R.id.Content);
		}
		return Content;
	}
	
	/**
	 * The view under R.id.RecordDel must be an ImageView or a subclass, or the cast throws
	 * ClassCastException.
	 */
	public ImageView GetRecordDel()
	{
		if (RecordDel == null)
		{
			RecordDel = (ImageView) BaseView.findViewById(R.id.RecordDel);
		}
		return RecordDel;
	}

}
