/*
 * Lets the user frame a photo and cut a square from it, then passes the JPEG bytes to the next
 * screen. onCreate must call InitView, RequestValues and GetBindingData in that order, so the
 * views and the intent extras exist before the picture is decoded into IvClip. On BtnGoOn,
 * getBitmap takes a screenshot of the whole window and crops a square centred in the ClipView.
 * ClipClickEvent then compresses that square and starts Reg or UserEdit, as Page chooses.
 */
package air.activity;

import air.function.AboutImg;
import air.function.CollectInfo;
import air.function.MulitPointTouchListener;
import air.function.MyApplication;
import air.function.SysApplication;
import air.widget.ClipView;
import air.zhiji.meiyo.R;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

//#region 截图编辑
public class ClipImg extends Activity {
	private final CollectInfo Ci =new CollectInfo();
	private int statusBarHeight = 0;
	private String Page;
	private Uri ImgUri;
	private ImageView IvClip;
	private int PostType,Position=0;
	private ClipView Cv;
	private LinearLayout TopLayout;
	private RelativeLayout MiddleLayout;
	private ArrayList<HashMap<String, Object>> HeadImgListItems = new ArrayList<HashMap<String, Object>>();
	/**
	 * Starts as the external storage root plus a separator. The camera branch of GetBindingData
	 * appends the temporary image path with +=, so the field holds the full path only after
	 * exactly one such call.
	 */
	String CompatibleImg = Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator;
	//#region 加载视图
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clipimg);	
		SysApplication.getInstance().Insert(this);
		InitView();
		RequestValues();
		GetBindingData();
	}
	//#endregion
	//#region 初始化UI
	private void InitView()
	{
		try{
			DisplayMetrics  Dm =new DisplayMetrics();   
			getWindowManager().getDefaultDisplay().getMetrics(Dm);
			int height=Dm.heightPixels;
			IvClip = (ImageView) findViewById(R.id.IvClip);
			Cv =(ClipView) findViewById(R.id.ClipView);
			TopLayout =(LinearLayout)findViewById(R.id.TopLayout);
			MiddleLayout =(RelativeLayout)findViewById(R.id.MiddleLayout);
			RelativeLayout.LayoutParams LParams=(RelativeLayout.LayoutParams)MiddleLayout.getLayoutParams();
			// Gives the middle area the screen height minus a quarter, with integer division: a
			// 1920 px screen gives 1920 - 480 = 1440.
			LParams.height = height-(height/4);
			MiddleLayout.setLayoutParams(LParams);
		}catch(Exception Err)
		{
			Ci.Record(Err.toString(),this);
		}		
	}
	//#endregion
	//#region 接收参数
	@SuppressWarnings("unchecked")
	private void RequestValues()
	{
		try{
			// With no extras, Ab is null and the exception is recorded. PostType and Position stay
			// 0, and Page and ImgUri stay null.
			Bundle Ab = getIntent().getExtras();
			PostType=Ab.getInt("PostType");	
			Page=Ab.getString("Page");
			Position=Ab.getInt("Position");
			HeadImgListItems=(ArrayList<HashMap<String, Object>>) getIntent().getSerializableExtra("HeadImgListItems");	
			ImgUri=Ab.getParcelable("ImgUri");
		}catch (Exception Err) {
			Ci.Record(Err.toString(),this);
		}
	}
	//#endregion
	//#region 绑定数据
	private void GetBindingData() 
	{
		try{	
			Bitmap Bmp=null;
			AboutImg Aimg = new AboutImg();
			// Shared by both sources: inSampleSize 2 decodes at half width and half height, and
			// RGB_565 stores two bytes per pixel.
			BitmapFactory.Options Ops=new BitmapFactory.Options();			
			Ops.inPreferredConfig=Bitmap.Config.RGB_565;
			Ops.inPurgeable = true;//同时设置才会有效
			Ops.inInputShareable = true;//当系统内存不够时候图片自动被回收
			Ops.inSampleSize=2;//降低采样率
			Ops.inTempStorage = new byte[12 * 1024];
			// A PostType other than 0 or 1 leaves Bmp null, so the ImageView shows nothing.
			if(PostType==0)//相机拍摄
			{			
					MyApplication Mal=(MyApplication)getApplication();
					CompatibleImg += Mal.GetTemporaryImgFilePath();
					FileInputStream Is1 = new FileInputStream(new File(CompatibleImg));
					Bmp=BitmapFactory.decodeStream(Is1,null, Ops);
					int Degree=Aimg. GetBitmapDegree(CompatibleImg);
					Bmp=Aimg.RotateBitmapByDegree(Bmp, Degree);
					Is1.close();
			}else if(PostType==1)//相册选择
			{
				ContentResolver Cr = this.getContentResolver();
				DisplayMetrics    mDisplayMetrics   =   new    DisplayMetrics(); 
				getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics); 
				int         DisplayWidth    =   mDisplayMetrics.widthPixels; 
				int         DisplayHeight   =   mDisplayMetrics.heightPixels; 
				InputStream Is2 = Cr.openInputStream(ImgUri);
				Bmp=BitmapFactory.decodeStream(Is2, null, Ops); 
				Is2.close();
				// Only a picture smaller than the screen on both sides is enlarged to full screen
				// height, keeping its width/height ratio rounded to two places. On a 1080x1920
				// screen, 400x300 gives Ratio 1.33 and becomes 2553.6x1920.
				if(Bmp.getWidth()<DisplayWidth && Bmp.getHeight()<DisplayHeight)
				{
					float Ratio=new BigDecimal((double)Bmp.getWidth()/Bmp.getHeight()).setScale(2,BigDecimal.ROUND_HALF_UP).floatValue(); 
					Bmp=ScaleBitmap(Bmp,DisplayHeight*Ratio,DisplayHeight);
				}
			}
			IvClip.setImageBitmap(Bmp);		
			// getBitmap crops what the window shows at click time, so the crop follows however
			// IvClip is displayed after this listener has handled touches.
			IvClip.setOnTouchListener(new MulitPointTouchListener(IvClip));
		}catch(FileNotFoundException Err)
		{
			Ci.Record(Err.toString(),this);
		}catch (Exception Err) {
			Ci.Record(Err.toString(),this);
		}
	}
	//#endregion
	//#region 放大图像
	public static Bitmap ScaleBitmap(Bitmap Bmp, float NewWidth, float NewHeight) {
		Bitmap ResizeBmp = null;
		try {
			int Width = Bmp.getWidth();
			int Height = Bmp.getHeight();
			float Sx = NewWidth / Width;
			float Sy = NewHeight / Height;
			Matrix Mx = new Matrix();
			Mx.postScale(Sx, Sy);
			ResizeBmp = Bitmap.createBitmap(Bmp, 0, 0, Width, Height, Mx, true);
		} catch (Exception e) {}
		return ResizeBmp;
	}
	//#endregion
	//#region 获取截图
	private Bitmap getBitmap() {
		// Stays null if any step throws, for example when the square reaches outside the
		// screenshot.
		Bitmap FinalBitmap = null;
		try{
			this.statusBarHeight = getBarHeight();
			Bitmap screenShoot = takeScreenShot();
			DisplayMetrics  Dm =new DisplayMetrics();   
			getWindowManager().getDefaultDisplay().getMetrics(Dm);
			double Width = Cv.getWidth();
			double Height = Cv.getHeight();
			double TopLayoutHeight = TopLayout.getHeight();          
			// For a 1080x1440 ClipView: Square = 810, LeftMedian = 270, TopMedian = 630, AddMedian
			// = 67.5, so the side becomes 810 + 135 = 945. Left is 67.5 and Top is 315 - 67.5 =
			// 247.5, which leaves equal margins on the left and right and equal margins above and
			// below.
			double Square=Width*(Width/Height);
			double LeftMedian=Width-Square;//求宽中间值
			double TopMedian=Height-Square;//求高中间值
			double AddMedian=(LeftMedian/2)/2;
			Square= Square+(LeftMedian/2);
			double Left = AddMedian;
			double Top = ((TopMedian/2)-AddMedian) ;
			// The screenshot covers the whole decor view, so the status bar height and TopLayout
			// height are added to turn ClipView y into screenshot y. All offsets are truncated to
			// ints.
			FinalBitmap = Bitmap.createBitmap(screenShoot, (int) Left, (int) Top + this.statusBarHeight + (int)TopLayoutHeight,
					(int) (Square) ,(int) (Square));
		} catch (Exception Err) {
			Ci.Record(Err.toString(),this);
		}
		return FinalBitmap;
	}
	//#endregion
	//#region 获取当前屏幕的截图
	private Bitmap takeScreenShot() {
		Bitmap Bmp=null;
		try{
			View view = getWindow().getDecorView();
			// Builds the decor view's drawing cache so that getDrawingCache returns a bitmap of
			// what is currently drawn.
			view.setDrawingCacheEnabled(true);
			view.buildDrawingCache();
			Bmp = view.getDrawingCache(); 
		}catch(Exception Err){
			Ci.Record(Err.toString(),this);
		}
		return Bmp;
	}
	//#endregion
	//#region 获取通知栏高度
	private int getBarHeight() {
		int Result = 0;		
		try{
			Rect frame = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			// The top of the visible display frame is the space the status bar takes; the result
			// stays 0 if the call throws.
			Result = frame.top; 
		}catch(Exception Err){
			Ci.Record(Err.toString(),this);
		}		
		return Result;
	}
	//#endregion
	//#region 截图界面点击事件
	public void ClipClickEvent(View v)
	{
		try{
			// Only BtnGoOn is handled. A null crop makes compress throw, and the error is recorded
			// with the screen left open.
			if (v.getId() == R.id.BtnGoOn)
			{
				Bitmap Bmp = getBitmap();
				ByteArrayOutputStream Baos = new ByteArrayOutputStream();  
				Bmp.compress(Bitmap.CompressFormat.JPEG, 30, Baos);
				if (Baos.toByteArray().length / 1024>1024) {//判断如果图片大于1M,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出    
					Baos.reset();//重置baos即清空baos
					Bmp.compress(Bitmap.CompressFormat.JPEG, 30, Baos);//按质量30重新压缩，把压缩后的数据存放到baos中
				}
				byte[] BitmapByte = Baos.toByteArray();
				Intent Aintent = new Intent();
				Bundle Abundle = new Bundle();
				Abundle.putByteArray("BitmapByte", BitmapByte);
				// Page "0" sends the crop to Reg; "1" sends it to UserEdit with the photo list and
				// Position received earlier. A null Page throws before any activity starts.
				if (Page.equals("0"))
					Aintent.setClass(ClipImg.this, Reg.class);
				else if (Page.equals("1")) 
				{
					Aintent.putExtra("HeadImgListItems", HeadImgListItems);
					Aintent.putExtra("Position", Position);
					Aintent.setClass(ClipImg.this, UserEdit.class);
				} 	
				Aintent.putExtras(Abundle);
				startActivity(Aintent);
				// Closed after the next screen starts, so Back there does not return to the
				// clipper.
				finish();
			}	
		} catch (Exception Err) {
			Ci.Record(Err.toString(),this);
		}
	}
	//#endregion
}
//#endregion
