/*
 * Shows another member's profile. onCreate builds the views and side drawer, reads the member id
 * and small head-image path from the launching intent, registers a receiver for message-count
 * broadcasts, and starts two worker threads. One worker only posts the code that shows the loading
 * animation. The other posts the member id to the user-info URL, stores the parsed fields in the
 * To* fields, and sends a result code to the Hl handler, which fills the views on the main thread.
 * When a photo path comes back, a third thread downloads the large image to local storage and
 * reports progress through a second handler, which updates the percentage and finally shows the
 * picture.
 */
package air.activity;

import air.function.AboutImg;
import air.function.AsyncWeb;
import air.function.CallToast;
import air.function.CollectInfo;
import air.function.Gps;
import air.function.Loading;
import air.function.MyApplication;
import air.function.PublicFun;
import air.function.StorageData;
import air.function.SysApplication;
import air.function.UrlPara;
import air.function.WriteDataBase;
import air.widget.BadgeView;
import air.zhiji.meiyo.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UserInfo extends Activity {
	private TextView NickName;
	private TextView Age;
	private TextView Province;
	private TextView City;
	private TextView Km;
	private TextView SecondName;
	private TextView SecondSex;
	private TextView SecondAge;
	private TextView Constellation;
	private TextView SecondFindSex;
	private TextView SecondPrivince;
	private ImageView Sex;
	private ImageView MsgTip;
	private ImageView HeadImg;
	private ImageView IvLoading;
	private ProgressBar ImgProgress;
	private TextView TvProgress;
	private RelativeLayout RlLoading;
	private ActionBarDrawerToggle Abdt;//滑动按钮
	public DrawerLayout DLayout;
	private RelativeLayout LeftLayout;//左边layout
	private SlideLeft Sleft;
	private View ViewLeft;
	private BadgeView BvMsgTip;//消息提示
	private MessageTipReceiver Mtr;
	private final CollectInfo Ci=new CollectInfo();
	
	/**
	 * The To* strings are written by ReadData on a worker thread and read on the main thread by Hl
	 * after code 4 and by ClickEvent; ToID and ToHeadImg come from the intent instead.
	 */
	private String ToID = "";
	private String ToName = "";
	private String ToHeadImg = "";
	private String ToSex = "";
	private String ToBirthYear = "";
	private String ToProvince = "";
	private String ToCity = "";
	private String ToKm = "";
	private String ToFindSex = "";
	private String ToBigHeadImg = "";
	private String ToBirthMonth = "";
	private String ToBirthDay = "";
	/**
	 * Holds the server's state msg, which Hl shows in the toast for code 3.
	 */
	private String ErrorMsg = "";
	/**
	 * fileSize and downloadSize are shared between the download thread and the download handler,
	 * which derives the percentage from them and resets both to zero after DOWNLOAD_OK.
	 */
	private int fileSize=0;//长度
	private int downloadSize=0;//已经下载的长度
	
	/**
	 * These negative codes go only to the download handler, while Hl uses codes 0 to 4.
	 */
	private final static int DOWNLOAD_PREPARE=-1; //下载准备
	private final static int DOWNLOAD_WORK=-2; //下载中
	private final static int DOWNLOAD_OK=-3; //下载成功
	private final static int DOWNLOAD_ERROR=-4; //下载中错误
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The call order matters: InitEvent attaches the toggle to DLayout, which InitView sets,
		// and PostValue must fill ToID before StartThread posts it to the server.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo); 
		SysApplication.getInstance().Insert(this);
		InitView();
		InitEvent();
		PostValue();
		RegisterReceiver();
		StartThread();
	}
	
	//初始化Xml
	private void InitView(){
		try{
			StorageData Sd = new StorageData(this,"UserInfo");
			PublicFun Pf =new PublicFun(this);
			NickName = (TextView)findViewById(R.id.NickName);
			Sex = (ImageView)findViewById(R.id.Sex);
			Age = (TextView)findViewById(R.id.Age);
			Province = (TextView)findViewById(R.id.Province);
			City = (TextView)findViewById(R.id.City);
			Km = (TextView)findViewById(R.id.Km);
			MsgTip = (ImageView)findViewById(R.id.MsgTip);
			HeadImg = (ImageView)findViewById(R.id.HeadImg);
			RlLoading = (RelativeLayout)findViewById(R.id.RlLoading);
			IvLoading = (ImageView)findViewById(R.id.IvLoading);
			SecondName = (TextView)findViewById(R.id.SecondName);
			SecondPrivince = (TextView)findViewById(R.id.SecondPrivince);
			SecondSex = (TextView)findViewById(R.id.SecondSex);
			SecondAge = (TextView)findViewById(R.id.SecondAge);
			Constellation = (TextView)findViewById(R.id.Constellation);
			SecondFindSex = (TextView)findViewById(R.id.SecondFindSex);
			ImgProgress = (ProgressBar)findViewById(R.id.ImgProgress);
			TvProgress = (TextView)findViewById(R.id.TvProgress);
			BvMsgTip = new BadgeView(this,MsgTip);//为消息数量变量赋值
			// The stored badge count is a string parsed by Integer.valueOf; a non-numeric value
			// throws, and the catch records it, which skips the drawer setup below.
			Pf.SetMsgTip(BvMsgTip,Integer.valueOf(Sd.GetMsgTip()),Color.WHITE);//设置消息数量
			//滑动效果
			DLayout = (DrawerLayout)findViewById(R.id.main_drawer_layout);
			// A fully transparent scrim leaves the content undimmed while the drawer is open.
			DLayout.setScrimColor(Color.TRANSPARENT);
			LeftLayout = (RelativeLayout)findViewById(R.id.main_left_drawer_layout);
			// The drawer content takes its layout params from DLayout, but it is not attached
			// there; it is added to LeftLayout on the next line.
			ViewLeft = getLayoutInflater().inflate(R.layout.indexgridding_left,DLayout,false);
			LeftLayout.addView(ViewLeft);
			Sleft =new SlideLeft(this);
			Sleft.InitView(ViewLeft,Abdt,DLayout);
		}catch(Exception Err){
			Ci.Record(Err.toString(),this);
		}
	}
	
	//接收上个页面传过来的值
	private void PostValue(){
		try{
			Bundle Ab = this.getIntent().getExtras();
			// String.valueOf turns a missing extra into the text "null" rather than a null
			// reference; if the whole extras bundle is absent, the catch records the error and
			// both fields stay empty.
			ToID = String.valueOf(Ab.getString("ToID"));
			ToHeadImg = String.valueOf(Ab.getString("HeadImg"));
		}catch(Exception Err){
			Ci.Record(Err.toString(),this);
		}
	}
	
	//接收事件
	private void InitEvent(){
		try{
			// The overrides only call super, so the toggle keeps its default open and close
			// behaviour.
			Abdt = new ActionBarDrawerToggle(this,DLayout,air.actionbar.R.drawable.ic_launcher,R.string.Open,R.string.Close){
				public void onDrawerOpened(View drawerView){
					super.onDrawerOpened(drawerView);
				}
				public void onDrawerClosed(View drawerView){
					super.onDrawerClosed(drawerView);
				}			
			};
			DLayout.setDrawerListener(Abdt);
		}catch(Exception Err){
			Ci.Record(Err.toString(),this);
		}
	}
		
	//开启线程
		private void StartThread(){
			try{
				// Both threads start together; the status thread does nothing but post code 0 to
				// Hl.
				new ReadStatusThread().start();//开始做动画
				new ReadDataThread().start();//开始读取数据
			}catch(Exception Err){
				Ci.Record(Err.toString(),this);
			}
		}
		
		//分线程读取数据
		class ReadDataThread extends Thread{
			public void run(){
				try{
					ReadData();
				}catch(Exception Err){
					Ci.Record(Err.toString(),UserInfo.this);
				}
			}
		}
		
		//读取数据
		private void ReadData(){ 
			try{    
				Message Msg = new Message();
				UrlPara Up = new UrlPara();
				Gps Agps = new Gps(this);
				String Url = Up.JNIGetUser();
				StorageData Sd = new StorageData(this,"UserInfo"); 
				AsyncWeb Aw = new AsyncWeb(this);
				ArrayList<NameValuePair> PostValue = new ArrayList<NameValuePair>();
				PostValue.add(new BasicNameValuePair("member_no",ToID));
				// The shown code treats the reply "0" as code 1 (unknown-error toast) and "500" as
				// code 2 (timeout toast); any other reply is parsed as JSON with a state object.
				String WebData = Aw.PostData(PostValue, Url, "UTF-8", 0);
				if(WebData.equals("0")){
					Msg.what=1;
				}else if(WebData.equals("500")){
					Msg.what=2;
				}else{
					JSONObject JsonInfo = new JSONObject(WebData);
					JSONObject JsonInfoState = (JSONObject)JsonInfo.get("state");
					String StatueCode  = JsonInfoState.getString("code").toString();
					String StatueMsg =  JsonInfoState.getString("msg").toString();
					// Any state code other than "0" becomes code 3, and the server's msg is kept
					// for the toast.
					if(!StatueCode.equals("0")){
						Msg.what=3;
						ErrorMsg = StatueMsg;
					}else{
						JSONObject JsonInfoData = (JSONObject)JsonInfo.get("data");
						ToName = JsonInfoData.getString("nick_name").toString();
						ToSex = JsonInfoData.getString("sex").toString();
						ToBirthYear = JsonInfoData.getString("birth_year").toString();
						ToProvince = JsonInfoData.getString("locat_prov").toString();
						ToCity = JsonInfoData.getString("locat_city").toString();
						ToFindSex = JsonInfoData.getString("find_sex").toString();
						ToBirthMonth = JsonInfoData.getString("birth_month").toString();
						ToBirthDay = JsonInfoData.getString("birth_day").toString();
						// The distance is computed from this device's stored longitude and
						// latitude and the member's GPRS_1 and GPRS_2 values, and it is shown as
						// returned.
						ToKm = Agps.CalcDistance(Sd.GetLng(),Sd.GetLat(),JsonInfoData.getString("GPRS_1").toString(),JsonInfoData.getString("GPRS_2").toString());
						// replace removes every "s_" in the path, so ".../s_abc.jpg" becomes
						// ".../abc.jpg". The download starts only for a non-empty path and before
						// code 4 is sent, so progress can appear before the text fields are
						// filled.
						ToBigHeadImg = JsonInfoData.getString("default_photo").toString().replace("s_", "");
						if(!ToBigHeadImg.equals("")){
							new DownloadImageThread().start();//开始下载头像
						}
						Msg.what=4;
	                 }
				}
				// An exception anywhere above skips this send, and the catch only records it.
				Hl.sendMessage(Msg);
			}catch(Exception Err){
				Ci.Record(Err.toString(),this);
			}
		}
		
		//改变读取状态分线程
		class ReadStatusThread extends Thread{
			public void run(){
				try{
					Message Msg = new Message();
					Msg.what=0;
					Hl.sendMessage(Msg);
				}catch(Exception Err){
					Ci.Record(Err.toString(),UserInfo.this);
				}
			}
		}
		
		// 根据传递的不同信息做出对应的响应
		@SuppressLint("HandlerLeak")
		Handler Hl =new Handler(){
			// Code 0 shows the loading overlay. Codes 1 to 3 show a toast and hide the overlay.
			// Code 4 fills every profile field from the To* strings and then hides the overlay.
			public void handleMessage(Message Msg) {
				if(Msg.what==0){
					RlLoading.setVisibility(View.VISIBLE);
					Loading.Start(IvLoading);
				}else if(Msg.what==1){
					CallToast.AdToast(UserInfo.this,R.style.Translucent_NoTitle,getString(air.actionbar.R.string.app_name),getString(R.string.UnKnow),getString(R.string.Submit));
					RlLoading.setVisibility(View.GONE);
					Loading.Stop(IvLoading);
				}else if(Msg.what==2){
					CallToast.AdToast(UserInfo.this,R.style.Translucent_NoTitle,getString(air.actionbar.R.string.app_name),getString(R.string.ConnectionTimeOut),getString(R.string.Submit));
					RlLoading.setVisibility(View.GONE);
					Loading.Stop(IvLoading);
				}else if(Msg.what==3){
					CallToast.AdToast(UserInfo.this,R.style.Translucent_NoTitle,getString(air.actionbar.R.string.app_name),ErrorMsg,getString(R.string.Submit));
					RlLoading.setVisibility(View.GONE);
					Loading.Stop(IvLoading);
				}else if(Msg.what==4){
					Calendar Ac = Calendar.getInstance(); //得到当前时间
					PublicFun Pf  = new PublicFun(UserInfo.this);
					NickName.setText(ToName);
					// Only "1" selects the male icon and background; any other value, including an
					// empty one, selects the female ones.
					if(ToSex.equals("1")){
						Sex.setBackgroundResource(R.drawable.man_c_ioc);
						HeadImg.setBackgroundResource(R.drawable.nan_bg);
					}else{
						Sex.setBackgroundResource(R.drawable.p_ico_biao);
						HeadImg.setBackgroundResource(R.drawable.girl_bg);
					}
					// Age is the current year minus birth_year. A birth_year 30 below the current
					// year shows 30, whatever the birth month. A non-numeric birth year, month or day
					// leaves its field empty.
					try{Age.setText(String.valueOf(Integer.valueOf(Ac.get(Calendar.YEAR))-Integer.valueOf(ToBirthYear)));}catch(NumberFormatException Err){}
					Province.setText(ToProvince);
					City.setText(ToCity);
					Km.setText(ToKm);
					SecondName.setText(ToName);
					SecondPrivince.setText(ToProvince);
					if(ToSex.equals("1")){
						SecondSex.setText(getString(R.string.SimpleMen));
					}else{
						SecondSex.setText(getString(R.string.SimpleWomen));
					}
					try{SecondAge.setText(String.valueOf(Integer.valueOf(Ac.get(Calendar.YEAR))-Integer.valueOf(ToBirthYear))+getString(R.string.Years));}catch(NumberFormatException Err){}
					// The star sign is looked up by PublicFun from the birth month and day; a
					// non-numeric value leaves the field unchanged.
					try{Constellation.setText(Pf.GetConstellation(Integer.valueOf(ToBirthMonth),Integer.valueOf(ToBirthDay)));}catch(NumberFormatException Err){}
					if(ToSex.equals("1")){
						SecondSex.setText(getString(R.string.SimpleMen));
					}else{
						SecondSex.setText(getString(R.string.SimpleWomen));
					}
					// Only "1" labels the sought sex as men; any other value shows women.
					if(ToFindSex.equals("1")){
						SecondFindSex.setText(getString(R.string.Men));
					}else{
						SecondFindSex.setText(getString(R.string.Women));
					}
					RlLoading.setVisibility(View.GONE);
					Loading.Stop(IvLoading);
				}
			}
		};
		
		//点击事件
		public void ClickEvent(View v){
			// Dispatches on the clicked view's id. IvMove closes this screen, BtnChat opens Chat
			// with this member, and MsgTip opens SessionList.
			try{
				if(v.getId()==R.id.IvMove){
					finish();
				}else if(v.getId()==R.id.BtnChat){
					WriteDataBase Wdb = new WriteDataBase(this);
					StorageData Sd = new StorageData(this,"UserInfo");
					// The messages between ToID and this user's own member number are marked read
					// before the chat opens, so the chat starts with nothing unread from this
					// member.
					Wdb.SetMsgIsRead(ToID,Sd.GetMemberNo());
					Intent Ai = new Intent();
					Ai.putExtra("ToID",ToID);
					Ai.putExtra("ToName",ToName);
					Ai.putExtra("ToHeadImg",ToHeadImg);
					Ai.putExtra("ToSex",ToSex);
					Ai.setClass(UserInfo.this, Chat.class);  
					startActivity(Ai);
				}else if(v.getId()==R.id.MsgTip){
					Intent It = new Intent();
					It.setClass(this, SessionList.class);
					startActivity(It);
				}
			}catch(Exception Err){
				Ci.Record(Err.toString(),this);
			}
		}
		
		//自定义分线程开启下载
		class DownloadImageThread extends Thread{
			public void run(){
				try{
					Looper.prepare();
					DownloadFile();
					Looper.myLooper().quit();
					Looper.loop();
				}catch(Exception Err){
					Ci.Record(Err.toString(),UserInfo.this);
				}
			}
		}
		
		//下载文件
		private void DownloadFile(){
			InputStream is = null;
			FileOutputStream fos = null;
			try{
				URL FilePathUrl =new URL(ToBigHeadImg);
				URLConnection UrlConn = FilePathUrl.openConnection();
				UrlConn.connect(); 
				is = UrlConn.getInputStream();
				// getContentLength gives -1 when the length is unknown, and any value below 1 is
				// reported as an error. This also keeps the percentage division in the handler
				// from ever using zero.
				fileSize = UrlConn.getContentLength();
				//根据响应获取文件大小
				if(fileSize >= 1){
					if (is == null) { 
					   sendMessage(DOWNLOAD_ERROR);//返回下载错误
					}else{
						sendMessage(DOWNLOAD_PREPARE);//结始下载
					  fos = new FileOutputStream(GetPath());
					  byte[] bytes = new byte[1024];
					  int len = -1;
					  // The copy runs in blocks of up to 1024 bytes, and each block posts one
					  // DOWNLOAD_WORK; a 10240-byte file read in full blocks posts ten progress
					  // updates.
					  while ((len = is.read(bytes)) != -1) { 
						  fos.write(bytes, 0, len);
						  downloadSize+=len;
						  sendMessage(DOWNLOAD_WORK);//更新进度条
					  } 
					  sendMessage(DOWNLOAD_OK);//返回下载完毕
					  is.close(); 
					  fos.close(); 
					} 
				}else{
					sendMessage(DOWNLOAD_ERROR);//返回下载错误
				}
			}catch(Exception Err){
				sendMessage(DOWNLOAD_ERROR);
				Err.printStackTrace();
			}finally{
				// Closes the streams on the error paths too; closing them again is harmless.
				try{
					if(is != null) is.close();
					if(fos != null) fos.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			} 
		} 
		
		//获取图片的本地保存路径
		private String GetPath() throws IOException{ 
			MyApplication Mal = (MyApplication)getApplication();
			AboutImg Aimg = new AboutImg();
		    // The local path is the application's root, file and image folders plus a name that
		    // AboutImg derives from the URL. The same call rebuilds the path for reading in
		    // DOWNLOAD_OK, so ToBigHeadImg must not change between the write and the read.
		    String Path = Mal.GetRootFilePath()+Mal.GetFilePath()+Mal.GetImgFilePath()+Aimg.GetImgName(ToBigHeadImg);
		    return Path; 
		} 
		
		// 根据传递的不同信息显示进度
		private void sendMessage(int what) {
			Message m =new Message();
			m.what=what;
			// The download thread cannot touch views, so each progress code is handed to handler,
			// which runs on the main thread where the activity was created.
			handler.sendMessage(m);
		}
		
		//根据传递的不同信息做出对应的响应
		private final Handler handler =new Handler(){
				@Override
			public void handleMessage(Message Msg) {
				//处理消息
				switch(Msg.what){
					case DOWNLOAD_PREPARE:
				    	  ImgProgress.setVisibility(View.VISIBLE);//显示进度条
				    	  TvProgress.setVisibility(View.VISIBLE);//显示值
				    	  TvProgress.setText("0%");//显示值
				    	  break;
					case DOWNLOAD_WORK:
					       // Integer division truncates, so 5120 bytes of 20480 gives
					       // 5120*100/20480 = 25, shown as "25%".
					       int res =downloadSize*100/fileSize;//换算百分比
					       TvProgress.setText(String.valueOf(res)+"%");//显示值
					       break;
					case DOWNLOAD_ERROR:
				    	   ImgProgress.setVisibility(View.GONE);//隐藏进度条
				    	   TvProgress.setVisibility(View.GONE);//隐藏值
				    	   break;
					case DOWNLOAD_OK:
					    try {
					    	// Only .jpg, .png and .jpeg files are decoded and shown; any other
					    	// file keeps the default background, although the progress views are
					    	// still hidden below.
					    	if ((GetPath().endsWith(".jpg") || GetPath().endsWith(".png") || GetPath().endsWith(".jpeg"))){
					    		AboutImg Aimg = new AboutImg();
								FileInputStream Fis = new FileInputStream(GetPath());
				                Bitmap Bmp = BitmapFactory.decodeStream(Fis);
				                Fis.close();
				                WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
				                // The height is set to the screen width, so the picture fills a
				                // square the full width of the screen.
				                int ScreenWidth = wm.getDefaultDisplay().getWidth();
				                RelativeLayout.LayoutParams Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,ScreenWidth); 
			                    HeadImg.setLayoutParams(Params);
				                HeadImg.setBackgroundDrawable(Aimg.BitmapToDrawable(Bmp)); //设置图片	
					    	} 
			              // The counters are reset only when the try block reaches here; an
			              // exception while showing the file leaves them at their old values.
			              downloadSize =0;//重置下载长度
			              fileSize=0;
			              }catch (FileNotFoundException e){ 
					           e.printStackTrace();
					      }catch (IOException e){ 
					           e.printStackTrace();
					      } 
				    	  ImgProgress.setVisibility(View.GONE);//隐藏进度条
				    	  TvProgress.setVisibility(View.GONE);//隐藏值
				    	  break;
					}
	            super.handleMessage(Msg);  
			}
	    };
	    
	    //注册广播接收器
	    private void RegisterReceiver(){
	    	try{
	    		Mtr = new MessageTipReceiver();//初始化对象
		   		IntentFilter If = new IntentFilter();
			    If.addAction("air.meiyo.intent.action.MessageTip");
			    // Passing a permission means only senders holding it can deliver this broadcast.
			    // The receiver stays registered until onDestroy.
			    registerReceiver(Mtr,If,"air.zhiji.meiyo.permission.MESSAGE",null);//注册以上过滤器
	    	}catch (Exception Err) {
	    		Ci.Record(Err.toString(),this);
			}
	    }
	    
	    protected void onResume(){
		    super.onResume();
		    StorageData Sd = new StorageData(this,"UserInfo");
		    PublicFun Pf =new PublicFun(this);
		    // The count may have changed while another screen was in front, so both the header
		    // badge and the drawer badge are refreshed from storage on resume.
		    Pf.SetMsgTip(BvMsgTip,Integer.valueOf(Sd.GetMsgTip()),Color.WHITE);//设置消息数量
		    Sleft.UpdateMsgTip(Integer.valueOf(Sd.GetMsgTip()));
	    }
	    
	    protected void onDestroy(){
	    	super.onDestroy();
		    // Pairs with the registration made in RegisterReceiver during onCreate.
		    unregisterReceiver(Mtr);
	    }
	    
	    //自定义类继承BroadcastReceiver
	    private class MessageTipReceiver extends BroadcastReceiver {
		    /**
		     * The new count is read from storage rather than from the intent, and both the header
		     * badge and the drawer badge are updated from it.
		     */
		    public void onReceive(Context context,Intent It) {
		    	try{
		    		StorageData Sd = new StorageData(UserInfo.this,"UserInfo");
			    	if(It.getAction().equals("air.meiyo.intent.action.MessageTip")){
			    		PublicFun Pf = new PublicFun(UserInfo.this);
			    		Pf.SetMsgTip(BvMsgTip,Integer.valueOf(Sd.GetMsgTip()),Color.WHITE);
			    		Sleft.UpdateMsgTip(Integer.valueOf(Sd.GetMsgTip()));
			    	}
			    }catch (Exception Err){
		    		Ci.Record(Err.toString(),context);
			    }
		    }
	    }
}
