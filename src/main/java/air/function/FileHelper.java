package air.function;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Files on the external storage: folders, saved and read images, and the path behind a picture's
 * Uri.
 */
public class FileHelper {
	private final Context Acontext;
	private final CollectInfo Ci = new CollectInfo();

	public FileHelper(Context context) {
		this.Acontext = context;
	}

	/**
	 * Creates the folder and any missing parents.
	 */
	public void CreateFolder(String FolderPath) {
		try {
			File Folder = new File(FolderPath);
			if (!Folder.exists()) {
				Folder.mkdirs();
			}
		} catch (Exception Err) {
			Ci.Record(Err.toString(), Acontext);
		}
	}

	/**
	 * Saves Bmp to ImagePath with the given quality (0-100). Kind 0 writes PNG, any other kind
	 * JPEG. The picture is written to a temporary file beside it and renamed over ImagePath when
	 * whole, so a reader never finds it half written.
	 */
	public void CreateImage(Bitmap Bmp, String ImagePath, int Quality, int Kind) {
		try {
			File Target = new File(ImagePath);
			File Temp = File.createTempFile(Target.getName(), ".tmp", Target.getParentFile());
			FileOutputStream Fos = new FileOutputStream(Temp);
			if (Kind == 0) {
				Bmp.compress(Bitmap.CompressFormat.PNG, Quality, Fos);
			} else {
				Bmp.compress(Bitmap.CompressFormat.JPEG, Quality, Fos);
			}
			Fos.flush();
			Fos.close();
			Temp.renameTo(Target);
		} catch (Exception Err) {
			Ci.Record(Err.toString(), Acontext);
		}
	}

	public boolean IsExistFile(String FilePath) {
		return new File(FilePath).exists();
	}

	// True when the external storage is mounted and writable
	public boolean IsExistSD() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public Bitmap ReadImage(String ImagePath) {
		return BitmapFactory.decodeFile(ImagePath);
	}

	/**
	 * The file path behind a picture's Uri: the path itself for file: Uris and plain paths, the
	 * media store's data column for content: Uris.
	 */
	public String UriToPath(Uri ImgUri) {
		String Result = "";
		try {
			if ("content".equals(ImgUri.getScheme())) {
				Cursor Cr = Acontext.getContentResolver().query(ImgUri,
						new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				if (Cr.moveToFirst()) {
					Result = Cr.getString(Cr.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				}
				Cr.close();
			} else {
				Result = ImgUri.getPath();
			}
		} catch (Exception Err) {
			Ci.Record(Err.toString(), Acontext);
		}
		return Result;
	}
}
