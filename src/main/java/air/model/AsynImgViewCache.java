/*
 * Holds one image's address and name with its loaded form as a Drawable, a Bitmap or both. Each
 * setter stores its value alone, so nothing here keeps the Drawable or Bitmap matched to the
 * address or name; callers must keep them consistent.
 */
package air.model;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class AsynImgViewCache {
	
	private String ImgUrl; // 图片的地址/Url
	
	private String ImgName; // 图片名称
	
	private Drawable ImgDrawable; // Drawable图片
	
	private Bitmap ImgBitmap; // Bitmap图片

	public void setImgUrl(String imgUrl)
	{
		ImgUrl = imgUrl;
	}

	public String getImgUrl()
	{
		return ImgUrl;
	}

	public void setImgName(String imgName)
	{
		ImgName = imgName;
	}

	public String getImgName()
	{
		return ImgName;
	}

	public void setImgDrawable(Drawable imgDrawable)
	{
		ImgDrawable = imgDrawable;
	}

	public Drawable getImgDrawable()
	{
		return ImgDrawable;
	}

	public void setImgBitmap(Bitmap imgBitmap)
	{
		ImgBitmap = imgBitmap;
	}

	public Bitmap getImgBitmap()
	{
		return ImgBitmap;
	}	
}
