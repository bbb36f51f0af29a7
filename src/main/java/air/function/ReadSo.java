/*
 * Loads the native library UrlPara once, when the class is first initialized.
 */
package air.function;

public class ReadSo
{
	static{
		 System.loadLibrary("UrlPara");
	}
}
