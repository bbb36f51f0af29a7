/*
 * Drives the Login screen against the stub server, mostly the way a user reaches it: Index's login
 * button, then Login built from the intent Index started. The tests cover the input checks made
 * before any request, the server's refusal, a post to a silent server, the profile saved after
 * success, login from saved credentials, a second chat login that ends the first session, and a
 * chat login that fails after the web login. Login writes the "UserInfo" storage and the tests
 * read it back through StorageData. Each ShadowAlertDialog.reset clears the latest dialog so that
 * the next await sees only a new one.
 */
package air.activity;

import static air.StubServer.Await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import android.view.View;
import android.widget.EditText;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Login against the stub server: its checks, a refused password, a good login, auto login and a conflict. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private static String Message(AlertDialog Dialog) {
		return shadowOf(Dialog).getMessage().toString();
	}

	/** Opens Login from Index's button, types the name and password and clicks Login's button. */
	private static Activity Type(String Name, String Pwd) {
		Activity index = Robolectric.buildActivity(Index.class).setup().get();
		index.findViewById(R.id.BtnMyLogin).performClick();
		// Building Login from the intent Index started gives Login whatever extras Index put on
		// that intent.
		Activity login = Robolectric.buildActivity(Login.class, shadowOf(index).getNextStartedActivity()).setup().get();
		((EditText) login.findViewById(R.id.UserName)).setText(Name);
		((EditText) login.findViewById(R.id.Pwd)).setText(Pwd);
		login.findViewById(R.id.BtnLogin).performClick();
		// Returns at once; callers check anything Login does over the network with Await.
		return login;
	}

	@Test
	public void emptyNameOrPasswordShowsItsDialogAndWrongPasswordTheServersMsg() throws Exception {
		StubServer.Start();
		// A name of only spaces counts as empty, so the name is trimmed before the check.
		Activity login = Type("  ", "secret1");
		assertEquals(login.getString(R.string.UserNameIsNull), Message(ShadowAlertDialog.getLatestAlertDialog()));
		login = Type("someone@test.meiyo", " ");
		assertEquals(login.getString(R.string.PwdIsNull), Message(ShadowAlertDialog.getLatestAlertDialog()));
		// Neither check shows the loading view, so no request went out.
		assertEquals(View.GONE, login.findViewById(R.id.LoadingLayout).getVisibility());

		String email = StubServer.NewEmail();
		StubServer.Register(email, null);
		// Clears the two input dialogs so that the await below waits for the server's reply
		// dialog.
		ShadowAlertDialog.reset();
		Activity refused = Type(email, "wrong1");
		// The loading view shows while the request runs and is hidden again once the refusal
		// arrives.
		Await(() -> refused.findViewById(R.id.LoadingLayout).getVisibility() == View.VISIBLE);
		Await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The dialog shows the server's own message text.
		assertEquals("Wrong password.", Message(ShadowAlertDialog.getLatestAlertDialog()));
		assertEquals(View.GONE, refused.findViewById(R.id.LoadingLayout).getVisibility());
		assertFalse(refused.isFinishing());
		// A refused login does not turn on auto login.
		assertFalse(new StorageData(refused, "UserInfo").GetAutoLogin());
	}

	@Test
	public void theLoginPostToAServerThatDoesNotAnswerGivesUpAfterItsFiveSeconds() throws Exception {
		// Port 0 lets the system pick a free port; leaving the block closes the listening socket.
		try (ServerSocket silent = new ServerSocket(0)) {
			// The server takes the request and says nothing for 15 seconds.
			Thread hold = new Thread(() -> { try (Socket s = silent.accept()) { Thread.sleep(15000); } catch (Exception e) {} });
			// A daemon thread, so the 15-second hold cannot keep the test run alive.
			hold.setDaemon(true);
			hold.start();
			long start = System.currentTimeMillis();
			// The timeout is recorded, and recording ends the process.
			StubServer.ExitStatus(() -> new AsyncWeb(RuntimeEnvironment.getApplication()).PostData(new ArrayList<>(), "http://127.0.0.1:" + silent.getLocalPort() + "/login", "UTF-8", 0));
			// Under 10 seconds, well short of the server's 15-second silence, so the post stopped
			// waiting on its own.
			assertTrue(System.currentTimeMillis() - start < 10000);
		}
	}

	@Test
	public void goodCredentialsSaveTheProfileLogInToChatAndOpenIndexGridding() throws Exception {
		String email = StubServer.NewEmail();
		JSONObject member = StubServer.Register(email, null).getJSONObject("data");
		Activity login = StubServer.LogIn(email, "secret1");
		StorageData sd = new StorageData(login, "UserInfo");
		assertEquals(member.getString("member_no"), sd.GetMemberNo());
		assertEquals(email, sd.GetLoginName());
		assertEquals("secret1", sd.GetLoginPwd());
		assertEquals(member.getString("nick_name"), sd.GetNickName());
		// These values come from the stub registration made above with no extra fields.
		assertEquals("2", sd.GetSex());
		assertEquals("1990", sd.GetBirthYear());
		assertEquals("5", sd.GetBirthMonth());
		assertEquals("20", sd.GetBirthDay());
		// A woman's search defaults to men.
		assertEquals("1", sd.GetFindSexTo());
		assertEquals("2", sd.GetFindSexToTo());
		assertTrue(sd.GetAutoLogin());
		assertEquals(member.getString("default_photo"), sd.GetWebHeadImg());
		// The head image was downloaded to a local, non-empty file; the path is the failure
		// message.
		assertTrue(sd.GetHeadImg(), new File(sd.GetHeadImg()).length() > 0);
	}

	@Test
	public void savedCredentialsWithAutoLoginLogInFromIndexByThemselves() throws Exception {
		String email = StubServer.NewEmail();
		StubServer.Register(email, null);
		// Writes the same "UserInfo" storage that Login reads, before Index is launched.
		StorageData sd = new StorageData(RuntimeEnvironment.getApplication(), "UserInfo");
		sd.SetLoginName(email);
		sd.SetLoginPwd("secret1");
		sd.SetAutoLogin(true);
		// Index's next started intent goes to Login; a Login built from it logs in with the saved
		// name and password, with nothing typed.
		Intent next = shadowOf(IndexTest.Launch()).getNextStartedActivity();
		Activity login = Robolectric.buildActivity(Login.class, next).setup().get();
		Await(login::isFinishing);
		assertEquals(IndexGridding.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aSecondLoginOfTheMemberEndsTheFirstWithADialogAndClearsTheSavedData() throws Exception {
		String email = StubServer.NewEmail();
		StubServer.Register(email, null);
		Activity login = StubServer.LogIn(email, "secret1");
		// Takes the intent to IndexGridding off the queue, so the intent read after the dialog is
		// the next one.
		shadowOf(login).getNextStartedActivity();
		StorageData sd = new StorageData(login, "UserInfo");
		ShadowAlertDialog.reset();

		UrlPara up = new UrlPara();
		// A raw client on the chat host and port from UrlPara logs in the same member with one
		// line of JSON ended by a newline.
		try (Socket other = new Socket(up.Host(), Integer.parseInt(up.HostPort()))) {
			Writer out = new OutputStreamWriter(other.getOutputStream(), StandardCharsets.UTF_8);
			out.write(new JSONObject().put("type", "login").put("user", sd.GetMemberNo()).put("pwd", "secret1") + "\n");
			out.flush();
			String reply = new BufferedReader(new InputStreamReader(other.getInputStream(), StandardCharsets.UTF_8)).readLine();
			// The server accepts the second login; the reply itself is the failure message.
			assertTrue(reply, new JSONObject(reply).getBoolean("ok"));
			Await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(login.getString(R.string.AccountLoginInOtherCities), Message(dialog));
		// The saved name and member number are emptied and auto login is turned off before the
		// dialog is answered.
		assertEquals("", sd.GetLoginName());
		assertEquals("", sd.GetMemberNo());
		assertFalse(sd.GetAutoLogin());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the button posted, which starts Index.
		ShadowLooper.idleMainLooper();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(Index.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void aChatLoginThatFailsAfterTheWebLoginShowsTheUnknownErrorAndHidesTheLoadingView() throws Exception {
		String email = StubServer.NewEmail();
		String no = StubServer.Register(email, null).getJSONObject("data").getString("member_no");
		ShadowAlertDialog.reset();
		Activity login = Type(email, "secret1");
		// The loop below polls this storage every 20 ms, with no time limit, until Login has saved
		// the member number, the sign that the web login finished.
		StorageData sd = new StorageData(login, "UserInfo");
		// The web login goes through; the password is changed elsewhere before the chat login runs.
		while (!no.equals(sd.GetMemberNo()))
			Thread.sleep(20);
		ArrayList<NameValuePair> p = new ArrayList<>(List.of(new BasicNameValuePair("member_no", no), new BasicNameValuePair("pswd", "secret2")));
		// Sets the member's password to secret2 on the server, so the chat login made with secret1
		// is refused.
		new AsyncWeb(login).PostData(p, new UrlPara().JNIEditPwd(), "UTF-8", 0);
		Await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The chat failure shows the generic unknown-error text, not a message from the server.
		assertEquals(login.getString(R.string.UnKnow), Message(ShadowAlertDialog.getLatestAlertDialog()));
		assertEquals(View.GONE, login.findViewById(R.id.LoadingLayout).getVisibility());
		assertFalse(login.isFinishing());
	}
}
