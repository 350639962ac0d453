/*
 * Reads Freebox channels from an encrypted database named by a string resource and turns each row
 * into a ChaineFreebox. The category, filter, group and default getters only build a where clause
 * and then delegate to getListeChainesWhereAvecNum. Every clause requires isActif=1 and either a
 * non-empty stream URL or TNT exclusivity. The shared method queries the chaine table ordered by
 * ordre then numCanal, and returns the channels together with a map from num to idApiFreebox.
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

public class BddChainesFreebox extends BddChaines {
    private Context context;
    public ToolsLog log = new ToolsLog("BddChainesFreebox", ToolsLog.NIVEAU_DEBUG_VVV);
    private String mdp = "FREEBOX_DB_PASSWORD";

    public BddChainesFreebox(Context context)
    {
        super();
        this.context = context;

        // SQLCipher's native libraries are loaded before the helper is created, because opening an
        // encrypted database needs them.
        SQLiteDatabase.loadLibs(context);

        cipherDatabaseHelper = DbCipher3HelperInstanciable.getUneInstance(this.context, this.context.getResources().getString(R.string.base_chaines_freebox), mdp, 2);
    }

    // Double les guillemets d'une valeur inseree entre guillemets dans la clause where
    private static String echapperGuillemets(String valeur)
    {
        // Null passes through unchanged, and callers then concatenate it as the text null; for
        // example a"b becomes a""b, which keeps the quote inside the double-quoted value.
        return valeur == null ? null : valeur.replace("\"", "\"\"");
    }

    public ListeMediasAvecListeNum getListeChainesCategorie1AvecNum(String categorie)
    {
        // Same base filter as the default list, plus an exact match on categorie1.
        String strWhere = "(urlLd <> \"\" OR urlSd <> \"\" OR urlHd<> \"\" OR urlTnt<> \"\" OR urlTntHd<> \"\" OR isExclusifTnt = 1) AND isActif=1 AND categorie1 = \""+echapperGuillemets(categorie)+"\" AND categorie1 is not null";

        return getListeChainesWhereAvecNum(strWhere);
    }

    public ListeMediasAvecListeNum getListeChainesFiltreeAvecNum(String filtre)
    {
        // Only urlLd, urlSd and urlTnt count here, not urlHd or urlTntHd. The label matches
        // case-insensitively anywhere, while the channel number matches as a text prefix, so
        // filtre 2 finds channels 2, 20 and 201 and any label containing 2.
        String strWhere = "(urlLd <> \"\" OR urlSd <> \"\" OR urlTnt<> \"\" OR isExclusifTnt = 1) AND isActif=1 AND (upper(libelle) LIKE upper(\"%"+echapperGuillemets(filtre)+"%\") OR cast(numCanal as text) LIKE \""+echapperGuillemets(filtre)+"%\")";

        return getListeChainesWhereAvecNum(strWhere);
    }

    public ListeMediasAvecListeNum getListeChainesGroupeAvecNum(String groupe)
    {
        // Same base filter as the default list, plus an exact match on groupe.
        String strWhere = "(urlLd <> \"\" OR urlSd <> \"\" OR urlHd<> \"\" OR urlTnt<> \"\" OR urlTntHd<> \"\" OR isExclusifTnt = 1) AND isActif=1 AND groupe = \""+echapperGuillemets(groupe)+"\" AND groupe is not null";

        return getListeChainesWhereAvecNum(strWhere);
    }

    /**
     * Retourne la liste des chaines freebox actives
     *
     * @return listeMedias
     */
    @Override
    public ListeMediasAvecListeNum getListeChainesParDefautAvecNum()
    {
        // A channel is listed only if it is active and has at least one non-empty URL column or is
        // TNT-exclusive.
        String strWhere = "(urlLd <> \"\" OR urlSd <> \"\" OR urlHd<> \"\" OR urlTnt<> \"\" OR urlTntHd<> \"\" OR isExclusifTnt = 1) AND isActif=1";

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

        // A null or closed database yields null rather than an empty list, so callers must handle
        // both.
        if (db == null)
            return null;

        if (!db.isOpen())
            return null;

        String[] columns = {"numChaine", "idApiFreebox", "numCanal", "libelle", "version", "isActif", "urlLd", "urlSd","urlHd", "urlTnt", "urlTntHd", "isBouquetTnt","isExclusifTnt", "refListeM3u", "isPayante", "isTvByCanal", "ordre", "idApiFreebox","categorie1","isFixeCategorie1","categorie2","groupe"};
        // Rows come back ordered by ordre and then numCanal; each value below is read by column
        // name, so the position of a name in columns does not matter.
        cursor = db.query("chaine", columns, strWhere, null, null, null, "ordre,numCanal");
        cursor.moveToLast();
        // With no rows the cursor is already past the end, so the loop is skipped and empty
        // collections are returned.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            numItem++;
            // numChaine and libelle go to the constructor; libelle is assigned again below from
            // the same column.
            media = new ChaineFreebox(context, cursor.getInt(cursor.getColumnIndex("numChaine")), cursor.getString(cursor.getColumnIndex("libelle")));

            ((ChaineFreebox)media).numCanal = cursor.getInt(cursor.getColumnIndex("numCanal"));
            ((ChaineFreebox)media).channel = cursor.getString(cursor.getColumnIndex("idApiFreebox"));
            ((ChaineFreebox)media).libelle = cursor.getString(cursor.getColumnIndex("libelle"));
            ((ChaineFreebox)media).isActif = cursor.getInt(cursor.getColumnIndex("isActif")) == 1;

            ((ChaineFreebox)media).isBouquetTnt = cursor.getInt(cursor.getColumnIndex("isBouquetTnt")) == 1;

            ((ChaineFreebox)media).isExclusifTnt = cursor.getInt(cursor.getColumnIndex("isExclusifTnt")) == 1;

            ((ChaineFreebox)media).isPayante = cursor.getInt(cursor.getColumnIndex("isPayante")) == 1;

            ((ChaineFreebox)media).isTvByCanal = cursor.getInt(cursor.getColumnIndex("isTvByCanal")) == 1;

            ((ChaineFreebox)media).setUrlLd(cursor.getString(cursor.getColumnIndex("urlLd")));
            ((ChaineFreebox)media).setUrlSd(cursor.getString(cursor.getColumnIndex("urlSd")));
            ((ChaineFreebox)media).setUrlHd(cursor.getString(cursor.getColumnIndex("urlHd")));
            ((ChaineFreebox)media).setUrlTnt(cursor.getString(cursor.getColumnIndex("urlTnt")));
            ((ChaineFreebox)media).setUrlTntHd(cursor.getString(cursor.getColumnIndex("urlTntHd")));

            ((ChaineFreebox)media).refListeM3u = cursor.getString(cursor.getColumnIndex("refListeM3u"));

            ((ChaineFreebox)media).ordre = cursor.getInt(cursor.getColumnIndex("ordre"));
            ((ChaineFreebox)media).ordre2 = ((ChaineFreebox)media).numCanal;

            ((ChaineFreebox)media).idApiFreebox = cursor.getString(cursor.getColumnIndex("idApiFreebox"));

            ((ChaineFreebox)media).categorie1 = cursor.getString(cursor.getColumnIndex("categorie1"));
            // Null categories and group become empty strings, so every returned channel has
            // non-null categorie1, categorie2 and groupe.
            if(((ChaineFreebox)media).categorie1==null)
                ((ChaineFreebox)media).categorie1 = "";

            ((ChaineFreebox)media).isFixeCategorie1 = cursor.getInt(cursor.getColumnIndex("isFixeCategorie1")) == 1;

            ((ChaineFreebox)media).categorie2 = cursor.getString(cursor.getColumnIndex("categorie2"));
            if(((ChaineFreebox)media).categorie2==null)
                ((ChaineFreebox)media).categorie2 = "";

            ((ChaineFreebox)media).groupe = cursor.getString(cursor.getColumnIndex("groupe"));
            if(((ChaineFreebox)media).groupe==null)
                ((ChaineFreebox)media).groupe = "";

            listeMedias.add(media);
            // The LinkedHashMap keeps first-insertion order. A second row with the same num
            // overwrites the idApiFreebox but keeps the original position, while both rows stay in
            // listeMedias.
            listeNums.put(((ChaineFreebox)media).num, ((ChaineFreebox)media).idApiFreebox);

            cursor.moveToNext();
        }
        // Only the cursor is closed here; the database handle is left to the helper and closeDb.
        cursor.close();

        log.d(ToolsLog.NIVEAU_DEBUG_V, "getListeChainesWhereAvecNum", "nb: " + numItem);

        return new ListeMediasAvecListeNum(listeNums, listeMedias);
    }


}
