package air.activity;

import static air.StubServer.Await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import air.StubServer;
import air.function.MyApplication;
import air.zhiji.meiyo.R;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** LookImage: the big picture of a chat image, downloaded from the stub server. */
@RunWith(RobolectricTestRunner.class)
public class LookImageTest {

	static LookImage Open(String Url) {
		return Robolectric.buildActivity(LookImage.class, new Intent().putExtra("SmallImg", Url)).setup().get();
	}

	static View Progress(LookImage look) {
		return look.findViewById(R.id.TvProgress);
	}

	@Test
	public void downloadsWithPercentShowsThePictureAndBackOrTheBackKeyCloses() throws Exception {
		// A member's head image on the stub server: s_X.jpg is the small copy, X.jpg the picture.
		String small = StubServer.Register(StubServer.NewEmail(), null).getJSONObject("data").getString("default_photo");
		String big = small.replace("s_", "");
		// The app's start (Index) makes its folders.
		Robolectric.buildActivity(Index.class).setup();
		LookImage look = Open(big);
		View head = look.findViewById(R.id.HeadImg);
		Await(() -> head.getBackground() instanceof BitmapDrawable);
		Bitmap shown = ((BitmapDrawable) head.getBackground()).getBitmap();
		assertEquals(240, shown.getWidth());
		int pixel = shown.getPixel(120, 120);
		assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) > 200);
		assertEquals("100%", ((TextView) Progress(look)).getText().toString());
		assertEquals(View.GONE, Progress(look).getVisibility());
		assertEquals(View.GONE, look.findViewById(R.id.ImgProgress).getVisibility());
		MyApplication mal = (MyApplication) look.getApplication();
		assertTrue(new File(mal.GetRootFilePath() + mal.GetFilePath() + mal.GetImgFilePath() + new File(big).getName()).isFile());
		look.findViewById(R.id.BtnBack).performClick();
		assertTrue(look.isFinishing());
		// A redraw while finishing finds no recycled picture.
		head.draw(new Canvas(Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888)));

		// A picture the server doesn't have: the percent goes away, nothing is shown, Back closes.
		LookImage missing = Open(big.replace(".jpg", "x.jpg"));
		Thread.sleep(500);
		Await(() -> missing.findViewById(R.id.RlLoading).getVisibility() == View.GONE);
		assertEquals(View.GONE, Progress(missing).getVisibility());
		assertNull(missing.findViewById(R.id.HeadImg).getBackground());
		assertFalse(missing.isFinishing());
		missing.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(missing.isFinishing());
		// Both download threads have ended.
		Await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof LookImage.DownloadImageThread));
	}
}
