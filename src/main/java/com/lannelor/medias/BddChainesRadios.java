/*
 * Reads radio stations from the encrypted radiocrypt.s3db database into ChaineRadio objects. The
 * default getter keeps only active rows and delegates to getListeChainesWhereAvecNum. That method
 * returns the stations plus a map keyed by num whose values are all null, since no API identifier
 * is read.
 */
package com.lannelor.medias;

import android.content.Context;
import android.database.Cursor;

import com.lannelor.tools.DbCipher3HelperInstanciable;
import com.lannelor.tools.Media;
import com.lannelor.tools.ToolsLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

public class BddChainesRadios extends BddChaines {
    private ToolsLog log = new ToolsLog("BddChainesRadios", ToolsLog.NIVEAU_DEBUG_VVV);
    private String mdp = "LOCAL_DB_PASSWORD";
    private Context context;


    public BddChainesRadios(Context context)
    {
        super();
        this.context = context;

        // The native SQLCipher libraries must be loaded before the helper opens the encrypted
        // file.
        SQLiteDatabase.loadLibs(context);

        cipherDatabaseHelper = DbCipher3HelperInstanciable.getUneInstance(this.context, "radiocrypt.s3db", mdp, 2);
    }

    /**
     * Retourne la liste des chaines radios actives
     *
     * @return listeMedias
     */
    @Override
    public ListeMediasAvecListeNum getListeChainesParDefautAvecNum()
    {
        // Only the isActif flag filters radios; no URL column is read or tested.
        String strWhere = "isActif=1";

        return getListeChainesWhereAvecNum(strWhere);
    }

    /**
     * getListeChainesWhereAvecNum
     *
     * @param strWhere Clause where de la requete
     * @return ListeMediasAvecListeNum
     */
    @Override
    public ListeMediasAvecListeNum getListeChainesWhereAvecNum(String strWhere) {
        Cursor cursor;
        ArrayList<Media> listeMedias = new ArrayList<>();
        Map<Integer,String> listeNums = new LinkedHashMap<>();
        String strDebug;
        int numItem=0;
        Media media;

        strDebug = "strWhere "+strWhere;
        log.d(ToolsLog.NIVEAU_DEBUG_V, "ListeMediasAvecListeNum", strDebug.toString());

        SQLiteDatabase db = cipherDatabaseHelper.getReadableDatabase();

        // A null or closed database returns null instead of an empty result.
        if (db == null)
            return null;

        if (!db.isOpen())
            return null;

        String[] columns = {"numChaine", "libelle", "ordre", "isActif", "isEpg"};
        // strWhere is passed as is, so any clause a caller builds must be valid SQL for the chaine
        // table.
        cursor = db.query("chaine", // on donne le nom de la table
                columns, // les colonnes à retourner
                strWhere, //Where
                null,
                "ordre,numChaine", // le group by
                null, // pas de having
                null); // pas de order by
        cursor.moveToLast();
        // With no rows the cursor starts past the end and the loop never runs, giving empty
        // collections.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            numItem++;
            media = new ChaineRadio(cursor.getInt(cursor.getColumnIndex("numChaine")), cursor.getString(cursor.getColumnIndex("libelle")));

            ((ChaineRadio)media).ordre = cursor.getInt(cursor.getColumnIndex("ordre"));
            ((ChaineRadio)media).isActif = cursor.getInt(cursor.getColumnIndex("isActif")) == 1;
            ((ChaineRadio)media).isEpg = cursor.getInt(cursor.getColumnIndex("isEpg")) == 1;

            listeMedias.add(media);
            // Each num becomes a key with a null value. A repeated num keeps one entry in its
            // first position, while listeMedias keeps every row.
            listeNums.put(((ChaineRadio)media).num, null);

            cursor.moveToNext();
        }
        cursor.close();

        log.d(ToolsLog.NIVEAU_DEBUG_V, "getListeChainesWhereAvecNum", "nb: " + numItem);

        return new ListeMediasAvecListeNum(listeNums, listeMedias);
    }


}
