package air.activity;

import static air.StubServer.Await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.StubServer;
import air.function.StorageData;
import air.widget.BadgeView;
import air.widget.XListView;
import air.zhiji.meiyo.R;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The home list against the stub server: a logged-in member's search with the saved filters, its pages and its top bar. */
@RunWith(RobolectricTestRunner.class)
public class IndexGriddingTest {
	static final int Year = Calendar.getInstance().get(Calendar.YEAR);

	/** A province, city and point no other test uses. */
	static final class Place {
		final String Prov = "P" + System.nanoTime(), City = "C" + System.nanoTime();
		final double Lng = 100 + Math.random() * 20, Lat = 20 + Math.random() * 20;
	}

	static JSONObject Member(String Nick, String Sex, int BirthYear, String Prov, String City, double Lng, double Lat) throws Exception {
		Map<String, Object> f = new HashMap<>();
		f.put("nick_name", Nick);
		f.put("sex", Sex);
		f.put("birth_year", String.valueOf(BirthYear));
		f.put("locat_prov", Prov);
		f.put("locat_city", City);
		f.put("GPRS_1", String.valueOf(Lng));
		f.put("GPRS_2", String.valueOf(Lat));
		JSONObject reply = StubServer.Register(StubServer.NewEmail(), f);
		assertEquals(reply.toString(), "0", reply.getJSONObject("state").getString("code"));
		return reply.getJSONObject("data");
	}

	/**
	 * The device's location fix as Index's Gps stores it and the search's second choice (members
	 * seeking either sex), then a woman born in 1990 (seeking men) at that place logs in through Login;
	 * returns the intent with which Login opens the home list.
	 */
	static Intent LogInto(Place P) throws Exception {
		StorageData sd = new StorageData(RuntimeEnvironment.getApplication(), "UserInfo");
		sd.SetFindSexToTo("3");
		sd.SetProvince(P.Prov);
		sd.SetCity(P.City);
		sd.SetLng(String.valueOf(P.Lng));
		sd.SetLat(String.valueOf(P.Lat));
		String email = StubServer.NewEmail();
		Map<String, Object> f = new HashMap<>();
		f.put("locat_prov", P.Prov);
		f.put("locat_city", P.City);
		f.put("GPRS_1", String.valueOf(P.Lng));
		f.put("GPRS_2", String.valueOf(P.Lat));
		StubServer.Register(email, f);
		Activity login = StubServer.LogIn(email, "secret1");
		return shadowOf(login).getNextStartedActivity();
	}

	/** How many members the list holds (cheap to poll, unlike the rows). */
	static int Count(IndexGridding Home) {
		XListView lv = Home.findViewById(R.id.LvData);
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Waits until a search bound a new adapter to the list (it does so for every page but a further one). */
	static void Searched(IndexGridding Home, ListAdapter Before) throws InterruptedException {
		XListView lv = Home.findViewById(R.id.LvData);
		Await(() -> lv.getAdapter() != null && lv.getAdapter() != Before);
	}

	/** The rows of the list as its adapter builds them. */
	static List<View> Rows(IndexGridding Home) {
		XListView lv = Home.findViewById(R.id.LvData);
		List<View> rows = new ArrayList<>();
		ListAdapter ad = lv.getAdapter();
		for (int i = lv.getHeaderViewsCount(); ad != null && i < ad.getCount() - lv.getFooterViewsCount(); i++)
			rows.add(ad.getView(i, null, lv));
		return rows;
	}

	static String Text(View Row, int Id) {
		return ((TextView) Row.findViewById(Id)).getText().toString();
	}

	/** The nicknames the rows show (each ends with the Comma text). */
	static List<String> Names(IndexGridding Home) {
		String comma = Home.getString(R.string.Comma);
		List<String> names = new ArrayList<>();
		for (View row : Rows(Home)) {
			String n = Text(row, R.id.NickName);
			assertTrue(n, n.endsWith(comma));
			names.add(n.substring(0, n.length() - comma.length()));
		}
		return names;
	}

	static BadgeView Badge(View Target) {
		ViewGroup frame = (ViewGroup) Target.getParent();
		for (int i = 0; i < frame.getChildCount(); i++)
			if (frame.getChildAt(i) instanceof BadgeView) return (BadgeView) frame.getChildAt(i);
		throw new AssertionError("no badge");
	}

	static void Idle(long Millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Millis));
	}

	/** The display drawing the screen for 640 ms, frame by frame (the drawer slides while it is drawn). */
	static void Frames(Activity A) {
		View decor = A.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 40; i++) {
			Idle(16);
			decor.draw(canvas);
		}
	}

	static String LatestDialog() {
		return ShadowAlertDialog.getLatestAlertDialog() == null ? null
				: shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** A finger pulling the top of the list down and letting go. */
	static void Pull(View List) {
		long t = SystemClock.uptimeMillis();
		List.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		for (int y = 50; y <= 410; y += 30)
			List.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		List.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 410, 0));
	}

	/** The search settings screen the home list opens, changed by a click on one of its views and saved with Done. */
	static Intent Settings(IndexGridding Home, int Click) {
		Home.findViewById(R.id.SearchAround).performClick();
		Intent open = shadowOf(Home).getNextStartedActivity();
		assertEquals(ScreenSetting.class.getName(), open.getComponent().getClassName());
		ScreenSetting set = Robolectric.buildActivity(ScreenSetting.class, open).setup().get();
		set.findViewById(Click).performClick();
		set.findViewById(R.id.TvComplate).performClick();
		return shadowOf(set).getNextStartedActivity();
	}

	@Test
	public void otherMembersShowWithTheirFieldsNarrowedBySexAgeAndScopeAndARowOpensTheProfile() throws Exception {
		Place p = new Place();
		String t = String.valueOf(System.nanoTime());
		Member("A" + t, "1", 1990, p.Prov, p.City, p.Lng, p.Lat + 0.09); // about 10 km north
		Member("B" + t, "2", 1990, p.Prov, p.City, p.Lng, p.Lat); // a woman: not sought
		Member("C" + t, "1", Year - 60, p.Prov, p.City, p.Lng, p.Lat); // above the saved 18-50
		Member("D" + t, "1", 1990, p.Prov, "D" + p.City, p.Lng + 3, p.Lat); // same province, far away
		JSONObject f = Member("F" + t, "1", 1995, p.Prov, "F" + p.City, p.Lng, p.Lat - 0.2); // same province, 22 km
		Member("E" + t, "1", 1990, "E" + p.Prov, "E" + p.City, p.Lng + 10, p.Lat); // another province
		ActivityController<IndexGridding> c = Robolectric.buildActivity(IndexGridding.class, LogInto(p)).setup();
		IndexGridding home = c.get();
		XListView lv = home.findViewById(R.id.LvData);

		// The saved filters: men (Login's default for a woman), the province (the default scope), 18 to 50.
		Searched(home, null);
		assertEquals(List.of("F" + t, "D" + t, "A" + t), Names(home));
		assertEquals(View.GONE, home.findViewById(R.id.RlLoading).getVisibility());
		assertEquals(home.getString(R.string.Men) + " " + home.getString(R.string.ProvinceWide) + " 18-50" + home.getString(R.string.Years),
				((TextView) home.findViewById(R.id.TvSetAround)).getText().toString());
		View row = Rows(home).get(2);
		assertEquals("1990", Text(row, R.id.Age));
		assertEquals(p.Prov + home.getString(R.string.Comma), Text(row, R.id.Province));
		assertEquals(p.City + home.getString(R.string.Comma), Text(row, R.id.City));
		assertEquals(home.getString(R.string.Men), Text(row, R.id.Sex));
		String km = Text(row, R.id.Km);
		assertTrue(km, km.endsWith(home.getString(R.string.Kilometer)));
		double d = Double.parseDouble(km.substring(0, km.length() - home.getString(R.string.Kilometer).length()));
		assertTrue(km, d > 9.5 && d < 10.5);

		// The shown rows get their head images downloaded (the small copies).
		View first = lv.getChildAt(1);
		Await(() -> first.findViewById(R.id.HeadImg).getBackground() instanceof BitmapDrawable);
		assertEquals(200, ((BitmapDrawable) first.findViewById(R.id.HeadImg).getBackground()).getBitmap().getWidth());

		// A row opens that member's profile.
		lv.performItemClick(first, 1, 0);
		Intent profile = shadowOf(home).getNextStartedActivity();
		assertEquals(UserInfo.class.getName(), profile.getComponent().getClassName());
		assertEquals(f.getString("member_no"), profile.getStringExtra("ToID"));
		assertEquals(f.getString("default_photo"), profile.getStringExtra("HeadImg"));

		// ScreenSetting's Done comes back to this screen (single task), which relabels and searches again.
		ActivityInfo info = home.getPackageManager().getActivityInfo(new ComponentName(home, IndexGridding.class), 0);
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
		c.newIntent(Settings(home, R.id.IbNearby2));
		Searched(home, lv.getAdapter());
		assertEquals(List.of("A" + t), Names(home));
		assertEquals(home.getString(R.string.Men) + " " + home.getString(R.string.CityWide) + " 18-50" + home.getString(R.string.Years),
				((TextView) home.findViewById(R.id.TvSetAround)).getText().toString());
		c.newIntent(Settings(home, R.id.IbNearby1));
		Searched(home, lv.getAdapter());
		assertEquals(List.of("F" + t, "A" + t), Names(home));
		c.newIntent(Settings(home, R.id.IbNearby4));
		Searched(home, lv.getAdapter());
		List<String> all = Names(home);
		assertTrue(all.toString(), all.containsAll(List.of("E" + t, "F" + t, "D" + t, "A" + t)));
		assertFalse(all.contains("B" + t));
		assertFalse(all.contains("C" + t));
	}

	@Test
	public void loadMoreAppendsTheNextPageAnEmptyPageShowsNoMoreAndPullingStartsAgainAtPageZero() throws Exception {
		Place p = new Place();
		String t = String.valueOf(System.nanoTime());
		for (int i = 0; i < 11; i++)
			Member("M" + i + "_" + t, "1", 1990, p.Prov, p.City, p.Lng, p.Lat);
		IndexGridding home = Robolectric.buildActivity(IndexGridding.class, LogInto(p)).setup().get();
		XListView lv = home.findViewById(R.id.LvData);
		Searched(home, null);
		assertEquals(10, Count(home));
		assertEquals("M10_" + t, Names(home).get(0));

		lv.findViewById(R.id.xlistview_footer_content).performClick();
		Idle(20);
		Await(() -> Count(home) == 11);
		assertEquals("M10_" + t, Names(home).get(0));
		assertEquals("M0_" + t, Names(home).get(10));

		ShadowAlertDialog.reset();
		lv.findViewById(R.id.xlistview_footer_content).performClick();
		Idle(20);
		Await(() -> LatestDialog() != null);
		assertEquals(home.getString(R.string.NoMore), LatestDialog());
		assertEquals(11, Count(home));

		Member("N_" + t, "1", 1990, p.Prov, p.City, p.Lng, p.Lat);
		ListAdapter before = lv.getAdapter();
		Pull(lv);
		Idle(20);
		Searched(home, before);
		assertEquals(10, Count(home));
		assertEquals("N_" + t, Names(home).get(0));
		assertEquals("M2_" + t, Names(home).get(9));
	}

	@Test
	public void aNewSearchAfterLoadMoreStartsAtPageZeroAndAPullTellsTheListItEmptiedIt() throws Exception {
		Place p = new Place();
		String t = String.valueOf(System.nanoTime());
		for (int i = 0; i < 11; i++)
			Member("M" + i + "_" + t, "1", 1990, p.Prov, p.City, p.Lng, p.Lat);
		ActivityController<IndexGridding> c = Robolectric.buildActivity(IndexGridding.class, LogInto(p)).setup();
		IndexGridding home = c.get();
		XListView lv = home.findViewById(R.id.LvData);
		Searched(home, null);
		lv.findViewById(R.id.xlistview_footer_content).performClick();
		Idle(20);
		Await(() -> Count(home) == 11);

		// Searching the same place by city gives its first page again.
		c.newIntent(Settings(home, R.id.IbNearby2));
		Searched(home, lv.getAdapter());
		assertEquals(10, Count(home));
		assertEquals("M10_" + t, Names(home).get(0));

		// A pull empties the list, and the finger scrolls it at once, while the pull's request runs.
		ListAdapter before = lv.getAdapter();
		home.onRefresh(); // as a pull lets go
		new Handler(Looper.getMainLooper()).postDelayed(() -> {
			assertEquals(0, Count(home));
			lv.scrollListBy(lv.getHeight());
		}, 10);
		Idle(10);
		Searched(home, before);
		assertEquals(10, Count(home));
	}

	@Test
	public void theBadgesShowTheSavedUnreadCountMsgTipOpensSessionsAndTheDrawerShowsTheMember() throws Exception {
		Intent open = LogInto(new Place());
		StorageData sd = new StorageData(RuntimeEnvironment.getApplication(), "UserInfo");
		sd.SetMsgTip("4");
		// The device's clock shows today (Robolectric's starts in 1970); the drawer's age counts from it.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		ShadowAlertDialog.reset();
		IndexGridding home = Robolectric.buildActivity(IndexGridding.class, open).setup().get();
		// Nobody else is at this place: the first page is empty.
		Await(() -> LatestDialog() != null);
		assertEquals(home.getString(R.string.NoMore), LatestDialog());

		View left = SlideLeftTest.Drawer(home);
		BadgeView badge = Badge(home.findViewById(R.id.MsgTip)), leftBadge = Badge(left.findViewById(R.id.LeftMsgTip));
		assertEquals("4", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("4", leftBadge.getText().toString());
		sd.SetMsgTip("0");
		home.sendBroadcast(new Intent("air.meiyo.intent.action.MessageTip"));
		Idle(0);
		assertEquals(View.GONE, badge.getVisibility());
		assertEquals(View.GONE, leftBadge.getVisibility());

		home.findViewById(R.id.MsgTip).performClick();
		assertEquals(SessionList.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// The drawer: the head image Login downloaded, the nickname and the age.
		DrawerLayout drawer = home.findViewById(R.id.main_drawer_layout);
		View pane = home.findViewById(R.id.main_left_drawer_layout);
		home.findViewById(R.id.Llayout).performClick();
		Frames(home);
		assertTrue(drawer.isDrawerOpen(pane));
		assertTrue(left.findViewById(R.id.HeadImg).getBackground() instanceof BitmapDrawable);
		assertEquals(sd.GetNickName(), ((TextView) left.findViewById(R.id.NickName)).getText().toString());
		assertEquals(home.getString(R.string.Comma) + (Year - 1990), ((TextView) left.findViewById(R.id.Age)).getText().toString());
		home.findViewById(R.id.Llayout).performClick();
		Frames(home);
		assertFalse(drawer.isDrawerOpen(pane));
	}
}
