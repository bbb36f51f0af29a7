/*
 * Lets the user replace their stored MeiYo ID. The field starts with the locally stored ID, and
 * pressing BtnGoOn copies the trimmed text into NewMeiYoID and sends message 0 to Hl. Hl then
 * shows the spinner and starts AmendThread. The thread posts the new ID to the server and reports
 * one of the codes 1 to 4 back to Hl, which sets the field's icon, shows a dialog where needed and
 * hides the spinner. NewMeiYoID and ErrorMsg are written before their message is sent, so the
 * handler reads them after they are set.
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
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AmendMeiYoID extends Activity{

	private EditText EtMeiYoID;
	private Button BtnGoOn;
	private LinearLayout RlLoading;
	private ImageView IvLoading;
	private final CollectInfo Ci = new CollectInfo();
	/**
	 * Set on the main thread in ClickEvent before the worker starts; AmendData reads it from
	 * there.
	 */
	private String NewMeiYoID = "";
	/**
	 * Filled by AmendData just before message 3 is sent, then shown by Hl.
	 */
	private String ErrorMsg = "";
	
	@Override
	protected void onCreate(Bundle SavedInstanceState) {
		super.onCreate(SavedInstanceState);
		setContentView(R.layout.amendmeiyoid);
		SysApplication.getInstance().Insert(this);
		InitView();
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * even when AmendThread sends. Codes: 0 starts the request; 1 means the server replied "0"; 2
	 * means "500", shown as a timeout; 3 means a nonzero state code, shown with ErrorMsg; 4 means
	 * success.
	 */
	@SuppressLint("HandlerLeak")
	Handler Hl = new Handler() {
		public void handleMessage(Message Msg) {
			if(Msg.what==0) {
				RlLoading.setVisibility(View.VISIBLE);
				Loading.Start(IvLoading);
				new AmendThread().start();
			} else if (Msg.what==1) {
				OpenNoIco();
				CallToast.AdToast(AmendMeiYoID.this, R.style.Translucent_NoTitle, getString(air.actionbar.R.string.app_name), getString(R.string.AmendFail), getString(R.string.Submit));
				RlLoading.setVisibility(View.GONE);
				Loading.Stop(IvLoading);
			} else if(Msg.what==2) {
				CallToast.AdToast(AmendMeiYoID.this, R.style.Translucent_NoTitle, getString(air.actionbar.R.string.app_name), getString(R.string.ConnectionTimeOut), getString(R.string.Submit));
				RlLoading.setVisibility(View.GONE);
				Loading.Stop(IvLoading);
			} else if(Msg.what==3) {
				OpenNoIco();
				CallToast.AdToast(AmendMeiYoID.this, R.style.Translucent_NoTitle, getString(air.actionbar.R.string.app_name), ErrorMsg, getString(R.string.Submit));
				RlLoading.setVisibility(View.GONE);
				Loading.Stop(IvLoading);
			} else if (Msg.what==4) {
				OpenYesIco();
				RlLoading.setVisibility(View.GONE);
				Loading.Stop(IvLoading);
			}
		}
	};
	
	private void InitView() {
		try {
			StorageData Sd = new StorageData(this, "UserInfo");
			EtMeiYoID = (EditText)findViewById(R.id.MeiYoID);
			BtnGoOn = (Button)findViewById(R.id.BtnGoOn);
			RlLoading = (LinearLayout) findViewById(R.id.RlLoading);
			IvLoading = (ImageView) findViewById(R.id.IvLoading);
			// When the stored ID reads as the text "null", the ClickEdit prompt is shown in its
			// place.
			EtMeiYoID.setText(Sd.GetMeiYoID().toString().trim().equals("null")?getString(R.string.ClickEdit):Sd.GetMeiYoID());
		} catch (Exception Err) {
			Ci.Record(Err.toString(), AmendMeiYoID.this);
		}
	}
	
	/**
	 * Runs AmendData off the main thread, since it performs a blocking network post.
	 */
	private class AmendThread extends Thread {
		public void run () {
			AmendData();
		}
	}
	
	//按钮事件入口
	public void ClickEvent(View v) {
		try {
			if(v.getId() == R.id.BtnGoOn) {
				//收起软键盘
				PublicFun Pf = new PublicFun(this);
				Pf.HiddenKeyboard(BtnGoOn);
				NewMeiYoID = EtMeiYoID.getText().toString().trim();
				Message Msg = new Message();
				Msg.what = 0;
				Hl.sendMessage(Msg);
			} else if(v.getId() == R.id.NavBack) {
				//返回上一页面
				this.finish();
			}
		} catch (Exception Err) {
			Ci.Record(Err.toString(), AmendMeiYoID.this);
		}
	}
	
	/**
	 * Posts member_no, the new username and sex. A reply of "0" becomes code 1 and "500" becomes
	 * code 2. Any other reply is parsed as JSON with a state object holding code and msg. For
	 * example, {"state":{"code":"0","msg":"ok"}} saves NewMeiYoID locally and yields 4. If any
	 * step throws, the error is recorded and no message is sent.
	 */
	private void AmendData() {
		try {
			Message Msg = new Message();
			UrlPara Up = new UrlPara();
			String Url = Up.JNIAmendMeiYoID();
			StorageData Sd = new StorageData(this, "UserInfo");
			AsyncWeb Aw = new AsyncWeb(this);
			ArrayList<NameValuePair> PostValue = new ArrayList<NameValuePair>();
			PostValue.add(new BasicNameValuePair("member_no", Sd.GetMemberNo()));
			PostValue.add(new BasicNameValuePair("username", this.NewMeiYoID));//美游ID
			PostValue.add(new BasicNameValuePair("sex", Sd.GetSex()));//性别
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
				if(!StatueCode.equals("0")) {
					Msg.what = 3;
					ErrorMsg = StatueMsg;
				} else {
					// The new ID is stored locally only after the server has confirmed it with
					// code "0".
					Sd.SetMeiYoID(this.NewMeiYoID);
					Msg.what = 4;
				}
			}
			Hl.sendMessage(Msg);
		} catch (Exception Err) {
			Ci.Record(Err.toString(), AmendMeiYoID.this);
		}
	}
	
	/**
	 * Clears the field's compound drawables, then places id_ok_ioc_press at its right end.
	 * OpenNoIco does the same with id_gb_ioc_press for a failed change.
	 */
	private void OpenYesIco() {
		try {
			EtMeiYoID.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			EtMeiYoID.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.id_ok_ioc_press), null);
		} catch (Exception Err) {
			Ci.Record(Err.toString(), AmendMeiYoID.this);
		}
	}
	
	private void OpenNoIco() {
		try {
			EtMeiYoID.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			EtMeiYoID.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.id_gb_ioc_press), null);
		} catch (Exception Err) {
			Ci.Record(Err.toString(), AmendMeiYoID.this);
		}
	}
}
