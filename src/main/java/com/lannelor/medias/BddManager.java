package com.lannelor.medias;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.lannelor.tools.ToolsLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Plain SQLite helper that copies a base shipped in the assets into the application databases
 * directory, under the same name.
 */
public class BddManager extends SQLiteOpenHelper {
    public ToolsLog log;
    private String DB_PATH = "/data/data/com.lannelor.boxntv/databases/";
    private String DB_NAME = "tv.s3db";
    private String path = DB_PATH + DB_NAME;
    private SQLiteDatabase myDataBase;
    private final Context myContext;

    /**
     * Constructeur
     * Prend et conserve une reference du contexte d'application passee
     * @param context
     */

    public BddManager(Context context, String nomBases) {
        // Version 1 with empty onCreate and onUpgrade: the tables come only from the copied asset
        // file.
        super(context, nomBases, null, 1);
        log = new ToolsLog("BddManager", ToolsLog.NIVEAU_DEBUG_VVV);
        DB_NAME = nomBases;
        this.myContext = context;

        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        int flags = 0;
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The path is rebuilt from the real data directory, replacing the fixed DB_PATH default.
        DB_PATH = packageInfo.applicationInfo.dataDir + "/databases/";
        path = DB_PATH + DB_NAME;
    }

    /**
     * Cree une base vide et recopie la BDD d'original si la base n'existe pas deja
     * */
    public void createDataBase() throws IOException {
        boolean dbExist;

        File file = new File(path);
        if(!file.exists())
            log.w("createDataBase", "path existe PAS");

        //Vérifier si la bdd existe
        dbExist = checkDataBase();

        if(!dbExist) {
            // getReadableDatabase creates the databases directory and an empty file. It must be
            // closed before copyDataBase overwrites that file.
            try {
                //Creer une base vide, copier la base originale
                getReadableDatabase();
                close();
                copyDataBase();
            } catch (IOException e) {
                log.e( "createDataBase", "IOException" + e.getMessage());
                // The IOException is rethrown as an Error, so handlers that catch only Exception
                // do not stop it.
                throw new Error("Probleme de copie de la base de donnees");
            }
        }
    }

    /**
     * Verifier si la base de donnees existe
     * @return vrai si la BDD existe, faux si elle n'existe pas
     */

    private boolean checkDataBase()
    {
        SQLiteDatabase checkDB = null;
        try
        {
            // A missing or unreadable file throws SQLiteException here, leaving checkDB null and
            // the result false.
            checkDB = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
            if (checkDB != null)
            {
                checkDB.close();
            }
        }
        catch (SQLiteException e)
        {
            log.e("createDataBase", "SQLiteException"+e.getMessage());
            e.printStackTrace();
        }
        return checkDB != null;
    }

    /**
     * Recopie la base de donnees originale de l'application sous /package_name/databases
     * remplace l'original à chaque mise à jour
     * */
    private void copyDataBase() throws IOException
    {
        //Ouvrir une source locale 
        InputStream myInput = myContext.getAssets().open(DB_NAME);

        //Chemin vers la BDD vide à remplir
        String outFileName = path;

        //Ouvrir le fichier vide
        OutputStream myOutput = new FileOutputStream(outFileName);

        //Transfert des bits
        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer))>0) {
            myOutput.write(buffer, 0, length);
        }

        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    /**
     * Ouvre la base
     * */
    public void openDataBase() throws SQLException {
        // Opens only when no handle is held or the held one is closed. A missing file just logs
        // and leaves myDataBase unchanged.
        if (myDataBase == null || !myDataBase.isOpen()) {
            File file = new File(path);
            if(file.exists())
                myDataBase = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
            else
                log.w("openDataBase", "openDataBase - path existe PAS - echec d'ouverture");
        }
    }

    /**
     * Methode de mise a jour de la base
     */

    public void majDataBase() throws IOException
    {
        // Unlike createDataBase, this always overwrites the existing file with the asset copy.
        try {
            //Creer une base vide, copier la base originale
            getReadableDatabase();
            close();
            copyDataBase();
        } catch (IOException e) {
            log.e( "createDataBase", "IOException" + e.getMessage());
            throw new Error("Probleme de copie de la base de donnees");
        }
    }


    /**
     * Fermeture base
     */
    @Override
    public synchronized void close() {
        // Our own handle is closed first, then the helper's.
        if(myDataBase != null) {
            myDataBase.close();
        }
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
