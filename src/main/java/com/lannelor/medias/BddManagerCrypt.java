/*
 * Installs an encrypted SQLCipher database shipped in the app assets into the app's databases
 * folder and opens it with a password. The constructor resolves the target path, and the hook
 * applies cipher settings after keying. checkDataBase copies the asset only when the file is
 * missing; maj overwrites the file with the asset again. getBdd opens the file readable with the
 * stored password.
 */
package com.lannelor.medias;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lannelor.tools.ToolsLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteOpenHelper;

public class BddManagerCrypt extends SQLiteOpenHelper {
    private SQLiteDatabase bdd;
    private String path;
    private String basePath;
    private String nomBase;
    private String mdp;
    private final Context mContext;
    public ToolsLog log = new ToolsLog("BddManagerCrypt", ToolsLog.NIVEAU_DEBUG_VVV);
    /**
     * Set to true only at the end of checkDataBase, whether or not a copy was needed.
     */
    public boolean isReady = false;

    public BddManagerCrypt(Context context, String nomBases, String mdp) {
        super(context, nomBases, null, 1, new SQLiteDatabaseHook() {
            @Override
            public void preKey(SQLiteDatabase database) {
            }

            @Override
            public void postKey(SQLiteDatabase database) {
                // SQLCipher can read the file only if these cipher settings match the ones used to
                // encrypt the asset.
                database.rawExecSQL("PRAGMA cipher_page_size = 1024; PRAGMA kdf_iter = 64000; PRAGMA cipher_hmac_algorithm = HMAC_SHA1; PRAGMA cipher_kdf_algorithm = PBKDF2_HMAC_SHA1;");
            }
        });
        this.mContext = context;
        nomBase = nomBases;
        this.mdp = mdp;

        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The target path is dataDir, then databases/, then the asset name, so the installed file
        // has the same name as the asset.
        basePath = packageInfo.applicationInfo.dataDir;
        basePath = basePath + "/" + "databases/";
        path = basePath + nomBase;
    }

    // Verifier si la BDD existe, sinon, l'installe
    private void checkDataBase() {
        boolean createDB = false;

        File file = new File(path);
        if(!file.exists()) {
            createDB = true;
            log.w("checkDataBase", "path existe PAS");
        }
        if(createDB)
        {
            // Opening once with the password lets the helper create a file at the target path,
            // which installDataBase then overwrites. The handle is closed first so the copy does
            // not write under an open connection.
            getReadableDatabase(mdp);
            close();
            bdd = null;
            installDataBase();
            close();
            bdd = null;
            // Reopens the copied file with the stored password.
            getBdd();
        }
        isReady = true;
    }

    /**
     * Recopie la base de donnees originale de l'application sous /package_name/databases
     * remplace l'original à chaque mise à jour
     * */
    private void installDataBase()   {

        try {
            //Transfert des donnees de la memoire interne vers les repertoires par defaut
            InputStream myInput = mContext.getAssets().open(nomBase);

            //Ouverture des flux
            OutputStream myOutput = new FileOutputStream(path);

            //Transfert des octets entre les flux
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at the end of the stream, which ends the loop; each pass writes only
            // the bytes actually read.
            while ((length = myInput.read(buffer))>0) {
                myOutput.write(buffer, 0, length);
            }

            //Fermeture des flux
            myOutput.flush();
            myOutput.close();
            myInput.close();
        } catch (IOException e) {
            // Copy failures are logged and not rethrown, so checkDataBase still sets isReady and
            // maj returns normally.
            log.e("installDataBase", "IOException : "+e.getMessage());
            e.printStackTrace();
        }
        catch (Exception e) {
            log.e("installDataBase", "Erreur : " + e.getMessage());
        }
    }

    @Override
    public synchronized void close() {
        // Errors while closing are logged and swallowed, so maj still goes on to the copy.
        try {
            if (bdd != null) {
                bdd.close();
            }
            super.close();
        } catch (Exception e) {
            log.e("close", "Erreur : " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public synchronized SQLiteDatabase getBdd(){
        return this.getReadableDatabase(this.mdp);
    }

    public void maj(){
        // The helper is closed before the asset is copied over the existing file.
        close();
        installDataBase();
    }



}
