/*
 * Converts dp to px and back using the display density, adding 0.5 before the int cast to round:
 * 10 dp at density 1.5 gives 15 px.
 */
package air.function;

import android.content.Context;

//根据手机的分辨率从 dp 的单位转成为 px(像素)
public class BascUtill {
	//由dp转为px
	public static int Dp2Px(Context Acontext, float dpValue) {
	    float scale = Acontext.getResources().getDisplayMetrics().density;
	    return (int) (dpValue * scale + 0.5f); 
	}
	//由px转为dp
	public static int Px2Dp(Context Acontext, float pxValue) {
	      final float scale = Acontext.getResources().getDisplayMetrics().density;
	      return (int) (pxValue / scale + 0.5f);
	}
}
