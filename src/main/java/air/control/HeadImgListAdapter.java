/*
 * Drives a photo grid of the user's head images. getView fills each cell from a map holding
 * PhotoPath, PhotoLevel and PhotoID: it loads a local file or downloads a URL, then wires a delete
 * button. Confirming a delete shows the loading overlay, stores the cell's index in GetPosition
 * and starts DelPicThread, which sends the removal to the server through DelPic. DelPic reports
 * the outcome to the handler Hl as a message code. On success it first posts a runnable that edits
 * the shared list on Hl's thread, and only then is the grid refreshed.
 */
package air.control;

import air.function.AboutImg;
import air.function.AsyncWeb;
import air.function.CallToast;
import air.function.CollectInfo;
import air.function.ImageDownloader;
import air.function.Loading;
import air.function.MyApplication;
import air.function.OnImageDownload;
import air.function.StorageData;
import air.function.UrlPara;
import air.model.VcHeadImgList;
import air.zhiji.meiyo.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class HeadImgListAdapter extends BaseAdapter {
	private final Context Acontext;
	private final LayoutInflater Lif;
	private final GridView GvData;
	/**
	 * The caller's list is kept by reference, so removals and placeholder appends made after a
	 * delete change it too.
	 */
	private final ArrayList<HashMap<String, Object>> HashMapData;
	private final CollectInfo Ci = new CollectInfo();
	/**
	 * Index of the cell whose delete was confirmed. It is set on the UI thread just before
	 * DelPicThread starts, then read by DelPic on that thread and again by the runnable DelPic
	 * posts back.
	 */
	private int GetPosition = 0;
	/**
	 * Server message text that DelPic writes before sending code 3; the handler then shows it.
	 */
	private String ErrorMsg = "";
	private final RelativeLayout RlLoading;
	private final ImageView IvLoading;
	private ImageDownloader mDownloader;

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the adapter. Code 0 shows the overlay and starts the animation; 1 shows an unknown-error
	 * dialog, 2 a timeout dialog, 3 a dialog with ErrorMsg, and 4 refreshes the grid. Codes 1 to 4
	 * each hide the overlay and stop the animation.
	 */
	@SuppressLint("HandlerLeak")
	Handler Hl = new Handler() {
		public void handleMessage(Message Msg) {
			if (Msg.what == 0) {
				RlLoading.setVisibility(View.VISIBLE);
				Loading.Start(IvLoading);
			} else if (Msg.what == 1) {
				CallToast.AdToast(Acontext, R.style.Translucent_NoTitle,
						Acontext.getString(air.actionbar.R.string.app_name),
						Acontext.getString(R.string.UnKnow),
						Acontext.getString(R.string.Submit));
				RlLoading.setVisibility(View.GONE);
				Loading.Stop(IvLoading);
			} else if (Msg.what == 2) {
				CallToast.AdToast(Acontext, R.style.Translucent_NoTitle,
						Acontext.getString(air.actionbar.R.string.app_name),
						Acontext.getString(R.string.ConnectionTimeOut),
						Acontext.getString(R.string.Submit));
				RlLoading.setVisibility(View.GONE);
				Loading.Stop(IvLoading);
			} else if (Msg.what == 3) {
				CallToast.AdToast(Acontext, R.style.Translucent_NoTitle,
						Acontext.getString(air.actionbar.R.string.app_name), ErrorMsg,
						Acontext.getString(R.string.Submit));
				RlLoading.setVisibility(View.GONE);
				Loading.Stop(IvLoading);
			} else if (Msg.what == 4) {
				notifyDataSetChanged();
				RlLoading.setVisibility(View.GONE);
				Loading.Stop(IvLoading);
			}
		};
	};

	public HeadImgListAdapter(Context c,
			ArrayList<HashMap<String, Object>> Data, GridView Gv,
			RelativeLayout Rl, ImageView Iv) {
		this.Lif = LayoutInflater.from(c);
		this.Acontext = c;
		this.HashMapData = Data;
		this.GvData = Gv;
		this.RlLoading = Rl;
		this.IvLoading = Iv;
	}

	@Override
	public int getCount() {
		return HashMapData.size();
	}

	/**
	 * Returns null, and id 0, for every position, so row data must be read from HashMapData, not
	 * through the adapter.
	 */
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			AboutImg Aimg = new AboutImg();
			MyApplication Mal = (MyApplication) Acontext
					.getApplicationContext();
			// 取得綁在各物件上的資料
			String PhotoPath = String.valueOf(HashMapData.get(position).get(
					"PhotoPath"));
			// String.valueOf turns a missing key into the text "null", which is not empty. Such a
			// row shows the default marker and has its path treated as a local file.
			String PhotoLevel = String.valueOf(HashMapData.get(position).get(
					"PhotoLevel"));
			ImageView DefaultHeadImg;
			ImageButton DelHeadImg;
			ImageView HeadImg;
			VcHeadImgList ListViewCache;
			// 如果convertView為null的話則利用inflater導入布局
			if (convertView == null) {
				convertView = Lif.inflate(R.layout.headimglistitem, parent,
						false);
				ListViewCache = new VcHeadImgList(convertView);
				convertView.setTag(ListViewCache);
			} else {
				ListViewCache = (VcHeadImgList) convertView.getTag();
			}
			/** 設定預設頭像 */
			DefaultHeadImg = ListViewCache.GetDefaultHeadImg();
			if (PhotoLevel.equals("")) {
				DefaultHeadImg.setVisibility(ImageButton.GONE);
			} else {
				DefaultHeadImg.setVisibility(ImageButton.VISIBLE);
			}
			/** 設定刪除頭照按鈕 */
			DelHeadImg = ListViewCache.GetDelHeadImg();

			/** 設定頭像大頭照 */
			HeadImg = ListViewCache.GetHeadImg();
			// The path is stored as the image's tag so the download callback can find this exact
			// view. A recycled cell gets a new tag and no longer matches the old URL.
			HeadImg.setTag(PhotoPath);
			if (!PhotoPath.equals("")) {
				// A path with "http" anywhere in it is downloaded into the head-image directory
				// built from the application's path getters; any other path is decoded as a local
				// file.
				if (PhotoPath.indexOf("http") == -1) {

					Bitmap GetHeadBmp = BitmapFactory.decodeFile(PhotoPath);
					HeadImg.setBackgroundDrawable(Aimg
							.BitmapToDrawable(GetHeadBmp));

				} else {
					if (mDownloader == null) {
						mDownloader = new ImageDownloader(Acontext);

					}
					mDownloader.imageDownload(PhotoPath, HeadImg,
							Mal.GetRootFilePath() + Mal.GetFilePath()
									+ Mal.GetImgFilePath()
									+ Mal.GetHeadImgFilePath(),
							(Activity) Acontext, new OnImageDownload() {
								@Override
								public void onDownloadSucc(Bitmap Bmp,
										String c_url, ImageView mimageView) {
									// The view is looked up by its URL tag in the grid instead of
									// using HeadImg, so the bitmap lands only in a cell still
									// showing that URL. Clearing the tag afterwards stops a later
									// callback for the same URL from matching it.
									ImageView imageView = (ImageView) GvData
											.findViewWithTag(c_url);
									if (imageView != null) {
										imageView.setBackgroundDrawable(Aimg
												.BitmapToDrawable(Bmp));
										imageView.setTag("");
									}

								}
							});
				}

				DelHeadImg.setVisibility(ImageButton.VISIBLE);
			} else {
				// With no photo, the cell becomes the add slot: the delete button is hidden and
				// the add background is shown.
				DelHeadImg.setVisibility(ImageButton.GONE);
				HeadImg.setBackgroundResource(R.drawable.p_add_bg);
			}

			// 刪除頭照事件
			DelHeadImg = ListViewCache.GetDelHeadImg();
			// A new listener is set on each getView call, so a recycled button always captures the
			// current position.
			DelHeadImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					try {
						new AlertDialog.Builder(Acontext,
								R.style.Translucent_NoTitle)
								.setTitle(Acontext
										.getString(air.actionbar.R.string.app_name))
								.setMessage(
										Acontext.getString(R.string.ConfirmDelete))
								.setPositiveButton(
										Acontext.getString(R.string.Submit),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

												// The overlay message is queued before the worker
												// starts, so it is handled before any result message
												// from DelPic.
												Message Msg = new Message();
												Msg.what = 0;
												Hl.sendMessage(Msg);
												GetPosition = position;
												new DelPicThread().start();
											}
										})
								.setNegativeButton(
										Acontext.getString(R.string.Cancel),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {

											}
										}).show();
					} catch (Exception Err) {
						Ci.Record(Err.toString(), Acontext);
					}
				}
			});
		} catch (Exception Err) {
			Ci.Record(Err.toString(), Acontext);
		}
		return convertView;
	}

	// 執行刪除圖片
	private void DelPic() {

		try {
			String Dphoto;
			// The first cell is sent with d_photo "1" and every other cell with "0"; for example,
			// deleting index 2 sends "0".
			if (GetPosition == 0) {
				Dphoto = "1";
			} else {
				Dphoto = "0";
			}
			StorageData Sd = new StorageData(Acontext, "UserInfo");
			AsyncWeb Aw = new AsyncWeb(Acontext);
			UrlPara Up = new UrlPara();
			Message Msg = new Message();

			String Url = Up.JNIDelPic(Sd.GetMemberNo());
			ArrayList<NameValuePair> PostValue = new ArrayList<NameValuePair>();
			PostValue.add(new BasicNameValuePair("member_no", Sd.GetMemberNo()));
			PostValue.add(new BasicNameValuePair("photo_id", HashMapData.get(
					GetPosition).get("PhotoID").toString()));
			PostValue.add(new BasicNameValuePair("sex", Sd.GetSex()));
			PostValue.add(new BasicNameValuePair("photo_path", HashMapData.get(
					GetPosition).get("PhotoPath").toString()));
			PostValue.add(new BasicNameValuePair("d_photo", Dphoto));

			// A reply of "0" maps to code 1 and "500" to code 2. Any other text is parsed as JSON
			// whose state object carries code and msg; a code other than "0" becomes code 3, with
			// msg kept in ErrorMsg.
			String WebData = Aw.PostData(PostValue, Url, "UTF-8", 0);
			if (WebData.equals("0")) {
				Msg.what = 1;
			} else if (WebData.equals("500")) {
				Msg.what = 2;
			} else {
				JSONObject JsonInfo = new JSONObject(WebData);
				JSONObject JsonInfoState;
				JsonInfoState = (JSONObject) JsonInfo.get("state");
				String StatueCode = JsonInfoState.getString("code").toString();
				String StatueMsg = JsonInfoState.getString("msg").toString();
				if (!StatueCode.equals("0")) {
					// 失敗
					ErrorMsg = StatueMsg;
					Msg.what = 3;
				} else {
					// The grid's data is changed, and the grid told of it, on the UI thread.
					Hl.post(new Runnable() {
						public void run() {
							// Only the last entry decides IsAdd, and only while the list holds
							// fewer than 8 entries. For example, 8 photos minus one leaves 7 with
							// a photo last, so a blank add slot is appended. Seven photos plus a
							// blank slot, minus one photo, leaves the blank slot last, so nothing
							// is added.
							Boolean IsAdd = false;
							HashMapData.remove(GetPosition);

							if (HashMapData.size() < 8) {
								for (int i = 0; i < HashMapData.size(); i++) {
									if (HashMapData.get(i).get("PhotoPath").toString()
											.equals("")) {
										IsAdd = false;
									} else {
										IsAdd = true;
									}
								}
							}
							if (IsAdd) {

								HashMap<String, Object> HeadMap = new HashMap<String, Object>();

								HeadMap.put("PhotoPath", "");
								HeadMap.put("PhotoLevel", "");
								HeadMap.put("PhotoID", "");
								HashMapData.add(HeadMap);
							}
							// This runnable is posted before message 4 is sent to the same
							// handler, so the list is already changed when code 4 refreshes the
							// grid and hides the overlay.
							notifyDataSetChanged();
						}
					});
					Msg.what = 4;
				}
			}
			Hl.sendMessage(Msg);
		} catch (Exception Err) {
			Ci.Record(Err.toString(), Acontext);
		}

	}

	// 執行刪除圖片的Thread
	class DelPicThread extends Thread {
		@Override
		public void run() {

			try {
				// prepare gives this thread a Looper before DelPic runs; quit makes loop return at
				// once, so the thread ends.
				Looper.prepare();
				DelPic();
				Looper.myLooper().quit();
				Looper.loop();
			} catch (Exception Err) {
				Ci.Record(Err.toString(), Acontext);
			}
		}
	}
}
