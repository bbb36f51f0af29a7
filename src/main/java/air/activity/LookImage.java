/*
 * Shows one image downloaded from the URL in the "SmallImg" intent extra, with a loading overlay
 * and a percent progress display. onCreate binds the views, reads the URL, then sends message 0 to
 * Hl on the UI thread to show the overlay. It then starts ReadDataThread, which sends 1 to hide
 * the overlay and starts DownloadImageThread. DownloadFile saves the response to the path from
 * GetPath and reports each stage to handler as a negative state code. On DOWNLOAD_OK, handler
 * decodes that file into Bmp and shows it, and back navigation recycles Bmp before finishing.
 */
package air.activity;

import air.function.AboutImg;
import air.function.CollectInfo;
import air.function.Loading;
import air.function.MyApplication;
import air.function.SysApplication;
import air.zhiji.meiyo.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class LookImage extends Activity {

	private ImageView HeadImg;

	private ProgressBar ImgProgress;

	private TextView TvProgress;

	private RelativeLayout RlLoading;

	private ImageView IvLoading;

	private final CollectInfo Ci = new CollectInfo();

	/**
	 * URL to download, read from the intent; GetPath also derives the local file name from it.
	 */
	private String SmallImg = "";

	/**
	 * Response length in bytes; DownloadFile rejects values below 1, so the percent division in
	 * DOWNLOAD_WORK never divides by zero during a download.
	 */
	private int fileSize = 0;

	/**
	 * Bytes written so far; it grows on the download thread and is reset to 0, with fileSize, only
	 * in the DOWNLOAD_OK case.
	 */
	private int downloadSize = 0;

	private Bitmap Bmp = null;

	/**
	 * State codes DownloadFile sends to handler: PREPARE, then one WORK per chunk, then OK; ERROR
	 * replaces these on failure.
	 */
	private static final int DOWNLOAD_PREPARE = -1;

	private static final int DOWNLOAD_WORK = -2;

	private static final int DOWNLOAD_OK = -3;

	private static final int DOWNLOAD_ERROR = -4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.lookimage);

		SysApplication.getInstance().Insert(this);

		InitView();

		PostValue();

		StartThread();
	}

	private void InitView() {

		try {

			this.HeadImg = (ImageView) findViewById(R.id.HeadImg);

			this.ImgProgress = (ProgressBar) findViewById(R.id.ImgProgress);

			this.TvProgress = (TextView) findViewById(R.id.TvProgress);

			this.RlLoading = (RelativeLayout) findViewById(R.id.RlLoading);

			this.IvLoading = (ImageView) findViewById(R.id.IvLoading);
		} catch (Exception Err) {

			this.Ci.Record(Err.toString(), this);
		}
	}

	private void PostValue() {

		try {

			// A missing "SmallImg" extra makes String.valueOf return "null", which later fails as
			// a URL and ends in DOWNLOAD_ERROR; with no extras at all the call throws and SmallImg
			// stays empty.
			this.SmallImg = String.valueOf(this.getIntent().getExtras()
					.getString("SmallImg"));
		} catch (Exception Err) {

			this.Ci.Record(Err.toString(), this);
		}
	}

	private void StartThread() {

		try {

			// Run on this thread, so its message 0 (show) is queued before ReadData's 1 (hide).
			new ReadStatusThread().run();

			new ReadDataThread().start();
		} catch (Exception Err) {

			this.Ci.Record(Err.toString(), this);
		}
	}

	private void ReadData() {

		try {

			final Message Msg = new Message();

			Msg.what = 1;

			// The overlay is hidden as soon as the download thread is about to start, so from then
			// on progress shows only through ImgProgress and TvProgress.
			this.Hl.sendMessage(Msg);

			new DownloadImageThread().start();
		} catch (Exception Err) {

			this.Ci.Record(Err.toString(), this);
		}
	}

	// 0 shows the loading indicator, 1 hides it
	@SuppressLint("HandlerLeak")
	Handler Hl = new Handler() {

		// Both handlers are created with the activity on the main thread, so messages sent from
		// the worker threads are handled on the UI thread.
		public void handleMessage(final Message Msg) {

			if (Msg.what == 0) {

				LookImage.this.RlLoading.setVisibility(View.VISIBLE);

				Loading.Start(LookImage.this.IvLoading);
			} else if (Msg.what == 1) {

				LookImage.this.RlLoading.setVisibility(View.GONE);

				Loading.Stop(LookImage.this.IvLoading);
			}
		}
	};

	private String GetPath() throws IOException {

		final MyApplication Mal = (MyApplication) this.getApplication();

		final AboutImg Aimg = new AboutImg();

		// Joins the app's root, file and image folders with a name AboutImg builds from SmallImg;
		// DownloadFile writes this path and DOWNLOAD_OK reads it back.
		final String Path = Mal.GetRootFilePath() + Mal.GetFilePath()
				+ Mal.GetImgFilePath() + Aimg.GetImgName(this.SmallImg);

		return Path;
	}

	private void DownloadFile() {

		try {

			final URL FilePathUrl = new URL(this.SmallImg);

			final URLConnection UrlConn = FilePathUrl.openConnection();

			UrlConn.connect();

			final InputStream is = UrlConn.getInputStream();

			// getContentLength returns -1 when the length is unknown, so such responses take the
			// error branch, as an empty body does.
			this.fileSize = UrlConn.getContentLength();

			if (this.fileSize < 1 || is == null) {

				this.sendMessage(DOWNLOAD_ERROR);
			} else {

				this.sendMessage(DOWNLOAD_PREPARE);

				int len;

				final FileOutputStream fos = new FileOutputStream(this.GetPath());

				final byte[] bytes = new byte[1024];

				// Reads up to 1024 bytes per pass and sends one DOWNLOAD_WORK per chunk; for
				// example, a 10240-byte body sends ten.
				while ((len = is.read(bytes)) != -1) {

					fos.write(bytes, 0, len);

					this.downloadSize += len;

					this.sendMessage(DOWNLOAD_WORK);
				}

				this.sendMessage(DOWNLOAD_OK);

				is.close();

				fos.close();
			}
		} catch (Exception e) {

			// Any thrown failure, such as a malformed URL or a failed connection or write, ends
			// with the progress views hidden through DOWNLOAD_ERROR.
			this.sendMessage(DOWNLOAD_ERROR);

			e.printStackTrace();
		}
	}

	private void sendMessage(final int what) {

		final Message m = new Message();

		m.what = what;

		handler.sendMessage(m);
	}

	// Updates the progress views for the download state codes
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {

		public void handleMessage(final Message msg) {

			switch (msg.what) {

			case DOWNLOAD_OK:

				try {

					// Only paths ending in ".jpg", ".png" or ".jpeg" (matched case-sensitively)
					// are decoded; any other download just has its progress views hidden.
					if (LookImage.this.GetPath().endsWith(".jpg")
							|| LookImage.this.GetPath().endsWith(".png")
							|| LookImage.this.GetPath().endsWith(".jpeg")) {

						final AboutImg Aimg = new AboutImg();

						final FileInputStream Fis = new FileInputStream(
								LookImage.this.GetPath());

						LookImage.this.Bmp = BitmapFactory.decodeStream(Fis);

						LookImage.this.HeadImg
								.setBackgroundDrawable(Aimg
										.BitmapToDrawable(LookImage.this.Bmp));

						Fis.close();
					}

					LookImage.this.downloadSize = 0;

					LookImage.this.fileSize = 0;

				} catch (FileNotFoundException e) {

					e.printStackTrace();
				} catch (IOException e) {

					e.printStackTrace();
				}

				LookImage.this.ImgProgress.setVisibility(View.GONE);

				LookImage.this.TvProgress.setVisibility(View.GONE);

				break;

			case DOWNLOAD_ERROR:

				LookImage.this.ImgProgress.setVisibility(View.GONE);

				LookImage.this.TvProgress.setVisibility(View.GONE);

				break;

			case DOWNLOAD_PREPARE:

				LookImage.this.ImgProgress.setVisibility(View.VISIBLE);

				LookImage.this.TvProgress.setVisibility(View.VISIBLE);

				LookImage.this.TvProgress.setText("0%");

				break;

			case DOWNLOAD_WORK:

				// Integer percent: 5120 of 10240 bytes gives 5120*100/10240 = 50.
				final int Percent = LookImage.this.downloadSize * 100
						/ LookImage.this.fileSize;

				LookImage.this.TvProgress.setText(new StringBuilder(String
						.valueOf(Percent)).append("%").toString());

				break;

			default:

				;
			}

			super.handleMessage(msg);
		}
	};

	class DownloadImageThread extends Thread {

		@Override
		public void run() {

			try {

				// prepare gives this thread a looper. It is quit before loop, so loop returns at
				// once and the thread ends.
				Looper.prepare();

				LookImage.this.DownloadFile();

				Looper.myLooper().quit();

				Looper.loop();
			} catch (final Exception Err) {

				LookImage.this.Ci.Record(Err.toString(), LookImage.this);
			}
		}
	}

	class ReadDataThread extends Thread {

		@Override
		public void run() {

			try {

				LookImage.this.ReadData();
			} catch (final Exception Err) {

				LookImage.this.Ci.Record(Err.toString(), LookImage.this);
			}
		}
	}

	class ReadStatusThread extends Thread {

		@Override
		public void run() {

			try {

				final Message Msg = new Message();

				Msg.what = 0;

				LookImage.this.Hl.sendMessage(Msg);
			} catch (final Exception Err) {

				LookImage.this.Ci.Record(Err.toString(), LookImage.this);
			}
		}
	}

	public void ClickEvent(final View v) {

		try {

			if (v.getId() == R.id.BtnBack) {

				// The background is cleared before recycle so HeadImg stops drawing the bitmap
				// being freed; Bmp is null if no image was decoded.
				if (LookImage.this.Bmp != null && !LookImage.this.Bmp.isRecycled()) {
					
					LookImage.this.HeadImg.setBackgroundDrawable(null);

					LookImage.this.Bmp.recycle();

					LookImage.this.Bmp = null;
				}

				this.finish();
			}
		} catch (final Exception Err) {

			this.Ci.Record(Err.toString(), this);
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Same release as BtnBack; the key event still passes to super after finish is called.
			if (LookImage.this.Bmp != null && !LookImage.this.Bmp.isRecycled()) {
				
				LookImage.this.HeadImg.setBackgroundDrawable(null);

				LookImage.this.Bmp.recycle();

				LookImage.this.Bmp = null;
			}

			this.finish();
		}

		return super.onKeyDown(keyCode, event);
	}
}
