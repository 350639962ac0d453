/*
 * Checks that the database managers copy the packaged database and open it. The copied file is
 * read back with the platform SQLite classes through premiereChaine, and the libelle of channel 1
 * is compared with the expected name. DBHelper, BddManager and BddManagerCrypt2 are each checked
 * to reach the table, even when a second manager exists for another file. Two further tests check
 * that BddManagerCrypt and BddManagerCrypt2 close a database handle they opened before copying.
 */
package com.lannelor.medias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CopieBasesTest {

    /**
     * Every test uses this file name, which premiereChaine resolves through getDatabasePath.
     */
    private static final String BASE = "tv2crypt-d.s3db";

    /** Libelle de la chaine 1 dans le fichier de la base du nom donne. */
    private static String premiereChaine(Context contexte, String nom) {
        // Opened read-only with the platform class, so the copied file must be readable as a plain
        // SQLite database.
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
                contexte.getDatabasePath(nom).getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("SELECT libelle FROM chaine WHERE numChaine = 1", null);
        // The result of moveToFirst is not checked; if channel 1 is missing, getString throws and
        // the test fails.
        c.moveToFirst();
        String libelle = c.getString(0);
        c.close();
        db.close();
        return libelle;
    }

    @Test
    public void dbHelperCopieLaBaseAuPremierLancement() throws Exception {
        Context contexte = RuntimeEnvironment.getApplication();
        DBHelper aide = new DBHelper(contexte);
        aide.createDatabase();
        assertTrue(aide.openDataBase());
        assertEquals("TF1", premiereChaine(contexte, BASE));
    }

    @Test
    public void deuxGestionnairesGardentChacunSaBase() throws Exception {
        Context contexte = RuntimeEnvironment.getApplication();
        BddManager chaines = new BddManager(contexte, BASE);
        // A second manager for another file is created before createDataBase, so the copy must
        // still go to BASE.
        new BddManager(contexte, "autre.s3db");
        chaines.createDataBase();
        assertEquals("TF1", premiereChaine(contexte, BASE));

        // The BddManagerCrypt2 pair then starts with BASE missing and autre.s3db present, and
        // openDataBase must still find channel 1 in BASE.
        contexte.deleteDatabase(BASE);
        contexte.openOrCreateDatabase("autre.s3db", 0, null).close();
        BddManagerCrypt2 chaines2 = new BddManagerCrypt2(contexte, BASE, "");
        new BddManagerCrypt2(contexte, "autre.s3db", "");
        chaines2.openDataBase();
        Cursor c = chaines2.bdd.query("chaine", new String[]{"libelle"}, "numChaine = 1", null, null, null, null);
        c.moveToFirst();
        assertEquals("TF1", c.getString(0));
        c.close();
    }

    @Test
    public void majFermeLaBaseOuverteAvantLaCopie() {
        BddManagerCrypt gestionnaire = new BddManagerCrypt(RuntimeEnvironment.getApplication(), BASE, "");
        // getBdd opens the database before maj, and maj must leave that handle closed.
        SQLiteDatabase ouverte = gestionnaire.getBdd();
        gestionnaire.maj();
        assertFalse(ouverte.isOpen());
    }

    @Test
    public void premiereCopieFermeLaBaseOuverte() {
        // The one-element array lets the anonymous subclass store the handle it opens; the test
        // needs the constructor alone to call getReadableDatabase, and that handle must be closed
        // once the constructor returns.
        final SQLiteDatabase[] ouverte = new SQLiteDatabase[1];
        new BddManagerCrypt2(RuntimeEnvironment.getApplication(), BASE, "") {
            @Override
            public synchronized SQLiteDatabase getReadableDatabase(String mdp) {
                return ouverte[0] = super.getReadableDatabase(mdp);
            }
        };
        assertFalse(ouverte[0].isOpen());
    }
}
