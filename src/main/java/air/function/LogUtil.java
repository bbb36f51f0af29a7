package air.function;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Writes text into a log file. Used by CollectInfo, so it cannot report its own failures through
 * CollectInfo.Record; they only go to the system log.
 */
public class LogUtil {
	/**
	 * Writes Text into the file Name inside Folder (created when missing), appended when Append is
	 * true, else replacing the file.
	 */
	public static void RecordLog(String Folder, String Name, String Text, boolean Append) {
		try {
			File Dir = new File(Folder);
			if (!Dir.exists()) {
				Dir.mkdirs();
			}
			Writer Fw = new OutputStreamWriter(new FileOutputStream(new File(Dir, Name), Append), "UTF-8");
			Fw.write(Text);
			Fw.close();
		} catch (Exception Err) {
			Log.d("Output", "RecordLog=>" + Err.toString());
		}
	}
}
