/*
 * Last step of a sign-up flow. It takes an email and a password from the form, checks them
 * locally, and posts them to a registration URL. The post also carries profile values from the
 * intent extras, location values read from StorageData, and the head image with content type
 * image/jpeg. Background threads report back through the Handler Hl with message codes 0 to 5, and
 * the handler shows dialogs, starts and stops the loading animation, or opens Index. On success
 * the new account and profile are written to the "UserInfo" storage, and auto login is turned on.
 */
package air.activity;

import air.function.AsyncWeb;
import air.function.CallToast;
import air.function.CollectInfo;
import air.function.Loading;
import air.function.MyApplication;
import air.function.PublicFun;
import air.function.StorageData;
import air.function.SysApplication;
import air.function.UrlPara;
import air.zhiji.meiyo.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RegOk extends Activity {
	private final CollectInfo Ci = new CollectInfo();
	private EditText EtUserName, EtPwd, EtPwdOk;
	private TextView TvReadText;
	private ImageView IvLoading;
	private Button BtnGoOn;
	private int GetSex, GetYear, GetMonth, GetDay, GetFindSexTo, GetIsSendMail;
	/**
	 * RegisterThread writes ErrorMsg just before it sends code 4, and the handler reads it when it
	 * builds that dialog.
	 */
	private String ErrorMsg = "", GetUserName, GetPassWord, GetPassWordOk, GetHeadImg, GetNickName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regok);
		SysApplication.getInstance().Insert(RegOk.this);
		InitView();
		// This must run before any registration, because Register sends the profile fields set
		// here. If the extras are missing, the exception is recorded and the fields keep their
		// defaults of 0 or null.
		GetPostValue();
	}

	private void InitView() {
		try {
			EtUserName = (EditText) findViewById(R.id.UserName);
			EtPwd = (EditText) findViewById(R.id.Pwd);
			EtPwdOk = (EditText) findViewById(R.id.PwdOk);
			TvReadText = (TextView) findViewById(R.id.ReadText);
			IvLoading = (ImageView) findViewById(R.id.IvLoading);
			BtnGoOn = (Button) findViewById(R.id.BtnGoOn);

			SpannableStringBuilder Ssb = new SpannableStringBuilder(this
					.getResources().getText(R.string.ReadOk));
			// The offsets 13–17, 19–23 and 31–36 are character positions inside the
			// R.string.ReadOk text, so they must be updated if that text changes. If the text is
			// shorter than 36 characters, setSpan throws, the catch records it, and the hint text
			// is never set.
			Ssb.setSpan(
					new ForegroundColorSpan(this.getResources().getColor(
							R.color.ReadTextReg)), 13, 17,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			Ssb.setSpan(
					new ForegroundColorSpan(this.getResources().getColor(
							R.color.ReadTextReg)), 19, 23,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			Ssb.setSpan(
					new ForegroundColorSpan(this.getResources().getColor(
							R.color.ReadTextReg)), 31, 36,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			TvReadText.setText(Ssb);
		} catch (Exception Err) {
			Ci.Record(Err.toString(), RegOk.this);
		}
	}

	private void GetPostValue() {
		try {
			// getExtras returns null when the intent carries no extras, and the following
			// getString call then throws into the catch below.
			Bundle Abundle = this.getIntent().getExtras();
			GetHeadImg = Abundle.getString("HeadImg");
			GetNickName = Abundle.getString("NickName");
			GetSex = Abundle.getInt("Sex");
			GetYear = Abundle.getInt("GetYear");
			GetMonth = Abundle.getInt("GetMonth");
			GetDay = Abundle.getInt("GetDay");
			GetFindSexTo = Abundle.getInt("FindSexTo");
			GetIsSendMail = Abundle.getInt("IsSendMail");
		} catch (Exception Err) {
			Ci.Record(Err.toString(), RegOk.this);
		}
	}

	@SuppressLint("HandlerLeak")
	Handler Hl = new Handler() {
		@Override
		public void handleMessage(Message Msg) {
			if (Msg.what == 0) {
				// Going back is handed to BackThread because the injected key event cannot be sent
				// from the main thread.
				new BackThread().start();
			} else if (Msg.what == 1) {
				Loading.Start(IvLoading);
			} else if (Msg.what == 2) {
				CallToast.AdToast(RegOk.this, R.style.Translucent_NoTitle,
						getString(R.string.RegInfo),
						getString(R.string.UnKnow),
						getString(R.string.Submit));
				Loading.Stop(IvLoading);
			} else if (Msg.what == 3) {
				CallToast.AdToast(RegOk.this, R.style.Translucent_NoTitle,
						getString(R.string.RegInfo),
						getString(R.string.ConnectionTimeOut),
						getString(R.string.Submit));
				Loading.Stop(IvLoading);
			} else if (Msg.what == 4) {
				CallToast.AdToast(RegOk.this, R.style.Translucent_NoTitle,
						getString(R.string.RegInfo), ErrorMsg,
						getString(R.string.Submit));
				Loading.Stop(IvLoading);
			} else if (Msg.what == 5) {
				// Success: the activity stops the animation, opens Index and finishes itself, so
				// back does not return to this form.
				Loading.Stop(IvLoading);
				Intent It = new Intent();
				It.setClass(RegOk.this, Index.class);
				startActivity(It);
				finish();
			}
		}
	};

	/**
	 * Click handler that tells the two views apart by id. Each check happens in order and stops at
	 * the first failure, showing a dialog and focusing the field at fault.
	 */
	public void RegClickEvent(View v) {
		try {
			if (v.getId() == R.id.RegBack) {
				Message Msg = new Message();
				Msg.what = 0;
				Hl.sendMessage(Msg);
			} else if (v.getId() == R.id.BtnGoOn) {
				Pattern P = Pattern
						.compile("[a-zA-Z0-9._-]+@[a-zA-Z0-9]+.[a-z]+");

				if (EtUserName.getText().toString().trim().matches(P.pattern())
						&& !EtUserName.getText().toString().trim().equals("")) {
					if (EtUserName.getText().toString().trim().length() < 4) {
						CallToast.AdToast(RegOk.this,
								R.style.Translucent_NoTitle,
								getString(R.string.RegInfo),
								getString(R.string.MailIsShort),
								getString(R.string.Submit));
						EtUserName.requestFocus();
					} else if (EtPwd.getText().toString().trim().length() < 6) {
						CallToast.AdToast(RegOk.this,
								R.style.Translucent_NoTitle,
								getString(R.string.RegInfo),
								getString(R.string.PwdIsShort),
								getString(R.string.Submit));
						EtPwd.requestFocus();
					} else {
						// Both passwords are trimmed before the comparison, so "secret1 " and
						// "secret1" count as equal.
						if (!EtPwd.getText().toString().trim()
								.equals(EtPwdOk.getText().toString().trim())) {
							CallToast.AdToast(RegOk.this,
									R.style.Translucent_NoTitle,
									getString(R.string.RegInfo),
									getString(R.string.PwdAndPwdOk),
									getString(R.string.Submit));
							EtPwdOk.requestFocus();
						} else {
							PublicFun Pf = new PublicFun(RegOk.this);
							Pf.HiddenKeyboard(BtnGoOn);

							// ReadStatusThread only posts code 1 to start the animation, while
							// RegisterThread does the network post.
							new ReadStatusThread().start();
							new RegisterThread().start();
						}
					}
				} else {
					CallToast.AdToast(RegOk.this, R.style.Translucent_NoTitle,
							getString(R.string.RegInfo),
							getString(R.string.MailIsNull),
							getString(R.string.Submit));
					EtUserName.requestFocus();
				}

			}
		} catch (Exception Err) {
			Ci.Record(Err.toString(), RegOk.this);
		}
	}

	class ReadStatusThread extends Thread {
		public void run() {
			try {
				Message Msg = new Message();
				Msg.what = 1;
				Hl.sendMessage(Msg);
			} catch (Exception Err) {
				Ci.Record(Err.toString(), RegOk.this);
			}
		}
	}

	class RegisterThread extends Thread {
		public void run() {
			try {
				Register();
			} catch (Exception Err) {
				Ci.Record(Err.toString(), RegOk.this);
			}
		}
	}

	/**
	 * Runs on RegisterThread. It builds the form parameters, posts them, and turns the reply into
	 * exactly one handler code.
	 */
	private void Register() {
		try {
			Message Msg = new Message();
			UrlPara Up = new UrlPara();
			String Url = Up.JNIRegister();

			MyApplication Mal = (MyApplication) getApplication();
			StorageData Sd = new StorageData(RegOk.this, "UserInfo");
			AsyncWeb Aw = new AsyncWeb(RegOk.this);

			GetUserName = EtUserName.getText().toString().trim();
			GetPassWord = EtPwd.getText().toString().trim();
			GetPassWordOk = EtPwdOk.getText().toString().trim();

			HashMap<String, Object> Params = new HashMap<String, Object>();
			Params.put("locat_cntry", Sd.GetCountry());
			Params.put("locat_prov", Sd.GetProvince());
			Params.put("locat_city", Sd.GetCity());
			Params.put("locat_cnty", Sd.GetDistrict());
			Params.put("GPRS_1", Sd.GetLng());
			Params.put("GPRS_2", Sd.GetLat());

			Params.put("nick_name", GetNickName);
			Params.put("sex", String.valueOf(GetSex));
			Params.put("birth_year", String.valueOf(GetYear));
			Params.put("birth_month", String.valueOf(GetMonth));
			Params.put("birth_day", String.valueOf(GetDay));
			Params.put("find_sex", String.valueOf(GetFindSexTo));
			Params.put("send_other", String.valueOf(GetIsSendMail));

			Params.put("email", GetUserName);
			Params.put("password", GetPassWord);
			Params.put("comfirm_password", GetPassWordOk);
			Params.put("mobileno", "");

			// The reply "0" maps to code 2 and "500" to code 3. Any other reply is parsed as JSON.
			String WebData = Aw.PostData(Url, Params, GetHeadImg,
					Mal.GetHeadImgName(), "image/jpeg");

			if (WebData.equals("0")) {
				Msg.what = 2;
			} else if (WebData.equals("500")) {
				Msg.what = 3;
			} else {
				// The reply is expected to have the shape {"state":{"code":...,"msg":...}}. A code
				// of "0" means success, and any other code shows msg to the user.
				JSONObject JsonInfoState = (JSONObject) new JSONObject(
						WebData).get("state");
				String StatueCode = JsonInfoState.getString("code")
						.toString();
				String StatueMsg = JsonInfoState.getString("msg").toString();
				if (!StatueCode.equals("0")) {
					Msg.what = 4;
					ErrorMsg = StatueMsg;
				} else {
					Sd.SetSex(String.valueOf(GetSex));
					Sd.SetNickName(String.valueOf(GetNickName));
					Sd.SetBirthYear(String.valueOf(GetYear));
					Sd.SetBirthMonth(String.valueOf(GetMonth));
					Sd.SetBirthDay(String.valueOf(GetDay));
					Sd.SetFindSexTo(String.valueOf(GetFindSexTo));
					Sd.SetIsSendMail(String.valueOf(GetIsSendMail));
					Sd.SetHeadImg(String.valueOf(GetHeadImg));
					Sd.SetAutoLogin(true);
					Sd.SetLoginName(GetUserName);
					Sd.SetLoginPwd(GetPassWord);
					// This replaces the find-sex value stored at 271 with the opposite of the
					// user's own sex. FindSexToTo is then the opposite again. For example, GetSex
					// 1 stores FindSexTo "2" and FindSexToTo "1".
					Sd.SetFindSexTo(String.valueOf(GetSex).toString()
							.equals("1") ? "2" : "1");
					Sd.SetFindSexToTo(Sd.GetFindSexTo().toString().equals("1") ? "2" : "1");
					Msg.what = 5;
				}
			}
			// The message is sent only when nothing above threw. A JSON parse failure is only
			// recorded, and no message is sent.
			Hl.sendMessage(Msg);
		} catch (Exception Err) {
			Ci.Record(Err.toString(), RegOk.this);
		}
	}

	/**
	 * Instrumentation.sendKeyDownUpSync has to run off the main thread. It sends a back key press
	 * and release to this activity, and finish then closes the activity in case the key press did
	 * not.
	 */
	class BackThread extends Thread {
		public void run() {
			try {
				Instrumentation Inst = new Instrumentation();
				Inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
				finish();
			} catch (Exception Err) {
				Ci.Record(Err.toString(), RegOk.this);
			}
		}
	}
}
