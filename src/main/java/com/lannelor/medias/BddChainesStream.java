/*
 * Reads web stream channels from the encrypted streamcrypt.s3db database and builds a ChaineTwitch
 * for each row. Each channel gets its social links, description, keywords and stream URLs. The
 * default getter selects active rows and delegates to getListeChainesWhereAvecNum, which returns
 * the channels with a map keyed by num holding null values.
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

public class BddChainesStream extends BddChaines {
    private ToolsLog log = new ToolsLog("BddChainesStream", ToolsLog.NIVEAU_DEBUG_VVV);
    private String mdp = "LOCAL_DB_PASSWORD";
    private Context context;


    public BddChainesStream(Context context)
    {
        super();
        this.context = context;

        // The native SQLCipher libraries are loaded first because the helper opens an encrypted
        // file.
        SQLiteDatabase.loadLibs(context);

        cipherDatabaseHelper = DbCipher3HelperInstanciable.getUneInstance(this.context, "streamcrypt.s3db", mdp, 2);
    }

    /**
     * Retourne la liste des chaines stream actives
     *
     * @return listeMedias
     */
    @Override
    public ListeMediasAvecListeNum getListeChainesParDefautAvecNum()
    {
        // Unlike the Freebox list, active streams are kept even when every URL column is empty.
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

        // A null or closed database gives null, not an empty list, so callers must check for it.
        if (db == null)
            return null;

        if (!db.isOpen())
            return null;

        // Every column read below must appear in this array. A column left out is not in the
        // cursor, and getColumnIndex gives -1 for it.
        String[] columns = {"numChaine", "libelle", "ordre", "isActif", "isEpg", "isWebTv", "speechLibelle", "twitch", "youtube", "twitter", "facebook", "instagram", "snapchat", "web", "description", "keywords", "urlAuto", "urlLd", "urlSd", "urlHd"};
        cursor = db.query("chaine", // on donne le nom de la table
                columns, // les colonnes à retourner
                strWhere, //Where
                null,
                "ordre,numChaine", // le group by
                null, // pas de having
                null); // pas de order by
        cursor.moveToLast();
        // With no rows the cursor is past the end at once and the loop is skipped.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            numItem++;
            // Unlike the Freebox reader, text and URL columns are stored exactly as read, so
            // database nulls stay null; the description column goes into desc.
            media = new ChaineTwitch(cursor.getInt(cursor.getColumnIndex("numChaine")), cursor.getString(cursor.getColumnIndex("libelle")));

            ((ChaineTwitch)media).ordre = cursor.getInt(cursor.getColumnIndex("ordre"));
            ((ChaineTwitch)media).isActif = cursor.getInt(cursor.getColumnIndex("isActif")) == 1;
            ((ChaineTwitch)media).isEpg = cursor.getInt(cursor.getColumnIndex("isEpg")) == 1;

            ((ChaineTwitch)media).isWebTv = cursor.getInt(cursor.getColumnIndex("isWebTv")) == 1;
            ((ChaineTwitch)media).speechLibelle = cursor.getString(cursor.getColumnIndex("speechLibelle"));
            ((ChaineTwitch)media).twitch = cursor.getString(cursor.getColumnIndex("twitch"));
            ((ChaineTwitch)media).youtube = cursor.getString(cursor.getColumnIndex("youtube"));
            ((ChaineTwitch)media).twitter = cursor.getString(cursor.getColumnIndex("twitter"));
            ((ChaineTwitch)media).facebook = cursor.getString(cursor.getColumnIndex("facebook"));
            ((ChaineTwitch)media).instagram = cursor.getString(cursor.getColumnIndex("instagram"));
            ((ChaineTwitch)media).snapchat = cursor.getString(cursor.getColumnIndex("snapchat"));
            ((ChaineTwitch)media).web = cursor.getString(cursor.getColumnIndex("web"));
            ((ChaineTwitch)media).desc = cursor.getString(cursor.getColumnIndex("description"));
            ((ChaineTwitch)media).keywords = cursor.getString(cursor.getColumnIndex("keywords"));
            ((ChaineTwitch) media).urlAuto = cursor.getString(cursor.getColumnIndex("urlAuto"));
            ((ChaineTwitch) media).urlLd = cursor.getString(cursor.getColumnIndex("urlLd"));
            ((ChaineTwitch) media).urlSd = cursor.getString(cursor.getColumnIndex("urlSd"));
            ((ChaineTwitch) media).urlHd = cursor.getString(cursor.getColumnIndex("urlHd"));

            listeMedias.add(media);
            // Values are null because streams carry no API id. A duplicate num keeps a single map
            // entry in its first position, while both channels stay in listeMedias.
            listeNums.put(((ChaineTwitch)media).num, null);

            cursor.moveToNext();
        }
        // Only the cursor is closed after the loop; the database itself is left to the helper and
        // closeDb.
        cursor.close();

        log.d(ToolsLog.NIVEAU_DEBUG_V, "getListeChainesWhereAvecNum", "nb: " + numItem);

        return new ListeMediasAvecListeNum(listeNums, listeMedias);
    }


}
