/*
 * Gives a ViewSwitcher a new black-backed ImageView on each makeView call; the view scales its
 * content to fit, centred, and uses the context passed in at construction.
 */
package air.control;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

public class ImageListViewFactory implements ViewSwitcher.ViewFactory {

	private Context context;

	public ImageListViewFactory(Context context) {
		this.context = context;
	}

	@Override
	public View makeView() {

		ImageView Iv = new ImageView(this.context);
		Iv.setBackgroundColor(Color.BLACK);
		Iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		Iv.setLayoutParams(new FrameLayout.LayoutParams(0, 0));

		return Iv;
	}
}
