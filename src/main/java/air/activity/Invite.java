/*
 * Shows the phone's mobile-number contacts so the user can choose whom to text an invite, then
 * sends the SMS messages. onCreate wires the views and starts a worker thread that queries the
 * contacts provider. The results come back through the Handler Hl, which binds the ListView and
 * puts the selected count on the add-friend button. AllList holds every loaded contact and
 * DataList the ones shown, which search narrows; taps, the select-all toggle and search keep each
 * entry's ContactSelect and SelectedCount in step. Sending runs on another thread over DataList
 * and then opens InviteSendMsg.
 */
package air.activity;

import air.control.ContactListAdapter;
import air.function.CollectInfo;
import air.function.Loading;
import air.function.SysApplication;
import air.zhiji.meiyo.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists contacts whose number is an 11-digit mobile number, all preselected, and texts an invite
 * to the selected ones. SelectedCount tracks how many entries have ContactSelect "1".
 */
public class Invite extends Activity {

	private TextView TvWx, TvCt;
	private ImageView IvBottom, IvLoading;
	private RelativeLayout RlLoading;
	private Button BtnCancel, BtnAddFriend;
	private EditText SearchName;
	private ListView LvData;
	private final CollectInfo Ci = new CollectInfo();
	private ContactListAdapter LAdapter;
	/**
	 * AllList holds every loaded contact and DataList the entries on screen; ListItems is the
	 * scratch list each rebuild fills before it becomes DataList. After a load, DataList and
	 * AllList are the same list object.
	 */
	private ArrayList<HashMap<String, Object>> DataList, ListItems, AllList;
	private int SelectedCount = 0;
	/**
	 * InitView must run before StartThread, since the loading message that StartThread queues
	 * touches RlLoading and IvLoading.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite);
		SysApplication.getInstance().Insert(this);
		InitView();
		StartThread();
	}
	
	/**
	 * Any failure while finding views or attaching the search and item-click listeners is recorded
	 * through Ci instead of being thrown.
	 */
	private void InitView() {
		
		try {
			
			TvWx = (TextView) findViewById(R.id.TvWx);
			TvCt = (TextView) findViewById(R.id.TvCt);
			
			IvBottom = (ImageView) findViewById(R.id.IvBottom);
			RlLoading = (RelativeLayout) findViewById(R.id.RlLoading);
			IvLoading = (ImageView) findViewById(R.id.IvLoading);
			
			LvData = (ListView) findViewById(R.id.LvData);
			
			BtnCancel = (Button) findViewById(R.id.BtnCancel);
			BtnAddFriend = (Button) findViewById(R.id.BtnAddFriend);
			
			SearchName = (EditText) findViewById(R.id.SearchName);
			SearchName.addTextChangedListener(TcListener);
			
			LvData.setOnItemClickListener(LvDataOnItemClickListener);
			
		} catch (Exception Err) {
			Ci.Record(Err.toString(), this);
		}
	}
	
	/**
	 * ReadStatusThread only posts message 0 (show loading); it runs on the calling thread, so 0 is
	 * queued before 1. ReadDataThread loads contacts and then posts 1, which binds the list on the
	 * UI thread.
	 */
	private void StartThread(){
	    try {
	        new ReadStatusThread().run();
	        new ReadDataThread().start();
        } catch (Exception Err) {
        	Ci.Record(Err.toString(), this);
        }
	}
	
	/**
	 * Builds a fresh ContactListAdapter over the given list on each call and attaches it only when
	 * TypeNum is 0, which every call here passes.
	 */
	private void BindingListView(ArrayList<HashMap<String, Object>> GetDataList, int TypeNum){
		try {
			LAdapter = new ContactListAdapter(Invite.this, GetDataList, LvData);
			if (TypeNum == 0) {
				LvData.setAdapter(LAdapter);
			}
			LAdapter.notifyDataSetChanged();
		} catch (Exception Err) {
			Ci.Record(Err.toString(), Invite.this);
		}
	}
	
	/**
	 * Example: with SelectedCount 3, the AddFriend text has "{0}" replaced by "3"; at 0 the button
	 * shows the RegSkip text, and tapping it then skips to IndexGridding instead of sending.
	 */
	private void BindingAddFriend(){
		try {
			if (SelectedCount > 0) {
				BtnAddFriend.setText(getResources().getString(R.string.AddFriend).replace("{0}", String.valueOf(SelectedCount)));
			}else{
				BtnAddFriend.setText(getResources().getString(R.string.RegSkip));
			}
		} catch (Exception Err) {
			Ci.Record(Err.toString(), Invite.this);
		}
	}
	
	/**
	 * Runs on ReadDataThread. It returns the contacts (null if the query gives no cursor), which
	 * message 1 hands to the UI thread; that alone sets DataList, AllList and SelectedCount.
	 */
	private ArrayList<HashMap<String, Object>> GetPhoneContacts() {
		ArrayList<HashMap<String, Object>> PhoneContacts = null;
		try {
			// 获取手机联系人
			String[] PHONES_PROJECTION = new String[] { Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID,Phone.CONTACT_ID };
			
			// 11位手机号 13 15 18
			String PhoneRegex = "[1][358]\\d{9}";
			
			ContentResolver resolver = this.getContentResolver();
			// Phone.CONTENT_URI yields one row per phone number, so a contact with two matching
			// mobile numbers becomes two entries; the getString and getLong indexes below follow
			// the PHONES_PROJECTION order.
			Cursor PhoneCursor = resolver.query(Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);
			if (PhoneCursor != null) {
				PhoneContacts = new ArrayList<HashMap<String, Object>>();
				while (PhoneCursor.moveToNext()) {
					HashMap<String, Object> Hmap = new HashMap<String, Object>();
					// 得到手机号码
					// 匹配手机号
					String ContactPhone = PhoneCursor.getString(1);
					if (!TextUtils.isEmpty(ContactPhone)) {
						// matches needs the whole number to fit the pattern: "13812345678" passes,
						// while a number written with spaces, dashes or a country prefix is
						// skipped.
						if (ContactPhone.matches(PhoneRegex)) {
							// 得到联系人名称
							String ContactName = PhoneCursor.getString(0);

							Bitmap ContactPhoto;
							// 得到联系人ID
							Long Contactid = PhoneCursor.getLong(3);

							// 得到联系人头像ID
							Long Photoid = PhoneCursor.getLong(2);

							// photoid 大于0 表示联系人有头像 如果没有给此人设置头像则给他一个默认的
							if (Photoid > 0) {
								// The photo stream is opened by contact ID, not by the photo ID,
								// and is closed after decoding when one was returned.
								Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, Contactid);
								InputStream input = Contacts.openContactPhotoInputStream(resolver, uri);
								ContactPhoto = BitmapFactory.decodeStream(input);
								if (input != null) input.close();
							} else {
								// Contacts without a photo get the bundled img_invitation_who
								// image.
								ContactPhoto = BitmapFactory.decodeResource(getResources(), R.drawable.img_invitation_who);
							}
							Hmap.put("ContactPhoto", ContactPhoto);
							Hmap.put("ContactPhone", ContactPhone);
							Hmap.put("ContactName", ContactName);
							// Every contact starts selected, so SelectedCount begins at the number
							// of matched contacts.
							Hmap.put("ContactIntegral", "50");
							Hmap.put("ContactSelect", "1");
							PhoneContacts.add(Hmap);
						}
					}

				}
				PhoneCursor.close();
			}
		} catch (Exception Err) {
			// If a row throws, the catch records it and the entries gathered so far are still
			// returned.
			Ci.Record(Err.toString(), this);
		}
		return PhoneContacts;
	}
	
	/**
	 * Dispatches taps by view ID: skipping, switching the two tab highlights, toggling selection
	 * of the shown entries, or sending.
	 */
	public void ClickEvent(View v) {
		try{
			// Both RegSkip here and BtnAddFriend with nothing selected open IndexGridding and
			// finish this screen.
			if (v.getId() == R.id.RegSkip){
				Intent It = new Intent();
				It.setClass(this, IndexGridding.class);
				startActivity(It);
				finish();
			}else if(v.getId() == R.id.llWx){
				// llWx and llCt swap which of TvWx and TvCt is highlighted and change the
				// underline drawable; no list data changes.
				TvWx.setTextColor(Color.parseColor("#FF5967"));
				TvCt.setTextColor(Color.parseColor("#434342"));
				IvBottom.setBackgroundResource(R.drawable.line_press);
			}else if(v.getId() == R.id.llCt){
				TvWx.setTextColor(Color.parseColor("#434342"));
				TvCt.setTextColor(Color.parseColor("#FF5967"));
				IvBottom.setBackgroundResource(R.drawable.line_normal);
			}else if(v.getId() == R.id.BtnCancel){
				// The button's current text decides the direction: while it reads CancelSeclect
				// every shown entry is deselected, otherwise every shown entry is selected, and
				// the text flips. Only DataList entries change, so after a search hidden contacts
				// keep their state and SelectedCount counts only the shown ones, for example 4
				// after selecting all of 4 matches.
				ListItems = new ArrayList<HashMap<String, Object>>();
				if(BtnCancel.getText().equals(getResources().getString(R.string.CancelSeclect).toString())){
					for (int i = 0; i < DataList.size(); i++) {
						HashMap<String, Object> Hmap = new HashMap<String, Object>();
						Hmap.put("ContactPhoto", DataList.get(i).get("ContactPhoto"));
					    Hmap.put("ContactName", DataList.get(i).get("ContactName").toString());
					    Hmap.put("ContactPhone", DataList.get(i).get("ContactPhone").toString());
					    Hmap.put("ContactIntegral", "50");
					    Hmap.put("ContactSelect", "0");
					    // indexOf finds the AllList entry by HashMap content equality, so a shown
					    // copy must hold the same five values as its AllList entry; if none
					    // matches, it returns -1, set throws and the catch records it.
					    AllList.set(AllList.indexOf(DataList.get(i)), Hmap);
					    ListItems.add(Hmap);
					}
					
					BtnCancel.setText(getResources().getString(R.string.ConfirmSeclect));
					SelectedCount = 0;
				}else{
					for (int i = 0; i < DataList.size(); i++) {
						HashMap<String, Object> Hmap = new HashMap<String, Object>();
						Hmap.put("ContactPhoto", DataList.get(i).get("ContactPhoto"));
					    Hmap.put("ContactName", DataList.get(i).get("ContactName").toString());
					    Hmap.put("ContactPhone", DataList.get(i).get("ContactPhone").toString());
					    Hmap.put("ContactIntegral", "50");
					    Hmap.put("ContactSelect", "1");
					    AllList.set(AllList.indexOf(DataList.get(i)), Hmap);
					    ListItems.add(Hmap);
					}
					
					BtnCancel.setText(getResources().getString(R.string.CancelSeclect));
					SelectedCount = ListItems.size();
				}
				
				// The rebuilt list replaces DataList and is rebound through a new adapter; the
				// button label is then refreshed from the new SelectedCount.
				DataList = ListItems;
				BindingListView(DataList, 0);
				BindingAddFriend();
				
			}else if(v.getId() == R.id.BtnAddFriend){
				if (SelectedCount > 0) {
					// ReadStatusThread is started here, so message 0 is posted from its own
					// thread, and its order against SendMsgThread's message 2 is not fixed.
					new ReadStatusThread().start();
					new SendMsgThread().start();
				} else {
					Intent It = new Intent();
					It.setClass(this, IndexGridding.class);
					startActivity(It);
					finish();
				}
			}
		}catch(Exception Err){
			Ci.Record(Err.toString(), this);	
		}
	}
	
	//发送信息
	private void SendMobileMsg(){
		try {
			// One PendingIntent wrapping an empty Intent is passed as the sent-status intent for
			// every message; no delivery intent is given.
			PendingIntent Pi = PendingIntent.getBroadcast(this, 0, new Intent(), 0); 
			SmsManager Sm = SmsManager.getDefault();
			// Only DataList, the entries currently shown, is scanned, so a selected contact hidden
			// by a search filter is not texted. Each number gets the same fixed text.
			for (int i = 0; i < DataList.size(); i++) {
				if (DataList.get(i).get("ContactSelect").toString().equals("1")) {
					String PhoneNum = DataList.get(i).get("ContactPhone").toString();
					Sm.sendTextMessage(PhoneNum, null, "这条短信是自动发送的美哟", Pi, null);
				}
			}
			// InviteSendMsg opens and this activity finishes after the loop, whether or not any
			// entry was selected; an exception in the loop skips this and is recorded.
			Intent It = new Intent();
			It.setClass(this, InviteSendMsg.class);
			startActivity(It);
			finish();
		} catch (Exception Err) {
			Ci.Record(Err.toString(), this);
		}
	}
	
	//搜索事件
	 TextWatcher TcListener = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                    int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
            	try {
            		String GetStr = new String(s.toString());
                    // Each keystroke filters all contacts (AllList) by a case-sensitive substring of
                    // the name. Matches keep their selection. Only clearing the field reloads all
                    // contacts through StartThread.
                    if (!GetStr.equals("")) {
                       ListItems = new ArrayList<HashMap<String, Object>>();
                       // SelectedCount is recounted from the matches, so it covers only the shown
                       // entries; with 2 of 3 matches selected, it becomes 2.
                       SelectedCount = 0;
                       for (int i = 0; i < AllList.size(); i++) {
						   if ((AllList.get(i).get("ContactName").toString()).indexOf(GetStr) > -1) {
							   HashMap<String, Object> Hmap = new HashMap<String, Object>();
							   Hmap.put("ContactPhoto", AllList.get(i).get("ContactPhoto"));
							   Hmap.put("ContactName", AllList.get(i).get("ContactName").toString());
							   Hmap.put("ContactPhone", AllList.get(i).get("ContactPhone").toString());
							   Hmap.put("ContactIntegral", "50");
							   Hmap.put("ContactSelect", AllList.get(i).get("ContactSelect").toString());
							   if (Hmap.get("ContactSelect").equals("1")) SelectedCount += 1;
							   ListItems.add(Hmap);
					   	   }
					    }
                       // Message 1 carries no obj here, so the handler keeps this DataList and
                       // count and only rebinds.
                       DataList = ListItems;
                       Message Msg = new Message();
       				   Msg.what = 1;
       				   Hl.sendMessage(Msg);
                   } else {
                       // The reload rebuilds every entry from the provider with ContactSelect "1",
                       // so clearing the search reselects every contact.
                       StartThread();
                   }
            	} catch (Exception Err) {
            		Ci.Record(Err.toString(), Invite.this);
            	}
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
	};
	 
	//选择列表事件
	private final AdapterView.OnItemClickListener LvDataOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				// The tapped entry is replaced in place, here and in AllList, with a new map holding
				// the flipped ContactSelect. The check icon and SelectedCount change with it, so
				// positions stay aligned with the adapter.
				ImageView ItemIv = (ImageView) view.findViewById(R.id.FriendIsChecked);
				HashMap<String, Object> Hmap = new HashMap<String, Object>();
				Hmap.put("ContactPhoto", DataList.get(position).get("ContactPhoto"));
				Hmap.put("ContactName", DataList.get(position).get("ContactName").toString());
				Hmap.put("ContactPhone", DataList.get(position).get("ContactPhone").toString());
				Hmap.put("ContactIntegral", "50");
				// Example: with SelectedCount 5, tapping a selected entry hides its check icon and
				// leaves 4.
				if (DataList.get(position).get("ContactSelect").toString().equals("1")) {
					ItemIv.setVisibility(View.GONE);
					Hmap.put("ContactSelect", "0");
					SelectedCount -= 1;
				} else {
					ItemIv.setVisibility(View.VISIBLE);
					Hmap.put("ContactSelect", "1");
					SelectedCount += 1;
				}
				// AllList is updated first because indexOf needs the old map, still in DataList at
				// this position, to find its match.
				AllList.set(AllList.indexOf(DataList.get(position)), Hmap);
				DataList.set(position, Hmap);
				LAdapter.notifyDataSetChanged();
				BindingAddFriend();
			} catch (Exception Err) {
				Ci.Record(Err.toString(), Invite.this);
			}
		}
	};	
	
	/**
	 * Created with the activity, so messages from the worker threads are handled on the UI thread.
	 * Code 0 shows loading, 1 rebinds the list and button and hides loading (first taking over the
	 * contacts that ReadDataThread's 1 carries), and 2 only hides loading.
	 */
	@SuppressLint("HandlerLeak")
	Handler Hl = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message Msg) {
		    if (Msg.what == 0) {
		    	RlLoading.setVisibility(View.VISIBLE);
				Loading.Start(IvLoading);
	        }else if(Msg.what == 1){
	        	// A null obj, from a search or from a load that got no cursor, leaves DataList,
	        	// AllList and SelectedCount as they are.
	        	if (Msg.obj != null) {
	        		// DataList and AllList become one list object, so an edit through either shows
	        		// in both until DataList is reassigned.
	        		DataList = AllList = (ArrayList<HashMap<String, Object>>) Msg.obj;
	        		SelectedCount = DataList.size();
	        	}
	        	BindingListView(DataList, 0);
	        	BindingAddFriend();
	        	RlLoading.setVisibility(View.GONE);
	        }else if(Msg.what == 2){
	        	RlLoading.setVisibility(View.GONE);
	        }
		}
	};
	

	/**
	 * Posts message 0 only; it runs on a new thread when started, and on the caller's thread when
	 * run is called directly, as StartThread does.
	 */
	class ReadStatusThread extends Thread {
		@Override
		public void run() {
			try {
				Message Msg = new Message();
				Msg.what = 0;
				Hl.sendMessage(Msg);
			} catch (Exception Err) {
				Ci.Record(Err.toString(), Invite.this);
			}
		}
	}
	
	/**
	 * Contact reading, photo decoding included, happens on this worker thread; only the finished
	 * list crosses to the UI thread, inside message 1.
	 */
	class ReadDataThread extends Thread {
		@Override
		public void run() {
			try {
				Message Msg = new Message();
				Msg.what = 1;
				Msg.obj = GetPhoneContacts();
				Hl.sendMessage(Msg);
			} catch (Exception Err) {
				Ci.Record(Err.toString(), Invite.this);
			}
		}
	}
	
	/**
	 * Message 2 is posted once SendMobileMsg returns, which it does even after recording an
	 * exception, so loading is hidden either way.
	 */
	class SendMsgThread extends Thread {
		@Override
		public void run() {
			try {
				SendMobileMsg();
				
				Message Msg = new Message();
				Msg.what = 2;
				Hl.sendMessage(Msg);
			} catch (Exception Err) {
				Ci.Record(Err.toString(), Invite.this);
			}
		}
	}

}
