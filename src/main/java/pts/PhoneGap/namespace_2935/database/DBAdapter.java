/*
 * Stores text blobs in a single SQLite table named cache, one row per id, through a small private
 * SQLiteOpenHelper. A caller constructs the adapter, calls open() to get a writable database, then
 * uses insert, select, update or delete by row id, and finally close(). All four data methods use
 * the db field set only by open(), so calling them first fails with a NullPointerException.
 */
package pts.PhoneGap.namespace_2935.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.ref.WeakReference;

public class DBAdapter {
    /**
     * The context is also passed straight to the helper in the constructor, so wr.get() there
     * cannot be null.
     */
    private WeakReference<Context> wr;

    /**
     * These ids are plain longs for select, update and delete. With autoincrement, the first
     * insert into a fresh table gets id 1, the next 2, and so on.
     */
    public static final int ROW_HOME = 1;
    public static final int ROW_NEWS = 2;
    public static final int ROW_PDC = 3;
    public static final int ROW_SHOP = 4;
    public static final int ROW_QG = 5;

    public static final String KEY_ID = "id";
    public static final String KEY_CONTENT = "content";
    private static final String TAG = "DBAdapter";

    private static final String DATABASE_NAME = "db_value";
    private static final String TABLE_NAME_CACHE = "cache";
    private static final int DATABASE_VERSION = 1;

    private static final String CREATE_TABLE_CACHE =
            "create table " + TABLE_NAME_CACHE + " (" + KEY_ID
                    + " integer primary key autoincrement, " + KEY_CONTENT
                    + " text not null);";

    private SQLiteDatabase db;

    public DBAdapter(Context ctx) {
        wr = new WeakReference<>(ctx);
        dbHelper = new MyDataBaseHelper(wr.get());
    }

    public DBAdapter open() throws SQLException {
        // getWritableDatabase creates the file and runs onCreate the first time, and can throw if
        // the database cannot be opened.
        db = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        // The null check lets close() run safely even if open() was never called.
        if (db != null) {
            db.close();
        }
        dbHelper.close();
    }

    public long insert(String content) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_CONTENT, content);
        // Returns the new row id, or -1 if SQLite rejects the row; a null content breaks the
        // not-null constraint and gives -1.
        return db.insert(TABLE_NAME_CACHE, null, initialValues);
    }

    public boolean delete(long row) {
        // The id is joined into the WHERE clause as a number. The result is true only if at least
        // one row was removed, so deleting a missing id returns false.
        return db.delete(TABLE_NAME_CACHE, KEY_ID + "=" + row, null) > 0;
    }

    public Cursor select(long row) {
        // Returns a distinct query on the content column for that id. The cursor is empty when no
        // row matches, and the caller must close it.
        return db.query(true, TABLE_NAME_CACHE, new String[]{KEY_CONTENT}, KEY_ID
                + "=" + row, null, null, null, null, null);
    }

    /**
     * 将数据更新
     *
     * @param newData 新内容
     * @param rowId 行标识
     * @return 是否有行被更新
     */
    public boolean update(String newData, long rowId) {
        ContentValues args = new ContentValues();
        args.put(KEY_CONTENT, newData);
        // Returns false when no row has that id; update never creates a row, so a cache row must
        // be inserted before it can be updated.
        return db.update(TABLE_NAME_CACHE, args, KEY_ID + "=" + rowId, null) > 0;
    }

    private static class MyDataBaseHelper extends SQLiteOpenHelper {
        MyDataBaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);

        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // SQLiteOpenHelper calls this only when the database file does not exist yet.
            db.execSQL(CREATE_TABLE_CACHE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS titles");
            onCreate(db);
        }
    }

    private MyDataBaseHelper dbHelper;
}
