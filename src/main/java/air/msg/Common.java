/*
 * Shared constants for the app: limits on head images, message length and recording time, the
 * SharedPreferences name, and the intent action strings that components broadcast and listen for.
 * SendMessage reads MessageContentLength to reject long texts, and it broadcasts ReceiveMsg and
 * SendMsgStatus.
 */
package air.msg;

/* 公共信息类 */
public class Common {
	public static final int MaxHeadImg = 8;//当前用户能设置几张头像
	/**
	 * Checked against String.length(), so the limit counts UTF-16 chars of the untrimmed text,
	 * including surrounding whitespace.
	 */
	public static final int MessageContentLength = 5000;//消息类字符最多允许几个字符
	public static final String SharedPreferences = "UserInfo";
	public static final int MaxRecordTime = 60000;//录音最大时长
	public static final int MinRecordTime = 2000;//录音最短时长
	public static final int ChatInterval = 300000;//相隔多长时间 重新计算聊天时间线
	public static final long NotificationInterval = 2000;//状态栏提示间隔
	/**
	 * The action strings below are matched exactly by receivers, so changing one breaks every
	 * sender or listener that uses it.
	 */
	public static final String ReceiveMsg = "air.meiyo.intent.action.ReceiveMsg";//收到消息响应
	public static final String SendMsgStatus = "air.meiyo.intent.action.SendMsgStatus";//发送消息状态返回
	public static final String Service = "air.zhiji.meiyo.service";//服务
	public static final String Chat = "air.meiyo.intent.action.Chat";//用户聊天
	public static final String MessageTip = "air.meiyo.intent.action.MessageTip";//显示消息计数
	public static final String SessionList = "air.meiyo.intent.action.SessionList";//会话列表
	public static final String Interesting = "air.meiyo.intent.action.Interesting";//发现地区列表
	public static final String CheckMe = "air.meiyo.intent.action.CheckMe";//有趣地区列表
	public static final String ShareContent = "air.meiyo.intent.action.MyShareContent";//该用户分享详情
	public static final String PhotoContent = "air.meiyo.intent.action.PhotoContent";//照片拉近
	public static final String OnLine = "air.meiyo.intent.action.OnLine";//在线更改状态
}
