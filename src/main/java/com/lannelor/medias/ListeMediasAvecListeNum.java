/*
 * Pairs a media list with a map from channel number to a string, which holds the API id or an
 * empty string. The default constructor makes empty insertion-ordered containers; the other keeps
 * the given references without copying.
 */
package com.lannelor.medias;

import com.lannelor.tools.Media;
import com.lannelor.tools.ToolsLog;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ListeMediasAvecListeNum {

    public ToolsLog log = new ToolsLog("ListeMediasAvecListeNum", ToolsLog.NIVEAU_DEBUG_VVV);

    public Map<Integer, String> listeNumMedias;
    public List<Media> listeMedias;

    public ListeMediasAvecListeNum() {
        listeNumMedias = new LinkedHashMap<Integer, String>();
        listeMedias = new LinkedList<Media>();
    }

    public ListeMediasAvecListeNum(final Map<Integer, String> listeNumMedias, final List<Media> listeMedias) {
        this.listeNumMedias = listeNumMedias;
        this.listeMedias = listeMedias;
    }
}
