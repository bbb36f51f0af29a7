/*
 * Draws a chat history as a list of rows, using a left-hand layout for messages whose GetIsComMsg
 * is true and a right-hand layout for the rest. Each call to getView clears the recycled row, then
 * fills in the time, avatar and one of three content kinds: a picture, a voice clip with a width
 * set from its attribute, or text with emoji codes turned into images. The send state string then
 * chooses the upload, spinner or retry views, and a retry flag decides last. One MediaPlayer is
 * shared by every row, so tapping any voice clip goes through the same player.
 */
package air.control;

import air.function.AboutImg;
import air.function.CollectInfo;
import air.function.EmojiUtil;
import air.function.FileHelper;
import air.function.MyApplication;
import air.function.PublicFun;
import air.model.ChatMsgEntity;
import air.zhiji.meiyo.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

// 聊天记录列表适配器
public class ChatListAdapter extends BaseAdapter {
	/**
	 * The two values match getViewTypeCount's 2, so the list only hands getView a recycled row
	 * built with the same left or right layout.
	 */
	public interface IMsgViewType {
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	}

	/**
	 * Matches "emoji_" followed by up to three digits; EmojiUtil uses it to find the codes to
	 * replace in text messages.
	 */
	private final String EMOJIREX = "emoji_[\\d]{0,3}";
	private final Context Acontext;
	private final List<ChatMsgEntity> ListItems;
	private final LayoutInflater Lif;
	/**
	 * Shared by all rows, so only one clip plays at a time and tapping while something plays just
	 * stops it.
	 */
	private final MediaPlayer mMediaPlayer = new MediaPlayer();
	private final CollectInfo Ci = new CollectInfo();
	private int Display = 0;

	public ChatListAdapter(Context context, List<ChatMsgEntity> coll) {
		Acontext = context;
		ListItems = coll;
		Lif = LayoutInflater.from(context);
	}

	public int getCount() {
		return ListItems.size();
	}

	public Object getItem(int position) {
		return ListItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public int getItemViewType(int position) {
		ChatMsgEntity Cme = ListItems.get(position);
		return Cme.GetIsComMsg() ? IMsgViewType.IMVT_COM_MSG
				: IMsgViewType.IMVT_TO_MSG;
	}

	public int getViewTypeCount() {
		return 2;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		try {
			ChatMsgEntity Cme = ListItems.get(position);
			boolean isComMsg = Cme.GetIsComMsg();

			ViewHolder viewHolder = null;
			PublicFun Pf = new PublicFun(Acontext);
			AboutImg Aimg = new AboutImg();
			FileHelper Fh = new FileHelper(Acontext);
			MyApplication Mal = (MyApplication) Acontext
					.getApplicationContext();
			// A layout is inflated only for a new row; recycled rows keep the side they were built
			// with, which getItemViewType keeps in step with the message.
			if (convertView == null) {
				if (isComMsg) {
					convertView = Lif.inflate(
							R.layout.chatting_item_msg_text_left, parent, false);
					Display = 0;
				} else {
					convertView = Lif.inflate(
							R.layout.chatting_item_msg_text_right, parent, false);
					Display = 1;
				}
				viewHolder = new ViewHolder();
				viewHolder.MsgTime = (TextView) convertView
						.findViewById(R.id.MsgTime);

				viewHolder.HeadImg = (ImageView) convertView
						.findViewById(R.id.HeadImg);

				viewHolder.ChatContent = (TextView) convertView
						.findViewById(R.id.ChatContent);

				viewHolder.RecordTime = (TextView) convertView
						.findViewById(R.id.RecordTime);


				viewHolder.UploadStatus = (LinearLayout) convertView
						.findViewById(R.id.UploadStatus);

				viewHolder.TvProgress = (TextView) convertView
						.findViewById(R.id.TvProgress);

				viewHolder.SendStatus = (ProgressBar) convertView
						.findViewById(R.id.SendStatus);

				viewHolder.IsRetry = (ImageButton) convertView
						.findViewById(R.id.IsRetry);

				// Stored once at inflation and later used to pick the voice icon's side, so it
				// relies on rows never being recycled across view types.
				viewHolder.isComMsg = isComMsg;

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// Rows are recycled, so the picture, voice width, voice tap and status views set for an
			// earlier message are cleared before this one is drawn.
			viewHolder.ChatContent.setText("");
			viewHolder.ChatContent.setOnClickListener(null);
			viewHolder.ChatContent.setClickable(false);
			viewHolder.ChatContent.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			LayoutParams Params= new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			viewHolder.ChatContent.setLayoutParams(Params);
			viewHolder.UploadStatus.setVisibility(View.GONE);
			viewHolder.SendStatus.setVisibility(View.GONE);
			viewHolder.IsRetry.setVisibility(View.GONE);
			viewHolder.RecordTime.setText("");
			
			// Long.valueOf throws on a non-numeric timestamp; the outer catch records it and the
			// row is returned only partly filled.
			viewHolder.MsgTime.setText(Pf.GetSecondTime(Long.valueOf(Cme
					.GetTimeStamp())));
			viewHolder.HeadImg.setTag(Cme.GetHeadImg());

			// A head image is used only when the string is non-empty and contains one of the
			// listed picture extensions; anything else falls back to a default by sex.
			if (!Cme.GetHeadImg().equals("")
					&& (Cme.GetHeadImg().indexOf(".jpg") != -1
							|| Cme.GetHeadImg().indexOf(".jpeg") != -1
							|| Cme.GetHeadImg().indexOf(".png") != -1 || Cme
							.GetHeadImg().indexOf(".PNG") != -1)) {
				// When Fh.IsExistFile reports false for the given string, the picture is read from
				// the app's head-image folder under its extracted name instead of from the string
				// itself.
				if (!Fh.IsExistFile(Cme.GetHeadImg().toString())) {
					Bitmap GetHeadBmp = Aimg.MakeRoundCorner(BitmapFactory
							.decodeFile(Mal.GetRootFilePath()
									+ Mal.GetFilePath() + Mal.GetImgFilePath()
									+ Mal.GetHeadImgFilePath()
									+ Aimg.GetImgName(Cme.GetHeadImg())));
					viewHolder.HeadImg.setBackgroundDrawable(Aimg
							.BitmapToDrawable(GetHeadBmp));
				} else {
					Bitmap GetHeadBmp = Aimg.MakeRoundCorner(BitmapFactory
							.decodeFile(Cme.GetHeadImg().toString()));
					viewHolder.HeadImg.setBackgroundDrawable(Aimg
							.BitmapToDrawable(GetHeadBmp));
				}
			} else {
				// Only "1" picks the male image; any other value, including an empty string, gets
				// the female one.
				if (Cme.GetSex().equals("1")) {
					viewHolder.HeadImg.setBackgroundResource(R.drawable.male_m);
				} else {
					viewHolder.HeadImg
							.setBackgroundResource(R.drawable.female_m);
				}
			}

			// Picture messages draw a compressed bitmap, with 240 and 320 passed as the bounds, to
			// the left of the text view instead of any text.
			if (Cme.GetMsg().equals(Acontext.getString(R.string.MsgTypeImage))) {
				Bitmap Bmp = Aimg.GetCompressImage(Cme.GetImage(), 240, 320);
				Drawable Db = Aimg.BitmapToDrawable(Bmp);
				viewHolder.ChatContent.setCompoundDrawablesWithIntrinsicBounds(
						Db, null, null, null);

				// Send state "0" shows the upload panel with its progress text, "2" shows the
				// retry button, and any other value hides all three.
				if (Cme.GetIsSend().equals("0")) {
					viewHolder.UploadStatus.setVisibility(View.VISIBLE);
					viewHolder.SendStatus.setVisibility(View.GONE);
					viewHolder.IsRetry.setVisibility(View.GONE);
					viewHolder.TvProgress.setText(Cme.GetUploadProgress());
				} else if (Cme.GetIsSend().equals("2")) {
					viewHolder.UploadStatus.setVisibility(View.GONE);
					viewHolder.SendStatus.setVisibility(View.GONE);
					viewHolder.IsRetry.setVisibility(View.VISIBLE);
				} else {
					viewHolder.UploadStatus.setVisibility(View.GONE);
					viewHolder.SendStatus.setVisibility(View.GONE);
					viewHolder.IsRetry.setVisibility(View.GONE);
				}
			} else if (Cme.GetMsg()
					.equals(Acontext.getString(R.string.MsgTypeVoice))
					&& !Cme.GetVoice().equals("")) {
				if (viewHolder.isComMsg) {
					viewHolder.ChatContent.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.chatto_voice_left_playing, 0, 0, 0);
				} else {
					viewHolder.ChatContent.setCompoundDrawablesWithIntrinsicBounds(
							0, 0, R.drawable.chatto_voice_right_playing, 0);
				}

				// Cme is captured per row, so each tap plays the clip of the message drawn at that
				// moment.
				viewHolder.ChatContent.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						PlayVoice(Cme.GetVoice());
					}
				});

				// For voice and text, state "0" shows the spinner instead of the upload panel used
				// for pictures.
				if (Cme.GetIsSend().equals("0")) {
					viewHolder.UploadStatus.setVisibility(View.GONE);
					viewHolder.SendStatus.setVisibility(View.VISIBLE);
					viewHolder.IsRetry.setVisibility(View.GONE);
				} else if (Cme.GetIsSend().equals("2")) {
					viewHolder.UploadStatus.setVisibility(View.GONE);
					viewHolder.SendStatus.setVisibility(View.GONE);
					viewHolder.IsRetry.setVisibility(View.VISIBLE);

				} else {
					viewHolder.UploadStatus.setVisibility(View.GONE);
					viewHolder.SendStatus.setVisibility(View.GONE);
					viewHolder.IsRetry.setVisibility(View.GONE);
				}

				// Width is the attribute times 5 plus 150, capped at 400: 10 gives 200, 60 gives
				// 450 and is cut to 400. Zero or a negative value leaves the width at 0, and a
				// non-numeric value throws and is recorded by the outer catch.
				if (!Cme.GetAttr().equals("")) {
					int VoiceWidth = 0;
					viewHolder.RecordTime.setVisibility(View.VISIBLE);
					viewHolder.RecordTime.setText(Cme.GetAttr().toString()
							+ "\"");
					if (Integer.valueOf(Cme.GetAttr()) > 0) {
						VoiceWidth = Integer.valueOf(Cme.GetAttr()) * 5 + 150;
						if (VoiceWidth > 400) {
							VoiceWidth = 400;
						}
					}
					LayoutParams VoiceParams= new LayoutParams(
                            VoiceWidth, LayoutParams.WRAP_CONTENT);
					viewHolder.ChatContent.setLayoutParams(VoiceParams);
					 
				} else {
					viewHolder.RecordTime.setVisibility(View.GONE);
				}

			} else {
				// Plain text goes through EmojiUtil so codes matching EMOJIREX are shown as
				// images.
				viewHolder.ChatContent.setText(EmojiUtil.getExpressionString(
						Acontext, Cme.GetMsg(), EMOJIREX));

				if (Cme.GetIsSend().equals("0")) {
					viewHolder.UploadStatus.setVisibility(View.GONE);
					viewHolder.SendStatus.setVisibility(View.VISIBLE);
					viewHolder.IsRetry.setVisibility(View.GONE);
				} else if (Cme.GetIsSend().equals("2")) {
					viewHolder.UploadStatus.setVisibility(View.GONE);
					viewHolder.SendStatus.setVisibility(View.GONE);
					viewHolder.IsRetry.setVisibility(View.VISIBLE);

				} else {
					viewHolder.UploadStatus.setVisibility(View.GONE);
					viewHolder.SendStatus.setVisibility(View.GONE);
					viewHolder.IsRetry.setVisibility(View.GONE);
				}
			}
			
			// Runs after every branch, so the retry button follows only this flag; a send state of
			// "2" alone does not keep it visible.
			if(Cme.GetIsRetry().equals("1")){
				viewHolder.IsRetry.setVisibility(View.VISIBLE);
			}else{
				viewHolder.IsRetry.setVisibility(View.GONE);
			}
		} catch (Exception Err) {
			Ci.Record(Err.toString(), Acontext);
		}
		return convertView;
	}

	/**
	 * Caches the row's child views in its tag so recycled rows skip repeated findViewById lookups.
	 */
	static class ViewHolder {
		public TextView MsgTime;
		public ImageView HeadImg;
		public TextView ChatContent;
		public TextView RecordTime;
		public LinearLayout UploadStatus;
		public TextView TvProgress;
		public ProgressBar SendStatus;
		public ImageButton IsRetry;
		public boolean isComMsg = true;
	}

	/**
	 * Works as a toggle on the shared player: a tap while anything is playing only stops it,
	 * otherwise the player is reset, pointed at the path, prepared synchronously on the calling
	 * thread and started. Errors such as a missing file are recorded rather than shown.
	 */
	private void PlayVoice(String name) {
		try {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			} else {
				mMediaPlayer.reset();
				mMediaPlayer.setDataSource(name);
				mMediaPlayer.prepare();
				mMediaPlayer.start();
				mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
					}
				});
			}
		} catch (Exception Err) {
			Ci.Record(Err.toString(), Acontext);
		}
	}

}
