/*
 * Downloads semicolon-separated programme-guide files for the current and the next time slot of
 * the day over HTTP. It parses each line into an EpgItem and keeps only channels passed to the
 * constructor, storing each item in a flat list and in a per-channel list. recupInfosDansFichiers
 * derives the two slot file names from the clock on a worker thread and hands each one to
 * integrerFichierEpg. That method's asynchronous OkHttp callback fills the lists, sorts each
 * channel, rebuilds the per-category view and, for the current slot only, notifies the listener on
 * the main thread. The query methods then filter the stored items against the current time, while
 * majEnCours, fichierEnCours and fichierSuivant are shared between the calling thread, the worker
 * and the callbacks to avoid requesting a slot file already asked for.
 */
package com.lannelor.epg;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Authenticator;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Credentials;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.lannelor.tools.EpgItem;
import com.lannelor.tools.ToolsLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Permet de gerer le fichier EPG telechargeable sur le serveur
 */
public class EpgFichier {

    public ToolsLog log = new ToolsLog("EpgFichier", ToolsLog.NIVEAU_NORMAL);

    /**
     * Implemented by the caller; finDeMaj is posted to the main thread once a current-slot file
     * has been merged into the lists.
     */
    public interface EpgFichierListener {
        void finDeMaj();
    }

    /**
     * May stay null, in which case the end-of-update notification is simply skipped.
     */
    public EpgFichierListener listener;

    public void setEpgFichierListener(EpgFichierListener listener) {
        this.listener = listener;
    }

    /**
     * La liste des epgItems telechargees
     */
    public List<EpgItem> listeEpg;
    /**
     * La liste des epgItems telechargees (par chaine)
     */
    private Map<Integer, List<EpgItem>> epgParChaine;

    /**
     * Les epgItems en cours (par categorie)
     */
    public Map<String, List<Map<Integer, EpgItem>>> epgNowParCategorie;

    private Map<Integer, EpgItem> epgNowParChaine = new LinkedHashMap<>();

    /**
     * Ref vers la liste de toutes les chaines.
     */
    private Map<Integer, String> listeRefChaineDeToutesLesChaines;

    /**
     * La date du dernier lancement de la maj du fichier EPG.
     */
    public Date dateDerniereMaj;

    /**
     * La liste des categories d'emissions demandees
     */
    private Map<String, List<Integer>> listeCategoriesDemandees;

    /**
     * Le fichier EPG en cours
     */
    public String fichierEnCours;
    /**
     * Le fichier EPG Suivant
     */
    public String fichierSuivant;

    /**
     * Boolean à true si la mise à jour se fait en arrière plan
     */
    public volatile boolean majEnCours = false;

    /**
     * Constructeur
     *
     */
    public EpgFichier(Map<Integer, String> listeRefChaineDeToutesLesChaines) {

        // The keys of this map decide which channels get a programme list and which downloaded
        // lines are kept; the map is stored by reference, not copied.
        this.listeRefChaineDeToutesLesChaines = listeRefChaineDeToutesLesChaines;

        // Init de la liste des programmes par chaine :
        epgParChaine = new LinkedHashMap<Integer, List<EpgItem>>();
        // Creating an empty list for every known channel up front lets the parser call
        // epgParChaine.get(idChaine).add without a null check, because lines for other channels
        // are dropped before that call.
        for (Map.Entry<Integer, String> ch : this.listeRefChaineDeToutesLesChaines.entrySet()) {
            epgParChaine.put(ch.getKey(), new LinkedList<EpgItem>());
        }
        log.d(ToolsLog.NIVEAU_DEBUG_V, "Constr", "epgParChaine.size() : " + epgParChaine.size());

        // Maps a category name to the EPG category ids grouped under it; every id listed here
        // appears under one name only, so getCategorie has a single answer. Being a HashMap, its
        // iteration order (and so the order of categories in epgNowParCategorie) is the hash
        // order, not the order of the put calls below.
        listeCategoriesDemandees = new HashMap<String, List<Integer>>();
        List<Integer> listeAssociee;
        // Series
        listeAssociee = new ArrayList<>();
        listeAssociee.add(3);
        listeCategoriesDemandees.put("Séries",listeAssociee);
        // Films
        listeAssociee = new ArrayList<>();
        listeAssociee.add(1);
        listeAssociee.add(2);
        listeCategoriesDemandees.put("Films",listeAssociee);
        // Actu
        listeAssociee = new ArrayList<>();
        listeAssociee.add(20);
        listeCategoriesDemandees.put("Actu",listeAssociee);
        // Musique
        listeAssociee = new ArrayList<>();
        listeAssociee.add(7);
        listeAssociee.add(13);
        listeCategoriesDemandees.put("Musique",listeAssociee);
        // Divertissement
        listeAssociee = new ArrayList<>();
        listeAssociee.add(9);
        listeAssociee.add(12);
        listeAssociee.add(14);
        listeAssociee.add(24);
        listeCategoriesDemandees.put("Divertissement",listeAssociee);
        // Jeunesse
        listeAssociee = new ArrayList<>();
        listeAssociee.add(16);
        listeCategoriesDemandees.put("Jeunesse",listeAssociee);
        // Doc
        listeAssociee = new ArrayList<>();
        listeAssociee.add(5);
        listeCategoriesDemandees.put("Doc", listeAssociee);
        // Sport
        listeAssociee = new ArrayList<>();
        listeAssociee.add(19);
        listeCategoriesDemandees.put("Sport",listeAssociee);
        // Magazines
        listeAssociee = new ArrayList<>();
        listeAssociee.add(10);
        listeCategoriesDemandees.put("Magazine",listeAssociee);

        // Must come after listeCategoriesDemandees is filled, since it creates one empty list per
        // category name found there.
        initEpgNowParCategorie();

        // Must exist before the fetch starts, because the download callback synchronizes on this
        // list and appends to it.
        listeEpg = new LinkedList<EpgItem>();

        // Recupere des epgItems (async)
        if (!majEnCours) recupInfosDansFichiers();

        // Lancer le thread de fond
        lancerThreadMajInfosDansFichier();

    } // Fin constructeur

    /**
     * Linear scan over the category table; for example id 12 returns "Divertissement", while id 0
     * (the default when a line carries no category) or any id not listed returns null, and
     * traiteCategories then leaves the item out.
     */
    private String getCategorie(Integer idCategorie) {
        for (Map.Entry<String, List<Integer>> cat : listeCategoriesDemandees.entrySet()) {
            if(cat.getValue().contains(idCategorie)) return cat.getKey();
        }
        return null;
    }

    /**
     * Downloads one slot file asynchronously and merges it into the lists; isTrancheEnCours says
     * which of fichierEnCours or fichierSuivant this file belongs to, so the right field is set on
     * success or cleared on failure.
     */
    private void integrerFichierEpg(final String nomFichier, final boolean isTrancheEnCours) {

        // The file name is appended to a fixed base address, so it is expected to be a bare name
        // such as the ones built in recupInfosDansFichiers.
        final String strUrl = "https://epg.example/app/005/epg/"+nomFichier;
        log.d(ToolsLog.NIVEAU_DEBUG_VV, "integrerFichierEpg","strUrl : "+strUrl);

        // Request okHttp
        OkHttpClient client = new OkHttpClient();

        // Limits the client to HTTP/1.1 only.
        client.setProtocols(Arrays.asList(Protocol.HTTP_1_1));

        // OkHttp calls authenticate after a 401 challenge and retries with the returned request
        // carrying Basic credentials; authenticateProxy returns null, so a proxy challenge is not
        // answered and its response is passed on as is.
        client.setAuthenticator(new Authenticator() {
            @Override
            public Request authenticate(Proxy proxy, Response response) throws IOException {
                String credential = Credentials.basic("USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER");
                return response.request().newBuilder().header("Authorization", credential).build();
            }

            @Override
            public Request authenticateProxy(Proxy proxy, Response response) throws IOException {
                return null;
            }
        });

        // This header only describes the request; the response body is decoded with Cp1252 below
        // whatever the server declares.
        Request request = new Request.Builder()
                .addHeader("Content-Type", "application/text; charset=Cp1252")
                .url(strUrl)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Request request, IOException e) {
                // Runs on an OkHttp thread; clearing the matching file name makes the next
                // recupInfosDansFichiers run treat the slot as unknown and request it again.
                log.e("integrerFichierEpg/onFailure","error : "+e.getMessage());
                e.printStackTrace();
                if (isTrancheEnCours) {
                    fichierEnCours = "";
                } else {
                    fichierSuivant = "";
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {

                // A non-2xx status is turned into the failure path: the body is closed to free the
                // connection and the file name is cleared as for a network error.
                if (!response.isSuccessful()) {
                    response.body().close();
                    onFailure(response.request(), new IOException("HTTP " + response.code()));
                    return;
                }

                log.d(ToolsLog.NIVEAU_DEBUG_V, "integrerFichierEpg/onResponse - " + nomFichier, "isTrancheEnCours : " + isTrancheEnCours);

                String ligne;
                StringBuffer resultat = new StringBuffer("");
                int nbLignesTraitees = 0;
                int nbLignesNonTraitees = 0;

                BufferedReader in = null;

                try {

                    // Recup le resultat et integre dans listeEpg :
                    InputStream stream = response.body().byteStream();
                    in = new BufferedReader(new InputStreamReader(stream, "Cp1252"));
                    // Reads line by line until end of stream; blank lines are skipped and count as
                    // neither processed nor rejected.
                    ligne = in.readLine();
                    while (ligne != null) {

                        if ((ligne != null) && (!ligne.equals(""))) {

                            try {
                                // Expected fields: channel id, start, end, title, secondary title,
                                // summary, icon URL, then optional category, season, episode,
                                // image URL and second label. A missing mandatory field throws and
                                // the whole line is rejected; note that String.split drops
                                // trailing empty strings, so "1;a;b;c;d;;" yields only five fields
                                // and fails on data[5].
                                String[] data = ligne.split(";");
                                int idChaine = Integer.parseInt(data[0]);
                                String dateDebStr = data[1];
                                // Date de format Ddebut
                                SimpleDateFormat ddebFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                                // Parsed as fourteen digits (year, month, day, hour, minute,
                                // second) in the device time zone; an unparsable date rejects the
                                // line through the outer catch.
                                Date dateDebutDeProg = ddebFormat.parse(dateDebStr);
                                String dateFinStr = data[2];
                                Date dateFinDeProg = ddebFormat.parse(dateFinStr);
                                String libelle = data[3];
                                String libelle_secondaire = data[4];
                                String resume = data[5];
                                String iconeUrl = data[6];
                                // Each optional field falls back to 0 or an empty string when
                                // absent or not numeric, so short lines from older file layouts
                                // are still accepted.
                                int idCategorie = 0;
                                try {
                                    idCategorie = Integer.parseInt(data[7]);
                                } catch (Exception e) {
                                    log.d(ToolsLog.NIVEAU_DEBUG_ERR, "integrerFichierEpg/onResponse", "pas de idCategorie dans le fichier");
                                }
                                int numSaison = 0;
                                try {
                                    numSaison = Integer.parseInt(data[8]);
                                } catch (Exception e) {
                                }
                                int numEpisode = 0;
                                try {
                                    numEpisode = Integer.parseInt(data[9]);
                                } catch (Exception e) {
                                }
                                String urlImage = "";
                                try {
                                    urlImage = data[10];
                                } catch (Exception e) {
                                }
                                String libelle_sec = "";
                                try {
                                    libelle_sec = data[11];
                                } catch (Exception e) {
                                }

                                // On ajoute le programme si la chaine figure
                                // dans la liste des refs (chaines de l'app)
                                if (listeRefChaineDeToutesLesChaines.containsKey(idChaine)) {

                                    // Only the first six values go through the constructor; the
                                    // optional ones are set as fields just after.
                                    EpgItem emissionEpgItem = new EpgItem(
                                            idChaine,           // idChaine
                                            dateDebutDeProg,    // dateDebut
                                            dateFinDeProg,      // dateFin
                                            libelle,            // libelle
                                            libelle_secondaire, // libelle_secondaire
                                            iconeUrl);

                                    // Champs optionnels :
                                    emissionEpgItem.idCategorie = idCategorie;
                                    emissionEpgItem.numSaison = numSaison;
                                    emissionEpgItem.numEpisode = numEpisode;
                                    emissionEpgItem.urlImage = urlImage;
                                    emissionEpgItem.libelleSec = libelle_sec;

                                    // Both collections are written from OkHttp callback threads,
                                    // and the current and next files can be processed at the same
                                    // time, so each append is done under the collection's own
                                    // lock.
                                    synchronized (epgParChaine) {
                                        epgParChaine.get(idChaine).add(emissionEpgItem);
                                    }
                                    synchronized (listeEpg) {
                                        listeEpg.add(emissionEpgItem);
                                    }

                                    nbLignesTraitees++;

                                } else {
                                    // La chaine de l'epgItem n'est pas dans l'appli
                                    log.d(ToolsLog.NIVEAU_DEBUG_ERR, "integrerFichierEpg/onResponse - " + nomFichier, "La chaine " + idChaine + " de l'epgItem " + libelle_secondaire + " (" + iconeUrl + ") n'est pas dans l'app => epgItem ignore");
                                }

                            } catch (Exception e) {
                                // A bad line is logged and counted, and the loop carries on with
                                // the rest of the file.
                                log.e("integrerFichierEpg/onResponse - " + nomFichier, "erreur1 - " + e.getMessage());
                                e.printStackTrace();
                                log.e("integrerFichierEpg/onResponse - " + nomFichier, "erreur - la ligne suivante n'a pas ete traitee :");
                                log.e("integrerFichierEpg/onResponse - " + nomFichier, "ligne :" + ligne);

                                nbLignesNonTraitees++;
                            }
                        }

                        resultat.append(ligne);
                        resultat.append("\n");
                        ligne = in.readLine();
                    } // Fin while

                    // Programmes de chaque chaine dans l'ordre des horaires, quel que soit le fichier arrive en premier
                    synchronized (epgParChaine) {
                        // The current and next slot files can arrive in either order, and
                        // getEpgItemsNowEtSuiv relies on list order to chain the following
                        // programmes, so every channel list is re-sorted by EpgItem's natural
                        // order after each file.
                        for (List<EpgItem> programmes : epgParChaine.values()) Collections.sort(programmes);
                    }

                    // Appel de la méthode pour classer les categories
                    initEpgNowParCategorie();
                    traiteCategories();

                    // Only the current-slot file triggers the listener; the next-slot file just
                    // records its name.
                    if (isTrancheEnCours) {
                        // Maj du nom fichier en cours
                        fichierEnCours = nomFichier;
                        // Signaler la fin de la mise a jour (sur le main thread)
                        Looper looper = Looper.getMainLooper();
                        // A Handler on the main looper moves finDeMaj off the OkHttp thread onto
                        // the UI thread.
                        new Handler(looper).post(new Runnable() {
                            @Override
                            public void run() {
                                if(listener != null) listener.finDeMaj();
                            }
                        });
                    } else {
                        // Maj du nom fichier suivant
                        fichierSuivant = nomFichier;
                    }

                } catch (Exception e) {
                    // Unlike onFailure, a read error here leaves fichierEnCours and fichierSuivant
                    // as recupInfosDansFichiers set them, and whatever lines were already added
                    // stay in the lists.
                    log.e("integrerFichierEpg/onResponse - " + nomFichier, "erreur2 - " + e.getMessage());
                    e.printStackTrace();
                } finally {
                    // Closing the reader also closes the underlying response body stream.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            log.e("integrerFichierEpg/onResponse - " + nomFichier, "erreur3 - " + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }

                if(listeEpg != null){
                    log.d(ToolsLog.NIVEAU_DEBUG_VV, "integrerFichierEpg/onResponse - " + nomFichier, "listeEpg.size() : " + listeEpg.size());
                }else{
                    log.d(ToolsLog.NIVEAU_DEBUG_VV, "integrerFichierEpg/onResponse - " + nomFichier, "listeEpg.size() : null");
                }

                log.d(ToolsLog.NIVEAU_DEBUG_VV, "integrerFichierEpg/onResponse - " + nomFichier, "fin - "+ nbLignesTraitees +" lignes traitees - "+ nbLignesNonTraitees +" lignes non traitees") ;

            } // Fin onResponse

        });

    } // Fin integrerFichierEpg

    /**
     * Lance un thread peu prioritaire (sans traitement)
     */
    private void lancerThreadMajInfosDansFichier(){

        Thread recupInfosDansFichiersThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Aucun traitement
            }
        });
        // Thread peu prioritaire :
        recupInfosDansFichiersThread.setPriority(Thread.MIN_PRIORITY);

        // Lancer le thread
        recupInfosDansFichiersThread.start();

    }

    /**
     * The work runs on a new thread that is started only when majEnCours is false; it computes the
     * current and next slot file names and requests each one unless it is already known.
     */
    void recupInfosDansFichiers(){

        // Verification que l'on a pas traite le fichier actuel ou suivant
        Thread recupInfosDansFichiersThread = new Thread(new Runnable() {
            @Override
            public void run() {

                try{

                    // Choisir quel fichier on prend :
                    String fichierTrancheActuelle = "";
                    String fichierTrancheSuivante = "";
                    String debutHeure ="";

                    // Formatage de la date :
                    Date currentDate = new Date();
                    SimpleDateFormat dateDayEpgFormat = new SimpleDateFormat("yyyyMMdd");
                    SimpleDateFormat dateHourEpgFormat = new SimpleDateFormat("HH");
                    String dateDay = dateDayEpgFormat.format(currentDate);
                    String dateHour = dateHourEpgFormat.format(currentDate);

                    // Hour to slot: 19 and later gives 4, 15 to 18 gives 3, 11 to 14 gives 2, 6 to
                    // 10 gives 1, before 6 gives 0; at 16h the current file is the day followed by
                    // "3.tfp", and the next is "4.tfp".
                    int hour = Integer.parseInt(dateHour);

                    if(hour >= 19){
                        debutHeure = "4";
                    }else if(hour >= 15){
                        debutHeure = "3";
                    }else if(hour >= 11){
                        debutHeure = "2";
                    }else if(hour >= 6){
                        debutHeure = "1";
                    }else{
                        // La nuit
                        debutHeure ="0";
                    }

                    // Avec le fichier :
                    fichierTrancheActuelle = dateDay +""+ debutHeure +".tfp";

                    // Three cases: the current file is already known (nothing to do), it was
                    // fetched earlier as the next slot (just shift the names), or it is unknown
                    // (download it).
                    if(!fichierTrancheActuelle.equals(fichierEnCours)){
                        if(fichierTrancheActuelle.equals(fichierSuivant)){
                            // La tranche 'suivante' est devenue celle du moment
                            fichierEnCours = new String(fichierSuivant);
                            fichierSuivant = "";
                        }else{
                            // Tranche inconnue, mettre à jour
                            fichierEnCours = fichierTrancheActuelle;
                            integrerFichierEpg(fichierTrancheActuelle, true);
                        }
                    }

                    // Config pour la tranche suivante :
                    if(debutHeure.equals("4")){

                        // At slot 4 the next slot is slot 0 of the following day; Calendar handles
                        // month and year rollover, e.g. the last day of a month becomes the first
                        // of the next.
                        Calendar calendrier = Calendar.getInstance();
                        calendrier.setTime(currentDate);
                        calendrier.add(Calendar.DAY_OF_MONTH, 1);
                        currentDate = calendrier.getTime();

                        dateDay = dateDayEpgFormat.format(currentDate);
                        debutHeure = "0";

                    }else if(debutHeure.equals("3")){
                        debutHeure = "4";
                    }else if(debutHeure.equals("2")){
                        debutHeure = "3";
                    }else if(debutHeure.equals("1")){
                        debutHeure = "2";
                    }else if(debutHeure.equals("0")){
                        debutHeure = "1";
                    }

                    // Avec le fichier :
                    fichierTrancheSuivante = dateDay +""+ debutHeure +".tfp";

                    // The next-slot file is requested only when its name differs from the one
                    // already recorded; the name is stored first for the same reason as for the
                    // current slot.
                    if(!fichierTrancheSuivante.equals(fichierSuivant)){
                        fichierSuivant = fichierTrancheSuivante;
                        integrerFichierEpg(fichierTrancheSuivante, false);
                    }

                }catch(Exception e){
                    // Any error (such as a clock parse issue) is logged; majEnCours is still reset
                    // below.
                    log.e("recupInfosDansFichiers", "erreur - "+e.getLocalizedMessage());
                    e.printStackTrace();
                }

                // Plus de recup en cours
                majEnCours = false;
            }
        });

        if (!majEnCours){
            // The launch time is what refresh compares against for its 30-minute rule; the
            // constructor's first call sets it before any other method can read it.
            dateDerniereMaj = new Date();
            majEnCours = true;
            recupInfosDansFichiersThread.start();
        }

    }

    /**
     * Lance la recuperation de donnees dans le fichier telechargeable depuis le serveur
     * (dans un thread separé et asynchrone)
     */
    public void forceMajInfosDansFichier(){
        // recupInfosDansFichiers checks majEnCours again before starting its thread.
        if (!majEnCours){
            recupInfosDansFichiers();
        }
    }

    /**
     *
     * @param idChaine
     * @return L'EpgItem en cours (ou null)
     */
    public EpgItem getEpgItemNow(int idChaine){

        // Returns the first item in the channel's sorted list whose interval contains now, so the
        // earliest-starting match; an unknown channel gives null. If a download appends to the
        // list during the loop, the iterator throws ConcurrentModificationException, which is
        // logged and null is returned.
        EpgItem epgItemActuel = null;
        Date now = new Date();

        try {

            List<EpgItem> listeEpgDeLaChaine = epgParChaine.get(idChaine);

            if(listeEpgDeLaChaine != null){

                for (EpgItem epgItemCourant : listeEpgDeLaChaine) {

                    // The interval is half-open: a programme starting exactly now counts as
                    // current, one ending exactly now does not.
                    if ((epgItemCourant.dateDeb.before(now) || epgItemCourant.dateDeb.equals(now)) && epgItemCourant.dateFin.after(now)) {
                        epgItemActuel = epgItemCourant;
                        break;
                    }

                }

                return epgItemActuel;

            }else{

                return null;

            }
        }catch(ConcurrentModificationException e){
            log.e("getEpgTemsNow","ConcurrentModificationException");
            e.printStackTrace();
        }catch(Exception e){
            log.e("getEpgTemsNow","error "+e.getMessage());
        }
        return null;
    }

    /**
     * Scans the flat list under its lock and returns a new list of every item airing now across
     * all channels; the result is empty when nothing airs or nothing has been downloaded, and null
     * only when an exception is caught.
     */
    public List<EpgItem> getEpgItemsNow(){

        log.d(ToolsLog.NIVEAU_DEBUG_V, "getEpgItemsNow", "...");

        if(listeEpg != null){
            log.d(ToolsLog.NIVEAU_DEBUG_VV, "getEpgItemsNow", "listeEpg.size() : "+ listeEpg.size());
        }else{
            log.d(ToolsLog.NIVEAU_DEBUG_VV, "getEpgItemsNow", "listeEpg.size() : null");
        }

        List<EpgItem> listRes = null;

        try {
            Date now = new Date();
            listRes = new LinkedList<EpgItem>();

            synchronized(listeEpg) {
                for (EpgItem epgItemCourant : listeEpg) {
                    // Null entries are logged and skipped rather than failing the whole scan.
                    if (epgItemCourant != null) {
                        if ((epgItemCourant.dateDeb.before(now) || epgItemCourant.dateDeb.equals(now)) && epgItemCourant.dateFin.after(now)) {
                            listRes.add(epgItemCourant);
                        }
                    } else {
                        log.w("getEpgItemsNow", "epgItem : null");
                    }
                }
            }

            log.d(ToolsLog.NIVEAU_DEBUG_VV, "getEpgItemsNow", "listRes.size() : " + listRes.size());
        }catch(Exception e){
            log.e("getEpgItemsNow","erreur - "+e.getMessage());
            log.w("getEpgItemsNow","listRes == null");
            return null;
        }

        return listRes;

    }

    /**
     * Retourne une liste contenant l'emission actuellement diffusee
     * et jusqu'a 3 emissions qui la suivent directement
     * @param pIdChaine
     * @return
     */
    public List<EpgItem> getEpgItemsNowEtSuiv(int pIdChaine){

        List<EpgItem> listRes;

        try {

            listRes = new LinkedList<EpgItem>();

            // A channel id of zero or below yields an empty list and never triggers a fetch.
            if(pIdChaine > 0){

                Date dateNow = new Date();

                EpgItem epgItemSuiv = null;

                // Boolean pour dire si on a trouve l'emission en cours
                boolean found = false;
                int nbEmissionsSucc = 0;

                try {
                    List<EpgItem> listeEpgDeLaChaine = epgParChaine.get(pIdChaine);

                    if (listeEpgDeLaChaine == null) {
                        log.d(ToolsLog.NIVEAU_DEBUG_V, "getEpgItemsNowEtSuiv", "listeEpgDeLaChaine == null : " + listeEpgDeLaChaine.size());
                        return listRes;
                    }

                    log.d(ToolsLog.NIVEAU_DEBUG_V, "getEpgItemsNowEtSuiv", "listeEpgDeLaChaine.size() : " + listeEpgDeLaChaine.size());
                    log.d(ToolsLog.NIVEAU_DEBUG_V, "getEpgItemsNowEtSuiv", "listeEpgDeLaChaine.toString() : " + listeEpgDeLaChaine.toString());

                    EpgItem epgItemCourantNow = null;
                    EpgItem epgItemCourantSuiv = null;

                    for (EpgItem epgItemCourant : listeEpgDeLaChaine) {

                        if (epgItemCourant.idChaine == pIdChaine) {

                            // Until the current programme is found, each item is either that
                            // programme or a candidate kept as fallback in epgItemSuiv.
                            if (!found) {
                                // La boucle n'a pas encore trouve le programme actuel
                                if ((epgItemCourant.dateDeb.before(dateNow) || epgItemCourant.dateDeb.equals(dateNow)) && epgItemCourant.dateFin.after(dateNow)) {
                                    // L'epgItem En Cours
                                    epgItemCourantNow = epgItemCourant;
                                    found = true;
                                    listRes.add(epgItemCourantNow);
                                } else {
                                    // On garde l'emission a venir la plus tardive rencontree
                                    if (epgItemSuiv != null) {
                                        try {
                                            if (!epgItemCourant.dateDeb.after(dateNow) || !epgItemCourant.dateDeb.after(epgItemSuiv.dateDeb)) {
                                                continue;
                                            }
                                        } catch (Exception e) {
                                            continue;
                                        }
                                    }
                                    epgItemSuiv = epgItemCourant;
                                }
                            } else {
                                // L'emission en cours a deja ete trouvée par la boucle :
                                // on ajoute les emissions qui s'enchainent (3 au maximum)
                                if ((epgItemCourant.dateDeb.equals(epgItemCourantNow.dateFin) && nbEmissionsSucc == 0) || (epgItemCourantSuiv != null && epgItemCourant.dateDeb.equals(epgItemCourantSuiv.dateFin) && nbEmissionsSucc > 0 && nbEmissionsSucc < 3)) {
                                    // L'epg Item suivante
                                    epgItemCourantSuiv = epgItemCourant;
                                    listRes.add(epgItemCourantSuiv);
                                    nbEmissionsSucc++;
                                }
                            }

                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }

                // With no current programme, the single kept candidate is returned alone so the
                // caller still has something to show.
                if(!found && epgItemSuiv != null){
                    // Emission en direct non trouvee
                    listRes.add(epgItemSuiv);
                }

                // Infos trop vieilles, on force update
                if(!found && nbEmissionsSucc < 1){
                    // nbEmissionsSucc can only grow once the current programme is found, so this
                    // fetch is triggered exactly when no current programme exists;
                    // recupInfosDansFichiers ignores it while an update is already running.
                    recupInfosDansFichiers();
                }

            }

            log.d(ToolsLog.NIVEAU_DEBUG_VV, "getEpgTemsNowEtSuiv", "listRes.size() : "+ listRes.size());

        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
        return listRes;
    }


    /**
     * Ajout de l'EPG current individuel à la liste
     * (permet de garder dans la liste une emission d'une chaine absente)
     */
    public List<EpgItem> getEpgItemsNowPourLaListeChaine(){
        log.d(ToolsLog.NIVEAU_DEBUG_VV, "getEpgItemsNowPourLaListeChaine", "Deb");
        // Gives one entry per known channel in epgParChaine's order: the airing item, or a
        // placeholder EpgItem(chainId) when none is found or that channel's lookup throws. The
        // whole result is null only when the outer loop fails.
        List<EpgItem> resultat = new LinkedList<EpgItem>();
        Date now = new Date();
        try{

            log.d(ToolsLog.NIVEAU_DEBUG_VV, "getEpgItemsNowPourLaListeChaine", "epgParChaine.size()"+ epgParChaine.size());

            for (Map.Entry<Integer, List<EpgItem>> chain : epgParChaine.entrySet()) {

                int chainId = 0;

                try {

                    chainId = chain.getKey();

                    boolean trouve = false;
                    List<EpgItem> listeItemsChaine = chain.getValue();

                    if (listeItemsChaine != null) {

                        for (EpgItem epgItemCourant : listeItemsChaine) {
                            if ((epgItemCourant.dateDeb.before(now) || epgItemCourant.dateDeb.equals(now)) && epgItemCourant.dateFin.after(now)) {
                                trouve = true;
                                resultat.add(epgItemCourant);
                                break;
                            }
                        }
                        if (!trouve) {
                            // Only channel ids below 30 are logged here; the placeholder is added
                            // for every channel either way.
                            if (chainId < 30) {
                                log.d(ToolsLog.NIVEAU_DEBUG_ERR, "getEpgItemsNowPourLaListeChaine", "Pas d'epgItem now trouve pour la chaine " + chainId);
                            }
                            resultat.add(new EpgItem(chainId));
                        }
                    }else{
                        if (chainId < 30) {
                            log.d(ToolsLog.NIVEAU_DEBUG_ERR, "getEpgItemsNowPourLaListeChaine", "Pas du tout d'epgItem pour la chaine " + chainId);
                        }
                        resultat.add(new EpgItem(chainId));
                    }

                }catch(Exception e){

                    // En cas d'erreur, on ajoute un item vide pour la chaine
                    resultat.add(new EpgItem(chainId));

                    e.printStackTrace();

                }
            }
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
        return resultat;
    }

    /**
     * Initialisation de la liste par categorie
     */
    public void initEpgNowParCategorie(){
        log.d(ToolsLog.NIVEAU_DEBUG_V, "initEpgNowParCategorie", "...");
        // A new map is built on each call, so code holding a reference to the previous map keeps
        // seeing the old data; category order follows listeCategoriesDemandees.
        epgNowParCategorie = new LinkedHashMap<String, List<Map<Integer, EpgItem>>>();
        for (Map.Entry<String, List<Integer>> cat : listeCategoriesDemandees.entrySet()) {
            epgNowParCategorie.put(cat.getKey(), new LinkedList<Map<Integer, EpgItem>>());
        }
        log.d(ToolsLog.NIVEAU_DEBUG_V, "initEpgNowParCategorie", "epgNowParCategorie.size() : " + epgNowParCategorie.size());
    }

    /**
     * Relance la maj si la liste est vide ou si la derniere maj date de plus de 30 minutes,
     * puis recalcule les categories
     */
    public void refresh() {

        // Both times are in seconds; e.g. last launch at 1000 s and now 2801 s gives 2801 > 1000 +
        // 1800, so a fetch starts. dateDerniereMaj is set by the constructor's first call to
        // recupInfosDansFichiers.
        Long now = new Date().getTime() / 1000;
        Long derniereMaj = dateDerniereMaj.getTime() / 1000;

        if (listeEpg == null || listeEpg.size() < 1 || now > (derniereMaj + (30 * 60))) {
            forceMajInfosDansFichier();
        }

        // The category view is rebuilt from the stored items even when no fetch starts, because
        // what is airing changes with the clock.
        initEpgNowParCategorie();
        traiteCategories();

    }

    /**
     * Fonction de calcul du nombre d'epgItems de categories disponibles
     * @return
     */
    public int sizeEpgNowParCategorie(){
        // Counts every single-entry map across all categories, i.e. the number of airing
        // programmes that have a mapped category.
        int result = 0;
        for (Map.Entry<String, List<Map<Integer, EpgItem>>> catName : epgNowParCategorie.entrySet()) {
            result += catName.getValue().size();
        }
        return result;
    }

    /**
     * Takes the items airing now, wraps each one whose category id is mapped in a single-entry map
     * from channel id to item, and appends it to that category's list. It does not clear the lists
     * itself, so both call sites run initEpgNowParCategorie first.
     */
    public void traiteCategories(){

        log.d(ToolsLog.NIVEAU_DEBUG_V, "traiteCategories", "deb");
        String categorie;
        Map<Integer, EpgItem> itemParChaine;

        List<EpgItem> listeItems = getEpgItemsNow();

        if(listeItems != null) {
            int nbTraites = 0;

            for (EpgItem item : listeItems) {

                categorie = getCategorie(item.idCategorie);
                if(categorie != null) {
                    itemParChaine = new LinkedHashMap<Integer, EpgItem>();
                    // On ajoute l'epgItem dans un dico avec la clef = idChaine
                    itemParChaine.put(item.idChaine, item);

                    // The lock is taken on the map object current at that moment;
                    // initEpgNowParCategorie replaces that object on each rebuild.
                    synchronized (epgNowParCategorie) {
                        // On l'ajoute a la liste des epgItems pour la categorie
                        epgNowParCategorie.get(categorie).add(itemParChaine);
                        nbTraites++;
                    }

                }

            }

            log.d(ToolsLog.NIVEAU_DEBUG_V, "traiteCategories", nbTraites + " programmes avec catégories traités");

        }else {
            log.w("traiteCategories", "listeEpg == null");
        }

        log.d(ToolsLog.NIVEAU_DEBUG_V, "traiteCategories", "fin");

    }

    // ////////////////////////////////////////////////////////////////
    // Runnable qui relance la récupération des infos si aucune mise à jour n'est en cours
    // ////////////////////////////////////////////////////////////////
    public static class RelanceRecupInfos implements Runnable {

        /**
         * The instance whose update is relaunched; the constructor is package-private, so only
         * code in this package can create the runnable.
         */
        private final EpgFichier epgFichier;

        RelanceRecupInfos(EpgFichier epgFichier) {
            this.epgFichier = epgFichier;
        }

        @Override
        public void run() {
            // Skips the relaunch while an update runs; recupInfosDansFichiers repeats the same
            // check before starting its thread.
            if (!epgFichier.majEnCours)
                epgFichier.recupInfosDansFichiers();
        }

    }

} // Fin classe EpgFichier
