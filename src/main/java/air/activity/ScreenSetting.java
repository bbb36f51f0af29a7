/*
 * Lets the user pick search filters and saves them: two three-way sex choices, one of four
 * search-type buttons, grid or list display, and an age range chosen from two galleries. onCreate
 * registers the activity with SysApplication, then InitView loads saved values from StorageData
 * and finds the views, then BindingData attaches the age adapters and listeners and highlights the
 * buttons for the loaded values. ClickEvent updates the in-memory fields and button backgrounds on
 * each click, and only the continue or complete views write all six values back and open
 * IndexGridding. The two age listeners push each other so the From age never stays above the To
 * age.
 */
package air.activity;

import air.control.AgeListAdapter;
import air.function.CollectInfo;
import air.function.StorageData;
import air.function.SysApplication;
import air.zhiji.meiyo.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageButton;

public class ScreenSetting extends Activity{
	//图像按钮-女生-第1个
	private ImageButton BtnFirstWomen;
	//图像按钮-男生-第1个
	private ImageButton BtnFirstMen;
	//图像按钮-女生或男生
	private ImageButton BtnFirstWomenOrMen;
	//图像按钮-女生-第2个
	private ImageButton BtnSecondWomen;
	//图像按钮-男生-第2个
	private ImageButton BtnSecondMen;
	//图像按钮-女生或男生-第2个
	private ImageButton BtnSecondWomenOrMen;
	//图像按钮-最近1个
	private ImageButton IbNearby1;
	//图像按钮-最近2个
	private ImageButton IbNearby2;
	//图像按钮-最近3个
	private ImageButton IbNearby3;
	//图像按钮-最近4个
	private ImageButton IbNearby4;
	/**
	 * Receives the text of each exception caught in this class through Record, with this activity
	 * passed along.
	 */
	private final CollectInfo Ci=new CollectInfo();
	/**
	 * Source of the saved filter values read in InitView and destination of the values written
	 * when the user continues or completes.
	 */
	private final StorageData Sd=new StorageData(ScreenSetting.this, "UserInfo");
	//图像按钮-网格
	private ImageButton IbGridding;
	//图像按钮-列表
	private ImageButton IbList;
	//年龄-从
	private Gallery AgeListForm;
	//年龄-从适配器
	private AgeListAdapter AfromAdapter;
	//年龄-到
	private Gallery AgeListTo;
	//年龄-到适配器
	private AgeListAdapter AtoAdapter;
	//年龄-从列表值
	private final String[] AgeArrayFrom=new String[53];
	//年龄-到列表值
	private final String[] AgeArrayTo=new String[53];
	//年龄-从
	private String AgeFrom="18";
	//年龄-到
	private String AgeTo="18";
	
	/**
	 * Code for the first sex row: "2" highlights the women button, "1" the men button, "3" the
	 * either button; the default "1" stays when storage holds an empty string or "null".
	 */
	private String FindSexTo="1";
	/**
	 * Same codes as FindSexTo, applied to the second row of sex buttons.
	 */
	private String FindSexToTo="1";
	/**
	 * Codes map to the buttons in reverse order: "3" is IbNearby1, "2" IbNearby2, "1" IbNearby3
	 * and "0" IbNearby4, so the default "0" highlights the fourth button.
	 */
	private String SearchType="0";
	/**
	 * "0" selects grid display and "1" list display; the default is list.
	 */
	private String SearchDisplay="1";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screensetting);
		//添加到集合
		SysApplication.getInstance().Insert(ScreenSetting.this);
		// InitView must run first because BindingData uses the views and the filled age arrays it
		// sets up.
		InitView();
		BindingData();
	}
	/**
	 * 初始化页面
	 * **/
	private void InitView() {
		try{
			// A stored value replaces the default only when it is neither empty nor the text
			// "null".
			if(!Sd.GetFindSexTo().equals("")&&!Sd.GetFindSexTo().equals("null")){
				FindSexTo=Sd.GetFindSexTo();
			}
			if(!Sd.GetFindSexToTo().equals("")&&!Sd.GetFindSexToTo().equals("null")){
				FindSexToTo=Sd.GetFindSexToTo();
			}
			if(!Sd.GetSearchType().equals("")&&!Sd.GetSearchType().equals("null")){
				SearchType=Sd.GetSearchType();
			}
			if(!Sd.GetSearchDisplay().equals("")&&!Sd.GetSearchDisplay().equals("null")){
				SearchDisplay=Sd.GetSearchDisplay();
			}
			// Age bounds are copied without that check; an empty value is handled later in
			// BindingData by a fallback index.
			AgeFrom=Sd.GetSearchAgeFrom();
			AgeTo=Sd.GetSearchAgeTo();
			BtnFirstWomen=(ImageButton)findViewById(R.id.BtnFirstWomen);
			BtnFirstMen=(ImageButton)findViewById(R.id.BtnFirstMen);
			BtnFirstWomenOrMen=(ImageButton)findViewById(R.id.BtnFirstWomenOrMen);
			BtnSecondWomen=(ImageButton)findViewById(R.id.BtnSecondWomen);
			BtnSecondMen=(ImageButton)findViewById(R.id.BtnSecondMen);
			BtnSecondWomenOrMen=(ImageButton)findViewById(R.id.BtnSecondWomenOrMen);
			IbNearby1=(ImageButton)findViewById(R.id.IbNearby1);
			IbNearby2=(ImageButton)findViewById(R.id.IbNearby2);
			IbNearby3=(ImageButton)findViewById(R.id.IbNearby3);
			IbNearby4=(ImageButton)findViewById(R.id.IbNearby4);
			IbGridding=(ImageButton)findViewById(R.id.IbGridding);
			IbList=(ImageButton)findViewById(R.id.IbList);
			AgeListForm=(Gallery)findViewById(R.id.AgeListForm);
			AgeListTo=(Gallery)findViewById(R.id.AgeListTo);
			//生产年龄
			for(int i=0;i<AgeArrayFrom.length;i++){
				// Index i holds age 18+i, so the 53 entries run from "18" to "70" and an age
				// converts to an index by subtracting 18.
				AgeArrayFrom[i]=String.valueOf(18+i);
				AgeArrayTo[i]=String.valueOf(18+i);
			}
		}
		catch(Exception Err){
			// If any lookup fails, the remaining steps here are skipped and BindingData still runs
			// with whatever was set.
			Ci.Record(Err.toString(),ScreenSetting.this);
		}
	}
	/**
	 * 绑定页面数据
	 * **/
	private void BindingData(){
		try{
			// Each gallery gets its own adapter so each can mark its own selected item through
			// setSelectItem.
			AfromAdapter=new AgeListAdapter(ScreenSetting.this,AgeArrayFrom);
			AtoAdapter=new AgeListAdapter(ScreenSetting.this,AgeArrayTo);
			AgeListForm.setAdapter(AfromAdapter);
			AgeListTo.setAdapter(AtoAdapter);
			
			AgeListForm.setOnItemSelectedListener(AgeFromOnItemSelectedListener);
			AgeListTo.setOnItemSelectedListener(AgeToOnItemSelectedListener);
			// A stored code other than "1", "2" or "3" matches no branch and leaves the three
			// first-row backgrounds untouched.
			if(FindSexTo.equals("2")){//查找女性
				BtnFirstWomen.setBackgroundResource(R.drawable.girl_bg_press);
				BtnFirstMen.setBackgroundResource(R.drawable.man_bg_normal);
				BtnFirstWomenOrMen.setBackgroundResource(R.drawable.limi_bg_normal);
			}
			else if(FindSexTo.equals("1")){//查找男性
				BtnFirstWomen.setBackgroundResource(R.drawable.girl_bg_normal);
				BtnFirstMen.setBackgroundResource(R.drawable.man_bg_press);
				BtnFirstWomenOrMen.setBackgroundResource(R.drawable.limi_bg_normal);
			}
			else if(FindSexTo.equals("3")){//All查找
				BtnFirstWomen.setBackgroundResource(R.drawable.girl_bg_normal);
				BtnFirstMen.setBackgroundResource(R.drawable.man_bg_normal);
				BtnFirstWomenOrMen.setBackgroundResource(R.drawable.limi_bg_press);
			}
			if(FindSexToTo.equals("2")){//查找女性
				BtnSecondWomen.setBackgroundResource(R.drawable.girl_bg_press);
				BtnSecondMen.setBackgroundResource(R.drawable.man_bg_normal);
				BtnSecondWomenOrMen.setBackgroundResource(R.drawable.limi_bg_normal);
			}
			else if(FindSexToTo.equals("1")){//查找男性
				BtnSecondWomen.setBackgroundResource(R.drawable.girl_bg_normal);
				BtnSecondMen.setBackgroundResource(R.drawable.man_bg_press);
				BtnSecondWomenOrMen.setBackgroundResource(R.drawable.limi_bg_normal);
			}
			else if(FindSexToTo.equals("3")){//All查找
				BtnSecondWomen.setBackgroundResource(R.drawable.girl_bg_normal);
				BtnSecondMen.setBackgroundResource(R.drawable.man_bg_normal);
				BtnSecondWomenOrMen.setBackgroundResource(R.drawable.limi_bg_press);
			}
			// Four mutually exclusive cases: the chosen button gets dating_img003 and the other
			// three get dian.
			if(SearchType.equals("3")){
				IbNearby1.setBackgroundResource(R.drawable.dating_img003);
				IbNearby2.setBackgroundResource(R.drawable.dian);
				IbNearby3.setBackgroundResource(R.drawable.dian);
				IbNearby4.setBackgroundResource(R.drawable.dian);
			}
			else if(SearchType.equals("2")){
				IbNearby1.setBackgroundResource(R.drawable.dian);
				IbNearby2.setBackgroundResource(R.drawable.dating_img003);
				IbNearby3.setBackgroundResource(R.drawable.dian);
				IbNearby4.setBackgroundResource(R.drawable.dian);
			}
			else if(SearchType.equals("1")){
				IbNearby1.setBackgroundResource(R.drawable.dian);
				IbNearby2.setBackgroundResource(R.drawable.dian);
				IbNearby3.setBackgroundResource(R.drawable.dating_img003);
				IbNearby4.setBackgroundResource(R.drawable.dian);
			}
			else if(SearchType.equals("0")){
				IbNearby1.setBackgroundResource(R.drawable.dian);
				IbNearby2.setBackgroundResource(R.drawable.dian);
				IbNearby3.setBackgroundResource(R.drawable.dian);
				IbNearby4.setBackgroundResource(R.drawable.dating_img003);
			}
			// Any value other than "0" or "1" leaves both display buttons as they are.
			if(SearchDisplay.equals("0")){
				IbGridding.setBackgroundResource(R.drawable.wangge_press);
				IbList.setBackgroundResource(R.drawable.liebiao_normal);
			}
			else if(SearchDisplay.equals("1")){
				IbGridding.setBackgroundResource(R.drawable.wangge_normal);
				IbList.setBackgroundResource(R.drawable.liebiao_press);
			}
			if(!AgeFrom.equals("")){
				// A stored age of "25" selects index 25-18 = 7; a non-numeric value throws here
				// and the catch skips the whole To setup below.
				AgeListForm.setSelection(Integer.valueOf(AgeFrom)-18);
			}
			else{
				// With no saved From age, the first entry (18) is selected and copied into AgeFrom
				// so the comparisons in the listeners have a number.
				AgeListForm.setSelection(0);
				AgeFrom=AgeArrayFrom[0];
			}
			if(!AgeTo.equals("")){
				AgeListTo.setSelection(Integer.valueOf(AgeTo)-18);
			}
			else{
				// With no saved To age, index 17 is selected, which is age 35, so a fresh range
				// defaults to 18 to 35.
				AgeListTo.setSelection(17);
				AgeTo=AgeArrayTo[17];
			}
		}
		catch(Exception Err){
			Ci.Record(Err.toString(), ScreenSetting.this);
		}
	}
	/**
	 * Gallery-从选择
	 * **/
	private final AdapterView.OnItemSelectedListener AgeFromOnItemSelectedListener=new AdapterView.OnItemSelectedListener(){
		@Override
		public void onItemSelected(AdapterView<?> aview, View view, int position,
				long rowid) {
			try{
				// The adapter is told the position so it can mark it, and the age text is read
				// from the same index of the array.
				AfromAdapter.setSelectItem(position);
				AgeFrom=AgeArrayFrom[position];
				// Keeps From no greater than To. If From passes To, To moves one entry above From,
				// so From 30 at index 12 sets To to index 13 (31). The To listener then updates
				// AgeTo. When From is the last entry, To is set to that last entry too.
				if(Integer.valueOf(AgeFrom)>Integer.valueOf(AgeTo)){
					if((position+1)<AgeArrayFrom.length){
						AgeListTo.setSelection(position+1);
					}
					else{
						AgeListTo.setSelection(position);
					}
				}
			}
			catch(Exception Err){
				Ci.Record(Err.toString(), ScreenSetting.this);
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> aview) {}
	};
	/** 
	 * Gallery-到选择
	 * **/
	private final AdapterView.OnItemSelectedListener AgeToOnItemSelectedListener=new AdapterView.OnItemSelectedListener(){
		@Override
		public void onItemSelected(AdapterView<?> aview, View view, int position,
				long rowid) { 
			try{
				// Marks the chosen item in the To adapter, and AgeTo is read from the same index
				// of its array.
				AtoAdapter.setSelectItem(position);
				AgeTo=AgeArrayTo[position];
				// Mirror of the From rule: if To drops below From, From moves one entry below To,
				// so To set to index 5 (23) while From is 25 moves From to index 4 (22); at index
				// 0 From is set to index 0 as well. The From listener then updates AgeFrom.
				if(Integer.valueOf(AgeFrom)>Integer.valueOf(AgeTo)){
					if(position-1>-1){
						AgeListForm.setSelection(position-1);
					}
					else{
						AgeListForm.setSelection(0);
					}
				}
			}
			catch(Exception Err){
				Ci.Record(Err.toString(), ScreenSetting.this);
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> aview) {}
	};
	/**
	 * 点击事件
	 * 
	 * **/
	public void ClickEvent(View v){
		try{
			// Each sex button highlights itself, clears the other two in its row and stores that
			// row's code; nothing is written to storage until continue or complete.
			if(v.getId()==R.id.BtnFirstWomen){
				BtnFirstWomen.setBackgroundResource(R.drawable.girl_bg_press);
				BtnFirstMen.setBackgroundResource(R.drawable.man_bg_normal);
				BtnFirstWomenOrMen.setBackgroundResource(R.drawable.limi_bg_normal);
				FindSexTo="2";
			}
			else if(v.getId()==R.id.BtnFirstMen){
				BtnFirstWomen.setBackgroundResource(R.drawable.girl_bg_normal);
				BtnFirstMen.setBackgroundResource(R.drawable.man_bg_press);
				BtnFirstWomenOrMen.setBackgroundResource(R.drawable.limi_bg_normal);
				FindSexTo="1";
			}
			else if(v.getId()==R.id.BtnFirstWomenOrMen){
				BtnFirstWomen.setBackgroundResource(R.drawable.girl_bg_normal);
				BtnFirstMen.setBackgroundResource(R.drawable.man_bg_normal);
				BtnFirstWomenOrMen.setBackgroundResource(R.drawable.limi_bg_press);
				FindSexTo="3";
			}
			else if(v.getId()==R.id.BtnSecondWomen){
				BtnSecondWomen.setBackgroundResource(R.drawable.girl_bg_press);
				BtnSecondMen.setBackgroundResource(R.drawable.man_bg_normal);
				BtnSecondWomenOrMen.setBackgroundResource(R.drawable.limi_bg_normal);
				FindSexToTo="2";
			}
			else if(v.getId()==R.id.BtnSecondMen){
				BtnSecondWomen.setBackgroundResource(R.drawable.girl_bg_normal);
				BtnSecondMen.setBackgroundResource(R.drawable.man_bg_press);
				BtnSecondWomenOrMen.setBackgroundResource(R.drawable.limi_bg_normal);
				FindSexToTo="1";
			}
			else if(v.getId()==R.id.BtnSecondWomenOrMen){
				BtnSecondWomen.setBackgroundResource(R.drawable.girl_bg_normal);
				BtnSecondMen.setBackgroundResource(R.drawable.man_bg_normal);
				BtnSecondWomenOrMen.setBackgroundResource(R.drawable.limi_bg_press);
				FindSexToTo="3";
			}
			else if(v.getId()==R.id.IbNearby1){
				// Search-type buttons give the chosen one dating_img003, the rest dian, and store
				// the reversed code described at SearchType.
				IbNearby1.setBackgroundResource(R.drawable.dating_img003);
				IbNearby2.setBackgroundResource(R.drawable.dian);
				IbNearby3.setBackgroundResource(R.drawable.dian);
				IbNearby4.setBackgroundResource(R.drawable.dian);
				SearchType="3";
			}
			else if(v.getId()==R.id.IbNearby2){
				IbNearby1.setBackgroundResource(R.drawable.dian);
				IbNearby2.setBackgroundResource(R.drawable.dating_img003);
				IbNearby3.setBackgroundResource(R.drawable.dian);
				IbNearby4.setBackgroundResource(R.drawable.dian);
				SearchType="2";
			}
			else if(v.getId()==R.id.IbNearby3){
				IbNearby1.setBackgroundResource(R.drawable.dian);
				IbNearby2.setBackgroundResource(R.drawable.dian);
				IbNearby3.setBackgroundResource(R.drawable.dating_img003);
				IbNearby4.setBackgroundResource(R.drawable.dian);
				SearchType="1";
			}
			else if(v.getId()==R.id.IbNearby4){
				IbNearby1.setBackgroundResource(R.drawable.dian);
				IbNearby2.setBackgroundResource(R.drawable.dian);
				IbNearby3.setBackgroundResource(R.drawable.dian);
				IbNearby4.setBackgroundResource(R.drawable.dating_img003);
				SearchType="0";
			}
			else if(v.getId()==R.id.IbGridding){
				// Grid and list are a two-way toggle that stores "0" or "1" in SearchDisplay.
				IbGridding.setBackgroundResource(R.drawable.wangge_press);
				IbList.setBackgroundResource(R.drawable.liebiao_normal);
				SearchDisplay="0";
			}
			else if(v.getId()==R.id.IbList){
				IbGridding.setBackgroundResource(R.drawable.wangge_normal);
				IbList.setBackgroundResource(R.drawable.liebiao_press);
				SearchDisplay="1";
			}
			else if(v.getId()==R.id.BtnGoOn||v.getId()==R.id.TvComplate){
				Sd.SetFindSexTo(FindSexTo);
				Sd.SetFindSexToTo(FindSexToTo);
				Sd.SetSearchType(SearchType);
				Sd.SetSearchDisplay(SearchDisplay);
				Sd.SetSearchAgeFrom(AgeFrom);
				Sd.SetSearchAgeTo(AgeTo);
				//传值并跳转
				Intent Ai=new Intent();
				Ai.putExtra("Complate", true);
				Ai.setClass(ScreenSetting.this, IndexGridding.class);
				startActivity(Ai);
			}
			else if(v.getId()==R.id.BackUp){
				finish();
			}
		}
		catch(Exception Err){
			// Any exception from a click is recorded and the rest of that click's steps are
			// skipped.
			Ci.Record(Err.toString(), ScreenSetting.this);
		}
	}
}
