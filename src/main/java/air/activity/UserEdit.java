/*
 * Shows and edits the signed-in member's profile in two tabs: a photo album grid and a
 * personal-info panel. On create, the activity takes one of two paths. If the intent carries a
 * freshly clipped image, it writes that image to its slot, rebuilds the grid and uploads it on a
 * worker thread. Otherwise a worker thread fetches the profile and photo list from the server.
 * Worker threads and the upload callback report through Message codes to the Hl handler, which
 * does all view updates on the main thread. They share HeadImgListItems, Position, ErrorMsg and
 * FindSexTo with the UI code.
 */
package air.activity;

import air.control.HeadImgListAdapter;
import air.function.AsyncWeb;
import air.function.CallToast;
import air.function.CollectInfo;
import air.function.FileHelper;
import air.function.Loading;
import air.function.MyApplication;
import air.function.PopMenu;
import air.function.StorageData;
import air.function.SysApplication;
import air.function.UrlPara;
import air.zhiji.meiyo.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.Time;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ilovn.libs.fileupload.HttpMultipartPost;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Choosing a new photo passes the photo list and the target Position to ClipImg and then finishes
 * this activity, so no grid state survives that round trip except what goes into the intent.
 */
public class UserEdit extends Activity {
	/**
	 * Only one of these two tab panels is visible at a time; PostValue, GetRequestValues and the
	 * llWx/llCt clicks switch them together with the tab colours and IvBottom.
	 */
	private RelativeLayout AlbumLayout,FileLayout;//布局
	private TextView TvNickName,TvMeiYoID,TvSex,TvAge,TvPosition,TvPhoto,TvFile,AlubmNum;//相册,图文
	private ImageView IvBottom,IvLoading;
	private EditText EtInterestObject;
	private GridView ImageList;
	private RelativeLayout RlLoading;
	private HeadImgListAdapter Hila;
	/**
	 * Each HeadImgListItems entry maps PhotoPath, PhotoLevel and PhotoID to strings, and an entry
	 * with all three empty is the grid's "add photo" cell. ListItems holds the single map of
	 * profile fields built by ReadData.
	 */
	private ArrayList<HashMap<String,Object>> HeadImgListItems,ListItems;
	private final CollectInfo Ci=new CollectInfo();
	private final StorageData Sd=new StorageData(this,"UserInfo");
	/**
	 * FindSexTo is always "1", "2" or "0" and is sent as find_sex. ErrorMsg is written by a worker
	 * before it sends code 3, so the handler shows the server's text. ImagePath is the file name
	 * generated for the next photo.
	 */
	private String FindSexTo="1",OpenType="1",ErrorMsg="",ImagePath="";
	/**
	 * Position indexes HeadImgListItems for the slot being added or uploaded. IsExistHeadImg
	 * becomes the d_photo form value, 1 or 0.
	 */
	private int Position=0,IsExistHeadImg=1;
	private Boolean IsCanUpload=false;
	/**
	 * Starts as the external storage root; ClickCamera overwrites it with the temporary capture
	 * file path.
	 */
	String CompatibleImg=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator;
	private Bitmap Bmp=null;
	/**
	 * Order matters: InitView must bind the views first, PostValue picks the tab from OpenType,
	 * and GetRequestValues may then force the album tab.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.useredit);
		SysApplication.getInstance().Insert(this);
		InitView();	
		PostValue();
		GetRequestValues();	
	}
	
	/*初始化控件*/
	private void InitView(){
		// Any lookup failure is caught here, leaving later fields null, so the methods called
		// after this one would also fail and be caught by their own handlers.
		try{
			TvNickName=(TextView)this.findViewById(R.id.NickName);
			TvMeiYoID=(TextView)this.findViewById(R.id.MeiYoID);
			TvSex=(TextView)this.findViewById(R.id.Sex);
			TvAge=(TextView)this.findViewById(R.id.Age);
			TvPosition=(TextView)this.findViewById(R.id.Position);
			EtInterestObject=(EditText)this.findViewById(R.id.InterestObject);
			TvPhoto=(TextView)this.findViewById(R.id.Photo);
			TvFile=(TextView)this.findViewById(R.id.File);
			IvBottom=(ImageView)this.findViewById(R.id.IvBottom);
			RlLoading=(RelativeLayout)this.findViewById(R.id.RlLoading);
			IvLoading=(ImageView)this.findViewById(R.id.IvLoading);
			AlbumLayout=(RelativeLayout)this.findViewById(R.id.AlbumLayout);
			FileLayout=(RelativeLayout)this.findViewById(R.id.FileLayout);
			AlubmNum=(TextView)this.findViewById(R.id.AlubmNum);
			ImageList=(GridView)this.findViewById(R.id.ImageList);
			// These three calls make the field display-only, so no keyboard opens; its value
			// changes only through the PopMenu that ClickEvent opens for R.id.InterestObject.
			EtInterestObject.setCursorVisible(false);//禁用调出虚拟键盘编辑
			EtInterestObject.setFocusable(false);//禁用调出虚拟键盘编辑
			EtInterestObject.setFocusableInTouchMode(false);//禁用调出虚拟键盘编辑
			ImageList.setSelector(new ColorDrawable(Color.TRANSPARENT));//GridView去掉点击时背景色
		}catch(Exception Err)
		{
			Ci.Record(Err.toString(),this);
		}
	}
	
	/*根据打开类型切换相册或资料标签*/
	private void PostValue(){
		// With no extras, getExtras() returns null and the exception is caught, leaving the layout
		// as inflated. A missing OpenType key becomes the string "null" through String.valueOf and
		// selects the info tab.
		try{
			OpenType=String.valueOf(this.getIntent().getExtras().getString("OpenType"));
			if(OpenType.equals("0")){				
				TvPhoto.setTextColor(Color.parseColor("#FF5967"));
				TvFile.setTextColor(Color.parseColor("#434342"));
				IvBottom.setBackgroundResource(R.drawable.line_press);
				AlbumLayout.setVisibility(View.VISIBLE);
				FileLayout.setVisibility(View.GONE);
			}else{
				TvPhoto.setTextColor(Color.parseColor("#434342"));
				TvFile.setTextColor(Color.parseColor("#FF5967"));				
				IvBottom.setBackgroundResource(R.drawable.line_normal);
				AlbumLayout.setVisibility(View.GONE);
				FileLayout.setVisibility(View.VISIBLE);
			}
		}catch(Exception Err)
		{
			Ci.Record(Err.toString(),this);
		}
	}
	
	/**
	 * The BitmapByte extra decides the path: present means the user has just returned with a
	 * clipped photo for slot Position, absent means a fresh profile load.
	 */
	private void GetRequestValues(){
		try{	
			Bundle Abundle=this.getIntent().getExtras();
			if(Abundle.getByteArray("BitmapByte")!=null)
			{
				AlbumLayout.setVisibility(View.VISIBLE);
				FileLayout.setVisibility(View.GONE);
				HeadImgListItems=(ArrayList<HashMap<String, Object>>)this.getIntent().getSerializableExtra("HeadImgListItems");
				Position=Abundle.getInt("Position");
				FileHelper Fh=new FileHelper(this);
				byte[] BitmapByte=Abundle.getByteArray("BitmapByte");
				// The decode settings cut memory use. RGB_565 stores 2 bytes per pixel, and
				// inSampleSize 2 halves each side, so a 1200x1600 source decodes as 600x800, a
				// quarter of the pixels. The 12 KB temp buffer is reused during decoding.
				BitmapFactory.Options Ops=new BitmapFactory.Options();
				Ops.inPreferredConfig=Bitmap.Config.RGB_565; 
				Ops.inPurgeable=true;
				Ops.inInputShareable=true;
				Ops.inSampleSize=2;
				Ops.inTempStorage=new byte[12*1024];
				ByteArrayInputStream Bais=new ByteArrayInputStream(BitmapByte);
				Bmp=BitmapFactory.decodeStream(Bais,null, Ops);
				// The bitmap goes to the PhotoPath at Position before the upload thread starts,
				// because SendImg uploads from that same path.
				Fh.CreateImage(Bmp, HeadImgListItems.get(Position).get("PhotoPath").toString(),50,1);			
				// Binding happens before the thread starts; it may append an empty cell at the
				// end, but that leaves the index Position points to unchanged.
				BindingGridView();//初始化图片
				new SendImgThread().start();//发送图片到服务器				
				// Recycling right after the thread starts is possible because the upload reads the
				// image file, not Bmp.
				if(Bmp!=null)
				{
					if(!Bmp.isRecycled())
					{
						Bmp.recycle();
						Bmp=null;
					}	
				}		
			}				
			else{
				new ReadData().start();//获取	
			}
		}catch(Exception Err)
		{
			Ci.Record(Err.toString(),this);
		}
	}
	
	/*初始化gridview*/
	private void BindingGridView(){
		/*添加空白头像表示可再添加*/
		if(HeadImgListItems.size()!=0&&HeadImgListItems.size()>=8)
		{IsCanUpload=false;}
		else
		{
			// Below 8 entries, an empty entry is appended as the add cell. For example, 3 photos
			// give 4 cells with the last empty, while 8 photos give 8 cells and no add cell. Each
			// call appends another, so it relies on being given a list without one.
			HashMap<String,Object> HeadHmap=new HashMap<String,Object>();
			HeadHmap.put("PhotoPath","");
			HeadHmap.put("PhotoLevel","");
			HeadHmap.put("PhotoID","");
			HeadImgListItems.add(HeadHmap);
			IsCanUpload=true;
		}
		// The adapter also gets the loading overlay and its image so it can drive them itself.
		Hila=new HeadImgListAdapter(this,HeadImgListItems,ImageList,RlLoading,IvLoading);
		ImageList.setAdapter(Hila);
		ImageList.setOnItemClickListener(ImageListOnItemClick);
	}
	
	AdapterView.OnItemClickListener ImageListOnItemClick=new AdapterView.OnItemClickListener(){
		// The loop overwrites IsCanUpload on every pass, so only the last entry decides it. For
		// example, [a, b, ""] gives true, and eight real photos give false. A tap on the last cell
		// then either starts adding a photo or, like a tap on any other cell, opens ImageListView
		// at that position.
		public  void onItemClick(AdapterView<?> parent, View view,int position, long id){
			//获取上传权限
			for(int i=0;i<HeadImgListItems.size();i++)
			{
				if(HeadImgListItems.get(i).get("PhotoPath").toString().equals(""))
				{
					IsCanUpload=true;
				}
				else
				{
					IsCanUpload=false;
				}
			}
			// The second test is true only when the list is empty.
			if((HeadImgListItems.size()-1)==position||(HeadImgListItems.size()-1)<=-1)/*点的最后一张*/
			{				
				if(IsCanUpload)
				{     					
					/*当前上传位置*/
					MyApplication Mal=(MyApplication)getApplication();
					// Position is remembered so onActivityResult can pass the target slot on to
					// ClipImg.
					Position=position;
					//图片名称
					ImagePath=Mal.GetRootFilePath()+Mal.GetFilePath()+Mal.GetImgFilePath()+Mal.GetHeadImgFilePath()+java.util.UUID.randomUUID().toString()+".jpg";
					ClickSelectHeadImg();
				}
				else
				{
					Intent Ai=new Intent();
					Ai.setClass(UserEdit.this,ImageListView.class);
					Bundle Ab=new Bundle();
					Ai.putExtra("HeadImgListItems",HeadImgListItems);
					Ab.putInt("Position",position);
					Ai.putExtras(Ab);
					startActivity(Ai);
				}
				
			}
			else/*其它位置点击*/
			{
				Intent Ai=new Intent();
				Ai.setClass(UserEdit.this,ImageListView.class);
				Bundle Ab=new Bundle();
				Ai.putExtra("HeadImgListItems",HeadImgListItems);
				Ab.putInt("Position",position);
				Ai.putExtras(Ab);
				startActivity(Ai);
			}			
		}
	};
	
	/*选择头像*/
	private void ClickSelectHeadImg(){
		// The dialog's item index selects the source: 0 runs ClickCamera with request code 0, and
		// 1 runs ClickAlbum with request code 1; onActivityResult tells them apart by those codes.
		try{		
			new AlertDialog.Builder(UserEdit.this)  
            	.setTitle(R.string.SelectImg)  
            	.setItems(new String[] { getString(R.string.CameraShoot), getString(R.string.MobileAlbum) }, new  
                	DialogInterface.OnClickListener() {   
	            		public void onClick(DialogInterface dialog, int which) {  
	            			if(which==0)
	            			{
	            				ClickCamera();
	            			}	          
	            			else if(which==1)
	            			{
	            				ClickAlbum();
	            			}
	            		}  
                }).show();  
		}catch(Exception Err)
		{
			Ci.Record(Err.toString(),this);
		}
	}
	
	/*摄像机拍照*/
	private void ClickCamera(){
		// EXTRA_OUTPUT makes the camera app write the full image to the temporary file instead of
		// returning it in the result Intent, so the request-code 0 branch of onActivityResult does
		// not read its data.
		try{					
			MyApplication Mal=(MyApplication)getApplication();
			CompatibleImg=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+Mal.GetTemporaryImgFilePath();//临时文件
			File ImgFile=new File(CompatibleImg);
			Uri ImgUri=Uri.fromFile(ImgFile);	
		
			Intent Ai = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Ai.putExtra(MediaStore.EXTRA_OUTPUT, ImgUri);			
			startActivityForResult(Ai,0);
		}catch(Exception Err)
		{
			Ci.Record(Err.toString(),this);
		}
	}
	
	/*进入相册*/
	private void ClickAlbum(){
		// ACTION_PICK on the media store's image collection is tried first; the GET_CONTENT intent
		// is built only if constructing the first one throws.
		Intent Ai;
		try {
			Ai=new Intent(Intent.ACTION_PICK,null);
			Ai.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
		} catch (Exception e) {
			Ai=new Intent(Intent.ACTION_GET_CONTENT);
			Ai.addCategory(Intent.CATEGORY_OPENABLE);
			Ai.setType("image/*");
		}	
		startActivityForResult(Ai, 1);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {		
        super.onActivityResult(requestCode, resultCode, data);
        try{
	        if (resultCode == Activity.RESULT_OK) {	        	
	        	// A new list is built from every entry except the last, on the assumption that the
	        	// last is the add cell, and the generated ImagePath entry is then appended. For
	        	// example, [a, b, ""] becomes [a, b, ImagePath].
	        	ArrayList<HashMap<String,Object>> SortHeadImgListItems=new ArrayList<HashMap<String,Object>>();
				if(HeadImgListItems.size()>0)
				{
					for(int i=0;i<HeadImgListItems.size()-1;i++)//不取最后添加那层
					{
						HashMap<String,Object> HeadHmap=new HashMap<String,Object>();
						HeadHmap.put("PhotoPath",HeadImgListItems.get(i).get("PhotoPath").toString());
						HeadHmap.put("PhotoLevel",HeadImgListItems.get(i).get("PhotoLevel").toString());
						HeadHmap.put("PhotoID",HeadImgListItems.get(i).get("PhotoID").toString());
						SortHeadImgListItems.add(HeadHmap);
					}					
				}
				HashMap<String,Object> HeadHmap=new HashMap<String,Object>();
				HeadHmap.put("PhotoPath",ImagePath);
				HeadHmap.put("PhotoLevel","");
				HeadHmap.put("PhotoID","");
				SortHeadImgListItems.add(HeadHmap);				
				
				// PostType tells ClipImg the source: 0 for the camera file, 1 for a gallery Uri
				// passed as ImgUri. The new list and Position go along with it, and this activity
				// then finishes.
				Intent Ai=new Intent();
				Bundle Ab=new Bundle();
		        if(requestCode==0)//摄像
		        {
		        	Ab.putInt("PostType",0);
		        } 
		        else if(requestCode==1)//相册
		        {
		        	Uri ImgUri=data.getData();		          
		          	Ab.putInt("PostType",1);
		          	Ab.putParcelable("ImgUri",ImgUri);
		        }
	        	Ab.putString("Page","1");
	        	Ab.putInt("Position",Position);
				Ai.putExtra("HeadImgListItems",SortHeadImgListItems);
				Ai.putExtras(Ab);
				Ai.setClass(UserEdit.this,ClipImg.class);
				startActivity(Ai);
	        	finish();
	        }
        }catch(Exception Err)
        {
        	Ci.Record(Err.toString(),this);
        }        
    }
	
	/**
	 * OutOfMemoryError is caught as well as Exception, since the multipart upload runs soon after
	 * a bitmap decode.
	 */
	class SendImgThread extends Thread{
		public void run(){
			try{
				SendImg();
		    }catch(Exception Err)	
			{
		    	Ci.Record(Err.toString(),UserEdit.this);
			}catch (OutOfMemoryError Err) {
				Ci.Record(Err.toString(),UserEdit.this);
			}	
		 }
	}
		
	/**
	 * d_photo is 1 as soon as any entry has PhotoLevel "2" and is reset to 0 for each entry
	 * checked before that. For example, levels ["1","2"] end at 1, and ["1","1"] end at 0. An
	 * empty list leaves the previous value, initially 1.
	 */
	private void SendImg(){
		try{			
			UrlPara Up=new UrlPara();
			String Url=Up.JNIUserEditHeadImg(Sd.GetMemberNo());
			FormBodyPart[] Fbp=new FormBodyPart[4];
			for(int i=0;i<HeadImgListItems.size();i++)
			{
				if(HeadImgListItems.get(i).get("PhotoLevel").toString().equals("2"))
				{
					IsExistHeadImg=1;//表示存在头像
					break;
				}
				IsExistHeadImg=0;
			}
			Fbp[0]=new FormBodyPart("member_no",new StringBody(Sd.GetMemberNo()));
			Fbp[1]=new FormBodyPart("nick_name",new StringBody(Sd.GetNickName()));
			Fbp[2]=new FormBodyPart("sex",new StringBody(Sd.GetSex()));
			Fbp[3]=new FormBodyPart("d_photo",new StringBody(String.valueOf(IsExistHeadImg)));
			// Only the file at PhotoPath[Position] is attached, along with the four text parts
			// built above.
			HttpMultipartPost post=new HttpMultipartPost(Url,new String[]{HeadImgListItems.get(Position).get("PhotoPath").toString()},"UTF-8",Fbp);			
			// The progress callback is empty, so no upload progress is shown.
			post.setCallBack(new HttpMultipartPost.CallBack()
			{							
			  @Override
			  public void update(Integer i) {}								  
			});
			post.setCallBackMsg(new HttpMultipartPost.CallBackMsg()
			{			  
				@Override
			  	public void msg(String WebData) {
					try {
						Message Msg=new Message();
						if (WebData.equals("0")) {
							Msg.what=1;//系统返回错误
						}
						else 
						if(WebData.equals("500"))
						{
							Msg.what=2;//连接超时
						}
						else
						{							
							JSONObject JsonInfo=new JSONObject(WebData);
							JSONObject JsonInfoState=(JSONObject)JsonInfo.get("state");
							String StatueCode=JsonInfoState.getString("code").toString();
							String StatueMsg=JsonInfoState.getString("msg").toString();

							if(!StatueCode.equals("0"))
							{
								Msg.what=3;//服务器返回错误信息
								ErrorMsg=StatueMsg;
							}
							else
							{
								/*当前发送图片*/
								Msg.what=7;
								JSONObject JsonInfoData=(JSONObject)JsonInfo.get("data");
								String PhotoID=JsonInfoData.getString("photo_id").toString();
								String PhotoPath=JsonInfoData.getString("photo_path").toString();
								String PhotoLevel=JsonInfoData.getString("photo_level").toString();
								
								HashMap<String,Object>HeadHmap=new HashMap<String,Object>();
								HeadHmap.put("PhotoPath",PhotoPath);
								HeadHmap.put("PhotoLevel",PhotoLevel);
								HeadHmap.put("PhotoID",PhotoID);
								// On success, the local entry at Position is replaced by the
								// server's photo_path, photo_level and photo_id, so later taps and
								// ImageListView see the server record.
								HeadImgListItems.set(Position, HeadHmap);
							}
						}					
						Hl.sendMessage(Msg);
					} catch (Exception Err) {
						Ci.Record(Err.toString(), UserEdit.this);
					}
			  }});			  					
			post.execute();
	    }catch(Exception Err)	
		{
	    	Ci.Record(Err.toString(),this);
		}
	}
	
	class ReadData extends Thread{
		public void run(){
			 // Code 0 is sent before the blocking request so the loading overlay appears while
			 // this thread waits.
			 Message Msg=new Message();
			 Msg.what=0;
			 Hl.sendMessage(Msg);
			 ReadData();
		 }
	}
	
	/**
	 * PostData's result is checked for the strings "0" and "500" before any JSON parsing. Only a
	 * parsed response with state.code "0" reaches the success branch.
	 */
	private void ReadData(){
		try{
			Message Msg=new Message();
			UrlPara Up=new UrlPara();
			String Url=Up.JNIGetUser();
			AsyncWeb Aw=new AsyncWeb(UserEdit.this);
			ArrayList<NameValuePair> PostValue = new ArrayList<NameValuePair>();
			PostValue.add(new BasicNameValuePair("member_no",Sd.GetMemberNo()));
			String WebData=Aw.PostData(PostValue,Url,"UTF-8",0);			
			if (WebData.equals("0")) {
				Msg.what=1;//系统返回错误
			}
			else 
			if(WebData.equals("500"))
			{
				Msg.what=2;//连接超时
			}
			else
			{							
				JSONObject JsonInfo=new JSONObject(WebData);
				JSONObject JsonInfoState=(JSONObject)JsonInfo.get("state");
				String StatueCode=JsonInfoState.getString("code").toString();
				String StatueMsg=JsonInfoState.getString("msg").toString();
				
				if(!StatueCode.equals("0"))
				{
					Msg.what=3;//服务器返回错误信息
					ErrorMsg=StatueMsg;
				}
				else
				{					
					// Both lists are replaced, not cleared; they are written on this worker thread
					// and read on the main thread only after code 4 arrives.
					ListItems=new ArrayList<HashMap<String,Object>>();
					HeadImgListItems=new ArrayList<HashMap<String,Object>>();
					JSONObject JsonInfoData=(JSONObject)JsonInfo.get("data");
					HashMap<String,Object>Hmap=new HashMap<String,Object>();
					Hmap.put("TotalPics",JsonInfoData.getString("total_pics").toString());
					Hmap.put("TotalPicsShow",JsonInfoData.getString("total_pics_show").toString());
					Hmap.put("MeiYoID",JsonInfoData.getString("username").toString());
					Hmap.put("NickName",JsonInfoData.getString("nick_name").toString());
					Hmap.put("BirthYear",JsonInfoData.getString("birth_year").toString());
					Hmap.put("BirthMonth",JsonInfoData.getString("birth_month").toString());
					Hmap.put("BirthDay",JsonInfoData.getString("birth_day").toString());
					Hmap.put("Sex",JsonInfoData.getString("sex").toString());
					Hmap.put("FindSex",JsonInfoData.getString("find_sex").toString());
					Hmap.put("Province",JsonInfoData.getString("locat_prov").toString());
					Hmap.put("City",JsonInfoData.getString("locat_city").toString());
					// GPRS_1 is stored as Lng and GPRS_2 as Lat.
					Hmap.put("Lng",JsonInfoData.getString("GPRS_1").toString());
					Hmap.put("Lat",JsonInfoData.getString("GPRS_2").toString());//纬度
					ListItems.add(Hmap);		
					
					JSONArray JsonInfoArray=JsonInfoData.getJSONArray("piclist");
					if(JsonInfoArray.length()>0)
					{
						for(int i=0;i<JsonInfoArray.length();i++)
						{
							HashMap<String,Object> HeadHmap=new HashMap<String,Object>();
							JSONObject JsonReadInfo=(JSONObject)JsonInfoArray.opt(i);
							HeadHmap.put("PhotoPath",JsonReadInfo.getString("photo_path").toString());
							HeadHmap.put("PhotoLevel",JsonReadInfo.getString("photo_level").toString());
							HeadHmap.put("PhotoID",JsonReadInfo.getString("photo_id").toString());
							HeadImgListItems.add(HeadHmap);	
						}
					}	
					// Code 4 makes the handler run InitFile and then BindingGridView, which
					// appends the add cell to this fresh list.
					Msg.what=4;
				}
			}					
			Hl.sendMessage(Msg);
		}catch(Exception Err)
		{
			Ci.Record(Err.toString(),this);
		}
	}
	
	/*初始化个人信息*/
	private void InitFile(){
		// The fetched values are first written through the Sd setters and then read back through
		// its getters to fill the views, so the labels show what Sd returns.
		try{
			Time Stime=new Time("GMT+8");
			Stime.setToNow();
			Sd.SetNickName(ListItems.get(0).get("NickName").toString());
			Sd.SetMeiYoID(ListItems.get(0).get("MeiYoID").toString());
			Sd.SetSex(ListItems.get(0).get("Sex").toString());
			Sd.SetBirthYear(ListItems.get(0).get("BirthYear").toString());
			Sd.SetLng(ListItems.get(0).get("Lng").toString());
			Sd.SetLat(ListItems.get(0).get("Lat").toString());
			TvNickName.setText(Sd.GetNickName());
			// A JSON null read with getString arrives as the text "null", which shows the
			// ClickEdit prompt instead of an ID.
			TvMeiYoID.setText((Sd.GetMeiYoID().toString().trim().equals("null")?getString(R.string.ClickEdit):Sd.GetMeiYoID()));
			// Sex "1" shows the men label, and any other value shows the women label.
			TvSex.setText((Sd.GetSex().toString().trim().equals("1")?getString(R.string.SimpleMen):getString(R.string.SimpleWomen)));
			// Age is the current year minus the birth year alone. A non-numeric birth year leaves
			// it empty.
			try{TvAge.setText(String.valueOf(Stime.year-Integer.valueOf(Sd.GetBirthYear())));}catch(NumberFormatException Err){}
			TvPosition.setText(ListItems.get(0).get("Province")+" "+ListItems.get(0).get("City"));
			// The count is appended to the label's current text in full-width brackets, so each
			// call adds another bracketed count.
			AlubmNum.setText(AlubmNum.getText()+"（"+ListItems.get(0).get("TotalPicsShow").toString()+"）");
			// The fetched find_sex: "1" maps to men, "2" to women, and any other value to either,
			// stored as "0".
			if(ListItems.get(0).get("FindSex").toString().trim().equals("1"))
			{
				EtInterestObject.setText(getString(R.string.Men));
				FindSexTo="1";
			}
			else
			{
				if(ListItems.get(0).get("FindSex").toString().trim().equals("2"))
				{
					EtInterestObject.setText(getString(R.string.Women));
					FindSexTo="2";
				}
				else
				{
					EtInterestObject.setText(getString(R.string.MenOrWomen));
					FindSexTo="0";
				}			
			}
		}catch(Exception Err)
		{
			Ci.Record(Err.toString(),this);
		}
	}
	
	/*点击事件*/
	public void ClickEvent(View v){
		// Clicks are dispatched by view id; ids not listed here do nothing.
		try{
			if(v.getId()==R.id.NavBack)
			{
				finish();
			}
			else 
			if(v.getId()==R.id.llWx)
			{					
				TvPhoto.setTextColor(Color.parseColor("#FF5967"));
				TvFile.setTextColor(Color.parseColor("#434342"));
				AlbumLayout.setVisibility(View.VISIBLE);
				FileLayout.setVisibility(View.GONE);
				IvBottom.setBackgroundResource(R.drawable.line_press);	
			}
			else
			if(v.getId()==R.id.llCt)
			{
				TvPhoto.setTextColor(Color.parseColor("#434342"));
				TvFile.setTextColor(Color.parseColor("#FF5967"));
				AlbumLayout.setVisibility(View.GONE);	
				FileLayout.setVisibility(View.VISIBLE);				
				IvBottom.setBackgroundResource(R.drawable.line_normal);		
			}
			else
			if(v.getId()==R.id.AmendLayout)
			{
				// The amend screen opens only while the ID is "null" or empty; onResume refreshes
				// the label when the user returns.
				if(Sd.GetMeiYoID().toString().trim().equals("null")||Sd.GetMeiYoID().toString().trim().equals(""))
				{
					Intent Ai=new Intent();
					Ai.setClass(UserEdit.this,AmendMeiYoID.class);
					startActivity(Ai);
				}
			}
			else
			if(v.getId()==R.id.InterestObject)
			{
				final PopMenu Pm=new PopMenu(this,R.drawable.popmenu_bg_a);
				String[] ItemMenu=getResources().getStringArray(R.array.InterestObject);
				Pm.addItem(ItemMenu);
				Pm.showAsDropDown(EtInterestObject);
				
				Pm.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				  public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// Menu positions 0, 1 and 2 map to find_sex "1", "2" and "0", the same mapping
					// InitFile applies to the fetched value.
					if(position==0)
					{
						EtInterestObject.setText(UserEdit.this.getString(R.string.Men));
						FindSexTo="1";
					}
					else						
					if(position==1)
					{
						EtInterestObject.setText(UserEdit.this.getString(R.string.Women));
						FindSexTo="2";
					}	
					else						
					if(position==2)
					{
						EtInterestObject.setText(UserEdit.this.getString(R.string.MenOrWomen));
						FindSexTo="0";
					}
					Pm.dismiss();																																
				  }});				
			}
			else
			if(v.getId()==R.id.BtnFileSave)
			{											
				// Code 0 is sent from the main thread before the thread starts, so the overlay
				// shows at once.
				Message Msg=new Message();				
				Msg.what=0;
				Hl.sendMessage(Msg);				
				new SaveFileThread().start();
			}
			else
			if(v.getId()==R.id.BtnAlbumSave)
			{
				// Position ends at the last empty entry's index, and IsCanUpload again reflects
				// only the last entry. For example, [a, ""] gives Position 1 and true. Eight real
				// photos leave it false and show the BeyondEightHeadImg toast.
				for(int i=0;i<HeadImgListItems.size();i++)
				{
					if(HeadImgListItems.get(i).get("PhotoPath").toString().equals(""))
					{
						IsCanUpload=true;
						Position=i;
					}
					else
					{
						IsCanUpload=false;
					}
				}
				if(IsCanUpload)
				{     											
					/*图片名称*/
					MyApplication Mal=(MyApplication)getApplication();
					ImagePath=Mal.GetRootFilePath()+Mal.GetFilePath()+Mal.GetImgFilePath()+Mal.GetHeadImgFilePath()+java.util.UUID.randomUUID().toString()+".jpg";
					ClickSelectHeadImg();
				}
				else
				{
					CallToast.AdToast(this,R.style.Translucent_NoTitle,getString(air.actionbar.R.string.app_name),getString(R.string.BeyondEightHeadImg),getString(R.string.Submit));
				}			
			}
		}catch(Exception Err)
		{
			Ci.Record(Err.toString(),this);
		}

	}
	
	private class SaveFileThread extends Thread{
		public void run(){
			SaveFileData();
		}
	}
	
	/*修改个人信息*/
	private void SaveFileData(){
		// Only find_sex comes from this screen; member_no and nick_name are read from Sd. Success
		// sends code 5, which makes the handler close the activity.
		try{	
			Message Msg=new Message();
			
			UrlPara Up=new UrlPara();
			String Url=Up.JNIUserEdit();
			AsyncWeb Aw=new AsyncWeb(UserEdit.this);
			ArrayList<NameValuePair> PostValue = new ArrayList<NameValuePair>();
			PostValue.add(new BasicNameValuePair("member_no",Sd.GetMemberNo()));
			PostValue.add(new BasicNameValuePair("nick_name",Sd.GetNickName()));
			PostValue.add(new BasicNameValuePair("find_sex",FindSexTo));
			String WebData=Aw.PostData(PostValue,Url,"UTF-8",0);			
			if (WebData.equals("0")) {
				Msg.what=1;//系统返回错误
			}
			else 
			if(WebData.equals("500"))
			{
				Msg.what=2;//连接超时
			}
			else
			{							
				JSONObject JsonInfo=new JSONObject(WebData);
				JSONObject JsonInfoState=(JSONObject)JsonInfo.get("state");
				String StatueCode=JsonInfoState.getString("code").toString();
				String StatueMsg=JsonInfoState.getString("msg").toString();

				if(!StatueCode.equals("0"))
				{
					Msg.what=3;//服务器返回错误信息
					ErrorMsg=StatueMsg;
				}
				else
				{
					Msg.what=5;//修改成功
				}
			}
			
			Hl.sendMessage(Msg);
		}catch(Exception Err)
		{
			Ci.Record(Err.toString(),this);
		}
	}
	
	
   /**
    * Created while the activity is constructed on the main thread, so handleMessage runs there and
    * can touch views. Codes 1, 2, 3 and 5 show a dialog and hide the loading overlay, and code 4
    * fills the screen.
    */
   @SuppressLint("HandlerLeak")
   Handler Hl = new Handler() {
		@Override
		public void handleMessage(Message Msg) {
		  if (Msg.what==0) {
			RlLoading.setVisibility(View.VISIBLE);
			Loading.Start(IvLoading);
		  } 
		  else 
		  if (Msg.what==1) {		
			CallToast.AdToast(UserEdit.this,R.style.Translucent_NoTitle,getString(air.actionbar.R.string.app_name),getString(R.string.UnKnow),getString(R.string.Submit));
			RlLoading.setVisibility(View.GONE);
			Loading.Stop(IvLoading);
		  } 
		  else 
		  if (Msg.what==2) {			
			CallToast.AdToast(UserEdit.this,R.style.Translucent_NoTitle,getString(air.actionbar.R.string.app_name),getString(R.string.ConnectionTimeOut),getString(R.string.Submit));
			RlLoading.setVisibility(View.GONE);
			Loading.Stop(IvLoading);
		  }
		  else
		  if(Msg.what==3)
		  {
			CallToast.AdToast(UserEdit.this,R.style.Translucent_NoTitle,getString(air.actionbar.R.string.app_name),ErrorMsg,getString(R.string.Submit));
			RlLoading.setVisibility(View.GONE);
			Loading.Stop(IvLoading);
		  } 
		  else		
		  if(Msg.what==4)
		  {			
			// InitFile runs before BindingGridView so the info fields are set from ListItems
			// before the grid adds its empty cell to HeadImgListItems.
			InitFile(); 
			BindingGridView();
			RlLoading.setVisibility(View.GONE);
			Loading.Stop(IvLoading);
		  }	
		  else if(Msg.what==5)
		  {
			CallToast.AdToast(UserEdit.this,R.style.Translucent_NoTitle,getString(air.actionbar.R.string.app_name),getString(R.string.AmendSuccessful),getString(R.string.Submit));
			RlLoading.setVisibility(View.GONE);
			Loading.Stop(IvLoading);
			// The activity closes only after the save succeeds; the error codes leave the user on
			// the screen.
			finish();
		  }
		  
		}
   };
 
   /**
    * Runs after onCreate and on every return, such as coming back from AmendMeiYoID, so the ID
    * label follows Sd's current value.
    */
   @Override
   protected void onResume() {
		super.onResume();
		TvMeiYoID.setText((Sd.GetMeiYoID().toString().trim().equals("null")?getString(R.string.ClickEdit):Sd.GetMeiYoID()));
   }
}
