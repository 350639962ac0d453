// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabaseHook, not served by any registry here;
// written from this project's callers (DbCipher3Helper*, BddManagerCrypt*).
package net.sqlcipher.database;

/**
 * Code to run around the keying of an encrypted database. The replacement does not encrypt, so
 * there is no keying: hooks are accepted and never called (the callers' hooks only set cipher PRAGMAs).
 */
public interface SQLiteDatabaseHook {
    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}
