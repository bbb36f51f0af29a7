/*
 * Shows one photo from a list as a large preview, with a Gallery to pick from and horizontal
 * swipes on the preview to step through it. onCreate finds the views, reads the list and starting
 * Position from the intent, and then binds the Gallery. The Gallery's selection listener loads the
 * chosen photo as the ImageSwitcher's background. A PhotoPath containing "http" is first looked up
 * in the local head-image folder. When no local file is there, ImgName carries the path to the
 * Handler, which fetches the drawable on the main thread.
 */
package air.activity;

import air.control.ImageListViewAdapter;
import air.control.ImageListViewFactory;
import air.function.AboutImg;
import air.function.CollectInfo;
import air.function.FileHelper;
import air.function.MyApplication;
import air.function.SysApplication;
import air.model.AsynImgViewCache;
import air.zhiji.meiyo.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.RelativeLayout;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

//#region 图片放大预览
public class ImageListView extends Activity {
	/**
	 * Pixel x of the last ACTION_DOWN and ACTION_UP on the switcher; their difference decides
	 * whether a touch is a swipe.
	 */
	private int ClickDownX,ClickUpX;
	private final CollectInfo Ci =new CollectInfo();
	private final AsynImgViewCache Aivc=new AsynImgViewCache();
	private Gallery ImageListGallery;
	private ImageSwitcher ImageListSwitcher;
	/**
	 * Stays 1 if reading the extras fails, and becomes 0 if the extras lack "Position".
	 */
	private int Pos=1;
	private ArrayList<HashMap<String, Object>> HeadImgListItems = new ArrayList<HashMap<String, Object>>();
	/**
	 * Written by the selection listener and read by the Handler for message 2, so it must hold the
	 * right path before ReadImgThread starts.
	 */
	private String ImgName = "";
	//#region 加载视图
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagelistview);
		SysApplication.getInstance().Insert(this);		
		DefinitionView();	
		GetValues();
		BindingGallery();
	}
	//#endregion
	//#region 定义视图
	private void DefinitionView() {	
		ImageListGallery = (Gallery) findViewById(R.id.ImgGallery);
		ImageListSwitcher = (ImageSwitcher) findViewById(R.id.Iswitcher);
	}
	//#endregion
	//#region 获取参数
	@SuppressWarnings("unchecked")
	private void GetValues() {
		try{
			Bundle ActivityBundle = getIntent().getExtras();
			HeadImgListItems=(ArrayList<HashMap<String, Object>>) getIntent().getSerializableExtra("HeadImgListItems");
			// The list comes straight from the intent, so it is set even when getExtras returns
			// null and this line throws.
			Pos=ActivityBundle.getInt("Position");	
		}catch (Exception Err) {
			Ci.Record(Err.toString(),this);
		}
	}
	//#endregion
	//#region 绑定相册
	private void BindingGallery() {
		try{
			Display display = this.getWindowManager().getDefaultDisplay();			
			ImageListGallery.setAdapter(new ImageListViewAdapter(this,HeadImgListItems));
			ImageListGallery.setSelection(Pos);					
			ImageListGallery	.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {//选择Gallery
						public	void onItemSelected(AdapterView<?> parent, View view,
								int position, long id) {	
									FileHelper Fh=new FileHelper(ImageListView.this);
									MyApplication Mal=(MyApplication)getApplication();
									AboutImg Aimg = new AboutImg();
									ImgName = HeadImgListItems.get(position).get("PhotoPath").toString();
									int Width=display.getWidth();
									// Width fills the parent and height equals the display width.
									RelativeLayout.LayoutParams Params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,Width);
									ImageListSwitcher.setLayoutParams(Params);
									// A remote photo maps to the local head-image folder plus the
									// file name AboutImg takes from the URL; any other PhotoPath
									// is used as a local path as it stands.
									if(HeadImgListItems.get(position).get("PhotoPath").toString().indexOf("http")>-1)
										ImgName = Mal.GetRootFilePath()+ Mal.GetFilePath()+Mal.GetImgFilePath()+Mal.GetHeadImgFilePath()+Aimg.GetImgName(HeadImgListItems.get(position).get("PhotoPath").toString());
									else
										ImgName = HeadImgListItems.get(position).get("PhotoPath").toString();
									// If that file is missing, ImgName becomes the photo's own path
									// (its URL), ReadImgThread posts message 2, and the handler
									// loads the picture from ImgName on the main thread.
									if(Fh.IsExistFile(ImgName))
									{
										BitmapFactory.Options Ops=new BitmapFactory.Options();
										Ops.inPreferredConfig=Bitmap.Config.RGB_565;
										Ops.inPurgeable = true;//同时设置才会有效
										Ops.inInputShareable = true;//当系统内存不够时候图片自动被回收
										// The same decode settings as elsewhere: half width and
										// half height in RGB_565.
										Ops.inSampleSize=2;//降低采样率
										Ops.inTempStorage = new byte[12 * 1024];
										InputStream Is=null;
										try {
											Is = new FileInputStream(ImgName);
										} catch (IOException Err) {	
											Ci.Record(Err.toString(),ImageListView.this);
										}
										Bitmap ImgBitmap = BitmapFactory.decodeStream(Is,null, Ops);		
										try { Is.close(); } catch (IOException Err) { Ci.Record(Err.toString(),ImageListView.this); }
										ImageListSwitcher.setBackgroundDrawable(Aimg.BitmapToDrawable(ImageListView.this, ImgBitmap));
									}else{
										ImgName = HeadImgListItems.get(position).get("PhotoPath").toString();
										new ReadImgThread().start();
									}
						}	
						public void onNothingSelected(AdapterView<?> parent) {}
					});
			// The factory supplies the switcher's views; fades play when it changes between them.
			ImageListSwitcher.setFactory(new ImageListViewFactory(this));
		    ImageListSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));//淡入  
		    ImageListSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));//淡出 
		    ImageListSwitcher.setOnTouchListener(onTouchListener);
		} catch (Exception Err) {
			Ci.Record(Err.toString(),this);
		}
	}
	//#endregion
	private final View.OnTouchListener onTouchListener = new View.OnTouchListener() {
	        public boolean onTouch(View v, MotionEvent event) {
				int IndexPosition = ImageListGallery.getSelectedItemPosition();
				// Returning true for ACTION_DOWN is what makes Android deliver the later ACTION_UP
				// to this listener; every other action returns false.
				boolean IsTouchEvent = true;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ClickDownX = (int) event.getX();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					ClickUpX = (int) event.getX();
					// A horizontal move over 100 px counts as a swipe. Moving right selects the
					// previous picture, wrapping from the first to the last. Moving left selects
					// the next, wrapping from the last to the first. A shorter move keeps the picture.
					if ((ClickUpX - ClickDownX) > 100) {
						// If the ImageSwitcher is in the starting position
						if (ImageListGallery.getSelectedItemPosition() == 0)
							IndexPosition = ImageListGallery.getCount() - 1;
						else
							IndexPosition = ImageListGallery.getSelectedItemPosition() - 1;
					} else if ((ClickDownX - ClickUpX) > 100) {
						// If the ImageSwitcher is in the final position
						if (ImageListGallery.getSelectedItemPosition() == ImageListGallery.getCount() - 1)
							IndexPosition = 0;
						else
							IndexPosition = ImageListGallery.getSelectedItemPosition() + 1;
					}
					// With 5 photos and the first selected, a 150 px move to the right selects
					// index 4. setSelection with animation lets the Gallery's selection listener
					// load the new picture.
					ImageListGallery.setSelection(IndexPosition, true);
				} else {
					IsTouchEvent = false;
				}
				return IsTouchEvent;
			}
		};
	//#region 另开线程提示加载中
	//若UI需要更改在handler更改;
	@SuppressLint("HandlerLeak") 
	Handler Hl = new Handler() {
		// Created as a field on the main thread, this Handler runs there. Message 0 does nothing,
		// 1 rebinds the Gallery, 2 loads the background from ImgName through GetDrawableByUrl, and
		// 4 uses the drawable held by Aivc.
		public void handleMessage(Message Msg) {
			try {
				if (Msg.what==0) {	
				}else if (Msg.what==1) {	
					BindingGallery();
				} else if (Msg.what==2) {	
					AboutImg Aimg = new AboutImg();
					ImageListSwitcher.setBackgroundDrawable(Aimg.GetDrawableByUrl(ImgName, ImageListView.this));
				}  else if (Msg.what==4) {	
					ImageListSwitcher.setBackgroundDrawable(Aivc.getImgDrawable());
				}  
			} catch (Exception Err) {
				Ci.Record(Err.toString(),ImageListView.this);
			}
		}
	};

	//#region 提示进度线程
	class PormptLoadingThread extends Thread {
		/**
		 * Posts message 0, which the Handler ignores, then sleeps 10 ms.
		 */
		@Override
		public void run() {
			try {
				Message Msg = new Message();
				Msg.what=0;
				Hl.sendMessage(Msg);
				Thread.sleep(10);
			} catch (Exception Err) {
				Ci.Record(Err.toString(),ImageListView.this);
			}
		}
	}
	//#endregion
	//#region 绑定数据
	class BindingGalleryThread extends Thread {
		/**
		 * Posts message 1, so BindingGallery runs again on the main thread.
		 */
		@Override
		public void run() {
			try {
				Message Msg = new Message();
				Msg.what=1;
				Hl.sendMessage(Msg);
				Thread.sleep(10);
			} catch (Exception Err) {
				Ci.Record(Err.toString(),ImageListView.this);
			}
		}
	}
	//#endregion	
	//#region 加载大图
	class ReadImgThread extends Thread {
		/**
		 * Posts message 2; ImgName must already hold the URL to load.
		 */
		@Override
		public void run() {
			Message Msg = new Message();
			Msg.what=2;
			Hl.sendMessage(Msg);
		}
	}
	//#endregion
	//#region 监听回退键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on key down finishes the preview, and returning true skips the default handling;
		// other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	//#endregion
}
//#endregion
