/*
 * Turns raw programme-guide responses from ApiEpg into EpgItem lists, per-channel maps and
 * per-category buckets, then hands them to an EpgFreeboxListener. The constructor receives the
 * channel-number to channel-reference map, builds ApiEpg with an inner listener, fixes the
 * category labels, and issues a first "now" request. "Now" responses go through traiteEpgNowBrut,
 * which keeps only the programmes airing at that instant. A timestamp batch starts with
 * recupererEpgTimeStampMultiples: it resets the batch state, sends one request per timestamp
 * tagged with the first one, merges the matching responses, and runs traiteEpgTimeStampBrut once
 * the expected count has arrived.
 */
package com.lannelor.epg;

import com.lannelor.freebox.ApiEpg;
import com.lannelor.freebox.EpgItemApiFreebox;
import com.lannelor.tools.EpgItem;
import com.lannelor.tools.ToolsLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * The public maps below are replaced, not cleared, by the init methods, so a caller that keeps an
 * old reference keeps the previous contents.
 */
public class EpgFreebox {

    /**
     * Channel number to the item found airing at the last "now" processing; entries are
     * overwritten but never removed, so a channel with no current programme keeps its previous
     * item.
     */
    public Map<Integer, EpgItem> epgNowParChaine;

    // Tag de log (associe le log a la classe)
    public ToolsLog log = new ToolsLog("EpgFreebox", ToolsLog.NIVEAU_DEBUG_VVV);

    private String urlFreebox = "http://mafreebox.freebox.fr";

    /** Objet qui gere l'acces à l'Api de la Freebox */
    public ApiEpg apiEpg = null;
    /** Objet (interface) qui sera appelé lors de la réception des données */
    public EpgFreeboxListener listener = null;

    /**
     * Copied into apiEpg.versionApi when ApiEpg is created; setVersionApiFreebox updates both so
     * they stay equal.
     */
    public String apiFreebox = "v5";

    private Map<Integer, Map<Date, EpgItem>> epgNowEtSuivantsParChaine;

    /**
     * Channel number to start date to item, pre-filled with one empty map per channel known at
     * construction; never cleared between batches, and an item with the same start date replaces
     * the earlier one.
     */
    private Map<Integer, Map<Date, EpgItem>> epgTimeStampParChaine;

    /**
     * Kept as passed in, not copied; its entries drive every processing loop, and its values are
     * the keys looked up in the raw api maps.
     */
    private Map<Integer, String> listeRefChaineDeToutesLesChaines;

    public Map<Integer, String> listeRefChaineQuiOntUnEpgNow;

    /**
     * Timestamps of the current batch; its size is the number of accepted responses awaited before
     * processing.
     */
    public List<Long> listeTimeStampEpgMultiple;
    /**
     * Reference tag of the current batch (its first timestamp); responses carrying another tag are
     * ignored; reset to 0 between batches.
     */
    public long timeStampEnCours;

    /**
     * Last raw "now" response, kept so refreshSimple can recompute the current programmes without
     * a new request.
     */
    public Map<String, Map<String, EpgItemApiFreebox>> epgNowBrut;

    /**
     * Merged raw responses of the current batch, keyed by channel reference then item key; null
     * until the first accepted response, whose map is adopted as is.
     */
    public Map<String, Map<String, EpgItemApiFreebox>> epgTimeStampMultiples;

    /**
     * Accepted responses counted for the current batch; compared with
     * listeTimeStampEpgMultiple.size().
     */
    public int nbTimeStampMultiplesTraites = 0;

    // ////////////////////////////////////////
    // listes des categories
    private Map<Integer, String> listeCategoriesDansApiNow;
    private Map<Integer, String> listeCategoriesDansApiTimeStamp;

    /** Catégories retenues : libellé -> numéros de catégorie de l'api */
    private Map<String, List<Integer>> listeCategoriesDemandees;

    /**
     * Label to a list of single-entry maps (channel number to item); rebuilt at every "now"
     * processing with one list per requested label, even when it stays empty.
     */
    public Map<String, List<Map<Integer, EpgItem>>> epgNowParCategorie;

    /**
     * Same layout as epgNowParCategorie, filled from the timestamp batches.
     */
    public Map<String, List<Map<Integer, EpgItem>>> epgTimeStampParCategorie;

    /**
     * Order matters here: the channel map must be stored before initEpgParTimeStamp reads it, and
     * listeCategoriesDemandees must be filled before the two category inits iterate it.
     */
    public EpgFreebox(Map<Integer, String> listeRefChaineDeToutesLesChaines) {

        this.listeRefChaineDeToutesLesChaines = listeRefChaineDeToutesLesChaines;

        // Objet qui gere l'acces à l'Api de la Freebox
        initApiEpgFreebox();

        // Epg en cours par chaine
        epgNowParChaine = new HashMap<Integer, EpgItem>();

        initEpgParTimeStamp();

        listeCategoriesDansApiNow = new HashMap<Integer, String>();
        listeCategoriesDansApiTimeStamp = new HashMap<Integer, String>();
        // Each api category number appears under one label only, so getCategorie has a single
        // answer whatever the HashMap iteration order.
        listeCategoriesDemandees = new HashMap<String, List<Integer>>();
        List<Integer> listeTmp = null;

        // Séries
        listeTmp = new ArrayList<Integer>();
        listeTmp.add(3);
        listeCategoriesDemandees.put("Séries", listeTmp);

        // Films
        listeTmp = new ArrayList<Integer>();
        listeTmp.add(1);
        // Two api numbers share the "Films" label; getCategorie returns "Films" for either 1 or 2.
        listeTmp.add(2);
        listeCategoriesDemandees.put("Films", listeTmp);

        // Actu
        listeTmp = new ArrayList<Integer>();
        listeTmp.add(20);
        listeCategoriesDemandees.put("Actu", listeTmp);

        // Musique
        listeTmp = new ArrayList<Integer>();
        listeTmp.add(7);
        listeTmp.add(13);
        listeCategoriesDemandees.put("Musique", listeTmp);

        // Divertissement
        listeTmp = new ArrayList<Integer>();
        listeTmp.add(9);
        listeTmp.add(12);
        listeTmp.add(14);
        listeTmp.add(24);
        listeCategoriesDemandees.put("Divertissement", listeTmp);

        // Jeunesse
        listeTmp = new ArrayList<Integer>();
        listeTmp.add(16);
        listeCategoriesDemandees.put("Jeunesse", listeTmp);

        // Doc
        listeTmp = new ArrayList<Integer>();
        listeTmp.add(5);
        listeCategoriesDemandees.put("Doc", listeTmp);

        // Sport
        listeTmp = new ArrayList<Integer>();
        listeTmp.add(19);
        listeCategoriesDemandees.put("Sport", listeTmp);

        // Magazine
        listeTmp = new ArrayList<Integer>();
        listeTmp.add(10);
        listeCategoriesDemandees.put("Magazine", listeTmp);

        // Map qui va contenir des epg par catégorie (epgNowParCategorie)
        initEpgNowParCategorie();

        initEpgTimeStampParCategorie();

        log.e("constr", "recupererEpgNow HOLDE pour tests");
        // This first request goes out before setEpgFreeboxListener can have been called; if ApiEpg
        // answers while listener is still null, the maps are updated but no listener is told.
        apiEpg.recupererEpgNow();
    }

    /**
     * Linear scan of the requested labels; returns the label whose list holds the number, else
     * null. For example 12 gives "Divertissement", 4 gives null, and such an item then only goes
     * into the per-channel maps.
     */
    private String getCategorie(Integer numCategorie) {
        for (Map.Entry<String, List<Integer>> entry : listeCategoriesDemandees.entrySet()) {
            if (entry.getValue().contains(numCategorie))
                return entry.getKey();
        }
        return null;
    }

    /**
     * The null guard keeps a single ApiEpg; its listener translates each raw api callback into
     * processing here and, where present, a call on listener.
     */
    private void initApiEpgFreebox() {

        // Si deja instancié, on reste sur la meme instance
        if (apiEpg != null)
            return;

        apiEpg = new ApiEpg();
        apiEpg.versionApi = apiFreebox;
        apiEpg.setApiEpgListener(new ApiEpg.ApiEpgListener() {

            @Override
            public void echecRecupListeEpgNow() {
                log.e("echecRecupListeEpgNow", "");

                if (listener != null)
                    listener.echecRecupListeEpgNow();
            }

            @Override
            public void epgDetailsCharge(EpgItemApiFreebox epgItemApiFreebox) {
                // A null detail item is only logged; listener is not called in that case.
                if (epgItemApiFreebox != null) {
                    epgItemApiFreebox.display();
                    if (listener != null)
                        listener.epgDetailsCharge(convertirEnEpgItem(epgItemApiFreebox));
                } else {
                    log.e("epgDetailsCharge", "epgItemApiFreebox == null");
                }
            }

            /**
             * Appellée par l'api freebox quand l'api a remonté une liste de EPG
             * appelée par "recupererEpgNow"
             */
            @Override
            public void listeEpgNowChargee(Map<String, Map<String, EpgItemApiFreebox>> resApiNow) {

                // Récup des données brutes
                epgNowBrut = resApiNow;

                // The raw map is stored before processing so refreshSimple can reuse it even if
                // processing throws.
                traiteEpgNowBrut(resApiNow);

            }

            @Override
            public void listeEpgNowPasChargee() {
                if (listener != null)
                    listener.listeEpgNowPasChargee();
            }

            @Override
            public void listeEpgPourLaChaineChargee(int numChaine, Map<String, EpgItemApiFreebox> epgItemApiFreebox) {

                // The per-channel list is converted and sorted by traiteEpgChaineBrut before
                // reaching listener; a null list is only logged.
                if (epgItemApiFreebox != null) {
                    // Traitement des données brutes
                    if (listener != null)
                        listener.listeEpgPourLaChaineChargee(numChaine, traiteEpgChaineBrut(numChaine, epgItemApiFreebox));

                } else {
                    log.e("Constr/ApiEpgListener - listeEpgPourLaChaineChargee", "numChaine : " + numChaine + " - liste == null");
                }
            }

            // Nothing is counted here, so a batch is processed only after the required number of
            // successful responses.
            @Override
            public void listeEpgTimeStampPasChargee(long timestamp) {
            }

            @Override
            public void listeEpgTimeStampChargee(long timestamp, Map<String, Map<String, EpgItemApiFreebox>> resApiTimeStampMultiples,
                    long timeStampNow) {

                log.d(ToolsLog.NIVEAU_DEBUG_V, "Constr/ApiEpgListener - listeEpgTimeStampChargee",
                        "#TIMESCROLL timeStampRef : " + timeStampNow);

                // Seules les réponses du timestamp en cours sont prises en compte
                if (timeStampNow == timeStampEnCours) {

                    // initialisation de la map
                    if (epgTimeStampMultiples == null)
                        epgTimeStampMultiples = resApiTimeStampMultiples;

                    // ajout au map deja présente
                    else {

                        for (Map.Entry<String, Map<String, EpgItemApiFreebox>> entry : resApiTimeStampMultiples.entrySet()) {

                            // numchaineString
                            String keyMain = entry.getKey();
                            Map<String, EpgItemApiFreebox> valueMain = entry.getValue();

                            // Merge by channel reference; putAll means an item key present in two
                            // responses keeps the later one.
                            if (epgTimeStampMultiples.get(keyMain) == null)
                                epgTimeStampMultiples.put(keyMain, valueMain);
                            else
                                epgTimeStampMultiples.get(keyMain).putAll(valueMain);

                        }

                    }

                    // With three timestamps the third accepted response triggers
                    // traiteEpgTimeStampBrut; because the test is >=, any further accepted
                    // response with the same tag would trigger it again.
                    nbTimeStampMultiplesTraites++;

                    log.d(ToolsLog.NIVEAU_DEBUG_V, "Constr/ApiEpgListener - listeEpgTimeStampChargee", "#TIMESCROLL timeStamp : "
                            + timestamp + " - nbTimeStampMultiplesTraites : " + nbTimeStampMultiplesTraites);

                    log.d(ToolsLog.NIVEAU_DEBUG_V, "Constr/ApiEpgListener - listeEpgTimeStampChargee", "#TIMESCROLL timeStamp : "
                            + timestamp + " - listeTimeStampEpgEpgMultiple.size() : " + listeTimeStampEpgMultiple.size());

                    log.d(ToolsLog.NIVEAU_DEBUG_V, "Constr/ApiEpgListener - listeEpgTimeStampChargee", "#TIMESCROLL timeStamp : "
                            + timestamp + " - resApiTimeStampMultiples.size() : " + epgTimeStampMultiples.size());

                    // On attend d'avoir toutes les réponses
                    if (nbTimeStampMultiplesTraites >= listeTimeStampEpgMultiple.size()) {
                        log.d(ToolsLog.NIVEAU_DEBUG_V, "Constr/ApiEpgListener - listeEpgTimeStampChargee",
                                "#TIMESCROLL On déclenche le traitement de l'enssemble (traiteEpgTimeStampBrut)");
                        traiteEpgTimeStampBrut(timeStampNow, epgTimeStampMultiples);
                    }

                } else {
                    log.d(ToolsLog.NIVEAU_DEBUG_V, "Constr/ApiEpgListener - listeEpgTimeStampChargee",
                            "#TIMESCROLL la rep ne fait pas partie du timestamp cible " + timestamp);
                }
            }

        });
    }

    /**
     * Replaces the map with one empty list per requested label, so the entries of the previous
     * "now" processing are dropped.
     */
    private void initEpgNowParCategorie() {

        // init epgNowParCategorie
        epgNowParCategorie = new HashMap<String, List<Map<Integer, EpgItem>>>();

        for (Map.Entry<String, List<Integer>> entry : listeCategoriesDemandees.entrySet())
            epgNowParCategorie.put(entry.getKey(), new LinkedList<Map<Integer, EpgItem>>());

    }

    /**
     * Run only from the constructor; channels added to the channel map later get no map here.
     */
    private void initEpgParTimeStamp() {
        epgTimeStampParChaine = new HashMap<Integer, Map<Date, EpgItem>>();

        for (Map.Entry<Integer, String> entry : listeRefChaineDeToutesLesChaines.entrySet()) {
            epgTimeStampParChaine.put(entry.getKey(), new HashMap<Date, EpgItem>());
        }
    }

    /**
     * Replaces the map with empty lists at the start of every timestamp processing.
     */
    private void initEpgTimeStampParCategorie() {

        // init epgTimeStampParCategorie
        epgTimeStampParCategorie = new HashMap<String, List<Map<Integer, EpgItem>>>();

        for (Map.Entry<String, List<Integer>> entry : listeCategoriesDemandees.entrySet())
            epgTimeStampParCategorie.put(entry.getKey(), new LinkedList<Map<Integer, EpgItem>>());

    }

    public void recupererEpgNow() {
        apiEpg.recupererEpgNow();
    }

    /**
     * Compares seconds: if the last fetch was at 1000 s, at 1500 s (not above 1600) the stored raw
     * data is reprocessed, and at 1700 s a new request is sent. Below ten minutes with no raw data
     * yet, nothing happens.
     */
    public void refreshSimple() {

        // Si la derniere recup de l'epg Now date de plus de 10 min
        if (System.currentTimeMillis() / 1000 > apiEpg.tsDerniereRecupEpgNow + 60 * 10) {
            recupererEpgNow();
        } else {
            // On recalcule les epg (Now et Next) avec epgNowBrut (deja présent)
            if (epgNowBrut != null)
                traiteEpgNowBrut(epgNowBrut);
        }
    }

    public void recupererEpgChaine(int numChaine, String refChaine, Long timestamp) {
        apiEpg.recupererEpgChaine(numChaine, refChaine, timestamp);
    }

    /**
     * The details request uses the item already in epgNowParChaine; the list request follows
     * whether or not a current item was found.
     */
    public void recupererEpgChaineDetails(int numChaine, String refChaine, Long timestamp) {

        recupererEpgDetails(numChaine);
        recupererEpgChaine(numChaine, refChaine, timestamp);
    }

    /**
     * No request is sent for a channel that has no current item yet.
     */
    public void recupererEpgDetails(int numChaine) {
        EpgItem epgCible = epgNowParChaine.get(numChaine);

        if (epgCible != null)
            apiEpg.recupererEpgDetails(epgCible.fbx_id(), numChaine, epgCible.idEpg);
    }

    public void setVersionApiFreebox(String version) {
        apiFreebox = version;
        apiEpg.versionApi = version;
    }

    /**
     * Null in gives null out. The image path is prefixed with the base URL only when it is longer
     * than 5 characters; a null or short path such as "abc" gives "".
     */
    private EpgItem convertirEnEpgItem(EpgItemApiFreebox epg) {
        if (epg == null)
            return null;
        EpgItem mon = new EpgItem(epg.numChaine, epg.getDateDeb(), epg.getDateFin(), epg.getCategorie(), epg.getLibelle());
        mon.idEpg = epg.idEpg;
        mon.libelleSec = epg.getLibelleSec();
        mon.urlImage = epg.getUrlImage() != null && epg.getUrlImage().length() > 5 ? urlFreebox + epg.getUrlImage() : "";
        mon.setFbx_id(epg.getId());
        mon.fbx_date = epg.getDateTimestamp();
        mon.desc = epg.getDescription();
        mon.descCourte = epg.getDescriptionCourte();
        mon.numSaison = epg.season_number;
        mon.numEpisode = epg.episode_number;

        return mon;
    }

    /**
     * Sets numChaine on each raw item (the raw objects are changed), converts it, and adds a
     * placeholder EpgItem(numChaine) when nothing was converted. On an exception the items built
     * so far are still sorted and returned; the sort uses EpgItem's natural order.
     */
    private List<EpgItem> traiteEpgChaineBrut(int numChaine, Map<String, EpgItemApiFreebox> epgItemsApiFreebox) {
        LinkedList<EpgItem> listeEpgItems = new LinkedList<EpgItem>();
        EpgItem monEpgItem;
        Boolean found = false;

        try {
            if (epgItemsApiFreebox != null) {
                EpgItemApiFreebox epgItem;
                // Lecture des données
                for (Map.Entry<String, EpgItemApiFreebox> entry : epgItemsApiFreebox.entrySet()) {

                    epgItem = entry.getValue();

                    epgItem.numChaine = numChaine;

                    monEpgItem = convertirEnEpgItem(epgItem);
                    listeEpgItems.add(monEpgItem);
                    found = true;
                }
            }

            if (!found) {
                monEpgItem = new EpgItem(numChaine);
                listeEpgItems.add(monEpgItem);
            }
        } catch (Exception e) {
            log.e("traiteEpgChaineBrut", "erreur - " + e.getMessage());
        }

        // Tri de la liste des émissions
        Collections.sort(listeEpgItems);

        return listeEpgItems;
    }

    /**
     * Loops over the known channels, not over the response keys, so every channel gets either its
     * current items or a placeholder, including channels absent from the response.
     */
    private void traiteEpgNowBrut(Map<String, Map<String, EpgItemApiFreebox>> resApiNow) {
        LinkedList<EpgItem> listeEpgItems = new LinkedList<EpgItem>();

        EpgItem monEpgItem;

        // A single instant is used for every channel so all the checks agree.
        Date now = new Date();

        // Raz epgNowParCategorie
        initEpgNowParCategorie();

        try {

            for (Map.Entry<Integer, String> entry : listeRefChaineDeToutesLesChaines.entrySet()) {

                // Récupérations des données brutes
                int numChaine = entry.getKey();
                String refChaine = entry.getValue();

                Map<String, EpgItemApiFreebox> chaine = resApiNow.get(refChaine);

                Boolean found = false;

                if (chaine != null) {
                    for (Map.Entry<String, EpgItemApiFreebox> entry2 : chaine.entrySet()) {

                        EpgItemApiFreebox epgItemApiFreebox = entry2.getValue();

                        epgItemApiFreebox.numChaine = numChaine;

                        // On ne retient que les épisodes en cours
                        if ((epgItemApiFreebox.getDateDeb().compareTo(now) <= 0) && (epgItemApiFreebox.getDateFin().after(now))) {

                            monEpgItem = convertirEnEpgItem(epgItemApiFreebox);
                            listeEpgItems.add(monEpgItem);
                            epgNowParChaine.put(numChaine, monEpgItem);

                            String categorie = getCategorie(epgItemApiFreebox.getNumCategorie());

                            if (categorie != null) {
                                // One single-entry map per programme, so a channel can appear
                                // several times in the same category list.
                                Map<Integer, EpgItem> epgNowParCategorie2 = new HashMap<Integer, EpgItem>();
                                epgNowParCategorie2.put(numChaine, monEpgItem);
                                epgNowParCategorie.get(categorie).add(epgNowParCategorie2);
                            }

                            listeCategoriesDansApiNow.put(epgItemApiFreebox.getNumCategorie(),
                                    epgItemApiFreebox.getCategorie());

                            found = true;
                        }
                    }
                }
                if (!found)
                    listeEpgItems.add(new EpgItem(numChaine));
            }

            // listener receives the list only after the whole loop; an exception logs and skips
            // the call, leaving the maps partly updated.
            if (listener != null)
                listener.listeEpgNowChargee(listeEpgItems);

        } catch (Exception e) {
            log.e("traiteEpgNowBrut", "erreur - " + e.getMessage());
        }

    }

    /**
     * Synchronized on this instance. It keeps every item whose end is after the current time, not
     * after the batch timestamp, so programmes already running and future ones are both kept.
     */
    private synchronized void traiteEpgTimeStampBrut(long timeStampNow,
            Map<String, Map<String, EpgItemApiFreebox>> resApiEpg) {

        LinkedList<EpgItem> listeEpgItemsTimeStamp = new LinkedList<EpgItem>();

        EpgItem monEpgItem;

        Date now = new Date();

        // Raz epgTimeStampParCategorie
        initEpgTimeStampParCategorie();

        try {

            Map<String, EpgItemApiFreebox> chaine;
            EpgItemApiFreebox epgItemApiFreebox;

            for (Map.Entry<Integer, String> entry : listeRefChaineDeToutesLesChaines.entrySet()) {

                // Récupérations des données brutes
                int numChaine = entry.getKey();
                String refChaine = entry.getValue();
                chaine = resApiEpg.get(refChaine);

                if (chaine != null) {
                    for (Map.Entry<String, EpgItemApiFreebox> entry2 : chaine.entrySet()) {

                        epgItemApiFreebox = entry2.getValue();

                        epgItemApiFreebox.numChaine = numChaine;

                        if (epgItemApiFreebox.getDateFin().after(now)) { // l'épisode n'est pas encore terminé

                            monEpgItem = convertirEnEpgItem(epgItemApiFreebox);
                            listeEpgItemsTimeStamp.add(monEpgItem);
                            // Keyed by start date, so processing the same programme again
                            // overwrites it instead of adding a duplicate.
                            epgTimeStampParChaine.get(numChaine).put(epgItemApiFreebox.getDateDeb(), monEpgItem);

                            String categorie = getCategorie(epgItemApiFreebox.getNumCategorie());

                            if (categorie != null) {
                                Map<Integer, EpgItem> epgTimeStampParCategorie2 = new HashMap<Integer, EpgItem>();
                                epgTimeStampParCategorie2.put(numChaine, monEpgItem);
                                epgTimeStampParCategorie.get(categorie).add(epgTimeStampParCategorie2);
                            }

                            listeCategoriesDansApiTimeStamp.put(epgItemApiFreebox.getNumCategorie(),
                                    epgItemApiFreebox.getCategorie());
                        }
                    }
                }
            }

            log.d(ToolsLog.NIVEAU_DEBUG_VVV, "traiteEpgTimeStampBrut",
                    "#TIMESCROLL callback - listeEpgItemsTimeStamp.size() : " + listeEpgItemsTimeStamp.size());

            if (listener != null) {

                log.d(ToolsLog.NIVEAU_DEBUG_VVV, "traiteEpgTimeStampBrut",
                        "#TIMESCROLL mCallback.listeEpgTimeStampChargee...");
                // listeEpgTimeStampChargee2 carries no data and is always called just before the
                // list is handed over with the batch tag.
                listener.listeEpgTimeStampChargee2();

                log.d(ToolsLog.NIVEAU_DEBUG_VVV, "traiteEpgTimeStampBrut", "#TIMESCROLL mCallback : "
                        + listener.toString());
                listener.listeEpgTimeStampChargee(timeStampNow, listeEpgItemsTimeStamp);

            } else
                log.d(ToolsLog.NIVEAU_DEBUG_ERR, "traiteEpgTimeStampBrut", "#TIMESCROLL mCallback est null");

        } catch (Exception e) {
            log.e("traiteEpgTimeStampBrut", "erreur - " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Returns null for a channel that has never had a current programme.
     */
    public EpgItem getEpgItemNow(int numChaine) {
        return epgNowParChaine.get(numChaine);
    }

    /**
     * Returns a view of the channel's inner map, so later timestamp processing shows through in
     * the returned collection.
     */
    public Collection<EpgItem> getEpgTimeStampPourLaChaine(Integer numChaine) {
        return epgTimeStampParChaine.get(numChaine).values();
    }

    /**
     * permet d'indiquer le listener (interface) à appeler lors du retour des données
     * 
     * @param listener
     */
    public void setEpgFreeboxListener(EpgFreeboxListener listener) {
        this.listener = listener;
    }

    /**
     * Sum of the list sizes over all labels; since getCategorie gives one label per item, each
     * stored programme is counted once.
     */
    public int sizeEpgNowParCategorie() {
        int compteur = 0;
        for (Map.Entry<String, List<Map<Integer, EpgItem>>> entry : epgNowParCategorie.entrySet())
            compteur += entry.getValue().size();

        return compteur;
    }

    public int sizeEpgTimeStampParCategorie() {
        int compteur = 0;
        for (Map.Entry<String, List<Map<Integer, EpgItem>>> entry : epgTimeStampParCategorie.entrySet())
            compteur += entry.getValue().size();

        return compteur;
    }

    /**
     * The TreeSet compares by idEpg() only: items with equal ids keep the first one added, and the
     * result is ordered by id, not by time. For example, ids b, a, b give the items with a then
     * the first b.
     */
    public LinkedList<EpgItem> removeDuplicates(LinkedList<EpgItem> listeAvecDoublon) {

        TreeSet<EpgItem> set = new TreeSet<EpgItem>(new Comparator<EpgItem>() {
            @Override
            public int compare(EpgItem first, EpgItem second) {
                log.d(ToolsLog.NIVEAU_DEBUG_VVV, "removeDuplicates/compare",
                        first.libelle + " <> " + second.libelle);

                if (first.idEpg().equals(second.idEpg())) {
                    log.d(ToolsLog.NIVEAU_DEBUG_VVV, "removeDuplicates/compare", "Identiques");
                    return 0;
                }

                log.d(ToolsLog.NIVEAU_DEBUG_VVV, "removeDuplicates/compare", "Differents");
                return first.idEpg().compareTo(second.idEpg());
            }

        });

        set.addAll(listeAvecDoublon);

        LinkedList<EpgItem> listeSansDoublon = new LinkedList<EpgItem>(set);
        return listeSansDoublon;
    }

    /**
     * Permet d'appeler l'api des EPG pour un timestamp
     * 
     * @param timeStampSec
     */
    public void recupererEpgTimeStamp(long timeStampSec) {
        timeStampEnCours = timeStampSec;
        log.d(ToolsLog.NIVEAU_DEBUG_V, "recupererEpgTimeStamp", "#TIMESCROLL timeStampEpgEnCours = "
                + timeStampEnCours);

        List<Long> listeTimeStamps = new LinkedList<Long>();
        listeTimeStamps.add(timeStampSec);
        recupererEpgTimeStampMultiples(listeTimeStamps);
    }

    /**
     * Order: reset the batch state, store the list, take the first timestamp as the tag, then send
     * each request. With [1000, 1600, 2200], three requests are tagged 1000. An empty list leaves
     * the tag at 0 and sends nothing.
     */
    public void recupererEpgTimeStampMultiples(List<Long> listeTimeStamp) {

        // remise à zero de la map des liste Epg par chaine
        razEpgTimeStampMultiples();

        // Initialisation
        listeTimeStampEpgMultiple = listeTimeStamp;

        // Seul le premier timestamp sert de référence
        boolean premier = false;
        for (Long timeStampSec : listeTimeStamp) {

            if (!premier) {
                timeStampEnCours = timeStampSec;
                log.d(ToolsLog.NIVEAU_DEBUG_V, "recupererEpgTimeStamp", "#TIMESCROLL timeStampEpgEnCours = "
                        + timeStampEnCours);
                premier = true;
            }
            apiEpg.recupererEpgTimeStamp(timeStampSec, timeStampEnCours);

        }

    }

    /**
     * After this reset, replies from a previous batch are ignored unless that batch had the same
     * first timestamp.
     */
    public void razEpgTimeStampMultiples() {
        log.d(ToolsLog.NIVEAU_DEBUG_V, "razEpgTimeStampMultiples", "#TIMESCROLL");
        timeStampEnCours = 0;
        epgTimeStampMultiples = null;
        nbTimeStampMultiplesTraites = 0;

    }

    /**
     * Implemented by the caller and registered through setEpgFreeboxListener; each method is
     * called only when listener is not null.
     */
    public interface EpgFreeboxListener {

        /**
         * appelée en cas d'erreur de récupération de la liste EPG
         */
        void echecRecupListeEpgNow();

        /**
         * appelée par l'api lorsque la récup de la liste des epg est valide
         * 
         * @param listeEpgNow
         */
        void listeEpgNowChargee(List<EpgItem> listeEpgNow);

        void listeEpgNowPasChargee();

        void epgDetailsCharge(EpgItem epg);

        void listeEpgPourLaChaineChargee(int numChaine, List<EpgItem> liste);

        void listeEpgTimeStampChargee(long timestampSec, List<EpgItem> listeEpgNow);

        void listeEpgTimeStampChargee2();
    }

}
