/*
 * Callback that receives a downloaded Bitmap with its URL and the target ImageView.
 */
package air.function;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface OnImageDownload
{
	public void onDownloadSucc(Bitmap bitmap, String url, ImageView view);
}
