/*
 * Gives access to an SQLCipher-encrypted SQLite database that ships as an app asset. getInstance
 * keeps one helper per process. createDatabase copies the asset into the app's databases directory
 * when no file exists there yet, and openDataBase then opens that file read-write with the
 * PASSWORD key. The static DB_PATH is filled only by the constructor, so a helper must exist
 * before the path is used. onCreate and onUpgrade do nothing, so schema and data come only from
 * the copied asset at version 1.
 */
package com.lannelor.medias;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import com.lannelor.tools.ToolsLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    public ToolsLog log=new ToolsLog ("DBHelper",ToolsLog.NIVEAU_DEBUG_VVV); // niveau de trace

    public static final String PASSWORD = "<DB_PASSWORD>";

    private static String DB_PATH = "";

    private static String DB_NAME = "tv2crypt-d.s3db";

    private SQLiteDatabase database;

    private Context context;

    private static DBHelper instance;

    /**
     * The first caller's context is kept and later contexts are ignored; synchronized stops two
     * threads from each building a helper.
     */
    public static synchronized DBHelper getInstance (Context context) {

        if (instance == null) {
            instance = new DBHelper(context);
        }
        return instance;
    }

    public DBHelper(Context context) {

        super(context, DB_NAME, null, 1);
        DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }

    public void createDatabase() throws IOException
    {

        boolean dbExist = checkExistingDB();

        if (!dbExist) {
            // Opening once lets the helper create the databases directory and a file, which
            // copyDatabase then overwrites; closing first releases that file.
            this.getReadableDatabase(PASSWORD);
            close();

            try {
                copyDatabase();

            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private boolean checkExistingDB() { //Check deja si la DB est presente

        File file = new File(DB_PATH + DB_NAME);
        return file.exists();

    }

    private void copyDatabase() throws IOException {

        try {
            InputStream stream = context.getAssets().open(DB_NAME);
            String outFileName = DB_PATH + DB_NAME;
            OutputStream output = new FileOutputStream(outFileName);
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, which ends the loop; data is copied at most 1024
            // bytes at a time.
            while ((length = stream.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }
            output.flush();
            output.close();
            stream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }

    }

    public boolean openDataBase() throws SQLiteException {

        String mypath = DB_PATH + DB_NAME;
        database = SQLiteDatabase.openDatabase(mypath, PASSWORD, null, SQLiteDatabase.OPEN_READWRITE);

        // The database is opened read-write with the same PASSWORD constant that was used when
        // creating it.
        return database != null;

    }
}
