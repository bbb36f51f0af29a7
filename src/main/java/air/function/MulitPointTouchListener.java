package air.function;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Moves the picture of an ImageView with one finger and zooms it with two, through the view's
 * image matrix.
 */
public class MulitPointTouchListener implements View.OnTouchListener {
	private static final int None = 0;
	private static final int Drag = 1;
	private static final int Zoom = 2;
	// Two fingers closer than this (pixels) are not taken as a pinch
	private static final float MinDistance = 10f;

	private final ImageView IvImage;
	private final Matrix Mx = new Matrix();
	private final Matrix SavedMx = new Matrix();
	private final PointF StartPoint = new PointF();
	private final PointF MidPoint = new PointF();
	private float OldDistance = 1f;
	private int Mode = None;

	public MulitPointTouchListener(ImageView Iv) {
		this.IvImage = Iv;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Starts from the matrix the picture is drawn with now, so it does not jump when the
			// view changes to matrix scaling.
			Mx.set(IvImage.getImageMatrix());
			IvImage.setScaleType(ImageView.ScaleType.MATRIX);
			SavedMx.set(Mx);
			StartPoint.set(event.getX(), event.getY());
			Mode = Drag;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			OldDistance = Spacing(event);
			if (OldDistance > MinDistance) {
				SavedMx.set(Mx);
				MidPoint.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				Mode = Zoom;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			Mode = None;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Mode == Drag) {
				Mx.set(SavedMx);
				Mx.postTranslate(event.getX() - StartPoint.x, event.getY() - StartPoint.y);
			} else if (Mode == Zoom) {
				float NewDistance = Spacing(event);
				if (NewDistance > MinDistance) {
					Mx.set(SavedMx);
					float Scale = NewDistance / OldDistance;
					Mx.postScale(Scale, Scale, MidPoint.x, MidPoint.y);
				}
			}
			break;
		}
		IvImage.setImageMatrix(Mx);
		return true;
	}

	// Distance between the first two fingers
	private float Spacing(MotionEvent event) {
		float X = event.getX(0) - event.getX(1);
		float Y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(X * X + Y * Y);
	}
}
