package air.function;

import android.app.Application;
import android.os.Environment;

import java.io.File;

/**
 * The application object: names of the app's folders, files, database and tables. Folder getters
 * end with "/" so that callers join them by plain concatenation, e.g.
 * GetRootFilePath()+GetFilePath()+GetImgFilePath()+GetHeadImgFilePath()+name.
 */
public class MyApplication extends Application {
	private static final String FilePath = "MeiYo/";
	private static final String ImgFilePath = "Image/";
	private static final String AudioFilePath = "Audio/";
	private static final String LogPath = "Log/";
	private static final String HeadImgFilePath = "HeadImg/";
	private static final String HeadImgName = "HeadImg.jpg";
	private static final String TemporaryImgName = "Temporary.jpg";
	private static final String LogName = "ErrorLog.txt";
	private static final String DataBaseName = "MeiYo.db";
	private static final String DataTableSessionList = "SessionList";
	private static final String DataTableMsgHistory = "MsgHistory";

	// External storage root, ending with "/"
	public String GetRootFilePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
	}
	// The app's main folder under the root
	public String GetFilePath() {
		return FilePath;
	}
	// Image folder under the main folder
	public String GetImgFilePath() {
		return ImgFilePath;
	}
	// Voice folder under the main folder
	public String GetAudioFilePath() {
		return AudioFilePath;
	}
	// Log folder under the main folder
	public String GetLogPath() {
		return LogPath;
	}
	// Head image folder under the image folder
	public String GetHeadImgFilePath() {
		return HeadImgFilePath;
	}
	// File name of the own head image chosen at registration
	public String GetHeadImgName() {
		return HeadImgName;
	}
	// The camera's output file, relative to the external storage root (callers prefix the root)
	public String GetTemporaryImgFilePath() {
		return FilePath + ImgFilePath + TemporaryImgName;
	}
	public String GetLogName() {
		return LogName;
	}
	public String GetDataBaseName() {
		return DataBaseName;
	}
	public String GetDataTableSessionList() {
		return DataTableSessionList;
	}
	public String GetDataTableMsgHistory() {
		return DataTableMsgHistory;
	}
}
