/*
 * Asks for a user name. BtnBack returns to Login and closes this screen, while BtnSend only checks
 * that the field is not blank, showing a centred short toast and refocusing the field when it is.
 */
package air.activity;

import air.function.CallToast;
import air.function.CollectInfo;
import air.function.SysApplication;
import air.zhiji.meiyo.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class ForgetPwd extends Activity {
	private final CollectInfo Ci =new CollectInfo();
	private EditText EtUserName;
	//#region 加载界面
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgetpwd);		
		SysApplication.getInstance().Insert(this);
		InitView();
	}
	//#endregion
	//#region 初始化界面
	private void InitView()
	{
		try{
			EtUserName = (EditText) findViewById(R.id.UserName);
		}catch(Exception Err)
		{
			Ci.Record(Err.toString(),this);
		}
	}
	//#endregion
	//#region 按钮点击事件
	public void RegClickEvent(View v) 
	{		
		try{
			// Click handler named by the layout; ids other than BtnBack and BtnSend are ignored.
			if(v.getId() == R.id.BtnBack)
			{
				Intent It = new Intent();
				It.setClass(ForgetPwd.this, Login.class);
				startActivity(It);
				finish();
			}else if(v.getId() == R.id.BtnSend)
			{	
				// trim makes a name made only of spaces count as empty.
				if(EtUserName.getText().toString().trim().equals(""))
				{
					CallToast.Toast(this, this.getResources().getString(R.string.UserNameIsNull),Gravity.CENTER, 0, 0, Toast.LENGTH_SHORT);
					EtUserName.requestFocus();
					return;
				}
			}
		} catch (Exception Err) {
			Ci.Record(Err.toString(),this);
		}
	}
	//#endregion
}
