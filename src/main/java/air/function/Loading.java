package air.function;

import air.zhiji.meiyo.R;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

/**
 * Starts and stops the turning loading circle (anim/index_loading_circle) on an ImageView.
 */
public class Loading {
	public static void Start(ImageView IvLoading) {
		Animation Anim = AnimationUtils.loadAnimation(IvLoading.getContext(), R.anim.index_loading_circle);
		IvLoading.startAnimation(Anim);
	}

	public static void Stop(ImageView IvLoading) {
		IvLoading.clearAnimation();
	}
}
