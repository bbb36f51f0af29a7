/*
 * Persists a user's profile, login, location and search settings as separate string or boolean
 * entries in one private Android SharedPreferences file, whose name is given at construction.
 * Every setter opens that file, writes one key and commits it synchronously. Every getter reopens
 * the file, reads the same key with a fixed default, copies the value into the matching field and
 * returns it. Instances built with the same file name share the same entries, so a value written
 * through one is read back through another. AllClear wipes the whole file, after which each getter
 * returns its default.
 */
package air.function;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The fields below only mirror the last value a getter read. Setters write straight to storage
 * without touching them, so a field is current only right after its own getter has run.
 */
public class StorageData {
	/**
	 * Used only to open the preferences file. It must be non-null before any getter or setter
	 * runs, since each one dereferences it.
	 */
	private final Context context;
	
	/**
	 * Name of the preferences file. The empty initial value is replaced by the constructor, and
	 * every key in this class lives in that one file.
	 */
	private String StorageFile = "";
	private String MemberNo;
	private String NickName;
	private String MeiYoID;
    private String HeadImg;
    private String WebHeadImg;
    private String Sex;
    private String BirthYear;
    private String BirthMonth;
    private String BirthDay;
    private String FindSexTo;
    private String FindSexToTo;
    private String IsSendMail;
	private String LoginPwd;
	private String LoginName;
	private String Country;
	private String Province;
	private String City;
	private String District;
	private String Lng;//经度
	private String Lat;//纬度

	/**
	 * Both are kept as strings. Unlike most entries, their getters default to "0" rather than the
	 * empty string.
	 */
	private String MsgTip;
	private String SysMsgTip;
	
	private String SearchType;//搜索性别
    private String SearchAgeFrom;//搜索年龄从
    private String SearchAgeTo;//搜索年龄至
    private String SearchDisplay;//搜索新上线，新注册
	
	/**
	 * This is the only Boolean entry; GetAutoLogin overwrites this initial false on every read.
	 */
	private Boolean AutoLogin = false;
	
	//初始化
    public StorageData(Context context,String StorageFile){
        // Only stores the context and file name; the file itself is first opened by whichever get
        // or set call comes first.
        this.context = context;
        this.StorageFile = StorageFile;
    }
    /**
     * Every setter follows this pattern: get an editor, put one key, then commit() so the write
     * reaches disk before returning. The success flag that commit() returns is discarded. Under
     * the Android API, putting a null string removes the key, so the matching getter then returns
     * its default.
     */
    public void SetMemberNo(String MemberNo){
    	SharedPreferences Spf = context.getSharedPreferences(StorageFile, Activity.MODE_PRIVATE);
		SharedPreferences.Editor WriteData = Spf.edit();
		// This key must match the literal in GetMemberNo exactly; renaming either one leaves
		// previously saved values unreachable.
		WriteData.putString("MemberNo", MemberNo);
    	WriteData.commit();
    }
    /**
     * Every getter follows this pattern: read the key with a default and cache the value in the
     * field. With nothing stored, this returns "" rather than null.
     */
    public String GetMemberNo(){
    	SharedPreferences Spf = context.getSharedPreferences(StorageFile, Activity.MODE_PRIVATE);
	    MemberNo=Spf.getString("MemberNo", "");
    	return MemberNo;
    }
    public void SetNickName(String NickName){
    	SharedPreferences Spf = context.getSharedPreferences(StorageFile, Activity.MODE_PRIVATE);
		SharedPreferences.Editor WriteData = Spf.edit();
		WriteData.putString("NickName", NickName);
    	WriteData.commit();
    }
    public String GetNickName(){
    	SharedPreferences Spf = context.getSharedPreferences(StorageFile, Activity.MODE_PRIVATE);
	    NickName=Spf.getString("NickName", "");
    	return NickName;
    }
    public void SetMeiYoID(String MeiYoID){
    	SharedPreferences Spf = context.getSharedPreferences(StorageFile, Activity.MODE_PRIVATE);
		SharedPreferences.Editor WriteData = Spf.edit();
		WriteData.putString("MeiYoID", MeiYoID);
    	WriteData.commit();
    }
    public String GetMeiYoID(){
    	SharedPreferences Spf = context.getSharedPreferences(StorageFile, Activity.MODE_PRIVATE);
	    MeiYoID=Spf.getString("MeiYoID", "");
    	return MeiYoID;
    }
    /**
     * HeadImg and WebHeadImg are stored under separate keys, so setting one never changes the
     * other.
     */
    public void SetHeadImg(String HeadImg){
    	SharedPreferences Spf = context.getSharedPreferences(StorageFile, Activity.MODE_PRIVATE);
		SharedPreferences.Editor WriteData = Spf.edit();
		WriteData.putString("HeadImg", HeadImg);
    	WriteData.commit();
    }
    public String GetHeadImg(){
    	SharedPreferences Spf = context.getSharedPreferences(StorageFile, Activity.MODE_PRIVATE);
	    HeadImg=Spf.getString("HeadImg", "");
    	return HeadImg;
    }
    public void SetWebHeadImg(String WebHeadImg){
    	SharedPreferences Spf = context.getSharedPreferences(StorageFile, Activity.MODE_PRIVATE);
		SharedPreferences.Editor WriteData = Spf.edit();
		WriteData.putString("WebHeadImg", WebHeadImg);
    	WriteData.commit();
    }
    public String GetWebHeadImg(){
    	SharedPreferences Spf = context.getSharedPreferences(StorageFile, Activity.MODE_PRIVATE);
	    WebHeadImg=Spf.getString("WebHeadImg", "");
    	return WebHeadImg;
    }
    public void SetSex(String Sex){
    	SharedPreferences Spf = context.getSharedPreferences(StorageFile, Activity.MODE_PRIVATE);
		SharedPreferences.Editor WriteData = Spf.edit();
		WriteData.putString("Sex", Sex);
    	WriteData.commit();
    }
    public String GetSex(){
    	SharedPreferences Spf = context.getSharedPreferences(StorageFile, Activity.MODE_PRIVATE);
	    Sex=Spf.getString("Sex", "");
    	return Sex;
    }
    /**
     * Year, month and day are three independent string entries, and nothing here checks that
     * together they form a valid date.
     */
    public void SetBirthYear(String BirthYear){
    	SharedPreferences Spf = context.getSharedPreferences(StorageFile, Activity.MODE_PRIVATE);
		SharedPreferences.Editor WriteData = Spf.edit();
		WriteData.putString("BirthYear", BirthYear);
    	WriteData.commit();
    }
    public String GetBirthYear(){
    	SharedPreferences Spf = context.getSharedPreferences(StorageFile, Activity.MODE_PRIVATE);
	    BirthYear=Spf.getString("BirthYear", "");
    	return BirthYear;
    }
    public void SetBirthMonth(String BirthMonth){
    	SharedPreferences Spf = context.getSharedPreferences(StorageFile, Activity.MODE_PRIVATE);
		SharedPreferences.Editor WriteData = Spf.edit();
		WriteData.putString("BirthMonth", BirthMonth);
    	WriteData.commit();
    }
    public String GetBirthMonth(){
    	SharedPreferences Spf = context.getSharedPreferences(StorageFile, Activity.MODE_PRIVATE);
	    BirthMonth=Spf.getString("BirthMonth", "");
    	return BirthMonth;
    }
    public void SetBirthDay(String BirthDay){
    	SharedPreferences Spf = context.getSharedPreferences(StorageFile, Activity.MODE_PRIVATE);
		SharedPreferences.Editor WriteData = Spf.edit();
		WriteData.putString("BirthDay", BirthDay);
    	WriteData.commit();
    }
    public String GetBirthDay(){
    	SharedPreferences Spf = context.getSharedPreferences(StorageFile, Activity.MODE_PRIVATE);
	    BirthDay=Spf.getString("BirthDay", "");
    	return BirthDay;
    }
    /**
     * FindSexTo and FindSexToTo are separate keys; writing one leaves the other as it was.
     */
    public void SetFindSexTo(String FindSexTo){
    	SharedPreferences Spf = context.getSharedPreferences(StorageFile, Activity.MODE_PRIVATE);
		SharedPreferences.Editor WriteData = Spf.edit();
		WriteData.putString("FindSexTo", FindSexTo);
    	WriteData.commit();
    }
    public String GetFindSexTo(){
    	SharedPreferences Spf = context.getSharedPreferences(StorageFile, Activity.MODE_PRIVATE);
	    FindSexTo=Spf.getString("FindSexTo", "");
    	return FindSexTo;
    }
    public void SetFindSexToTo(String FindSexToTo){
    	SharedPreferences Spf = context.getSharedPreferences(StorageFile, Activity.MODE_PRIVATE);
		SharedPreferences.Editor WriteData = Spf.edit();
		WriteData.putString("FindSexToTo", FindSexToTo);
    	WriteData.commit();
    }
    public String GetFindSexToTo(){
    	SharedPreferences Spf = context.getSharedPreferences(StorageFile, Activity.MODE_PRIVATE);
	    FindSexToTo=Spf.getString("FindSexToTo", "");
    	return FindSexToTo;
    }
    /**
     * Stored as a string rather than a boolean, so GetIsSendMail returns "" instead of false when
     * nothing was saved.
     */
    public void SetIsSendMail(String IsSendMail){
    	SharedPreferences Spf = context.getSharedPreferences(StorageFile, Activity.MODE_PRIVATE);
		SharedPreferences.Editor WriteData = Spf.edit();
		WriteData.putString("IsSendMail", IsSendMail);
    	WriteData.commit();
    }
    public String GetIsSendMail(){
    	SharedPreferences Spf = context.getSharedPreferences(StorageFile, Activity.MODE_PRIVATE);
	    IsSendMail=Spf.getString("IsSendMail", "");
    	return IsSendMail;
    }
    public void SetLoginPwd(String LoginPwd){
    	SharedPreferences Spf = context.getSharedPreferences(StorageFile, Activity.MODE_PRIVATE);
		SharedPreferences.Editor WriteData = Spf.edit();
		WriteData.putString("LoginPwd", LoginPwd);
    	WriteData.commit();
    }
    public void SetLoginName(String LoginName){
    	SharedPreferences Spf = context.getSharedPreferences(StorageFile, Activity.MODE_PRIVATE);
		SharedPreferences.Editor WriteData = Spf.edit();
		WriteData.putString("LoginName", LoginName);
    	WriteData.commit();
    }
    public String GetLoginName(){
    	SharedPreferences Spf = context.getSharedPreferences(StorageFile, Activity.MODE_PRIVATE);
    	LoginName=Spf.getString("LoginName", "");
    	return LoginName;
    }
    /**
     * Returns "" when nothing was saved or after AllClear; with empty LoginName and LoginPwd, no
     * saved credentials exist in this file.
     */
    public String GetLoginPwd(){
    	SharedPreferences Spf = context.getSharedPreferences(StorageFile, Activity.MODE_PRIVATE);
    	LoginPwd=Spf.getString("LoginPwd", "");
    	return LoginPwd;
    } 
    /**
     * Country, Province, City and District are four independent entries. Updating one does not
     * clear the others, so a partial update keeps the older values of the rest.
     */
    public void SetCountry(String Country){
    	SharedPreferences Spf = context.getSharedPreferences(StorageFile, Activity.MODE_PRIVATE);
		SharedPreferences.Editor WriteData = Spf.edit();
		WriteData.putString("Country", Country);
    	WriteData.commit();
    }
    public String GetCountry(){
    	SharedPreferences Spf = context.getSharedPreferences(StorageFile, Activity.MODE_PRIVATE);
	    Country=Spf.getString("Country", "");
    	return Country;
    }
    public void SetProvince(String Province){
    	SharedPreferences Spf = context.getSharedPreferences(StorageFile, Activity.MODE_PRIVATE);
		SharedPreferences.Editor WriteData = Spf.edit();
		WriteData.putString("Province", Province);
    	WriteData.commit();
    }
    public String GetProvince(){
    	SharedPreferences Spf = context.getSharedPreferences(StorageFile, Activity.MODE_PRIVATE);
	    Province=Spf.getString("Province", "");
    	return Province;
    }
    public void SetCity(String City){
    	SharedPreferences Spf = context.getSharedPreferences(StorageFile, Activity.MODE_PRIVATE);
		SharedPreferences.Editor WriteData = Spf.edit();
		WriteData.putString("City", City);
    	WriteData.commit();
    }
    public String GetCity(){
    	SharedPreferences Spf = context.getSharedPreferences(StorageFile, Activity.MODE_PRIVATE);
	    City=Spf.getString("City", "");
    	return City;
    }
    public void SetDistrict(String District){
    	SharedPreferences Spf = context.getSharedPreferences(StorageFile, Activity.MODE_PRIVATE);
		SharedPreferences.Editor WriteData = Spf.edit();
		WriteData.putString("District", District);
    	WriteData.commit();
    }
    public String GetDistrict(){
    	SharedPreferences Spf = context.getSharedPreferences(StorageFile, Activity.MODE_PRIVATE);
	    District=Spf.getString("District", "");
    	return District;
    }
    /**
     * Saved exactly as the caller's string; no number format is imposed, so readers of Lng and Lat
     * must parse and validate them.
     */
    public void SetLng(String Lng){
    	SharedPreferences Spf = context.getSharedPreferences(StorageFile, Activity.MODE_PRIVATE);
		SharedPreferences.Editor WriteData = Spf.edit();
		WriteData.putString("Lng", Lng);
    	WriteData.commit();
    }
    public String GetLng(){
    	SharedPreferences Spf = context.getSharedPreferences(StorageFile, Activity.MODE_PRIVATE);
	    Lng=Spf.getString("Lng", "");
    	return Lng;
    }
    public void SetLat(String Lat){
    	SharedPreferences Spf = context.getSharedPreferences(StorageFile, Activity.MODE_PRIVATE);
		SharedPreferences.Editor WriteData = Spf.edit();
		WriteData.putString("Lat", Lat);
    	WriteData.commit();
    }
    /**
     * Reads "" when unset, which a caller that parses the value as a number must handle before
     * converting.
     */
    public String GetLat(){
    	SharedPreferences Spf = context.getSharedPreferences(StorageFile, Activity.MODE_PRIVATE);
	    Lat=Spf.getString("Lat", "");
    	return Lat;
    }
    public void SetMsgTip(String MsgTip){
    	SharedPreferences Spf = context.getSharedPreferences(StorageFile, Activity.MODE_PRIVATE);
		SharedPreferences.Editor WriteData = Spf.edit();
		WriteData.putString("MsgTip", MsgTip);
    	WriteData.commit();
    }
    public String GetMsgTip(){
    	SharedPreferences Spf = context.getSharedPreferences(StorageFile, Activity.MODE_PRIVATE);
	    // Defaults to "0" when unset, for example on first use or after AllClear.
	    MsgTip=Spf.getString("MsgTip", "0");
    	return MsgTip;
    }
    public void SetSysMsgTip(String SysMsgTip){
    	SharedPreferences Spf = context.getSharedPreferences(StorageFile, Activity.MODE_PRIVATE);
		SharedPreferences.Editor WriteData = Spf.edit();
		WriteData.putString("SysMsgTip", SysMsgTip);
    	WriteData.commit();
    }
    public String GetSysMsgTip(){
    	SharedPreferences Spf = context.getSharedPreferences(StorageFile, Activity.MODE_PRIVATE);
    	// Same "0" default as GetMsgTip, but under its own key, so the two counters are read and
    	// written independently.
    	SysMsgTip=Spf.getString("SysMsgTip", "0");
    	return SysMsgTip;
    }
    public void SetSearchType(String SearchType){
    	SharedPreferences Spf = context.getSharedPreferences(StorageFile, Activity.MODE_PRIVATE);
		SharedPreferences.Editor WriteData = Spf.edit();
		WriteData.putString("SearchType", SearchType);
    	WriteData.commit();
    }
    public String GetSearchType(){
    	SharedPreferences Spf = context.getSharedPreferences(StorageFile, Activity.MODE_PRIVATE);
    	// Returns "1" until SetSearchType has stored a value.
    	SearchType=Spf.getString("SearchType", "1");
    	return SearchType;
    }
    public void SetSearchAgeFrom(String SearchAgeFrom){
    	SharedPreferences Spf = context.getSharedPreferences(StorageFile, Activity.MODE_PRIVATE);
		SharedPreferences.Editor WriteData = Spf.edit();
		WriteData.putString("SearchAgeFrom", SearchAgeFrom);
    	WriteData.commit();
    }
    public String GetSearchAgeFrom(){
    	SharedPreferences Spf = context.getSharedPreferences(StorageFile, Activity.MODE_PRIVATE);
    	// With no saved range the search ages read as "18" to "50". The two bounds are stored
    	// independently, so nothing here keeps From at or below To; after SetSearchAgeFrom("60")
    	// alone, the range reads "60" to "50".
    	SearchAgeFrom=Spf.getString("SearchAgeFrom", "18");
    	return SearchAgeFrom;
    }
    public void SetSearchAgeTo(String SearchAgeTo){
    	SharedPreferences Spf = context.getSharedPreferences(StorageFile, Activity.MODE_PRIVATE);
		SharedPreferences.Editor WriteData = Spf.edit();
		WriteData.putString("SearchAgeTo", SearchAgeTo);
    	WriteData.commit();
    }
    public String GetSearchAgeTo(){
    	SharedPreferences Spf = context.getSharedPreferences(StorageFile, Activity.MODE_PRIVATE);
    	SearchAgeTo=Spf.getString("SearchAgeTo", "50");
    	return SearchAgeTo;
    }
    public void SetSearchDisplay(String SearchDisplay){
    	SharedPreferences Spf = context.getSharedPreferences(StorageFile, Activity.MODE_PRIVATE);
		SharedPreferences.Editor WriteData = Spf.edit();
		WriteData.putString("SearchDisplay", SearchDisplay);
    	WriteData.commit();
    }
    public String GetSearchDisplay(){
    	SharedPreferences Spf = context.getSharedPreferences(StorageFile, Activity.MODE_PRIVATE);
    	// Returns "1" until SetSearchDisplay has stored a value.
    	SearchDisplay=Spf.getString("SearchDisplay", "1");
    	return SearchDisplay;
    }
    public void SetAutoLogin(Boolean AutoLogin){
    	SharedPreferences Spf = context.getSharedPreferences(StorageFile, Activity.MODE_PRIVATE);
		SharedPreferences.Editor WriteData = Spf.edit();
		// putBoolean takes a primitive, so a null AutoLogin is unboxed here and throws
		// NullPointerException before anything is written.
		WriteData.putBoolean("AutoLogin", AutoLogin);
    	WriteData.commit();
    }
    public Boolean GetAutoLogin(){
    	SharedPreferences Spf = context.getSharedPreferences(StorageFile, Activity.MODE_PRIVATE);
	    // Reads false when never set or after AllClear.
	    AutoLogin=Spf.getBoolean("AutoLogin", false);
    	return AutoLogin;
    }
    /**
     * Removes every key in the named file, not only the keys this class writes, so any other code
     * using the same file name loses its entries too.
     */
    public void AllClear(){
    	SharedPreferences Spf = context.getSharedPreferences(StorageFile, Activity.MODE_PRIVATE);
		SharedPreferences.Editor WriteData = Spf.edit();
		// clear() is applied before any puts made in the same editor. Since none are made here,
		// the commit leaves the file empty and each getter falls back to its default, e.g.
		// GetSearchAgeTo returns "50".
		WriteData.clear();
    	WriteData.commit();
    }
}
