/*
 * Checks the photo viewer with three photos from different sources: a file on the device, a file
 * already in the head image folder under its URL's last segment, and one the viewer must download
 * from the stub server. It starts on the middle photo and swipes both ways. The centre pixel of
 * the large picture is polled until it matches, which shows that the selection wraps from the last
 * photo to the first and back.
 */
package air.activity;

import static air.StubServer.Await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import air.StubServer;
import air.function.MyApplication;
import air.function.UrlPara;
import air.zhiji.meiyo.R;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The photo viewer: gallery, swipes with wrap-around, a local photo, a cached and a downloaded one. */
@RunWith(RobolectricTestRunner.class)
public class ImageListViewTest {

	/**
	 * One list entry as the viewer reads it, with an empty level and ID.
	 */
	private static HashMap<String, Object> Photo(String Path) {
		HashMap<String, Object> p = new HashMap<>();
		p.put("PhotoPath", Path);
		p.put("PhotoLevel", "");
		p.put("PhotoID", "");
		return p;
	}

	/** The colour at the middle of the large picture, or 0 while there is none. */
	private static int Shown(Activity Viewer) {
		Drawable d = Viewer.findViewById(R.id.Iswitcher).getBackground();
		// Until a picture is loaded the background is not a BitmapDrawable, and 0 has alpha 0, so
		// Near rejects it.
		if (!(d instanceof BitmapDrawable)) return 0;
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	private static boolean Near(int Got, int Want) {
		// Each channel may differ by up to 39 and alpha must be 255: red 230 passes for Color.RED
		// (a difference of 25), but 200 does not.
		return Math.abs(Color.red(Got) - Color.red(Want)) < 40 && Math.abs(Color.green(Got) - Color.green(Want)) < 40
				&& Math.abs(Color.blue(Got) - Color.blue(Want)) < 40 && Color.alpha(Got) == 255;
	}

	private static void Swipe(Activity Viewer, float From, float To) {
		View switcher = Viewer.findViewById(R.id.Iswitcher);
		switcher.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, From, 100, 0));
		// Up comes 10 ms after down at the same height, so only the horizontal distance decides
		// the move: 250 to 100 goes 150 px left.
		switcher.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, To, 100, 0));
	}

	private static void AwaitShown(Activity Viewer, int Colour) throws InterruptedException {
		Await(() -> Near(Shown(Viewer), Colour));
	}

	@Test
	public void galleryShowsLocalCachedAndDownloadedPhotosAndSwipesWrapAround() throws Exception {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		File folder = new File(app.GetRootFilePath() + app.GetFilePath() + app.GetImgFilePath() + app.GetHeadImgFilePath());
		folder.mkdirs();
		// A photo just taken (a local file), one viewed before (cached under its URL's name) and
		// one only on the server.
		File local = new File(folder, "local.jpg");
		assertTrue(new File(StubServer.Photo(Color.RED)).renameTo(local));
		String cachedUrl = "http://" + new UrlPara().Host() + ":8090/files/cached" + System.nanoTime() + ".jpg";
		// Named by the URL's last segment, for example cached123.jpg, so the viewer finds it in
		// the folder.
		assertTrue(new File(StubServer.Photo(Color.GREEN)).renameTo(new File(folder, cachedUrl.substring(cachedUrl.lastIndexOf('/') + 1))));
		// Every "s_" is removed from the new member's default photo URL.
		String remoteUrl = StubServer.Register(StubServer.NewEmail(), null).getJSONObject("data").getString("default_photo").replace("s_", "");
		ArrayList<HashMap<String, Object>> photos = new ArrayList<>();
		photos.add(Photo(local.getAbsolutePath()));
		photos.add(Photo(cachedUrl));
		photos.add(Photo(remoteUrl));

		Intent open = new Intent(app, ImageListView.class).putExtra("HeadImgListItems", photos).putExtra("Position", 1);
		Activity viewer = Robolectric.buildActivity(ImageListView.class, open).setup().get();
		Gallery gallery = viewer.findViewById(R.id.ImgGallery);
		assertEquals(3, gallery.getCount());
		assertNotNull(gallery.getAdapter().getView(0, null, gallery).getBackground());
		// Only the local thumbnail is ready at once, and the server-only one has no background
		// yet.
		assertNull(gallery.getAdapter().getView(2, null, gallery).getBackground());
		AwaitShown(viewer, Color.GREEN);

		Swipe(viewer, 250, 100);
		// Leftward swipes go forward (1 to 2, then 2 wraps to 0), and rightward ones go back (0
		// wraps to 2, then 2 to 1).
		AwaitShown(viewer, Color.MAGENTA);
		assertEquals(2, gallery.getSelectedItemPosition());
		Swipe(viewer, 250, 100);
		AwaitShown(viewer, Color.RED);
		assertEquals(0, gallery.getSelectedItemPosition());
		Swipe(viewer, 100, 250);
		AwaitShown(viewer, Color.MAGENTA);
		Swipe(viewer, 100, 250);
		AwaitShown(viewer, Color.GREEN);
		assertEquals(1, gallery.getSelectedItemPosition());
		// A tap or a short move keeps the picture.
		Swipe(viewer, 150, 100);
		assertEquals(1, gallery.getSelectedItemPosition());
	}
}
