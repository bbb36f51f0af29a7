/*
 * Wraps SQLiteDatabase queries, inserts, updates and deletes for callers that pass in the open
 * database. Each method catches exceptions and hands them to CollectInfo.Record, which ends the
 * process; TableIsExist is the exception and answers false instead. Cursors from ReadData stay
 * open and belong to the caller, while the other query methods close their own.
 */
package air.function;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DataBaseFunction {
    private final CollectInfo Ci=new CollectInfo();
    private final Context context;
    public DataBaseFunction(Context Acontext){
        context=Acontext;
    }
    /**
     * Parameters map one to one onto SQLiteDatabase.query; a null Selection, GroupBy, Having,
     * OrderBy or Limit leaves out that clause.
     */
    public Cursor ReadData(SQLiteDatabase Db, String Table, String[]ColumnsParam, String Selection, String[]SelectionArgs, String GroupBy, String Having, String OrderBy, String Limit){
        Cursor ColumnsCursor = null;
        try{
            ColumnsCursor=Db.query(Table,ColumnsParam,Selection,SelectionArgs,GroupBy,Having,OrderBy,Limit);
        }
        catch(Exception Err){
            Ci.Record(Err.toString(),context);
        }
        return ColumnsCursor;
    }
    public Cursor ReadData(SQLiteDatabase Db, String SelectSQL){
        Cursor ColumnsCursor = null;
        try{
            // No bind arguments are passed, so any values must already be written into SelectSQL.
            ColumnsCursor=Db.rawQuery(SelectSQL, null);
        }
        catch(Exception Err){
            Ci.Record(Err.toString(), context);
        }
        return ColumnsCursor;
    }
    public long InsertData(SQLiteDatabase Db, String Table, String[]ColumnsParam, String[]ColumnsValue){
        long RowID=0;
        try{
            ContentValues Args=new ContentValues();
            // Columns and values pair by index, so ColumnsValue must be at least as long as
            // ColumnsParam; every value is stored as a string.
            for(int i=0;i<ColumnsParam.length;i++){
                Args.put(ColumnsParam[i], ColumnsValue[i]);
            }
            // insert returns the new row ID, or -1 when the row cannot be added.
            RowID=Db.insert(Table, null, Args);
        }
        catch(Exception Err){
            Ci.Record(Err.toString(),context);
        }
        return RowID;
    }
    public long UpdateData(SQLiteDatabase Db, String Table, String[]ColumnsParam, String[]ColumnsValue, String Selection, String[]SelectionArgs){
        long RowCount=0;
        try{
            ContentValues Args=new ContentValues();
            for(int i=0; i<ColumnsParam.length; i++){
                Args.put(ColumnsParam[i], ColumnsValue[i]);
            }
            // Returns how many rows matched Selection; a null Selection updates every row.
            RowCount=Db.update(Table, Args, Selection, SelectionArgs);
        }
        catch(Exception Err){
            Ci.Record(Err.toString(),context);
        }
        return RowCount;
    }
    public int DeleteData(SQLiteDatabase Db, String Table, String Selection, String[] SelectionArgs){
        int RowCount=0;
        try{
            // A null Selection deletes every row.
            RowCount=Db.delete(Table, Selection, SelectionArgs);
        }
        catch(Exception Err){
            Ci.Record(Err.toString(),context);
        }
        return RowCount;
    }
    /**
     * Collects the first column's value from each row, one row per slot. The array has a slot for
     * each row and at least one for each column; unused slots stay null.
     */
    public String[] SelectDataArray(SQLiteDatabase Db, String Table, String[]ColumnsParam, String Selection, String[]SelectionArgs){
        String[]ColumnsValue=new String[ColumnsParam.length];
        try{
            Cursor ColumnsCursor = Db.query(Table, ColumnsParam, Selection, SelectionArgs, null, null, null, null);
            // With 3 names in ColumnsParam and 1 matching row, the array has 3 slots and only slot
            // 0 is filled; with 1 name and 5 rows, it has 5 slots.
            ColumnsValue=new String[Math.max(ColumnsValue.length, ColumnsCursor.getCount())];
            int i=0;
            while(ColumnsCursor.moveToNext()){
                // Only ColumnsParam[0] is read; the other requested columns are fetched but
                // ignored.
                ColumnsValue[i]=ColumnsCursor.getString(ColumnsCursor.getColumnIndex(ColumnsParam[0]));
                i++;
            }
            ColumnsCursor.close();
        }
        catch(Exception Err){
            Ci.Record(Err.toString(),context);
        }
        return ColumnsValue;
    }
    public int SelectDataCount(SQLiteDatabase Db, String Table, String[]ColumnsParam, String Selection, String []SelectionArgs){
        int RowCount=0;
        try{
            Cursor ColumnsCursor=Db.query(Table, ColumnsParam, Selection, SelectionArgs, null, null, null, null);
            // The count comes from the query's rows, so ColumnsParam only has to name valid
            // columns.
            RowCount=ColumnsCursor.getCount();
            ColumnsCursor.close();
        }
        catch(Exception Err){
            Ci.Record(Err.toString(),context);
        }
        return RowCount;
    }
    public Boolean TableIsExist(SQLiteDatabase Db, String Table){
        Boolean Result=false;
        int Count=0;
        try{
            String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
            // The name is trimmed and bound as a parameter, and the type filter limits the match
            // to tables.
            Cursor ColumnsCursor=Db.rawQuery(sql,new String[]{Table.trim()});
            if(ColumnsCursor.moveToNext()){
                Count=ColumnsCursor.getInt(0);
                if(Count>0){
                    Result=true;
                }
            }
            ColumnsCursor.close();
            // The caller's database is closed here, so it must be reopened before any further use.
            Db.close();
        }
        catch(Exception Err){
            // Any error, including a null Table, answers false without logging.
            Result=false;
        }
        return Result;
    }
}
