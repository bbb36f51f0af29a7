/*
 * Gives lazy, cached access to the widgets under one parent view: a progress bar, a percentage
 * label, a delete button and two images. Each getter searches BaseView once and keeps the result.
 * A missing id returns null and is searched again on each call.
 */
package air.model;

import air.zhiji.meiyo.R;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class VcHeadImgList
{
	/**
	 * 在BaseView上,通过findViewById()方法找到Views
	 */
	private final View BaseView;
	
	/**
	 * 上传图片进度条
	 */
	private ProgressBar ImgProgress;
	
	/**
	 * 上传图片进度百分比
	 */
	private TextView TvProgress;
	
	/**
	 * 删除头像
	 */
	private ImageButton DelHeadImg;
	
	/**
	 * 头像
	 */
	private ImageView HeadImg;
	
	/**
	 * 默认头像
	 */
	private ImageView DefaultHeadImg;

	public VcHeadImgList(View baseView)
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
	
	public ProgressBar GetImgProgress()
	{
		if (ImgProgress == null)
		{
			ImgProgress = (ProgressBar) BaseView.findViewById(R.id.ImgProgress);
		}
		return ImgProgress;
	}
	
	public TextView GetTvProgress()
	{
		if (TvProgress == null)
		{
			TvProgress = (TextView) BaseView.findViewById(R.id.TvProgress);
		}
		return TvProgress;
	}
	
	/**
	 * The cast must match the layout: if the view with id DelHeadImg is not an ImageButton, this
	 * line throws ClassCastException.
	 */
	public ImageButton GetDelHeadImg()
	{
		if (DelHeadImg == null)
		{
			DelHeadImg = (ImageButton) BaseView.findViewById(R.id.DelHeadImg);
		}
		return DelHeadImg;
	}
	
	public ImageView GetDefaultHeadImg()
	{
		if (DefaultHeadImg == null)
		{
			DefaultHeadImg = (ImageView) BaseView.findViewById(R.id.DefaultHeadImg);
		}
		return DefaultHeadImg;
	}
}
