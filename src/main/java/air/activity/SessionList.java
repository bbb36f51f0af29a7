/*
 * Shows the signed-in member's conversations and lets the user mark all of them read, switch a
 * delete mode on and off, or delete everything, next to a left drawer built by SlideLeft. On each
 * onResume, and on each session-list broadcast, a worker thread reads the member's rows from the
 * local SQLite session table. It reorders each row so the member sits on the From side and posts
 * the list to the Handler with what 0. Only the Handler replaces ListItems and rebinds the list,
 * so views change only on the UI thread. Unread-count changes reach the drawer badge through
 * SlideLeft.UpdateMsgTip.
 */
package air.activity;

import air.control.SessionListAdapter;
import air.function.CollectInfo;
import air.function.DataBaseFunction;
import air.function.DataBaseHelper;
import air.function.MyApplication;
import air.function.PopMenu;
import air.function.PublicFun;
import air.function.StorageData;
import air.function.SysApplication;
import air.function.WriteDataBase;
import air.zhiji.meiyo.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class SessionList extends Activity {
	private final CollectInfo Ci=new CollectInfo();
	/**
	 * The "UserInfo" store: its member number filters every query here, and its message tip holds
	 * the unread total as a string.
	 */
	StorageData Sd = new StorageData(this, "UserInfo");
	public DrawerLayout DLayout;
	private RelativeLayout LeftLayout;			//导航
	private View ViewLeft;						//导航中的主界面
	private ActionBarDrawerToggle Abdt;
	private ImageView IvMove;
	private ListView LvSessionList;				//消息列表
	private SlideLeft Sleft;
	private ArrayList<HashMap<String, Object>> ListItems;	//消息列表
	private SessionListAdapter SlAdapter;
	/**
	 * Direction flag for the top-left icon animation. OpenLeftLayout sets it from the drawer
	 * state, and AnimIcon reads it and then flips it.
	 */
	private int IsClickLeftTop=0;				//是否点击了左上角
	/**
	 * 1 while delete mode is on; each new SessionListAdapter receives it, so a change only shows
	 * after the list is rebound.
	 */
	private int IsDisplayDel=0;					//是否显示删除按钮
	private ImageView IvMoreTip;
	private ImageView RightComplate;						//编辑状态下的确认
	//Popmenu
    private PopMenu Pm;
	//Receiver
	private SessionListReceiver Slr;
	private MessageTipReceiver Mtr;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sessionlist);        
        SysApplication.getInstance().Insert(this);
        // Views are looked up before the receivers are registered, since a broadcast can start a
        // load whose Handler writes into LvSessionList.
        InitView();
        //******************注册对应的Receiver**********************
        RegisterReceiver();
    }
    
    @Override
	protected void onResume() {
		// Reloading on every resume means that, after returning from Chat, the list shows the new
		// read state and latest messages.
		super.onResume();
		//******************启动相应的Thread************************
		StartThread();
    }
    
    //********注意Handle是定义在UI线程中的,所有Handle的变更在这里修改***********************************
    @SuppressLint("HandlerLeak")
	Handler Hl = new Handler(){
		// Runs on the main thread. The list built by ReadDataThread replaces ListItems as a whole
		// rather than being merged, so the worker never touches the list the current adapter
		// holds.
		public void handleMessage(Message Msg)
		{ 
			switch(Msg.what)
			{
			case 0://绑定消息列表(列表只在UI线程更换)
				ListItems=(ArrayList<HashMap<String, Object>>)Msg.obj;
				BindingListView();
				break;
			}
		}
	};
		
    /*************************控件单击事件******************************************/
	AdapterView.OnItemClickListener LvClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Marks the tapped conversation read before opening Chat, then recounts unread
			// messages and stores the total as a string. ToID is always the other party because
			// GetSessionList swaps sides, and String.valueOf turns a null value into "null".
			try{
				WriteDataBase Wdb=new WriteDataBase(SessionList.this);
				Wdb.SetMsgIsRead(String.valueOf(ListItems.get(position).get("ToID")), Sd.GetMemberNo());
				Sd.SetMsgTip(String.valueOf(Wdb.UnReadMsgCount(Sd.GetMemberNo())));
				Intent Ai=new Intent();
				Ai.putExtra("ToID", String.valueOf(ListItems.get(position).get("ToID")));
				Ai.putExtra("ToName", String.valueOf(ListItems.get(position).get("ToName")));
				Ai.putExtra("ToHeadImg", String.valueOf(ListItems.get(position).get("ToHeadImg")));
				Ai.putExtra("ToSex", String.valueOf(ListItems.get(position).get("ToSex")));
				Ai.setClass(SessionList.this, Chat.class);
				startActivity(Ai);
			}catch(Exception Err)
			{
				Ci.Record(Err.toString(), SessionList.this);
			}
		}
	};
    
	AdapterView.OnItemClickListener PopMenuOnItemClick=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions follow the order of the SessionlistMenu string array: 0 marks everything
			// read, 1 enters delete mode, and 2 deletes all records.
			if (position==(0)) {
				Pm.dismiss();
				SetRecordIsRead();
			}else if(position==(1)){
				IvMoreTip.setVisibility(View.GONE);
				RightComplate.setVisibility(View.VISIBLE);
				// Delete mode swaps the more button for the confirm button and then reloads, so
				// the rebuilt adapter receives IsDisplayDel 1.
				IsDisplayDel=1;
				Pm.dismiss();
				SetRecordDelete();
			}else if(position==(2)){
				Pm.dismiss();
				DeleteAll();
			}	 
		}
	 };
    
	/**
	 * Dispatches on the clicked view's id. A fresh PopMenu is built and shown under the more
	 * button on every tap, and its item listener is attached after it is shown.
	 */
	public void ClickEvent(View v)
	{
		try{
		if (v.getId()==R.id.MoreTip)				//right top btn
		{
			Pm=new PopMenu(this, R.drawable.popmenu_bg_a);
    		String[] ItemMenu=getResources().getStringArray(R.array.SessionlistMenu);
    		Pm.addItem(ItemMenu);
    		Pm.showAsDropDown(IvMoreTip);//IvMoreTip显示
    		
    		Pm.setOnItemClickListener(PopMenuOnItemClick);
		}else if (v.getId()==R.id.Llayout)		//left top btn
		{
			OpenLeftLayout();
		}else if(v.getId()==R.id.RightComplate)
		{
			// Confirm leaves delete mode, restoring the more button and reloading the list with
			// IsDisplayDel 0.
			IvMoreTip.setVisibility(View.VISIBLE);
			RightComplate.setVisibility(View.GONE);
			IsDisplayDel=0;
			SetRecordDelete();
		}
		}catch(Exception Err)
		{
			Ci.Record(Err.toString(), this);
		}
	}
	
	/*************************Thread线程*********************************************/
	//读取SessionList
	class ReadDataThread extends Thread{
		/**
		 * The database read happens off the UI thread, and the result only reaches the views
		 * through Hl as message what 0.
		 */
		public void run(){
			try{
					ArrayList<HashMap<String, Object>> Items=GetSessionList();
					Message Msg=new Message();
					Msg.what=0;
					Msg.obj=Items;
					Hl.sendMessage(Msg);
			}catch(Exception Err)
			{
				Ci.Record(Err.toString(), SessionList.this);
			}
		}
	}
	/*************************功能性函数********************************************/
	//显示列表
	private void BindingListView()
    {
    	// A new adapter is created on each bind instead of notifying the old one, which is how the
    	// current IsDisplayDel value is applied.
    	SlAdapter=new SessionListAdapter(this, ListItems,IsDisplayDel);
        LvSessionList.setAdapter(SlAdapter);
    }
	//初始化各个控件
	private void InitView(){
		try{
			IvMove=(ImageView)findViewById(R.id.IvMove);
			RightComplate=(ImageView)findViewById(R.id.RightComplate);
			IvMoreTip=(ImageView)findViewById(R.id.MoreTip);
	        LvSessionList=(ListView)findViewById(R.id.SeesionList);
	        LvSessionList.setOnItemClickListener(LvClickListener);
	        //*****导航设置*********
	        DLayout=(DrawerLayout)findViewById(R.id.main_drawer_layout);
			// A transparent scrim leaves the list undimmed while the drawer is open.
			DLayout.setScrimColor(Color.TRANSPARENT);
			LeftLayout = (RelativeLayout) findViewById(R.id.main_left_drawer_layout);
			// Inflated with DLayout as parent only to get layout params (attach false), then
			// attached to LeftLayout by hand.
			ViewLeft = this.getLayoutInflater().inflate(R.layout.indexgridding_left, DLayout, false);
			LeftLayout.addView(ViewLeft);
			// SlideLeft builds its own toggle and assigns it to its parameter, so the Abdt field
			// here stays null.
			Sleft=new SlideLeft(this);
			Sleft.InitView(ViewLeft,Abdt,DLayout);			
		}catch(Exception Err)
		{
			Ci.Record(Err.toString(), this);
		}
	}
	//注册广播
	private void RegisterReceiver(){
		try{
			Slr=new SessionListReceiver();
			IntentFilter IfSlr=new IntentFilter();
			IfSlr.addAction("air.meiyo.intent.action.SessionList");
			// Both receivers only accept broadcasts from senders holding the MESSAGE permission.
			registerReceiver(Slr, IfSlr, "air.zhiji.meiyo.permission.MESSAGE", null);
			
			Mtr=new MessageTipReceiver();
			IntentFilter IfMtr=new IntentFilter();
			IfMtr.addAction("air.meiyo.intent.action.MessageTip");
			registerReceiver(Mtr, IfMtr, "air.zhiji.meiyo.permission.MESSAGE", null);
		}catch(Exception Err)
		{
			Ci.Record(Err.toString(), this);
		}
	}
	
	//启动相应的线程
	private void StartThread(){
		try{
			// Each call starts a new thread. Overlapping loads each post their own list, and
			// whichever message arrives last is what stays bound.
			new ReadDataThread().start();
		}catch(Exception Err)
		{
			Ci.Record(Err.toString(), this);
		}
	}
	
	//获取消息会话列表(每次读取一个新列表,没有记录时为空列表)
	private ArrayList<HashMap<String, Object>> GetSessionList() {
		// Items starts empty, so if no rows match or the query throws, the caller gets an empty
		// list, never null.
		ArrayList<HashMap<String, Object>> Items = new ArrayList<HashMap<String, Object>>();
		try{
		    MyApplication Mal = (MyApplication) SessionList.this.getApplicationContext();
		    DataBaseHelper DbHelper = new DataBaseHelper(SessionList.this, Mal.GetDataBaseName());
		    SQLiteDatabase Db = DbHelper.getReadableDatabase();
		    DataBaseFunction Dbf = new DataBaseFunction(SessionList.this);
		    // Selects rows where the member is either sender or receiver, newest first by
		    // TimeStamp, with all selected columns read as strings.
		    Cursor DataCursor = Dbf.ReadData(Db, Mal.GetDataTableSessionList(), new String[] { "FromID", "FromName", "FromHeadImg", "FromSex", "ToID", "ToName", "ToHeadImg", "ToSex", "Msg", "MsgID", "MsgType", "ChatType", "MsgTag", "IsSend", "TimeStamp" }, "FromID = ? Or ToID = ?", new String[] { "" + Sd.GetMemberNo(),"" + Sd.GetMemberNo() }, null, null, "TimeStamp Desc", "");
		    //绑定到Items
		    if (DataCursor.getCount() > 0) {
		        while (DataCursor.moveToNext()) {
		        	HashMap<String, Object> Hmap = new HashMap<String, Object>();
		        	//判断FromID或者ToID中是是否含有自己的信息
		         	if (Sd.GetMemberNo().equals(DataCursor.getString(DataCursor.getColumnIndex("FromID")))) {//如果自己是From,不变
		        		Hmap.put("FromID", DataCursor.getString(DataCursor.getColumnIndex("FromID")));
		         		Hmap.put("FromName", DataCursor.getString(DataCursor.getColumnIndex("FromName")));
		         		Hmap.put("FromHeadImg", DataCursor.getString(DataCursor.getColumnIndex("FromHeadImg")) == null ? "" : DataCursor.getString(DataCursor.getColumnIndex("FromHeadImg")));
		         		Hmap.put("FromSex", DataCursor.getString(DataCursor.getColumnIndex("FromSex")));
		         		Hmap.put("ToID", DataCursor.getString(DataCursor.getColumnIndex("ToID")));
		         		Hmap.put("ToName", DataCursor.getString(DataCursor.getColumnIndex("ToName")));
		         		Hmap.put("ToHeadImg", DataCursor.getString(DataCursor.getColumnIndex("ToHeadImg")) == null ? "" : DataCursor.getString(DataCursor.getColumnIndex("ToHeadImg")));
		         		Hmap.put("ToSex", DataCursor.getString(DataCursor.getColumnIndex("ToSex")));
		         	} else {//如果自己是To,From和To要互换显示位置
		        		Hmap.put("FromID", DataCursor.getString(DataCursor.getColumnIndex("ToID")));
		         		Hmap.put("FromName", DataCursor.getString(DataCursor.getColumnIndex("ToName")));
		         		Hmap.put("FromHeadImg", DataCursor.getString(DataCursor.getColumnIndex("ToHeadImg")) == null ? "" : DataCursor.getString(DataCursor.getColumnIndex("ToHeadImg")));
		         		Hmap.put("FromSex", DataCursor.getString(DataCursor.getColumnIndex("ToSex")));
		         		Hmap.put("ToID", DataCursor.getString(DataCursor.getColumnIndex("FromID")));
		         		Hmap.put("ToName", DataCursor.getString(DataCursor.getColumnIndex("FromName")));
		         		Hmap.put("ToHeadImg", DataCursor.getString(DataCursor.getColumnIndex("FromHeadImg")) == null ? "" : DataCursor.getString(DataCursor.getColumnIndex("FromHeadImg")));
		         		Hmap.put("ToSex", DataCursor.getString(DataCursor.getColumnIndex("FromSex")));
		         	}
		         	// Message fields are copied unchanged whichever side the member was on.
		         	Hmap.put("Msg", DataCursor.getString(DataCursor.getColumnIndex("Msg")));
		         	Hmap.put("MsgID", DataCursor.getString(DataCursor.getColumnIndex("MsgID")));
		         	Hmap.put("MsgType", DataCursor.getString(DataCursor.getColumnIndex("MsgType")));
		         	Hmap.put("ChatType", DataCursor.getString(DataCursor.getColumnIndex("ChatType")));
		         	Hmap.put("MsgTag", DataCursor.getString(DataCursor.getColumnIndex("MsgTag")));
		         	Hmap.put("IsSend", DataCursor.getString(DataCursor.getColumnIndex("IsSend")));
		         	Hmap.put("TimeStamp", DataCursor.getString(DataCursor.getColumnIndex("TimeStamp")));
		         	Items.add(Hmap);
		     	}
		     }
		    	DataCursor.close();
		    	Db.close();
		}catch(Exception Err)
		{
			Ci.Record(Err.toString(), this);
		}
		return Items;
	}
	
	//未读标识为已读
	private void SetRecordIsRead(){
		try{
			WriteDataBase Wdb=new WriteDataBase(this);
			// Marks all of the member's records read, then reads the unread count back so the
			// stored tip, the drawer badge and the reloaded list all match the database.
			Wdb.SettingRecordIsRead(Sd.GetMemberNo());
			Sd.SetMsgTip(String.valueOf(Wdb.UnReadMsgCount(Sd.GetMemberNo())));
			// The tip is stored as a string; Integer.valueOf parses it back for the badge.
			Sleft.UpdateMsgTip(Integer.valueOf(Sd.GetMsgTip()));
			StartThread();
		}catch(Exception Err)
		{
			Ci.Record(Err.toString(), this);
		}
	}
	
	//删除模式
	private void SetRecordDelete(){
		try{
			// Entering or leaving delete mode is only a reload; the rebound adapter picks up
			// IsDisplayDel.
			StartThread();
		}catch(Exception Err)
		{
			Ci.Record(Err.toString(), this);
		}
	}
	
	//删除所有记录
	private void DeleteAll(){
		try{
			WriteDataBase Wdb=new WriteDataBase(this);
	    	// Removes both the session rows and the message history for the member, refreshes the
	    	// tip and badge, then empties the displayed list in place and notifies the existing
	    	// adapter instead of reloading.
	    	Wdb.DeleteSessionList(Sd.GetMemberNo());
	    	Wdb.DeleteMsgHistory(Sd.GetMemberNo());
			Sd.SetMsgTip(String.valueOf(Wdb.UnReadMsgCount(Sd.GetMemberNo())));
			Sleft.UpdateMsgTip(Integer.valueOf(Sd.GetMsgTip()));
			ListItems.clear();
	        SlAdapter.notifyDataSetChanged();
		}catch(Exception Err)
		{
			Ci.Record(Err.toString(), this);
		}
	}
	
	//打开左侧的导航
	private void OpenLeftLayout(){
		// The flag set here tells AnimIcon which way to move: opening gives 0 and closing gives 1.
		if(DLayout.isDrawerOpen(LeftLayout))
		{
			DLayout.closeDrawer(LeftLayout);
			IsClickLeftTop=1;
		}
		else
		{
			DLayout.openDrawer(LeftLayout);
			IsClickLeftTop=0;
		}
		AnimIcon();
	}
	
	//顶部左侧图片移动
	private void AnimIcon() {
		try{
	        AnimationSet As = new AnimationSet(true);
	        TranslateAnimation Ta;
	        // Example: with the drawer closed, OpenLeftLayout sets 0, so this branch shifts the
	        // icon left by half its own width and sets 1. The next close sets 1, so the else
	        // branch returns the icon to offset 0.
	        if (IsClickLeftTop == 0) {
	            Ta = new TranslateAnimation(
	            		TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
	                    TranslateAnimation.RELATIVE_TO_SELF, -0.5f,
	                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
	                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
	            IsClickLeftTop = 1;
	        } else {
	            Ta = new TranslateAnimation(
	            		TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
	                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
	                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
	                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
	            IsClickLeftTop = 0;
	        }
	        Ta.setDuration(300);// 设置动画的过渡时间
	        // Keeps the icon at its end position after the 300 ms move instead of snapping back.
	        As.setFillAfter(true);// 动画执行完后是否停留在执行完的状态
	        As.setFillBefore(false);
	        As.setStartOffset(0);// 执行前的等待时间
	        As.setRepeatCount(0);// 重复次数
	        
	         As.addAnimation(Ta);// 添加动画
	         IvMove.setAnimation(As);
			}catch(Exception Err)
			{
				Ci.Record(Err.toString(), this);
			}
    }
	
	/*****************************接收器********************************************/
	//标记接收器
	private class MessageTipReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent It) {
			try{
			// The intent carries no count; the badge shows whatever tip is currently stored in Sd,
			// so the tip has to be written there before this broadcast arrives.
			if (It.getAction().equals("air.meiyo.intent.action.MessageTip")) {
				Sleft.UpdateMsgTip(Integer.valueOf(Sd.GetMsgTip()));
			}
			}catch(Exception Err)
			{
				Ci.Record(Err.toString(), context);
			}
		}
	}
	
	//列表接收器
	private class SessionListReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent It) {
			try{
				PublicFun Pf=new PublicFun(SessionList.this);
				if (!Pf.IsRunningForeground()) {
					if (It.getAction().equals("air.meiyo.intent.action.SessionList")) {
						
					}
				}
				// The list reloads on every broadcast this receiver gets, whatever the foreground
				// check returns.
				StartThread();
				
			}catch(Exception Err)
			{
				Ci.Record(Err.toString(), context);
			}
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in onCreate, so both receivers live exactly as long as
		// the activity.
		unregisterReceiver(Slr);
		unregisterReceiver(Mtr);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {    
		  // Back opens the home screen in a new task and consumes the key, so this activity is
		  // sent to the background rather than finished.
		  if (keyCode == KeyEvent.KEYCODE_BACK) {    
		   Intent intent = new Intent(Intent.ACTION_MAIN);    
		   intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);    
		   intent.addCategory(Intent.CATEGORY_HOME);    
		   startActivity(intent);    
		   return true;    
		  } else {    
		   return super.onKeyDown(keyCode, event);    
		  }    
	}
}
