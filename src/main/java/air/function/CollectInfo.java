/*
 * Logs error text either to logcat only, or through Record to a log file and logcat before ending
 * the app's process. GetErrInfo finds the calling frame that Record names in each entry.
 */
package air.function;

import android.content.Context;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CollectInfo {
    /*无日志收集*/
    public static void NoRecord(String Info) {
        Log.d("Output", Info);
    }
    public void Record(String Info, Context Acontext){
        // The application context must be MyApplication, whose getters supply the log folder path
        // and file name.
        MyApplication Mal=(MyApplication)Acontext.getApplicationContext();
        // "HH" is the 24-hour clock, so 01:00 and 13:00 print apart.
        SimpleDateFormat Sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String GetDateTime=Sdf.format(new Date());
        String Result=GetDateTime+"=====>"+GetErrInfo()+"发现错误,错误提示为\""+Info+"\"\r\n"+"----------------------------------------"+"\""+"\r\n";
        LogUtil.RecordLog(Mal.GetRootFilePath()+Mal.GetFilePath()+Mal.GetLogPath(), Mal.GetLogName(), Result, true);
        Log.d("Output", Result);
        // Both calls end the process, so no code after a Record call in the caller runs.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
    public String GetErrInfo(){
        String Result="";
        StackTraceElement[]Stes= Thread.currentThread().getStackTrace();
        // Null is returned for an empty trace; if every frame is skipped, the result is "".
        if(Stes==null || Stes.length==0){
            Result=null;
        }
        else{
            // Frames that are native, belong to Thread or belong to this class are skipped, so the
            // first frame kept is the caller of Record, for example AsyncWeb.GetData.
            for (StackTraceElement Ste : Stes) {
                if (!Ste.isNativeMethod() && !Ste.getClassName().equals(Thread.class.getName()) && !Ste.getClassName().equals(this.getClass().getName())) {
                    Result+="错误发生在\"第"+String.valueOf(Ste.getLineNumber())+"行\".";
                    Result+="线程名为\""+Thread.currentThread().getName().toString()+"\".";
                    Result+="在包\""+Ste.getClassName().toString()+"\"内的";
                    Result+="文件\""+Ste.getFileName().toString()+"\"里的";
                    Result+="方法\""+Ste.getMethodName().toString()+"\"";
                    return Result;
                }
            }
        }
        return Result;
    }
}
