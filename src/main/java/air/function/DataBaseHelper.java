/*
 * Opens or creates the app's SQLite database and, when the file is first created, builds the
 * SessionList and MsgHistory tables. The two tables share the From/To, message, type and flag
 * columns; MsgHistory adds Image, Voice, Location, File, extension and IsRead columns. The shorter
 * constructors chain down to the four-argument one with a null cursor factory, using Version when
 * no version is given.
 */
package air.function;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DataBaseHelper extends SQLiteOpenHelper{
    /**
     * SQLiteOpenHelper calls onCreate only when the database file is new, and calls onUpgrade when
     * the version passed in rises above the stored one.
     */
    private static final int Version = 1;
    public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
    public DataBaseHelper(Context context, String name){
        this(context, name, Version);
    }
    public DataBaseHelper(Context context, String name, int version) {
        this(context, name, null, version);
    }
    @Override
    public void onCreate(SQLiteDatabase Db) {
        // Each table has its own try, so a failure on SessionList still lets MsgHistory be
        // created; errors are only logged, which leaves the database without that table.
        try{
            // SQLite does not enforce the declared lengths, and these types take text affinity
            // because they contain CHAR; Id is an alias of the rowid, and AutoIncrement keeps the
            // IDs of deleted rows from being reused.
            Db.execSQL("Create Table If Not Exists SessionList(Id Integer Primary Key AutoIncrement Not Null, " +
                    "FromID Nvarchar[10]," +
                    "FromName Nvarchar[50]," +
                    "FromHeadImg Nvarchar[100]," +
                    "FromSex Nvarchar[1]," +
                    "ToID Nvarchar[10]," +
                    "ToName Nvarchar[50]," +
                    "ToHeadImg Nvarchar[100]," +
                    "ToSex Nvarchar[1]," +
                    "Msg Nvarchar[5000]," +
                    "MsgID Nvarchar[50]," +
                    "MsgType Integer Default 0, " +
                    "ChatType Nvarchar[3]," +
                    "MsgTag Nvarchar[50]," +
                    "IsSend Integer Default 0, " +
                    "TimeStamp Nvarchar[15])");
        }
        catch(Exception Err){
            Log.d("Output","onCreate(SQLiteDatabase Db)=>"+Err.toString());
        }
        try {
            Db.execSQL("Create Table If Not Exists MsgHistory(Id Integer Primary Key AutoIncrement Not Null, " +
                    "FromID Nvarchar[10]," +
                    "FromName Nvarchar[50]," +
                    "FromHeadImg Nvarchar[100]," +
                    "FromSex Nvarchar[1]," +
                    "ToID Nvarchar[10]," +
                    "ToName Nvarchar[50]," +
                    "ToHeadImg Nvarchar[100]," +
                    "ToSex Nvarchar[1]," +
                    "Image Nvarchar[100]," +
                    "Voice Nvarchar[100]," +
                    "Location Nvarchar[100]," +
                    "File Nvarchar[100]," +
                    "Extend Nvarchar[100]," +
                    "BodyExtend Nvarchar[100]," +
                    "MsgType Integer Default 0, " +
                    "ChatType Nvarchar[3]," +
                    "MsgID Nvarchar[50]," +
                    "Msg Nvarchar[5000]," +
                    "TimeStamp Nvarchar[15]," +
                    "IsSend Integer Default 0, " +
                    "IsRead Integer Default 0, " +
                    "MsgTag Nvarchar[50])");
        }
        catch(Exception Err){
            Log.d("Output","onCreate(SQLiteDatabase Db)=>"+Err.toString());
        }
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
}
