/*
 * Drives the AmendPwd screen under Robolectric, with the stub server as the back end. Type fills
 * the old, new and confirm fields and clicks send, and Dialog reads the message of the newest
 * alert dialog. The first test checks the two refusals made on the device and a refusal from the
 * server. The second makes a real change and checks that it closes other screens, clears the
 * stored login, and leaves only the new password valid. The third checks that the send threads
 * end.
 */
package air.activity;

import static air.StubServer.Await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.StubServer;
import air.function.AsyncWeb;
import air.function.StorageData;
import air.function.UrlPara;
import air.zhiji.meiyo.R;
import android.app.Activity;
import android.widget.EditText;
import java.util.ArrayList;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** AmendPwd: its two checks, the change on the stub server that logs every screen out, a failed reply. */
@RunWith(RobolectricTestRunner.class)
public class AmendPwdTest {

	private static void Type(Activity Amend, String Old, String New, String Confirm) {
		((EditText) Amend.findViewById(R.id.OldPwd)).setText(Old);
		((EditText) Amend.findViewById(R.id.NewPwd)).setText(New);
		((EditText) Amend.findViewById(R.id.ConfirmPwd)).setText(Confirm);
		// Clearing the shadow's dialog record before the click means a non-null latest dialog
		// afterwards can only come from this send, which is what the waits below rely on.
		ShadowAlertDialog.reset();
		Amend.findViewById(R.id.BtnSend).performClick();
	}

	/**
	 * Throws a NullPointerException if no dialog was shown since the last reset.
	 */
	private static String Dialog() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void wrongOldOrDifferingNewPasswordsAreRefusedAndAFailedReplyShowsUnKnow() throws Exception {
		StubServer.Start();
		StorageData sd = new StorageData(RuntimeEnvironment.getApplication(), "UserInfo");
		sd.SetLoginPwd("secret1");
		Activity amend = Robolectric.buildActivity(AmendPwd.class).setup().get();
		// The old password differs from the stored "secret1". The dialog is read right after the
		// click with no wait, so this check runs on the click itself.
		Type(amend, "secret2", "newpwd1", "newpwd1");
		assertEquals(amend.getString(R.string.OldPwdError), Dialog());
		Type(amend, "secret1", "newpwd1", "newpwd2");
		assertEquals(amend.getString(R.string.ConfirmPwdError), Dialog());

		// No saved member number: the server refuses the request itself (HTTP 400).
		Type(amend, "secret1", "newpwd1", "newpwd1");
		// The server's reply is handled off the click, so the dialog is polled for until it
		// appears.
		Await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(amend.getString(R.string.UnKnow), Dialog());
		// A refused change keeps the screen open and the stored password untouched.
		assertFalse(amend.isFinishing());
		assertEquals("secret1", sd.GetLoginPwd());
	}

	@Test
	public void changedPasswordLogsEveryScreenOutAndOnlyTheNewOneLogsIn() throws Exception {
		String email = StubServer.NewEmail();
		StubServer.Register(email, null);
		StubServer.LogIn(email, "secret1");
		StorageData sd = new StorageData(RuntimeEnvironment.getApplication(), "UserInfo");
		// Opened before AmendPwd so that a screen other than AmendPwd is open; the change must
		// finish it too.
		Activity other = Robolectric.buildActivity(InviteSendMsg.class).setup().get();
		Activity amend = Robolectric.buildActivity(AmendPwd.class).setup().get();
		Type(amend, "secret1", "newpwd1", "newpwd1");
		Await(amend::isFinishing);
		Await(() -> ShadowToast.shownToastCount() > 0);
		assertTrue(other.isFinishing());
		assertEquals("", sd.GetLoginPwd());
		assertFalse(sd.GetAutoLogin());
		assertEquals(amend.getString(R.string.AmendSuccessful1), ShadowToast.getTextOfLatestToast());

		ArrayList<NameValuePair> old = new ArrayList<>();
		old.add(new BasicNameValuePair("username", email));
		old.add(new BasicNameValuePair("password", "secret1"));
		// Posts the old credentials straight to the login URL, bypassing the screens, to see what
		// the server now says about them.
		JSONObject reply = new JSONObject(new AsyncWeb(amend).PostData(old, new UrlPara().JNILogin(), "UTF-8", 0));
		assertEquals("Wrong password.", reply.getJSONObject("state").getString("msg"));
		// Logging in again with the new password stores it, which undoes the clearing checked
		// above.
		StubServer.LogIn(email, "newpwd1");
		assertEquals("newpwd1", sd.GetLoginPwd());
	}

	@Test
	public void eachSendThreadEndsWhenItsRequestIsDone() throws Exception {
		StubServer.Start();
		new StorageData(RuntimeEnvironment.getApplication(), "UserInfo").SetLoginPwd("secret1");
		Activity amend = Robolectric.buildActivity(AmendPwd.class).setup().get();
		// Each pass waits for its own dialog, so two sends have run in turn.
		for (int i = 0; i < 2; i++) {
			Type(amend, "secret1", "newpwd1", "newpwd1");
			Await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		}
		// Threads are matched by the nested class name AmendPwd$AmendPwdThread; the wait succeeds
		// once no thread of that class is alive.
		Await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().equals(AmendPwd.class.getName() + "$AmendPwdThread")));
	}
}
