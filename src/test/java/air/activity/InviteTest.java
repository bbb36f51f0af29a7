/*
 * Drives the Invite screen against a fake contacts provider that is registered before each test,
 * so the screen's phone-number query always gets the same five rows. Open builds the activity and
 * waits until every adapter row is laid out as a child view. It waits because Rows reads the row
 * views, not the adapter. Rows, Label and Started turn the screen into strings for the assertions.
 * The tests cover the listed contacts and their marks, the select-all toggle, search, the invite
 * button's count, the SMS sent on invite, and the screen each button starts next.
 */
package air.activity;

import static air.StubServer.Await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.zhiji.meiyo.R;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Invite: the phone's contacts with mobile numbers, selection, search, SMS invites, and the way on. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

	/** The phone's contacts, as the contacts provider answers the phone-number query. */
	public static class Contacts extends ContentProvider {
		/**
		 * Each row is a name then a number, and row i gets contact id i + 1. The expected lists
		 * hold only Anna, Bob and Eve, so Carl's prefixed number and Dora's five-digit one are the
		 * rows the screen is expected to leave out.
		 */
		static final String[][] Rows = { { "Anna", "13812345678" }, { "Carl", "+8613812345679" },
				{ "Bob", "15900001111" }, { "Dora", "12345" }, { "Eve", "18622223333" } };

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri U, String[] Projection, String Sel, String[] Args, String Order) {
			// The cursor has exactly the columns the caller asked for, in the caller's order, so
			// each row below is filled column by column; a column the switch does not know gets 0.
			MatrixCursor c = new MatrixCursor(Projection);
			// Eve has a photo id, but no photo can be read for her.
			if (U.getPath().endsWith("/photo")) return c;
			for (int i = 0; i < Rows.length; i++) {
				List<Object> row = new ArrayList<>();
				for (String column : Projection) {
					switch (column) {
						case ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME: row.add(Rows[i][0]); break;
						case ContactsContract.CommonDataKinds.Phone.NUMBER: row.add(Rows[i][1]); break;
						case ContactsContract.CommonDataKinds.Phone.CONTACT_ID: row.add(i + 1); break;
						// Only row index 4, Eve, reports photo id 1; every other row reports 0.
						case ContactsContract.CommonDataKinds.Photo.PHOTO_ID: row.add(i == 4 ? 1 : 0); break;
						default: row.add(0);
					}
				}
				c.addRow(row);
			}
			return c;
		}

		@Override
		public String getType(Uri U) {
			return null;
		}

		@Override
		public Uri insert(Uri U, ContentValues V) {
			return null;
		}

		@Override
		public int delete(Uri U, String S, String[] A) {
			return 0;
		}

		@Override
		public int update(Uri U, ContentValues V, String S, String[] A) {
			return 0;
		}
	}

	@Before
	public void Phone() {
		// Runs before each test, so every Invite built in the test has its contacts queries under
		// the contacts authority answered by Contacts.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	/** Opens Invite as an explicit intent does and waits for its list. */
	private static Activity Open() throws InterruptedException {
		Activity invite = Robolectric.buildActivity(Invite.class).setup().get();
		ListView list = invite.findViewById(R.id.LvData);
		// Waits until the adapter exists and the number of laid-out child rows equals its count;
		// Rows reads children, so an earlier read could miss rows.
		Await(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount());
		return invite;
	}

	/** Name of each row and whether it shows as selected. */
	private static String Rows(Activity Invite) {
		ListView list = Invite.findViewById(R.id.LvData);
		StringBuilder sb = new StringBuilder();
		// For example, Anna selected and Bob not gives "Anna+ Bob- "; the trim below drops the
		// final space.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			sb.append(((TextView) row.findViewById(R.id.ContactName)).getText())
					.append(row.findViewById(R.id.FriendIsChecked).getVisibility() == View.VISIBLE ? "+ " : "- ");
		}
		return sb.toString().trim();
	}

	private static String Label(Activity Invite, int Id) {
		return ((Button) Invite.findViewById(Id)).getText().toString();
	}

	private static String Started(Activity From) {
		// Takes the next intent off the shadow's queue, so a second call returns the one after it;
		// with nothing started, getComponent is called on null and throws.
		return shadowOf(From).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void mobileContactsAreListedSelectedAndCanBeToggledClearedAndSearched() throws Exception {
		Activity invite = Open();
		ListView list = invite.findViewById(R.id.LvData);
		assertEquals("Anna+ Bob+ Eve+", Rows(invite));
		// The invite button counts the selected rows, three here.
		assertEquals("Invite friends (3)", Label(invite, R.id.BtnAddFriend));

		// Position 1 is Bob, the second row shown.
		shadowOf(list).performItemClick(1);
		assertEquals("Anna+ Bob- Eve+", Rows(invite));
		assertEquals("Invite friends (2)", Label(invite, R.id.BtnAddFriend));

		// Cancel toggles: with all rows selected it clears every mark and takes the confirm label,
		// and the invite button shows the skip text instead of a count; a second click selects all
		// again.
		invite.findViewById(R.id.BtnCancel).performClick();
		Await(() -> Rows(invite).equals("Anna- Bob- Eve-"));
		assertEquals(invite.getString(R.string.ConfirmSeclect), Label(invite, R.id.BtnCancel));
		assertEquals(invite.getString(R.string.RegSkip), Label(invite, R.id.BtnAddFriend));
		invite.findViewById(R.id.BtnCancel).performClick();
		Await(() -> Rows(invite).equals("Anna+ Bob+ Eve+"));
		assertEquals(invite.getString(R.string.CancelSeclect), Label(invite, R.id.BtnCancel));
		assertEquals("Invite friends (3)", Label(invite, R.id.BtnAddFriend));

		EditText search = invite.findViewById(R.id.SearchName);
		// Only Eve's name matches, and the count drops to 1 because it counts only the selected
		// rows now shown; Anna and Bob keep their marks, as the full list afterwards shows.
		search.setText("e");
		Await(() -> Rows(invite).equals("Eve+"));
		assertEquals("Invite friends (1)", Label(invite, R.id.BtnAddFriend));
		search.setText("");
		Await(() -> Rows(invite).equals("Anna+ Bob+ Eve+"));
	}

	@Test
	public void anotherSearchFindsAmongAllContactsAndKeepsTheirSelection() throws Exception {
		Activity invite = Open();
		EditText search = invite.findViewById(R.id.SearchName);
		search.setText("Ev");
		Await(() -> Rows(invite).equals("Eve+"));
		// Unmarks Eve, the only row the search shows.
		shadowOf((ListView) invite.findViewById(R.id.LvData)).performItemClick(0);
		search.setText("b");
		// Bob still has his mark, and the count covers only him.
		Await(() -> Rows(invite).equals("Bob+"));
		assertEquals("Invite friends (1)", Label(invite, R.id.BtnAddFriend));
		search.setText("Eve");
		// Eve comes back unmarked, so her selection survived two searches; with no shown row
		// selected, the button shows the skip text.
		Await(() -> Rows(invite).equals("Eve-"));
		assertEquals(invite.getString(R.string.RegSkip), Label(invite, R.id.BtnAddFriend));
	}

	@Test
	public void addFriendTextsTheSelectedContactsThenShowsInviteSendMsg() throws Exception {
		Activity invite = Open();
		// Position 2 is Eve; Anna and Bob stay selected.
		shadowOf((ListView) invite.findViewById(R.id.LvData)).performItemClick(2);
		invite.findViewById(R.id.BtnAddFriend).performClick();
		// Waits until the activity finishes before reading the started screen and the last SMS.
		Await(invite::isFinishing);
		assertEquals(InviteSendMsg.class.getName(), Started(invite));
		// Eve was left out, so Bob's is the last invite sent.
		assertEquals("15900001111", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
	}

	@Test
	public void skipOrNoneSelectedGoOnToIndexGriddingAndInviteSendMsgLeadsBackOrOn() throws Exception {
		// Each case builds its own activity, because each click finishes the activity it is made
		// on.
		Activity skipped = Open();
		skipped.findViewById(R.id.RegSkip).performClick();
		assertTrue(skipped.isFinishing());
		assertEquals(IndexGridding.class.getName(), Started(skipped));

		Activity none = Open();
		// Clearing every mark first makes the invite button act as skip.
		none.findViewById(R.id.BtnCancel).performClick();
		none.findViewById(R.id.BtnAddFriend).performClick();
		assertTrue(none.isFinishing());
		assertEquals(IndexGridding.class.getName(), Started(none));

		Activity sent = Robolectric.buildActivity(InviteSendMsg.class).setup().get();
		sent.findViewById(R.id.IbBack).performClick();
		assertTrue(sent.isFinishing());
		assertEquals(Invite.class.getName(), Started(sent));
		// A fresh InviteSendMsg, because the first one has finished.
		sent = Robolectric.buildActivity(InviteSendMsg.class).setup().get();
		sent.findViewById(R.id.BtnGoOn).performClick();
		assertTrue(sent.isFinishing());
		assertEquals(IndexGridding.class.getName(), Started(sent));
	}
}
