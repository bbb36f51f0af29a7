package air.function;

import air.zhiji.meiyo.R;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cynora.thinkchatsdk.DB.TCDBHelper;
import com.cynora.thinkchatsdk.DB.TCMessageTable;
import com.cynora.thinkchatsdk.entity.TCMessage;

import java.util.HashMap;

/**
 * 数据库操作类
 * 
 */
public class WriteDataBase {
	/**
	 * Every public method opens its own helper and database, closes both itself, and catches every
	 * exception into Ci.Record, so none of them throws to the caller.
	 */
	private final Context Acontext;
	private final CollectInfo Ci = new CollectInfo();

	public WriteDataBase(Context Context) {
		this.Acontext = Context;
	}

	/**
	 * 写入对话列表
	 * */
	public void WriteSessionList(HashMap<String, Object> FromInfo,
			HashMap<String, Object> ToInfo, String Msg, String MsgID,
			String MsgType, String ChatType, String MsgTag, String IsSend) {
		try {
			// ============================本地变量初始化开始========================================//
			String FromID = FromInfo.get("FromID").toString();
			String FromName = FromInfo.get("FromName").toString();
			String FromHeadImg = FromInfo.get("FromHeadImg").toString();
			String FromSex = FromInfo.get("FromSex").toString();
			String ToID = ToInfo.get("ToID").toString();
			String ToName = ToInfo.get("ToName").toString();
			String ToHeadImg = ToInfo.get("ToHeadImg").toString();
			String ToSex = ToInfo.get("ToSex").toString();
			// ============================本地变量初始化结束========================================//

			// ============================操作数据库开始========================================//
			MyApplication Mal = (MyApplication) Acontext
					.getApplicationContext();
			DataBaseHelper DbHelper = new DataBaseHelper(Acontext,
					Mal.GetDataBaseName());
			// Writes go through this handle; getReadableDatabase returns a writable database
			// unless it can only be opened read-only, in which case the write throws and is
			// recorded.
			SQLiteDatabase Db = DbHelper.getReadableDatabase();
			DataBaseFunction Dbf = new DataBaseFunction(Acontext);
			// One session row stands for a pair of users in either direction: A to B and B to A
			// match the same row, so the pair never gets a second row.
			int Result = Dbf.SelectDataCount(Db, Mal.GetDataTableSessionList(),
					new String[] { "FromID", "ToID" },
					"(FromID = ? And ToID = ?) Or (FromID = ? And ToID = ?)",
					new String[] { FromID + "", ToID + "", ToID + "",
							FromID + "" });
			// Local clock at write time, not the message's send time; the CallBack variants use
			// the send time instead.
			String TimeStamp = String.valueOf(System.currentTimeMillis());
			// ColumnsParam and ColumnsValue are parallel arrays; adding or moving a column in one
			// without the other stores values under the wrong names.
			String[] ColumnsParam = new String[] { "FromID", "FromName",
					"FromHeadImg", "FromSex", "Msg", "ToID", "ToName",
					"ToHeadImg", "ToSex", "MsgID", "ChatType", "MsgType",
					"MsgTag", "IsSend", "TimeStamp" };
			// Concatenating with "" turns a null argument into the text "null" rather than an
			// empty value.
			String[] ColumnsValue = new String[] { FromID + "", FromName + "",
					FromHeadImg + "", FromSex + "", Msg + "", ToID + "",
					ToName + "", ToHeadImg + "", ToSex + "", MsgID + "",
					ChatType + "", MsgType + "", MsgTag + "", IsSend + "",
					TimeStamp + "" };
			if (Result == 0) {
				Dbf.InsertData(Db, Mal.GetDataTableSessionList(),
						ColumnsParam, ColumnsValue);
			} else {
				// The update rewrites every column, FromID and ToID included, so the row takes the
				// direction and content of the latest message.
				Dbf.UpdateData(Db, Mal.GetDataTableSessionList(),
						ColumnsParam, ColumnsValue,
						"(FromID = ? And ToID = ?) Or (FromID = ? And ToID = ?)",
						new String[] { FromID + "", ToID + "", ToID + "",
								FromID + "" });
			}

			Db.close();
			DbHelper.close();
			// ============================操作数据库结束========================================//
		} catch (Exception Err) {
			Ci.Record(Err.toString(), Acontext);
		}
	}

	/**
	 * 写入聊天历史记录
	 * */
	public void WriteMsgHistory(HashMap<String, Object> FromInfo,
			HashMap<String, Object> ToInfo, String GetImage, String GetVoice,
			String GetLocation, String GetFile, String Extend,
			String BodyExtend, String MsgType, String ChatType, String MsgID,
			String Msg, String IsSend, String MsgTag) {
		try {
			// ============================本地变量初始化开始========================================//
			String FromID = FromInfo.get("FromID").toString();
			String FromName = FromInfo.get("FromName").toString();
			String FromHeadImg = FromInfo.get("FromHeadImg").toString();
			String FromSex = FromInfo.get("FromSex").toString();
			String ToID = ToInfo.get("ToID").toString();
			String ToName = ToInfo.get("ToName").toString();
			String ToHeadImg = ToInfo.get("ToHeadImg").toString();
			String ToSex = ToInfo.get("ToSex").toString();
			// ============================本地变量初始化结束========================================//

			// ============================操作数据库开始========================================//
			MyApplication Mal = (MyApplication) Acontext
					.getApplicationContext();
			DataBaseHelper DbHelper = new DataBaseHelper(Acontext,
					Mal.GetDataBaseName());
			SQLiteDatabase Db = DbHelper.getReadableDatabase();
			DataBaseFunction Dbf = new DataBaseFunction(Acontext);
			// MsgTag is the key for history rows: an existing tag is overwritten, including
			// TimeStamp, otherwise a new row is added.
			int Result = Dbf.SelectDataCount(Db,
					Mal.GetDataTableMsgHistory(),
					new String[] { "MsgTag" }, "MsgTag = ?",
					new String[] { MsgTag + "" });
			String TimeStamp = String.valueOf(System.currentTimeMillis());
			String[] ColumnsParam = new String[] { "FromID", "FromName",
					"FromHeadImg", "FromSex", "ToID", "ToName", "ToHeadImg",
					"ToSex", "Image", "Voice", "Location", "File", "Extend",
					"BodyExtend", "MsgType", "ChatType", "MsgID", "Msg",
					"TimeStamp", "IsSend", "MsgTag" };
			String[] ColumnsValue = new String[] { FromID + "", FromName + "",
					FromHeadImg + "", FromSex + "", ToID + "", ToName + "",
					ToHeadImg + "", ToSex + "", GetImage + "", GetVoice + "",
					GetLocation + "", GetFile + "", Extend + "",
					BodyExtend + "", MsgType + "", ChatType + "", MsgID + "",
					Msg + "", TimeStamp + "", IsSend + "", MsgTag + "" };
			if (Result == 0) {
				Dbf.InsertData(Db, Mal.GetDataTableMsgHistory(),
						ColumnsParam, ColumnsValue);
			} else {
				Dbf.UpdateData(Db, Mal.GetDataTableMsgHistory(),
						ColumnsParam, ColumnsValue, "MsgTag = ?",
						new String[] { MsgTag + "" });
			}
			Db.close();
			DbHelper.close();
			// ============================操作数据库结束========================================//

		} catch (Exception Err) {
			Ci.Record(Err.toString(), Acontext);
		}
	}

	/**
	 * 消息后写入对话列表
	 * */
	public void CallBackWriteSessionList(TCMessage TcMsg, String IsSend) {
		try {
			// ============================本地变量初始化开始========================================//
			String FromID = TcMsg.getFromId().toString();
			String FromName = TcMsg.getFromName().toString();
			String FromHeadImg = TcMsg.getFromHead().toString();
			String FromSex = TcMsg.getFromExtendMap().get("FromSex")
					.toString();
			String ToID = TcMsg.getToId().toString();
			String ToName = TcMsg.getToName().toString();
			String ToHeadImg = TcMsg.getToHead().toString();
			String ToSex = TcMsg.getToExtendMap().get("ToSex").toString();
			// Only the text body is read; a null from any of these getters throws on toString and
			// no row is written.
			String Msg = TcMsg.getTextMessageBody().getContent().toString();
			String MsgID = TcMsg.getMessageID().toString();
			String ChatType = String.valueOf(TcMsg.getChatType());
			// MsgType comes from the extend map here, whereas CallBackWrite uses the numeric
			// message type.
			String MsgType = TcMsg.getMsgExtendMap().get("MsgType").toString();
			String MsgTag = TcMsg.getMessageTag().toString();
			// Send time from the message, so the session list sorts by when it was sent rather
			// than when it was stored.
			String TimeStamp = String.valueOf(TcMsg.getSendTime());
			// ============================本地变量初始化结束========================================//

			// ============================操作数据库开始========================================//
			MyApplication Mal = (MyApplication) Acontext
					.getApplicationContext();
			DataBaseHelper DbHelper = new DataBaseHelper(Acontext,
					Mal.GetDataBaseName());
			SQLiteDatabase Db = DbHelper.getReadableDatabase();
			DataBaseFunction Dbf = new DataBaseFunction(Acontext);
			int Result = Dbf.SelectDataCount(Db, Mal.GetDataTableSessionList(),
					new String[] { "FromID", "ToID" },
					"(FromID = ? And ToID = ?) Or (FromID = ? And ToID = ?)",
					new String[] { FromID + "", ToID + "", ToID + "",
							FromID + "" });
			String[] ColumnsParam = new String[] { "FromID", "FromName",
					"FromHeadImg", "FromSex", "Msg", "ToID", "ToName",
					"ToHeadImg", "ToSex", "MsgID", "ChatType", "MsgType",
					"MsgTag", "IsSend", "TimeStamp" };
			String[] ColumnsValue = new String[] { FromID + "", FromName + "",
					FromHeadImg + "", FromSex + "", Msg + "", ToID + "",
					ToName + "", ToHeadImg + "", ToSex + "", MsgID + "",
					ChatType + "", MsgType + "", MsgTag + "", IsSend + "",
					TimeStamp + "" };
			if (Result == 0) {
				Dbf.InsertData(Db, Mal.GetDataTableSessionList(),
						ColumnsParam, ColumnsValue);
			} else {
				Dbf.UpdateData(Db, Mal.GetDataTableSessionList(),
						ColumnsParam, ColumnsValue,
						"(FromID = ? And ToID = ?) Or (FromID = ? And ToID = ?)",
						new String[] { FromID + "", ToID + "", ToID + "",
								FromID + "" });
			}

			Db.close();
			DbHelper.close();
			// ============================操作数据库结束========================================//
		} catch (Exception Err) {
			Ci.Record(Err.toString(), Acontext);
		}
	}

	/**
	 * 消息后写入聊天历史记录
	 * */
	public void CallBackWriteMsgHistory(TCMessage TcMsg, String ImageFilePath,
			String VoiceFilePath, String IsSend) {
		try {
			// ============================本地变量初始化开始========================================//
			String FromID = TcMsg.getFromId().toString();
			String FromName = TcMsg.getFromName().toString();
			String FromHeadImg = TcMsg.getFromHead().toString();
			String FromSex = TcMsg.getFromExtendMap().get("FromSex")
					.toString();
			String ToID = TcMsg.getToId().toString();
			String ToName = TcMsg.getToName().toString();
			String ToHeadImg = TcMsg.getToHead().toString();
			String ToSex = TcMsg.getToExtendMap().get("ToSex").toString();
			String MsgType = TcMsg.getMsgExtendMap().get("MsgType").toString();
			String Msg = TcMsg.getTextMessageBody().getContent().toString();
			String Extend = TcMsg.getTextMessageBody().getExtendStr();
			String BodyExtend = TcMsg.getMessageExtendStr();
			String ChatType = String.valueOf(TcMsg.getChatType());
			String MsgID = TcMsg.getMessageID().toString();
			String TimeStamp = String.valueOf(TcMsg.getSendTime());
			String MsgTag = TcMsg.getMessageTag().toString();
			// Location and File are always stored empty on this path.
			String GetLocation = "";
			String GetFile = "";
			String GetImage = ImageFilePath + "";
			String GetVoice = VoiceFilePath + "";
			// ============================本地变量初始化结束========================================//

			// ============================操作数据库开始========================================//
			MyApplication Mal = (MyApplication) Acontext
					.getApplicationContext();
			DataBaseHelper DbHelper = new DataBaseHelper(Acontext,
					Mal.GetDataBaseName());
			SQLiteDatabase Db = DbHelper.getReadableDatabase();
			DataBaseFunction Dbf = new DataBaseFunction(Acontext);
			String[] ColumnsParam = new String[] { "FromID", "FromName",
					"FromHeadImg", "FromSex", "ToID", "ToName", "ToHeadImg",
					"ToSex", "Image", "Voice", "Location", "File", "Extend",
					"BodyExtend", "MsgType", "ChatType", "MsgID", "Msg",
					"TimeStamp", "IsSend", "MsgTag" };
			String[] ColumnsValue = new String[] { FromID + "", FromName + "",
					FromHeadImg + "", FromSex + "", ToID + "", ToName + "",
					ToHeadImg + "", ToSex + "", GetImage + "", GetVoice + "",
					GetLocation + "", GetFile + "", Extend + "",
					BodyExtend + "", MsgType + "", ChatType + "", MsgID + "",
					Msg + "", TimeStamp + "", IsSend + "", MsgTag + "" };
			// Unlike WriteMsgHistory there is no MsgTag lookup: every call asks for an insert, so
			// the same tag can be stored more than once.
			Dbf.InsertData(Db, Mal.GetDataTableMsgHistory(),
					ColumnsParam, ColumnsValue);
			Db.close();
			DbHelper.close();
			// ============================操作数据库结束========================================//
		} catch (Exception Err) {
			Ci.Record(Err.toString(), Acontext);
		}
	}

	/**
	 * 消息后更新聊天历史记录
	 * */
	public void CallBackUpdate(TCMessage TcMsg, String IsSend) {
		try {
			// ============================操作数据库开始========================================//
			MyApplication Mal = (MyApplication) Acontext
					.getApplicationContext();
			DataBaseHelper DbHelper = new DataBaseHelper(Acontext,
					Mal.GetDataBaseName());
			SQLiteDatabase Db = DbHelper.getReadableDatabase();
			DataBaseFunction Dbf = new DataBaseFunction(Acontext);
			String[] ColumnsParam = new String[] { "BodyExtend", "IsSend" };
			// Only BodyExtend and IsSend change, for rows with this MsgTag.
			String[] ColumnsValue = new String[] { TcMsg.getMessageExtendStr()
					+ "", IsSend };
			Dbf.UpdateData(Db, Mal.GetDataTableMsgHistory(),
					ColumnsParam, ColumnsValue, "MsgTag = ?",
					new String[] { TcMsg.getMessageTag() + "" });
			Db.close();
			DbHelper.close();
			// ============================操作数据库结束========================================//
		} catch (Exception Err) {
			Ci.Record(Err.toString(), Acontext);
		}
	}

	/**
	 * 消息后统一写入(对话列表、聊天历史记录)
	 * */
	public void CallBackWrite(TCMessage TcMsg, String IsSend) {
		try {
			// ============================本地变量初始化开始========================================//
			String GetMsg = "";
			String GetImage = "";
			String GetVoice = "";
			String GetLocation = "";
			String GetFile = "";
			HashMap<String, Object> FromInfo = new HashMap<String, Object>();
			HashMap<String, Object> ToInfo = new HashMap<String, Object>();
			// Numeric message type: 1 text, 2 image, 3voice, 4 location, 5 file; any other type
			// leaves GetMsg and all media fields empty.
			String MsgType = String.valueOf(TcMsg.getMessageType());
			if (MsgType.equals("1")) { // 文本
				GetMsg = TcMsg.getTextMessageBody().getContent();
			} else if (MsgType.equals("2")) { // 图片
				// Non-text messages show a localized placeholder as their message text in both
				// tables.
				GetMsg = Acontext.getString(R.string.MsgTypeImage);
				GetImage = TcMsg.getImageMessageBody().getImageUrlL();
			} else if (MsgType.equals("3")) { // 语音
				GetMsg = Acontext.getString(R.string.MsgTypeVoice);
				GetVoice = TcMsg.getVoiceMessageBody().getVoiceUrl();
			} else if (MsgType.equals("4")) { // 位置
				GetMsg = Acontext.getString(R.string.MsgTypePosition);
				// Longitude and latitude are joined with a comma, e.g. 116.4 and 39.9 give
				// "116.4,39.9".
				GetLocation = String.valueOf(TcMsg.getLocationMessageBody()
						.getLocaitonLng())
						+ "," + String.valueOf(TcMsg.getLocationMessageBody()
								.getLocaitonLat());
			} else if (MsgType.equals("5")) { // 文件
				GetMsg = Acontext.getString(R.string.MsgTypeFile);
				GetFile = TcMsg.getFileMessageBody().getFileUrl();
			}
			FromInfo.put("FromID", TcMsg.getFromId());
			FromInfo.put("FromName", TcMsg.getFromName());
			FromInfo.put("FromHeadImg", TcMsg.getFromHead());
			FromInfo.put("FromSex",
					TcMsg.getFromExtendMap().get("FromSex").toString());
			ToInfo.put("ToID", TcMsg.getToId());
			ToInfo.put("ToName", TcMsg.getToName());
			ToInfo.put("ToHeadImg", TcMsg.getToHead());
			ToInfo.put("ToSex", TcMsg.getToExtendMap().get("ToSex")
					.toString());
			String ChatType = String.valueOf(TcMsg.getChatType());
			String MsgID = TcMsg.getMessageID();
			String MsgTag = TcMsg.getMessageTag();
			// Extend is read from the text body for every message type.
			String Extend = TcMsg.getTextMessageBody().getExtendStr();
			String BodyExtend = TcMsg.getMessageExtendStr();
			// ============================本地变量初始化结束========================================//
			WriteSessionList(FromInfo, ToInfo, GetMsg, MsgID, MsgType,
					ChatType, MsgTag, IsSend);
			WriteMsgHistory(FromInfo, ToInfo, GetImage, GetVoice,
					GetLocation, GetFile, Extend, BodyExtend, MsgType,
					ChatType, MsgID, GetMsg, IsSend, MsgTag);
		} catch (Exception Err) {
			Ci.Record(Err.toString(), Acontext);
		}
	}

	/**
	 * 未读取消息数量
	 * */
	public int UnReadMsgCount(String FromID, String ToID) {
		int Result = 0;
		try {
			// ============================操作数据库开始========================================//
			MyApplication Mal = (MyApplication) Acontext
					.getApplicationContext();
			DataBaseHelper DbHelper = new DataBaseHelper(Acontext,
					Mal.GetDataBaseName());
			SQLiteDatabase Db = DbHelper.getReadableDatabase();
			DataBaseFunction Dbf = new DataBaseFunction(Acontext);
			String[] ColumnsParam = new String[] { "IsRead" };
			// Counts only one direction, FromID to ToID, with IsRead "0"; messages the other way
			// are not included.
			Result = Dbf.SelectDataCount(Db,
					Mal.GetDataTableMsgHistory(), ColumnsParam,
					"FromID = ? And ToID = ? And IsRead = ?", new String[] {
							FromID + "", ToID + "", "0" });
			Db.close();
			DbHelper.close();
			// ============================操作数据库结束========================================//
		} catch (Exception Err) {
			Ci.Record(Err.toString(), Acontext);
		}
		// Zero is also returned after an error, so it cannot be told apart from no unread
		// messages.
		return Result;
	}

	/**
	 * 未读取消息数量(重载)
	 * */
	public int UnReadMsgCount(String ToID) {
		int Result = 0;
		try {
			// ============================操作数据库开始========================================//
			MyApplication Mal = (MyApplication) Acontext
					.getApplicationContext();
			DataBaseHelper DbHelper = new DataBaseHelper(Acontext,
					Mal.GetDataBaseName());
			SQLiteDatabase Db = DbHelper.getReadableDatabase();
			DataBaseFunction Dbf = new DataBaseFunction(Acontext);
			String[] ColumnsParam = new String[] { "IsRead" };
			// Unread messages to ToID from every sender.
			Result = Dbf.SelectDataCount(Db,
					Mal.GetDataTableMsgHistory(), ColumnsParam,
					"ToID = ? And IsRead = ?", new String[] { ToID + "", "0" });
			Db.close();
			DbHelper.close();
			// ============================操作数据库结束========================================//
		} catch (Exception Err) {
			Ci.Record(Err.toString(), Acontext);
		}
		return Result;
	}

	/**
	 * 设置消息已读
	 * */
	public void SetMsgIsRead(String FromID, String ToID) {
		try {
			// ============================操作数据库开始========================================//
			MyApplication Mal = (MyApplication) Acontext
					.getApplicationContext();
			DataBaseHelper DbHelper = new DataBaseHelper(Acontext,
					Mal.GetDataBaseName());
			SQLiteDatabase Db = DbHelper.getReadableDatabase();
			DataBaseFunction Dbf = new DataBaseFunction(Acontext);
			String[] ColumnsParam = new String[] { "IsRead" };
			String[] ColumnsValue = new String[] { "1" };
			// Marks read only messages sent from FromID to ToID, not the reverse direction.
			Dbf.UpdateData(Db, Mal.GetDataTableMsgHistory(),
					ColumnsParam, ColumnsValue,
					"FromID = ? And ToID = ?", new String[] { FromID + "",
							ToID + "" });
			Db.close();
			DbHelper.close();
			// ============================操作数据库结束========================================//
		} catch (Exception Err) {
			Ci.Record(Err.toString(), Acontext);
		}
	}

	/**
	 * 更新发送方头像链接
	 * */
	public void UpdateFromHeadImg(String FromID, String FromHeadImg) {
		try {
			// ============================操作数据库开始========================================//
			MyApplication Mal = (MyApplication) Acontext
					.getApplicationContext();
			DataBaseHelper DbHelper = new DataBaseHelper(Acontext,
					Mal.GetDataBaseName());
			SQLiteDatabase Db = DbHelper.getReadableDatabase();
			DataBaseFunction Dbf = new DataBaseFunction(Acontext);
			String[] ColumnsParam = new String[] { "FromHeadImg" };
			String[] ColumnsValue = new String[] { FromHeadImg + "" };
			// Both tables are updated so history and session list show the same image; session
			// rows where this user is ToID keep their old ToHeadImg.
			Dbf.UpdateData(Db, Mal.GetDataTableMsgHistory(),
					ColumnsParam, ColumnsValue, "FromID = ?",
					new String[] { FromID + "" });
			Dbf.UpdateData(Db, Mal.GetDataTableSessionList(),
					ColumnsParam, ColumnsValue, "FromID = ?",
					new String[] { FromID + "" });
			Db.close();
			DbHelper.close();
			// ============================操作数据库结束========================================//
		} catch (Exception Err) {
			Ci.Record(Err.toString(), Acontext);
		}
	}

	/**
	 * 更新接收方头像链接
	 * */
	public void UpdateToHeadImg(String ToID, String ToHeadImg) {
		try {
			// ============================操作数据库开始========================================//
			MyApplication Mal = (MyApplication) Acontext
					.getApplicationContext();
			DataBaseHelper DbHelper = new DataBaseHelper(Acontext,
					Mal.GetDataBaseName());
			SQLiteDatabase Db = DbHelper.getReadableDatabase();
			DataBaseFunction Dbf = new DataBaseFunction(Acontext);
			String[] ColumnsParam = new String[] { "ToHeadImg" };
			String[] ColumnsValue = new String[] { ToHeadImg + "" };
			// Needed alongside UpdateFromHeadImg because a session row's direction follows the
			// last message, so a user's image may sit in either column.
			Dbf.UpdateData(Db, Mal.GetDataTableSessionList(),
					ColumnsParam, ColumnsValue, "ToID = ?",
					new String[] { ToID + "" });
			Dbf.UpdateData(Db, Mal.GetDataTableMsgHistory(),
					ColumnsParam, ColumnsValue, "ToID = ?",
					new String[] { ToID + "" });
			Db.close();
			DbHelper.close();
			// ============================操作数据库结束========================================//
		} catch (Exception Err) {
			Ci.Record(Err.toString(), Acontext);
		}
	}

	/**
	 * 返回对话列表头像链接
	 * */
	public String ReturnSesslistFromHeadImg(String[] FromID) {
		String Result = "";
		try {
			// ============================操作数据库开始========================================//
			MyApplication Mal = (MyApplication) Acontext
					.getApplicationContext();
			DataBaseHelper DbHelper = new DataBaseHelper(Acontext,
					Mal.GetDataBaseName());
			SQLiteDatabase Db = DbHelper.getReadableDatabase();
			DataBaseFunction Dbf = new DataBaseFunction(Acontext);
			String[] ColumnsParam = new String[] { "FromHeadImg" };
			// The FromID array is passed straight as the selection arguments and must hold exactly
			// one element for the single placeholder.
			Result = Dbf.SelectDataArray(Db,
					Mal.GetDataTableSessionList(), ColumnsParam,
					"FromID = ?", FromID)[0];
			Db.close();
			DbHelper.close();
			// ============================操作数据库结束========================================//
		} catch (Exception Err) {
			Ci.Record(Err.toString(), Acontext);
		}
		return Result;
	}

	/**
	 * 删除ThinkChat SDK默认表
	 * */
	public void DeleteThinkChat() {
		try {
			// ============================操作数据库开始========================================//
			SQLiteDatabase Db = TCDBHelper.getInstance(Acontext)
					.getReadableDatabase();
			TCMessageTable TcMessageTable = new TCMessageTable(Db);
			TcMessageTable.delete();
			Db.close();
			// ============================操作数据库结束========================================//
		} catch (Exception Err) {
			Ci.Record(Err.toString(), Acontext);
		}
	}

	/**
	 * 将发给该ID的历史消息全部设为已读
	 * */
	public void SettingRecordIsRead(String ToID) {
		try {
			// ============================操作数据库开始========================================//
			MyApplication Mal = (MyApplication) Acontext
					.getApplicationContext();
			DataBaseHelper DbHelper = new DataBaseHelper(Acontext,
					Mal.GetDataBaseName());
			SQLiteDatabase Db = DbHelper.getReadableDatabase();
			DataBaseFunction Dbf = new DataBaseFunction(Acontext);
			String[] ColumnsParam = new String[] { "IsRead" };
			String[] ColumnsValue = new String[] { "1" };
			// Marks read every message sent to ToID, whoever sent it.
			Dbf.UpdateData(Db, Mal.GetDataTableMsgHistory(),
					ColumnsParam, ColumnsValue, "ToID = ?",
					new String[] { ToID + "" });
			Db.close();
			DbHelper.close();
			// ============================操作数据库结束========================================//
		} catch (Exception Err) {
			Ci.Record(Err.toString(), Acontext);
		}
	}

	/**
	 * 删除对话列表(两个ID)
	 * */
	public void DeleteSessionList(String FromID, String ToID) {
		try {
			// ============================操作数据库开始========================================//
			MyApplication Mal = (MyApplication) Acontext
					.getApplicationContext();
			DataBaseHelper DbHelper = new DataBaseHelper(Acontext,
					Mal.GetDataBaseName());
			SQLiteDatabase Db = DbHelper.getReadableDatabase();
			DataBaseFunction Dbf = new DataBaseFunction(Acontext);
			// Removes the pair's session row whichever way round the IDs were stored.
			Dbf.DeleteData(Db, Mal.GetDataTableSessionList(),
					"(FromID = ? And ToID = ?) Or (FromID = ? And ToID = ?)",
					new String[] { FromID + "", ToID + "", ToID + "",
							FromID + "" });
			Db.close();
			DbHelper.close();
			// ============================操作数据库结束========================================//
		} catch (Exception Err) {
			Ci.Record(Err.toString(), Acontext);
		}
	}

	/**
	 * 删除消息历史(两个ID)
	 * */

	public void DeleteMsgHistory(String FromID, String ToID) {
		try {
			// ============================操作数据库开始========================================//
			MyApplication Mal = (MyApplication) Acontext
					.getApplicationContext();
			DataBaseHelper DbHelper = new DataBaseHelper(Acontext,
					Mal.GetDataBaseName());
			SQLiteDatabase Db = DbHelper.getReadableDatabase();
			DataBaseFunction Dbf = new DataBaseFunction(Acontext);
			// Removes the pair's history in both directions.
			Dbf.DeleteData(Db,
					Mal.GetDataTableMsgHistory(),
					"(FromID = ? And ToID = ?) Or (FromID = ? And ToID = ?)",
					new String[] { FromID + "", ToID + "", ToID + "",
							FromID + "" });
			Db.close();
			DbHelper.close();
			// ============================操作数据库结束========================================//
		} catch (Exception Err) {
			Ci.Record(Err.toString(), Acontext);
		}
	}

	/**
	 * 删除对话列表(一个ID)
	 * */
	public void DeleteSessionList(String FromID) {
		try {
			// ============================操作数据库开始========================================//
			MyApplication Mal = (MyApplication) Acontext
					.getApplicationContext();
			DataBaseHelper DbHelper = new DataBaseHelper(Acontext,
					Mal.GetDataBaseName());
			SQLiteDatabase Db = DbHelper.getReadableDatabase();
			DataBaseFunction Dbf = new DataBaseFunction(Acontext);
			// Removes every session row in which this ID appears on either side.
			Dbf.DeleteData(Db, Mal.GetDataTableSessionList(),
					"FromID = ? Or ToID = ?", new String[] { FromID + "",
							FromID + "" });
			Db.close();
			DbHelper.close();
			// ============================操作数据库结束========================================//
		} catch (Exception Err) {
			Ci.Record(Err.toString(), Acontext);
		}
	}

	/**
	 * 删除消息历史(一个ID)
	 * */
	public void DeleteMsgHistory(String FromID) {
		try {
			// ============================操作数据库开始========================================//
			MyApplication Mal = (MyApplication) Acontext
					.getApplicationContext();
			DataBaseHelper DbHelper = new DataBaseHelper(Acontext,
					Mal.GetDataBaseName());
			SQLiteDatabase Db = DbHelper.getReadableDatabase();
			DataBaseFunction Dbf = new DataBaseFunction(Acontext);
			// Removes all history in which this ID is sender or receiver.
			Dbf.DeleteData(Db, Mal.GetDataTableMsgHistory(),
					"FromID = ? Or ToID = ?", new String[] { FromID + "",
							FromID + "" });
			Db.close();
			DbHelper.close();
			// ============================操作数据库结束========================================//
		} catch (Exception Err) {
			Ci.Record(Err.toString(), Acontext);
		}
	}

	/**
	 * 是否存在该条消息记录
	 * */
	public Boolean IsExistMsg(String MsgTag) {
		Boolean Result = false;
		try {
			// ============================操作数据库开始========================================//
			MyApplication Mal = (MyApplication) Acontext
					.getApplicationContext();
			DataBaseHelper DbHelper = new DataBaseHelper(Acontext,
					Mal.GetDataBaseName());
			SQLiteDatabase Db = DbHelper.getReadableDatabase();
			DataBaseFunction Dbf = new DataBaseFunction(Acontext);
			// Any row carrying this MsgTag counts as existing.
			int ResultCount = Dbf.SelectDataCount(Db,
					Mal.GetDataTableMsgHistory(),
					new String[] { "MsgTag" }, "MsgTag = ?",
					new String[] { MsgTag + "" });
			if (ResultCount > 0) {
				Result = true;
			} else {
				Result = false;
			}
			Db.close();
			DbHelper.close();
			// ============================操作数据库结束========================================//
		} catch (Exception Err) {
			Ci.Record(Err.toString(), Acontext);
		}
		// False is also returned after an error, the same as when the message is not found.
		return Result;
	}
}
