package com.lannelor.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * DbCipher3Helper for SqlCipher (net.sqlcipher)
 * 
 * Example(in Activity class):
 * DbCipher3Helper DBHelper = DbCipher3Helper.getInstance(this, dbName, dbPassword, dbVersion);
 * SQLiteDatabase db = DBHelper.getReadableDatabase();
 */
public class DbCipher3Helper extends SQLiteOpenHelper {
    /**
     * Singleton that copies a prebuilt SQLCipher database from assets on first use and opens it
     * with the stored password.
     */
    public ToolsLog log = new ToolsLog("DbCipher3Helper", ToolsLog.NIVEAU_DEBUG_VVV);

    private static String NOM_CLASSE = "DbCipher3Helper";

    private String mdp; //PW Database
    private String path; // Chemin vers votre base de données
    private String name; //Database name
    private int version = 1; //Version Database
    private Context mContext; //Application Context

    private static DbCipher3Helper instance = null; //Instance of the database helper

    private DbCipher3Helper(Context context, String name, int version, SQLiteDatabaseHook hook) {
        // The name reaches the open helper here; getInstance fills the other fields right after
        // construction.
        super(context, name, null, version, hook);
        mdp = "";
        path = "";
        this.name = "";
    }


    /**
     * Test if database exist
     */
    private boolean checkDataBase() {
        // Path is dataDir plus "/databases/" plus the name, e.g. "/data/data/pkg/databases/a.db"
        // for name "a.db".
        File dbFile = new File(instance.path + instance.name);

        return dbFile.exists();
    }

    /**
     * Copie votre base de données se trouvant dans le dossier asset et la copie dans la
     * base de données par défaut de votre smartphone
     * */
    private void copyDataBase() throws IOException {

        //Ouvre votre BD en tant que fichier entrant
        InputStream dbinputstream  = instance.mContext.getAssets().open(this.name);
        //Chemin vers votre BD fraîchement créée sur votre smartphone
        String newFilePath = path + name;
        //Ouvre cette base de donnée comme fichier sortant
        OutputStream dboutputstream  = new FileOutputStream(newFilePath);

        //Transfert de bytes dans le fichier de sortie
        byte[] buffer = new byte[1024];
        int length;

        // Copies 1024 bytes at a time; read returns -1 at end of stream, which ends the loop.
        while ((length = dbinputstream.read(buffer))>0) {
            dboutputstream.write(buffer, 0, length);
        }

        //Fermeture des fichiers
        dboutputstream.flush();
        dbinputstream.close();
        dboutputstream.close();
    }

    /***
     * Cree une nouvelle base de données vide et tentative pour la réécrire avec notre BD
     * */
    private void createDataBase() throws IOException {

        //Test si la base de données existe déjà

        if(!checkDataBase()){
            //Si la base de données n'existe pas alors...
            // Cela permet de créer la base de données dans le dossier par défaut
            instance.getReadableDatabase(mdp);
            //puis appel la fonction copyDataBase()
            copyDataBase();

            // Closing drops the connection opened before the copy, so the next open reads the
            // copied file.
            this.close();
        }
    }



    /**
     * Call this method first
     * @param context Your ApplicationContext
     * @param dbName Your Name of your sqlciphered database (must exist!)
     * @param dbPassword Your Password
     * @return Singleton Instance of DbCipher3Helper
     */
    public static synchronized DbCipher3Helper getInstance(final Context context, String dbName, String dbPassword, int version) {
        // Only the first call's arguments count; later calls return the existing instance whatever
        // name, password or version they pass.
        if (instance == null) {
            SQLiteDatabaseHook hook = new SQLiteDatabaseHook() {
                @Override
                public void preKey(SQLiteDatabase database) {}

                // Runs once the key is set. These cipher settings must match those used to encrypt
                // the asset file, or it cannot be read.
                @Override
                public void postKey(SQLiteDatabase database) {
                    //Parametres de chiffrement de la base
                    database.rawExecSQL("PRAGMA cipher_page_size = 1024; PRAGMA kdf_iter = 64000; PRAGMA cipher_hmac_algorithm = HMAC_SHA1; PRAGMA cipher_kdf_algorithm = PBKDF2_HMAC_SHA1;");
                }
            };

            PackageManager manager = context.getPackageManager();
            PackageInfo info = null;

            try {
                info = manager.getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                ToolsLog.e(NOM_CLASSE, "getInstance", "Erreur getPackageInfo : "+e.getMessage());
                e.printStackTrace();
            }


            instance = new DbCipher3Helper(context, dbName, version, hook);
            instance.mContext = context;
            instance.name = dbName;
            instance.mdp = dbPassword;
            instance.version = version;
            // path ends with "/" so the name is appended directly.
            instance.path = info.applicationInfo.dataDir + "/databases/";

            // A failed copy is only logged; the instance is still returned.
            try {
                instance.createDataBase();
            } catch (IOException e) {
                ToolsLog.e(NOM_CLASSE, "getInstance", "Erreur createDataBase : "+e.getMessage());
                e.printStackTrace();
            }
        }
        return instance;
    }

    /**
     * Use this if instance is generate (context, dbName, dbPassword)
     * @return Singleton Instance of DbCipher3Helper or null
     */
    public static synchronized DbCipher3Helper getInstance() {

        // Retrieval only: returns null until the four-argument getInstance has run.
        if (instance == null) {
            ToolsLog.e(NOM_CLASSE, "getInstance", "getInstance() sans arguments ne peut pas etre utilise pour creer l'instance (uniquement pour la recupere apres)");

            return null;
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {}

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}


    @Override
    public synchronized void close() {
        super.close();
    }

    /**
     * Maj la base de données
     * */
    public void maj(){
        try {
            //On appelle simplement la méthode qui copie la base de donnée
            instance.getReadableDatabase(mdp);
            copyDataBase();

            this.close();
        } catch (IOException mIOException) {
            log.e("maj", "Erreur : "+mIOException.getMessage());
            mIOException.printStackTrace();
        }
    }


    /**
     * Opens the database with its password
     * @return SQLiteDataBase Object
     */
    public SQLiteDatabase getReadableDatabase() {
        // Opens with the password kept from getInstance, so callers never pass it again.
        return this.getReadableDatabase(mdp);
    }
}
