/*
 * Fills and drives the left navigation drawer for a host activity: it shows the member's head
 * image, nickname, age and unread badge from the "UserInfo" store, and routes taps to other
 * screens. The host inflates the drawer view and calls InitView once with it and its DrawerLayout.
 * UpdateMsgTip later redraws the badge with a new count, using the BadgeView that InitView
 * created. Each navigation tap closes the drawers before starting its target, and logout clears
 * auto-login and the stored password before ending the process.
 */
package air.activity;

import air.function.AboutImg;
import air.function.CollectInfo;
import air.function.FileHelper;
import air.function.PublicFun;
import air.function.StorageData;
import air.widget.BadgeView;
import air.zhiji.meiyo.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SlideLeft{
	private final CollectInfo Ci=new CollectInfo();
	/**
	 * Must be an Activity: InitView casts it to build the drawer toggle, and it is used to start
	 * every navigation target.
	 */
	private final Context Acontext;
	private DrawerLayout DLayout;
	/**
	 * Created in InitView and reused by UpdateMsgTip, so InitView has to run first.
	 */
	private BadgeView BvMsgTip;
	private ImageView LeftMsgTip;
	public SlideLeft(Context context)
	{
		this.Acontext=context;
	}
	//for left layout*******************************************************************************
	View.OnClickListener BtnOnClick=new View.OnClickListener(){		
		@Override
		public void onClick(View v) {
			// One Intent per click; only the branch matching the view id sets its target. UserEdit
			// gets OpenType "0" from the head image and "1" from the edit button.
			Intent Ai=new Intent();
				if (v.getId()==R.id.SearchLayout) {//首页
					 Ai.setClass(Acontext, IndexGridding.class);
					 DLayout.closeDrawers();
					 Acontext.startActivity(Ai);
				 }else if (v.getId()==R.id.ChatLayout) {//会话列表
					 Ai.setClass(Acontext, SessionList.class);
					 DLayout.closeDrawers();
					 Acontext.startActivity(Ai);
				 }else if (v.getId()==R.id.AmendPwdLayout) {//修改密码
					 Ai.setClass(Acontext, AmendPwd.class);
					 DLayout.closeDrawers();
					 Acontext.startActivity(Ai);
				 }else if (v.getId()==R.id.AboutUsLayout) {//关于我们
					 Ai.setClass(Acontext, AboutUs.class);
					 DLayout.closeDrawers();
					 Acontext.startActivity(Ai);
				 }else if (v.getId()==R.id.HeadImg) {//编辑->头像
					 Ai.putExtra("OpenType", "0");
					 Ai.setClass(Acontext, UserEdit.class);
					 DLayout.closeDrawers();
					 Acontext.startActivity(Ai);
				 }else if(v.getId()==R.id.IbEdit){//编辑->昵称
					 Ai.putExtra("OpenType", "1");
					 Ai.setClass(Acontext, UserEdit.class);
					 DLayout.closeDrawers();
					 Acontext.startActivity(Ai);
				 }else if(v.getId()==R.id.BtnOut)
				 {//退出
					// Logout turns off auto-login and blanks the stored password before the
					// process is killed, so the next launch asks for credentials.
					StorageData Sd=new StorageData(Acontext, "UserInfo");
					Sd.SetAutoLogin(false);
					Sd.SetLoginPwd("");
					
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(0);
				 }
			}
		
		};
		
	//Init 
		@SuppressWarnings("deprecation")
		public void InitView(View WidgetView,ActionBarDrawerToggle Abdt,DrawerLayout DLayout){
			try{
			this.DLayout=DLayout;
			//获取控件
			ImageButton IbEdit=(ImageButton)WidgetView.findViewById(R.id.IbEdit);
			ImageView HeadImg=(ImageView)WidgetView.findViewById(R.id.HeadImg);
			TextView NickName=(TextView)WidgetView.findViewById(R.id.NickName);
			TextView Age=(TextView)WidgetView.findViewById(R.id.Age);
			LinearLayout SearchLayout=(LinearLayout)WidgetView.findViewById(R.id.SearchLayout);
			RelativeLayout ChatLayout=(RelativeLayout)WidgetView.findViewById(R.id.ChatLayout);
			LinearLayout AmendPwdLayout=(LinearLayout)WidgetView.findViewById(R.id.AmendPwdLayout);
			LinearLayout AboutUsLayout=(LinearLayout)WidgetView.findViewById(R.id.AboutUsLayout);
			LeftMsgTip=(ImageView)WidgetView.findViewById(R.id.LeftMsgTip);
			Button BtnOut=(Button)WidgetView.findViewById(R.id.BtnOut);	
				
			//显示个人资料
			StorageData Sd=new StorageData(Acontext, "UserInfo");
			BvMsgTip=new BadgeView(Acontext, LeftMsgTip);
			PublicFun Pf=new PublicFun(Acontext);
			int ResourceId;
			AboutImg Aimg=new AboutImg();
			FileHelper Fh=new FileHelper(Acontext);
			Time Stime=new Time();
			Stime.setToNow();
			// The stored head path is used only when that file exists and the path contains ".jpg"
			// or ".png". Otherwise a default image is chosen by sex: "1" gives male, any other
			// value gives female.
			if(Fh.IsExistFile(Sd.GetHeadImg())&&(Sd.GetHeadImg().contains(".jpg")||Sd.GetHeadImg().contains(".png")))
			{
				Bitmap Bmp=BitmapFactory.decodeFile(Sd.GetHeadImg());
				Bmp=Aimg.MakeRoundCorner(Bmp);
				HeadImg.setBackgroundDrawable(Aimg.BitmapToDrawable(Bmp));
			}else
			{
				if (Sd.GetSex().toString().equals("1")) {
					ResourceId=R.drawable.male;
				}else
				{
					ResourceId=R.drawable.female;
				}
				HeadImg.setBackgroundResource(ResourceId);
			}
			NickName.setText(Sd.GetNickName());
			// A stored birth year that is not a number leaves the age empty.
			try{Age.setText(Acontext.getString(R.string.Comma)+String.valueOf(Stime.year-Integer.valueOf(Sd.GetBirthYear())));}catch(NumberFormatException Err){}
			// The badge starts from the stored tip string, parsed to an int.
			Pf.SetMsgTip(BvMsgTip, Integer.valueOf(Sd.GetMsgTip()), Color.WHITE);
				
			//添加事件
			IbEdit.setOnClickListener(BtnOnClick);
    		HeadImg.setOnClickListener(BtnOnClick);
    		SearchLayout.setOnClickListener(BtnOnClick);
    		ChatLayout.setOnClickListener(BtnOnClick);
    		AmendPwdLayout.setOnClickListener(BtnOnClick);
    		AboutUsLayout.setOnClickListener(BtnOnClick);
    		BtnOut.setOnClickListener(BtnOnClick);
    		
    		
    		// This toggle is assigned to the parameter, not to any field of the host, and is
    		// registered as the drawer listener. Its overrides only call super.
    		Abdt = new ActionBarDrawerToggle((Activity) Acontext,DLayout,air.actionbar.R.drawable.ic_launcher,R.string.Open,R.string.Close)
    		{
				@Override
				public void onDrawerOpened(View drawerView) {
					super.onDrawerOpened(drawerView);
				}

				@Override
				public void onDrawerClosed(View drawerView) {

					super.onDrawerClosed(drawerView);
				}
    		};
    		DLayout.setDrawerListener(Abdt);

				
			}catch(Exception e)
			{
				Ci.Record(e.toString(), Acontext);
			}
		}
		/**
		 * Creates a PublicFun on each call and redraws the existing badge with the given count.
		 */
		public void UpdateMsgTip(int MsgTipCount){
			PublicFun Pf=new PublicFun(Acontext);
			Pf.SetMsgTip(BvMsgTip, MsgTipCount, Color.WHITE);
		}
}
