// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase, not served by any registry here;
// written from this project's callers (BddChaines*, BddManagerCrypt*, DBHelper, DbCipher3Helper*).
package net.sqlcipher.database;

import android.content.Context;
import android.database.Cursor;

/**
 * A database, without encryption: every call is handed on to the android.database.sqlite.SQLiteDatabase
 * it wraps. Passwords are accepted and unused.
 */
public class SQLiteDatabase {

    public static final int OPEN_READWRITE = android.database.sqlite.SQLiteDatabase.OPEN_READWRITE;

    private final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** There is no native library to load. */
    public static void loadLibs(Context context) {
    }

    public static SQLiteDatabase openDatabase(String path, String password,
                                              android.database.sqlite.SQLiteDatabase.CursorFactory factory, int flags) {
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, factory, flags));
    }

    /** The android database this one hands on to. */
    android.database.sqlite.SQLiteDatabase getAndroidDatabase() {
        return db;
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public void close() {
        db.close();
    }

    public void rawExecSQL(String sql) {
        db.execSQL(sql);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }
}
