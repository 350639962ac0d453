/*
 * Keeps the channel catalogue loaded from BddChainesFreebox, indexes it by channel number, and
 * derives filtered views by search text, category, group, availability and favourites.
 * getListeChainesAvecListeNum fills listeChaines and mapToutesChaines; getChaine, the text and
 * group filters and setDisponibiliteChaines need them loaded first, while number lookups load them
 * lazily. Favourites live in the user preference "chainesFavorites" as comma-separated channel
 * numbers and are read back through the map, so numbers of unknown channels drop out.
 * setDisponibiliteChaines updates availability flags, then notifies the listener.
 */
package com.lannelor.medias;

import android.app.Activity;

import com.lannelor.tools.Media;
import com.lannelor.tools.ToolsLog;
import com.lannelor.tools.ToolsPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ListeChainesFreebox extends ListeChaines<ChaineFreebox> {

    /**
     * Called by setDisponibiliteChaines once availability flags have changed.
     */
    public interface ListeChainesFreeboxListener {
        void listeChanged();
    }

    public ToolsLog log = new ToolsLog("ListeChainesFreebox", ToolsLog.NIVEAU_DEBUG_VV);

    private Activity activity;
    private BddChainesFreebox bdd;

    public ListeChainesFreeboxListener listener;
    public ListeMediasAvecListeNum listeChaines;
    /**
     * Channel number to channel, in load order; rebuilt on every getListeChainesAvecListeNum call
     * and null until the first one.
     */
    private Map<Integer, Media> mapToutesChaines;

    public ListeChainesFreebox(final Activity activity) {
        this.activity = activity;
        bdd = new BddChainesFreebox(activity);
    }

    /**
     * Appends without checking for repeats or an empty start: stored "" becomes ",5" and "5"
     * becomes "5,5"; the reader skips empty tokens and repeats.
     */
    private void ajouterFavoris(final ChaineFreebox chaine) {
        String str = ToolsPreferences.getUserParam(activity, "chainesFavorites");

        str = str + "," + chaine.num;

        ToolsPreferences.setUserParam(activity, "chainesFavorites", str);
    }



    /**
     * Rewrites the preference from the parsed favourites minus this channel, so repeats and
     * unknown numbers vanish and the order becomes ordre then numCanal; stored "7,3,3,99" with 99
     * unknown, removing 7, gives "3".
     */
    private void supprimerFavoris(final ChaineFreebox chaine) {
        String res = "";
        for (final int num : getListeNumChainesFavorites()) {
            if (num != chaine.num) {
                res = res + (res.length() < 1 ? "" : ",") + num;
            }
        }

        ToolsPreferences.setUserParam(activity, "chainesFavorites", res);
    }

    /**
     * The caller sets isFavoris to the wanted state first; this only persists it.
     */
    public void favoris(final ChaineFreebox chaine) {
        if (chaine.isFavoris) {
            ajouterFavoris(chaine);
        } else {
            supprimerFavoris(chaine);
        }
    }

    /**
     * Throws NullPointerException before the map is built; returns null for an unknown number.
     */
    public Media getChaine(final int num) {
        return mapToutesChaines.get(num);
    }

    /**
     * @param str
     * @return Renvoie les chaines connues dont le libellé contient str ou dont le numéro de canal vaut str.
     */
    public ListeMediasAvecListeNum getListeAvecListeNumChainesFiltree(final String str) {
        // Blank input yields null rather than an empty list, so callers must test for null.
        if ((str == null) || str.isEmpty() || str.equalsIgnoreCase("")) {
            return null;
        }
        // Stays 0 for non-numeric text, so only the label clause is used; "12" also matches
        // numCanal 12, while "-3" parses but is searched as text only.
        int numero = 0;
        try {
            numero = Integer.parseInt(str);
        } catch (final NumberFormatException e) {
        } catch (final Exception ex) {
            ex.printStackTrace();
        }

        // apostrophes doublées pour rester dans la chaine SQL
        final String strEchappe = str.replace("'", "''");
        ListeMediasAvecListeNum listeFreeboxAvecNumBdd = null;
        // Recherche par numero et nom.
        if (numero > 0) {
            // Example: "12" builds libelle like '%12%' OR numCanal = 12, and "d'art" builds
            // libelle like '%d''art%'.
            listeFreeboxAvecNumBdd = bdd.getListeChainesWhereAvecNum("libelle like \'%" + strEchappe + "%\' OR numCanal = " + numero);
        } else {
            listeFreeboxAvecNumBdd = bdd.getListeChainesWhereAvecNum("libelle like \'%" + strEchappe + "%\'");
        }

        // On ne garde que les chaines connues
        final ListeMediasAvecListeNum listeFreeboxDispoAvecNumBdd = new ListeMediasAvecListeNum();
        ChaineFreebox chaineFreeboxDispo = null;

        // Rows are swapped for the instances in the map, so flags on loaded channels carry over;
        // rows whose num is not in the map are dropped, and each kept num is paired with its
        // idApiFreebox.
        for (final Media chaineFreeboxBdd : listeFreeboxAvecNumBdd.listeMedias) {
            chaineFreeboxDispo = (ChaineFreebox) mapToutesChaines.get(chaineFreeboxBdd.num);
            if (chaineFreeboxDispo != null) {
                listeFreeboxDispoAvecNumBdd.listeMedias.add(chaineFreeboxDispo);
                listeFreeboxDispoAvecNumBdd.listeNumMedias.put(chaineFreeboxDispo.num, chaineFreeboxDispo.idApiFreebox);
            }
        }
        return listeFreeboxDispoAvecNumBdd;
    }

    /**
     * @param nomCategorie
     * @return Renvoie les chaines dont la categorie 1 ou 2 correspond, ou null si la liste n'est pas chargée.
     */
    public ListeMediasAvecListeNum getListeAvecListeNumChainesParCategorie1(final String nomCategorie) {
        if (listeChaines == null) return null;

        final ListeMediasAvecListeNum listeAvecListeNum = new ListeMediasAvecListeNum();
        ChaineFreebox chaine;

        for (final Media chaineMedia : listeChaines.listeMedias) {
            chaine = (ChaineFreebox) chaineMedia;
            // Case-insensitive match on either category; results keep load order.
            if (chaine.categorie1.equalsIgnoreCase(nomCategorie) || chaine.categorie2.equalsIgnoreCase(nomCategorie)) {
                listeAvecListeNum.listeMedias.add(chaineMedia);
                listeAvecListeNum.listeNumMedias.put(chaine.num, chaine.idApiFreebox);
                log.d(ToolsLog.NIVEAU_DEBUG_VV, "getListeAvecListeNumChainesParCategorie1", nomCategorie + "> " + chaineMedia.libelle);
            }
        }

        return listeAvecListeNum;
    }

    /**
     * Permet d'avoir une liste de chaine et leur num en fonction d'un groupe demandé
     *
     * @param nomGroupe
     * @return ListeMediasAvecListeNum
     */
    public ListeMediasAvecListeNum getListeAvecListeNumChainesPargroupe(final String nomGroupe) {
        final ListeMediasAvecListeNum listeAvecListeNum = new ListeMediasAvecListeNum();
        ChaineFreebox chaine;
        // Has no null check, so listeChaines must already be loaded or this throws
        // NullPointerException.
        for (final Media chaineMedia : listeChaines.listeMedias) {
            chaine = (ChaineFreebox) chaineMedia;
            if (chaine.groupe.equalsIgnoreCase(nomGroupe)) {
                listeAvecListeNum.listeMedias.add(chaineMedia);
                listeAvecListeNum.listeNumMedias.put(chaine.num, chaine.idApiFreebox);
                log.d(ToolsLog.NIVEAU_DEBUG_VV, "getListeAvecListeNumChainesPargroupe", nomGroupe + "> " + chaineMedia.libelle);
            }
        }
        return listeAvecListeNum;
    }

    /**
     * Charge la liste par défaut depuis la base si besoin et reconstruit la map de toutes les chaines.
     *
     * @return la liste telle que chargée depuis la base
     */
    @Override
    public ListeMediasAvecListeNum getListeChainesAvecListeNum() {
        // The database is read only once; later calls reuse the list and only rebuild the map.
        if (listeChaines == null) {
            listeChaines = bdd.getListeChainesParDefautAvecNum();
        }
        // Captured before the fallback, so when the database gives null the method returns null
        // while the field becomes an empty list and the map ends up empty.
        ListeMediasAvecListeNum listeMediasAvecListeNum = listeChaines;
        if (listeMediasAvecListeNum == null) {
            listeChaines = new ListeMediasAvecListeNum();
        }

        // A repeated num keeps its first position in the map but its last channel object.
        mapToutesChaines = new LinkedHashMap<Integer, Media>();
        for (final Media chaineMedia : listeChaines.listeMedias) {
            mapToutesChaines.put(chaineMedia.num, chaineMedia);
        }

        return listeMediasAvecListeNum;
    }

    public List<Media> getListeChainesDepuisListeNumChaines(final List<Integer> listeNumChaine) {
        return getListeChainesDepuisListeNumChaines(listeNumChaine, null);
    }

    public List<Media> getListeChainesDepuisListeNumChaines(final List<Integer> listeNumChaine, final String nomCategorie) {
        return getListeChainesDepuisListeNumChaines(listeNumChaine, nomCategorie, false);
    }

    /**
     * Walks the numbers in the given order, so repeats give repeated entries and an empty input
     * returns an empty list without loading anything. A channel passes if it is available or
     * afficherIndisponibles is set, and if no category is given, its categorie1 matches, or its
     * categorie1 is not fixed.
     */
    public List<Media> getListeChainesDepuisListeNumChaines(final List<Integer> listeNumChaine, final String nomCategorie, final boolean afficherIndisponibles) {
        final List<Media> listeRes = new LinkedList<Media>();
        Media chaine;
        for (final int num : listeNumChaine) {
            // Builds the map on the first number if it does not exist yet.
            if (mapToutesChaines == null) getListeChainesAvecListeNum();
            if (mapToutesChaines != null) {
                chaine = mapToutesChaines.get(num);
                if (chaine != null) {
                    final ChaineFreebox chaineFreebox = (ChaineFreebox) chaine;
                    if ((chaineFreebox.isDisponible || afficherIndisponibles) && (nomCategorie == null || chaineFreebox.categorie1.equalsIgnoreCase(nomCategorie) || !chaineFreebox.isFixeCategorie1)) {
                        listeRes.add(chaine);
                    }
                }
            }
        }

        return listeRes;
    }

    public List<Media> getListeChainesDepuisListeNumChaines(final List<Integer> listeNumChaine, final boolean afficherIndisponibles) {
        return getListeChainesDepuisListeNumChaines(listeNumChaine, null, afficherIndisponibles);
    }

    /**
     * Renvoie la liste des chaines favorites avec leurs numéros.
     *
     * @return ListeMediasAvecListeNum
     */
    public ListeMediasAvecListeNum getListeFavorisAvecListeNumChaines() {
        final List<Integer> listeNumFavorisTries = new LinkedList<Integer>();
        final Map<Integer, String> mapChainesFavorites = new LinkedHashMap<Integer, String>();
        //liste des favoris actuels dans les préférences
        for (final int num : getListeNumChainesFavorites()) {
            try {
                mapToutesChaines.get(num).isFavoris = true;
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }

        // parcours de la map de toutes les chaines
        if (mapToutesChaines == null) getListeChainesAvecListeNum();
        // Favourites come out in catalogue load order, not the ordre and numCanal order, and their
        // number map holds empty strings instead of API ids.
        for (final Map.Entry<Integer, Media> entreeChaine : mapToutesChaines.entrySet()) {
            if (((ChaineFreebox) entreeChaine.getValue()).isFavoris) {
                mapChainesFavorites.put(entreeChaine.getValue().num, "");
                listeNumFavorisTries.add(entreeChaine.getValue().num);
            }
        }

        try {
            // Passing true keeps unavailable favourites in the list.
            return new ListeMediasAvecListeNum(mapChainesFavorites, getListeChainesDepuisListeNumChaines(listeNumFavorisTries, true));
        }
        catch (final Exception e) {
            e.printStackTrace();
        }


        return null;
    }

    /**
     * @return Renvoie la liste des numeros favoris, triée par ordre puis par numéro de canal.
     */
    public List<Integer> getListeNumChainesFavorites() {
        final String str = ToolsPreferences.getUserParam(activity, "chainesFavorites");
        log.d(ToolsLog.NIVEAU_DEBUG_VVV, "getListeNumChainesFavorites", "str : " + str);
        // Example: "5,,3,5,x" splits into five tokens; the empty and non-numeric ones fail to
        // parse and are skipped, and lastIndexOf drops the second 5, giving [5, 3].
        final String[] tableauString = str.split(",");
        final List<Integer> tab = new ArrayList<Integer>();
        for (final String string : tableauString) {
            try {
                final int cc = Integer.parseInt(string);
                if (tab.lastIndexOf(cc) < 0) tab.add(cc);
            } catch (final Exception e) {
            }
        }
        // Resolving through the map drops unknown channels and may load the catalogue.
        final List<Media> listeChaines1 = getListeChainesDepuisListeNumChaines(tab, true);
        // Collections.sort is stable, so channels equal on ordre and numCanal keep their stored
        // order; a cast failure is printed and the pair counts as equal.
        Collections.sort(listeChaines1, new Comparator<Media>() {
            @Override
            public int compare(final Media lhs, final Media rhs) {
                if ((lhs != null) && (rhs != null)) {
                    try {
                        if (lhs.ordre < rhs.ordre) {
                            return -1;
                        } else if (lhs.ordre > rhs.ordre) {
                            return 1;
                        } else if (((ChaineFreebox) lhs).numCanal < ((ChaineFreebox) rhs).numCanal) {
                            return -1;
                        } else if (((ChaineFreebox) lhs).numCanal > ((ChaineFreebox) rhs).numCanal) {
                            return 1;
                        } else {
                            return 0;
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }
                return 0;
            }
        });

        final List<Integer> listeRes = new LinkedList<Integer>();
        try {
            for (final Media chaine : listeChaines1) {
                if (chaine != null) listeRes.add(chaine.num);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        log.d(ToolsLog.NIVEAU_DEBUG_VVV, "getListeNumChainesFavorites", "listeRes.size() : " + listeRes.size());
        return listeRes;
    }

    public boolean isReady() {
        return bdd.isReady();
    }

    /**
     * Cette méthode à pour but de mettre à jour la base des chaines freebox.
     */
    public void mettreAjour() {
        bdd.mettreAjourLaBase();
    }

    /**
     * Vide les favoris s'ils correspondent à l'une des anciennes listes par défaut.
     */
    public void patchV300() {
        //liste des favoris actuels dans les préférences
        String favoris = ToolsPreferences.getUserParam(activity, "chainesFavorites");
        // Commas are stripped on both sides, so the comparison is on digit sequences; a match with
        // any of the three sets empties the favourites.
        favoris = favoris.replaceAll(",", "");
        final String ancienneListeDefaut1 = "1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,28,79,143";
        final String ancienneListeDefaut2 = "1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25";
        final String ancienneListeDefaut3 = "1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,1029,1033,28,1003,118,119,116,123,121,1034,39,79,1036,143,137";
        Boolean restaurer = false;
        restaurer = (favoris.equalsIgnoreCase(ancienneListeDefaut1.replaceAll(",", ""))) ? true : restaurer;
        restaurer = (favoris.equalsIgnoreCase(ancienneListeDefaut2.replaceAll(",", ""))) ? true : restaurer;
        restaurer = (favoris.equalsIgnoreCase(ancienneListeDefaut3.replaceAll(",", ""))) ? true : restaurer;
        if (restaurer) {
            // An empty string is stored, which the next ajouterFavoris turns into a leading comma
            // that the parser skips.
            ToolsPreferences.setUserParam(activity, "chainesFavorites", "");

        }
    }

    @Override
    public void pause() {
        // Only closes the database; the loaded list and map stay in memory.
        bdd.closeDb();
    }

    /**
     * Mise à jour de la disponibilité des chaines à partir de la liste d'ID dispo.
     *
     * @param listeIdChaineDispo
     */
    public void setDisponibiliteChaines(final List<String> listeIdChaineDispo) {
        // Requires listeChaines and the map to be loaded; ids are compared with String equals, so
        // they must match idApiFreebox exactly.
        for (final Media chaineMedia : listeChaines.listeMedias) {
            ((ChaineFreebox) chaineMedia).isDisponible = listeIdChaineDispo.contains(((ChaineFreebox) chaineMedia).idApiFreebox);
        }

        for (final Map.Entry<Integer, Media> chaine : mapToutesChaines.entrySet()) {
            ((ChaineFreebox) chaine.getValue()).isDisponible = (listeIdChaineDispo.contains(((ChaineFreebox) chaine.getValue()).idApiFreebox));
            log.d(ToolsLog.NIVEAU_DEBUG_VV, "setDisponibiliteChaines", ((ChaineFreebox) chaine.getValue()).libelle + " -> " + ((ChaineFreebox) chaine.getValue()).isDisponible);
        }
        // The listener is notified once, after every flag is set.
        if (listener != null) listener.listeChanged();
    }

    public void setListeChainesFreeboxListener(final ListeChainesFreeboxListener listener) {
        this.listener = listener;
    }

    @Override
    public void stop() {
        bdd.closeDb();
    }
}
