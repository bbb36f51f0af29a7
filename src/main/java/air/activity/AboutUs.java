/*
 * Shows an informational screen that also carries the app's left slide-out drawer. onCreate
 * registers the activity with SysApplication and then builds the drawer in InitView. The layout's
 * IbBack button and the hardware back key both close the screen. Every exception is passed to
 * Ci.Record instead of escaping.
 */
package air.activity;

import air.function.CollectInfo;
import air.function.SysApplication;
import air.zhiji.meiyo.R;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class AboutUs extends Activity {
	
	/**
	 * Receives the text of each exception caught in this activity, together with the activity as
	 * context.
	 */
	private final CollectInfo Ci = new CollectInfo();
	public DrawerLayout DLayout;
	/**
	 * Not assigned in this class, so SlideLeft.InitView receives it as null.
	 */
	private ActionBarDrawerToggle Abdt;
	private RelativeLayout LeftLayout;
	
	@Override
	protected void onCreate(Bundle SavedInstanceState) {
		super.onCreate(SavedInstanceState);
		setContentView(R.layout.aboutus);
		
		SysApplication.getInstance().Insert(this);
		InitView();
	}
	
	private void InitView() {
		try {
			DLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
			// A transparent scrim keeps the content behind the drawer undimmed while the drawer is
			// open.
			DLayout.setScrimColor(Color.TRANSPARENT);
			LeftLayout = (RelativeLayout) findViewById(R.id.main_left_drawer_layout);
			// DLayout is passed only as the parent for layout params; attachToRoot is false, so
			// the view is attached solely to LeftLayout on the next line.
			View ViewLeft = getLayoutInflater().inflate(R.layout.indexgridding_left, DLayout, false);
			LeftLayout.addView(ViewLeft);
			SlideLeft Sleft = new SlideLeft(this);
			Sleft.InitView(ViewLeft, Abdt, DLayout);
		} catch (Exception Err) {
			Ci.Record(Err.toString(), this);
		}
	}
	
	//按钮事件入口
	public void ClickEvent(View v) {
		try {
			if(v.getId()==R.id.IbBack) {
				this.finish();
			}
		} catch (Exception Err) {
			Ci.Record(Err.toString(), this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The activity is finished, but the event still goes on to the default handling below.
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
