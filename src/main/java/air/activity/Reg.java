/*
 * Registration form that collects a head image, nickname, birthday, own sex, sought sex and a mail
 * switch, then passes them in one Bundle to RegOk. Tapping BtnCamera opens a chooser; the camera
 * or album result goes on to ClipImg. When Reg starts with a "BitmapByte" extra, GetRequestValues
 * decodes it, saves it to the head image path and sets IsHeadImg. RegClickEvent handles clicks by
 * view id and keeps the selection fields in step with the pressed-state backgrounds. BtnGoOn
 * validates the head image, then the nickname, then the birthday, before anything is sent.
 */
package air.activity;

import air.function.AboutImg;
import air.function.CallToast;
import air.function.CollectInfo;
import air.function.FileHelper;
import air.function.MyApplication;
import air.function.SysApplication;
import air.zhiji.meiyo.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

public class Reg extends Activity {

	private EditText EtNickName;

	private TextView TvBirthday;

	private ImageButton BtnFirstMen;

	private ImageButton BtnFirstWomen;

	private ImageButton BtnSecondMen;

	private ImageButton BtnSecondWomen;

	private ImageButton BtnSecondNo;

	private ImageButton BtnIsMailObject;

	private ImageView BtnCamera;

	private int Year;

	private int Month;

	private int Day;

	private final CollectInfo Ci = new CollectInfo();

	/**
	 * Mail switch state, 0 off or 1 on; it is flipped by BtnIsMailObject and sent as IsSendMail.
	 */
	private int TurnOnOff = 0;

	private String GetNickName = "";

	/**
	 * Birthday as the date picker reports it, so GetMonth is zero-based; BtnGoOn validates
	 * TvBirthday's text, not these fields.
	 */
	private int GetYear;

	private int GetMonth;

	private int GetDay;

	/**
	 * Own sex code: 1 after BtnFirstMen, 2 after BtnFirstWomen; it starts at 2 and is sent as Sex.
	 */
	private int GetSex = 2;

	/**
	 * Sought sex code: 1 for men, 2 for women, 0 after BtnSecondNo; it starts at 1 and is sent as
	 * FindSexTo.
	 */
	private int GetSexObject = 1;

	/**
	 * Set only by GetRequestValues once an image has been decoded and saved; BtnGoOn will not
	 * proceed while it is false.
	 */
	private boolean IsHeadImg = false;

	private Bitmap Bmp = null;

	String CompatibleImg = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + File.separator;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.reg);

		SysApplication.getInstance().Insert(this);

		this.InitView();

		this.GetRequestValues();
	}

	private void InitView() {

		try {

			this.EtNickName = (EditText) findViewById(R.id.NickName);

			this.TvBirthday = (TextView) findViewById(R.id.Birthday);

			this.BtnFirstMen = (ImageButton) findViewById(R.id.BtnFirstMen);

			this.BtnFirstWomen = (ImageButton) findViewById(R.id.BtnFirstWomen);

			this.BtnSecondMen = (ImageButton) findViewById(R.id.BtnSecondMen);

			this.BtnSecondWomen = (ImageButton) findViewById(R.id.BtnSecondWomen);

			this.BtnSecondNo = (ImageButton) findViewById(R.id.BtnSecondNo);

			this.BtnIsMailObject = (ImageButton) findViewById(R.id.BtnIsMailObject);

			this.BtnCamera = (ImageView) findViewById(R.id.BtnCamera);

			// These are the date picker's starting year, month and day; the year is the current
			// year minus 25.
			this.Year = Calendar.getInstance(Locale.CHINA).get(Calendar.YEAR) - 25;

			this.Month = 01;

			this.Day = 01;

		} catch (final Exception Err) {

			this.Ci.Record(Err.toString(), this);
		}
	}

	private void GetRequestValues() {

		try {

			// A bundle without BitmapByte throws at BitmapByte.length; the exception is only
			// recorded, which leaves IsHeadImg false.
			final Bundle Abundle = this.getIntent().getExtras();

			if (Abundle != null) {

				final MyApplication Mal = (MyApplication) this.getApplication();

				final AboutImg Aimg = new AboutImg();

				final FileHelper Fh = new FileHelper(this);

				final byte[] BitmapByte = Abundle.getByteArray("BitmapByte");

				final BitmapFactory.Options Ops = new BitmapFactory.Options();

				// A sample size of 2 decodes at half width and half height, so a quarter of the
				// pixels.
				Ops.inSampleSize = 2;

				this.Bmp = BitmapFactory.decodeByteArray(BitmapByte, 0,
						BitmapByte.length, Ops);

				// Saves to the same path that BtnGoOn later sends to RegOk as HeadImg.
				Fh.CreateImage(this.Bmp, Mal.GetRootFilePath()
						+ Mal.GetFilePath() + Mal.GetImgFilePath()
						+ Mal.GetHeadImgFilePath() + Mal.GetHeadImgName(), 50,
						1);

				this.BtnCamera.setBackgroundDrawable(Aimg
						.BitmapToDrawable(this.Bmp));

				// The photo is the background and bg_yuan is drawn over it as the foreground.
				this.BtnCamera.setImageResource(R.drawable.bg_yuan);

				this.IsHeadImg = true;
			}

		} catch (final Exception Err) {

			this.Ci.Record(Err.toString(), this);
		}
	}

	public void RegClickEvent(final View v) {

		try {

			if (v.getId() == R.id.RegBack) {

				final Intent It = new Intent();

				// Opens Index without finishing Reg.
				It.setClass(this, Index.class);

				this.startActivity(It);
			} else if (v.getId() == R.id.BtnFirstMen) {

				// Each button group swaps press and common backgrounds so that only the chosen
				// button looks pressed, and it records the matching code.
				this.BtnFirstMen.setBackgroundResource(R.drawable.bt_male_l_press);

				this.BtnFirstWomen.setBackgroundResource(R.drawable.bt_girl_r_common);

				this.GetSex = 1;
			} else if (v.getId() == R.id.BtnFirstWomen) {

				this.BtnFirstMen.setBackgroundResource(R.drawable.bt_male_l_common);

				this.BtnFirstWomen.setBackgroundResource(R.drawable.bt_girl_r_press);

				this.GetSex = 2;
			} else if (v.getId() == R.id.BtnSecondMen) {

				this.BtnSecondMen.setBackgroundResource(R.drawable.bt_male_l_press);

				this.BtnSecondWomen.setBackgroundResource(R.drawable.bt_girl_m_common);

				this.BtnSecondNo.setBackgroundResource(R.drawable.bt_sex_r_common);

				this.GetSexObject = 1;
			} else if (v.getId() == R.id.BtnSecondWomen) {

				this.BtnSecondMen.setBackgroundResource(R.drawable.bt_male_l_common);

				this.BtnSecondWomen.setBackgroundResource(R.drawable.bt_girl_m_press);

				this.BtnSecondNo.setBackgroundResource(R.drawable.bt_sex_r_common);

				this.GetSexObject = 2;
			} else if (v.getId() == R.id.BtnSecondNo) {

				this.BtnSecondMen.setBackgroundResource(R.drawable.bt_male_l_common);

				this.BtnSecondWomen.setBackgroundResource(R.drawable.bt_girl_m_common);

				this.BtnSecondNo.setBackgroundResource(R.drawable.bt_sex_r_press);

				this.GetSexObject = 0;
			} else if (v.getId() == R.id.BtnIsMailObject) {

				if (this.TurnOnOff == 1) {

					this.BtnIsMailObject
							.setBackgroundResource(R.drawable.bt_turn_off_press);

					this.TurnOnOff = 0;
				} else {

					this.BtnIsMailObject
							.setBackgroundResource(R.drawable.bt_turn_on_press);

					this.TurnOnOff = 1;
				}
			} else if (v.getId() == R.id.BtnCamera) {

				this.ClickSelectHeadImg();
			} else if (v.getId() == R.id.RlBirthday) {

				final DatePickerDialog Dpd = new DatePickerDialog(
						this,
						R.style.Translucent_NoTitle,
						this.DateSetListener,
						this.Year,
						this.Month,
						this.Day);

				Dpd.show();
			} else if (v.getId() == R.id.BtnGoOn) {

				// The first failing check shows a dialog through CallToast and focuses that field,
				// and RegOk is not started.
				if (!this.IsHeadImg) {

					CallToast.AdToast(this, R.style.Translucent_NoTitle,
							this.getString(R.string.RegInfo),
							this.getString(R.string.HeadImgIsNull),
							this.getString(R.string.Submit));

					this.BtnCamera.requestFocus();
				} else if (this.EtNickName.getText().toString().trim()
						.equals("")) {

					CallToast.AdToast(this, R.style.Translucent_NoTitle,
							this.getString(R.string.RegInfo),
							this.getString(R.string.NickNameIsNull),
							this.getString(R.string.Submit));

					this.EtNickName.requestFocus();
				} else if (this.TvBirthday.getText().toString().trim()
						.equals("")) {

					CallToast.AdToast(this, R.style.Translucent_NoTitle,
							this.getString(R.string.RegInfo),
							this.getString(R.string.BirthDayIsNull),
							this.getString(R.string.Submit));

					this.TvBirthday.requestFocus();
				} else {

					this.GetNickName = this.EtNickName.getText().toString()
							.trim();

					final Intent Ai = new Intent();

					final Bundle Ab = new Bundle();

					final MyApplication Mal = (MyApplication) this
							.getApplication();

					// RegOk receives the saved file's path, not the bitmap itself.
					Ab.putString("HeadImg", Mal.GetRootFilePath()
							+ Mal.GetFilePath() + Mal.GetImgFilePath()
							+ Mal.GetHeadImgFilePath() + Mal.GetHeadImgName());

					Ab.putString("NickName", this.GetNickName);

					Ab.putInt("Sex", this.GetSex);

					Ab.putInt("GetYear", this.GetYear);

					// Still zero-based here: a picked March is sent as 2.
					Ab.putInt("GetMonth", this.GetMonth);

					Ab.putInt("GetDay", this.GetDay);

					Ab.putInt("FindSexTo", this.GetSexObject);

					Ab.putInt("IsSendMail", this.TurnOnOff);

					Ai.putExtras(Ab);

					Ai.setClass(this, RegOk.class);

					this.startActivity(Ai);
				}
			}

		} catch (final Exception Err) {

			this.Ci.Record(Err.toString(), this);
		}

	}

	private void ClickSelectHeadImg() {

		try {

			new AlertDialog.Builder(this)
					.setTitle(R.string.SelectImg)
					.setItems(
							new String[] {
									this.getString(R.string.CameraShoot),
									this.getString(R.string.MobileAlbum) },
							new DialogInterface.OnClickListener() {

								public void onClick(final DialogInterface dialog,
										final int which) {

									// Item 0 is the camera and item 1 the album, matching the
									// order of the string array.
									if (which == 0) {

										Reg.this.ClickCamera();

										return;
									} else if (which == 1) {

										Reg.this.ClickAlbum();

										return;
									}

								}
							}).show();
		} catch (final Exception Err) {

			this.Ci.Record(Err.toString(), this);
		}
	}

	private void ClickCamera() {

		try {

			final MyApplication Mal = (MyApplication) this.getApplication();

			// Rebuilt from the storage root so repeated camera picks keep a valid path
			this.CompatibleImg = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + File.separator
					+ Mal.GetTemporaryImgFilePath();

			final File ImgFile = new File(this.CompatibleImg);

			final Uri ImgUri = Uri.fromFile(ImgFile);

			final Intent Ai = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			Ai.putExtra(MediaStore.EXTRA_OUTPUT, ImgUri);

			// Request code 0 marks a camera result; the photo is written to the file at
			// CompatibleImg instead of being returned in the intent.
			this.startActivityForResult(Ai, 0);
		} catch (final Exception Err) {

			this.Ci.Record(Err.toString(), this);
		}
	}

	private void ClickAlbum() {

		Intent Ai = null;

		try {

			Ai = new Intent(Intent.ACTION_PICK, null);

			Ai.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

		} catch (final Exception e) {

			// This GET_CONTENT fallback is built only if building the pick intent throws; both
			// intents use request code 1.
			Ai = new Intent(Intent.ACTION_GET_CONTENT);

			Ai.addCategory(Intent.CATEGORY_OPENABLE);

			Ai.setType("image/*");
		}

		this.startActivityForResult(Ai, 1);
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		try {

			// A cancelled pick starts nothing.
			if (resultCode == RESULT_OK) {

				final Intent Ai = new Intent();

				final Bundle Ab = new Bundle();

				// A camera result carries only PostType 0, because the photo is already on disk;
				// an album result adds the picked content Uri as ImgUri. Any other request code
				// sends only Page.
				if (requestCode == 0) {

					Ab.putInt("PostType", 0);
				} else if (requestCode == 1) {

					final Uri ImgUri = data.getData();

					Ab.putInt("PostType", 1);

					Ab.putParcelable("ImgUri", ImgUri);
				}

				Ab.putString("Page", "0");

				Ai.putExtras(Ab);

				Ai.setClass(this, ClipImg.class);

				this.startActivity(Ai);
			}

		} catch (final Exception Err) {

			this.Ci.Record(Err.toString(), this);
		}
	}

	private final DatePickerDialog.OnDateSetListener DateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(final DatePicker view, final int GetDateYear,
				final int GetDateMonth, final int GetDateDay) {

			Reg.this.GetYear = GetDateYear;

			Reg.this.GetMonth = GetDateMonth;

			Reg.this.GetDay = GetDateDay;

			// The picker's month is zero-based, so one is added for display: a picked March shows
			// 3 while GetMonth keeps 2.
			Reg.this.TvBirthday.setText(GetDateYear
					+ Reg.this.getResources().getString(R.string.YearChr)
					+ (GetDateMonth + 1)
					+ Reg.this.getResources().getString(R.string.MonthChr)
					+ GetDateDay
					+ Reg.this.getResources().getString(R.string.DayChr));
		}
	};
}
