package air.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The count bubble drawn over a view (unread messages). The target is wrapped in a FrameLayout that
 * takes its place and layout in the parent, and the bubble sits in a corner of that frame. A new
 * BadgeView for a target already wrapped (a recycled list row) replaces the earlier bubble.
 * Hidden until show().
 */
public class BadgeView extends TextView {
	private final ShapeDrawable Background;

	public BadgeView(Context context, View target) {
		super(context);
		float Dp = getResources().getDisplayMetrics().density;
		float Radius = 8 * Dp;
		Background = new ShapeDrawable(new RoundRectShape(new float[] { Radius, Radius, Radius, Radius, Radius, Radius, Radius, Radius }, null, null));
		Background.getPaint().setColor(Color.RED);
		setBackgroundDrawable(Background);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setMinWidth((int) (16 * Dp));
		setPadding((int) (5 * Dp), 0, (int) (5 * Dp), 0);
		setVisibility(View.GONE);

		FrameLayout.LayoutParams Lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
		setLayoutParams(Lp);

		ViewGroup Parent = (ViewGroup) target.getParent();
		if (Parent instanceof Frame) {
			// Already wrapped by an earlier BadgeView: drop its bubble, keep the frame.
			for (int i = Parent.getChildCount() - 1; i >= 0; i--) {
				if (Parent.getChildAt(i) instanceof BadgeView) {
					Parent.removeViewAt(i);
				}
			}
			Parent.addView(this);
		} else {
			Frame Container = new Frame(context);
			int Index = Parent.indexOfChild(target);
			ViewGroup.LayoutParams TargetLp = target.getLayoutParams();
			Parent.removeView(target);
			// The frame takes the target's place and layout; the target fills the frame.
			Parent.addView(Container, Index, TargetLp);
			Container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			Container.addView(this);
		}
	}

	/**
	 * The corner of the target the bubble sits in: 1 top left, 2 top right (the default),
	 * 3 bottom left, 4 bottom right, 5 centre.
	 */
	public void setBadgePosition(int Position) {
		FrameLayout.LayoutParams Lp = (FrameLayout.LayoutParams) getLayoutParams();
		switch (Position) {
		case 1:
			Lp.gravity = Gravity.TOP | Gravity.LEFT;
			break;
		case 3:
			Lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
			break;
		case 4:
			Lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			break;
		case 5:
			Lp.gravity = Gravity.CENTER;
			break;
		default:
			Lp.gravity = Gravity.TOP | Gravity.RIGHT;
		}
		setLayoutParams(Lp);
	}

	public void setBadgeBackgroundColor(int Color) {
		Background.getPaint().setColor(Color);
		invalidate();
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	/**
	 * The frame a BadgeView puts around its target, told apart from the layouts' own frames.
	 */
	private static class Frame extends FrameLayout {
		public Frame(Context context) {
			super(context);
		}
	}
}
