/*
 * Drives the SessionList activity under Robolectric, with messages sent by ChatPeer instances to a
 * member logged in through ChatTest.LogIn, and checks its rows, badges, taps and three-item menu.
 * Each test first waits, through StubServer.Await, until the unread tip stored in the "UserInfo"
 * StorageData equals the number of messages sent, so the activity opens only after they are
 * stored. The static helpers read the list through its adapter: Row binds a fresh view, Badge
 * looks for a BadgeView beside the target in the same parent, and Menu clicks MoreTip and then an
 * item of the latest popup. The last test counts broadcast receivers nested in SessionList across
 * lifecycle steps.
 */
package air.activity;

import static air.StubServer.Await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.function.StorageData;
import air.function.WriteDataBase;
import air.widget.BadgeView;
import air.zhiji.meiyo.R;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

/** SessionList: one row per conversation of a member logged in through the app, and its menu. */
@RunWith(RobolectricTestRunner.class)
public class SessionListTest {

	static ListView List(SessionList sl) {
		return (ListView) sl.findViewById(R.id.SeesionList);
	}

	/**
	 * Returns -1 while no adapter is set, so Open can wait for an adapter with Count >= 0, and an
	 * empty list then reads as 0 rather than -1.
	 */
	static int Count(SessionList sl) {
		ListAdapter A = List(sl).getAdapter();
		return A == null ? -1 : A.getCount();
	}

	/** Row i as the list binds it. */
	static View Row(SessionList sl, int i) {
		// getView with a null convertView inflates and binds a new row on each call, so a row read
		// after a change shows the adapter's data at that moment, not a view already on screen.
		ListView Lv = List(sl);
		return Lv.getAdapter().getView(i, null, Lv);
	}

	static String Text(View Row, int Id) {
		return ((TextView) Row.findViewById(Id)).getText().toString();
	}

	/** The unread badge over a view, or "" when it is hidden. */
	static String Badge(View Target) {
		// The first BadgeView child of the target's parent decides the result; a parent without
		// one fails the test.
		ViewGroup Frame = (ViewGroup) Target.getParent();
		for (int i = 0; i < Frame.getChildCount(); i++) {
			if (Frame.getChildAt(i) instanceof BadgeView)
				return Frame.getChildAt(i).getVisibility() == View.VISIBLE ? ((TextView) Frame.getChildAt(i)).getText().toString() : "";
		}
		throw new AssertionError("no badge");
	}

	static SessionList Open() throws InterruptedException {
		SessionList sl = Robolectric.buildActivity(SessionList.class).setup().get();
		// Waits until the list has an adapter, so callers never read -1 from Count.
		Await(() -> Count(sl) >= 0);
		return sl;
	}

	/** Clicks item i of the menu that MoreTip opened. */
	static void Menu(SessionList sl, int i) {
		// Each call reopens the popup and takes the latest one from the application shadow; item 0
		// marks all read, 1 enters delete mode and 2 deletes all, as the tests below use them.
		sl.findViewById(R.id.MoreTip).performClick();
		PopupWindow Pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(Pw.isShowing());
		ListView Items = (ListView) Pw.getContentView().findViewById(R.id.listView);
		assertEquals(3, Items.getAdapter().getCount());
		Items.performItemClick(Items.getAdapter().getView(i, null, Items), i, i);
	}

	@Test
	public void rowsShowEachConversationWithItsUnreadCountAndATapReadsItAndOpensChat() throws Exception {
		String me = ChatTest.LogIn();
		ChatPeer bea = new ChatPeer(), cal = new ChatPeer();
		long now = System.currentTimeMillis();
		bea.SendText(me, "Me", "Hi [emoji_85]", now - 2000);
		cal.SendText(me, "Me", "one", now - 1000);
		cal.SendText(me, "Me", "two", now);
		StorageData sd = new StorageData(RuntimeEnvironment.getApplication(), "UserInfo");
		// Three messages in all, one from bea and two from cal, so the total tip becomes "3" once
		// they are stored.
		Await(() -> "3".equals(sd.GetMsgTip()));

		SessionList sl = Open();
		// Row 0 is cal because cal's last message (now) is newer than bea's (now - 2000); its
		// content is that last message, "two", and its badge counts cal's 2 unread.
		assertEquals(2, Count(sl));
		View row = Row(sl, 0);
		assertEquals(cal.Name, Text(row, R.id.NickName));
		assertEquals("two", Text(row, R.id.Content));
		assertEquals("2", Badge(row.findViewById(R.id.HeadImg)));
		assertTrue(row.findViewById(R.id.HeadImg).getBackground() instanceof BitmapDrawable);
		assertTrue(Text(row, R.id.DifferTime).length() > 0);
		// RecordDel stays hidden outside delete mode.
		assertEquals(View.GONE, row.findViewById(R.id.RecordDel).getVisibility());
		row = Row(sl, 1);
		assertEquals(bea.Name, Text(row, R.id.NickName));
		CharSequence content = ((TextView) row.findViewById(R.id.Content)).getText();
		assertEquals("Hi [emoji_85]", content.toString());
		// The text keeps the raw bracketed token but carries exactly one ImageSpan.
		assertEquals(1, ((Spanned) content).getSpans(0, content.length(), ImageSpan.class).length);
		assertEquals("1", Badge(row.findViewById(R.id.HeadImg)));
		// The drawer's LeftMsgTip badge shows the total over all rows, 2 + 1 = 3.
		assertEquals("3", Badge(sl.findViewById(R.id.LeftMsgTip)));

		// Tapping bea's row takes bea's 1 unread off the total (3 - 1 = 2), zeroes bea's unread
		// count in the database and starts Chat with the peer's id, name, head image and sex as
		// extras.
		List(sl).performItemClick(row, 1, 1);
		assertEquals("2", sd.GetMsgTip());
		assertEquals(0, new WriteDataBase(sl).UnReadMsgCount(bea.No, me));
		Intent chat = shadowOf(sl).getNextStartedActivity();
		assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
		assertEquals(bea.No, chat.getStringExtra("ToID"));
		assertEquals(bea.Name, chat.getStringExtra("ToName"));
		assertEquals(bea.Head, chat.getStringExtra("ToHeadImg"));
		assertEquals(bea.Sex, chat.getStringExtra("ToSex"));
	}

	@Test
	public void aMessageOfTheSameDayAYearAgoShowsItsDate() throws Exception {
		String me = ChatTest.LogIn();
		Calendar then = Calendar.getInstance();
		then.add(Calendar.YEAR, -1);
		// The same day a year back, so the DifferTime text must be the full "MM-dd HH:mm" form in
		// the default locale.
		new ChatPeer().SendText(me, "Me", "old", then.getTimeInMillis());
		StorageData sd = new StorageData(RuntimeEnvironment.getApplication(), "UserInfo");
		Await(() -> "1".equals(sd.GetMsgTip()));
		assertEquals(new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(then.getTime()), Text(Row(Open(), 0), R.id.DifferTime));
	}

	@Test
	public void menuMarksAllReadDeletesOneInDeleteModeOrAllAndTheListReloadsOnAMessage() throws Exception {
		String me = ChatTest.LogIn();
		ChatPeer bea = new ChatPeer(), cal = new ChatPeer();
		long now = System.currentTimeMillis();
		bea.SendText(me, "Me", "from Bea", now - 1000);
		cal.SendText(me, "Me", "from Cal", now);
		StorageData sd = new StorageData(RuntimeEnvironment.getApplication(), "UserInfo");
		Await(() -> "2".equals(sd.GetMsgTip()));
		// The device shows this app in front (SessionList asks before it reloads).
		ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
		front.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), SessionList.class);
		// setTasks replaces the shadow's task list, so the running-task query that SessionList
		// makes sees this one task with SessionList on top.
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(front));

		SessionList sl = Open();
		assertEquals(2, Count(sl));
		Menu(sl, 0);
		// Mark all read sets the tip to "0" and hides the drawer badge at once; the row badges
		// hide once the list rebinds, which is awaited.
		assertEquals("0", sd.GetMsgTip());
		assertEquals("", Badge(sl.findViewById(R.id.LeftMsgTip)));
		Await(() -> "".equals(Badge(Row(sl, 0).findViewById(R.id.HeadImg))) && "".equals(Badge(Row(sl, 1).findViewById(R.id.HeadImg))));

		// A new message reloads the list and updates the drawer's badge.
		bea.SendText(me, "Me", "again", System.currentTimeMillis());
		// bea's new message makes bea's conversation the newest, so it moves to row 0 with 1
		// unread and the drawer badge shows 1.
		Await(() -> "again".equals(Text(Row(sl, 0), R.id.Content)) && "1".equals(Badge(sl.findViewById(R.id.LeftMsgTip))));
		assertEquals(bea.Name, Text(Row(sl, 0), R.id.NickName));
		assertEquals("1", Badge(Row(sl, 0).findViewById(R.id.HeadImg)));

		// Delete mode: each row has its delete button; Cal's conversation goes, history and all.
		Menu(sl, 1);
		// Delete mode swaps MoreTip for RightComplate.
		assertEquals(View.VISIBLE, sl.findViewById(R.id.RightComplate).getVisibility());
		assertEquals(View.GONE, sl.findViewById(R.id.MoreTip).getVisibility());
		Await(() -> Row(sl, 1).findViewById(R.id.RecordDel).getVisibility() == View.VISIBLE);
		View calRow = Row(sl, 1);
		assertEquals(cal.Name, Text(calRow, R.id.NickName));
		// Deleting cal's row drops it from the adapter at once, before RightComplate ends delete
		// mode.
		calRow.findViewById(R.id.RecordDel).performClick();
		assertEquals(1, Count(sl));
		sl.findViewById(R.id.RightComplate).performClick();
		assertEquals(View.VISIBLE, sl.findViewById(R.id.MoreTip).getVisibility());
		Await(() -> Count(sl) == 1 && Row(sl, 0).findViewById(R.id.RecordDel).getVisibility() == View.GONE);
		assertEquals(bea.Name, Text(Row(sl, 0), R.id.NickName));
		// A fresh SessionList still shows one row, so cal's stored conversation was deleted too.
		assertEquals(1, Count(Open()));

		// Delete all.
		Menu(sl, 2);
		// Delete all empties the list, resets the tip to "0" and leaves no unread messages for me
		// in the database, also seen by a fresh activity.
		assertEquals(0, Count(sl));
		assertEquals("0", sd.GetMsgTip());
		assertEquals(0, Count(Open()));
		assertEquals(0, new WriteDataBase(sl).UnReadMsgCount(me));
	}

	@Test
	public void withNoConversationsTheListIsEmptyAndDeleteAllKeepsItEmpty() throws Exception {
		ChatTest.LogIn();
		SessionList sl = Open();
		// An adapter exists even with no conversations, so the count is 0 rather than -1, and
		// delete all on it keeps 0.
		assertEquals(0, Count(sl));
		Menu(sl, 2);
		assertEquals(0, Count(sl));
	}

	static int Receivers() {
		int n = 0;
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
			n += w.broadcastReceiver.getClass().getEnclosingClass() == SessionList.class ? 1 : 0;
		return n;
	}

	@Test
	public void resumingAgainAfterChatKeepsOnePairOfReceiversAndLeavingRemovesThem() throws Exception {
		ChatTest.LogIn();
		ActivityController<SessionList> c = Robolectric.buildActivity(SessionList.class).setup();
		// Two extra pause and resume cycles must still leave exactly two such receivers, and
		// pause, stop and destroy must leave none.
		c.pause().resume().pause().resume();
		assertEquals(2, Receivers());
		c.pause().stop().destroy();
		assertEquals(0, Receivers());
	}
}
