/*
 * Drives registration from Index's register button through Reg, ClipImg and RegOk, building each
 * activity from the intent the one before it started. A head image comes in as an album pick or a
 * camera shot, answered with receiveResult, and passes through ClipImg, which starts a new Reg;
 * later steps must use that new Reg. Reg checks its fields in a fixed order and hands them to
 * RegOk as extras. RegOk checks the e-mail and passwords, registers with the stub server, saves
 * the login and opens Index. The saved head image is judged by the colour at its centre.
 */
package air.activity;

import static air.StubServer.Await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.StubServer;
import air.function.MyApplication;
import air.function.StorageData;
import air.zhiji.meiyo.R;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Registration: Reg with its head image through ClipImg (album or camera), then RegOk against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class RegTest {

	private static String LatestMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Index's register button opens Reg (Index also makes the app's folders). */
	private static Activity OpenReg() {
		Activity index = Robolectric.buildActivity(Index.class).setup().get();
		index.findViewById(R.id.BtnReg).performClick();
		return Robolectric.buildActivity(Reg.class, shadowOf(index).getNextStartedActivity()).setup().get();
	}

	/** Taps the head image and picks the camera (0) or the album (1) in Reg's chooser; returns the request Reg starts. */
	private static ShadowActivity.IntentForResult Choose(Activity reg, int Item) {
		reg.findViewById(R.id.BtnCamera).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Item);
		// Runs the chooser click's posted work, which starts the request.
		ShadowLooper.idleMainLooper();
		ShadowActivity.IntentForResult request = shadowOf(reg).getNextStartedActivityForResult();
		// Also takes the same intent off the plain started queue, so the next
		// getNextStartedActivity in ThroughClipImg returns ClipImg's intent.
		assertEquals(request.intent, shadowOf(reg).getNextStartedActivity());
		return request;
	}

	/** Picks a solid photo of Color from the album; ClipImg crops it and opens Reg again, which is returned. */
	private static Activity HeadImageFromAlbum(Activity reg, int Color) throws Exception {
		ShadowActivity.IntentForResult pick = Choose(reg, 1);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Answers the pick with a file URI to a solid photo of the colour; Reg then starts
		// ClipImg.
		shadowOf(reg).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(StubServer.Photo(Color)))));
		return ThroughClipImg(reg);
	}

	/** Opens the ClipImg that Reg started, confirms the crop and opens the Reg it goes back to. */
	private static Activity ThroughClipImg(Activity reg) {
		Intent toClip = shadowOf(reg).getNextStartedActivity();
		assertEquals(ClipImg.class.getName(), toClip.getComponent().getClassName());
		Activity clip = Robolectric.buildActivity(ClipImg.class, toClip).setup().get();
		// Lets ClipImg finish its posted setup before the crop is confirmed.
		ShadowLooper.idleMainLooper();
		clip.findViewById(R.id.BtnGoOn).performClick();
		assertTrue(clip.isFinishing());
		Intent back = shadowOf(clip).getNextStartedActivity();
		assertEquals(Reg.class.getName(), back.getComponent().getClassName());
		// A new Reg; callers must carry on with it, because the Reg passed in has handed over to
		// ClipImg.
		return Robolectric.buildActivity(Reg.class, back).setup().get();
	}

	/** Sets the birthday through Reg's date dialog (Month from 0, as DatePicker counts). */
	private static void Birthday(Activity reg, int Year, int Month, int Day) {
		reg.findViewById(R.id.RlBirthday).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// For example, Month 2 shows as 3 on screen but reaches RegOk as 2.
		picker.updateDate(Year, Month, Day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Checks the head image Reg saved: the crop of the picked photo, so mostly its colour. */
	private static void AssertHeadImage(Activity reg, String Path, int Color) {
		assertTrue(reg.findViewById(R.id.BtnCamera).getBackground() instanceof BitmapDrawable);
		Bitmap saved = BitmapFactory.decodeFile(Path);
		int middle = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
		// Each channel must lie within 24 of the colour, which allows for compression loss; the
		// pixel in hex is the failure message.
		assertTrue(Integer.toHexString(middle), Math.abs(android.graphics.Color.red(middle) - android.graphics.Color.red(Color)) < 24
				&& Math.abs(android.graphics.Color.green(middle) - android.graphics.Color.green(Color)) < 24
				&& Math.abs(android.graphics.Color.blue(middle) - android.graphics.Color.blue(Color)) < 24);
	}

	private static String HeadImgPath(Activity a) {
		MyApplication mal = (MyApplication) a.getApplication();
		// The path is the app's root, file, image and head-image folders and the file name, joined
		// with no separator added.
		return mal.GetRootFilePath() + mal.GetFilePath() + mal.GetImgFilePath() + mal.GetHeadImgFilePath() + mal.GetHeadImgName();
	}

	@Test
	public void regChecksEachFieldAndHandsItAllToRegOk() throws Exception {
		Activity reg = OpenReg();
		reg.findViewById(R.id.BtnGoOn).performClick();
		// With nothing filled in, the head image is checked first and no screen starts.
		assertEquals(reg.getString(R.string.HeadImgIsNull), LatestMessage());
		assertTrue(shadowOf(reg).getNextStartedActivity() == null);

		reg = HeadImageFromAlbum(reg, Color.MAGENTA);
		AssertHeadImage(reg, HeadImgPath(reg), Color.MAGENTA);
		reg.findViewById(R.id.BtnGoOn).performClick();
		// With the head image set, the nickname is checked next, then the birthday.
		assertEquals(reg.getString(R.string.NickNameIsNull), LatestMessage());
		((EditText) reg.findViewById(R.id.NickName)).setText(" Amy ");
		reg.findViewById(R.id.BtnGoOn).performClick();
		assertEquals(reg.getString(R.string.BirthDayIsNull), LatestMessage());
		assertEquals(null, shadowOf(reg).getNextStartedActivity());

		Birthday(reg, 1992, 2, 7);
		assertEquals("1992" + reg.getString(R.string.YearChr) + "3" + reg.getString(R.string.MonthChr) + "7"
				+ reg.getString(R.string.DayChr), ((TextView) reg.findViewById(R.id.Birthday)).getText().toString());
		// Men is the first choice; for the second, women replaces the earlier no, as FindSexTo 2
		// below shows.
		reg.findViewById(R.id.BtnFirstMen).performClick();
		reg.findViewById(R.id.BtnSecondNo).performClick();
		reg.findViewById(R.id.BtnSecondWomen).performClick();
		reg.findViewById(R.id.BtnIsMailObject).performClick();
		reg.findViewById(R.id.BtnGoOn).performClick();
		Intent next = shadowOf(reg).getNextStartedActivity();
		assertEquals(RegOk.class.getName(), next.getComponent().getClassName());
		Bundle b = next.getExtras();
		assertEquals(HeadImgPath(reg), b.getString("HeadImg"));
		// The spaces around the nickname are trimmed.
		assertEquals("Amy", b.getString("NickName"));
		assertEquals(1, b.getInt("Sex"));
		assertEquals(1992, b.getInt("GetYear"));
		// The month stays 0-based in the extras: the month shown as 3 above is passed as 2.
		assertEquals(2, b.getInt("GetMonth"));
		assertEquals(7, b.getInt("GetDay"));
		assertEquals(2, b.getInt("FindSexTo"));
		assertEquals(1, b.getInt("IsSendMail"));
	}

	/**
	 * The device's media provider, as far as a camera request needs it: for an app that targets an
	 * API below 30, starting the camera turns the file:// output into the content URI the media
	 * scanner gives the file (here content://media/PATH).
	 */
	public static class MediaProvider extends ContentProvider {
		@Override
		public Bundle call(String Method, String Arg, Bundle Extras) {
			Bundle out = new Bundle();
			// Whatever path arrives as Arg comes back under EXTRA_STREAM as a content URI on the
			// media authority with that path.
			out.putParcelable(Intent.EXTRA_STREAM, new Uri.Builder().scheme("content").authority(MediaStore.AUTHORITY).path(Arg).build());
			return out;
		}

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri U, String[] P, String S, String[] A, String O) { return null; }
		@Override public String getType(Uri U) { return null; }
		@Override public Uri insert(Uri U, ContentValues V) { return null; }
		@Override public int delete(Uri U, String S, String[] A) { return 0; }
		@Override public int update(Uri U, ContentValues V, String S, String[] A) { return 0; }
	}

	@Test
	public void aCameraPhotoGoesThroughClipImgBackToReg() throws Exception {
		// Must be registered before the camera is chosen, since starting the camera calls this
		// provider.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		Activity reg = OpenReg();
		ShadowActivity.IntentForResult shoot = Choose(reg, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shoot.intent.getAction());
		// A camera photo, larger than the screen.
		Uri out = shoot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap photo = Bitmap.createBitmap(1200, 1600, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.CYAN);
		// Writes the photo where the request's output URI points, as a camera would.
		try (FileOutputStream file = new FileOutputStream(out.getPath())) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, file);
		}
		// There is no result data; Reg finds the photo at the output URI.
		shadowOf(reg).receiveResult(shoot.intent, Activity.RESULT_OK, null);
		reg = ThroughClipImg(reg);
		AssertHeadImage(reg, HeadImgPath(reg), Color.CYAN);
	}

	@Test
	public void regOkChecksRegistersWithTheHeadImageAndRefusesAUsedEmail() throws Exception {
		StubServer.Start();
		Activity reg = HeadImageFromAlbum(OpenReg(), Color.YELLOW);
		((EditText) reg.findViewById(R.id.NickName)).setText("Bea");
		Birthday(reg, 1994, 10, 30);
		reg.findViewById(R.id.BtnGoOn).performClick();
		Intent toRegOk = shadowOf(reg).getNextStartedActivity();

		Activity regOk = Robolectric.buildActivity(RegOk.class, toRegOk).setup().get();
		// ReadText is styled text; the text under its colour spans, in span order, must be the
		// three coloured parts.
		Spanned read = (Spanned) ((TextView) regOk.findViewById(R.id.ReadText)).getText();
		StringBuilder coloured = new StringBuilder();
		for (ForegroundColorSpan span : read.getSpans(0, read.length(), ForegroundColorSpan.class))
			coloured.append(read.subSequence(read.getSpanStart(span), read.getSpanEnd(span))).append('|');
		assertEquals("Code|Data|Terms|", coloured.toString());

		String email = StubServer.NewEmail();
		// Each row holds an e-mail, a password, a confirmation and the expected dialog message: a
		// malformed address, a five-letter password, and two passwords that differ.
		String[][] refused = {{"not-an-email", "secret1", "secret1", regOk.getString(R.string.MailIsNull)},
				{email, "short", "short", regOk.getString(R.string.PwdIsShort)},
				{email, "secret1", "secret2", regOk.getString(R.string.PwdAndPwdOk)}};
		for (String[] f : refused) {
			Fill(regOk, f[0], f[1], f[2]);
			// The e-mail is the failure message, so it names the row that failed.
			assertEquals(f[0], f[3], LatestMessage());
		}
		assertFalse(regOk.isFinishing());

		// The spaces around the address are trimmed, since the saved login name equals the bare
		// e-mail.
		Fill(regOk, " " + email + " ", "secret1", "secret1");
		Await(regOk::isFinishing);
		assertEquals(Index.class.getName(), shadowOf(regOk).getNextStartedActivity().getComponent().getClassName());
		StorageData sd = new StorageData(regOk, "UserInfo");
		assertTrue(sd.GetAutoLogin());
		assertEquals(email, sd.GetLoginName());
		assertEquals("secret1", sd.GetLoginPwd());
		assertEquals("Bea", sd.GetNickName());
		assertEquals(toRegOk.getStringExtra("HeadImg"), sd.GetHeadImg());

		// The new member logs in through Login; its head image is the one registered.
		Activity login = StubServer.LogIn(email, "secret1");
		String web = new StorageData(login, "UserInfo").GetWebHeadImg();
		assertTrue(web, web.startsWith("http://"));
		// reg is still the Reg from before RegOk, whose button background the helper checks; the
		// colour check reads the head image that Login downloaded.
		AssertHeadImage(reg, new StorageData(login, "UserInfo").GetHeadImg(), Color.YELLOW);

		ShadowAlertDialog.reset();
		// Sends the same extras again, so the e-mail that is now registered is refused with the
		// server's message.
		Activity again = Robolectric.buildActivity(RegOk.class, toRegOk).setup().get();
		Fill(again, email, "secret1", "secret1");
		Await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("This e-mail is already registered.", LatestMessage());
		assertFalse(again.isFinishing());
	}

	/**
	 * Fills the three fields and clicks go-on, returning without waiting for any request.
	 */
	private static void Fill(Activity regOk, String Email, String Pwd, String PwdOk) {
		((EditText) regOk.findViewById(R.id.UserName)).setText(Email);
		((EditText) regOk.findViewById(R.id.Pwd)).setText(Pwd);
		((EditText) regOk.findViewById(R.id.PwdOk)).setText(PwdOk);
		regOk.findViewById(R.id.BtnGoOn).performClick();
	}
}
