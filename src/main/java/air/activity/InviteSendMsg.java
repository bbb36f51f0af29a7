/*
 * Confirmation screen reached after invites are sent; its click handler goes back to Invite or on
 * to IndexGridding, finishing itself in both cases and recording any exception through Ci.
 */
package air.activity;

import air.function.CollectInfo;
import air.function.SysApplication;
import air.zhiji.meiyo.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class InviteSendMsg extends Activity {

	private final CollectInfo Ci = new CollectInfo();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invitesendmsg);
		SysApplication.getInstance().Insert(this);
	}
	/**
	 * Going back restarts Invite, which reloads contacts with all selected; any other view ID does
	 * nothing.
	 */
	public void RegClickEvent(View v) {
		try {
			Intent It = new Intent();
			if (v.getId() == R.id.IbBack) {
				It.setClass(this, Invite.class);
				startActivity(It);
				finish();
			} else if (v.getId() == R.id.BtnGoOn) {
				It.setClass(this, IndexGridding.class);
				startActivity(It);
				finish();
			}
		} catch (Exception Err) {
			Ci.Record(Err.toString(), this);
		}
	}
}
