/*
 * Carries one chat message as fourteen String fields and one boolean, filled through the full
 * constructor or one setter at a time. No method parses, checks or converts a value, so the text
 * format of any field is set only by the callers that write and read it.
 */
package air.model;

/**
 * One chat message. With the empty constructor every field except isComMsg starts null and stays
 * null until its setter runs.
 */
public class ChatMsgEntity
{
	private String ID;
	private String Name;
	private String HeadImg;
	private String Sex;
	private String Voice;
	private String Image;
	private String Msg;
	private String Attr;
	/**
	 * TimeStamp is a String, so comparing two of them orders them as text, not as times; that
	 * matches time order only if every caller writes one fixed-width format.
	 */
	private String TimeStamp;
	/**
	 * IsSend and IsRetry are Strings rather than booleans: any text is accepted, and a field never
	 * set reads null, not false.
	 */
	private String IsSend;
	private String IsRetry;
	/**
	 * Kept as a String, so a caller doing arithmetic on the progress must parse it and handle null
	 * or non-numeric text itself.
	 */
	private String UploadProgress;
	private String BodyExtend;
	private String MsgType;
	/**
	 * Starts true, so an entity built with the empty constructor reads true until the full
	 * constructor or SetIsComMsg changes it.
	 */
	private boolean isComMsg = true;

	public ChatMsgEntity()
	{

	}

	/**
	 * Fourteen String parameters in a row: swapping two still compiles, so callers must keep
	 * exactly this order.
	 */
	public ChatMsgEntity(String ID, String Name, String HeadImg, String Sex, String Voice, String Image, 
			String Msg, String Attr, String TimeStamp, String IsSend, String IsRetry, 
			String UploadProgress, String BodyExtend, String MsgType, boolean isComMsg)
	{	
		// Each argument is stored as given, with no null check, so a null passed here reads back
		// as null from the matching getter.
		this.ID = ID;
		this.Name = Name;
		this.HeadImg = HeadImg;
		this.Sex = Sex;
		this.Voice = Voice;
		this.Image = Image;		
		this.Msg = Msg;
		this.Attr = Attr; 
		this.TimeStamp = TimeStamp;
		this.IsSend = IsSend;
		this.IsRetry = IsRetry;
		this.UploadProgress = UploadProgress;
		this.BodyExtend = BodyExtend; 
		this.MsgType = MsgType;
		this.isComMsg = isComMsg;
	}
	
	/**
	 * The accessors start with capital Get and Set, so tools that find JavaBeans properties by
	 * lowercase get and set prefixes will not see them.
	 */
	public String GetBodyExtend()
	{
		return this.BodyExtend;
	}
	public void SetBodyExtend(String BodyExtend)
	{
		this.BodyExtend = BodyExtend;
	}
	
	public String GetUploadProgress()
	{
		return this.UploadProgress;
	}
	public void SetUploadProgress(String UploadProgress)
	{
		this.UploadProgress = UploadProgress;
	}
	
	public String GetIsRetry()
	{
		return this.IsRetry;
	}
	public void SetIsRetry(String IsRetry)
	{
		this.IsRetry = IsRetry;
	}
	
	public String GetIsSend()
	{
		return this.IsSend;
	}
	public void SetIsSend(String IsSend)
	{
		this.IsSend = IsSend;
	}
	
	public String GetTimeStamp()
	{
		return this.TimeStamp;
	}
	public void SetTimeStamp(String TimeStamp)
	{
		this.TimeStamp = TimeStamp;
	}
	
	public String GetAttr()
	{
		return this.Attr;
	}
	public void SetAttr(String Attr)
	{
		this.Attr = Attr;
	}
	
	public String GetMsg()
	{
		return this.Msg;
	}
	public void SetMsg(String Msg)
	{
		this.Msg = Msg;
	}
	
	public String GetImage()
	{
		return this.Image;
	}
	public void SetImage(String Image)
	{
		this.Image = Image;
	}
					
	public String GetName()
	{
		return this.Name;
	}
	public void SetName(String Name)
	{
		this.Name = Name;
	}
	
	public String GetID()
	{
		return this.ID;
	}
	public void SetID(String ID)
	{
		this.ID = ID;
	}
	
	public String GetVoice()
	{
		return this.Voice;
	}
	public void SetVoice(String Voice)
	{
		this.Voice = Voice;
	}
	
	public String GetSex()
	{
		return this.Sex;
	}
	public void SetSex(String Sex)
	{
		this.Sex = Sex;
	}
	
	public String GetHeadImg()
	{
		return this.HeadImg;
	}
	public void SetHeadImg(String HeadImg)
	{
		this.HeadImg = HeadImg;
	}
	
	public String GetMsgType()
	{
		return this.MsgType;
	}
	public void SetMsgType(String MsgType)
	{
		this.MsgType = MsgType;
	}

	public boolean GetIsComMsg()
	{
		return this.isComMsg;
	}
	public void SetIsComMsg(boolean isComMsg)
	{
		this.isComMsg = isComMsg;
	}
}
