/*
 * Runs a one-to-one chat screen with the peer named in the launching intent. It pages stored
 * history out of the local message table, shows messages that arrive by broadcast, and sends text,
 * images and voice recordings. Worker threads and receivers build or change ChatMsgEntity objects
 * and post them to the Hl handler, which alone edits ListItems and refreshes the adapter. Outgoing
 * entries appear at once with IsSend "0". Images and voice are uploaded first, then written to the
 * session and history tables and passed to SendMessage. Fields such as cme, MsgTag, MsgType,
 * LocationFilePath and RecordTime carry state between these threads.
 */
package air.activity;

import air.control.ChatListAdapter;
import air.control.EmojiAdapter;
import air.control.ThinkchatViewPagerAdapter;
import air.function.AboutImg;
import air.function.AsyncWeb;
import air.function.CallToast;
import air.function.CollectInfo;
import air.function.DataBaseFunction;
import air.function.DataBaseHelper;
import air.function.FileHelper;
import air.function.HandleNotification;
import air.function.MyApplication;
import air.function.PublicFun;
import air.function.SoundMeter;
import air.function.StorageData;
import air.function.SysApplication;
import air.function.UrlPara;
import air.function.WriteDataBase;
import air.model.ChatMsgEntity;
import air.msg.Common;
import air.msg.SendMessage;
import air.widget.RefreshableView;
import air.zhiji.meiyo.R;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ilovn.libs.fileupload.HttpMultipartPost;
import com.cynora.thinkchatsdk.TCChatManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class Chat extends FragmentActivity implements ViewPager.OnPageChangeListener {
	/**
	 * Every catch block in the activity passes the exception text to this object's Record method
	 * and then carries on, so a failing step usually leaves the screen as it was instead of
	 * closing it.
	 */
	private final CollectInfo Ci = new CollectInfo();																//信息收集类
	private ChatReceiver Cr;																						//广播接收器
	private MsgStatusReceiver Msr;																					//发送消息状态接收器
	private SoundMeter mSensor;																						//录音对象
	
	/**
	 * Milliseconds between amplitude reads by mPollTask while recording, which gives roughly three
	 * volume-icon updates per second.
	 */
	private static final int POLL_INTERVAL = 300;
	private TextView BtnVoice;																						//录音页面    
    private ImageView IvAdd,sc_img1,volume;																					//增加按钮,语音音量
    private View ChatLayout,rcChat_popup;																								//聊天页面,录音弹出框
    private EditText EtContect;																						//聊天内容
    private Button BtnSendText,BtnSendVoice,BtnSendInput;																					//发送文本框,录音按钮,录音后的文字输入按钮
    private ListView  LvChat;																						//聊天列表
    private ChatListAdapter clAdapter;																				//聊天数据适配器
    /**
     * Holds the entity most recently built by any path (history load, receive or send); the upload
     * threads and MsgStatusReceiver read this field when they run rather than keeping their own
     * copy.
     */
    private ChatMsgEntity cme;																						//消息实体
    private TextView ChatObject;																					//聊天对象标题
    private LinearLayout del_re,add_re,voice_rcd_hint_loading,voice_rcd_hint_rcding,voice_rcd_hint_tooshort;  									//toolbar部分的的控件
    
    /**
     * FileName and LocationFilePath describe the file currently being sent, a UUID-named .jpg or
     * .amr, and every new image or recording overwrites them. CompatibleImg is the camera output
     * path; it starts at the external storage root until BtnCamera appends the temporary image
     * path. ErrorMsg carries the server's state message to Hl's what 3.
     */
    private String FileName="",FilePath="",LocationFilePath="",CompatibleImg=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator,ErrorMsg="";
    private int PhotoSource=0;																						//判断图片来源(0=拍照，1=相册)
    private Bitmap Bmp=null;																						//图片对象
    private int BmpWidth=0,BmpHeight=0;																				//图片宽度,高度
    private Uri CapturedImage=null;
    private final String IsSend="0";
    /**
     * IsShort stays true while the too-short hint is shown, and that blocks the delayed
     * loading-to-recording hint switch. IsRecordVoice gates the whole voice touch handler.
     * IsInitVoiceName becomes true after the first cancelled recording and changes the label shown
     * over the cancel area.
     */
    private boolean IsShort=false,IsRecordVoice=false,IsInitVoiceName=false;
    /**
     * RecordTime holds milliseconds from press to release until SendVoiceThread divides it by
     * 1000; after that it is whole seconds, so 2500 becomes 2.
     */
    private int Degree=0,RecordTime=0;																				//图片旋转角度,时长
    /**
     * MsgType is shared by the send paths and the incoming broadcast: "1" text, "2" image, "3"
     * voice, "4" position and "5" file, as SendTextThread's captions show. MsgTag is the UUID of
     * the newest outgoing message, and it tags that message's database rows and its SendMessage
     * call.
     */
    private String ToID="",ToName="",ToHeadImg="",ToSex="",MsgType="1",MsgTag="";									//发消者对象,消息类型
    /**
     * ChatType "100" is stored as text in both tables and parsed to the int 100 for SendMessage.
     */
    private final String ChatType="100",GetLocation="",GetFile="",Extend="",BodyExtend="",MsgID="";								//发送消息参数
    private long StartVoiceTime,EndVoiceTime,TimeStamp;																//计算毫秒数
    /**
     * FromInfo is filled from the member's stored profile in InitView and ToInfo from the intent
     * extras in PostValue; both maps go into every WriteDataBase and SendMessage call.
     */
    private final HashMap<String, Object> FromInfo=new HashMap<String, Object>(),ToInfo=new HashMap<String, Object>();	//定义发送/接收对象信息
	/**
	 * The adapter is built directly on this list, so inserting into it or changing an entry in
	 * place shows up after notifyDataSetChanged.
	 */
	private final List<ChatMsgEntity> ListItems = new ArrayList<ChatMsgEntity>();									//显示聊天纪录(List方式)
	/**
	 * History is read newest first in pages of PageSize rows. The page at index Page starts at
	 * StartLimit+Page*PageSize, so Page 0 covers rows 0-19 and Page 2 covers rows 40-59.
	 */
	private final int StartLimit=0,PageSize=20;																	//起始幾號,共幾筆
	private int Page=0;																								//页数索引
	/**
	 * Built as "offset,count" for the query's limit argument; for example, Page 1 gives "20,20".
	 */
	private String LimitString="";																					//查询页数字段
	private LinearLayout EmojiLayout;																				//表情圆圈
    private RefreshableView LayoutRefresh;																			//读取历史纪录的下拉更新
    private HashMap<String,String> JsonHashMap;																		//Json解析
    /**
     * One inner list per pager page, holding up to 20 emoji resource names followed by the
     * "delete_emotion_btn" entry, as getEmojiList builds it.
     */
    private List<List<String>> mTotalEmotionList = new ArrayList<List<String>>();									//所有表情的列表
    protected int mWidth = 0;																						//表情布局的宽度
    private ViewPager mViewPager;																					//表情布局
    private final LinkedList<View> mViewList = new LinkedList<View>();  											//存放各个页面的布局的list
    private ThinkchatViewPagerAdapter mEmotionAdapter;																//表情布局的适配器
    /**
     * Index of the visible emoji page; ShowCircle highlights the dot whose index equals it.
     */
    public int mPageIndex = 0;		//显示当前是第几页，从0开始算
    /**
     * Trimmed text captured on the UI thread before the edit box is cleared, so SendTextThread
     * still gets the message even though EtContect is already empty by the time it runs.
     */
    private String CacheContent="";
    /**
     * 1 means idle and 2 means recording. ACTION_DOWN only starts a recording in state 1 and
     * ACTION_UP only finishes one in state 2, so a stray release or a second press is ignored.
     */
    private int RecordState = 1;
    /**
     * Runs the amplitude poll and the hint-switching tasks; it is created with the activity, so
     * its tasks run on the UI thread and may touch views.
     */
    private final Handler mHandler = new Handler();
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);
		
		SysApplication.getInstance().Insert(this);
		InitView();
		RegisterReceiver();
		PostValue();
		new ReadDataThread().start();
	}
	
	/*******************************************************************
	 * 初始化控件和信息
	 *******************************************************************/
	private void InitView(){
		try{
			//隐藏软键盘
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); 
			//------------------解析数据---------------------//
			StorageData Sd=new StorageData(Chat.this,"UserInfo");
			//------------------绑定控件ID------------------//
			ChatObject=(TextView)findViewById(R.id.ChatObject);	
			ChatLayout=findViewById(R.id.ChatLayout); 
			IvAdd=(ImageView)findViewById(R.id.IvAdd); 
			ChatLayout=findViewById(R.id.ChatLayout);
			BtnVoice=(TextView)findViewById(R.id.BtnVoice); 
			EtContect=(EditText)findViewById(R.id.EtContect); 
			BtnSendVoice=(Button)findViewById(R.id.BtnSendVoice);
			BtnSendInput=(Button)findViewById(R.id.BtnSendInput);
			BtnSendText=(Button)findViewById(R.id.BtnSendText);
			LvChat=(ListView)findViewById(R.id.Chat); 
			LayoutRefresh=(RefreshableView)findViewById(R.id.refreshable_view);
			EmojiLayout=(LinearLayout)findViewById(R.id.circlelayout);
			mViewPager=(ViewPager)findViewById(R.id.imagepager);
			del_re=(LinearLayout)findViewById(R.id.del_re);
			add_re=(LinearLayout)findViewById(R.id.add_re);
			rcChat_popup=findViewById(R.id.rcChat_popup);

			sc_img1=(ImageView)findViewById(R.id.sc_img1);
			voice_rcd_hint_rcding=(LinearLayout)findViewById(R.id.voice_rcd_hint_rcding);
			voice_rcd_hint_loading=(LinearLayout)findViewById(R.id.voice_rcd_hint_loading);
			voice_rcd_hint_tooshort=(LinearLayout)findViewById(R.id.voice_rcd_hint_tooshort);
			volume=(ImageView)findViewById(R.id.volume);
			//------------------设置ListView点击后背景色---------------------//
			LvChat.setSelector(new ColorDrawable(Color.TRANSPARENT));
			LvChat.setOnItemClickListener(ChatOnItemClick);
			//------------------初始化物流插卡服务地址------------------//
			UrlPara Up=new UrlPara();
			// The logistics host from UrlPara is handed to the chat SDK during setup, before any
			// message is sent or received here.
			TCChatManager.getInstance().setLogitiscServer(Up.HostLogistic());

	        // An empty fragment transaction is committed with commitAllowingStateLoss, which does
	        // not throw if the activity state has already been saved.
	        FragmentManager fm = getSupportFragmentManager();
	        FragmentTransaction ft = fm.beginTransaction();
	        ft.commitAllowingStateLoss();
			
	        //----------------接收发送者信息--------------//
	        FromInfo.put("FromID",Sd.GetMemberNo());FromInfo.put("FromName",Sd.GetNickName());FromInfo.put("FromHeadImg",Sd.GetWebHeadImg()); FromInfo.put("FromSex",Sd.GetSex());
			
			// The watcher swaps the send and voice buttons as the box fills or empties; pulling
			// the list down calls LayoutRefreshOnRefresh to load an older page; the touch listener
			// drives press-to-talk recording.
			EtContect.addTextChangedListener(EtContectTextChanged);
	    	LayoutRefresh.setOnRefreshListener(LayoutRefreshOnRefresh, 0);
	    	BtnVoice.setOnTouchListener(BtnVoiceOnTouch);
	    	
	    	mViewPager.setOnPageChangeListener(this);
	    	
	    	//表情布局初始化
	    	mTotalEmotionList=getEmojiList();
			// One GridView page is inflated per inner list, so the 374 emoji names become 19
			// pages. The pager shows mViewList in that order, and ShowCircle draws one dot per
			// page.
			for (int i = 0; i < mTotalEmotionList.size(); i++) {
				AddView(i);
			}
			mEmotionAdapter = new ThinkchatViewPagerAdapter(mViewList);
			mViewPager.setAdapter(mEmotionAdapter);
			mViewPager.setCurrentItem(0);
			ShowCircle(mViewList.size());
			
			//清除通知栏上的所有通知
			HandleNotification Hnf=new HandleNotification(this);
			Hnf.CancalAll();
		}catch (Exception Err) {this.Ci.Record(Err.toString(),this); }
	}
	
	/*******************************************************************
	 * 更新UI进程
	 *******************************************************************/
	@SuppressLint("HandlerLeak")
	Handler Hl=new Handler(){
		// Every branch runs on the UI thread, which is why the worker threads and receivers only
		// build entities and post here. Branches 1 to 3 come from upload replies and share the
		// same failure handling, differing only in the toast text.
		public void handleMessage(android.os.Message Msg){
		try {	
			if (Msg.what==0){
				new BackThread().start();
			}else if(Msg.what==1){
				// The entity carried in obj is marked failed (IsSend "2") with retry shown
				// (IsRetry "1"). This is the same state GetHistoryMsg derives for stored rows
				// whose IsSend is "2".
				CallToast.AdToast(Chat.this,R.style.Translucent_NoTitle,getString(R.string.RegInfo),getString(R.string.UnKnow),getString(R.string.Submit));
				((ChatMsgEntity)Msg.obj).SetIsSend("2");
				((ChatMsgEntity)Msg.obj).SetIsRetry("1");
				clAdapter.notifyDataSetChanged();
			}else if(Msg.what==2){
				// Posted when the upload reply is "500"; the toast reports a connection timeout.
				CallToast.AdToast(Chat.this,R.style.Translucent_NoTitle,getString(R.string.RegInfo),getString(R.string.ConnectionTimeOut),getString(R.string.Submit));
				((ChatMsgEntity)Msg.obj).SetIsSend("2");
				((ChatMsgEntity)Msg.obj).SetIsRetry("1");
				clAdapter.notifyDataSetChanged();
			}else if(Msg.what==3){
				// Shows the server's state message, which SendImg or SendVoice stores in ErrorMsg
				// just before posting.
				CallToast.AdToast(Chat.this,R.style.Translucent_NoTitle,getString(R.string.RegInfo),ErrorMsg,getString(R.string.Submit));
				((ChatMsgEntity)Msg.obj).SetIsSend("2");
				((ChatMsgEntity)Msg.obj).SetIsRetry("1");
				clAdapter.notifyDataSetChanged();
			}else if(Msg.what==4){
				// History rows arrive oldest first, so inserting them at index 0 keeps ListItems
				// in time order. This branch handles the first page and creates the adapter.
				ListItems.addAll(0,(List<ChatMsgEntity>)Msg.obj);
				BindingListView();
			}else if(Msg.what==5){
				// An older page goes through the same insert at the front; RefreshListView then
				// keeps the view near the rows just loaded instead of at the bottom.
				ListItems.addAll(0,(List<ChatMsgEntity>)Msg.obj);
				RefreshListView();
			}else if(Msg.what==6){
				// Appends one new sent or received entity at the end and scrolls to it.
				ListItems.add((ChatMsgEntity)Msg.obj);
				clAdapter.notifyDataSetChanged();
				//ListView滚动到底部
				LvChat.setSelection(LvChat.getCount()-1);
			}else if(Msg.what==7){
				// An entity already in ListItems was changed in place (upload progress, send
				// status or voice length), so only a redraw is needed.
				clAdapter.notifyDataSetChanged();
			}
		} catch (Exception Err) {Ci.Record(Err.toString(),Chat.this);}}};
	
	/***************************************************************
	 * 注册事件
	 ***************************************************************/
	private void RegisterReceiver() {
		// Both receivers are registered with a broadcast permission, so only senders holding that
		// permission can deliver to them. The null scheduler makes onReceive run on the main
		// thread. onDestroy unregisters both.
		try{
			//消息接收
			IntentFilter IfCr=new IntentFilter(); 
			Cr=new ChatReceiver();
		    IfCr.addAction("air.meiyo.intent.action.Chat");
			this.registerReceiver(Cr, IfCr, "air.zhiji.meiyo.permission.MESSAGE", null);
			
			//语音发送成功后状态接收
			IntentFilter IfMsr=new IntentFilter(); 
			Msr=new MsgStatusReceiver();
			IfMsr.addAction("air.meiyo.intent.action.SendMsgStatus");
			this.registerReceiver(Msr, IfMsr, "air.zhiji.meiyo.permission.MESSAGE", null);
		}catch (Exception Err) {this.Ci.Record(Err.toString(),this); }
	}
	
	/*******************************************************************
	 * 获取传递过来的值
	 *******************************************************************/
	private void PostValue(){
		try{
			// String.valueOf turns a missing extra into the text "null" instead of a null
			// reference, so ToID and the other fields are never null. If the intent has no extras
			// at all, getExtras returns null and the resulting exception is passed to Record.
			Bundle Ab=this.getIntent().getExtras();
			ToID=String.valueOf(Ab.getString("ToID")); ToInfo.put("ToID", ToID);
			ToName=String.valueOf(Ab.getString("ToName")); ToInfo.put("ToName", ToName);
			ToHeadImg=String.valueOf(Ab.getString("ToHeadImg")); ToInfo.put("ToHeadImg", ToHeadImg);
			ToSex=String.valueOf(Ab.getString("ToSex")); ToInfo.put("ToSex", ToSex);
			ChatObject.setText(ToName);
		}catch (Exception Err) {this.Ci.Record(Err.toString(),this); }
	}
	
	/*******************************************************************
	 * 登出聊天页面
	 *******************************************************************/
	class BackThread extends Thread {
		@Override
		public void run() {
			try {
				// The back key is injected from this worker thread because sendKeyDownUpSync waits
				// until the event has been handled; finish follows the injection.
				Instrumentation m=new Instrumentation();
				m.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
				Chat.this.finish();			
			} catch (Exception Err) {
				Chat.this.Ci.Record(Err.toString(),Chat.this);
			}
		};
	}
	
	/*******************************************************************
	 * 创建广播监听
	 *******************************************************************/
	private class ChatReceiver extends BroadcastReceiver {
		@Override
	    public void onReceive(Context context,Intent It) {
			// Turns one incoming broadcast into a received entity. MsgType "2" takes File as the
			// image plus BodyExtend, "3" takes File and FileAttr as voice and length, and anything
			// else is plain text with empty media. The local arrival time, not a time from the
			// sender, becomes the timestamp.
			try{
				Message Msg=new Message();
				String MsgAction = It.getAction(); 
				Bundle Ab=It.getExtras();
				
				// This overwrites the activity-wide MsgType, the same field the send paths set
				// before sending.
				MsgType=String.valueOf(Ab.getString("MsgType"));																						//消息类型
				String GetMsg=Ab.getString("Msg");																														//发送消息
				
				if (MsgAction.equals("air.meiyo.intent.action.Chat")){
					cme=new ChatMsgEntity();
					TimeStamp=System.currentTimeMillis();
					cme.SetIsComMsg(true);cme.SetHeadImg(ToHeadImg);cme.SetSex(ToSex);cme.SetMsgType(MsgType);
					//显示图片
					if(MsgType.equals("2")){
						String ImgFile=Ab.getString("File");cme.SetImage(String.valueOf(ImgFile));cme.SetBodyExtend(String.valueOf(Ab.getString("BodyExtend")));
					//显示语音
					}else if(MsgType.equals("3")){
						String VoiceFile=Ab.getString("File");String FileAttr=Ab.getString("FileAttr");
						cme.SetVoice(String.valueOf(VoiceFile)); cme.SetAttr(String.valueOf(FileAttr));
					//显示文本
					}else{
						cme.SetImage(""); cme.SetVoice(""); cme.SetAttr("");
					}
					cme.SetMsg(GetMsg); cme.SetTimeStamp(String.valueOf(TimeStamp)); cme.SetIsSend("1"); cme.SetIsRetry("0");
					Msg.obj=cme;
					
					//将消息设置为已读
					WriteDataBase Wdb=new WriteDataBase(Chat.this);
					StorageData Sd=new StorageData(Chat.this, "UserInfo");
					Wdb.SetMsgIsRead(ToID, Sd.GetMemberNo()); 
					Msg.what = 6; Hl.sendMessage(Msg);
				}
			}catch (Exception Err) {Ci.Record(Err.toString(),context);}
		}
	}
	
	/*******************************************************************
	 * 发送消息状态广播监听
	 *******************************************************************/
	private class MsgStatusReceiver extends BroadcastReceiver {
		@Override
	    public void onReceive(Context context,Intent It) {
			// Sets the voice length on cme, whichever entity was built last, to RecordTime (in
			// seconds once SendVoiceThread has run) and asks Hl for a redraw.
			Message Msg=new Message();
			if (It.getAction().equals("air.meiyo.intent.action.SendMsgStatus")){
				cme.SetAttr(String.valueOf(RecordTime));
				Msg.what = 7; Hl.sendMessage(Msg);
			}
		}
	}
	
	/**
	 * Runs the first history query off the UI thread; GetHistoryMsg hands the rows to Hl.
	 */
	class ReadDataThread extends Thread {
		@Override
		public void run() {
			try {
				GetHistoryMsg();
			} catch (Exception Err) {
				Ci.Record(Err.toString(),Chat.this);
			}
		}
	}
	
	/*******************************************************************
	 * 获取历史数据并显示聊天数据
	 *******************************************************************/
	private void GetHistoryMsg(){
		// Reads one page of messages between this member and ToID, in either direction and newest
		// first, from the history table. It converts each row into an entity and posts the list to
		// Hl as what 4 for Page 0 or what 5 otherwise. It runs on ReadDataThread for the first
		// page and from the pull-to-refresh callback for later ones.
		try{
			Message Msg=new Message();		
			StorageData Sd=new StorageData(Chat.this,"UserInfo");			
			MyApplication Mal=(MyApplication)this.getApplicationContext();
			SQLiteDatabase DataDb=new DataBaseHelper(Chat.this,Mal.GetDataBaseName()).getReadableDatabase();			
			DataBaseFunction Dbf=new DataBaseFunction(Chat.this);
			//读取页数限制
			LimitString=(StartLimit+ Page*PageSize)+","+PageSize+"";
			Cursor DataCursor=Dbf.ReadData(DataDb, Mal.GetDataTableMsgHistory(),
					new String[]{"FromID","FromName","FromHeadImg","FromSex","ToID","ToName","ToHeadImg","ToSex","Image","Voice","Location","File","Extend","BodyExtend","MsgType","ChatType","TimeStamp","MsgID","Msg","IsSend","IsRead","MsgTag",},"(FromID = ? And ToID = ?) Or (FromID = ? And ToID = ?)",
					new String[]{""+Sd.GetMemberNo()+"", ""+ToID+"", ""+ToID+"", ""+Sd.GetMemberNo()+""},
					null, null,
					"TimeStamp Desc", LimitString);
			
			List<ChatMsgEntity> Rows=new ArrayList<ChatMsgEntity>();									//在UI线程里加入ListItems
			if(DataCursor.getCount()>0){
				while (DataCursor.moveToNext()) {
					cme=new ChatMsgEntity();
					// Rows whose FromID is this member are shown as outgoing, with the member's
					// own head image and sex; all other rows belong to the peer.
					if (Sd.GetMemberNo().equals(DataCursor.getString(DataCursor.getColumnIndex("FromID")))) {
						cme.SetIsComMsg(false);
						cme.SetHeadImg(Sd.GetHeadImg());
						cme.SetSex(Sd.GetSex());						
					} else {						
						cme.SetIsComMsg(true); 
						cme.SetHeadImg(ToHeadImg);
						cme.SetSex(ToSex);						
					}
					cme.SetBodyExtend(String.valueOf(DataCursor.getString(DataCursor.getColumnIndex("BodyExtend"))));										//JSON数据
					cme.SetMsgType(String.valueOf(DataCursor.getString(DataCursor.getColumnIndex("MsgType"))));												//消息类型
					cme.SetVoice(String.valueOf(DataCursor.getString(DataCursor.getColumnIndex("Voice"))));																			//语音
					cme.SetImage(String.valueOf(DataCursor.getString(DataCursor.getColumnIndex("Image"))));																			//图片
					
					//解析语音JSON
					if(cme.GetMsgType().toString().equals("3")){
						if(cme.GetVoice().trim().toString().equals("")){
							JSONObject JsonInfo=new JSONObject(cme.GetBodyExtend());
							cme.SetVoice(JsonInfo.getString("Voice").toString());
							cme.SetAttr(JsonInfo.getString("VoiceTime").toString());
						}else{
							JSONObject JsonInfo=new JSONObject(cme.GetBodyExtend());
							cme.SetAttr(JsonInfo.getString("VoiceTime").toString());
						}
					}
					
					//解析图片JSON
					if(cme.GetMsgType().toString().equals("2")){
						if(cme.GetImage().trim().toString().equals("")){
							JSONObject JsonInfo=new JSONObject(cme.GetBodyExtend());
							cme.SetImage(JsonInfo.getString("SmallImg").toString());
						}
					}
					
					cme.SetMsg(String.valueOf(DataCursor.getString(DataCursor.getColumnIndex("Msg"))));														//消息内容
					cme.SetTimeStamp(String.valueOf(DataCursor.getString(DataCursor.getColumnIndex("TimeStamp"))));											//时间戳
					cme.SetIsSend(String.valueOf(DataCursor.getString(DataCursor.getColumnIndex("IsSend"))));												//消息是否发送成功
					// IsSend "2" marks a failed send, so the retry flag is derived from it; every
					// other value gets IsRetry "0".
					if(String.valueOf(DataCursor.getString(DataCursor.getColumnIndex("IsSend"))).equals("2")){
						cme.SetIsRetry("1");
					}else{
						cme.SetIsRetry("0");
					}
					
					// The cursor is newest first, so inserting at 0 leaves Rows oldest first: rows
					// with timestamps 30, 20, 10 end up as 10, 20, 30.
					Rows.add(0, cme);
				}
			}
			Msg.obj=Rows;
			// Rows is fully built before posting, so Hl never touches the cursor that is closed
			// right after.
			if (Page==0){Msg.what=4;}else{ Msg.what=5;};Hl.sendMessage(Msg);
			DataCursor.close();
			DataDb.close();
		}catch (Exception Err) {this.Ci.Record(Err.toString(),this);}
	}
	
	/*******************************************************************
	 * 第一次显示聊天数据
	 *******************************************************************/
	private void BindingListView(){
		// Called only for the first page. The adapter is bound to ListItems itself, so later
		// insertions need only notifyDataSetChanged. The list is then scrolled to the newest row.
		try{
			clAdapter = new ChatListAdapter(Chat.this, ListItems);
			LvChat.setAdapter(clAdapter);LvChat.setSelection(LvChat.getCount() - 1);
		}catch (Exception Err) {this.Ci.Record(Err.toString(),this); }
	}
	
	/*******************************************************************
	 * 下拉刷新加载历史记录
	 *******************************************************************/
	private void RefreshListView(){
		try{
			// After an older page is prepended, the selection moves to count minus Page*PageSize
			// minus one. With 50 rows and Page 2 that is row 9, near the rows just loaded rather
			// than at the bottom.
			clAdapter.notifyDataSetChanged();	
			//滚动到指定行
			LvChat.setSelection(LvChat.getCount() - Page*PageSize-1);
		}catch (Exception Err) {this.Ci.Record(Err.toString(),this); }
	}
	
	/*******************************************************************
	 * 开始获取语音
	 *******************************************************************/
	private void StartRecording(String name) {
		// A fresh SoundMeter records into the given path for each recording. The first amplitude
		// poll is scheduled POLL_INTERVAL later and then repeats itself.
		mSensor = new SoundMeter();
		mSensor.start(name);
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);
	}
	
	/*******************************************************************
	 * 结束获取语音
	 *******************************************************************/
	private void StopRecording() {
		// Pending callbacks are removed before the meter stops, so mPollTask cannot read an
		// amplitude from a stopped SoundMeter. The volume icon then goes back to its lowest level.
		mHandler.removeCallbacks(mSleepTask);
		mHandler.removeCallbacks(mPollTask);
		mSensor.stop();
        volume.setImageResource(R.drawable.amp1);
	}
	
	/*******************************************************************
	 * 停止录音任务
	 *******************************************************************/
	private final Runnable mSleepTask = new Runnable() {
		// Wraps StopRecording so it can be posted to mHandler; StopRecording removes any pending
		// copy of it.
		public void run() {
			StopRecording();
		}
	};
	
	/*******************************************************************
	 * 定时读取音量并刷新显示
	 *******************************************************************/
	private final Runnable mPollTask = new Runnable() {
		public void run() {
			// Reads the current amplitude, redraws the icon and reposts itself every POLL_INTERVAL
			// until StopRecording removes it, so the loop lives exactly as long as a recording.
			double amp = mSensor.getAmplitude();
			updateDisplay(amp);
			mHandler.postDelayed(Chat.this.mPollTask, POLL_INTERVAL);
		}
	};
	
	/*******************************************************************
	 * 更新音量
	 *******************************************************************/
	private void updateDisplay(double signalEMA) {
		// The amplitude is truncated to int and mapped in pairs onto seven icons: 0-1 amp1, 2-3
		// amp2, and so on up to 10-11 amp6. Twelve and above, and any negative value, fall to the
		// default amp7. For example, 4.8 becomes 4 and shows amp3.
		switch ((int) signalEMA) {
		case 0:
		case 1:
			volume.setImageResource(R.drawable.amp1);
			break;
		case 2:
		case 3:
			volume.setImageResource(R.drawable.amp2);

			break;
		case 4:
		case 5:
			volume.setImageResource(R.drawable.amp3);
			break;
		case 6:
		case 7:
			volume.setImageResource(R.drawable.amp4);
			break;
		case 8:
		case 9:
			volume.setImageResource(R.drawable.amp5);
			break;
		case 10:
		case 11:
			volume.setImageResource(R.drawable.amp6);
			break;
		default:
			volume.setImageResource(R.drawable.amp7);
			break;
		}
	}
	
	/*******************************************************************
	 * 按钮事件
	 *******************************************************************/
	public void ClickEvent(View v){
		// Dispatches on the clicked view's id. The cases are: toggling the add panel, hiding it
		// when the edit box is tapped, sending text, leaving, taking or picking a photo, and
		// switching between voice and keyboard input.
		try{
			//增加按钮
			if (v.getId()==R.id.AddLayout){
				BtnAddAction();
			//打开输入法
			}else if (v.getId()==R.id.EtContect){
				HideAddLayout();
			//文本发送
			}else if (v.getId()==R.id.BtnSendText){
				// The send button stays visible and the voice and input buttons are hidden.
				// Clearing the box after starting the thread fires the text watcher, which then
				// brings the voice button back.
				MsgType="1";
				BtnSendVoice.setVisibility(View.GONE);
				BtnSendInput.setVisibility(View.GONE);
				BtnSendText.setVisibility(View.VISIBLE);
				IsRecordVoice=false;
				
				CacheContent=EtContect.getText().toString().trim();
				new SendTextThread().start();
				EtContect.setText("");
			//登出
			}else if (v.getId()==R.id.IvBack){
				Message Msg=new Message();
				// Leaving goes through Hl: what 0 starts BackThread, which injects a back key and
				// finishes the activity.
				Msg.what=0;
				Hl.sendMessage(Msg);
			//拍照
			}else if (v.getId()==R.id.BtnCamera){
				MyApplication Mal=(MyApplication)this.getApplication();
				// The camera is told to write straight to this file through EXTRA_OUTPUT. That is
				// why SendImgThread reads the image back from CompatibleImg when PhotoSource is 0
				// instead of using the result intent.
				CompatibleImg=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+Mal.GetTemporaryImgFilePath();
				Uri ImgUri = Uri.fromFile(new File(CompatibleImg));
				Intent Ai = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				Ai.putExtra("orientation",0);
				Ai.putExtra(MediaStore.EXTRA_OUTPUT, ImgUri);
				startActivityForResult(Ai,0);
				HideAddLayout();
				HiddenKeyboard();
			//查找相册
			}else if (v.getId()==R.id.BtnAlbum){
				Intent Ai;
				// If building the ACTION_PICK intent throws, a GET_CONTENT request for openable
				// images is used instead. Either way, request code 1 routes the result to the
				// album branch of onActivityResult.
				try {
				    Ai = new Intent(Intent.ACTION_PICK, null);
				    Ai.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				} catch (Exception e) {
				    Ai = new Intent(Intent.ACTION_GET_CONTENT);
				    Ai.addCategory(Intent.CATEGORY_OPENABLE);
				    Ai.setType("image/*");
				}
				startActivityForResult(Ai, 1);
				HideAddLayout();
				HiddenKeyboard();
			//切换到录音模式,隐藏文本框并显示录音按钮
			}else if (v.getId()==R.id.BtnSendVoice){
				// Voice mode: the edit box gives way to the press-to-talk BtnVoice, and
				// IsRecordVoice lets BtnVoiceOnTouch act on touches.
				EtContect.setVisibility(View.GONE);
				BtnVoice.setVisibility(View.VISIBLE);
				BtnSendVoice.setVisibility(View.GONE);
				BtnSendInput.setVisibility(View.VISIBLE);
				BtnSendText.setVisibility(View.GONE);
				HideAddLayout();
				HiddenKeyboard();
				IsRecordVoice=true;
			  }else if (v.getId()==R.id.BtnSendInput){
				  // Back to keyboard mode: with IsRecordVoice false the touch handler ignores
				  // BtnVoice, and focus moves to the edit box before the keyboard is shown, so the
				  // keyboard opens for that field.
				  EtContect.setVisibility(View.VISIBLE);
				  BtnVoice.setVisibility(View.GONE);
				  BtnSendVoice.setVisibility(View.VISIBLE);
				  BtnSendInput.setVisibility(View.GONE);
				  BtnSendText.setVisibility(View.GONE);
				  EtContect.requestFocus();
				  IsRecordVoice = false;
				  DisplayKeyboard();
			  }
		}catch (Exception Err) {this.Ci.Record(Err.toString(),this); }
	}
	
	   @Override
		protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
			// Only RESULT_OK continues; request 0 is the camera and 1 the album. Each asks for
			// confirmation first. PhotoSource is set inside the positive button, so SendImgThread
			// knows whether to read CompatibleImg (0) or the picked content URI (1). Cancelling
			// drops the image without sending anything.
			super.onActivityResult(requestCode, resultCode, data);
			try{
				if(resultCode == RESULT_OK){
					if(requestCode == 0){
						new AlertDialog.Builder(this,R.style.Translucent_NoTitle).setTitle(getString(R.string.TipsMsg)).setMessage(R.string.IsUploadImg)
						.setPositiveButton(getString(R.string.Submit), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								try{
									PhotoSource=0;
									new SendImgThread().start();
								}catch (Exception Err) {Ci.Record(Err.toString(),Chat.this);}}
							})
						.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {}
						}).show();
					}else if(requestCode == 1) {
						new AlertDialog.Builder(this,R.style.Translucent_NoTitle).setTitle(getString(R.string.TipsMsg)).setMessage(R.string.IsUploadImg)
						.setPositiveButton(getString(R.string.Submit), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								try{
									// The picked URI is kept only after confirmation; for the
									// camera, SendImgThread builds CapturedImage from the output
									// file instead.
									PhotoSource=1;CapturedImage = data.getData(); new SendImgThread().start();
								}catch (Exception Err) {Ci.Record(Err.toString(),Chat.this);}}
							})
						.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {}
						}).show();
					}
				}
			}catch (Exception Err) {this.Ci.Record(Err.toString(),this); }
		}
	   
	/*******************************************************************
	 * 文本发送
	 *******************************************************************/
	private void SendText(ChatMsgEntity GetCme){
		// Writes the text message to the session list and history tables, then sends it through
		// SendMessage with a fresh UUID tag and the entity's own timestamp. The JSON map carries
		// every media key empty, so text, image and voice sends share one BodyExtend shape.
		try{
			SendMessage Sm=new SendMessage(this);
			// Each text gets its own tag, independent of any upload still running under an earlier
			// one.
			MsgTag=UUID.randomUUID().toString();
			
			MsgType="1";				
			JsonHashMap=new HashMap<String, String>();JsonHashMap.put("MsgType", MsgType);JsonHashMap.put("BigImg", "");JsonHashMap.put("BigWidth", "");JsonHashMap.put("BigHeight", "");
			JsonHashMap.put("SmallImg", "");JsonHashMap.put("SmallWidth", "");JsonHashMap.put("SmallHeight", "");JsonHashMap.put("Voice", "");JsonHashMap.put("VoiceTime", "");				
			WriteDataBase Wdb=new WriteDataBase(Chat.this);
			Wdb.WriteSessionList(FromInfo,ToInfo,GetCme.GetMsg(),"",MsgType,ChatType,MsgTag,"0");
			Wdb.WriteMsgHistory(FromInfo,ToInfo,GetCme.GetImage(),GetCme.GetVoice(),"","","","",MsgType,ChatType,"",GetCme.GetMsg(),"0",MsgTag);
			Sm.SendMsgText(FromInfo, ToInfo, GetCme.GetMsg(), MsgTag, MsgType, Integer.valueOf(ChatType), JsonHashMap,Long.valueOf(GetCme.GetTimeStamp()),GetCme);
		}catch (Exception Err) {this.Ci.Record(Err.toString(),this); }
	}
	
	/*******************************************************************
	 * 图片发送
	 *******************************************************************/
	private void SendImg(final ChatMsgEntity GetCme){
		// Uploads LocationFilePath as a multipart post with member_no and typefile "1", reporting
		// progress on the entity. On a good reply it records and sends the image message. Both
		// callbacks only update the entity and post to Hl; they never touch views directly.
		try{
			final String Tag=MsgTag,SmallWidth=String.valueOf(BmpWidth),SmallHeight=String.valueOf(BmpHeight);	//上传期间其他消息会改写这些字段
			UrlPara Up = new UrlPara();
			String Url=Up.JNIHostUploadFile();
			StorageData Sd=new StorageData(this,"UserInfo");
			
			FormBodyPart[] fbp = new FormBodyPart[2];
			try {
				fbp[0] = new FormBodyPart("member_no", new StringBody(Sd.GetMemberNo()));
				fbp[1] = new FormBodyPart("typefile", new StringBody("1"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			HttpMultipartPost post = new HttpMultipartPost(Url, new String[]{LocationFilePath},"UTF-8",fbp);
			
			post.setCallBack(new HttpMultipartPost.CallBack() {
				@Override
				public void update(Integer i) {
					// A reported 100 is shown as "99%", so the bubble does not read complete until
					// msg() has parsed the reply and set IsSend to "1". Every update posts what 7
					// for a redraw.
					if (i==100){
						GetCme.SetUploadProgress("99%");
					}else{
						GetCme.SetUploadProgress(String.valueOf(i)+"%");
					}
					Message Msg=new Message(); Msg.what = 7; Hl.sendMessage(Msg);
				};
			});
			
			post.setCallBackMsg(new HttpMultipartPost.CallBackMsg() {
				@Override
				public void msg(String WebData) {
					try{
						Message Msg=new Message();
						// A reply of "0" maps to what 1 and "500" to what 2. Anything else must be
						// JSON with a state object: code "0" means success, and any other code
						// puts its msg into ErrorMsg and posts what 3.
						if(WebData.equals("0")){
							Msg.what=1;
						}else if(WebData.equals("500")){
							Msg.what=2;
						}else{
							JSONObject JsonInfo=new JSONObject(WebData);
							JSONObject JsonInfoState = (JSONObject)JsonInfo.get("state");
							String StatueCode=JsonInfoState.getString("code").toString();
							String StatueMsg=JsonInfoState.getString("msg").toString();
							if(!StatueCode.equals("0")){
								Msg.what=3;
								ErrorMsg=StatueMsg;
							}else{
								SendMessage Sm=new SendMessage(Chat.this);
								MsgType="2";
								
								// On success, the server's full image URL and size go into BigImg,
								// BigWidth and BigHeight. SmallImg is the returned thumbnail URL,
								// paired with the locally compressed bitmap's size. The rows are
								// written and sent under the tag captured at the start.
								JSONObject JsonInfoData = (JSONObject)JsonInfo.get("data");
								String Limg=JsonInfoData.getString("furl").toString();
								String Simg=JsonInfoData.getString("fmurl").toString();
								String Width=JsonInfoData.getString("width").toString();
								String Height=JsonInfoData.getString("height").toString();								
								JsonHashMap=new HashMap<String, String>();JsonHashMap.put("MsgType", MsgType);JsonHashMap.put("BigImg", Limg);JsonHashMap.put("BigWidth", Width);JsonHashMap.put("BigHeight", Height);
								JsonHashMap.put("SmallImg", Simg);JsonHashMap.put("SmallWidth", SmallWidth);JsonHashMap.put("SmallHeight", SmallHeight);JsonHashMap.put("Voice", "");JsonHashMap.put("VoiceTime", "");	
								WriteDataBase Wdb=new WriteDataBase(Chat.this);
								Wdb.WriteSessionList(FromInfo,ToInfo,GetCme.GetMsg(),"",MsgType,ChatType,Tag,"0");
								Wdb.WriteMsgHistory(FromInfo,ToInfo,GetCme.GetImage(),GetCme.GetVoice(),"","","","",MsgType,ChatType,"",GetCme.GetMsg(),"0",Tag);
								Sm.SendMsgText(FromInfo, ToInfo, GetCme.GetMsg(), Tag, MsgType, Integer.valueOf(ChatType), JsonHashMap,Long.valueOf(GetCme.GetTimeStamp()),GetCme);								
								
								// The list entry becomes a type "2" message with this JSON as
								// BodyExtend, which ChatOnItemClick parses to open the large
								// image.
								GetCme.SetMsgType(MsgType); GetCme.SetBodyExtend(new JSONObject(JsonHashMap).toString());
								GetCme.SetIsSend("1"); GetCme.SetIsRetry("0");Msg.what = 7;
							}
						}
						Msg.obj=GetCme; Hl.sendMessage(Msg);
					} catch (Exception Err) {Ci.Record(Err.toString(),Chat.this);}
				}
			});
			post.execute();
		}catch (Exception Err) {this.Ci.Record(Err.toString(),this); }
	}
	
	/**
	 * Builds the outgoing entity and posts it as what 6, so it appears at once with IsSend "0",
	 * then sends it on this same thread. The caption depends on MsgType; ClickEvent sets that to
	 * "1" just before starting this thread, so the typed text becomes the message.
	 */
	class SendTextThread extends Thread {
		@Override
		public void run() {
			try {
				cme=new ChatMsgEntity();
				if(MsgType.equals("1")){
					cme.SetMsg(CacheContent);
				}else if(MsgType.equals("2")){
					cme.SetMsg(getString(R.string.MsgTypeImage));
				}else if(MsgType.equals("3")){
					cme.SetMsg(getString(R.string.MsgTypeVoice));
				}else if(MsgType.equals("4")){
					cme.SetMsg(getString(R.string.MsgTypePosition));
				}else if(MsgType.equals("5")){
					cme.SetMsg(getString(R.string.MsgTypeFile));
				}
						
				StorageData Sd=new StorageData(Chat.this,"UserInfo");
				Message Msg=new Message();
				TimeStamp=System.currentTimeMillis();
				cme.SetIsComMsg(false); cme.SetHeadImg(Sd.GetHeadImg()); cme.SetSex(Sd.GetSex()); cme.SetVoice(""); cme.SetImage(""); cme.SetAttr("");
				cme.SetTimeStamp(String.valueOf(TimeStamp)); cme.SetIsSend("0"); cme.SetIsRetry("0");
				Msg.obj=cme;
						
				// Posting before SendText queues the bubble for display before the network send
				// starts.
				Msg.what=6; Hl.sendMessage(Msg);
				SendText(cme);
			} catch (Exception Err) {Ci.Record(Err.toString(),Chat.this);}
		}
	}
	
	/**
	 * Prepares the image on a worker thread. It picks a new UUID tag and file name, loads the
	 * source compressed to fit 960 by 1280, rotates it, records its size, saves it under the app's
	 * image folder, and shows an outgoing bubble that points at that local file. OutOfMemoryError
	 * is caught alongside exceptions.
	 */
	class SendImgThread extends Thread {
		@Override
		public void run() {
			try {				
				Message Msg=new Message();
				StorageData Sd=new StorageData(Chat.this,"UserInfo");
				FileHelper Fh=new FileHelper(Chat.this);
				AboutImg Aimg=new AboutImg();
				File ImgFilePath=new File(CompatibleImg); //创建文件
				MyApplication Mal=(MyApplication)getApplication();
				MsgTag=UUID.randomUUID().toString();
				TimeStamp=System.currentTimeMillis();
				FileName=MsgTag+".jpg";
				LocationFilePath=Mal.GetRootFilePath()+Mal.GetFilePath()+Mal.GetImgFilePath()+FileName;
				FilePath="myp/Uploads/Picture/message/";
				// Camera shots come from CompatibleImg and are rotated by the angle AboutImg reads
				// from that file; album images use the picked URI with no rotation.
				if(PhotoSource==0){CapturedImage =Uri.parse(ImgFilePath.getAbsolutePath()); Degree=Aimg.GetBitmapDegree(CompatibleImg);}else{Degree=0;}
				//获取图片
				Bmp=Aimg.GetCompressImage(Fh.UriToPath(CapturedImage),960f, 1280f);//960和1280是你想让图片显示的宽和高
				//图片旋转一定角度
				Bmp=Aimg.RotateBitmapByDegree(Bmp, Degree);
				//获取图片 宽度和高度
				BmpWidth=Bmp.getWidth();
				BmpHeight=Bmp.getHeight();
				//保存到本地
				Fh.CreateImage(Bmp, LocationFilePath, 50, 1);
				
				cme=new ChatMsgEntity();
				//图片发送方本地显示路径直接用本地图片路径
				cme.SetIsComMsg(false); cme.SetHeadImg(Sd.GetHeadImg()); cme.SetSex(Sd.GetSex()); cme.SetVoice(""); cme.SetImage(LocationFilePath); cme.SetAttr("");
				cme.SetMsg(getString(R.string.MsgTypeImage)); cme.SetTimeStamp(String.valueOf(TimeStamp)); cme.SetIsSend("0"); cme.SetIsRetry("0");
				Msg.obj=cme;	
			
				Msg.what=6; Hl.sendMessage(Msg);
				// The bitmap is released once saved, since the upload reads LocationFilePath from
				// disk and not Bmp.
				if (Bmp!=null && !Bmp.isRecycled()){Bmp.recycle(); Bmp=null;}
				// UploadImageThread passes the cme field to SendImg, so it uses whatever entity
				// cme holds when that thread runs.
				new UploadImageThread().start();
			} catch (Exception Err) {Ci.Record(Err.toString(),Chat.this);}catch(OutOfMemoryError Err) {
				Ci.Record(Err.toString(),Chat.this);
			}
		}
	}
	
	class UploadImageThread extends Thread {
		@Override
		public void run() {
			SendImg(cme);
		}
	}
	
	/*******************************************************************
	 * 录音发送
	 *******************************************************************/
	private void SendVoice(ChatMsgEntity GetCme){
		// Uploads the recording at LocationFilePath as audio/amr with typefile "2" through
		// AsyncWeb.PostData and handles the returned reply on this thread. As in SendImg, "0",
		// "500" or a state code other than "0" become what 1, 2 or 3. On success the returned furl
		// and RecordTime go into the JSON, and the message is recorded and sent under the captured
		// tag.
		try{
			final String Tag=MsgTag;																			//上传期间其他消息会改写MsgTag
			Message Msg=new Message();
			String WebData="";
			StorageData Sd=new StorageData(Chat.this,"UserInfo");
			AsyncWeb Aw=new AsyncWeb(Chat.this);
			UrlPara Up=new UrlPara();
			FilePath="myp/Uploads/Picture/message/";
			String Url=Up.JNIHostUploadFile();
			HashMap<String, Object> Params=new HashMap<String, Object>();
			Params.put("member_no", Sd.GetMemberNo());
			Params.put("typefile", "2");
			
			//此为从web接收返回值
			WebData=Aw.PostData(Url, Params, LocationFilePath,FileName,"audio/amr");
			if(WebData.equals("0")){
				Msg.what=1;
			}else if(WebData.equals("500")){
				Msg.what=2;
			}else{
				JSONObject JsonInfo=new JSONObject(WebData);
				JSONObject JsonInfoState = (JSONObject)JsonInfo.get("state");
				String StatueCode=JsonInfoState.getString("code").toString();
				String StatueMsg=JsonInfoState.getString("msg").toString();
				if(!StatueCode.equals("0")){
					Msg.what=3;
					ErrorMsg=StatueMsg;
				}else{
					SendMessage Sm=new SendMessage(this);
					MsgType="3";
					
					JSONObject JsonInfoData =(JSONObject)JsonInfo.get("data");
					FilePath=JsonInfoData.getString("furl").toString();
					
					//-----------------此为发送语音文本								
					JsonHashMap=new HashMap<String, String>();JsonHashMap.put("MsgType", MsgType);JsonHashMap.put("BigImg", "");JsonHashMap.put("BigWidth", "");JsonHashMap.put("BigHeight", "");
					JsonHashMap.put("SmallImg", "");JsonHashMap.put("SmallWidth", "");JsonHashMap.put("SmallHeight", "");JsonHashMap.put("Voice", FilePath);JsonHashMap.put("VoiceTime", String.valueOf(RecordTime));					
					WriteDataBase Wdb=new WriteDataBase(Chat.this);
					Wdb.WriteSessionList(FromInfo,ToInfo,GetCme.GetMsg(),"",MsgType,ChatType,Tag,"0");
					Wdb.WriteMsgHistory(FromInfo,ToInfo,GetCme.GetImage(),GetCme.GetVoice(),"","","","",MsgType,ChatType,"",GetCme.GetMsg(),"0",Tag);
					Sm.SendMsgText(FromInfo, ToInfo, GetCme.GetMsg(), Tag, MsgType, Integer.valueOf(ChatType), JsonHashMap,Long.valueOf(GetCme.GetTimeStamp()),GetCme);
					
					// On success only the send status changes; the entity keeps the local .amr
					// path it was created with.
					GetCme.SetIsSend("1"); GetCme.SetIsRetry("0");Msg.what = 7;
				}
			}
			Msg.obj=GetCme; Hl.sendMessage(Msg);
		} catch (Exception Err) {this.Ci.Record(Err.toString(),this); }
	}
	
	/**
	 * Like UploadImageThread, it hands SendVoice whichever entity cme holds when it runs.
	 */
	class UploadVoiceThread extends Thread {
		@Override
		public void run() {
			SendVoice(cme);
		}
	}
	
	/**
	 * Converts RecordTime to whole seconds, builds the outgoing voice bubble pointing at the local
	 * .amr file, posts it, and only then starts the upload thread.
	 */
	class SendVoiceThread extends Thread {
		@Override
		public void run() {
			try {
				Message Msg=new Message();	
				StorageData Sd=new StorageData(Chat.this,"UserInfo");
				TimeStamp=System.currentTimeMillis();
				// Integer division, so 3700 ms becomes 3; SendVoice and MsgStatusReceiver both use
				// this seconds value afterwards.
				RecordTime=RecordTime/1000;
				cme=new ChatMsgEntity();
				//语音发送方本地显示路径直接用本地语音路径
				cme.SetIsComMsg(false); cme.SetHeadImg(Sd.GetHeadImg()); cme.SetSex(Sd.GetSex()); cme.SetVoice(LocationFilePath); cme.SetImage(""); cme.SetAttr("");
				cme.SetMsg(getString(R.string.MsgTypeVoice)); cme.SetTimeStamp(String.valueOf(TimeStamp)); cme.SetIsSend("0"); cme.SetIsRetry("0");
				Msg.obj=cme;	
			
				Msg.what=6; Hl.sendMessage(Msg);
				new UploadVoiceThread().start();
			} catch (Exception Err) {Ci.Record(Err.toString(),Chat.this);}catch(OutOfMemoryError Err) {
				Ci.Record(Err.toString(),Chat.this);
			}
		}
	}
	
	/*******************************************************************
	 * 调用增加页面事件
	 *******************************************************************/
	private void BtnAddAction(){
		// Toggles the attachment panel by its current visibility; showing it also hides the
		// keyboard, so the two are not open together.
		if (ChatLayout.getVisibility()==View.VISIBLE){
			HideAddLayout();
		}else{
			ShowAddLayout();
		}
	}
	
	/*******************************************************************
	 * 页面销毁/关闭
	 *******************************************************************/
	@Override
	protected void onDestroy() {
		// Both receivers registered in RegisterReceiver are removed here, so no broadcast is
		// delivered to a destroyed activity.
		super.onDestroy();
		this.unregisterReceiver(Cr);
		this.unregisterReceiver(Msr);
	}
	
	/*******************************************************************
	 * 显示增加页面
	 *******************************************************************/
	private void ShowAddLayout(){		
		HiddenKeyboard();
		ChatLayout.setVisibility(View.VISIBLE); 
		IvAdd.setBackgroundResource(R.drawable.chat_icos_press);
	}
	
	/*******************************************************************
	 * 隐藏增加页面
	 *******************************************************************/
	private void HideAddLayout(){
		// Also restores the unpressed add icon, keeping IvAdd in step with the panel's visibility.
		ChatLayout.setVisibility(View.GONE);
		IvAdd.setBackgroundResource(R.drawable.chat_icos);
	}	
	
	/*******************************************************************
	 * 隐藏键盘事件
	 *******************************************************************/
	private void HiddenKeyboard() {
		// Hides the keyboard for whichever view currently holds focus.
		PublicFun Pf=new PublicFun(Chat.this);
		Pf.HiddenKeyboard(getCurrentFocus());
	}
	
	/*******************************************************************
	 * 显示键盘事件
	 *******************************************************************/
	private void DisplayKeyboard(){
		PublicFun Pf=new PublicFun(Chat.this);
		Pf.DisplayKeyboard(getCurrentFocus());
	}
	
	/*******************************************************************
	 * 读取历史记录下拉过程事件
	 *******************************************************************/
    RefreshableView.PullToRefreshListener LayoutRefreshOnRefresh = new RefreshableView.PullToRefreshListener() {
		@Override
		public void onRefresh() {
			try {
				Thread.sleep(1000);				
				Page=Page+1;
				GetHistoryMsg();
			} catch (Exception Err) {Ci.Record(Err.toString(),Chat.this);}
			LayoutRefresh.finishRefreshing();
		}
	};

	/**************************************************************************************************************
	 * 获取Action ，此即为事件响应
	 **************************************************************************************************************/
	private final AdapterView.OnItemClickListener ChatOnItemClick = new AdapterView.OnItemClickListener(){
		// A tap hides the keyboard and the panel. On an image message it parses BodyExtend and
		// opens LookImage, passing BigImg with every "s_" removed as BigImg and the unmodified
		// BigImg as SmallImg. The position indexes ListItems directly, which matches because the
		// adapter is built on that list.
		public void onItemClick(AdapterView<?> parent,View view,int position,long id){
			try{
				HiddenKeyboard();
				HideAddLayout();
				ChatMsgEntity ChatCme=ListItems.get(position);
				//点击图片消息后放大显示
				if("2".equals(ChatCme.GetMsgType())){
					JSONObject JsonInfo=new JSONObject(ChatCme.GetBodyExtend());
					String BigImg=JsonInfo.getString("BigImg").toString().replace("s_", "");
					String SmallImg=JsonInfo.getString("BigImg").toString();
					Intent Ai=new Intent();
					Ai.putExtra("BigImg", BigImg);Ai.putExtra("SmallImg", SmallImg);
					Ai.setClass(Chat.this, LookImage.class);
					Chat.this.startActivity(Ai);
				}
			}catch (Exception Err) {Ci.Record(Err.toString(),Chat.this);}
	    }
	};
	
	/*******************************************************************
	 * 输入字段监听事件
	 *******************************************************************/
	TextWatcher EtContectTextChanged = new TextWatcher() {  
	    // Any non-empty text shows only the send button, and empty text shows only the voice
	    // button; this is how clearing the box after a send brings voice back.
	    public void onTextChanged(CharSequence s, int start, int before, int count) {  
                if (!(s.toString().equals(""))){
                	BtnSendVoice.setVisibility(View.GONE);
                	BtnSendInput.setVisibility(View.GONE);
                	BtnSendText.setVisibility(View.VISIBLE);
                }else{
                	BtnSendVoice.setVisibility(View.VISIBLE);
                	BtnSendInput.setVisibility(View.GONE);
                	BtnSendText.setVisibility(View.GONE);
                }
	    }  
	    public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
	    public void afterTextChanged(Editable s) {    }  
	};  
	
	View.OnTouchListener BtnVoiceOnTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
                // Handles press-to-talk only in voice mode, comparing the event's raw coordinates
                // with BtnVoice's and del_re's window locations. A press starts a UUID-named .amr
                // recording. Releasing inside del_re cancels and deletes it; releasing elsewhere
                // either shows the too-short hint or sends it. It returns true to keep receiving
                // the gesture, and false on the no-SD and too-short paths.
                MyApplication Mal=(MyApplication)getApplication();
                FileHelper Fh = new FileHelper(Chat.this);
              try {
            	if (IsRecordVoice==true)
            	{
                    int[] l = new int[2]; 
                    BtnVoice.getLocationInWindow(l);   
                    final int btn_rc_Y = l[1];  
                    int btn_rc_X = l[0]; 
                    
                    int[] del_l = new int[2]; 
                    del_re.getLocationInWindow(del_l);   
                    final int del_Y = del_l[1];  
                    final int del_x = del_l[0]; 
                    if (event.getAction() == MotionEvent.ACTION_DOWN&&RecordState==1) {
                    	if (!Fh.IsExistSD()){ 
                    		  Toast.makeText(Chat.this, "No SDCard",Toast.LENGTH_LONG).show();
                    		  return false;
                    	  }
                    	  BtnVoice.setBackgroundResource(R.drawable.sound_press);
                            BtnVoice.setText(getString(R.string.LoosenhSay));
                            // A recording starts only if the press lands below and right of the
                            // button's top-left corner. The hint shows loading first and switches
                            // to recording after 300 ms, unless a too-short hint is active.
                            if (event.getRawY()>btn_rc_Y && event.getRawX()>btn_rc_X){
                                    	add_re.setVisibility(View.VISIBLE);
                                    	rcChat_popup.setVisibility(View.VISIBLE);
                                    	voice_rcd_hint_loading.setVisibility(View.VISIBLE);
                                    	voice_rcd_hint_rcding.setVisibility(View.GONE);
                                    	voice_rcd_hint_tooshort.setVisibility(View.GONE);
                                    	mHandler.postDelayed(new Runnable() {
                                            public void run() {
                                            	if (!IsShort)
                            		    	{
                                            	voice_rcd_hint_loading.setVisibility(View.GONE);
                                            	voice_rcd_hint_rcding.setVisibility(View.VISIBLE);
                                            	}
                                            }
                                    	}, 300);
                                    	del_re.setVisibility(View.GONE);
                                        // A new UUID tag names the file, so each recording gets
                                        // its own .amr under the app's audio folder; MsgTag keeps
                                        // this tag for SendVoice.
                                        StartVoiceTime=System.currentTimeMillis();
                                	    MsgTag=UUID.randomUUID().toString();
                                	    FileName=MsgTag+".amr";
                                		LocationFilePath=Mal.GetRootFilePath()+Mal.GetFilePath()+Mal.GetAudioFilePath()+FileName;
                                        StartRecording(LocationFilePath);
                                        RecordState=2;
                            	}
                    } else if (event.getAction() == MotionEvent.ACTION_UP&&RecordState==2) {
                    	  v.performClick(); 
                    	  // A release inside del_re's bounds cancels: recording stops, the file is
                    	  // deleted if it exists, and the state returns to idle without sending.
                    	  if (event.getRawY() >= del_Y && event.getRawY() <= del_Y + del_re.getHeight()
                                  && event.getRawX() >= del_x && event.getRawX() <= del_x + del_re.getWidth()) {
                                  // 执行取消录制的操作
                    		  rcChat_popup.setVisibility(View.GONE);
                    		  del_re.setVisibility(View.GONE);   
                    		  StopRecording();
                    		  RecordState=1;
                    		  File file = new File(LocationFilePath);
                    		  if (file.exists()){
                    		  file.delete();
                    		  }
                    		  IsInitVoiceName=true;
                    		  BtnVoice.setBackgroundResource(R.drawable.sound_normal);
                              BtnVoice.setText(getString(R.string.PresshSay));
                    	  }else{
                    		  voice_rcd_hint_rcding.setVisibility(View.GONE);
                    		  StopRecording();
                              EndVoiceTime = System.currentTimeMillis();
                              RecordState=1;
                              // The length in milliseconds is checked against
                              // Common.MinRecordTime. A shorter recording shows the too-short hint
                              // for 500 ms and is not sent; a long enough one starts
                              // SendVoiceThread.
                              RecordTime=(int)(EndVoiceTime-StartVoiceTime);
                              if	(RecordTime<Common.MinRecordTime)
                              {
                            	  IsShort=true;
                            	  voice_rcd_hint_loading.setVisibility(View.GONE);
                            	  voice_rcd_hint_rcding.setVisibility(View.GONE);
                            	  voice_rcd_hint_tooshort.setVisibility(View.VISIBLE);
                                  mHandler.postDelayed(new Runnable() {
                                       public void run() {
                                    	      voice_rcd_hint_tooshort.setVisibility(View.GONE);
                                    	      rcChat_popup.setVisibility(View.GONE);
                                    	      IsShort=false;
                                       }
                                  }, 500);
                                 BtnVoice.setBackgroundResource(R.drawable.sound_normal);
                                 BtnVoice.setText(getString(R.string.PresshSay));
                                 return false;                              
                              }else{
                               BtnVoice.setBackgroundResource(R.drawable.sound_normal);
                        	   BtnVoice.setText(getString(R.string.PresshSay));
                        	   rcChat_popup.setVisibility(View.GONE);
                        	   //音频发送程序
                        	   new SendVoiceThread().start();
                          }
                    	  }
                    }      
                    // Runs for every event, moves included. A finger above the button's top edge
                    // swaps add_re for the cancel area, and hovering inside del_re highlights it
                    // and plays both cancel animations. Anywhere below that edge restores add_re.
                    if (event.getRawY() < btn_rc_Y) {
                  	  BtnVoice.setBackgroundResource(R.drawable.sound_press);
                      BtnVoice.setText(getString(R.string.LoosenhSayIsCancel));
                      Animation mLittleAnimation = AnimationUtils.loadAnimation(Chat.this,
                              R.anim.cancel_rc);
                      Animation mBigAnimation = AnimationUtils.loadAnimation(Chat.this,
                              R.anim.cancel_rc2);
                      add_re.setVisibility(View.GONE);
                      del_re.setVisibility(View.VISIBLE);
                      del_re.setBackgroundResource(R.drawable.voice_rcd_cancel_bg);
                      if (event.getRawY() >= del_Y && event.getRawY() <= del_Y + del_re.getHeight()
                              && event.getRawX() >= del_x && event.getRawX() <= del_x + del_re.getWidth()) {
                    		  if (!IsInitVoiceName){
                    			  BtnVoice.setBackgroundResource(R.drawable.sound_press);
            	                  BtnVoice.setText(getString(R.string.LoosenhSayIsCancel));
                    		  }else{
                    			  BtnVoice.setBackgroundResource(R.drawable.sound_normal);
            	                  BtnVoice.setText(getString(R.string.PresshSay));
                    		  }
                             del_re.setBackgroundResource(R.drawable
                                          .voice_rcd_cancel_bg_focused);
                             sc_img1.startAnimation(mLittleAnimation);
                             sc_img1.startAnimation(mBigAnimation);
                      }
                    } else {
                          add_re.setVisibility(View.VISIBLE);
                          del_re.setVisibility(View.GONE);
                    }
            	}
            } catch (Exception Err) {Ci.Record(Err.toString(),Chat.this);}
            return true;
        }
    };	
	
    /******************************************************************************************
	 * 表情解析之显示圆圈
	*****************************************************************************************/
	 
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	
	@Override
	public void onPageSelected(int position) {
		// Keeps mPageIndex in step with the pager, then redraws all the dots so only the new
		// page's dot is highlighted.
		mPageIndex = position;
		ShowCircle(mViewList.size());
	}
	
	/*
	 *  表情展示gridview
	 */
	private void AddView(int i){
		// Inflates one emoji grid for page i and appends it to mViewList, so pages keep list
		// order. The click listener uses i to find its own page's names.
		View view=LayoutInflater.from(this).inflate(R.layout.emotion_gridview, LvChat, false);
		GridView gridView=(GridView)view.findViewById(R.id.emoji_grid);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
	         
	         public void onItemClick(AdapterView<?> parent, View view, int position,long id) {  
	        	 try {
	        		 // The last position on every page is "delete_emotion_btn", so any earlier
	        		 // position is an emoji; on the 14-emoji last page that means positions 0-13.
	        		 if(position<mTotalEmotionList.get(i).size()-1){
	        			ImageView imageView =(ImageView) view.findViewById(R.id.emotion);
	        			if(imageView!=null){
	        				Drawable drawable = imageView.getDrawable();
	        				if (drawable instanceof BitmapDrawable) {
	        					Bitmap bitmap=((BitmapDrawable) drawable).getBitmap();
	        					//向输入框里添加一个图片  
	        					String name=mTotalEmotionList.get(i).get(position);
	        					Drawable mDrawable = new BitmapDrawable(getResources(), bitmap);
	        					int SizeLen = getResources().getDimensionPixelSize(R.dimen.pl_emoji);
	        					if (SizeLen <= 0)SizeLen = 0;
	        					mDrawable.setBounds(0, 0, SizeLen, SizeLen);
	        					ImageSpan span = new ImageSpan(mDrawable);  
	        					// The bracketed name, such as "[emoji_85]", is the text stored in
	        					// the box, with an ImageSpan drawing the emoji over all of it at
	        					// the pl_emoji size; a negative size is clamped to 0.
	        					SpannableString Ss = new SpannableString("[" + name + "]");  
	        					Ss.setSpan(span, 0, Ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        					Editable dEditable=EtContect.getEditableText();
	        					int index=EtContect.getSelectionStart();
	        					dEditable.insert(index, Ss);
	        				}
	        			}
	        		 }else{
	        			 int index=EtContect.getSelectionStart();
	        			 String text=EtContect.getText().toString();  
	                     if (index > 0){  
	                    	 			// TextFromCursor runs from one character before the cursor
	                    	 			// to the end. A whole bracketed tag is therefore removed
	                    	 			// only when the cursor is at the end and the text ends in
	                    	 			// "]": for "hi[emoji_85]" with the cursor at 12,
	                    	 			// everything from the last "[" at 2 up to 12 goes, leaving
	                    	 			// "hi". Otherwise one character before the cursor is
	                    	 			// deleted, and at position 0 nothing happens.
	                    	 			String TextFromCursor = text.substring(index - 1);  
	                    	 			if (("]").equals(TextFromCursor)) {  
	                    	 				int start = text.lastIndexOf("[");  
	                    	 				EtContect.getText().delete(start, index);  
	                    	 			} else {  
	                    	 				EtContect.getText().delete(index - 1, index);  
	                    	 			}  
	                     }
	        		 }
				} catch (Exception Err) {Ci.Record(Err.toString(),Chat.this);}
	        };  
	     });
		gridView.setAdapter(new EmojiAdapter(this, mTotalEmotionList.get(i),mWidth));
		mViewList.add(view);
	}
	
	// 展示圆圈表情
	private void ShowCircle(int size) {
		try {
			EmojiLayout.removeAllViews();
			for (int i = 0; i < size; i++) {
				ImageView img = new ImageView(this);
				img.setLayoutParams(new LinearLayout.LayoutParams(PublicFun
						.dip2px(this, 5), PublicFun.dip2px(this, 5)));
				LinearLayout linearLayout = new LinearLayout(this);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				int margin = PublicFun.dip2px(this, 5);
				layoutParams.setMargins(margin, 0, margin, 0);
				linearLayout.setLayoutParams(layoutParams);
				linearLayout.addView(img);
				if (mPageIndex == i) {
					img.setImageResource(R.drawable.circle_d);
				} else {
					img.setImageResource(R.drawable.circle_n);
				}
				EmojiLayout.addView(linearLayout);
			}	
		} catch (Exception Err) {
			this.Ci.Record(Err.toString(),this); }
	}
	
	//排序规则
	/*
	* 85-88
	* 340-363
	* 94-101,
	* 115-117
	* 364-373
	* 12-17
	* 0-11
	* 18-84
	* 89-93
	* 102-114
	* 118-339
	 */
	
	
	//获取所有表情列表
	private List<List<String>> getEmojiList() {
		// Builds the names emoji_0 to emoji_373 in the order of the ranges listed above, each
		// number exactly once, 374 names in all. It then cuts them into pages of 4 by 5 = 20 names
		// and appends the delete entry to every page.
		List<String> emojiFiles = new ArrayList<String>(); 
		String baseName="emoji_";
		int baseNum=85;
		for(baseNum=85;baseNum<=88;baseNum++){
			emojiFiles.add(baseName+baseNum);
		}
		
		
		baseNum=340;
		for(baseNum=340;baseNum<=363;baseNum++){
			emojiFiles.add(baseName+baseNum);
		}
		
		baseNum=94;
		for(baseNum=94;baseNum<=101;baseNum++){
			emojiFiles.add(baseName+baseNum);
		}
		
		baseNum=115;
		for(baseNum=115;baseNum<=117;baseNum++){
			emojiFiles.add(baseName+baseNum);
		}
		
		baseNum=364;
		for(baseNum=364;baseNum<=373;baseNum++){
			emojiFiles.add(baseName+baseNum);
		}
		
		baseNum=12;
		for(baseNum=12;baseNum<=17;baseNum++){
			emojiFiles.add(baseName+baseNum);
		}
		
		baseNum=0;
		for(baseNum=0;baseNum<=11;baseNum++){
			emojiFiles.add(baseName+baseNum);
		}
		
		baseNum=18;
		for(baseNum=18;baseNum<=84;baseNum++){
			emojiFiles.add(baseName+baseNum);
		}
		
		baseNum=89;
		for(baseNum=89;baseNum<=93;baseNum++){
			emojiFiles.add(baseName+baseNum);
		}
		
		baseNum=102;
		for(baseNum=102;baseNum<=114;baseNum++){
			emojiFiles.add(baseName+baseNum);
		}
		
		baseNum=118;
		for(baseNum=118;baseNum<=339;baseNum++){
			emojiFiles.add(baseName+baseNum);
		}

		
		
		List<List<String>> totalList = new ArrayList<List<String>>();  
		int pageSize = 4 * 5;
		int pageCount;
		// Ceiling division: 374 names give 18 full pages plus one, so 19 pages; a count divisible
		// by 20 gets no extra page.
		if(emojiFiles.size() % pageSize == 0){
			pageCount = emojiFiles.size() / pageSize;
		}
		else{
			pageCount = emojiFiles.size() / pageSize + 1;
		}
	
		for (int i = 0; i < pageCount; i++) {
			int start = i * pageSize;
			// 一个单元的内容
			List<String> singleList = new ArrayList<String>();
			if (singleList != null) {
				singleList.clear();
			}
			int end = 0;
			// Every page but the last takes exactly 20 names, and the last takes whatever remains,
			// here the 14 names from index 360 to 373.
			if (i < pageCount - 1) {
				end = start + pageSize;
			} else if (i == pageCount - 1) {
				end = emojiFiles.size();
			}

			// The subList slice is copied into a new list, and the delete entry is always appended
			// last, which the grid click listener relies on to tell it apart from the emojis.
			singleList.addAll(emojiFiles.subList(start, end));
			singleList.add("delete_emotion_btn");
			totalList.add(singleList);
		}
		return totalList;
	}
	
}
