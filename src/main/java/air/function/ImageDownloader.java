package air.function;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images for list cells: the file named like the url's last segment in the given folder
 * when it is there, otherwise downloaded and saved to that file first. The work runs on worker
 * threads and the callback on the UI thread of the given activity.
 */
public class ImageDownloader {
	private final Context Acontext;
	private final ExecutorService Pool = Executors.newFixedThreadPool(3);

	public ImageDownloader(Context context) {
		this.Acontext = context;
	}

	public void imageDownload(final String Url, final ImageView View, final String Folder,
			final Activity Aactivity, final OnImageDownload Download) {
		Pool.execute(new Runnable() {
			public void run() {
				try {
					AboutImg Aimg = new AboutImg();
					File ImgFile = new File(Folder, Aimg.GetImgName(Url));
					if (!ImgFile.exists()) {
						// Downloads into a temporary file first, so a broken download leaves no
						// half file behind that would be taken for the cached image.
						File TempFile = new File(Folder, Aimg.GetImgName(Url) + ".tmp");
						URLConnection UrlConn = new URL(Url).openConnection();
						InputStream Is = UrlConn.getInputStream();
						FileOutputStream Fos = new FileOutputStream(TempFile);
						byte[] Bytes = new byte[4096];
						int Len;
						while ((Len = Is.read(Bytes)) != -1) {
							Fos.write(Bytes, 0, Len);
						}
						Is.close();
						Fos.close();
						TempFile.renameTo(ImgFile);
					}
					final Bitmap Bmp = BitmapFactory.decodeFile(ImgFile.getAbsolutePath());
					if (Bmp != null) {
						Aactivity.runOnUiThread(new Runnable() {
							public void run() {
								Download.onDownloadSucc(Bmp, Url, View);
							}
						});
					}
				} catch (Exception Err) {
					// An image that cannot be had leaves the cell as it is.
					CollectInfo.NoRecord("imageDownload=>" + Url + "=>" + Err.toString());
				}
			}
		});
	}
}
