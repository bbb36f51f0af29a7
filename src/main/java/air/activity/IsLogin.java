/*
 * Shows the islogin layout and passes itself to SysApplication's Insert; it has no other behavior.
 */
package air.activity;

import air.function.SysApplication;
import air.zhiji.meiyo.R;

import android.app.Activity;
import android.os.Bundle;

public class IsLogin extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.islogin);
		SysApplication.getInstance().Insert(this);
	}
}
