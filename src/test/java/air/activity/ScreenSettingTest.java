/*
 * Drives the ScreenSetting screen and reads its effects through the shared "UserInfo" storage in
 * Sd and through the resource each button's background was drawn from. The first test saves six
 * settings, opens the screen, checks the pressed buttons and the age galleries, changes every
 * choice and saves. The second test changes choices and leaves without saving. The third registers
 * three men on the stub server and checks how IndexGridding's results change as new settings reach
 * it as new intents. Helpers from IndexGriddingTest log in, wait and read the result names.
 */
package air.activity;

import static air.activity.IndexGriddingTest.Idle;
import static air.activity.IndexGriddingTest.LogInto;
import static air.activity.IndexGriddingTest.Names;
import static air.activity.IndexGriddingTest.Searched;
import static air.activity.IndexGriddingTest.Settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.StubServer;
import air.function.StorageData;
import air.widget.XListView;
import air.zhiji.meiyo.R;
import android.app.Activity;
import android.content.Intent;
import android.widget.Gallery;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Search settings: the saved settings shown, the age galleries kept in order, Search saving all six, Cancel saving none, the second choice narrowing the results. */
@RunWith(RobolectricTestRunner.class)
public class ScreenSettingTest {
	/**
	 * The same storage name the screen uses, so values set here are what the screen shows, and
	 * values it saves are read back here.
	 */
	private final StorageData Sd = new StorageData(RuntimeEnvironment.getApplication(), "UserInfo");

	/** The drawable resource a view's background was loaded from. */
	static int Look(Activity A, int Id) {
		// Pressed and normal states use different drawables, so the resource id shows which state
		// a button is in.
		return shadowOf(A.findViewById(Id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void savedSettingsShowPressedTheAgesStayInOrderAndSearchSavesAllSix() {
		Sd.SetFindSexTo("2");
		Sd.SetFindSexToTo("1");
		Sd.SetSearchType("2");
		Sd.SetSearchDisplay("0");
		Sd.SetSearchAgeFrom("25");
		Sd.SetSearchAgeTo("30");
		ScreenSetting set = Robolectric.buildActivity(ScreenSetting.class).setup().get();
		Idle(100);
		// FindSexTo 2 presses the first women button, and FindSexToTo 1 presses the second men
		// button.
		assertEquals(R.drawable.girl_bg_press, Look(set, R.id.BtnFirstWomen));
		assertEquals(R.drawable.man_bg_normal, Look(set, R.id.BtnFirstMen));
		assertEquals(R.drawable.limi_bg_normal, Look(set, R.id.BtnFirstWomenOrMen));
		assertEquals(R.drawable.man_bg_press, Look(set, R.id.BtnSecondMen));
		// SearchType 2 marks IbNearby2 with dating_img003, while the unchosen buttons show dian.
		assertEquals(R.drawable.dian, Look(set, R.id.IbNearby1));
		assertEquals(R.drawable.dating_img003, Look(set, R.id.IbNearby2));
		assertEquals(R.drawable.wangge_press, Look(set, R.id.IbGridding));
		assertEquals(R.drawable.liebiao_normal, Look(set, R.id.IbList));
		Gallery from = set.findViewById(R.id.AgeListForm), to = set.findViewById(R.id.AgeListTo);
		// A gallery position is the age minus 18: 25 is position 7 and 30 is position 12.
		assertEquals(25 - 18, from.getSelectedItemPosition());
		assertEquals(30 - 18, to.getSelectedItemPosition());

		// From above To pulls To to one year above it; To below From pulls From to one year below it.
		from.setSelection(40 - 18);
		Idle(100);
		// Setting From to 40 pulls To from 30 up to 41.
		assertEquals(41 - 18, to.getSelectedItemPosition());
		to.setSelection(23 - 18);
		Idle(100);
		// Setting To to 23, below From's 40, pulls From down to 22.
		assertEquals(22 - 18, from.getSelectedItemPosition());

		set.findViewById(R.id.BtnFirstMen).performClick();
		set.findViewById(R.id.BtnSecondWomenOrMen).performClick();
		set.findViewById(R.id.IbNearby4).performClick();
		set.findViewById(R.id.IbList).performClick();
		assertEquals(R.drawable.girl_bg_normal, Look(set, R.id.BtnFirstWomen));
		assertEquals(R.drawable.man_bg_press, Look(set, R.id.BtnFirstMen));
		assertEquals(R.drawable.limi_bg_press, Look(set, R.id.BtnSecondWomenOrMen));
		assertEquals(R.drawable.man_bg_normal, Look(set, R.id.BtnSecondMen));
		assertEquals(R.drawable.dian, Look(set, R.id.IbNearby2));
		assertEquals(R.drawable.dating_img003, Look(set, R.id.IbNearby4));
		assertEquals(R.drawable.wangge_normal, Look(set, R.id.IbGridding));
		assertEquals(R.drawable.liebiao_press, Look(set, R.id.IbList));

		// Saves all six: women-or-men as the second choice is stored as 3, IbNearby4 as search
		// type 0, and the list view as display 1.
		set.findViewById(R.id.BtnGoOn).performClick();
		assertEquals("1", Sd.GetFindSexTo());
		assertEquals("3", Sd.GetFindSexToTo());
		assertEquals("0", Sd.GetSearchType());
		assertEquals("1", Sd.GetSearchDisplay());
		assertEquals("22", Sd.GetSearchAgeFrom());
		assertEquals("23", Sd.GetSearchAgeTo());
		Intent home = shadowOf(set).getNextStartedActivity();
		assertEquals(IndexGridding.class.getName(), home.getComponent().getClassName());
		assertTrue(home.getBooleanExtra("Complate", false));
	}

	@Test
	public void cancelLeavesWithoutSaving() {
		ScreenSetting set = Robolectric.buildActivity(ScreenSetting.class).setup().get();
		set.findViewById(R.id.BtnFirstWomen).performClick();
		set.findViewById(R.id.IbNearby1).performClick();
		set.findViewById(R.id.BackUp).performClick();
		assertTrue(set.isFinishing());
		// These are the values read when nothing has been saved, so neither click was stored.
		assertEquals("", Sd.GetFindSexTo());
		assertEquals("1", Sd.GetSearchType());
		assertNull(shadowOf(set).getNextStartedActivity());
	}

	@Test
	public void theSecondChoiceKeepsMenWhoSeekThatSexOrEither() throws Exception {
		IndexGriddingTest.Place p = new IndexGriddingTest.Place();
		// The nanosecond suffix gives the three nicknames a shared ending that no other member
		// has.
		String t = String.valueOf(System.nanoTime());
		// Each man seeks "2", "1" or "0" and lives in the same province and city as p.
		for (String seeks : new String[] {"2", "1", "0"}) {
			Map<String, Object> f = new HashMap<>();
			f.put("nick_name", seeks + t);
			f.put("sex", "1");
			f.put("find_sex", seeks);
			f.put("locat_prov", p.Prov);
			f.put("locat_city", p.City);
			StubServer.Register(StubServer.NewEmail(), f);
		}
		// Men who seek either sex first, then those who seek women, then those who seek men.
		ActivityController<IndexGridding> c = Robolectric.buildActivity(IndexGridding.class, LogInto(p)).setup();
		IndexGridding home = c.get();
		XListView lv = home.findViewById(R.id.LvData);
		Searched(home, null);
		assertEquals(List.of("0" + t, "1" + t, "2" + t), Names(home));
		c.newIntent(Settings(home, R.id.BtnSecondWomen));
		Searched(home, lv.getAdapter());
		// Choosing women keeps the man seeking "2" and the one seeking either, "0".
		assertEquals(List.of("0" + t, "2" + t), Names(home));
		c.newIntent(Settings(home, R.id.BtnSecondMen));
		Searched(home, lv.getAdapter());
		// Choosing men keeps the man seeking "1" and the one seeking "0".
		assertEquals(List.of("0" + t, "1" + t), Names(home));
	}
}
