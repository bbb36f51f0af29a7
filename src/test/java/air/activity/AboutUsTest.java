/*
 * Opens AboutUs with a member saved, then checks that the drawer shows that member's nickname and
 * that the back button finishes the activity.
 */
package air.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import air.zhiji.meiyo.R;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** About us: the drawer with the saved member, and Close. */
@RunWith(RobolectricTestRunner.class)
public class AboutUsTest {
	@Test
	public void aboutUsCarriesTheDrawerAndCloses() {
		SlideLeftTest.Saved("2");
		AboutUs about = Robolectric.buildActivity(AboutUs.class).setup().get();
		assertEquals("Saved2", ((TextView) SlideLeftTest.Drawer(about).findViewById(R.id.NickName)).getText().toString());
		// IbBack is the Close control, and clicking it must finish the screen.
		about.findViewById(R.id.IbBack).performClick();
		assertTrue(about.isFinishing());
	}
}
