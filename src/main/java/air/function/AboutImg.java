package air.function;

import air.zhiji.meiyo.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.util.DisplayMetrics;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

public class AboutImg {
	// 建立一个动画
	public static AnimationDrawable AnimDrawable;

	/**
	 * 获取指定图片名称的资源ID
	 * 
	 * @param ImageName
	 *            图片名称
	 * @return int 返回图片ID
	 */
	public int GetImg(String ImageName) {
		// Looks up an R.drawable field by reflection. The name is lowercased and its extension
		// stripped. Each dot in the pattern is a regex wildcard, e.g. "Smile.PNG" becomes "smile".
		Class<R.drawable> drawable = R.drawable.class;
		int ImgID;
		try {
			ImgID = drawable.getField(ImageName
					.toLowerCase(Locale.CHINA)
					.replaceAll(".png|.jpg|.jpeg", "")).getInt(null);
		} catch (Exception Err) {
			// Unknown names fall back to the launcher icon.
			ImgID = air.actionbar.R.drawable.ic_launcher;
			Err.printStackTrace();
		}
		return ImgID;
	}

	/**
	 * 提取图片名称(提取最后一个斜杠分隔符之后的图片名称)
	 * 
	 * @param ImgPath
	 *            图片路径
	 * @return String 图片名称,不带路径
	 */
	public String GetImgName(String ImgPath) {
		String Result = "";
		try {
			File ImgFile = new File(ImgPath);
			// Returns the last path segment, e.g. "dir/sub/12.jpg" gives "12.jpg". A null path
			// ends in the catch and gives "".
			Result = ImgFile.getName();
		} catch (Exception Err) {
			Err.printStackTrace();
		}
		return Result;
	}

	/**
	 * 用到此方法只因为，图片的原始尺寸不符合要求,支持 .png,.jpg,.bmp 格式
	 * 
	 * @param ImagePath
	 *            原始图片
	 * @param W
	 *            图片宽度
	 * @param H
	 *            图片高度
	 * @return 返回位图
	 */
	@SuppressWarnings("deprecation")
	public Bitmap GetImg(String ImagePath, int W, int H) {
		BitmapFactory.Options Opts = new BitmapFactory.Options();
		// The first pass reads only the size.
		Opts.inJustDecodeBounds = true;// 加载设置信息
		Opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		BitmapFactory.decodeFile(ImagePath, Opts);
		int Width = Opts.outWidth;
		int Height = Opts.outHeight;
		float scaleWidth = 0;
		float scaleHeight = 0;
		if (Width > W || Height > H) {
			scaleWidth = (float) Width / W;
			scaleHeight = (float) Height / H;
		}
		// 加载位图
		Opts.inJustDecodeBounds = false;
		float scale = Math.max(scaleWidth, scaleHeight);
		// Sampling uses the larger ratio, truncated. For example, 2000x1000 into 500x500 gives
		// ratios 4 and 2, so sample 4. An image that already fits leaves 0, which the decoder
		// treats as 1. The decoder also rounds down to a power of two.
		Opts.inSampleSize = (int) scale;
		Bitmap Bmp = BitmapFactory.decodeFile(ImagePath, Opts);
		// Always stretched to exactly W by H, so the aspect ratio is not kept. A file that can't be
		// decoded gives null.
		return Bmp == null ? null : Bitmap.createScaledBitmap(Bmp, W, H, true);
	}

	/**
	 * 把drawable转换成bitmap
	 * 
	 * @param drawable
	 *            传入原drawable
	 * @param Width
	 *            指定宽度
	 * @param Height
	 *            指定高度
	 */
	public Bitmap DrawableToBitmap(Drawable drawable, int Width, int Height) {
		// The drawable must have a positive intrinsic size. Non-opaque drawables get ARGB_8888 to
		// keep alpha.
		Bitmap Bm = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ?
						 Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		// 增加bitmap图片的可绘制区域,只有在bmp设置进可绘制区域，我们所谓的重新设置位图大小才能实现
		Canvas Cv = new Canvas(Bm);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
		drawable.draw(Cv);
		// Zero or negative sizes keep the intrinsic size.
		if (Width > 0 && Height > 0) {
			int W = Bm.getWidth();
			int H = Bm.getHeight();
			Matrix Mx = new Matrix();
			float scaleWidth = (float) Width / W;
			float scaleHeight = (float) Height / H;
			Mx.postScale(scaleWidth, scaleHeight);
			Bm = Bitmap.createBitmap(Bm, 0, 0, W, H, Mx, true);
		}
		return Bm;
	}

	/**
	 * 把bitmap转换成drawable
	 * 
	 * @param Bmp
	 *            传入bitmap
	 * @return Drawable
	 */
	public Drawable BitmapToDrawable(Bitmap Bmp) {
		Drawable ImgDrawable = new BitmapDrawable(Bmp);
		return ImgDrawable;
	}

	/**
	 * 把bitmap转换成drawable
	 * 
	 * @param Acontext
	 *            当前context
	 * @param Bmp
	 *            传入bitmap
	 * @return Drawable
	 */
	public Drawable BitmapToDrawable(Context Acontext, Bitmap Bmp) {
		Drawable ImgDrawable = new BitmapDrawable(Acontext.getResources(), Bmp);
		return ImgDrawable;
	}

	/**
	 * 根据图片的URL地址来获取网络图片到InputStream
	 * 
	 * @param Url
	 *            图片URL地址
	 * @return InputStream 根据图片的URL返回InputStream
	 */
	public InputStream GetImageByUrl(String Url) throws MalformedURLException {
		URL ImgUrl = new URL(Url);
		try {
			URLConnection UrlConn = ImgUrl.openConnection();
			UrlConn.connect();
			return UrlConn.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns null on an I/O failure. A malformed URL is thrown to the caller.
		return null;
	}

	/**
	 * 根据图片的URL地址获取网络图片
	 * 
	 * @param Url
	 *            图片URL地址
	 * @param Acontext
	 *            当前Model的context
	 * @return Bitmap 根据图片的URL地址返回Bitmap
	 */
	public Bitmap GetBitmapByUrl(String Url, Context Acontext) {
		Bitmap Bm;
		try {
			InputStream Is = GetImageByUrl(Url);
			// 判断网络图片是否存在
			if (!Is.equals(null)) {
				Bm = BitmapFactory.decodeStream(Is);
			} else {
				Bm = DrawableToBitmap(Acontext.getResources().getDrawable(
						air.actionbar.R.drawable.ic_launcher), 0, 0);
			}
			Is.close();
		} catch (MalformedURLException e) {
			Bm = DrawableToBitmap(Acontext.getResources().getDrawable(
					air.actionbar.R.drawable.ic_launcher), 0, 0);
			e.printStackTrace();
		} catch (IOException e) {
			Bm = DrawableToBitmap(Acontext.getResources().getDrawable(
					air.actionbar.R.drawable.ic_launcher), 0, 0);
			e.printStackTrace();
		} catch (Exception e) {
			Bm = DrawableToBitmap(Acontext.getResources().getDrawable(
					air.actionbar.R.drawable.ic_launcher), 0, 0);
			e.printStackTrace();
		}
		return Bm;
	}

	/**
	 * 根据图片的URL地址获取网络图片
	 * 
	 * @param Url
	 *            图片URL地址
	 * @param Acontext
	 *            当前Model的context
	 * @return Drawable 根据图片的URL地址返回Drawable
	 */
	public Drawable GetDrawableByUrl(String Url, Context Acontext) {
		Drawable Dw;
		try {
			InputStream Is = GetImageByUrl(Url);
			// 判断网络图片是否存在
			if (!Is.equals(null)) {
				Dw = Drawable.createFromStream(Is, "src");
			} else {
				Dw = Acontext.getResources().getDrawable(air.actionbar.R.drawable.ic_launcher);
			}
			Is.close();
		} catch (MalformedURLException e) {
			Dw = Acontext.getResources().getDrawable(air.actionbar.R.drawable.ic_launcher);
			e.printStackTrace();
		} catch (IOException e) {
			Dw = Acontext.getResources().getDrawable(air.actionbar.R.drawable.ic_launcher);
			e.printStackTrace();
		} catch (Exception e) {
			Dw = Acontext.getResources().getDrawable(air.actionbar.R.drawable.ic_launcher);
			e.printStackTrace();
		}
		return Dw;
	}

	/**
	 * 图片显示调整
	 * 
	 * @param Acontext
	 *            当前Model的context
	 * @param PicWidth
	 *            图片宽度
	 * @return int 根据要显示的图片宽度返回设备上的实际显示宽度
	 */
	public int ImgDisplayWidth(Context Acontext, int PicWidth) {
		DisplayMetrics Dm = Acontext.getResources().getDisplayMetrics();
		// Converts dp to pixels, truncated. For example, 100 at density 1.5 gives 150.
		return (int) (PicWidth * Dm.density);
	}

	/**
	 * 图片显示调整
	 * 
	 * @param Acontext
	 *            当前Model的context
	 * @param PicHeight
	 *            图片高度
	 * @return int 根据要显示的图片高度返回设备上的实际显示高度
	 */
	public int ImgDisplayHeight(Context Acontext, int PicHeight) {
		DisplayMetrics Dm = Acontext.getResources().getDisplayMetrics();
		return (int) (PicHeight * Dm.density);
	}

	/**
	 * 用于ImageView图片占满整个屏幕压缩
	 * 
	 * @param ImagePath
	 *            图片路径
	 * @param ExpectWidth
	 *            期待显示宽度
	 * @param ExpectHeight
	 *            期待显示高度
	 */
	public Bitmap GetCompressImage(String ImagePath, float ExpectWidth,
			float ExpectHeight) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(ImagePath, newOpts);
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		// 期待显示的高和宽
		float hh = ExpectHeight;
		float ww = ExpectWidth;
		// 缩放比.由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int SampleSize = 1;
		// Only the longer side is compared; a square image is compared by its width. For example,
		// 3000x2000 with width 1080 gives 2 (2.77 truncated).
		if (w >= h && w > ww) {
			// 如果宽度大的话根据宽度固定大小缩放
			SampleSize = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {
			// 如果高度高的话根据高度固定大小缩放
			SampleSize = (int) (newOpts.outHeight / hh);
		}
		if (SampleSize <= 0) {
			SampleSize = 1;
		}
		newOpts.inSampleSize = SampleSize;// 设置缩放比例
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		Bitmap Bmp = BitmapFactory
				.decodeFile(ImagePath, newOpts);
		// 压缩好比例大小后再进行质量压缩
		return CompressImage(Bmp);
	}

	/**
	 * 用于ImageView图片占满整个屏幕压缩
	 * 
	 * @param image
	 *            图片位图流
	 * @param ExpectWidth
	 *            期待显示宽度
	 * @param ExpectHeight
	 *            期待显示高度
	 */
	public Bitmap GetCompressImage(Bitmap image, float ExpectWidth,float ExpectHeight) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		// Bitmaps that encode above 1024 KB at full quality are re-encoded at 30.
		if (baos.toByteArray().length / 1024 > 1024) {
			baos.reset();// 重置baos即清空baos
			// 这里按30%的质量压缩，把压缩后的数据存放到baos中
			image.compress(Bitmap.CompressFormat.JPEG, 30, baos);
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
		newOpts.inJustDecodeBounds = true;
		// In bounds-only mode this returns null and just fills the size.
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		// 期待显示的高和宽
		float hh = ExpectHeight;
		float ww = ExpectWidth;
		// 缩放比.由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int SampleSize = 1;
		if (w >= h && w > ww) {
			// 如果宽度大的话根据宽度固定大小缩放
			SampleSize = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {
			// 如果高度高的话根据高度固定大小缩放
			SampleSize = (int) (newOpts.outHeight / hh);
		}
		if (SampleSize <= 0) {
			SampleSize = 1;
		}
		newOpts.inSampleSize = SampleSize;// 设置缩放比例
		// The first stream was consumed, so a fresh one is needed to decode the pixels.
		isBm = new ByteArrayInputStream(baos.toByteArray());
		bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
		// 压缩好比例大小后再进行质量压缩
		return CompressImage(bitmap);
	}

	/**
	 * 质量压缩方法
	 * 
	 * @param image
	 *            图片位图流
	 */
	public Bitmap CompressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// 质量压缩方法：这里100表示不压缩，把压缩后的数据存放到baos中
		int Quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, Quality, baos);
		// Quality steps down 100, 90, … 10 until the JPEG is at most 1000 KB. It never goes below
		// 10. The pixel size is unchanged, and alpha is lost to JPEG.
		while (baos.toByteArray().length / 1024 > 1000 && Quality > 11) {
			// 循环判断如果压缩后图片是否大于1000kb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			Quality -= 10;// 每次都减少10
			image.compress(Bitmap.CompressFormat.JPEG, Quality, baos);// 这里压缩Quality%，把压缩后的数据存放到baos中
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
		return bitmap;
	}

	/**
	 * 图片转换
	 * 
	 * @param inStream
	 *            输入流
	 * @return 图片byte数组
	 */
	public byte[] ReadStream(InputStream inStream) throws Exception {
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		// Reads to the end in 1 KB chunks, then closes the caller's stream. On an exception the
		// stream is left open.
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;
	}

	/**
	 * 把图片数组转换成bitmap
	 * 
	 * @param bytes
	 *            图片数组
	 * @param opts
	 *            解码选项
	 * @return 图片位图
	 */
	public Bitmap GetPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
		// Null bytes give null. Null options use the default decoding.
		if (bytes != null)
			if (opts != null) {
				return BitmapFactory
						.decodeByteArray(bytes, 0, bytes.length, opts);
			} else {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		return null;
	}

	/**
	 * 获取图片的旋转角度
	 * 
	 * @param path
	 *            图片绝对路径
	 * @return 图片的旋转角度
	 */
	public int GetBitmapDegree(String path) {
		int degree = 0;
		try {
			// 从指定路径下读取图片，并获取其EXIF信息
			ExifInterface exifInterface = new ExifInterface(path);
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three plain rotations are mapped. Flips and unreadable files give 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 将图片按照指定的角度进行旋转
	 * 
	 * @param Bmp
	 *            需要旋转的图片
	 * @param Degree
	 *            指定的旋转角度
	 */
	public Bitmap RotateBitmapByDegree(Bitmap Bmp, int Degree) {
		// 根据旋转角度，生成旋转矩阵
		Bitmap ReturnBmp = null;
		Matrix matrix = new Matrix();
		// 旋转图片角度
		matrix.setRotate(Degree);
		try {
			// 将原始图片按照旋转矩阵进行旋转，并得到新的图片
			ReturnBmp = Bitmap.createBitmap(Bmp, 0, 0, Bmp.getWidth(),
					Bmp.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		if (ReturnBmp == null) {
			ReturnBmp = Bmp;
		}
		// The input is recycled whenever a new bitmap is made, so callers must use only the
		// returned one.
		if (Bmp != ReturnBmp) {
			Bmp.recycle();
		}
		return ReturnBmp;
	}

	/**
	 * ImageView把位图变为圆角
	 * 
	 * @param Bmp
	 *            需要变化的位图
	 */
	public Bitmap MakeRoundCorner(Bitmap Bmp) {
		// 得到bitmap的长宽
		int Width = Bmp.getWidth();
		int Height = Bmp.getHeight();
		// 保存左上角坐标
		int Left = 0, Top = 0;
		// 保存右下角坐标
		int Right = Width, bottom = Height;
		// Crops a centred square with a side equal to the shorter edge, with a radius of half that
		// side, which gives a circle. For example, 200x100 gives the rect 50..150 by 0..100 with
		// radius 50. The output keeps the full size, and the area outside is transparent.
		float roundPx = Height / 2;// 宽高值，决定内切圆的大小
		if (Width > Height) {
			// 如果宽度大于高度的话根据对应比例的到左上角坐标与右下角坐标
			Left = (Width - Height) / 2;
			Top = 0;
			Right = Left + Height;
			bottom = Height;
		} else if (Height > Width) {
			// 如果高度大于宽度的话根据对应比例的到左上角坐标与右下角坐标
			Left = 0;
			Top = (Height - Width) / 2;
			Right = Width;
			bottom = Top + Width;
			roundPx = Width / 2;
		}
		// 初始化一个空位图
		Bitmap output = Bitmap.createBitmap(Width, Height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(Left, Top, Right, bottom);
		final RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		// SRC_IN keeps the bitmap only where the circle was painted, so the colour acts only as a
		// mask.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The same rect is used as source and destination, so the pixels are copied without
		// scaling.
		canvas.drawBitmap(Bmp, rect, rect, paint);
		return output;
	}
}
