/*
 * Changes the logged-in user's password. ClickEvent checks the old password against the one stored
 * under UserInfo and checks that the new and confirm entries match. If both checks pass, it shows
 * the spinner through message 0 and starts AmendPwdThread. The thread posts the password to the
 * server and sends Hl a code from 1 to 4. On success it also clears the stored password, turns off
 * auto-login, shows a toast through runOnUiThread and calls SysApplication's Delete.
 */
package air.activity;

import air.function.AsyncWeb;
import air.function.CallToast;
import air.function.CollectInfo;
import air.function.Loading;
import air.function.PublicFun;
import air.function.StorageData;
import air.function.SysApplication;
import air.function.UrlPara;
import air.zhiji.meiyo.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AmendPwd extends Activity {
	
	private final CollectInfo Ci = new CollectInfo();
	private EditText EtOldPwd;
	private EditText EtNewPwd;
	private EditText EtConfirmPwd;
	private RelativeLayout RlLoading;
	private ImageView IvLoading;
	private Button BtnSend;
	/**
	 * Shared by ClickEvent, which reads the stored password, and by the worker, which clears it
	 * after a successful change.
	 */
	private final StorageData Sd = new StorageData(this, "UserInfo");
	private String OldPwd = "";
	private String NewPwd = "";
	private String ConfirmPwd = "";
	private String ErrorMsg = "";

	@Override
	protected void onCreate(Bundle SavedInstanceState) {
		super.onCreate(SavedInstanceState);
		setContentView(R.layout.amendpwd);
		SysApplication.getInstance().Insert(this);
		InitView();
	}
	
	/**
	 * Code 0 only shows the spinner, because ClickEvent starts the worker itself. Code 1 means the
	 * server replied "0" and shows UnKnow. Code 2 means "500". Code 3 shows ErrorMsg. Code 4 only
	 * hides the spinner, since the success toast is raised by the worker.
	 */
	@SuppressLint("HandlerLeak")
	Handler Hl = new Handler() {
		public void handleMessage(Message Msg) {
			if (Msg.what==0) {
				RlLoading.setVisibility(View.VISIBLE);
				Loading.Start(IvLoading);
			} else if (Msg.what==1) {
				CallToast.AdToast(AmendPwd.this, R.style.Translucent_NoTitle, getString(air.actionbar.R.string.app_name), getString(R.string.UnKnow), getString(R.string.Submit));
				RlLoading.setVisibility(View.GONE);
				Loading.Stop(IvLoading);
			} else if (Msg.what==2) {
				CallToast.AdToast(AmendPwd.this, R.style.Translucent_NoTitle, getString(air.actionbar.R.string.app_name), getString(R.string.ConnectionTimeOut), getString(R.string.Submit));
				RlLoading.setVisibility(View.GONE);
				Loading.Stop(IvLoading);
			} else if (Msg.what==3) {
				CallToast.AdToast(AmendPwd.this, R.style.Translucent_NoTitle, getString(air.actionbar.R.string.app_name), ErrorMsg, getString(R.string.Submit));
				RlLoading.setVisibility(View.GONE);
				Loading.Stop(IvLoading);
			} else if (Msg.what==4) {
				RlLoading.setVisibility(View.GONE);
				Loading.Stop(IvLoading);
			}
		}
	};
	
	private void InitView() {
		try {
			EtOldPwd = (EditText) findViewById(R.id.OldPwd);
			EtNewPwd = (EditText) findViewById(R.id.NewPwd);
			EtConfirmPwd = (EditText) findViewById(R.id.ConfirmPwd);
			RlLoading = (RelativeLayout) findViewById(R.id.RlLoading);
			IvLoading = (ImageView) findViewById(R.id.IvLoading);
			BtnSend = (Button) findViewById(R.id.BtnSend);
		} catch (Exception Err) {
			Ci.Record(Err.toString(), AmendPwd.this);
		}
	}
	
	private class AmendPwdThread extends Thread {
		public void run() {
			Looper.prepare();
			AmendPassWord();
			Looper.myLooper().quit();
			Looper.loop();
		}
	}
	
	/**
	 * The reply is mapped like this: "0" gives 1, "500" gives 2, otherwise JSON state.code is
	 * read, where nonzero gives 3 with state.msg and "0" gives 4. If anything throws, the error is
	 * recorded and Hl gets no message.
	 */
	private void AmendPassWord() {
		try {
			Message Msg = new Message();
			UrlPara Up = new UrlPara();
			String Url = Up.JNIEditPwd();
			AsyncWeb Aw = new AsyncWeb(this);
			ArrayList<NameValuePair> PostValue = new ArrayList<NameValuePair>();
			PostValue.add(new BasicNameValuePair("member_no", Sd.GetMemberNo()));
			// The untrimmed confirm text is sent, while ClickEvent compared trimmed values. For
			// example, a new password "abc" with confirm "abc " passes the check, and "abc " is
			// posted.
			PostValue.add(new BasicNameValuePair("pswd", this.ConfirmPwd));
			//POST--start
			String WebData = Aw.PostData(PostValue, Url, "UTF-8", 0);
			if(WebData.equals("0")) {
				Msg.what = 1;
			} else if(WebData.equals("500")) {
				Msg.what = 2;
			} else {
				JSONObject JsonInfo = new JSONObject(WebData);
				JSONObject JsonInfoState = (JSONObject) JsonInfo.get("state");
				String StatueCode = JsonInfoState.getString("code").toString();
				String StatueMsg = JsonInfoState.getString("msg").toString();
				if (!StatueCode.equals("0")) {
					Msg.what = 3;
					ErrorMsg = StatueMsg;
				} else {
					Msg.what = 4;
					// After a confirmed change, the stored login password is emptied and
					// auto-login is switched off.
					Sd.SetLoginPwd("");
					Sd.SetAutoLogin(false);
					// Shown from the main thread: this thread's looper ends once the request is done.
					runOnUiThread(new Runnable() {
						public void run() {
							CallToast.Toast(AmendPwd.this, getString(R.string.AmendSuccessful1), Gravity.CENTER, 0, 0, Toast.LENGTH_LONG);
						}
					});
					// Runs after the toast has been queued to the main thread. onCreate registered
					// this activity with the same SysApplication instance through Insert.
					SysApplication.getInstance().Delete();
				}
			}
			Hl.sendMessage(Msg);
		} catch (Exception Err) {
			Ci.Record(Err.toString(), AmendPwd.this);
		}
	}
	
	//按钮事件入口
	public void ClickEvent(View v) {
		try {
			if(v.getId()==R.id.BtnBack) {
				AmendPwd.this.finish();
			} else if(v.getId() == R.id.BtnSend) {
				OldPwd = EtOldPwd.getText().toString();
				NewPwd = EtNewPwd.getText().toString();
				ConfirmPwd = EtConfirmPwd.getText().toString();
				// The stored password is compared as stored with the trimmed input. For example, a
				// stored "pw1" with typed " pw1 " passes.
				if(Sd.GetLoginPwd().equals(OldPwd.trim())) {
					if(NewPwd.trim().equals(ConfirmPwd.trim())) {
						//收起软键盘
						PublicFun Pf = new PublicFun(AmendPwd.this);
						Pf.HiddenKeyboard(BtnSend);
						//发送提示
						Message Msg = new Message();
						Msg.what = 0;
						Hl.sendMessage(Msg);
						new AmendPwdThread().start();
					} else {
						CallToast.AdToast(AmendPwd.this, R.style.Translucent_NoTitle, getString(air.actionbar.R.string.app_name), getString(R.string.ConfirmPwdError), getString(R.string.Submit));
					}
				} else {
					CallToast.AdToast(AmendPwd.this, R.style.Translucent_NoTitle, getString(air.actionbar.R.string.app_name), getString(R.string.OldPwdError), getString(R.string.Submit));
				}
			}
		} catch (Exception Err) {
			Ci.Record(Err.toString(), AmendPwd.this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity, and the event still reaches the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				this.finish();
			} catch (Exception Err) {
				Ci.Record(Err.toString(), this);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
