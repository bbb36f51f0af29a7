/*
 * Collects registration values as plain fields with getters and setters and no checks. Sex,
 * FindSex and IsSendMail are ints, so a field never set reads 0, while the Bitmap and String
 * fields read null until set.
 */
package air.model;

import android.graphics.Bitmap;

public class VcReg
{
	/**
	 * 头像
	 */
	private Bitmap HeadImg;
	
	/**
	 * 昵称
	 */
	private String NickName;
	
	/**
	 * 性别
	 */
	private int Sex;
	
	/**
	 * 生日
	 */
	private String Birthday;
	
	/**
	 * 寻找的性别
	 */
	private int FindSex;
	
	/**
	 * 是否发送邮件
	 */
	private int IsSendMail;
	
	/**
	 * 账号;
	 */
	private String UserName;
	
	/**
	 * 密码;
	 */
	private String PassWord;
	

	/**
	 * Returns the stored Bitmap reference, not a copy, so a change made through it, such as
	 * recycling it, also affects this object.
	 */
	public Bitmap GetHeadImg()
	{
		return HeadImg;
	}

	public void SetHeadImg(Bitmap headImg)
	{
		this.HeadImg = headImg;
	}

	public String GetNickName()
	{
		return NickName;
	}

	public void SetNickName(String nickName)
	{
		this.NickName = nickName;
	}

	public int GetSex()
	{
		return Sex;
	}

	public void SetSex(int sex)
	{
		this.Sex = sex;
	}

	public String GetBirthday()
	{
		return Birthday;
	}

	public void SetBirthday(String birthday)
	{
		this.Birthday = birthday;
	}

	public int GetFindSex()
	{
		return FindSex;
	}

	public void SetFindSex(int findSex)
	{
		this.FindSex = findSex;
	}
	
	public int GetIsSendMail()
	{
		return IsSendMail;
	}

	/**
	 * Accepts any int; this class gives no meaning to particular values.
	 */
	public void SetIsSendMail(int IsSendMail)
	{
		this.IsSendMail = IsSendMail;
	}

	public String GetUserName()
	{
		return UserName;
	}

	public void SetUserName(String userName)
	{
		this.UserName = userName;
	}

	public String GetPassWord()
	{
		return PassWord;
	}

	public void SetPassWord(String passWord)
	{
		this.PassWord = passWord;
	}
}
