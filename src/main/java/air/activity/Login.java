/*
 * Signs a user in with a typed or saved name and password, then connects the chat session and
 * opens the main screen. A login tap or the AutoLogin extra starts two threads: one posts code 0
 * to Hl to show the loading view, the other waits two seconds and runs ReadyLogin. ReadyLogin
 * posts the form, stores the profile in the shared UserInfo store Sd, and posts a result code to
 * Hl. Code 4 calls LoginOpenFire, whose success callback registers NmListener and posts code 5 to
 * open IndexGridding. From then on NmListener saves each incoming chat message and announces it by
 * broadcast.
 */
package air.activity;

import air.function.AboutImg;
import air.function.AsyncWeb;
import air.function.CallToast;
import air.function.CollectInfo;
import air.function.FileHelper;
import air.function.Loading;
import air.function.MyApplication;
import air.function.PublicFun;
import air.function.StorageData;
import air.function.SysApplication;
import air.function.UrlPara;
import air.function.WriteDataBase;
import air.zhiji.meiyo.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cynora.thinkchatsdk.Interface.LoginListenser;
import com.cynora.thinkchatsdk.Interface.TCNotifyMessageListener;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCMessage;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Login extends Activity
{
	private Button BtnLogin;
	private EditText EtUserName,EtPwd;
	private LinearLayout LoadingLayout;
	private ImageView IvLoading;
	private String GetUserName,GetPassWord;
	/**
	 * Each catch block in this class passes the exception text to Ci.Record.
	 */
	private final CollectInfo Ci=new CollectInfo();
	/**
	 * Shared preference-style store read and written by ReadyLogin, LoginOpenFire and NmListener;
	 * InitView and onConflict make their own local store on the same "UserInfo" name instead of
	 * using this field.
	 */
	StorageData Sd=new StorageData(this,"UserInfo");
	/**
	 * Written by ReadyLogin on the login thread and shown by Hl for code 3, so it must be set
	 * before that message is sent.
	 */
	private String ErrorMsg="";
	
	/**
	 * Registered only after a chat login succeeds; for each new message it stores any image, voice
	 * and sender head image as local files, writes the session and history rows, then sends four
	 * broadcasts.
	 */
	private final TCNotifyMessageListener NmListener=new TCNotifyMessageListener()
	{
		public void doComplete(TCMessage TcMsg)
		{
			try
			{
				String ImageFilePath="",VoiceFilePath="",VoiceFileTime="",HeadImgPath="";
				MyApplication Mal=(MyApplication)Login.this.getApplication();
				AboutImg Aimg=new AboutImg();
				FileHelper Fh=new FileHelper(Login.this);
				WriteDataBase Wdb=new WriteDataBase(Login.this);
				// Messages whose tag is already stored are skipped entirely, so a repeated
				// delivery neither downloads nor broadcasts again.
				if(!Wdb.IsExistMsg(TcMsg.getMessageTag()))
				{
					String MsgType=TcMsg.getMsgExtendMap().get("MsgType").toString();
					if(MsgType.equals("2"))
					{
						ImageFilePath=TcMsg.getMsgExtendMap().get("SmallImg").toString();
						Bitmap Bmp=Aimg.GetBitmapByUrl(ImageFilePath,Login.this);
						// The local path is the app's root, file and image folders plus a name
						// taken from the remote URL, so the same URL always maps to the same file.
						ImageFilePath=Mal.GetRootFilePath()+Mal.GetFilePath()+Mal.GetImgFilePath()+Aimg.GetImgName(ImageFilePath);
						Fh.CreateImage(Bmp,ImageFilePath,100,0);
					}
					else if(MsgType.equals("3"))
					{
						VoiceFilePath=TcMsg.getMsgExtendMap().get("Voice").toString();
						VoiceFileTime=TcMsg.getMsgExtendMap().get("VoiceTime").toString();
						// An empty voice URL skips the download and leaves VoiceFilePath as "",
						// which is then written to history as is.
						if(!VoiceFilePath.equals(""))
						{
							VoiceFilePath=Mal.GetRootFilePath()+Mal.GetFilePath()+Mal.GetAudioFilePath()+Aimg.GetImgName(VoiceFilePath);
							// The URL is read from the map again because VoiceFilePath now holds
							// the local target path, not the remote address.
							URL UrlObj=new URL(TcMsg.getMsgExtendMap().get("Voice").toString());
							URLConnection UrlConn=UrlObj.openConnection();
							UrlConn.connect();
							InputStream Is=UrlConn.getInputStream();
							FileOutputStream Fos=new FileOutputStream(VoiceFilePath);
							// Copies the stream in 1024-byte chunks until read returns -1 at end
							// of stream.
							byte[] Bytes=new byte[1024];
							while(true)
							{
								int len=Is.read(Bytes);
								if(len==-1)
								{
									break;
								}
								Fos.write(Bytes,0,len);
							}
							Is.close();
							Fos.close();
						}
					}
					String HeadImg=TcMsg.getFromHead();
					if(!Fh.IsExistFile(HeadImgPath))
					{
						if(!HeadImgPath.equals(""))
						{
						}
					}
					// The sender's head image is fetched and written for every new message,
					// whether or not a file already exists at this path.
					HeadImgPath=Mal.GetRootFilePath()+Mal.GetFilePath()+Mal.GetImgFilePath()+Mal.GetHeadImgFilePath()+Aimg.GetImgName(HeadImg);
					Bitmap Bmp=Aimg.GetBitmapByUrl(HeadImg,Login.this);
					Fh.CreateImage(Bmp,HeadImgPath,100,1);
					// The session and history rows are written before the unread count is read, so
					// the count stored below includes this message.
					Wdb.CallBackWriteSessionList(TcMsg,"1");
					Wdb.CallBackWriteMsgHistory(TcMsg,ImageFilePath,VoiceFilePath,"1");
					Wdb.DeleteThinkChat();
					TCChatManager.getInstance().addSession(TcMsg);
					Sd.SetMsgTip(String.valueOf(Wdb.UnReadMsgCount(Sd.GetMemberNo())));
					String Msg=TcMsg.getTextMessageBody().getContent();
					// MessageTip carries no extras; the other three carry the type and a display
					// text, and ReceiveMsg also carries the sender's ID, name, head image and sex.
					Intent MessageTipAi=new Intent("air.meiyo.intent.action.MessageTip");
					Intent SessionListAi=new Intent("air.meiyo.intent.action.SessionList");
					SessionListAi.putExtra("MsgType",MsgType);
					SessionListAi.putExtra("FromName",TcMsg.getFromName().toString());
					SessionListAi.putExtra("HeadImg",HeadImgPath);
					Intent ChatAi=new Intent("air.meiyo.intent.action.Chat");
					ChatAi.putExtra("MsgType",MsgType);
					Intent Ai=new Intent("air.meiyo.intent.action.ReceiveMsg");
					Ai.putExtra("MsgType",MsgType);
					Ai.putExtra("FromName",TcMsg.getFromName().toString());
					Ai.putExtra("HeadImg",HeadImgPath);
					Ai.putExtra("ToID",TcMsg.getFromId().toString());
					Ai.putExtra("ToName",TcMsg.getFromName().toString());
					Ai.putExtra("ToHeadImg",TcMsg.getFromHead().toString());
					Ai.putExtra("ToSex",TcMsg.getFromExtendMap().get("FromSex").toString());
					// Type 1 sends the text body itself; types 2 to 5 send a localized label
					// instead, and only types 2 and 3 add the local file path for the chat screen.
					if(MsgType.equals("1"))
					{
						Ai.putExtra("Msg",Msg);
						SessionListAi.putExtra("Msg",Msg);
						ChatAi.putExtra("Msg",Msg);
					}
					else if(MsgType.equals("2"))
					{
						Ai.putExtra("Msg",getString(R.string.MsgTypeImage));
						SessionListAi.putExtra("Msg",getString(R.string.MsgTypeImage));
						ChatAi.putExtra("Msg",getString(R.string.MsgTypeImage));
						ChatAi.putExtra("File",ImageFilePath);
						ChatAi.putExtra("BodyExtend",TcMsg.getMessageExtendStr());
					}
					else if(MsgType.equals("3"))
					{
						Ai.putExtra("Msg",getString(R.string.MsgTypeVoice));
						SessionListAi.putExtra("Msg",getString(R.string.MsgTypeVoice));
						ChatAi.putExtra("Msg",getString(R.string.MsgTypeVoice));
						ChatAi.putExtra("File",VoiceFilePath);
						ChatAi.putExtra("FileAttr",VoiceFileTime);
					}
					else if(MsgType.equals("4"))
					{
						SessionListAi.putExtra("Msg",getString(R.string.MsgTypePosition));
						ChatAi.putExtra("Msg",getString(R.string.MsgTypePosition));
						Ai.putExtra("Msg",getString(R.string.MsgTypePosition));
					}
					else if(MsgType.equals("5"))
					{
						SessionListAi.putExtra("Msg",getString(R.string.MsgTypeFile));
						ChatAi.putExtra("Msg",getString(R.string.MsgTypeFile));
						Ai.putExtra("Msg",getString(R.string.MsgTypeFile));
					}
					// The broadcasts go out in the order ReceiveMsg, SessionList, Chat, then
					// MessageTip.
					sendBroadcast(Ai);
					sendBroadcast(SessionListAi);
					sendBroadcast(ChatAi);
					sendBroadcast(MessageTipAi);
				}
			}
			catch(Exception Err)
			{
				Ci.Record(Err.toString(), Login.this);
			}
		}
	};

	// what: 0 show loading, 1 unknown error, 2 timeout, 3 server error message, 4 chat login, 5 open main screen
	@SuppressLint("HandlerLeak")
	Handler Hl=new Handler()
	{
		// The Handler is built while the activity is constructed on the main thread, so every view
		// change requested by the worker threads and chat callbacks happens here rather than on
		// those threads.
		@Override
		public void handleMessage(Message Msg)
		{
			if(Msg.what==0)
			{
				LoadingLayout.setVisibility(View.VISIBLE);
				Loading.Start(IvLoading);
			}
			else if(Msg.what==1)
			{
				// Codes 1, 2 and 3 differ only in the dialog text; each then hides the loading
				// view and stops its animation.
				CallToast.AdToast(Login.this,R.style.Translucent_NoTitle,getString(R.string.RegInfo),getString(R.string.UnKnow),getString(R.string.Submit));
				LoadingLayout.setVisibility(View.GONE);
				Loading.Stop(IvLoading);
			}
			else if(Msg.what==2)
			{
				CallToast.AdToast(Login.this,R.style.Translucent_NoTitle,getString(R.string.RegInfo),getString(R.string.ConnectionTimeOut),getString(R.string.Submit));
				LoadingLayout.setVisibility(View.GONE);
				Loading.Stop(IvLoading);
			}
			else if(Msg.what==3)
			{
				CallToast.AdToast(Login.this,R.style.Translucent_NoTitle,getString(R.string.RegInfo),ErrorMsg,getString(R.string.Submit));
				LoadingLayout.setVisibility(View.GONE);
				Loading.Stop(IvLoading);
			}
			else if(Msg.what==4)
			{
				// Loading stays visible while the chat login runs; its callbacks later post code 5
				// or code 1.
				LoginOpenFire();
			}
			else if(Msg.what==5)
			{
				Intent Ai=new Intent();
				Ai.setClass(Login.this,IndexGridding.class);
				startActivity(Ai);
				// Finishing removes Login from the back stack, so Back from the main screen does
				// not return here.
				finish();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		SysApplication.getInstance().Insert(this);
		InitView();
		// Must run after InitView, because auto login hides the keyboard through BtnLogin.
		PostValue();
	}
	
	private void InitView()
	{
		try
		{
			Intent It=new Intent("air.zhiji.meiyo.service");
			startService(It);
			EtUserName=(EditText)findViewById(R.id.UserName);
			EtPwd=(EditText)findViewById(R.id.Pwd);
			BtnLogin=(Button)findViewById(R.id.BtnLogin);
			LoadingLayout=(LinearLayout)findViewById(R.id.LoadingLayout);
			IvLoading=(ImageView)findViewById(R.id.IvLoading);
			UrlPara Up=new UrlPara();
			// init has to come before the first getInstance call, which sets the logistic server
			// right away.
			TCChatManager.init(this);
			TCChatManager.getInstance().setLogitiscServer(Up.HostLogistic());
			StorageData Sd=new StorageData(this,"UserInfo");
			// Fills in the name and password that ReadyLogin saved on the last attempt that got a
			// parsed server reply.
			EtUserName.setText(Sd.GetLoginName());
			EtPwd.setText(Sd.GetLoginPwd());
		}
		catch(Exception Err)
		{
			Ci.Record(Err.toString(),Login.this);
		}
	}
	
	private void PostValue()
	{
		try
		{
			Bundle Ab=getIntent().getExtras();
			if(Ab!=null)
			{
				// A missing AutoLogin key reads as false, so only an explicit true starts the
				// login without a tap.
				Boolean AutoLogin=Ab.getBoolean("AutoLogin");
				if(AutoLogin)
				{
					PublicFun Pf=new PublicFun(Login.this);
					Pf.HiddenKeyboard(BtnLogin);
					new ReadStatusThread().start();
					new LoginThread().start();
				}
			}
		}
		catch(Exception Err)
		{
			Ci.Record(Err.toString(),Login.this);
		}
	}
	
	/**
	 * Runs on LoginThread: posts the credentials and the stored location to the login URL, then
	 * turns the reply into a handler code (1 unknown, 2 timeout, 3 server message, 4 continue to
	 * chat login).
	 */
	private void ReadyLogin()
	{
		try
		{
			Message Msg=new Message();
			UrlPara Up=new UrlPara();
			String Url=Up.JNILogin();
			AsyncWeb Aw=new AsyncWeb(Login.this);
			FileHelper Fh=new FileHelper(Login.this);
			AboutImg Aimg=new AboutImg();
			MyApplication Mal=(MyApplication)getApplication();
			WriteDataBase Wdb=new WriteDataBase(Login.this);
			GetUserName=EtUserName.getText().toString().trim();
			GetPassWord=EtPwd.getText().toString().trim();
			ArrayList<NameValuePair> PostValue=new ArrayList<NameValuePair>();
			PostValue.add(new BasicNameValuePair("username",GetUserName));
			PostValue.add(new BasicNameValuePair("password",GetPassWord));
			PostValue.add(new BasicNameValuePair("locat_cntry",Sd.GetCountry()));
			PostValue.add(new BasicNameValuePair("locat_prov",Sd.GetProvince()));
			PostValue.add(new BasicNameValuePair("locat_city",Sd.GetCity()));
			PostValue.add(new BasicNameValuePair("locat_cnty",Sd.GetDistrict()));
			PostValue.add(new BasicNameValuePair("GPRS_1",Sd.GetLng()));
			PostValue.add(new BasicNameValuePair("GPRS_2",Sd.GetLat()));
			// The strings "0" and "500" are handled as failure results; anything else is parsed as
			// JSON with "state" and "data" objects.
			String WebData=Aw.PostData(PostValue,Url,"UTF-8",0);
			if(WebData.equals("0"))
			{
				Msg.what=1;
			}
			else if(WebData.equals("500"))
			{
				Msg.what=2;
			}
			else
			{
				JSONObject JsonInfo=new JSONObject(WebData);
				JSONObject JsonInfoState=(JSONObject)JsonInfo.get("state");
				JSONObject JsonInfoData=(JSONObject)JsonInfo.get("data");
				String StatueCode=JsonInfoState.getString("code").toString();
				String StatueMsg=JsonInfoState.getString("msg").toString();
				// The credentials are saved once any JSON reply parses, even when the server
				// rejects the login, so the fields come back filled on the next visit.
				Sd.SetLoginName(GetUserName);
				Sd.SetLoginPwd(GetPassWord);
				// A state code of "0" means success; any other code shows the server's own
				// message.
				if(!StatueCode.equals("0"))
				{
					Msg.what=3;
					ErrorMsg=StatueMsg;
				}
				else
				{
					String HeadImg=JsonInfoData.getString("default_photo").toString();
					String HeadImgPath=Mal.GetRootFilePath()+Mal.GetFilePath()+Mal.GetImgFilePath()+Mal.GetHeadImgFilePath()+Aimg.GetImgName(HeadImg);
					// The head image is downloaded, and its path written to the database, only
					// when no local file exists yet for that image name.
					if(!Fh.IsExistFile(HeadImgPath))
					{
						Bitmap Bmp=Aimg.GetBitmapByUrl(HeadImg,Login.this);
						Fh.CreateImage(Bmp,HeadImgPath,100,1);
						Wdb.UpdateFromHeadImg(JsonInfoData.getString("member_no").toString(),HeadImgPath);
					}
					Sd.SetAutoLogin(true);
					Sd.SetMemberNo(JsonInfoData.getString("member_no").toString());
					Sd.SetLoginPwd(GetPassWord);
					Sd.SetMeiYoID(JsonInfoData.getString("username").toString());
					Sd.SetNickName(JsonInfoData.getString("nick_name").toString());
					Sd.SetSex(JsonInfoData.getString("sex").toString());
					Sd.SetHeadImg(HeadImgPath);
					Sd.SetWebHeadImg(HeadImg);
					// A blank or "null" preference is set to the opposite of the user's sex: sex
					// "1" gives "2", any other value gives "1".
					if(Sd.GetFindSexTo().equals("")||Sd.GetFindSexTo().equals("null"))
					{
						Sd.SetFindSexTo(JsonInfoData.getString("sex").toString().equals("1")?"2":"1");
					}
					// Derived from the value just set, so a user with sex "1" ends with FindSexTo
					// "2" and FindSexToTo "1".
					if(Sd.GetFindSexToTo().equals("")||Sd.GetFindSexToTo().equals("null"))
					{
						Sd.SetFindSexToTo(Sd.GetFindSexTo().toString().equals("1")?"2":"1");
					}
					Sd.SetBirthYear(JsonInfoData.getString("birth_year").toString());
					Sd.SetBirthMonth(JsonInfoData.getString("birth_month").toString());
					Sd.SetBirthDay(JsonInfoData.getString("birth_day").toString());
					Msg.what=4;
				}
			}
			// An exception before this line skips the send, so the handler receives no code from
			// that attempt.
			Hl.sendMessage(Msg);
		}
		catch(Exception Err)
		{
			Ci.Record(Err.toString(),Login.this);
		}
	}
	
	/**
	 * Logs into the chat server with the member number and password that ReadyLogin just stored,
	 * so it has to run after a successful web login.
	 */
	private void LoginOpenFire()
	{
		try
		{
			UrlPara Up=new UrlPara();
			TCChatManager.getInstance().loginXmpp(Up.Host(),Up.HostPort(),Up.HostName(),Sd.GetMemberNo(),Sd.GetLoginPwd(),new LoginListenser()
			{
				public void onSuccess()
				{
					try
					{
						// The message listener is attached only after the chat login succeeds,
						// before the main screen opens.
						TCChatManager.getInstance().setNotifyMessageListener(NmListener);
						Message Msg=new Message();
						Msg.what=5;
						Hl.sendMessage(Msg);
					}
					catch(Exception Err)
					{
						Ci.Record(Err.toString(),Login.this);
					}
				}
	
				public void onFailed(String arg0)
				{
					// The web login went through but the chat login did not: 1 shows the unknown
					// error and hides the loading view.
					Message Msg=new Message();
					Msg.what=1;
					Hl.sendMessage(Msg);
				}
				// Another login on the same account clears every stored user value, then a dialog
				// leads back to Index without finishing this activity.
				public void onConflict()
				{	
					StorageData Sd=new StorageData(Login.this,"UserInfo");
					Sd.AllClear();
					new AlertDialog.Builder(Login.this,R.style.Translucent_NoTitle).setTitle(getString(R.string.TipsMsg)).setMessage(R.string.AccountLoginInOtherCities).setPositiveButton(getString(R.string.Submit),new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog,int which)
						{
							try
							{
								Intent Ai=new Intent();
								Ai.setClass(Login.this,Index.class);
								startActivity(Ai);
							}
							catch(Exception Err)
							{
								Ci.Record(Err.toString(),Login.this);
							}
						}
					}).show();
				}
			});
		}
		catch(Exception Err)
		{
			Ci.Record(Err.toString(), this);
		}
	}
	
	public void RegClickEvent(View v)
	{
		try
		{
			Intent It=new Intent();
			// With loading hidden, Back leaves for Index; with loading shown, it only hides the
			// loading view, and the login thread still runs and can post its result later.
			if(v.getId()==R.id.RegBack)
			{
				if(LoadingLayout.getVisibility()==View.GONE)
				{
					It.setClass(Login.this,Index.class);
					startActivity(It);
					finish();
				}
				Loading.Stop(IvLoading);
				LoadingLayout.setVisibility(View.GONE);
			}
			else if(v.getId()==R.id.BtnLogin)
			{
				// Name and password are checked after trimming, so input made only of spaces
				// counts as empty.
				if(EtUserName.getText().toString().trim().equals(""))
				{
					CallToast.AdToast(this,R.style.Translucent_NoTitle,getString(R.string.Login),getString(R.string.UserNameIsNull),getString(R.string.Submit));
					EtUserName.requestFocus();
				}
				else if(EtPwd.getText().toString().trim().equals(""))
				{
					CallToast.AdToast(this,R.style.Translucent_NoTitle,getString(R.string.Login),getString(R.string.PwdIsNull),getString(R.string.Submit));
					EtPwd.requestFocus();
				}
				else
				{
					PublicFun Pf=new PublicFun(Login.this);
					Pf.HiddenKeyboard(BtnLogin);
					new ReadStatusThread().start();
					new LoginThread().start();
				}
			}
			else if(v.getId()==R.id.ForgetPwd)
			{
				It.setClass(Login.this,ForgetPwd.class);
				startActivity(It);
				finish();
			}
		}
		catch(Exception Err)
		{
			Ci.Record(Err.toString(),Login.this);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			Intent Ai=new Intent();
			Ai.setClass(Login.this,Index.class);
			startActivity(Ai);
			finish();
		}
		return super.onKeyDown(keyCode,event);
	}
		
	/**
	 * Only posts code 0; running it on its own thread lets the loading view appear while
	 * LoginThread sleeps.
	 */
	class ReadStatusThread extends Thread
	{
		@Override
	    public void run()
		{
			try
			{
				Message Msg=new Message();
				Msg.what=0;
				Hl.sendMessage(Msg);
			}
			catch(Exception Err)
			{
				Ci.Record(Err.toString(),Login.this);
			}
	    }
	} 
	
	class LoginThread extends Thread
	{
		@Override
	    public void run()
		{
			try
			{
				// The two-second pause comes before the network call, so the loading view is on
				// screen for the whole attempt.
				Thread.sleep(2000);
				ReadyLogin();
			}
			catch(Exception Err)
			{
				Ci.Record(Err.toString(),Login.this);
			}
	    }
	}
}
