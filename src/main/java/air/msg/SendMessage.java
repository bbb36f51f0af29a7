/*
 * Builds a chat text message from sender, receiver and extra-field maps and hands it to the
 * ThinkChat SDK. The result arrives later through a listener. On success or failure, the listener
 * writes the status to the local database through WriteDataBase, updates the ChatMsgEntity passed
 * in, and broadcasts SendMsgStatus so that screens can refresh.
 */
package air.msg;

import air.function.CollectInfo;
import air.function.WriteDataBase;
import air.model.ChatMsgEntity;
import air.zhiji.meiyo.R;

import android.content.Context;
import android.content.Intent;

import com.cynora.thinkchatsdk.Interface.TCMessageListener;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.entity.TCMessage;
import com.cynora.thinkchatsdk.entity.TextMessageBody;

import java.util.HashMap;

/* 发送信息类 */
public class SendMessage {
	private final Context Acontext;
	private final CollectInfo Ci = new CollectInfo();
	
	public SendMessage(Context context) {
		Acontext=context;
	}
	/**
	 * FromInfo, ToInfo and JsonHashMap must hold every key read below. A missing key throws
	 * NullPointerException on toString(); the catch records it, and nothing is sent.
	 */
	public void SendMsgText(HashMap<String, Object>  FromInfo ,final HashMap<String, Object>  ToInfo, final String Msg,final String MsgTag, 
			String MsgType,int ChatType,HashMap<String, String>  JsonHashMap,long TimeStamp,final ChatMsgEntity GetCme){
		try {
			// Blank text is dropped without notice. For example, " \n\t " trims to "" and is
			// rejected. Text over Common.MessageContentLength chars is also rejected.
			if(Msg!=null&&!Msg.trim().replaceAll("\r", "").replaceAll("\t", "").replaceAll("\n", "").replaceAll("\f", "").equals("")&&Msg.length()<=Common.MessageContentLength){
				HashMap<String, String> ToExtendHashMap =new HashMap<String, String>();
				HashMap<String, String> FromExtendHashMap =new HashMap<String, String>();
				HashMap<String, String> ExtendHashMap =new HashMap<String, String>();
				//-----------------------------------------隐藏的数据start
				final TCMessage TcMsg = new TCMessage();
				//设置消息包 id
				TcMsg.setMessageTag(MsgTag);
				//设置对方id
				TcMsg.setToId(ToInfo.get("ToID").toString());
				//设置对方昵称
				TcMsg.setToName(ToInfo.get("ToName").toString());
				//设置对方头像
				TcMsg.setToHead(ToInfo.get("ToHeadImg").toString());
				//设置对方性别
				ToExtendHashMap.put("ToSex", ToInfo.get("ToSex").toString());
				TcMsg.setToExtendMap(ToExtendHashMap);
				//设置本方id
				TcMsg.setFromId(FromInfo.get("FromID").toString());
				//设置本方昵称
				TcMsg.setFromName(FromInfo.get("FromName").toString());
				//设置本方头像
				TcMsg.setFromHead(FromInfo.get("FromHeadImg").toString());
				//设置本方性别
				FromExtendHashMap.put("FromSex", FromInfo.get("FromSex").toString());
				TcMsg.setFromExtendMap(FromExtendHashMap);
				//设置聊天类型
				TcMsg.setChatType(ChatType);
				//设置消息类型
				TcMsg.setMessageType(1);
				//消息发送时间
				TcMsg.setSendTime(TimeStamp);
				//自定义消息类型
				ExtendHashMap.put("MsgType", JsonHashMap.get("MsgType").toString());
				//大图片网址
				ExtendHashMap.put("BigImg", JsonHashMap.get("BigImg").toString());
				//大图片宽度
				ExtendHashMap.put("BigWidth", JsonHashMap.get("BigWidth").toString());
				//大图片高度
				ExtendHashMap.put("BigHeight", JsonHashMap.get("BigHeight").toString());
				//小图片网址
				ExtendHashMap.put("SmallImg", JsonHashMap.get("SmallImg").toString());
				//小图片宽度
				ExtendHashMap.put("SmallWidth", JsonHashMap.get("SmallWidth").toString());
				//小图片高度
				ExtendHashMap.put("SmallHeight", JsonHashMap.get("SmallHeight").toString());
				//语音网址
				ExtendHashMap.put("Voice", JsonHashMap.get("Voice").toString());
				//语音时长
				ExtendHashMap.put("VoiceTime", JsonHashMap.get("VoiceTime").toString());
				TcMsg.setMsgExtendMap(ExtendHashMap);
				//-----------------------------------------隐藏的数据end
				TextMessageBody body = new TextMessageBody(Msg);
				TcMsg.addBody(body);
				// sendMessage returns before the server answers, so SendMsgText finishes before
				// any callback below runs.
				SendMsg(TcMsg,0,GetCme);
			}
		} catch (Exception Err) {
			Ci.Record(Err.toString(),Acontext);
		}
	}

	/**
	 * 文本消息发送 / 文本消息重发
	 */
	private void SendMsg(final TCMessage msg,int IsResend,final ChatMsgEntity GetCme) {
		TCChatManager.getInstance().sendMessage(msg, new TCMessageListener() {
			@Override
			public void doComplete() { } // 服务器接收消息后的回执

			@Override
			public void onError(TCError error) { } // 发送消息失败

			@Override
			public void onError(final TCMessage tcMessage,TCError error) {
				// The failure text goes out as a ReceiveMsg broadcast, which is separate from the
				// SendMsgStatus broadcast that follows the status updates.
				Intent It = new Intent(Common.ReceiveMsg);// 设置动作
				It.putExtra("Msg", Acontext.getString(R.string.SendFailed));
				Acontext.sendBroadcast(It);
				// 保存发送结果到本地
				WriteDataBase Wdb =new WriteDataBase(Acontext);
				// Status "2" marks a failed send, stored both in the database row and in the
				// entity, with IsRetry "1" so the message can be offered for resending.
				Wdb.CallBackUpdate(tcMessage, "2");
				GetCme.SetIsSend("2");
				GetCme.SetIsRetry("1");
				Intent MsgStatusAi = new Intent(Common.SendMsgStatus);// 设置动作
				// Sent only after the entity fields change, so receivers that read GetCme see the
				// new state.
				Acontext.sendBroadcast(MsgStatusAi);
			}

			@Override
			public void doComplete(TCMessage tcMessage) {
				// 保存发送结果到本地
				WriteDataBase Wdb =new WriteDataBase(Acontext);
				// Status "1" marks success. Retry is cleared and upload progress is forced to
				// "100" so the entity shows the message as complete.
				Wdb.CallBackUpdate(tcMessage, "1");
				GetCme.SetIsSend("1");
				GetCme.SetIsRetry("0");
				GetCme.SetUploadProgress("100");
				Intent MsgStatusAi = new Intent(Common.SendMsgStatus);// 设置动作
				Acontext.sendBroadcast(MsgStatusAi);	
			}

			@Override
			public void onProgress(int progress) {
				// 文件消息的上传进度
				if (msg.getMessageType() == 5) {
					// Progress is written only for SDK type 5 messages, which carry a file body.
					msg.getFileMessageBody().setUploadProgress(progress);
				}
			}
		});
	}
}
