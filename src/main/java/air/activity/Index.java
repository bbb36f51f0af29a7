/*
 * Start screen that prepares the app's storage folders, asks Gps for a location, stores the unread
 * message count, and opens Login with AutoLogin when the stored setting asks for it. Its buttons
 * open Reg, which closes this screen, or Login, which keeps it. Back ends the whole process.
 */
package air.activity;

import air.function.CollectInfo;
import air.function.FileHelper;
import air.function.Gps;
import air.function.MyApplication;
import air.function.StorageData;
import air.function.WriteDataBase;
import air.zhiji.meiyo.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

//#region 首页
public class Index extends Activity
{
	//#region 定义全局变量
	private final CollectInfo Ci =new CollectInfo();
	/**
	 * Built with the activity during field initialisation, before onCreate runs; it is first used
	 * in InitView.
	 */
	StorageData Sd=new StorageData(this,"UserInfo");
	//#endregion
	//#region 装载页面时
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index);	
        InitView();
	}
	//#endregion
	//#region 定义视图
	private void InitView()
	{
		try
		{
			MyApplication Mal=(MyApplication)getApplication();
			FileHelper Fh=new FileHelper(this);
			Fh.CreateFolder(Mal.GetRootFilePath()+Mal.GetFilePath());//创建主文件夹
			Fh.CreateFolder(Mal.GetRootFilePath()+Mal.GetFilePath()+Mal.GetImgFilePath());//创建图片子文件夹 
			Fh.CreateFolder(Mal.GetRootFilePath()+Mal.GetFilePath()+Mal.GetAudioFilePath());//创建音频子文件夹
			Fh.CreateFolder(Mal.GetRootFilePath()+Mal.GetFilePath()+Mal.GetLogPath());//创建日志子文件夹
			// Created after the image folder because it lies inside it.
			Fh.CreateFolder(Mal.GetRootFilePath()+Mal.GetFilePath()+Mal.GetImgFilePath()+Mal.GetHeadImgFilePath());//创建头像子文件夹 
			Gps Agps = new Gps(this);
			Agps.GetGps(2000);
			WriteDataBase Wdb=new WriteDataBase(this);
			// Stores the unread count for the saved member number as a string.
			Sd.SetMsgTip(Wdb.UnReadMsgCount(Sd.GetMemberNo())+"");//获取未读消息条数 		
			if (Sd.GetAutoLogin())//自动登录
			{
				Intent Ai = new Intent();
				// Index is not finished here, so it stays under Login.
				Ai.putExtra("AutoLogin", true);
				Ai.setClass(Index.this, Login.class);				
				startActivity(Ai);
			}	
		}catch(Exception Err)
		{
			Ci.Record(Err.toString(),this);
		}		
	}
	//#endregion
	//#region 按钮 点击事件
	public void IndexClickEvent(View v)
	{		
		try
		{
			if(v.getId() == R.id.BtnReg)//点击注册
			{
			     Intent It = new Intent();
			     It.setClass(Index.this, Reg.class);
				 startActivity(It);
				 finish();
			}else if(v.getId() == R.id.BtnMyLogin)//点击登录
			{
				Intent It = new Intent();
				It.setClass(Index.this, Login.class);
				startActivity(It);
			}
		}catch (Exception Err) {
			Ci.Record(Err.toString(),this);
		}
	}
	//#endregion
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{ 
		if (keyCode==KeyEvent.KEYCODE_BACK) 
		{
			// Back kills the process outright, so super.onKeyDown is reached only for other keys.
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
		return super.onKeyDown(keyCode, event);
	}
}
//#endregion
