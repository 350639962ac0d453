package com.lannelor.medias;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;

import com.lannelor.tools.ToolsLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Opens the SQLCipher database nom with passphrase mdp. If it can't be opened, the asset file of
 * the same name is copied into the app's databases directory.
 */
public class BddManagerCrypt2 extends SQLiteOpenHelper {
	public ToolsLog log = new ToolsLog("BddManager", ToolsLog.NIVEAU_DEBUG_VVV);
	
	private String mdp = "";

	// le dossier dans lequel est stockée la BDD
	private String DB_PATH = "/data/data/com.lannelor.boxntv/databases/";
	private String DB_NAME = "tv.s3db";
	private String path = DB_PATH + DB_NAME;

	public SQLiteDatabase bdd;

	private final Context myContext;

	/**
	 * Constructor Takes and keeps a reference of the passed context in order to
	 * access to the application assets and resources.
	 * 
	 * @param context
	 */
	public BddManagerCrypt2(Context context, String nom, String mdp) {
		// Version 1 with empty onCreate and onUpgrade: the schema comes only from the copied asset
		// file.
		super(context, nom, null, 1, new SQLiteDatabaseHook() {
			@Override
			public void preKey(SQLiteDatabase database) {
			}

			@Override
			public void postKey(SQLiteDatabase database) {
				// Runs after the key is set. These cipher settings must match those the asset file
				// was encrypted with, or every open fails.
				database.rawExecSQL("PRAGMA cipher_page_size = 1024;" +
						" PRAGMA kdf_iter = 64000;" +
						" PRAGMA cipher_hmac_algorithm = HMAC_SHA1;" +
						" PRAGMA cipher_kdf_algorithm = PBKDF2_HMAC_SHA1;");
			}
		});
		this.DB_NAME = nom;
		this.myContext = context;
		this.mdp = mdp;

		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo = null;

		try {
			packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String dataDir = packageInfo.applicationInfo.dataDir;

		DB_PATH = dataDir + "/databases/";
		// path is rebuilt here from the app's data directory; the field default only lasts until
		// this line.
		path = DB_PATH + nom;
		try {
			// Runs in the constructor, so building this object may copy the asset file to disk.
			createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Check if the database already exist to avoid re-copying the file each
	 * time you open the application.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase() {
		SQLiteDatabase checkDB = null;
		try {
			checkDB = SQLiteDatabase.openDatabase(path, mdp,null, SQLiteDatabase.OPEN_READWRITE);
			if (checkDB != null)
				checkDB.close();
		} catch (SQLiteException e) {
			log.e("createDataBase", "SQLiteException" + e.getMessage());
			e.printStackTrace();
		}
		// True only if openDatabase returned a handle. A file that won't open with mdp makes
		// createDataBase copy the asset again.
		return checkDB != null ? true : false;
	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transferring bytestream.
	 * */
	private void copyDataBase() throws IOException {
		// Open your local db as the input stream
		InputStream myInput = myContext.getAssets().open(DB_NAME);
		// Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(path);
		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}
		// Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}

	@Override
	public synchronized void close() {
		// Closes bdd from openDataBase as well as the helper's own database.
		if (bdd != null) {
			bdd.close();
		}
		super.close();
	}

	/**
	 * Creates a empty database on the system and rewrites it with your own
	 * database.
	 * */
	public void createDataBase() throws IOException {
		// If the database does not exist, copy it from the assets.
		File file = new File(path);
		if (!file.exists()) {
			log.w("createDataBase", "path existe PAS");
		}
		
		boolean dbExist = checkDataBase();		
		if (!dbExist) {
			// Make sure we have a path to the file
			try {
				// close() releases the helper's handle before the file is overwritten.
				getReadableDatabase(mdp);
				close();
				copyDataBase();
			} catch (IOException e) {
				log.e("createDataBase", "IOException" + e.getMessage());
				// Rethrown as Error, so callers catching IOException never see a copy failure.
				throw new Error("Probleme de copie de la base de donnees");
			}
		}
	}

	/**
	 * Always copies the asset over the existing file, whatever it holds; createDataBase copies
	 * only when the open check fails.
	 */
	public void majDataBase() throws IOException {
		try {
			getReadableDatabase(mdp);
			close();
			copyDataBase();
		} catch (IOException e) {
			log.e("createDataBase", "IOException" + e.getMessage());
			throw new Error("Probleme de copie de la base de donnees");
		}
	}
	
	@Override
	public void onCreate(SQLiteDatabase database) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

	}

	public void openDataBase() throws SQLException
	{
		// Does nothing if bdd is already open. If the file is missing, bdd keeps its previous
		// value.
		if (bdd==null || !bdd.isOpen())
		{
			File file = new File(path);
			if (file.exists()) {
				bdd = SQLiteDatabase.openDatabase(path, mdp, null, SQLiteDatabase.OPEN_READWRITE);
			}
			else
			{
				log.w("openDataBase", "openDataBase - path existe PAS - echec d'ouverture");
			}
		}
	}
}
