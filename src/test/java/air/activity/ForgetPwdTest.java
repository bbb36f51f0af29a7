/*
 * Drives the forgotten password screen from Login's link: a blank name must show the
 * UserNameIsNull toast, and Back must reopen Login.
 */
package air.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.zhiji.meiyo.R;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The forgotten password screen, opened from Login's link: its empty name check and its way back. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPwdTest {

	@Test
	public void emptyNameShowsTheToastAndBackReturnsToLogin() {
		Activity login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.ForgetPwd).performClick();
		// Login starts ForgetPwd and finishes itself, so Back below has to start Login again
		// rather than return to it.
		Intent open = shadowOf(login).getNextStartedActivity();
		assertEquals(ForgetPwd.class.getName(), open.getComponent().getClassName());
		assertTrue(login.isFinishing());

		// Built with the intent Login sent, so the screen starts as Login started it.
		Activity forget = Robolectric.buildActivity(ForgetPwd.class, open).setup().get();
		((EditText) forget.findViewById(R.id.UserName)).setText("  ");
		forget.findViewById(R.id.BtnSend).performClick();
		// Two spaces count as an empty name, so blanks alone do not pass the check.
		assertEquals(forget.getString(R.string.UserNameIsNull), ShadowToast.getTextOfLatestToast());

		forget.findViewById(R.id.BtnBack).performClick();
		assertEquals(Login.class.getName(), shadowOf(forget).getNextStartedActivity().getComponent().getClassName());
		assertTrue(forget.isFinishing());
	}
}
