/*
 * Exercises UserEdit against StubServer: each test launches the app, registers a new member, logs
 * in and opens UserEdit with an OpenType extra, "1" for the profile tab and "0" for the album. The
 * server's view of the member is read back through User, which posts the member number to the user
 * URL from UrlPara, so saves and deletes are checked on the server as well as on screen. Dialog
 * texts come from ShadowAlertDialog's latest dialog, reset before each action whose dialog is
 * checked. The album test follows a photo from the camera intent through ClipImg back to UserEdit,
 * fills the album to eight on the server, then deletes one and opens the viewer.
 */
package air.activity;

import static air.StubServer.Await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.StubServer;
import air.function.AsyncWeb;
import air.function.StorageData;
import air.function.UrlPara;
import air.zhiji.meiyo.R;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystem;

/** UserEdit against the stub server: the profile tab and its save, the album with add, delete and view. */
@RunWith(RobolectricTestRunner.class)
public class UserEditTest {
	@Before
	public void Phone() {
		// Runs before each test and registers RegTest.MediaProvider under the MediaStore
		// authority, so the activities' media store queries reach it.
		Robolectric.setupContentProvider(RegTest.MediaProvider.class, MediaStore.AUTHORITY);
	}

	/** Starts the app, registers a member with Fields and logs in; returns the member number. */
	private static String Member(Map<String, Object> Fields) throws Exception {
		// NewEmail gives each call a new address, so each test registers its own member; Fields
		// goes to Register unchanged, null included, and member_no is read from the data object of
		// its reply.
		IndexTest.Launch();
		String email = StubServer.NewEmail();
		String no = StubServer.Register(email, Fields).getJSONObject("data").getString("member_no");
		StubServer.LogIn(email, "secret1");
		return no;
	}

	private static Activity Open(String OpenType) {
		// OpenType "1" shows FileLayout and "0" shows AlbumLayout, as the tests check.
		return Robolectric.buildActivity(UserEdit.class, new Intent().putExtra("OpenType", OpenType)).setup().get();
	}

	/** The member as the server answers `user`. */
	private static JSONObject User(String No) throws Exception {
		ArrayList<NameValuePair> p = new ArrayList<>();
		p.add(new BasicNameValuePair("member_no", No));
		// PostData returns the reply body as a string; its data object holds the fields the tests
		// read, such as find_sex, nick_name and piclist.
		return new JSONObject(new AsyncWeb(RuntimeEnvironment.getApplication()).PostData(p, new UrlPara().JNIGetUser(), "UTF-8", 0)).getJSONObject("data");
	}

	private static String Text(Activity A, int Id) {
		return ((TextView) A.findViewById(Id)).getText().toString();
	}

	private static String Dialog() {
		// Fails with a NullPointerException when no dialog has appeared since the last reset, so
		// callers await a dialog or act first.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void profileShowsTheMemberSavesTheInterestAndSwitchesTabs() throws Exception {
		String no = Member(Map.of("nick_name", "Lena"));
		Activity edit = Open("1");
		// Waits until the server's profile is bound; the nick name is the one given at
		// registration.
		Await(() -> Text(edit, R.id.NickName).equals("Lena"));
		assertEquals(edit.getString(R.string.ClickEdit), Text(edit, R.id.MeiYoID));
		// The women's sex and the 1990 birth year are what Register gives a member when only
		// nick_name is passed.
		assertEquals(edit.getString(R.string.SimpleWomen), Text(edit, R.id.Sex));
		// The age counts from the device's clock, Robolectric's.
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		now.setTimeInMillis(ShadowSystem.currentTimeMillis());
		// With the GMT+8 year from Robolectric's clock, e.g. 2025, the expected age is 2025 - 1990
		// = 35.
		assertEquals(String.valueOf(now.get(Calendar.YEAR) - 1990), Text(edit, R.id.Age));
		// The album count label ends with a full-width parenthesised 1, the head image from
		// registration.
		assertTrue(Text(edit, R.id.AlubmNum), Text(edit, R.id.AlubmNum).endsWith("（1）"));
		assertEquals(View.VISIBLE, edit.findViewById(R.id.FileLayout).getVisibility());
		assertEquals(View.GONE, edit.findViewById(R.id.AlbumLayout).getVisibility());
		assertEquals(edit.getString(R.string.Men), Text(edit, R.id.InterestObject));

		// The interest menu lists three choices with MenOrWomen last; picking item 1 closes the
		// popup and shows Women.
		edit.findViewById(R.id.InterestObject).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = menu.getContentView().findViewById(R.id.listView);
		assertEquals(3, items.getAdapter().getCount());
		assertEquals(edit.getString(R.string.MenOrWomen), items.getAdapter().getItem(2));
		shadowOf(items).performItemClick(1);
		assertFalse(menu.isShowing());
		assertEquals(edit.getString(R.string.Women), Text(edit, R.id.InterestObject));

		// AmendLayout opens AmendMeiYoID; llWx and llCt switch between the album and profile
		// panels, each hiding the other.
		edit.findViewById(R.id.AmendLayout).performClick();
		assertEquals(AmendMeiYoID.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
		edit.findViewById(R.id.llWx).performClick();
		assertEquals(View.VISIBLE, edit.findViewById(R.id.AlbumLayout).getVisibility());
		assertEquals(View.GONE, edit.findViewById(R.id.FileLayout).getVisibility());
		edit.findViewById(R.id.llCt).performClick();
		assertEquals(View.GONE, edit.findViewById(R.id.AlbumLayout).getVisibility());
		assertEquals(View.VISIBLE, edit.findViewById(R.id.FileLayout).getVisibility());

		ShadowAlertDialog.reset();
		// Save shows AmendSuccessful and finishes the activity; the server then holds find_sex
		// "2", for the Women just picked, and the nick name unchanged.
		edit.findViewById(R.id.BtnFileSave).performClick();
		Await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(edit.getString(R.string.AmendSuccessful), Dialog());
		assertTrue(edit.isFinishing());
		assertEquals("2", User(no).getString("find_sex"));
		assertEquals("Lena", User(no).getString("nick_name"));

		// A failed reply (the server refuses a request without a member number) shows UnKnow.
		new StorageData(edit, "UserInfo").SetMemberNo("");
		// The empty member number is stored before a new UserEdit opens, so its load gets the
		// refusal, shows UnKnow and leaves that activity running.
		ShadowAlertDialog.reset();
		Activity failed = Open("1");
		Await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(failed.getString(R.string.UnKnow), Dialog());
		assertFalse(failed.isFinishing());
	}

	private static GridView Grid(Activity A) {
		return A.findViewById(R.id.ImageList);
	}

	/** Waits for the grid to show Cells cells and returns it. */
	private static GridView AwaitGrid(Activity A, int Cells) throws InterruptedException {
		GridView grid = Grid(A);
		// Both the adapter count and the laid-out child count must match, because Cell reads
		// children with getChildAt, which gives null for cells not yet laid out.
		Await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == Cells && grid.getChildCount() == Cells);
		return grid;
	}

	private static View Cell(GridView Grid, int Index, int Id) {
		return Grid.getChildAt(Index).findViewById(Id);
	}

	@Test
	public void albumAddsAPhotoThroughCameraAndClipImgThenDeletesAndViewsThem() throws Exception {
		String no = Member(null);
		Activity album = Open("0");
		assertEquals(View.VISIBLE, album.findViewById(R.id.AlbumLayout).getVisibility());
		// Two cells: the registration's head image and the add tile.
		GridView grid = AwaitGrid(album, 2);
		// The head image from the registration, marked as the default, then the add tile.
		Await(() -> Cell(grid, 0, R.id.HeadImg).getBackground() instanceof BitmapDrawable);
		assertEquals(View.VISIBLE, Cell(grid, 0, R.id.DefaultHeadImg).getVisibility());
		assertEquals(View.VISIBLE, Cell(grid, 0, R.id.DelHeadImg).getVisibility());
		// The add tile shows p_add_bg and has no delete button.
		assertEquals(R.drawable.p_add_bg, shadowOf(Cell(grid, 1, R.id.HeadImg).getBackground()).getCreatedFromResId());
		assertEquals(View.GONE, Cell(grid, 1, R.id.DelHeadImg).getVisibility());

		// A cancelled camera try first: the second try still writes to the temporary file.
		shadowOf(grid).performItemClick(1);
		// Item 0 of the chooser dialog starts the camera for a result; idling the main looper lets
		// the started activity be recorded.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowLooper.idleMainLooper();
		ShadowActivity.IntentForResult cancelled = shadowOf(album).getNextStartedActivityForResult();
		shadowOf(album).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null);
		shadowOf(grid).performItemClick(1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowLooper.idleMainLooper();
		ShadowActivity.IntentForResult shoot = shadowOf(album).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shoot.intent.getAction());
		Uri out = shoot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera is asked to write Temporary.jpg under MeiYo/Image; the test copies a blue
		// photo from StubServer.Photo there before answering RESULT_OK.
		assertTrue(out.getPath().endsWith("/MeiYo/Image/Temporary.jpg"));
		Files.copy(Path.of(StubServer.Photo(Color.BLUE)), Path.of(out.getPath()), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(album).receiveResult(shoot.intent, Activity.RESULT_OK, null);
		// The OK result finishes UserEdit and starts ClipImg with Page "1"; BtnGoOn on ClipImg
		// starts UserEdit again with the intent used to build the next activity.
		assertTrue(album.isFinishing());
		Intent toClip = shadowOf(album).getNextStartedActivity();
		assertEquals(ClipImg.class.getName(), toClip.getComponent().getClassName());
		assertEquals("1", toClip.getStringExtra("Page"));
		Activity clip = Robolectric.buildActivity(ClipImg.class, toClip).setup().get();
		ShadowLooper.idleMainLooper();
		clip.findViewById(R.id.BtnGoOn).performClick();
		Intent back = shadowOf(clip).getNextStartedActivity();
		assertEquals(UserEdit.class.getName(), back.getComponent().getClassName());

		Activity added = Robolectric.buildActivity(UserEdit.class, back).setup().get();
		// Three cells now: the head image, the added photo at index 1 without the default mark,
		// then the add tile.
		GridView addedGrid = AwaitGrid(added, 3);
		assertTrue(Cell(addedGrid, 1, R.id.HeadImg).getBackground() instanceof BitmapDrawable);
		assertEquals(View.GONE, Cell(addedGrid, 1, R.id.DefaultHeadImg).getVisibility());
		Await(() -> {
			// User throws checked exceptions, which the Await condition cannot, so they are
			// rethrown as AssertionError; the wait ends when piclist holds two photos.
			try {
				return User(no).getJSONArray("piclist").length() == 2;
			} catch (Exception Err) {
				throw new AssertionError(Err);
			}
		});

		// Six more on the server make eight: no add tile, and adding is refused.
		for (int i = 0; i < 6; i++) {
			// Each upload posts the member number and a gray photo as the "file" part to the head
			// image URL directly, so 2 + 6 = 8 photos are stored.
			Map<String, Object> fields = new HashMap<>();
			fields.put("member_no", no);
			new AsyncWeb(album).PostData(new UrlPara().JNIUserEditHeadImg(no), fields, StubServer.Photo(Color.GRAY), "file", "image/jpeg");
		}
		Activity full = Open("0");
		// Eight cells, all photos: the add tile is gone and the last cell has a delete button.
		GridView fullGrid = AwaitGrid(full, 8);
		assertEquals(View.VISIBLE, Cell(fullGrid, 7, R.id.DelHeadImg).getVisibility());
		ShadowAlertDialog.reset();
		// Saving with eight photos is refused with BeyondEightHeadImg.
		full.findViewById(R.id.BtnAlbumSave).performClick();
		assertEquals(full.getString(R.string.BeyondEightHeadImg), Dialog());

		ShadowAlertDialog.reset();
		// Deleting cell 7 first asks ConfirmDelete; after confirming, index 7 becomes the add tile
		// again and the server's piclist drops to 7.
		Cell(fullGrid, 7, R.id.DelHeadImg).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(full.getString(R.string.ConfirmDelete), Dialog());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Await(() -> Cell(fullGrid, 7, R.id.DelHeadImg).getVisibility() == View.GONE);
		assertEquals(R.drawable.p_add_bg, shadowOf(Cell(fullGrid, 7, R.id.HeadImg).getBackground()).getCreatedFromResId());
		assertEquals(7, User(no).getJSONArray("piclist").length());

		// Tapping photo 0 opens ImageListView at position 0 with a HeadImgListItems list of 8
		// entries, the grid's cell count.
		shadowOf(fullGrid).performItemClick(0);
		Intent view = shadowOf(full).getNextStartedActivity();
		assertEquals(ImageListView.class.getName(), view.getComponent().getClassName());
		assertEquals(0, view.getIntExtra("Position", -1));
		assertEquals(8, ((ArrayList<?>) view.getSerializableExtra("HeadImgListItems")).size());
	}

	@Test
	public void aDeleteChangesTheGridOnTheMainThreadAndItsThreadEnds() throws Exception {
		Member(null);
		Activity album = Open("0");
		GridView grid = AwaitGrid(album, 2);
		// Deletes the only photo of a two-cell grid.
		Cell(grid, 0, R.id.DelHeadImg).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The main looper runs until the dialog closes (after the click), then stays still until
		// the delete's thread has ended.
		while (confirm.isShowing())
			ShadowLooper.shadowMainLooper().runOneTask();
		// Polls for up to 15 seconds, every 20 ms, until no live thread has a class named
		// DelPicThread.
		long end = System.currentTimeMillis() + 15000;
		while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getClass().getSimpleName().equals("DelPicThread"))) {
			assertTrue("the delete's thread runs on", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
		// Still 2 after the thread has ended, because the main looper has not run since the dialog
		// closed; the grid's change comes on the main thread, which the wait for one cell lets
		// run, and the loading view is then hidden.
		assertEquals(2, grid.getAdapter().getCount());
		AwaitGrid(album, 1);
		assertEquals(View.GONE, album.findViewById(R.id.RlLoading).getVisibility());
	}
}
