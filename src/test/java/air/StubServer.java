package air;

import air.activity.Index;
import air.activity.IndexGridding;
import air.activity.Login;
import air.function.AsyncWeb;
import air.function.UrlPara;
import air.zhiji.meiyo.R;
import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.graphics.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.security.Permission;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import stubserver.MeiyoServer;
import static org.robolectric.Shadows.shadowOf;

/** Test support: the stub server in this JVM, and members registered on it as RegOk registers them. */
public final class StubServer {
	private StubServer() {}

	public static void Start() {
		MeiyoServer.start(Path.of("target/stub-data"));
	}

	/** An e-mail no other test uses. */
	public static String NewEmail() {
		return "m" + System.nanoTime() + "@test.meiyo";
	}

	/** A small solid JPEG in the cache folder, standing in for a photo the device took. */
	public static String Photo(int color) throws Exception {
		File f = File.createTempFile("photo", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
		Bitmap b = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f.getAbsolutePath();
	}

	/**
	 * Registers a member with RegOk's fields through AsyncWeb (password "secret1", a woman born in
	 * 1990 seeking men, no place); Fields overrides any of them. Returns the server's reply.
	 */
	public static JSONObject Register(String Email, Map<String, Object> Fields) throws Exception {
		Start();
		Map<String, Object> p = new HashMap<>();
		for (String k : new String[] {"locat_cntry", "locat_prov", "locat_city", "locat_cnty", "GPRS_1", "GPRS_2", "mobileno"})
			p.put(k, "");
		p.put("nick_name", "Nick" + Email.hashCode() % 1000);
		p.put("sex", "2");
		p.put("birth_year", "1990");
		p.put("birth_month", "5");
		p.put("birth_day", "20");
		p.put("find_sex", "1");
		p.put("send_other", "1");
		p.put("email", Email);
		p.put("password", "secret1");
		p.put("comfirm_password", "secret1");
		if (Fields != null) p.putAll(Fields);
		String reply = new AsyncWeb(RuntimeEnvironment.getApplication())
				.PostData(new UrlPara().JNIRegister(), p, Photo(Color.MAGENTA), "HeadImg.jpg", "image/jpeg");
		return new JSONObject(reply);
	}

	/**
	 * Logs a registered member in through the app's own screens: Index (which makes the app's
	 * folders), its login button, then Login: types the name and password, clicks Login's button
	 * and waits until Login, logged in to chat as well, opens IndexGridding and finishes. Returns
	 * that Login activity (its notify listener handles the messages the member receives).
	 */
	public static Activity LogIn(String Email, String Pwd) throws InterruptedException {
		Start();
		Activity index = Robolectric.buildActivity(Index.class).setup().get();
		// With AutoLogin saved Index has gone on to Login by itself; this login starts from the button.
		while (shadowOf(index).getNextStartedActivity() != null);
		index.findViewById(R.id.BtnMyLogin).performClick();
		Activity login = Robolectric.buildActivity(Login.class, shadowOf(index).getNextStartedActivity()).setup().get();
		((EditText) login.findViewById(R.id.UserName)).setText(Email);
		((EditText) login.findViewById(R.id.Pwd)).setText(Pwd);
		login.findViewById(R.id.BtnLogin).performClick();
		Await(login::isFinishing);
		if (!IndexGridding.class.getName().equals(shadowOf(login).peekNextStartedActivity().getComponent().getClassName()))
			throw new AssertionError("Login did not open IndexGridding");
		return login;
	}

	/** Runs the main looper until Done holds (the app's worker threads post their results there). */
	public static void Await(BooleanSupplier Done) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (Done.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			Thread.sleep(20);
		}
	}

	/**
	 * Runs Action with the end of the JVM refused, and returns the exit status it asked for; fails
	 * when Action returns without asking to end the process.
	 */
	public static int ExitStatus(Runnable Action) {
		final int[] Status = new int[1];
		SecurityManager Before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission P) {
			}

			@Override
			public void checkPermission(Permission P, Object Context) {
			}

			@Override
			public void checkExit(int Exit) {
				Status[0] = Exit;
				throw new SecurityException("exit " + Exit);
			}
		});
		try {
			Action.run();
		} catch (SecurityException Exit) {
			return Status[0];
		} finally {
			System.setSecurityManager(Before);
		}
		throw new AssertionError("the process did not end");
	}
}
