/*
 * Starts the app as a launcher does, resolving the MAIN/LAUNCHER activity from the manifest. It
 * checks that this activity is Index and that Index has made the app's root, image, audio, log and
 * head image folders while starting nothing itself. It also checks that its buttons open Login,
 * which keeps Index, and Reg, which finishes it.
 */
package air.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.function.MyApplication;
import air.zhiji.meiyo.R;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import org.robolectric.RuntimeEnvironment;
import java.io.File;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: the manifest's launcher opens Index, which makes the app folders and offers Reg and Login. */
@RunWith(RobolectricTestRunner.class)
public class IndexTest {

	/** Starts the activity that the manifest names as MAIN/LAUNCHER, as the host does. */
	static Activity Launch() throws Exception {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
		// Exactly one launcher activity must be declared in this package, so the test fails on
		// none or several.
		assertEquals(1, found.size());
		Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
		// The activity gets the same MAIN intent the query used.
		return Robolectric.buildActivity(launcher, main).setup().get();
	}

	@Test
	public void launcherOpensIndexMakesFoldersAndOffersRegAndLogin() throws Exception {
		Activity index = Launch();
		assertTrue(index instanceof Index);
		MyApplication app = (MyApplication) index.getApplication();
		String root = app.GetRootFilePath() + app.GetFilePath();
		// The empty entry checks the root itself, and the head image folder lies inside the image
		// folder.
		for (String folder : new String[] {"", app.GetImgFilePath(), app.GetAudioFilePath(), app.GetLogPath(),
				app.GetImgFilePath() + app.GetHeadImgFilePath()})
			assertTrue(root + folder, new File(root + folder).isDirectory());
		assertEquals(null, shadowOf(index).getNextStartedActivity());

		// Login is clicked first because Reg's click finishes Index.
		index.findViewById(R.id.BtnMyLogin).performClick();
		assertEquals(Login.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
		assertFalse(index.isFinishing());
		index.findViewById(R.id.BtnReg).performClick();
		assertEquals(Reg.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
		assertTrue(index.isFinishing());
	}
}
