/*
 * Checks that the manifest declares IsLogin under its own class name and that its content view
 * holds exactly one text view, which shows the IsLogin string.
 */
package air.activity;

import static org.junit.Assert.assertEquals;

import air.zhiji.meiyo.R;
import android.content.ComponentName;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The IsLogin screen: declared by the manifest (nothing in the app starts it) and shows its layout. */
@RunWith(RobolectricTestRunner.class)
public class IsLoginTest {
	/**
	 * Joins the text of every TextView under V, buttons and edit boxes included, depth first with
	 * each followed by "|"; any other leaf adds nothing.
	 */
	private static String Texts(View V) {
		if (V instanceof TextView) return ((TextView) V).getText() + "|";
		String all = "";
		for (int i = 0; V instanceof ViewGroup && i < ((ViewGroup) V).getChildCount(); i++)
			all += Texts(((ViewGroup) V).getChildAt(i));
		return all;
	}

	@Test
	public void isLoginShowsItsLayout() throws Exception {
		IsLogin screen = Robolectric.buildActivity(IsLogin.class).setup().get();
		// getActivityInfo throws if the manifest does not declare the activity.
		assertEquals(IsLogin.class.getName(), screen.getPackageManager().getActivityInfo(new ComponentName(screen, IsLogin.class), 0).name);
		assertEquals(screen.getString(R.string.IsLogin) + "|", Texts(screen.findViewById(android.R.id.content)));
	}
}
