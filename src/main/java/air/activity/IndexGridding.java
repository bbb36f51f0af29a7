/*
 * Shows a paged list of people found by the search criteria saved on the device, with a
 * pull-to-refresh list, a slide-out left drawer and an unread-message badge. StartThread starts a
 * worker thread that posts the stored criteria and the current Page to the search URL. The worker
 * parses the reply and sends a numbered message to handler Hl. Hl runs on the main thread, turns
 * each result into a map in ListItems and binds the list. The fields Page, LoadMode, IsRefresh,
 * JsonInfoArray and ErrorMsg are shared between the worker and Hl, and IsRefresh blocks new pull
 * gestures while a request is running.
 */
package air.activity;

import air.control.SearchListAdapter;
import air.function.AboutImg;
import air.function.AsyncWeb;
import air.function.CallToast;
import air.function.CollectInfo;
import air.function.Gps;
import air.function.Loading;
import air.function.PublicFun;
import air.function.StorageData;
import air.function.SysApplication;
import air.function.UrlPara;
import air.widget.BadgeView;
import air.widget.XListView;
import air.zhiji.meiyo.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class IndexGridding extends Activity implements XListView.IXListViewListener {
	private ImageView MsgTip, IvMove;
	private TextView TvSetAround;
	private RelativeLayout RlLoading, LeftLayout;
	private ImageView IvLoading;
	private XListView LvData;
	private SearchListAdapter SlAdapter;// 适配器

	private View ViewLeft;
	private SlideLeft Sleft;
	private ActionBarDrawerToggle Abdt;
	public DrawerLayout DLayout;

	private final CollectInfo Ci = new CollectInfo();
	/**
	 * Stored preferences under "UserInfo" supply every search criterion, the device's own
	 * coordinates and the unread count, all as strings.
	 */
	private final StorageData Sd = new StorageData(this, "UserInfo");

	private BadgeView BvMsgTip;

	/**
	 * IsClickLeftTop (0 or 1) picks the direction of the drawer icon animation. Page is the
	 * zero-based page index sent as currentpage.
	 */
	private int IsClickLeftTop = 0, LoadMode = 0, Page = 0;
	private String ErrorMsg = "";

	private final ArrayList<HashMap<String, Object>> ListItems = new ArrayList<HashMap<String, Object>>();
	private Handler mHandler;

	/**
	 * Set true when ReadData starts and reset by Hl once a result message other than 0 is handled.
	 * While it is true, onRefresh and onLoadMore ignore the gesture.
	 */
	private Boolean IsRefresh = false;
	/**
	 * Written by the worker thread and read by Hl only after message 4 arrives.
	 */
	private JSONArray JsonInfoArray;
	private MessageTipReceiver Mtr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.indexgridding);
		SysApplication.getInstance().Insert(this);
		// InitView must run before RegisterReceiver and StartThread, because the receiver and the
		// handler use BvMsgTip, Sleft and the list views it creates.
		InitView();
		RegisterReceiver();
		StartThread();
	}

	private void InitView() {
		try {
			final PublicFun Pf = new PublicFun(this);

			MsgTip = (ImageView) findViewById(R.id.MsgTip);
			IvMove = (ImageView) findViewById(R.id.IvMove);
			TvSetAround = (TextView) findViewById(R.id.TvSetAround);
			RlLoading = (RelativeLayout) findViewById(R.id.RlLoading);
			IvLoading = (ImageView) findViewById(R.id.IvLoading);
			LvData = (XListView) findViewById(R.id.LvData);

			BindingTv();

			BvMsgTip = new BadgeView(this, MsgTip);
			// The stored count goes through Integer.valueOf, so a non-numeric value throws here.
			// The catch then records it, and the list listeners and drawer below are never set up.
			Pf.SetMsgTip(BvMsgTip, Integer.valueOf(Sd.GetMsgTip()), Color.WHITE);

			// 数据控制
			LvData.setPullLoadEnable(true);
			LvData.setPullRefreshEnable(true);
			LvData.setXListViewListener(this);
			LvData.setOnItemClickListener(LvDataOnItemClick);
			mHandler = new Handler();

			DLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
			DLayout.setScrimColor(Color.TRANSPARENT);
			LeftLayout = (RelativeLayout) findViewById(R.id.main_left_drawer_layout);
			// Inflating against DLayout with attachToRoot false takes layout params from the
			// drawer, while the view itself is added to LeftLayout.
			ViewLeft = getLayoutInflater().inflate(R.layout.indexgridding_left,DLayout, false);
			LeftLayout.addView(ViewLeft);

			Sleft = new SlideLeft(this);
			Sleft.InitView(ViewLeft, Abdt, DLayout);
		} catch (Exception Err) {
			Ci.Record(Err.toString(), this);
		}
	}

	private void BindingTv() {
		try {
			// Builds the label in three parts: a sex part, a range part with a leading space, and
			// an age part. For example, FindSexTo "2", SearchType "3" and ages 20 to 30 give
			// Women, " " plus Nearby, then " 20-30" plus Years. An unknown code leaves its part
			// empty.
			TvSetAround.setText("");
			if (Sd.GetFindSexTo().equals("1"))
				TvSetAround.setText(getString(R.string.Men));
			else if (Sd.GetFindSexTo().equals("2"))
				TvSetAround.setText(getString(R.string.Women));
			else if (Sd.GetFindSexTo().equals("3"))
				TvSetAround.setText(getString(R.string.MenOrWomen));

			if (Sd.GetSearchType().equals("3"))
				TvSetAround.setText(TvSetAround.getText() + " "
						+ getString(R.string.Nearby));
			else if (Sd.GetSearchType().equals("2"))
				TvSetAround.setText(TvSetAround.getText() + " "
						+ getString(R.string.CityWide));
			else if (Sd.GetSearchType().equals("1"))
				TvSetAround.setText(TvSetAround.getText() + " "
						+ getString(R.string.ProvinceWide));
			else if (Sd.GetSearchType().equals("0"))
				TvSetAround.setText(TvSetAround.getText() + " "
						+ getString(R.string.CountryWide));

			TvSetAround.setText(TvSetAround.getText() + " "
					+ Sd.GetSearchAgeFrom() + "-" + Sd.GetSearchAgeTo()
					+ getString(R.string.Years));
		} catch (Exception Err) {
			Ci.Record(Err.toString(), this);
		}
	}

	private void GetPostValue() {
		try {
			// Runs from onNewIntent after setIntent, so these are the extras of the newest intent.
			final Bundle Ab = getIntent().getExtras();
			if (Ab != null) {
				// Any extras clear the list, but only Complate true rebuilds the label and fetches
				// again, from page 0 with the loading overlay, as a first load.
				ListItems.clear();
				if (SlAdapter != null)
					SlAdapter.notifyDataSetChanged();
				final Boolean Complate = Ab.getBoolean("Complate");
				if (Complate) {
					Page = 0;
					LoadMode = 0;
					BindingTv();
					StartThread();
				}
			}
		} catch (Exception Err) {
			Ci.Record(Err.toString(), this);
		}
	}

	private void BindingListView() {
		try {
			// LoadMode is 0 on first load, 1 after pull-to-refresh and 2 after load-more. Only 2
			// keeps the current adapter and appends. Any other value builds a new adapter over the
			// same ListItems.
			if (LoadMode == 2)
				SlAdapter.notifyDataSetChanged();
			else {
				SlAdapter = new SearchListAdapter(this, ListItems, LvData);
				LvData.setAdapter(SlAdapter);
			}
			// Stops the list's header and footer progress in every branch.
			onLoad();
		} catch (Exception Err) {
			Ci.Record(Err.toString(), this);
		}
	}

	private void StartThread() {
		try {
			// Only a first load (LoadMode 0) asks Hl for the full-screen loading overlay. Refresh
			// and load-more rely on the list's own indicators.
			if (LoadMode == 0)
				new ReadStatusThread().start();
			new ReadDataThread().start();
		} catch (Exception Err) {
			Ci.Record(Err.toString(), this);
		}
	}

	private void OpenLeftLayout() {
		try {
			// The value set here is the opposite of the next direction, because AnimIcon flips it.
			// Opening sets 0, so AnimIcon slides the icon left and leaves 1. Closing sets 1, so
			// AnimIcon slides it back and leaves 0.
			if (DLayout.isDrawerOpen(LeftLayout)) {
				DLayout.closeDrawer(LeftLayout);
				IsClickLeftTop = 1;
			} else {
				DLayout.openDrawer(LeftLayout);
				IsClickLeftTop = 0;
			}

			AnimIcon();
		} catch (Exception Err) {
			Ci.Record(Err.toString(), this);
		}
	}

	private void AnimIcon() {
		try {
			final AnimationSet As = new AnimationSet(true);
			TranslateAnimation Ta;

			// Offsets are fractions of the icon's own width: -0.5 moves it half its width left
			// over 300 ms. setFillAfter keeps it at the end position.
			if (IsClickLeftTop == 0) {
				Ta = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
						0.0f, TranslateAnimation.RELATIVE_TO_SELF, -0.5f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
				IsClickLeftTop = 1;
			} else {
				Ta = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
						-0.5f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
				IsClickLeftTop = 0;
			}
			Ta.setDuration(300);

			As.setFillAfter(true);
			As.setFillBefore(false);
			As.setStartOffset(0);
			As.setRepeatCount(0);
			As.addAnimation(Ta);

			IvMove.setAnimation(As);
		} catch (Exception Err) {
			Ci.Record(Err.toString(), this);
		}
	}

	/**
	 * Runs on a worker thread, so it touches no views and reports only through Hl. A reply of "0"
	 * maps to message 1 and "500" to message 2. Otherwise the reply is parsed as JSON: a non-zero
	 * state.code gives 3 with the server msg, and code "0" gives 4 for a non-empty data array or 5
	 * for an empty one.
	 */
	private void ReadData() {
		try {
			IsRefresh = true;
			final Message Msg = new Message();
			final UrlPara Up = new UrlPara();
			final String Url = Up.JNISearch();
			final AsyncWeb Aw = new AsyncWeb(this);
			final ArrayList<NameValuePair> PostValue = new ArrayList<NameValuePair>();

			PostValue.add(new BasicNameValuePair("find_sex_me", Sd
					.GetFindSexTo()));
			PostValue.add(new BasicNameValuePair("find_sex_to", Sd
					.GetFindSexToTo()));
			PostValue.add(new BasicNameValuePair("search_type", Sd
					.GetSearchType()));
			PostValue.add(new BasicNameValuePair("locat_prov", Sd.GetProvince()));
			PostValue.add(new BasicNameValuePair("locat_city", Sd.GetCity()));
			// GPRS_1 carries longitude and GPRS_2 latitude, the same pairing Hl uses when
			// computing Km.
			PostValue.add(new BasicNameValuePair("GPRS_1", Sd.GetLng()));
			PostValue.add(new BasicNameValuePair("GPRS_2", Sd.GetLat()));
			PostValue.add(new BasicNameValuePair("agefrom", Sd
					.GetSearchAgeFrom()));
			PostValue
					.add(new BasicNameValuePair("ageto", Sd.GetSearchAgeTo()));
			PostValue.add(new BasicNameValuePair("show_type", Sd
					.GetSearchDisplay()));
			PostValue
					.add(new BasicNameValuePair("currentpage", String.valueOf(Page)));
			final String WebData = Aw.PostData(PostValue, Url, "UTF-8", 0);

			if (WebData.equals("0")) {
				Msg.what = 1;
			} else if (WebData.equals("500")) {
				Msg.what = 2;
			} else {
				final JSONObject JsonInfo = new JSONObject(WebData);
				final JSONObject JsonInfoState = (JSONObject) JsonInfo.get("state");
				final String StatueCode = JsonInfoState.getString("code").toString();
				final String StatueMsg = JsonInfoState.getString("msg").toString();
				if (!StatueCode.equals("0")) {
					Msg.what = 3;
					ErrorMsg = StatueMsg;
				} else {
					// Stored in a field rather than in the Message, so Hl reads it from
					// JsonInfoArray.
					JsonInfoArray = JsonInfo.getJSONArray("data");
					if (JsonInfoArray.length() > 0)
						Msg.what = 4;
					else
						Msg.what = 5;
				}
			}
			Hl.sendMessage(Msg);
		} catch (Exception Err) {
			Ci.Record(Err.toString(), this);
		}
	}

	/**
	 * Dispatches by view id. The search-settings and message-list screens are started as new
	 * activities, and the left header toggles the drawer.
	 */
	public void ClickEvent(View v) {
		try {
			if (v.getId() == R.id.SearchAround) {
				Intent It = new Intent();
				It.setClass(this, ScreenSetting.class);
				startActivity(It);
			} else if (v.getId() == R.id.Llayout)
				OpenLeftLayout();
			else if (v.getId() == R.id.MsgTip) {
				Intent It = new Intent();
				It.setClass(this, SessionList.class);
				startActivity(It);
			}
		} catch (Exception Err) {
			Ci.Record(Err.toString(), this);
		}
	}

	private void onLoad() {// 停止刷新等
		try {
			LvData.stopRefresh();
			LvData.stopLoadMore();
			LvData.setRefreshTime(getString(R.string.Just));
		} catch (Exception Err) {
			Ci.Record(Err.toString(), this);
		}
	}

	@Override
	public void onRefresh() {// 顶部刷新
		if (!IsRefresh) {
			// The 10 ms delay posts the reset onto the main thread through mHandler.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						// A pull-to-refresh restarts at page 0 with an empty list. LoadMode 1 skips
						// the loading overlay and makes BindingListView build a new adapter.
						Page = 0;
						LoadMode = 1;
						ListItems.clear();
						if (SlAdapter != null)
							SlAdapter.notifyDataSetChanged();
						StartThread();
					} catch (Exception Err) {
						Ci.Record(Err.toString(), IndexGridding.this);
					}
				}
			}, 10);
		}
	}

	@Override
	public void onLoadMore() {// 底部加载
		if (!IsRefresh) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						// Page advances before the request, so the first load-more after a refresh
						// asks for page 1.
						Page += 1;
						// LoadMode 2 makes the new page append to the existing adapter without
						// showing the overlay.
						LoadMode = 2;
						StartThread();
					} catch (Exception Err) {
						Ci.Record(Err.toString(), IndexGridding.this);
					}
				}
			}, 10);
		}
	}

	@SuppressLint("HandlerLeak")
	Handler Hl = new Handler() {
		@Override
		public void handleMessage(Message Msg) {
			try {
				// Message 0 shows the overlay. Messages 1, 2, 3 and 5 show a dialog (unknown
				// error, timeout, server message, no more results) and then do the same cleanup:
				// hide the overlay, stop list indicators and clear IsRefresh.
				if (Msg.what == 0) {
					RlLoading.setVisibility(View.VISIBLE);
					Loading.Start(IvLoading);
				} else if (Msg.what == 1) {
					CallToast.AdToast(IndexGridding.this, R.style.Translucent_NoTitle, getString(air.actionbar.R.string.app_name), getString(R.string.UnKnow), getString(R.string.Submit));
					RlLoading.setVisibility(View.GONE);
					Loading.Stop(IvLoading);
					onLoad();
					IsRefresh = false;
				} else if (Msg.what == 2) {
					CallToast.AdToast(IndexGridding.this, R.style.Translucent_NoTitle, getString(air.actionbar.R.string.app_name), getString(R.string.ConnectionTimeOut), getString(R.string.Submit));
					RlLoading.setVisibility(View.GONE);
					Loading.Stop(IvLoading);
					onLoad();
					IsRefresh = false;
				} else if (Msg.what == 3) {
					CallToast.AdToast(IndexGridding.this, R.style.Translucent_NoTitle, getString(air.actionbar.R.string.app_name), ErrorMsg, getString(R.string.Submit));
					RlLoading.setVisibility(View.GONE);
					Loading.Stop(IvLoading);
					onLoad();
					IsRefresh = false;
				} else if (Msg.what == 4) {
					// Each result becomes one map keyed for SearchListAdapter. Rows are appended,
					// so load-more pages accumulate until a refresh or new intent clears
					// ListItems. Km is computed from the stored own coordinates against the item's
					// GPRS_1 and GPRS_2. Age holds birth_year as received.
					final Gps Agps = new Gps(IndexGridding.this);
					final AboutImg Aimg = new AboutImg();

					// A malformed item stops the loop, but rows added before it are still bound
					// because BindingListView runs after this catch.
					try {
						for (int i = 0; i < JsonInfoArray.length(); i++) {
							final HashMap<String, Object> Hmap = new HashMap<String, Object>();
							final JSONObject JsonReadInfo = (JSONObject) JsonInfoArray.opt(i);

							Hmap.put("ToID", JsonReadInfo.getString("member_no").toString());
							Hmap.put("HeadImg", JsonReadInfo.getString("default_photo").toString());
							Hmap.put("NickName", JsonReadInfo.getString("nick_name").toString());
							Hmap.put("Age", JsonReadInfo.getString("birth_year").toString());
							Hmap.put("Province", JsonReadInfo.getString("locat_prov").toString());
							Hmap.put("City", JsonReadInfo.getString("locat_city").toString());
							Hmap.put("Km", Agps.CalcDistance(Sd.GetLng(), Sd.GetLat(), JsonReadInfo.getString("GPRS_1").toString(), JsonReadInfo.getString("GPRS_2").toString()));
							Hmap.put("Sex", JsonReadInfo.getString("sex").toString());
							Hmap.put("HeadImgName", Aimg.GetImgName(JsonReadInfo.getString("default_photo").toString()));

							ListItems.add(Hmap);
						}
					} catch (Exception Err) {
						Ci.Record(Err.toString(), IndexGridding.this);
					}

					BindingListView();
					RlLoading.setVisibility(View.GONE);
					Loading.Stop(IvLoading);
					IsRefresh = false;
				} else if (Msg.what == 5) {
					CallToast.AdToast(IndexGridding.this, R.style.Translucent_NoTitle, getString(air.actionbar.R.string.app_name), getString(R.string.NoMore), getString(R.string.Submit));
					RlLoading.setVisibility(View.GONE);
					Loading.Stop(IvLoading);
					onLoad();
					IsRefresh = false;
				}
			} catch (Exception Err) {
				Ci.Record(Err.toString(), IndexGridding.this);
			}
		}
	};

	AdapterView.OnItemClickListener LvDataOnItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			try {
				final Intent Ai = new Intent();
				// Positions are shifted by one against ListItems: position 1 reads item 0.
				Ai.putExtra("ToID", String.valueOf(ListItems.get(position - 1).get("ToID")));
				Ai.putExtra("HeadImg", String.valueOf(ListItems.get(position - 1).get("HeadImg")));
				Ai.setClass(IndexGridding.this, UserInfo.class);
				startActivity(Ai);
			} catch (Exception Err) {
				Ci.Record(Err.toString(), IndexGridding.this);
			}
		}
	};

	/**
	 * Only sends message 0, so the overlay is shown on the main thread by Hl.
	 */
	class ReadStatusThread extends Thread {
		@Override
		public void run() {
			try {
				final Message Msg = new Message();
				Msg.what = 0;
				Hl.sendMessage(Msg);
			} catch (Exception Err) {
				Ci.Record(Err.toString(), IndexGridding.this);
			}
		}
	}

	class ReadDataThread extends Thread {
		@Override
		public void run() {
			try {
				ReadData();
			} catch (Exception Err) {
				Ci.Record(Err.toString(), IndexGridding.this);
			}
		}
	}

	/**
	 * Passing a broadcast permission means only senders holding that permission can deliver to
	 * this receiver. It is paired with unregisterReceiver in onDestroy.
	 */
	private void RegisterReceiver() {
		try {
			Mtr = new MessageTipReceiver();
			final IntentFilter If = new IntentFilter();
			If.addAction("air.meiyo.intent.action.MessageTip");
			registerReceiver(Mtr, If, "air.zhiji.meiyo.permission.MESSAGE", null);
		} catch (Exception Err) {
			Ci.Record(Err.toString(), this);
		}
	}

	private class MessageTipReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent It) {
			try {
				if (It.getAction().equals("air.meiyo.intent.action.MessageTip")) {
					final PublicFun Pf = new PublicFun(IndexGridding.this);
					// Both the badge and the drawer count are re-read from storage rather than
					// taken from the broadcast intent.
					Pf.SetMsgTip(BvMsgTip, Integer.valueOf(Sd.GetMsgTip()), Color.WHITE);
					Sleft.UpdateMsgTip(Integer.valueOf(Sd.GetMsgTip()));
				}
			} catch (Exception Err) {
				Ci.Record(Err.toString(), context);
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, getIntent in GetPostValue would still return the intent that first
		// created the activity.
		setIntent(intent);
		GetPostValue();
	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
			final PublicFun Pf = new PublicFun(this);
			// Refreshes the badge and drawer count each time the screen returns, covering messages
			// read elsewhere.
			Pf.SetMsgTip(BvMsgTip, Integer.valueOf(Sd.GetMsgTip()), Color.WHITE);
			Sleft.UpdateMsgTip(Integer.valueOf(Sd.GetMsgTip()));
		} catch (Exception Err) {
			Ci.Record(Err.toString(), this);
		}
	}

	@Override
	protected void onDestroy() {
		try {
			super.onDestroy();
			unregisterReceiver(Mtr);
		} catch (Exception Err) {
			Ci.Record(Err.toString(), this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back moves the task behind the home screen instead of finishing the activity, so the
		// loaded list survives. Other keys fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				final Intent Mi = new Intent(Intent.ACTION_MAIN);
				Mi.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Mi.addCategory(Intent.CATEGORY_HOME);
				startActivity(Mi);
				return true;
			} catch (Exception Err) {
				Ci.Record(Err.toString(), this);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
