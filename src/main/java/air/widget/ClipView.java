/*
 * Draws a semi-transparent red square outline, 5 px wide, centred in the view, to serve as a crop
 * frame. Its size is derived from the view's width and height.
 */
package air.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ClipView extends View {
    public ClipView(Context context) {
        super(context);
    }

    public ClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs,defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        /*正方形裁剪框*/
        double Width=getWidth();
        double Height=getHeight();
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        paint.setAlpha(100);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);

        // Worked example: width 1080 and height 1920 give Square 607.5 and left 118.125. Top is
        // then 656.25 − 118.125 = 538.125. Square grows by 236.25 to 843.75, so the rect runs from
        // (118,538) to (961,1381), a square with equal margins on each side.
        double Square=Width*(Width/Height);
        double left=(Width-Square)/2/2;
        double top=(Height-Square)/2-left;
        Square+=(Width-Square)/2;
        double right=Square+left;
        double bottom=Square+top;
        canvas.drawRect((int)left, (int)top, (int)right, (int)bottom, paint);
    }
}
