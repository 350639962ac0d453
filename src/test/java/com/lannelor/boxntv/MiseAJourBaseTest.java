/*
 * Tests that the channel database is copied again from the asset only when the stored previous
 * version code is below the running one. A row is edited directly in SQLite, then the activity is
 * relaunched twice. With the same stored version the edit must survive. With the stored version
 * set back to 116, the original label must return and 117 must be stored again.
 */
package com.lannelor.boxntv;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MiseAJourBaseTest {

    /**
     * Reads the label of the first entry in the channel category, then takes the activity through
     * pause, stop and destroy, so the next launch goes through creation again.
     */
    private static String premiereChaine(ActivityController<MainActivity> controleur) throws Exception {
        Demarrage.tourner(1);
        String libelle = ListesChainesTest.liste(controleur.get().fragmentsCategories.get("Chaines")).get(0);
        controleur.pause().stop().destroy();
        return libelle;
    }

    @Test
    public void versionPlusRecenteRecopieLaBaseDesChaines() throws Exception {
        ActivityController<MainActivity> controleur = Demarrage.lancer(new Intent());
        MainActivity activite = controleur.get();
        File base = activite.getDatabasePath(activite.getString(com.lannelor.medias.R.string.base_chaines_freebox));
        premiereChaine(controleur);
        // The first launch must already have stored the running version code, which the next
        // launch compares against.
        assertEquals(117, activite.getSharedPreferences("UserInfo", 0).getInt("versionCodePrecedent", 0));

        SQLiteDatabase db = SQLiteDatabase.openDatabase(base.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("UPDATE chaine SET libelle = 'Ancienne TF1' WHERE numChaine = 1");
        db.close();
        assertEquals("meme version : base gardee", "Ancienne TF1", premiereChaine(Demarrage.lancer(new Intent())));

        activite.getSharedPreferences("UserInfo", 0).edit().putInt("versionCodePrecedent", 116).commit();
        assertEquals("nouvelle version : base recopiee de l'asset", "TF1", premiereChaine(Demarrage.lancer(new Intent())));
        assertEquals(117, activite.getSharedPreferences("UserInfo", 0).getInt("versionCodePrecedent", 0));
    }
}
