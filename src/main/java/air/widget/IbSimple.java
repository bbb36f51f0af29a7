/*
 * An ImageButton that draws one line of text over its image after the normal drawing. The text,
 * size, colour and bold flag are held in fields and applied to a reused Paint on each onDraw.
 */
package air.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageButton;

/* 图标按钮 */
public class IbSimple extends ImageButton {
	private String Text = "";
	/**
	 * With colour 0 (fully transparent) and size 0 as defaults, no text shows until SetColor and
	 * SetTextSize are called.
	 */
	private int TextColor = 0;
	private float TextSize = 0;
	private Boolean TextStyle = true;
	private Paint Pi = new Paint();

	public IbSimple(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 按钮内输出文字
	 */
	public void SetText(final String Text) {
		// The setters do not call invalidate(), so a change appears only on the view's next
		// redraw.
		this.Text = Text;
	}
	/**
	 * 获取按钮内输出文字
	 */
	public String GetText() {
		return Text;
	}
	/**
	 * 按钮内文字大小
	 */
	public void SetTextSize(final float TextSize) {
		this.TextSize = TextSize;
	}
	/**
	 * 按钮内文字颜色
	 */
	public void SetColor(final int TextColor) {
		this.TextColor = TextColor;
	}

	/**
	 * 按钮内文字样式
	 */
	public void SetTextStyle(final Boolean TextStyle) {
		this.TextStyle = TextStyle;
	}

	@Override
    protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Pi.setTextAlign(Paint.Align.CENTER);
		Pi.setColor(TextColor);
		Pi.setTextSize(TextSize);
		// true selects the default bold typeface, false the normal default one.
		if (TextStyle == true) {
			Pi.setTypeface(Typeface.DEFAULT_BOLD);
		} else {
			Pi.setTypeface(Typeface.DEFAULT);
		}
		// CENTER alignment centres the text horizontally on x. The y value is the baseline: half
		// the height plus a fixed 15 px, which does not scale with the text size.
		canvas.drawText(Text, (canvas.getWidth() / 2), (canvas.getHeight() / 2) + 15, Pi);
	}
}
