/*
 * Supplies a gallery with one head image per row. getView builds a file name from the
 * application's head-image directory plus the name AboutImg derives from the row's PhotoPath, and
 * shows that file only if it exists.
 */
package air.control;

import air.function.AboutImg;
import air.function.FileHelper;
import air.function.MyApplication;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageListViewAdapter extends BaseAdapter {

	private final Context Acontext;
	private FileHelper Fh;
	private final ArrayList<HashMap<String, Object>> ListImgData;

	public ImageListViewAdapter(Context c,
			ArrayList<HashMap<String, Object>> Data) {
		this.Acontext = c;
		this.ListImgData=Data;

	}

	@Override
	public int getCount() {
		return ListImgData.size();
	}

	@Override
	public Object getItem(int position) {

		// The position serves as both the item and its id.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MyApplication Mal = (MyApplication) Acontext.getApplicationContext();
		AboutImg Aimg = new AboutImg();
		Fh = new FileHelper(Acontext);
		String ImgName = Mal.GetRootFilePath() + Mal.GetFilePath()
				+ Mal.GetImgFilePath() + Mal.GetHeadImgFilePath()
				+ Aimg.GetImgName(ListImgData.get(position)
						.get("PhotoPath").toString());

		// A fresh ImageView is built on every call and convertView is ignored. When the file is
		// missing, the view is returned empty with default layout.
		ImageView ImageViewList = new ImageView(Acontext);

		if (Fh.IsExistFile(ImgName)) {
			
			Bitmap Bm = Fh.ReadImage(ImgName);

			Drawable ImgDrawable = new BitmapDrawable(Bm);
			ImageViewList.setBackgroundDrawable(ImgDrawable);

			ImageViewList.setLayoutParams(new Gallery.LayoutParams(100, 120));

			ImageViewList.setAdjustViewBounds(true);
		}
		return ImageViewList;
	}
}
