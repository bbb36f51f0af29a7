package air.function;

import air.zhiji.meiyo.R;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows emoji in text: each match of a pattern such as "emoji_[\\d]{0,3}" that names a drawable
 * becomes that picture, sized R.dimen.pl_emoji like the emoji Chat puts into its input box.
 */
public class EmojiUtil {
	/**
	 * Text goes in as typed, e.g. "hi [emoji_12]". A match directly between "[" and "]" takes the
	 * brackets into its picture, as Chat writes each emoji as "[name]"; a match that names no
	 * drawable stays text.
	 */
	public static SpannableString getExpressionString(Context Acontext, String Text, String Regex) {
		SpannableString Ss = new SpannableString(Text);
		int SizeLen = Acontext.getResources().getDimensionPixelSize(R.dimen.pl_emoji);
		Matcher Mc = Pattern.compile(Regex).matcher(Text);
		while (Mc.find()) {
			String Name = Mc.group().replace("[", "").replace("]", "");
			int ResId;
			try {
				ResId = R.drawable.class.getField(Name).getInt(null);
			} catch (Exception Err) {
				continue;
			}
			int Start = Mc.start();
			int End = Mc.end();
			if (Start > 0 && End < Text.length() && Text.charAt(Start - 1) == '[' && Text.charAt(End) == ']') {
				Start--;
				End++;
			}
			Drawable Dw = Acontext.getResources().getDrawable(ResId);
			Dw.setBounds(0, 0, SizeLen, SizeLen);
			Ss.setSpan(new ImageSpan(Dw, ImageSpan.ALIGN_BOTTOM), Start, End, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return Ss;
	}
}
