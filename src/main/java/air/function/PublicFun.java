package air.function;

import air.widget.BadgeView;
import air.zhiji.meiyo.R;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class PublicFun
{

	private final CollectInfo Ci = new CollectInfo();
	private final Context Acontext;

	public PublicFun(Context context)
	{
		this.Acontext = context;
	}

	public Boolean IsNullOrEmpty(String RequestValue)
	{
		Boolean Result = true;
		try
		{
			String s = RequestValue.trim();
			// Input that is only whitespace counts as empty after trim; a null argument throws at
			// trim, is recorded, and Result stays true.
			if (s != "" && s.equals("") == false)
			{
				Result = false;
			} else
			{
				Result = true;
			}
		} catch (Exception Err)
		{

			Ci.Record(Err.toString(), Acontext);
		}

		return Result;
	}

	public String UtoHunescape(String RequestStr)
	{

		String Result = "";

		StringBuffer Sb = new StringBuffer();
		try
		{

			StringTokenizer St = new StringTokenizer(RequestStr, "\\u");
			while (St.hasMoreTokens())
			{
				Sb.append((char) Integer.parseInt(St.nextToken()
						.toUpperCase(Locale.getDefault()), 16));
			}

			Result = Sb.toString();
			if (Result == null)
			{
				Result = "";
			}

			// When nothing was decoded, it retries with '/' and 'u' as delimiters, for text like
			// "/u0041".
			if ("".equals(Result) == true)
			{
				StringTokenizer St1 = new StringTokenizer(RequestStr, "/u");
				while (St1.hasMoreTokens())
				{
					Sb.append((char) Integer.parseInt(St1.nextToken()
							.toUpperCase(Locale.getDefault()), 16));
				}
				Result = Sb.toString();
			}

		} catch (Exception Err)
		{
			Ci.Record(Err.toString(), Acontext);
		}
		return Result;
	}

	public String HtoUunescape(String RequestStr)
	{

		String Result = "";
		// Null or empty input gives "" without encoding.
		if (null != RequestStr && RequestStr != "" && !RequestStr.equals(""))
		{
			String GetStr = "";
			try
			{
				// UTF-16 编码，前 2 个字节为字节序标记，后面 substring(4) 跳过
				byte[] b = RequestStr.getBytes("UTF-16");
				for (int n = 0; n < b.length; n++)
				{
					// & 0xff turns the signed byte into 0..255, and a one-digit value gets a
					// leading zero, so each byte is two hex digits: byte 10 becomes "0a".
					Result = Integer.toHexString(b[n] & 0xff);
					if (Result.length() == 1)
					{
						GetStr = GetStr + "0" + Result;
					} else
					{
						GetStr = GetStr + Result;
					}
					if (n < b.length - 1)
					{
						GetStr = GetStr + "";
					}
				}
				Result = GetStr.toLowerCase(Locale.CHINA).substring(4);
				char[] Chs = Result.toCharArray();
				Result = "";
				// Reads four hex digits, one big-endian UTF-16 unit, per step and writes them in
				// that order.
				for (int i = 0; i < Chs.length; i += 4)
				{
					Result = Result + "\\u" + Chs[i] + Chs[i + 1] + Chs[i + 2]
							+ Chs[i + 3];
				}
			} catch (Exception Err)
			{
				Ci.Record(Err.toString(), Acontext);
			}
		} else
		{
			Result = "";
		}

		return Result;
	}

	public void HiddenKeyboard(final View v)
	{

		try
		{
			InputMethodManager Imm = (InputMethodManager) Acontext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// A null view leaves the keyboard as it is.
			if (v != null)
			{
				Imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		} catch (Exception Err)
		{

			Ci.Record(Err.toString(), Acontext);
		}
	}

	public void DisplayKeyboard(final View v)
	{

		try
		{
			InputMethodManager Imm = (InputMethodManager) Acontext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (v != null)
			{
				Imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
			}
		} catch (Exception Err)
		{

			Ci.Record(Err.toString(), Acontext);
		}
	}

	public void SetMsgTip(BadgeView Bv, int TipNum, int ColorNum)
	{

		try
		{
			// A count of zero or less hides the badge instead of showing a number.
			if (TipNum > 0)
			{
				Bv.setText(String.valueOf(TipNum));
				Bv.setTextColor(ColorNum);
				Bv.setBadgeBackgroundColor(Color.rgb(186, 7, 18));
				Bv.setTextSize(12);
				Bv.show();
			} else
			{
				Bv.hide();
			}
		} catch (Exception Err)
		{

			Ci.Record(Err.toString(), Acontext);
		}
	}

	public String TimestampToStr(String Timestamp)
	{

		String Result = "";
		try
		{
			SimpleDateFormat Sdf = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒", Locale.CHINA);
			// Timestamp must be decimal milliseconds; other text throws, is recorded and gives "".
			Result = Sdf.format(new Date(Long.valueOf(Timestamp)));
		} catch (Exception Err)
		{

			Ci.Record(Err.toString(), Acontext);
		}
		return Result;
	}

	/**
	 * 获取消息时间
	 *
	 * @param timestamp
	 *            毫秒值
	 */
	public String GetChatTime (long timestamp) {
		String result;
		TimeZone tz = TimeZone.getDefault();
		Date today = new Date(System.currentTimeMillis());
		Date otherDay = new Date(timestamp);
		// Whole local days between the two dates: the 15th and the 13th of a month give 2, the 15th
		// of an earlier month more.
		int DayDiff = (int) ((today.getTime() + tz.getOffset(today.getTime())) / DateUtils.DAY_IN_MILLIS
				- (otherDay.getTime() + tz.getOffset(timestamp)) / DateUtils.DAY_IN_MILLIS);

		// A negative difference, from a time after the current local day, falls to the default
		// like anything three or more days old.
		switch (DayDiff) {
		case 0:
			result = "今天 " + getHourAndMin(timestamp);
			break;
		case 1:
			result = "昨天 " + getHourAndMin(timestamp);
			break;
		case 2:
			result = "前天 " + getHourAndMin(timestamp);
			break;

		default:
			result = getTime(timestamp);
			break;
		}

		return result;
	}

	/**
	 * 获取日期中的时间 --- 小时和分钟
	 */
	public String getHourAndMin(long time)
	{
		SimpleDateFormat format = new SimpleDateFormat("HH:mm",
				Locale.getDefault());
		return format.format(new Date(time));
	}

	/**
	 * 获取精确到分的时间
	 */
	public String getTime(long time)
	{
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
				Locale.getDefault());
		return format.format(new Date(time));
	}

	public String GetSecondTime(long online) {
		String timeStr = "";
		try {

			Calendar calendar = Calendar.getInstance(Locale.CHINA);
			calendar.setTimeInMillis(online);
			String str = timeOnlie(calendar);

			// The unit suffix from timeOnlie picks the form: seconds, minutes or hours become a
			// relative phrase, while days or the long-ago text become a plain date.
			if (str.endsWith(Acontext
					.getString(R.string.Second))
					|| str.endsWith(Acontext
					.getString(R.string.Minutes))
					|| str.endsWith(Acontext
					.getString(R.string.Hour))) {

				timeStr = str
						+ Acontext
						.getString(R.string.Before);

				// A count of 0 seconds, as for now or a future time clamped by timeOnlie, shows
				// the just-now text.
				if (timeStr.startsWith("0")) {

					timeStr = Acontext.getString(
							R.string.JustNow);
				}
			} else if (str.endsWith(Acontext
					.getString(R.string.Day))
					|| str.endsWith(Acontext
					.getString(R.string.LongAgo))) {
				// calendar still holds online, so the date shown is that of the given time.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",
						Locale.getDefault());
				Date date = calendar.getTime();
				timeStr = (format.format(date));
			}

			return timeStr;
		} catch (Exception e) {
			Ci.Record(e.toString(), Acontext);
		}
		return timeStr;
	}

	public String timeOnlie(Calendar calendar) {
		long cTime = calendar.getTimeInMillis();
		calendar.setTimeInMillis(cTime);
		Calendar currCalendar = Calendar.getInstance();
		long second = (currCalendar.getTimeInMillis() - calendar
				.getTimeInMillis()) / 1000;

		// Future times clamp to 0, so they read as zero seconds.
		second = second < 0 ? 0 : second;

		// index is the unit size in seconds, e.g. 7200 seconds picks 3600; 30 days or more leaves
		// 0, which secondOnlie turns into the long-ago text.
		int index = 0;
		if (second < 60)
			index = 1;
		else if (second < 60 * 60)
			index = 60;
		else if (second < 60 * 60 * 24)
			index = 3600;
		else if (second < 60 * 60 * 24 * 30)
			index = 60 * 60 * 24;

		return secondOnlie(second, index, 1);
	}

	/**
	 * Raises num until index * num reaches second: 125 seconds at index 60 gives 3 minutes, 60
	 * seconds gives 1.
	 */
	private String secondOnlie(long second, int index, int num) {
		String info;
		if (index == 1)
			info = Acontext.getString(R.string.Second);
		else if (index == 60)
			info = Acontext.getString(R.string.Minutes);
		else if (index == 3600)
			info = Acontext.getString(R.string.Hour);
		else if (index == 60 * 60 * 24)
			info = Acontext.getString(R.string.Day);
		else
			return Acontext.getString(R.string.LongAgo);

		// Counts below 60 only arise with index 1 and are returned as they are, e.g. 42 seconds.
		if (second < 60)
			return second + info;

		// A partial unit rounds up, while an exact multiple does not: 7200 seconds at index 3600
		// gives 2, 7201 gives 3.
		if (second <= index * num)
			return num + info;
		else
			return secondOnlie(second, index, num + 1);

	}

	public String MemberNoToUrl(String MemberNo)
	{
		String Result = "";
		try
		{

			// Drops the first character and prefixes "photo", so "A123" becomes "photo123"; null
			// or empty input throws, is recorded and gives "".
			Result = "photo" + MemberNo.substring(1, MemberNo.length());

		} catch (Exception Err)
		{

			Ci.Record(Err.toString(), Acontext);
		}
		return Result;
	}

	public String GetConstellation(int GetMonth, int GetDay)
	{

		// The sign is chosen by end of range, and the last entry repeats the first so late
		// December wraps.
		String[] constellationArr =
		{ "魔羯座", "水瓶座", "双鱼座", "牡羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座",
		"天秤座", "天蝎座", "射手座", "魔羯座" };
		int[] constellationEdgeDay =
		{ 20, 18, 20, 20, 20, 21, 22, 22, 22, 22, 21, 21 };
		int SetMonth = GetMonth;
		int SetDay = GetDay;
		// GetMonth must be 1 to 12; a day up to the edge day still belongs to the previous sign:
		// March 15 gives index 2, March 25 index 3, January 10 index 0.
		if (SetDay <= constellationEdgeDay[SetMonth - 1])
		{
			SetMonth = SetMonth - 1;
		}
		if (SetMonth >= 0)
		{

			return constellationArr[SetMonth];
		}
		return constellationArr[11];
	}

	public static int dip2px(Context context, int dipValue)
	{
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel for positive values: 3 dip at density 1.5 is 4.5
		// + 0.5, giving 5.
		return (int) (dipValue * scale + 0.5f);
	}

	public boolean IsRunningForeground()
	{

		ActivityManager Am = (ActivityManager) Acontext.getSystemService(Context.ACTIVITY_SERVICE);

		// 获取当前在最前端的Activity
		ComponentName Cn = Am.getRunningTasks(1).get(0).topActivity;

		// 获取当前在最前端的应用名
		String CurrentPackageName = Cn.getPackageName();
		// 如果当前在最前端的应用名 等于 我自己应用的名字,就表示我自己所在的应用程序是位于前台的
		if (!TextUtils.isEmpty(CurrentPackageName) && CurrentPackageName.equals(Acontext.getPackageName()))
		{
			return true;
		}

		return false;
	}
}
