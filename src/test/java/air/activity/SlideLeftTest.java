package air.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.StubServer;
import air.function.StorageData;
import air.zhiji.meiyo.R;
import android.app.Activity;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

/**
 * The left drawer (here on AboutUs): the placeholder head image, the screens its rows open, and log out.
 * IndexGriddingTest sees it open and close with the logged-in member.
 */
@RunWith(RobolectricTestRunner.class)
public class SlideLeftTest {
	/** A member saved as Login saves one, whose head image file is not there. */
	static StorageData Saved(String Sex) {
		StorageData sd = new StorageData(RuntimeEnvironment.getApplication(), "UserInfo");
		sd.SetMemberNo("10");
		sd.SetNickName("Saved" + Sex);
		sd.SetSex(Sex);
		sd.SetBirthYear("1990");
		sd.SetHeadImg(RuntimeEnvironment.getApplication().getCacheDir() + "/none.jpg");
		sd.SetLoginName("saved@test.meiyo");
		sd.SetLoginPwd("secret1");
		sd.SetAutoLogin(true);
		return sd;
	}

	static View Drawer(Activity A) {
		return ((ViewGroup) A.findViewById(R.id.main_left_drawer_layout)).getChildAt(0);
	}

	@Test
	public void thePlaceholderForAMemberWithoutHeadImageTheRowsScreensAndLogOut() {
		Object[][] looks = { { "1", R.drawable.male }, { "2", R.drawable.female } };
		AboutUs about = null;
		for (Object[] look : looks) {
			Saved((String) look[0]);
			about = Robolectric.buildActivity(AboutUs.class).setup().get();
			assertEquals(look[1], shadowOf(Drawer(about).findViewById(R.id.HeadImg).getBackground()).getCreatedFromResId());
		}

		View left = Drawer(about);
		Object[][] rows = { { R.id.SearchLayout, IndexGridding.class, null }, { R.id.ChatLayout, SessionList.class, null },
				{ R.id.AmendPwdLayout, AmendPwd.class, null }, { R.id.AboutUsLayout, AboutUs.class, null },
				{ R.id.HeadImg, UserEdit.class, "0" }, { R.id.IbEdit, UserEdit.class, "1" } };
		for (Object[] row : rows) {
			left.findViewById((Integer) row[0]).performClick();
			Intent next = shadowOf(about).getNextStartedActivity();
			assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
			assertEquals(row[2], next.getStringExtra("OpenType"));
		}

		// BtnOut ends the process: the exit is stopped here, after the process was killed.
		assertEquals(0, StubServer.ExitStatus(() -> left.findViewById(R.id.BtnOut).performClick()));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		StorageData sd = new StorageData(RuntimeEnvironment.getApplication(), "UserInfo");
		assertFalse(sd.GetAutoLogin());
		assertEquals("", sd.GetLoginPwd());
		assertEquals("saved@test.meiyo", sd.GetLoginName());
	}
}
