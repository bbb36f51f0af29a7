/*
 * Drives AmendMeiYoID against the stub server in three rounds: one member claims an ID; a second
 * member asking for the same ID gets an alert and stores none; then the second member takes a
 * fresh ID, which is stored and then works as a login name.
 */
package air.activity;

import static air.StubServer.Await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.StubServer;
import air.function.StorageData;
import air.zhiji.meiyo.R;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** AmendMeiYoID against the stub server: a taken ID is refused, a free one is stored and logs in. */
@RunWith(RobolectricTestRunner.class)
public class AmendMeiYoIDTest {

	/** Saves the member as Login saves it (no MeiYo ID yet), opens AmendMeiYoID and sends Id. */
	private static Activity Send(JSONObject Member, String Id) {
		StorageData sd = new StorageData(RuntimeEnvironment.getApplication(), "UserInfo");
		sd.SetMemberNo(Member.optString("member_no"));
		sd.SetSex(Member.optString("sex"));
		// The ID is stored as the string "null", not a Java null, and the later asserts compare
		// against that same string.
		sd.SetMeiYoID("null");
		Activity amend = Robolectric.buildActivity(AmendMeiYoID.class).setup().get();
		EditText field = amend.findViewById(R.id.MeiYoID);
		assertEquals(amend.getString(R.string.ClickEdit), field.getText().toString());
		field.setText(Id);
		amend.findViewById(R.id.BtnGoOn).performClick();
		return amend;
	}

	private static int Icon(Activity Amend) {
		// Index 2 of getCompoundDrawables is the right-hand drawable, and its source resource
		// shows the check's outcome. A result of 0 means no icon yet, which the Await calls poll
		// on.
		Drawable right = ((EditText) Amend.findViewById(R.id.MeiYoID)).getCompoundDrawables()[2];
		return right == null ? 0 : shadowOf(right).getCreatedFromResId();
	}

	@Test
	public void takenIdIsRefusedAndFreeIdIsStoredAndLogsIn() throws Exception {
		// A base-36 tag from nanoTime makes these IDs unique to this run, so the first claim
		// cannot hit an ID already taken.
		String tag = Long.toString(System.nanoTime(), 36);
		JSONObject other = StubServer.Register(StubServer.NewEmail(), null).getJSONObject("data");
		Activity first = Send(other, "taken" + tag);
		Await(() -> Icon(first) != 0);
		assertEquals(R.drawable.id_ok_ioc_press, Icon(first));

		String email = StubServer.NewEmail();
		JSONObject member = StubServer.Register(email, null).getJSONObject("data");
		// Resetting the shadow's dialog record keeps getLatestAlertDialog null until this screen
		// shows one, so the Await waits for the refusal itself.
		ShadowAlertDialog.reset();
		Activity refused = Send(member, "taken" + tag);
		Await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("This MeiYo ID is already taken.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(R.drawable.id_gb_ioc_press, Icon(refused));
		// The refusal must leave the stored ID at the "null" that Send wrote.
		assertEquals("null", new StorageData(refused, "UserInfo").GetMeiYoID());

		ShadowAlertDialog.reset();
		Activity stored = Send(member, "free" + tag);
		Await(() -> Icon(stored) != 0);
		assertEquals(R.drawable.id_ok_ioc_press, Icon(stored));
		assertEquals("free" + tag, new StorageData(stored, "UserInfo").GetMeiYoID());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		stored.findViewById(R.id.NavBack).performClick();
		assertTrue(stored.isFinishing());

		// Logging in with the new ID as the user name and then matching member numbers shows that
		// the server tied the ID to this member.
		StubServer.LogIn("free" + tag, "secret1");
		assertEquals(member.getString("member_no"), new StorageData(stored, "UserInfo").GetMemberNo());
	}
}
