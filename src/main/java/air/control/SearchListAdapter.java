/*
 * Fills search result rows from maps keyed HeadImg, NickName, Age, Province, City, Km and Sex,
 * reusing row views through a VcSearchList holder kept in the view tag. The head image is either a
 * default drawable chosen by sex or a download whose callback finds the row by its URL tag in the
 * list. The text fields follow, with Comma appended to the name, province and city.
 */
package air.control;

import air.function.AboutImg;
import air.function.CollectInfo;
import air.function.ImageDownloader;
import air.function.MyApplication;
import air.function.OnImageDownload;
import air.model.VcSearchList;
import air.zhiji.meiyo.R;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchListAdapter extends BaseAdapter {
	private final CollectInfo Ci = new CollectInfo();
	private final ArrayList<HashMap<String, Object>> HashMapData;
	private final LayoutInflater Linflater;
	private final Context Acontext;
	private final ListView LvData;
	private ImageDownloader mDownloader;

	public SearchListAdapter(Context c,
			ArrayList<HashMap<String, Object>> Data, ListView Lv) {
		this.Linflater = LayoutInflater.from(c);
		this.Acontext = c;
		this.HashMapData = Data;
		this.LvData = Lv;
	}

	@Override
	public int getCount() {
		return HashMapData.size();
	}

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
			String ListHeadImg = String.valueOf(HashMapData.get(position).get(
					"HeadImg"));
			// Through String.valueOf, any missing key becomes the text "null".
			String ListNickName = String.valueOf(HashMapData.get(position).get(
					"NickName"));
			String ListAge = String.valueOf(HashMapData.get(position)
					.get("Age"));
			String ListProvince = String.valueOf(HashMapData.get(position).get(
					"Province"));
			String ListCity = String.valueOf(HashMapData.get(position)
					.get("City"));
			String ListKm = String.valueOf(HashMapData.get(position).get("Km"));

			String ListSex = String.valueOf(HashMapData.get(position)
					.get("Sex"));
			ImageView HeadImg;

			VcSearchList ListViewCache;
			// 如果convertView為null的話則利用inflater導入布局
			if (convertView == null) {
				convertView = Linflater.inflate(R.layout.searchlistitem,
						parent, false);
				ListViewCache = new VcSearchList(convertView);
				convertView.setTag(ListViewCache);
			} else {
				ListViewCache = (VcSearchList) convertView.getTag();
			}

			/** 設定聯絡人頭像 */
			HeadImg = ListViewCache.GetHeadImg();

			// Tagging the image with its URL lets the download callback find this row only while
			// the row still shows that URL.
			HeadImg.setTag(ListHeadImg);
			// Empty values get the default image, and so do values containing none of .jpg, .jpeg,
			// .png or .PNG, such as "a.JPG" or "null". The default is male_m for Sex "1" and
			// female_m for any other value.
			if (ListHeadImg.equals("")) {
				if (ListSex.equals("1")) {
					HeadImg.setBackgroundResource(R.drawable.male_m);
				} else {
					HeadImg.setBackgroundResource(R.drawable.female_m);
				}
			} else if (!ListHeadImg.equals("")
					&& ((ListHeadImg.indexOf(".jpg") == -1)
							&& (ListHeadImg.indexOf(".jpeg") == -1)
							&& (ListHeadImg.indexOf(".png") == -1) && (ListHeadImg
								.indexOf(".PNG") == -1))) {
				if (ListSex.equals("1")) {
					HeadImg.setBackgroundResource(R.drawable.male_m);
				} else {
					HeadImg.setBackgroundResource(R.drawable.female_m);
				}
			} else {
				// One downloader is created the first time it is needed and reused for all rows.
				if (mDownloader == null) {
					mDownloader = new ImageDownloader(Acontext);

				}
				mDownloader.imageDownload(ListHeadImg, HeadImg,
						Mal.GetRootFilePath() + Mal.GetFilePath()
								+ Mal.GetImgFilePath() + Mal.GetHeadImgFilePath(),
						(Activity) Acontext, new OnImageDownload() {
							@Override
							public void onDownloadSucc(Bitmap Bmp, String c_url,
									ImageView mimageView) {
								ImageView imageView = (ImageView) LvData
										.findViewWithTag(c_url);
								if (imageView != null) {
									imageView.setBackgroundDrawable(Aimg
											.BitmapToDrawable(Bmp));
									// Clearing the tag after drawing stops a later callback for
									// the same URL from matching this row.
									imageView.setTag("");
								}

							}
						});
			}
			// bg_yuan is set as the foreground image on every row, drawn over whichever background
			// was chosen above.
			HeadImg.setImageResource(R.drawable.bg_yuan);
			/** 設定名稱 */
			TextView NickName = ListViewCache.GetNickName();
			NickName.setText(ListNickName + Acontext.getString(R.string.Comma));

			/** 設定年齡 */
			ListViewCache.GetAge().setText(ListAge);

			/** 設定省份 */
			TextView Province = ListViewCache.GetProvince();
			Province.setText(ListProvince
					+ Acontext.getString(R.string.Comma));

			/** 設定城市 */
			TextView City = ListViewCache.GetCity();
			City.setText(ListCity + Acontext.getString(R.string.Comma));

			/** 設定距離 */
			ListViewCache.GetKm().setText(ListKm);

			/** 設定性別 */
			TextView Sex = ListViewCache.GetSex();
			// The label has three cases: "1" gives Men, "2" gives Women, and anything else gives
			// MenOrWomen. So Sex "0" gets the female default image but the MenOrWomen label.
			if (ListSex.equals("1")) {
				Sex.setText(Acontext.getString(R.string.Men));
			} else if (ListSex.equals("2")) {
				Sex.setText(Acontext.getString(R.string.Women));
			} else {

				Sex.setText(Acontext.getString(R.string.MenOrWomen));
			}

		} catch (Exception Err) {
			// Any failure while filling the row is handed to Ci.Record, and the view is returned
			// anyway, possibly only partly filled.
			Ci.Record(Err.toString(), Acontext);
		}

		return convertView;
	}
}
