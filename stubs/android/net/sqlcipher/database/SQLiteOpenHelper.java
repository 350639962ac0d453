// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteOpenHelper, not served by any registry here;
// written from this project's callers (DbCipher3Helper*, BddManagerCrypt*, DBHelper).
package net.sqlcipher.database;

import android.content.Context;

/**
 * Opens a database of the app, without encryption: hands on to an android.database.sqlite.SQLiteOpenHelper
 * (same name, version, onCreate/onUpgrade). The password and the hook are accepted and unused.
 * Like an unencrypted SQLCipher database, it keeps a rollback journal (no write-ahead log): the callers
 * copy an asset database over the file the helper has just created.
 */
public abstract class SQLiteOpenHelper {

    private final android.database.sqlite.SQLiteOpenHelper helper;
    private SQLiteDatabase database;

    public SQLiteOpenHelper(Context context, String name,
                            android.database.sqlite.SQLiteDatabase.CursorFactory factory, int version) {
        this(context, name, factory, version, null);
    }

    public SQLiteOpenHelper(Context context, String name,
                            android.database.sqlite.SQLiteDatabase.CursorFactory factory, int version,
                            SQLiteDatabaseHook hook) {
        helper = new android.database.sqlite.SQLiteOpenHelper(context, name, factory, version) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(envelopper(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(envelopper(db), oldVersion, newVersion);
            }
        };
        helper.setWriteAheadLoggingEnabled(false);
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public synchronized SQLiteDatabase getReadableDatabase(String password) {
        return envelopper(helper.getReadableDatabase());
    }

    public synchronized void close() {
        helper.close();
        database = null;
    }

    /** One wrapper per android database opened. */
    private synchronized SQLiteDatabase envelopper(android.database.sqlite.SQLiteDatabase db) {
        if (database == null || database.getAndroidDatabase() != db)
            database = new SQLiteDatabase(db);
        return database;
    }
}
