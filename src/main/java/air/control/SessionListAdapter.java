package air.control;

import air.function.AboutImg;
import air.function.CollectInfo;
import air.function.EmojiUtil;
import air.function.FileHelper;
import air.function.MyApplication;
import air.function.PublicFun;
import air.function.StorageData;
import air.function.WriteDataBase;
import air.model.VcSessionList;
import air.widget.BadgeView;
import air.zhiji.meiyo.R;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Binds one chat session per row from maps keyed FromID, ToID, ToName, ToHeadImg, ToSex, Msg and
 * TimeStamp. The list is held by reference, so the delete button changes the caller's list.
 */
public class SessionListAdapter extends BaseAdapter{
	private final LayoutInflater Linflater;
	private final Context Acontext;
	// 会话信息
	private final ArrayList<HashMap<String, Object>> HashMapData;
	// 实例化收集信息类
	private final CollectInfo Ci = new CollectInfo();
	/**
	 * Matches "emoji_" followed by up to three digits, e.g. "emoji_12". EmojiUtil uses it to find
	 * emoji tokens in the message text.
	 */
	private final String EMOJIREX = "emoji_[\\d]{0,3}";
	// 是否显示删除聊天记录按钮,0=不显示,1=显示,默认不显示
	private int IsDisplayDel = 0;

	public SessionListAdapter(Context context,
			ArrayList<HashMap<String, Object>> list, int IsDisplayDel) {
		this.Linflater = LayoutInflater.from(context);
		this.Acontext = context;
		this.HashMapData = list;
		this.IsDisplayDel = IsDisplayDel;
	}

	public int getCount() {
		// A null list shows no rows.
		return HashMapData != null ? HashMapData.size():0;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Any failure while binding is recorded through Ci, and the row is returned as far as it
		// was filled.
		try {
			AboutImg Aimg = new AboutImg();
			final PublicFun Pf = new PublicFun(Acontext);
			FileHelper Fh = new FileHelper(Acontext);
			// String.valueOf turns an absent key into the text "null", so an absent ToHeadImg is
			// not treated as empty.
			final String ListFromID = String.valueOf(HashMapData.get(position).get("FromID"));
			final String ListToID = String.valueOf(HashMapData.get(position).get("ToID"));
			// ToName是好友昵称,群组名称
			String ListToName = String.valueOf(HashMapData.get(position).get("ToName"));
			String ListToHeadImg = String.valueOf(HashMapData.get(position).get("ToHeadImg"));
			String ListToSex = String.valueOf(HashMapData.get(position).get("ToSex"));
			// 内容
			String ListMsg = String.valueOf(HashMapData.get(position).get("Msg"));
			// 时间
			String ListTimeStamp = String.valueOf(HashMapData.get(position).get("TimeStamp"));
			final StorageData Sd = new StorageData(Acontext,"UserInfo");
			final WriteDataBase Wdb = new WriteDataBase(Acontext);
			final MyApplication Mal = (MyApplication) Acontext.getApplicationContext();
			// 如果一个布局中有多个同类子元素，对于activity中的每个子元素，想定义单独的id，
			// 而ListView提供的自动为ListView添加缓存的做法是给每个子元素设置一个与myViewCache类相同的类，
			// 并给这些子元素设置id，再将每个元素初始化，然后在每个子元素设置在该行布局的tag上，当需要用到该子元素时就找该标签
			VcSessionList ListViewCache;
			// Recycled rows keep the previous row's state, so every field below is set again on
			// each bind.
			if (convertView == null) {
				convertView = Linflater.inflate(R.layout.sessionlistitem, parent,false);
				ListViewCache = new VcSessionList(convertView);
				convertView.setTag(ListViewCache);
			} else {
				ListViewCache = (VcSessionList) convertView.getTag();
			}
			// 头像
			ImageView HeadImg = ListViewCache.GetHeadImg();
			// With no avatar, ToSex "1" gets the male default and any other value the female one.
			if (ListToHeadImg.equals("")) {
				if(ListToSex.equals("1")){
				    HeadImg.setBackgroundResource(R.drawable.male_m);
				}else{
					HeadImg.setBackgroundResource(R.drawable.female_m);
				}
			}else{
				// 头像地址含http时，先查找本地是否已缓存该头像
				if (ListToHeadImg.indexOf("http") > -1) {
					// Only the local copy is used, found by the last path segment in the head
					// image folder. Nothing is downloaded here.
					if (Fh.IsExistFile(Mal.GetRootFilePath()+Mal.GetFilePath()+Mal.GetImgFilePath()+Mal.GetHeadImgFilePath()+ Aimg.GetImgName(ListToHeadImg))) {
						Bitmap GetHeadBmp = BitmapFactory.decodeFile(Mal.GetRootFilePath()+Mal.GetFilePath()+Mal.GetImgFilePath()+Mal.GetHeadImgFilePath()+ Aimg.GetImgName(ListToHeadImg));
						// 把图片绘制到ImageView上面
						HeadImg.setBackgroundDrawable(Aimg.BitmapToDrawable(GetHeadBmp));
					} else {
						if(ListToSex.equals("1")){
						    HeadImg.setBackgroundResource(R.drawable.male_m);
						}else{
							HeadImg.setBackgroundResource(R.drawable.female_m);
						}
					}
				}else{
					Bitmap GetHeadBmp = BitmapFactory.decodeFile(Mal.GetRootFilePath()+Mal.GetFilePath()+Mal.GetImgFilePath()+Mal.GetHeadImgFilePath()+ Aimg.GetImgName(ListToHeadImg));
					// 把图片绘制到ImageView上面
					HeadImg.setBackgroundDrawable(Aimg.BitmapToDrawable(GetHeadBmp));
					// No such local file: the default by sex, as above.
					if (GetHeadBmp == null) {
						HeadImg.setBackgroundResource(ListToSex.equals("1") ? R.drawable.male_m : R.drawable.female_m);
					}
				}
			}
			 // 给imageView设置一个shape形状的图片，保证imageView能同时容纳新消息数显示标签
			HeadImg.setImageResource(R.drawable.bg_yuan);
			// 新消息缩略数
			 BadgeView BvUnReadMsg = new BadgeView(Acontext, HeadImg);
			 // 设置新消息标签的位置
			 BvUnReadMsg.setBadgePosition(4);
			 Pf.SetMsgTip(BvUnReadMsg, Wdb.UnReadMsgCount(ListToID,ListFromID),Color.WHITE);
			// 两个人/群聊时,好友昵称
			TextView NickName = ListViewCache.GetNickName();
			NickName.setText(ListToName);
			// 两个人/群聊时,聊天内容
			TextView Content = ListViewCache.GetContent();
			// 添加表情到文本中
			Content.setText(EmojiUtil.getExpressionString(Acontext,ListMsg,EMOJIREX));
			// 显示聊天经过的时间
			TextView DifferTime = ListViewCache.GetDifferTime();
			// TimeStamp must parse as a long. Otherwise the outer catch ends the bind, and the
			// delete button is not set up for this row.
			DifferTime.setText(Pf.GetChatTime(Long.valueOf(ListTimeStamp)));
			ImageView RecordDel = ListViewCache.GetRecordDel();
			// 如果等于1，则显示删除聊天记录按钮
			if (IsDisplayDel == 1) {
				RecordDel.setVisibility(View.VISIBLE);
				// The rows are deleted from the database before the total unread count is
				// recomputed, so the new total leaves out this session. position is the index
				// captured when this row was bound.
				RecordDel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// 删除此会话列表记录
						Wdb.DeleteSessionList(ListFromID, ListToID);
						// 删除此会话所有历史信息
						Wdb.DeleteMsgHistory(ListFromID, ListToID);
						// 移除指定数据
						HashMapData.remove(position);
						// 更新全部会话列表总的未读消息
						Sd.SetMsgTip(String.valueOf(Wdb.UnReadMsgCount(Sd.GetMemberNo())));
						// 重新更新全部会话列表总的新消息数
						Intent MessageTipAi = new Intent("air.meiyo.intent.action.MessageTip");
						Acontext.sendBroadcast(MessageTipAi);
						// 更新数据
						notifyDataSetChanged();
					}
				});
			} else {
				// A recycled row may still show the button from an earlier bind.
				RecordDel.setVisibility(View.GONE);
			}
		} catch (Exception Err) {
			// 收集错误信息
			Ci.Record(Err.toString(), Acontext);
		}
		return convertView;
	}

}
