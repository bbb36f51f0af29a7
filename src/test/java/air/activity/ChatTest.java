/*
 * Tests pair a member logged in through the app with a ChatPeer on the relay, and read the results
 * back from the Chat screen's list. LogIn and Open set up a conversation. List, Count, Item, Row,
 * Text and Shown read the list, binding rows afresh so they show the items' current state. Touch,
 * Tap and Page drive gestures and the emoji grid. Shoot, SendFromAlbum and Confirm feed pictures
 * in through activity results, and Recording and Centre support the hold-to-talk test. Background
 * replies are waited for with Await, or by stepping the main looper one task at a time when
 * intermediate states matter.
 */
package air.activity;

import static air.StubServer.Await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.StubServer;
import air.function.MyApplication;
import air.function.StorageData;
import air.function.WriteDataBase;
import air.model.ChatMsgEntity;
import air.zhiji.meiyo.R;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Chat between a member logged in through the app (Login, its notify listener, TCChatManager) and
 * a peer on the stub server's relay: text, emoji, image and voice both ways, the history, and the
 * notification of a received message.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/** Registers a new member and logs it in through Login; returns its member number. */
	static String LogIn() throws Exception {
		String Email = StubServer.NewEmail();
		// The member_no in the registration reply's data object is the id that peers put in toId
		// to reach this member.
		String No = StubServer.Register(Email, null).getJSONObject("data").getString("member_no");
		StubServer.LogIn(Email, "secret1");
		return No;
	}

	/** Opens Chat with the peer as SessionList and UserInfo open it, and waits for its history. */
	static Chat Open(ChatPeer Peer) throws InterruptedException {
		// These four extras are the ones the notification test finds in the notification's intent
		// as well.
		return Open(new Intent().putExtra("ToID", Peer.No).putExtra("ToName", Peer.Name)
				.putExtra("ToHeadImg", Peer.Head).putExtra("ToSex", Peer.Sex));
	}

	static Chat Open(Intent Ai) throws InterruptedException {
		Chat chat = Robolectric.buildActivity(Chat.class, Ai).setup().get();
		// A non-null adapter is the sign that the history has loaded. Count, Item and Row
		// dereference the adapter and would fail before then.
		Await(() -> List(chat).getAdapter() != null);
		return chat;
	}

	static ListView List(Chat chat) {
		return (ListView) chat.findViewById(R.id.Chat);
	}

	static int Count(Chat chat) {
		return List(chat).getAdapter().getCount();
	}

	static ChatMsgEntity Item(Chat chat, int i) {
		return (ChatMsgEntity) List(chat).getAdapter().getItem(i);
	}

	/** Row i as the list binds it. */
	static View Row(Chat chat, int i) {
		ListView Lv = List(chat);
		// A null convertView makes the adapter build a fresh view, so no state is carried over
		// from an earlier binding.
		return Lv.getAdapter().getView(i, null, Lv);
	}

	static CharSequence Text(View Row) {
		return ((TextView) Row.findViewById(R.id.ChatContent)).getText();
	}

	/**
	 * Gives View.VISIBLE, INVISIBLE or GONE; it throws if the row has no view with that id.
	 */
	static int Shown(View Row, int Id) {
		return Row.findViewById(Id).getVisibility();
	}

	static String Folder(Context Ctx, boolean Audio) {
		MyApplication Mal = (MyApplication) Ctx.getApplicationContext();
		// The folder is the root path, then the app's file path, then the audio or image folder.
		// Tests compare stored and downloaded paths against this prefix.
		return Mal.GetRootFilePath() + Mal.GetFilePath() + (Audio ? Mal.GetAudioFilePath() : Mal.GetImgFilePath());
	}

	/** The one ImageSpan of a text, as [start, end]. */
	static int[] Emoji(CharSequence Text) {
		// Fails unless there is exactly one span. For "Hi [emoji_85]" it gives {3, 13}, the ten
		// characters of the tag.
		ImageSpan[] Spans = ((Spanned) Text).getSpans(0, Text.length(), ImageSpan.class);
		assertEquals(1, Spans.length);
		return new int[] {((Spanned) Text).getSpanStart(Spans[0]), ((Spanned) Text).getSpanEnd(Spans[0])};
	}

	@Test
	public void sendShowsSentAtThePeerAndAnUnknownReceiverFailsWithRetry() throws Exception {
		String me = LogIn();
		ChatPeer peer = new ChatPeer();
		Chat chat = Open(peer);
		assertEquals(peer.Name, ((TextView) chat.findViewById(R.id.ChatObject)).getText().toString());
		assertEquals(0, Count(chat));

		EditText input = (EditText) chat.findViewById(R.id.EtContect);
		input.setText("Hello there");
		// Non-empty input shows the text send button and hides the voice button. Sending empties
		// the box and brings the voice button back.
		assertEquals(View.VISIBLE, chat.findViewById(R.id.BtnSendText).getVisibility());
		assertEquals(View.GONE, chat.findViewById(R.id.BtnSendVoice).getVisibility());
		chat.findViewById(R.id.BtnSendText).performClick();
		assertEquals("", input.getText().toString());
		assertEquals(View.VISIBLE, chat.findViewById(R.id.BtnSendVoice).getVisibility());

		// Reading the message at the peer proves the relay delivered it, and shows the app filled
		// fromId, toId, the body and MsgType "1".
		JSONObject got = peer.NextMessage();
		assertEquals(me, got.getString("fromId"));
		assertEquals(peer.No, got.getString("toId"));
		assertEquals("Hello there", got.getJSONArray("bodies").getJSONObject(0).getString("content"));
		assertEquals("1", got.getJSONObject("msgExtend").getString("MsgType"));
		// A GetIsSend of "1" marks a delivered row, and "2" a failed one, as the retry case below
		// shows. A delivered row shows neither the status nor the retry icon.
		Await(() -> Count(chat) == 1 && "1".equals(Item(chat, 0).GetIsSend()));
		View row = Row(chat, 0);
		assertEquals("Hello there", Text(row).toString());
		assertFalse(Item(chat, 0).GetIsComMsg());
		assertEquals(View.GONE, Shown(row, R.id.SendStatus));
		assertEquals(View.GONE, Shown(row, R.id.IsRetry));
		// Tapping a text row opens nothing.
		while (shadowOf(chat).getNextStartedActivity() != null)
			continue;
		// Activities started earlier were drained first, so a null after the tap means the tap
		// itself started nothing.
		List(chat).performItemClick(row, 0, 0);
		assertNull(shadowOf(chat).getNextStartedActivity());

		// Nobody has member number 1: the relay refuses, the row shows retry, and so does the
		// stored history when the conversation is opened again.
		Intent nobody = new Intent().putExtra("ToID", "1").putExtra("ToName", "Nobody").putExtra("ToHeadImg", "").putExtra("ToSex", "2");
		Chat lost = Open(nobody);
		((EditText) lost.findViewById(R.id.EtContect)).setText("Anyone?");
		lost.findViewById(R.id.BtnSendText).performClick();
		Await(() -> Count(lost) == 1 && "2".equals(Item(lost, 0).GetIsSend()));
		row = Row(lost, 0);
		assertEquals(View.VISIBLE, Shown(row, R.id.IsRetry));
		assertEquals(View.GONE, Shown(row, R.id.SendStatus));
		// A fresh Chat reads the stored history, so the failed state and its retry icon were
		// saved, not only held in the first screen.
		Chat again = Open(nobody);
		assertEquals(1, Count(again));
		assertEquals("Anyone?", Text(Row(again, 0)).toString());
		assertEquals(View.VISIBLE, Shown(Row(again, 0), R.id.IsRetry));
		// The failed send to the other member left the earlier delivered message to the peer as it
		// was.
		assertEquals("1", Item(Open(peer), 0).GetIsSend());
	}

	@Test
	public void historyShowsTheNewestTwentyPullingLoadsOlderAndAReceivedMessageJoins() throws Exception {
		String me = LogIn();
		ChatPeer peer = new ChatPeer();
		// Send times begin an hour back, one second apart, so m0 to m24 have a fixed order and are
		// all older than anything sent later.
		long start = System.currentTimeMillis() - 3600_000;
		for (int i = 0; i < 25; i++)
			peer.SendText(me, "Me", "m" + i, start + i * 1000);
		StorageData sd = new StorageData(RuntimeEnvironment.getApplication(), "UserInfo");
		// The unread tip is a string count. Waiting for "25" makes sure all messages arrived
		// before Chat loads its history.
		Await(() -> "25".equals(sd.GetMsgTip()));

		Chat chat = Open(peer);
		// Only the newest twenty show: 25 - 20 = 5, so item 0 is m5 and item 19 is m24.
		assertEquals(20, Count(chat));
		for (int i = 0; i < 20; i++) {
			assertEquals("m" + (i + 5), Item(chat, i).GetMsg());
			assertTrue(Item(chat, i).GetIsComMsg());
		}
		assertEquals("m24", Text(Row(chat, 19)).toString());

		// The user scrolls to the top and pulls the list down past the header.
		ListView list = List(chat);
		// The pull only counts at the top of the list; idling applies the selection before the
		// touches.
		list.setSelection(0);
		ShadowLooper.idleMainLooper();
		// Down at y 20, moves to 120 and then 300, and release: a 280-pixel drag downward that
		// passes the header and loads older messages.
		Touch(list, MotionEvent.ACTION_DOWN, 100, 20);
		Touch(list, MotionEvent.ACTION_MOVE, 100, 120);
		Touch(list, MotionEvent.ACTION_MOVE, 100, 300);
		Touch(list, MotionEvent.ACTION_UP, 100, 300);
		// Older messages are added in front, so the whole list now runs m0 to m24, oldest first.
		Await(() -> Count(chat) == 25);
		for (int i = 0; i < 25; i++)
			assertEquals("m" + i, Item(chat, i).GetMsg());

		peer.SendText(me, "Me", "Are you there?", System.currentTimeMillis());
		// A message arriving in the open conversation is appended after the history, at index 25.
		Await(() -> Count(chat) == 26);
		assertEquals("Are you there?", Text(Row(chat, 25)).toString());
		assertTrue(Item(chat, 25).GetIsComMsg());
		// The open conversation marks what arrives as read.
		assertEquals(0, new WriteDataBase(chat).UnReadMsgCount(peer.No, me));
	}

	static void Touch(View V, int Action, float X, float Y) {
		long T = SystemClock.uptimeMillis();
		// Down time and event time are the same instant, with meta state 0; the event is recycled
		// once dispatched.
		MotionEvent E = MotionEvent.obtain(T, T, Action, X, Y, 0);
		V.dispatchTouchEvent(E);
		E.recycle();
	}

	/** The page of the emoji pager whose grid starts with the given emoji. */
	static GridView Page(Chat chat, String First) {
		// Pages are found by their first item rather than by child index, and only among the pages
		// the pager has as children at the time.
		ViewPager Pager = (ViewPager) chat.findViewById(R.id.imagepager);
		for (int i = 0; i < Pager.getChildCount(); i++) {
			GridView Grid = (GridView) Pager.getChildAt(i);
			if (First.equals(Grid.getAdapter().getItem(0)))
				return Grid;
		}
		throw new AssertionError("no page starts with " + First);
	}

	static void Tap(GridView Grid, int Position) {
		// getChildAt counts from the first visible cell, so the adapter position is shifted by
		// getFirstVisiblePosition.
		View Cell = Grid.getChildAt(Position - Grid.getFirstVisiblePosition());
		Grid.performItemClick(Cell, Position, Position);
	}

	@Test
	public void emojiPagesInsertAndDeleteAndShowAsImagesInTheRows() throws Exception {
		String me = LogIn();
		ChatPeer peer = new ChatPeer();
		Chat chat = Open(peer);
		// AddLayout opens the ChatLayout panel that holds the emoji pager; idling lets the pager
		// lay out its pages.
		chat.findViewById(R.id.AddLayout).performClick();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.ChatLayout).getVisibility());
		ShadowLooper.idleMainLooper();
		ViewPager pager = (ViewPager) chat.findViewById(R.id.imagepager);
		// 374 emoji, 20 to a page, each page with the delete key last; one circle per page.
		assertEquals(19, pager.getAdapter().getCount());
		LinearLayout circles = (LinearLayout) chat.findViewById(R.id.circlelayout);
		assertEquals(19, circles.getChildCount());
		GridView first = Page(chat, "emoji_85");
		// Twenty emoji plus the delete key at position 20 make 21 items, all laid out as children.
		assertEquals(21, first.getAdapter().getCount());
		assertEquals("delete_emotion_btn", first.getAdapter().getItem(20));
		assertEquals(21, first.getChildCount());

		EditText input = (EditText) chat.findViewById(R.id.EtContect);
		// Each tap inserts the emoji's bracketed tag with an ImageSpan over it, and the non-empty
		// text brings up the send button.
		Tap(first, 0);
		Tap(first, 1);
		assertEquals("[emoji_85][emoji_86]", input.getText().toString());
		assertEquals(2, input.getText().getSpans(0, input.length(), ImageSpan.class).length);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.BtnSendText).getVisibility());
		// Delete after a tag removes the whole tag, so "[emoji_85][emoji_86]" becomes
		// "[emoji_85]".
		Tap(first, 20);
		assertEquals("[emoji_85]", input.getText().toString());
		input.append("ok");
		// After plain text, delete removes one character: "[emoji_85]ok" becomes "[emoji_85]o".
		Tap(first, 20);
		assertEquals("[emoji_85]o", input.getText().toString());
		input.setText("Hi ");
		input.setSelection(3);
		// Insertion goes at the cursor, set to 3 just after "Hi ".
		Tap(first, 0);
		assertEquals("Hi [emoji_85]", input.getText().toString());

		// Changing page updates mPageIndex, while the circle row keeps one circle for each of the
		// 19 pages.
		pager.setCurrentItem(1);
		ShadowLooper.idleMainLooper();
		assertEquals(1, chat.mPageIndex);
		assertEquals(19, circles.getChildCount());
		assertEquals("emoji_356", Page(chat, "emoji_356").getAdapter().getItem(0));

		chat.findViewById(R.id.BtnSendText).performClick();
		// The relay carries the plain tag text; only the row turns it into an image.
		assertEquals("Hi [emoji_85]", peer.NextMessage().getJSONArray("bodies").getJSONObject(0).getString("content"));
		Await(() -> Count(chat) == 1);
		assertArrayEquals(new int[] {3, 13}, Emoji(Text(Row(chat, 0))));

		// Tags in a received message are drawn as images too: span 0 to 11 covers "[emoji_340]".
		peer.SendText(me, "Me", "[emoji_340] back", System.currentTimeMillis());
		Await(() -> Count(chat) == 2);
		CharSequence got = Text(Row(chat, 1));
		assertEquals("[emoji_340] back", got.toString());
		assertArrayEquals(new int[] {0, 11}, Emoji(got));
	}

	/** Writes a JPEG of the given size and EXIF orientation, as a camera would. */
	/** Picks a W x H picture from the album (the device's part) and confirms sending it. */
	static void SendFromAlbum(Chat chat, int W, int H) throws Exception {
		// The album button starts ACTION_PICK for a result. Resetting dialogs makes the confirm
		// dialog the latest one.
		chat.findViewById(R.id.BtnAlbum).performClick();
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		ShadowAlertDialog.reset();
		File picked = new File(chat.getCacheDir(), "album.jpg");
		// NORMAL orientation means no turn is expected, so the sent size should equal W x H unless
		// it is sampled down.
		Shoot(picked.getPath(), W, H, ExifInterface.ORIENTATION_NORMAL);
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	static void Shoot(String Path, int W, int H, int Orientation) throws Exception {
		// The target folder may not exist yet, as with the camera's output path.
		new File(Path).getParentFile().mkdirs();
		Bitmap B = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		B.eraseColor(Color.BLUE);
		try (FileOutputStream Out = new FileOutputStream(Path)) {
			B.compress(Bitmap.CompressFormat.JPEG, 90, Out);
		}
		// The EXIF orientation is written into the saved JPEG afterwards, as a camera records how
		// it was held.
		ExifInterface Exif = new ExifInterface(Path);
		Exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(Orientation));
		Exif.saveAttributes();
	}

	static AlertDialog Confirm(Chat chat, Intent Shot) {
		ShadowAlertDialog.reset();
		// The camera result carries no data: the picture sits at the EXTRA_OUTPUT Uri. Chat
		// answers with the IsUploadImg confirm dialog.
		shadowOf(chat).receiveResult(Shot, Activity.RESULT_OK, null);
		AlertDialog Dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(chat.getString(R.string.IsUploadImg), shadowOf(Dialog).getMessage().toString());
		return Dialog;
	}

	@Test
	public void cameraAndAlbumImagesAreUploadedWithProgressAndSentAndAReceivedImageIsDownloaded() throws Exception {
		// Registers the test media provider under the MediaStore authority so the app's media
		// calls resolve during this test.
		Robolectric.setupContentProvider(RegTest.MediaProvider.class, MediaStore.AUTHORITY);
		String me = LogIn();
		ChatPeer peer = new ChatPeer();
		Chat chat = Open(peer);
		chat.findViewById(R.id.AddLayout).performClick();
		// The camera button hides the panel and starts ACTION_IMAGE_CAPTURE for a result.
		chat.findViewById(R.id.BtnCamera).performClick();
		assertEquals(View.GONE, chat.findViewById(R.id.ChatLayout).getVisibility());
		Intent shot = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		// The media scanner turned the output file into content://media/PATH.
		Uri out = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera takes a 300x200 picture, held turned by a quarter.
		Shoot(out.getPath(), 300, 200, ExifInterface.ORIENTATION_ROTATE_90);

		// The negative button declines, so no row is added.
		Confirm(chat, shot).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, Count(chat));

		// Runs the main looper one task at a time, noting what the image row shows after each: its
		// upload percent while it uploads, then "sent".
		Confirm(chat, shot).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		List<String> shown = new ArrayList<>();
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Fifteen seconds of wall time for the whole upload.
		long end = System.nanoTime() + 15_000_000_000L;
		while (!(Count(chat) == 1 && "1".equals(Item(chat, 0).GetIsSend()))) {
			assertTrue("timed out waiting", System.nanoTime() < end);
			// An idle looper means the upload has posted nothing yet, so the loop sleeps briefly
			// instead of spinning.
			if (main.isIdle()) {
				Thread.sleep(5);
				continue;
			}
			// Running a single task at a time records every state the row passes through; idling
			// the looper would skip straight to the end.
			main.runOneTask();
			if (Count(chat) == 1) {
				View Now = Row(chat, 0);
				boolean Uploading = Now.findViewById(R.id.UploadStatus).getVisibility() == View.VISIBLE;
				// While UploadStatus is visible, the TvProgress text is recorded; otherwise
				// "sent".
				shown.add(Uploading ? ((TextView) Now.findViewById(R.id.TvProgress)).getText().toString() : "sent");
			}
		}
		// The row showed at once, before any percent, then the percents up to 99 until sent.
		assertEquals("", shown.get(0));
		assertEquals("sent", shown.get(shown.size() - 1));
		assertEquals("99%", shown.get(shown.size() - 2));
		// The percents are the readings after the last empty one and before "sent". There must be
		// more than one, and each must be one or two digits followed by %.
		List<String> percents = shown.subList(shown.lastIndexOf("") + 1, shown.size() - 1);
		assertTrue(shown.toString(), percents.size() > 1);
		for (String p : percents)
			assertTrue(shown.toString(), p.matches("\\d{1,2}%"));
		ChatMsgEntity sent = Item(chat, 0);
		assertEquals(chat.getString(R.string.MsgTypeImage), sent.GetMsg());
		// The local copy, turned upright.
		assertTrue(sent.GetImage().startsWith(Folder(chat, false)));
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(sent.GetImage(), size);
		// A 300x200 picture tagged ROTATE_90 is stored upright as 200 wide and 300 high.
		assertEquals(200, size.outWidth);
		assertEquals(300, size.outHeight);
		assertNotNull(((TextView) Row(chat, 0).findViewById(R.id.ChatContent)).getCompoundDrawables()[0]);
		assertEquals(View.GONE, Shown(Row(chat, 0), R.id.UploadStatus));

		JSONObject got = peer.NextMessage();
		JSONObject extend = got.getJSONObject("msgExtend");
		assertEquals(me, got.getString("fromId"));
		assertEquals("2", extend.getString("MsgType"));
		assertEquals(chat.getString(R.string.MsgTypeImage), got.getJSONArray("bodies").getJSONObject(0).getString("content"));
		String big = extend.getString("BigImg"), small = extend.getString("SmallImg");
		// The small URL equals the big one with "s_" put before the file name under /files/.
		assertEquals(big.replace("/files/", "/files/s_"), small);
		byte[] bigBytes = ChatPeer.Fetch(big);
		Bitmap uploaded = BitmapFactory.decodeByteArray(bigBytes, 0, bigBytes.length);
		assertEquals(200, uploaded.getWidth());
		assertEquals(300, uploaded.getHeight());
		// SmallWidth matches the upright width of 200.
		assertEquals("200", extend.getString("SmallWidth"));

		// A 240x160 picture from the album goes the same way, not turned by the camera photo's angle.
		SendFromAlbum(chat, 240, 160);
		Await(() -> Count(chat) == 2 && "1".equals(Item(chat, 1).GetIsSend()));
		extend = peer.NextMessage().getJSONObject("msgExtend");
		assertEquals("2", extend.getString("MsgType"));
		// The album picture has NORMAL orientation, so it keeps 240x160 and is not turned by the
		// earlier photo's angle.
		assertEquals("240", extend.getString("BigWidth"));
		assertEquals("160", extend.getString("BigHeight"));

		// The peer sends the first picture back: the app downloads the small one into its image folder.
		peer.Send(me, "Me", "[Image]", "2", Map.of("BigImg", big, "SmallImg", small, "BigWidth", "200", "BigHeight", "300"), System.currentTimeMillis());
		// The received image row is third, after the two that were sent.
		Await(() -> Count(chat) == 3);
		ChatMsgEntity received = Item(chat, 2);
		assertTrue(received.GetIsComMsg());
		// The stored path is the image folder plus the last segment of the small URL.
		assertEquals(Folder(chat, false) + small.substring(small.lastIndexOf('/') + 1), received.GetImage());
		assertTrue(new File(received.GetImage()).isFile());
		assertNotNull(((TextView) Row(chat, 2).findViewById(R.id.ChatContent)).getCompoundDrawables()[0]);

		// Tapping an image in the conversation opens LookImage with the big picture.
		Chat later = Open(peer);
		assertEquals(3, Count(later));
		List(later).performItemClick(Row(later, 2), 2, 2);
		Intent look = shadowOf(later).getNextStartedActivity();
		assertEquals(LookImage.class.getName(), look.getComponent().getClassName());
		assertEquals(big, look.getStringExtra("SmallImg"));

		// A big square album picture is sampled down as the others are: 1920x1920 goes as 960x960.
		SendFromAlbum(chat, 1920, 1920);
		Await(() -> Count(chat) == 4 && "1".equals(Item(chat, 3).GetIsSend()));
		assertEquals("960", peer.NextMessage().getJSONObject("msgExtend").getString("BigWidth"));
	}

	/** The file the app handed to MediaRecorder; Robolectric's recorder writes nothing into it. */
	static String Recording(Chat chat) throws Exception {
		// LocationFilePath is private, so it is read by reflection.
		Field F = Chat.class.getDeclaredField("LocationFilePath");
		F.setAccessible(true);
		return (String) F.get(chat);
	}

	static int[] Centre(View V) {
		int[] L = new int[2];
		V.getLocationInWindow(L);
		// The centre is given in window coordinates, taken from the view's location plus half its
		// size.
		return new int[] {L[0] + V.getWidth() / 2, L[1] + V.getHeight() / 2};
	}

	static void Idle(long Ms) {
		// Advances the main looper's clock by Ms, running delayed tasks that fall due.
		ShadowLooper.idleMainLooper(Ms, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	@Test
	public void holdToTalkRecordsTooShortOrCancelledSendsNothingElseSendsAVoiceMessage() throws Exception {
		// Mounted external storage lets recording go ahead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String me = LogIn();
		ChatPeer peer = new ChatPeer();
		Chat chat = Open(peer);
		// The voice button swaps the text box for the hold-to-talk label and shows the button that
		// switches back to typing.
		chat.findViewById(R.id.BtnSendVoice).performClick();
		TextView talk = (TextView) chat.findViewById(R.id.BtnVoice);
		assertEquals(View.VISIBLE, talk.getVisibility());
		assertEquals(View.GONE, chat.findViewById(R.id.EtContect).getVisibility());
		assertEquals(View.VISIBLE, chat.findViewById(R.id.BtnSendInput).getVisibility());
		ShadowLooper.idleMainLooper();
		int[] at = Centre(talk);
		View popup = chat.findViewById(R.id.rcChat_popup);

		// Let go at once: too short.
		Touch(talk, MotionEvent.ACTION_DOWN, at[0], at[1]);
		// Pressing shows the recording popup and changes the label to the release prompt.
		assertEquals(View.VISIBLE, popup.getVisibility());
		assertEquals(chat.getString(R.string.LoosenhSay), talk.getText().toString());
		Touch(talk, MotionEvent.ACTION_UP, at[0], at[1]);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.voice_rcd_hint_tooshort).getVisibility());
		assertEquals(chat.getString(R.string.PresshSay), talk.getText().toString());
		// After 600 ms on the looper clock, the too-short hint's popup is gone.
		Idle(600);
		assertEquals(View.GONE, popup.getVisibility());

		// Slide up onto the cancel area and let go there: the recording is deleted.
		Touch(talk, MotionEvent.ACTION_DOWN, at[0], at[1]);
		String cancelled = Recording(chat);
		// Robolectric's recorder leaves the file empty, so an AMR header is written to give the
		// cancel something to delete.
		Files.write(new File(cancelled).toPath(), new byte[] {'#', '!', 'A', 'M', 'R', '\n'});
		Idle(400);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.voice_rcd_hint_rcding).getVisibility());
		// Moving 150 pixels up reaches the cancel area, which is shown, and the label changes to
		// release to cancel.
		Touch(talk, MotionEvent.ACTION_MOVE, at[0], at[1] - 150);
		View cancel = chat.findViewById(R.id.del_re);
		assertEquals(View.VISIBLE, cancel.getVisibility());
		assertEquals(chat.getString(R.string.LoosenhSayIsCancel), talk.getText().toString());
		ShadowLooper.idleMainLooper();
		// Releasing at the cancel area's centre deletes the recording and closes the popup.
		int[] there = Centre(cancel);
		Touch(talk, MotionEvent.ACTION_UP, there[0], there[1]);
		assertFalse(new File(cancelled).exists());
		assertEquals(View.GONE, popup.getVisibility());

		// Hold for over two seconds: the recording is uploaded and sent as a voice message.
		Touch(talk, MotionEvent.ACTION_DOWN, at[0], at[1]);
		String recorded = Recording(chat);
		assertTrue(recorded.startsWith(Folder(chat, true)) && recorded.endsWith(".amr"));
		// Seeded random bytes let the uploaded and downloaded files be compared byte for byte.
		byte[] voice = new byte[3000];
		new Random(5).nextBytes(voice);
		Files.write(new File(recorded).toPath(), voice);
		// Both the looper clock and real time pass 2.1 seconds, so the hold counts as over two
		// seconds, and VoiceTime comes out as "2".
		Idle(2100);
		Thread.sleep(2100);
		Touch(talk, MotionEvent.ACTION_UP, at[0], at[1]);
		assertEquals(View.GONE, popup.getVisibility());
		JSONObject got = peer.NextMessage();
		JSONObject extend = got.getJSONObject("msgExtend");
		assertEquals("3", extend.getString("MsgType"));
		assertEquals("2", extend.getString("VoiceTime"));
		assertEquals(chat.getString(R.string.MsgTypeVoice), got.getJSONArray("bodies").getJSONObject(0).getString("content"));
		assertArrayEquals(voice, ChatPeer.Fetch(extend.getString("Voice")));
		// Waits until the sent row's attribute reaches "2" before checking its voice path and
		// duration.
		Await(() -> Count(chat) == 1 && "2".equals(Item(chat, 0).GetAttr()));
		assertEquals(recorded, Item(chat, 0).GetVoice());
		// The duration is shown as the seconds followed by a double quote.
		assertEquals("2\"", ((TextView) Row(chat, 0).findViewById(R.id.RecordTime)).getText().toString());
		// A sent voice row has its icon in the end drawable (index 2); a received one has it in
		// the start drawable (index 0).
		assertNotNull(((TextView) Row(chat, 0).findViewById(R.id.ChatContent)).getCompoundDrawables()[2]);

		// The peer's voice message is downloaded into the audio folder.
		peer.Send(me, "Me", "[Voice]", "3", Map.of("Voice", extend.getString("Voice"), "VoiceTime", "2"), System.currentTimeMillis());
		Await(() -> Count(chat) == 2);
		ChatMsgEntity received = Item(chat, 1);
		assertTrue(received.GetVoice().startsWith(Folder(chat, true)));
		assertArrayEquals(voice, Files.readAllBytes(new File(received.GetVoice()).toPath()));
		assertNotNull(((TextView) Row(chat, 1).findViewById(R.id.ChatContent)).getCompoundDrawables()[0]);
	}

	@Test
	public void aReceivedMessageIsStoredCountedAndNotifiedAndTheNotificationOpensChat() throws Exception {
		String me = LogIn();
		Context app = RuntimeEnvironment.getApplication();
		// Login started MyService; the host creates it.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("air.zhiji.meiyo.service", started.getAction());
		assertEquals(air.function.MyService.class.getName(), app.getPackageManager().resolveService(started, 0).serviceInfo.name);
		Robolectric.buildService(air.function.MyService.class, started).create().startCommand(0, 1);

		ChatPeer peer = new ChatPeer();
		peer.SendText(me, "Me", "Hello from the peer", System.currentTimeMillis());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// One notification, titled with the peer's name and showing the message text.
		Await(() -> shadowOf(nm).getAllNotifications().size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(peer.Name, shadowOf(n).getContentTitle().toString());
		assertEquals("Hello from the peer", shadowOf(n).getContentText().toString());
		StorageData sd = new StorageData(app, "UserInfo");
		// The unread tip and the database's unread count both stand at 1.
		assertEquals("1", sd.GetMsgTip());
		assertEquals(1, new WriteDataBase(app).UnReadMsgCount(peer.No, me));
		List<String> actions = new ArrayList<>();
		for (Intent b : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			actions.add(b.getAction());
		// containsAll permits other broadcasts too, so only these four actions are required.
		assertTrue(actions.toString(), actions.containsAll(List.of("air.meiyo.intent.action.ReceiveMsg", "air.meiyo.intent.action.SessionList",
				"air.meiyo.intent.action.Chat", "air.meiyo.intent.action.MessageTip")));
		MyApplication mal = (MyApplication) app;
		// The peer's head image was saved under the image folder's head-image subfolder, with the
		// URL's last segment as its file name.
		assertTrue(new File(Folder(app, false) + mal.GetHeadImgFilePath() + peer.Head.substring(peer.Head.lastIndexOf('/') + 1)).isFile());

		// A second message from the same member replaces the notification.
		peer.SendText(me, "Me", "Still there?", System.currentTimeMillis());
		// Waiting on the tip first makes sure the second message was handled before the
		// notification text is polled.
		Await(() -> "2".equals(sd.GetMsgTip()));
		Await(() -> "Still there?".equals(shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString()));
		assertEquals(1, shadowOf(nm).getAllNotifications().size());

		// Touching it opens Chat with that member, which clears the notifications.
		Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		// The saved intent inside the PendingIntent targets Chat with the same four extras Open
		// uses.
		assertEquals(Chat.class.getName(), open.getComponent().getClassName());
		assertEquals(peer.No, open.getStringExtra("ToID"));
		assertEquals(peer.Name, open.getStringExtra("ToName"));
		assertEquals(peer.Head, open.getStringExtra("ToHeadImg"));
		assertEquals(peer.Sex, open.getStringExtra("ToSex"));
		Chat chat = Open(open);
		// Opening Chat cleared the notifications, and both stored messages are listed.
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		assertEquals(2, Count(chat));
		assertEquals("Still there?", Text(Row(chat, 1)).toString());
	}

	@Test
	public void aRowReusedFromAVoiceMessageNoLongerPlaysTheVoice() throws Exception {
		String me = LogIn();
		ChatPeer peer = new ChatPeer();
		Chat chat = Open(peer);
		// Any file the server serves will do as the voice (here the peer's head image).
		peer.Send(me, "Me", "[Voice]", "3", Map.of("Voice", peer.Head, "VoiceTime", "2"), System.currentTimeMillis());
		peer.SendText(me, "Me", "plain", System.currentTimeMillis());
		Await(() -> Count(chat) == 2);
		View row = Row(chat, 0);
		TextView bubble = row.findViewById(R.id.ChatContent);
		// The voice row's bubble gets a click listener for playback.
		assertTrue(bubble.hasOnClickListeners());
		// The list reuses the voice row's view for the text message: a tap goes to the row.
		assertEquals(row, List(chat).getAdapter().getView(1, row, List(chat)));
		assertEquals("plain", Text(row).toString());
		assertFalse(bubble.hasOnClickListeners());
		assertFalse(bubble.isClickable());
	}

	@Test
	public void aChatBroadcastFromAnotherAppIsNotShownAndTheAppsOwnIs() throws Exception {
		String me = LogIn();
		ChatPeer peer = new ChatPeer();
		Chat chat = Open(peer);
		// Another installed app sends the chat action with extras of its choosing.
		PackageInfo other = new PackageInfo();
		// The package is installed on the shadow package manager so that createPackageContext
		// succeeds and the broadcast comes from that package's context.
		other.packageName = "air.other.app";
		shadowOf(chat.getPackageManager()).installPackage(other);
		chat.createPackageContext(other.packageName, 0).sendBroadcast(new Intent("air.meiyo.intent.action.Chat").putExtra("MsgType", "1").putExtra("Msg", "Forged"));
		peer.SendText(me, "Me", "Real", System.currentTimeMillis());
		// Waits for at least one row, then requires exactly one, "Real", so the forged broadcast
		// added nothing.
		Await(() -> Count(chat) >= 1);
		assertEquals("Real", Item(chat, 0).GetMsg());
		assertEquals(1, Count(chat));
	}

	@Test
	public void aTextSentWhileAnImageUploadsLeavesTheImageItsOwnTextAndTagAndLiveImagesOpenWhenTapped() throws Exception {
		String me = LogIn();
		ChatPeer peer = new ChatPeer();
		Chat chat = Open(peer);
		SendFromAlbum(chat, 240, 160);
		// The main looper runs until the image row shows an upload percent; then a text goes out.
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long end = System.nanoTime() + 15_000_000_000L;
		// Steps the looper until the image row's upload progress ends in %, so the upload is still
		// under way when the text is sent.
		while (Count(chat) == 0 || !String.valueOf(Item(chat, 0).GetUploadProgress()).endsWith("%")) {
			assertTrue("timed out waiting", System.nanoTime() < end);
			if (main.isIdle())
				Thread.sleep(5);
			else
				main.runOneTask();
		}
		((EditText) chat.findViewById(R.id.EtContect)).setText("Meanwhile");
		chat.findViewById(R.id.BtnSendText).performClick();
		JSONObject text = peer.NextMessage();
		// The text reached the peer first, while the image was still uploading. The wait then
		// covers both rows becoming sent before the image message is read.
		Await(() -> Count(chat) == 2 && "1".equals(Item(chat, 0).GetIsSend()) && "1".equals(Item(chat, 1).GetIsSend()));
		JSONObject image = peer.NextMessage();
		assertEquals("Meanwhile", text.getJSONArray("bodies").getJSONObject(0).getString("content"));
		assertEquals(chat.getString(R.string.MsgTypeImage), image.getJSONArray("bodies").getJSONObject(0).getString("content"));
		// Each message keeps its own tag, so the text did not take over the image's.
		assertFalse(text.getString("messageTag").equals(image.getString("messageTag")));

		// The image sent and the one the peer sends back open LookImage when tapped.
		String big = image.getJSONObject("msgExtend").getString("BigImg"), small = image.getJSONObject("msgExtend").getString("SmallImg");
		peer.Send(me, "Me", "[Image]", "2", Map.of("BigImg", big, "SmallImg", small), System.currentTimeMillis());
		Await(() -> Count(chat) == 3);
		// Rows 0 (the sent image) and 2 (the received one) each open LookImage with the big URL.
		for (int i : new int[] {0, 2}) {
			List(chat).performItemClick(Row(chat, i), i, i);
			assertEquals(big, shadowOf(chat).getNextStartedActivity().getStringExtra("BigImg"));
		}
	}

	@Test
	public void aSentRowJoinsTheListOnTheUiThreadSoALayoutBeforeThenStaysConsistent() throws Exception {
		String me = LogIn();
		ChatPeer peer = new ChatPeer();
		// One stored message means the list already holds a row when the conversation opens, so
		// the new row goes second.
		peer.SendText(me, "Me", "Hi", System.currentTimeMillis());
		Await(() -> "1".equals(new StorageData(RuntimeEnvironment.getApplication(), "UserInfo").GetMsgTip()));
		Chat chat = Open(peer);
		((EditText) chat.findViewById(R.id.EtContect)).setText("Hello");
		chat.findViewById(R.id.BtnSendText).performClick();
		peer.NextMessage();
		// The list is moved (as the pull-down header moves it) before the main looper runs the send's message.
		ListView list = List(chat);
		// The list is shifted one pixel and laid out again before the looper runs the send's
		// message, as the pull-down header shifts it.
		list.layout(list.getLeft(), list.getTop() + 1, list.getRight(), list.getBottom() + 1);
		Await(() -> Count(chat) == 2);
		assertEquals("Hello", Item(chat, 1).GetMsg());
	}
}
