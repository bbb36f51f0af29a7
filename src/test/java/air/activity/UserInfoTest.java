/*
 * Opens UserInfo for members registered on StubServer, using IndexGriddingTest's Place, Member,
 * LogInto and Year to set a location, register members and log in. The first test stores two
 * unread messages from the viewed member through WriteDataBase and checks the profile fields and
 * the big head image. It then checks that BtnChat clears those unread messages and starts Chat
 * with the member's extras, that MsgTip opens SessionList, and that IvMove finishes the activity.
 * The second test registers a member with an empty birth year, checks the empty ages and waits
 * until UserInfo's DownloadImageThread has ended.
 */
package air.activity;

import static air.StubServer.Await;
import static air.activity.IndexGriddingTest.Member;
import static air.activity.IndexGriddingTest.Year;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.StubServer;
import air.function.StorageData;
import air.function.WriteDataBase;
import air.zhiji.meiyo.R;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A member's profile from the stub server: its fields, the big head image, and Chat, sessions and close. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {
	private static String Text(UserInfo U, int Id) {
		return ((TextView) U.findViewById(Id)).getText().toString();
	}

	@Test
	public void theProfileShowsTheMemberAndItsBigHeadImageChatMarksItsMessagesRead() throws Exception {
		IndexGriddingTest.Place p = new IndexGriddingTest.Place();
		String nick = "U" + System.nanoTime();
		// The member sits 0.09 degrees of latitude north of the logged-in place, about 111.2 km ×
		// 0.09 ≈ 10.0 km, which the Km check allows as 9.5 to 10.4.
		JSONObject m = Member(nick, "1", 1990, p.Prov, p.City, p.Lng, p.Lat + 0.09); // born 20 May, seeks men
		String no = m.getString("member_no");
		IndexGriddingTest.LogInto(p);
		String me = new StorageData(RuntimeEnvironment.getApplication(), "UserInfo").GetMemberNo();
		// Two messages from that member, stored as the receiving side stores them.
		WriteDataBase wdb = new WriteDataBase(RuntimeEnvironment.getApplication());
		// from and to carry the sender and receiver keys WriteMsgHistory reads; each message gets
		// its own tag built from the unique nick, so the two count as two unread from no to me.
		HashMap<String, Object> from = new HashMap<>(), to = new HashMap<>();
		from.put("FromID", no);
		from.put("FromName", nick);
		from.put("FromHeadImg", "");
		from.put("FromSex", "1");
		to.put("ToID", me);
		to.put("ToName", "me");
		to.put("ToHeadImg", "");
		to.put("ToSex", "2");
		for (String tag : new String[] { "T1" + nick, "T2" + nick })
			wdb.WriteMsgHistory(from, to, "", "", "", "", "", "", "1", "0", tag, "hello", "1", tag);
		assertEquals(2, wdb.UnReadMsgCount(no, me));

		// The extras are the member number and the default_photo from registration; the head image
		// is then awaited at 240 px wide.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), UserInfo.class)
				.putExtra("ToID", no).putExtra("HeadImg", m.getString("default_photo"));
		UserInfo u = Robolectric.buildActivity(UserInfo.class, open).setup().get();
		// The big head image (240 px, not the 200 px small copy) replaces the placeholder.
		Await(() -> {
			Drawable bg = u.findViewById(R.id.HeadImg).getBackground();
			return bg instanceof BitmapDrawable && ((BitmapDrawable) bg).getBitmap().getWidth() == 240;
		});
		// Once the download is done the progress text stands at 100% and the progress and loading
		// views are hidden.
		assertEquals("100%", Text(u, R.id.TvProgress));
		assertEquals(View.GONE, u.findViewById(R.id.TvProgress).getVisibility());
		assertEquals(View.GONE, u.findViewById(R.id.ImgProgress).getVisibility());
		assertEquals(View.GONE, u.findViewById(R.id.RlLoading).getVisibility());
		assertEquals(nick, Text(u, R.id.NickName));
		// Year comes from IndexGriddingTest, so the age is Year - 1990, e.g. 2025 - 1990 = 35.
		assertEquals(String.valueOf(Year - 1990), Text(u, R.id.Age));
		assertEquals(p.Prov, Text(u, R.id.Province));
		assertEquals(p.City, Text(u, R.id.City));
		// The regex accepts 9.5 to 10.4 followed by the Kilometer string, a band around the 0.09
		// degree offset.
		assertTrue(Text(u, R.id.Km), Text(u, R.id.Km).matches("(9\\.[5-9]|10\\.[0-4])" + u.getString(R.string.Kilometer)));
		assertEquals(R.drawable.man_c_ioc, shadowOf(u.findViewById(R.id.Sex).getBackground()).getCreatedFromResId());
		assertEquals(nick, Text(u, R.id.SecondName));
		assertEquals(u.getString(R.string.SimpleMen), Text(u, R.id.SecondSex));
		assertEquals((Year - 1990) + u.getString(R.string.Years), Text(u, R.id.SecondAge));
		// The constellation text matches the birthday Member sets.
		assertEquals("金牛座", Text(u, R.id.Constellation));
		assertEquals(u.getString(R.string.Men), Text(u, R.id.SecondFindSex));
		assertEquals(p.Prov, Text(u, R.id.SecondPrivince));

		// BtnChat marks the member's two stored messages read before starting Chat with ToID,
		// ToName, ToHeadImg (the default_photo) and ToSex "1".
		u.findViewById(R.id.BtnChat).performClick();
		assertEquals(0, wdb.UnReadMsgCount(no, me));
		Intent chat = shadowOf(u).getNextStartedActivity();
		assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
		assertEquals(no, chat.getStringExtra("ToID"));
		assertEquals(nick, chat.getStringExtra("ToName"));
		assertEquals(m.getString("default_photo"), chat.getStringExtra("ToHeadImg"));
		assertEquals("1", chat.getStringExtra("ToSex"));
		u.findViewById(R.id.MsgTip).performClick();
		assertEquals(SessionList.class.getName(), shadowOf(u).getNextStartedActivity().getComponent().getClassName());
		u.findViewById(R.id.IvMove).performClick();
		assertTrue(u.isFinishing());
	}

	@Test
	public void aProfileWithNoBirthYearShowsNoAgeAndTheDownloadThreadEnds() throws Exception {
		IndexGriddingTest.LogInto(new IndexGriddingTest.Place());
		String nick = "Y" + System.nanoTime();
		Map<String, Object> f = new HashMap<>();
		f.put("nick_name", nick);
		// An empty birth_year must give empty Age and SecondAge, while the Constellation text is
		// the same string as in the first test.
		f.put("birth_year", "");
		JSONObject m = StubServer.Register(StubServer.NewEmail(), f).getJSONObject("data");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), UserInfo.class)
				.putExtra("ToID", m.getString("member_no")).putExtra("HeadImg", m.getString("default_photo"));
		UserInfo u = Robolectric.buildActivity(UserInfo.class, open).setup().get();
		Await(() -> Text(u, R.id.NickName).equals(nick));
		assertEquals("", Text(u, R.id.Age));
		assertEquals("", Text(u, R.id.SecondAge));
		assertEquals("金牛座", Text(u, R.id.Constellation));
		// Waits until no live thread's class name is UserInfo's nested DownloadImageThread, so the
		// download thread ends for this profile too.
		Await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().equals(UserInfo.class.getName() + "$DownloadImageThread")));
	}
}
