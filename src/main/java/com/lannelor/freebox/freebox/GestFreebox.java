/*
 * Detects a Freebox on the local network for an Android activity and works out its model, API
 * version and a player IP for TNT streams. The constructor asks SessionFbx for the API version and
 * copies the box fields when that succeeds; when it fails, it fetches the playlist URL through
 * ToolsHttp and reports "nc" or "abs_freebox" to the listener. detecterPresencePlaylist downloads
 * the playlist on a worker thread, counts up to 30 non-empty lines and takes the IP from a URL
 * that follows a "(TNT)" entry. checkDisponibiliteServices runs a polling thread that repeats that
 * probe and shows dialogs on the UI thread until the flags are set or razDisponibiliteServices
 * stops it. The UI and worker threads share these flags as plain fields.
 */
package com.lannelor.freebox.freebox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.lannelor.analytics.GestAnalytics;
import com.lannelor.freebox.R;
import com.lannelor.tools.ToolsConnexion;
import com.lannelor.tools.ToolsHttp;
import com.lannelor.tools.ToolsLog;
import com.lannelor.tools.ToolsPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class GestFreebox {


    // CONSTANTES

    public static int ASSISTANCE_ORIGINE_FBX_NON_DETECTEE = 103;
    /**
     * Origin code passed to ouvrirAssistance by the Assistance button of popupFreeboxTv; 103 is
     * passed by the Assistance button of popupPresenceFreebox.
     */
    public static int ASSISTANCE_ORIGINE_ABS_OPTION_TV = 104;
    /**
     * Type codes returned by getTypeFreebox. FBX_CRYSTAL is 0 and is also the fallback when
     * box_model is null or matches no pattern.
     */
    public static int FBX_REVOLUTION = 1;
    public static int FBX_MINI_4K = 2;
    public static int FBX_ONE = 3;
    public static int FBX_DELTA = 4;
    public static int FBX_CRYSTAL = 0;

    // VARIABLES

    public ToolsLog log = new ToolsLog("GestFreebox", ToolsLog.NIVEAU_DEBUG_VVV);
    private Activity mActivity;
    public AlertDialog dialogFreeboxTv;
    public AlertDialog dialogPresenceFreebox;
    /**
     * Polling thread of checkDisponibiliteServices; a new one is created only when this is null or
     * no longer alive.
     */
    public Thread disponibiliteThread;
    /**
     * Incremented each time a playlist probe thread actually starts, and reset by raz.
     * isUtiliserTnt turns false once it reaches 2 without a TNT IP.
     */
    public int detectionAttempts = 0;
    /**
     * Keeps a single probe thread at a time: set before the thread is created and cleared at the
     * end of its run.
     */
    public boolean isPlaylistDetectionRunning = false;
    /**
     * Non-empty playlist lines read by the latest probe, capped at 30 by the read loop. More than
     * 5 means the TV option is present, and fewer than 20 with no IP clears tntDetectee.
     */
    public int nbPlaylistLines = 0;
    /**
     * Loop condition of the polling thread. It is cleared by razDisponibiliteServices, by the OK
     * button of the TV dialog and at the end of the thread.
     */
    public boolean isDisponibiliteRunning = false;

    public String uid;
    public String device_name;
    /**
     * Stays "nc" until SessionFbx answers successfully; it is sent as the model label in stats.
     */
    public String device_type = "nc";
    public String api_version = "nc";
    public String api_base_url;

    /**
     * Raw model string copied from SessionFbx and matched by substring in getTypeFreebox.
     */
    public String box_model;
    public String box_model_name;

    /**
     * Static, so every instance shares it. It is set when a probe finds a TNT IP or a long enough
     * IP is read from preferences, and nothing in this class sets it back to false.
     */
    private static boolean isTntOk;
    /**
     * Static player IP shared by all instances; starts as "" and refresh overwrites it with
     * whatever preferences return.
     */
    private static String ip = "";

    /**
     * Becomes true when a probe finishes or a detection is declared; the polling thread waits on
     * it. Only razDisponibiliteServices clears it.
     */
    private boolean isDetectionFreebox = false;

    /**
     * Static TNT flag reported by stats as "oui" or "non"; the probe can clear it again when it
     * finds no IP in a short playlist.
     */
    public static boolean tntDetectee = false;

    /**
     * Starts true and razDisponibiliteServices resets it to true, so only a probe that reads 5 or
     * fewer lines can make it false.
     */
    private boolean isFreeboxTvDetectee = true;

    /**
     * Ensures the listener gets one freeboxDetectee callback per reset. It is set only when a
     * listener was present to receive that call.
     */
    private boolean isFreeboxDetectee = false;

    private SessionFbx sessionFbx;
    public ApiEpg apiEpg;

    /**
     * Wires the EPG and session listeners, then starts the API version request and reads the
     * stored player IP. Only the now-playing EPG result is forwarded to this class's listener.
     */
    public GestFreebox(Activity activity) {
        super();
        mActivity = activity;
        apiEpg = new ApiEpg();
        apiEpg.setApiEpgListener(new ApiEpg.ApiEpgListener() {

            // Only logs the loaded timestamp; the map itself is dropped.
            @Override
            public void listeEpgTimeStampChargee(long timeStamp, Map<String, Map<String, EpgItemApiFreebox>> listeEpg, long heureToken) {
                log.d(ToolsLog.NIVEAU_DEBUG_VVV,"listeEpgTimeStampChargee", "#TIMESCROLL timeStamp : " + timeStamp);
            }

            @Override
            public void listeEpgTimeStampPasChargee(long timeStamp) {

            }

            @Override
            public void listeEpgPourLaChaineChargee(int channel, Map<String, EpgItemApiFreebox> listeEpg) {

            }

            // Passes the now-playing EPG map to the listener unchanged.
            @Override
            public void listeEpgNowChargee(Map<String, Map<String, EpgItemApiFreebox>> listeEpg) {
                if (listener != null) {
                    listener.listeEpgNowChargee(listeEpg);
                }
            }

            @Override
            public void listeEpgNowPasChargee() {

            }

            @Override
            public void echecRecupListeEpgNow() {

            }

            @Override
            public void epgDetailsCharge(EpgItemApiFreebox epgItemApiFreebox) {

            }
        });

        // sessions freebox
        sessionFbx = new SessionFbx(activity);
        sessionFbx.setSessionFbxListener(new SessionFbx.SessionFbxListener() {

            @Override
            public void connecte() {

            }

            // On success, copies the identity fields from the session, reports type and version,
            // and marks the box as detected without touching the TV flag. On failure, a reachable
            // playlist reports type "nc", while an unreachable one reports "abs_freebox".
            @Override
            public void getApiVersionResponded(boolean isOk) {
                if(isOk){
                    device_type = sessionFbx.device_type;
                    api_version = sessionFbx.api_version;
                    uid = sessionFbx.uid;
                    device_name = sessionFbx.device_name;
                    api_base_url = sessionFbx.api_base_url;

                    box_model_name = sessionFbx.box_model_name;
                    box_model = sessionFbx.box_model;

                    if (listener != null) {
                        listener.typeFreeboxChanged(device_type);
                    }
                    if (listener != null) {
                        listener.versionApiFreeboxChanged(api_version);
                    }
                    // The no-argument form calls freeboxDetectee(false, false), so
                    // isFreeboxTvDetectee keeps its current value.
                    freeboxDetectee();
                }
                else{

                    ToolsHttp http = new ToolsHttp();
                    http.setHttpListener(new ToolsHttp.HttpListener() {
                        @Override
                        public void getStrFromUrlResponded(boolean isOk, String response) {
                            if(isOk){
                                if (listener != null) {
                                    listener.typeFreeboxChanged("nc");
                                }
                            }
                            else{
                                if (listener != null) {
                                    listener.typeFreeboxChanged("abs_freebox");
                                }
                            }
                        }
                    });
                    http.getStrFromUrl("http://mafreebox.freebox.fr/freeboxtv/playlist.m3u");
                }
            }
        });
        // The reply arrives later through getApiVersionResponded above.
        sessionFbx.getAPiVersion();

        // May start a playlist probe when the stored IP is too short.
        refresh();
    }

    /**
     * Declares the TV option result: true marks Freebox TV as present and false as missing. The
     * probe thread passes nbPlaylistLines > 5.
     */
    private void freeboxDetectee(boolean isTest){
        freeboxDetectee(true, isTest);
    }
    /**
     * declare decides whether isOk is written to isFreeboxTvDetectee. Every call marks a detection
     * as done, which releases the polling thread's wait. The listener is notified only on the
     * first call after a reset; when no listener is set, the flag stays false so a later call can
     * still notify.
     */
    private void freeboxDetectee(boolean declare, boolean isOk){
        isDetectionFreebox = true;
        if(declare){
            if(isOk){
                isFreeboxTvDetectee = true;
            }
            else{
                isFreeboxTvDetectee = false;
            }
        }
        if(listener != null && !this.isFreeboxDetectee){
            this.isFreeboxDetectee = true;
            listener.freeboxDetectee();
        }
    }

    /**
     * True for every type except FBX_CRYSTAL, so a null or unrecognised box_model gives false.
     */
    public boolean isTntPossible() {
        boolean isTntPossible = false;
        if (getTypeFreebox() != FBX_CRYSTAL) {
            // si une fbx revolution, mini4k, one, delta, le player Tnt est possible
            isTntPossible = true;
        }
        return isTntPossible;
    }

    /**
     * Defaults to true; it is false only when no TNT IP is known and at least two probes have
     * started since raz. For example, one attempt without TNT still gives true, and a second
     * attempt gives false.
     */
    public boolean isUtiliserTnt() {
        boolean isUtiliserTnt = true;
        if (isTntOk) {
            // si la tnt a été detectée, il est possible de l'utilisser
            isUtiliserTnt = true;
        } else if (detectionAttempts >= 2) {
            // si 2 essais ont été faits et que la detection a été un echec, on n'utilise pas la TNT
            isUtiliserTnt = false;
        }
        return isUtiliserTnt;
    }

    /**
     * Returns true only from the cached flag. Otherwise it starts a background probe and returns
     * false at once, and the result appears on a later call.
     */
    public boolean isFreeboxDetectee() {
        boolean isFreeboxDetectee = false;
        if (this.isFreeboxDetectee) {
            isFreeboxDetectee = this.isFreeboxDetectee;
        } else {
            detecterPresencePlaylist();
        }
        return isFreeboxDetectee;
    }

    /**
     * Same pattern as isFreeboxDetectee. Because the flag starts true, a probe is triggered only
     * after an earlier probe declared the TV option missing.
     */
    public boolean isFreeboxTvDetectee() {
        boolean isOptionFreeboxTvDispo = false;
        if (this.isFreeboxTvDetectee) {
            isOptionFreeboxTvDispo = this.isFreeboxTvDetectee;
        } else {
            detecterPresencePlaylist();
        }
        return isOptionFreeboxTvDispo;
    }

    /**
     * Returns null for ONE and DELTA, which have no drawable here, and also when loading a
     * resource throws. Every other type, including the fallback, gets the crystal image.
     */
    public Drawable getImageFreebox() {
        try {
            if (getTypeFreebox() == FBX_REVOLUTION) {
                return mActivity.getResources().getDrawable(R.drawable.fbx_revolution);
            }
            if (getTypeFreebox() == FBX_MINI_4K) {
                return mActivity.getResources().getDrawable(R.drawable.fbx_mini4k);
            }
            if (getTypeFreebox() == FBX_ONE) {
                return null;
            }
            if (getTypeFreebox() == FBX_DELTA) {
                return null;
            }
            return mActivity.getResources().getDrawable(R.drawable.fbx_crystal);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The tests run in order and the first match wins. For example, "fbxgw7-r1/full" fails the
     * first two tests because "fbxgw7-r" does not contain "fbxgw-r", then maps to FBX_DELTA. A
     * string containing "fbxgw" and "/one" maps to FBX_ONE.
     */
    public int getTypeFreebox() {
        int typeFreebox = FBX_CRYSTAL;
        try {
            if(this.box_model == null){
                typeFreebox = FBX_CRYSTAL;
            }
            else {
                if (box_model.contains("fbxgw-r") && box_model.contains("/full")) {
                    typeFreebox = FBX_REVOLUTION;
                } else if (box_model.contains("fbxgw-r") && box_model.contains("/mini")) {
                    typeFreebox = FBX_MINI_4K;
                } else if (box_model.contains("fbxgw7-r") && box_model.contains("/full")) {
                    typeFreebox = FBX_DELTA;
                } else if (box_model.contains("fbxgw") && box_model.contains("/one")) {
                    typeFreebox = FBX_ONE;
                } else {
                    typeFreebox = FBX_CRYSTAL;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return typeFreebox;
    }

    public Drawable getImageTnt() {
        return mActivity.getResources().getDrawable(R.drawable.tnt);
    }

    /**
     * Writes the shared static IP and returns it; the probe thread calls it when it finds a TNT
     * URL.
     */
    public static String setIp(String ipFreebox) {
        ip = ipFreebox;
        return ip;
    }

    public static String getIp() {
        return ip;
    }

    /**
     * The labels follow getTypeFreebox, which is called again for each branch, so box_model is
     * parsed up to four times.
     */
    public String getLibelleFreebox() {
        String libelleFreebox = "HD / Crystal";
        if (getTypeFreebox() == FBX_REVOLUTION) {
            libelleFreebox = "Révolution";
        } else if (getTypeFreebox() == FBX_MINI_4K) {
            libelleFreebox = "Mini 4K";
        } else if (getTypeFreebox() == FBX_ONE) {
            libelleFreebox = "One";
        } else if (getTypeFreebox() == FBX_DELTA) {
            libelleFreebox = "Delta";
        } else {
            libelleFreebox = "HD / Crystal";
        }
        return libelleFreebox;
    }

    public void getListeEnregs() {

    }

    /**
     * Returns the IP only when it is longer than 4 characters. Otherwise it returns "" and starts
     * a probe, so the caller has to ask again once the probe has set the IP.
     */
    public String getIpPlayer() {
        String ipPlayer = "";
        if (this.ip != null && this.ip.length() > 4) {
            ipPlayer = this.ip;
        } else {
            detecterPresencePlaylist();
        }

        return ipPlayer;
    }

    /**
     * Does nothing new if a probe is already running.
     */
    public void refreshIpPlayer() {
        detecterPresencePlaylist();
    }

    /**
     * Values of 4 characters or fewer are ignored. Accepted values go into the static field and
     * are persisted under "ipPlayer", which refresh reads back.
     */
    public void setIpPlayerManuellement(String ip) {
        if (ip != null && ip.length() > 4) {
            this.ip = ip;
            ToolsPreferences.setUserParam(mActivity, "ipPlayer", ip);
        }
    }

    /**
     * After this, isUtiliserTnt returns true again until two more probes start without finding
     * TNT.
     */
    public void raz() {
        detectionAttempts = 0;
    }

    /**
     * A probe starts only when the stored value is shorter than 4 characters; a null value starts
     * none. Reading the value can also mark TNT as detected.
     */
    public void refresh() {
        this.ip = lireIpPlayerDansPrefsUser();
        if (this.ip != null && this.ip.length() < 4) {
            detecterPresencePlaylist();
        }
    }

    /**
     * Side effect: a stored IP longer than 4 characters sets both TNT flags and persists
     * "tntDejaDetectee" as true.
     */
    private String lireIpPlayerDansPrefsUser() {
        String ipPlayer = ToolsPreferences.getUserParam(mActivity, "ipPlayer");
        if (ipPlayer != null && ipPlayer.length() > 4) {
            this.isTntOk = true;
            this.tntDetectee = true;
            ToolsPreferences.setUserParamBool(mActivity, "tntDejaDetectee", true);
        }
        return ipPlayer;
    }

    /**
     * Reads the persisted flag; any exception is logged and the result stays false.
     */
    public boolean isTntConfiguree() {
        boolean isTntConfiguree = false;
        try {

            isTntConfiguree = ToolsPreferences.getUserParamBool(mActivity, "tntDejaDetectee");
        } catch (Exception e) {
            log.e(ToolsLog.NIVEAU_ERREUR_FATALE, "isTntConfiguree", "Erreur : " + e.getMessage());

        }
        return isTntConfiguree;
    }

    /**
     * Stops the polling thread, clears the detection flags, closes both dialogs and resets the
     * attempt counter; pause does the same.
     */
    public void stop(){
        razDisponibiliteServices();
        raz();
    }

    public void pause() {
        razDisponibiliteServices();
        raz();
    }

    /**
     * Increments detectionAttempts only when a thread actually starts; calls made while a probe is
     * running are ignored.
     */
    private void detecterPresencePlaylist() {
        if(!isPlaylistDetectionRunning) {
            this.isPlaylistDetectionRunning = true;
            this.detectionAttempts += 1;
            Thread threadAttente = new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean isFreeboxPresente = false;
                    StringBuffer sb = new StringBuffer("");
                    BufferedReader in = null;
                    try {
                        // Two-second connect and read timeouts make an absent box fail quickly
                        // instead of blocking the polling loop.
                        int timeoutConnection = 1000 * 2;
                        HttpParams httpParameters = new BasicHttpParams();
                        // Set the timeout in milliseconds until a connection is established.
                        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                        // Set the default socket timeout (SO_TIMEOUT)
                        // in milliseconds which is the timeout for waiting for data.
                        int timeoutSocket = 1000 * 2;
                        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

                        DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

                        HttpGet request = new HttpGet();
                        String url = "http://mafreebox.freebox.fr/freeboxtv/playlist.m3u";
                        request.setURI(new URI(url));
                        HttpResponse response = httpClient.execute(request);

                        InputStream content = response.getEntity().getContent();

                        in = new BufferedReader(new InputStreamReader(content));
                        // Reaching this line means the host returned an HTTP response, whatever
                        // its status code, so the box is counted as present.
                        String line = in.readLine();
                        // la playlist a répondu : la freebox est présente
                        isFreeboxPresente = true;
                        String ipTmp = "";
                        // Starts true, so a URL line that comes before any header or entry line is
                        // also parsed for an IP.
                        boolean isChaineTntEncours = true;
                        nbPlaylistLines = 0;
                        // Reads at most 30 non-empty lines. Blank lines are neither counted nor
                        // parsed.
                        while (line != null && nbPlaylistLines < 30) {

                            if (!line.equals("")) {
                                nbPlaylistLines++;
                                try {
                                    // A non-empty line shorter than 7 characters makes substring
                                    // throw; the inner catch logs it, and the line has already
                                    // been counted.
                                    if (line.substring(0, 7).equals("#EXTM3U")) {
                                        isChaineTntEncours = false;
                                    } else if (line.substring(0, 7).equals("#EXTINF")) {
                                        // The title is the text after the first '-'. For example,
                                        // "#EXTINF:0,1 - Chaine (TNT)" gives " Chaine (TNT)",
                                        // where "(TNT)" sits past index 0, so the next URL line is
                                        // parsed for an IP.
                                        String titreChaine = (line.split("-")[1]);
                                        if (titreChaine.indexOf("(TNT)") > 0) {
                                            isChaineTntEncours = true;
                                        } else {
                                            isChaineTntEncours = false;
                                        }

                                    } else if (isChaineTntEncours == true) {
                                        ipTmp = line.substring(line.indexOf("://") + 3, line.indexOf("/fbx"));
                                        // Hosts of 6 characters or fewer are rejected. When
                                        // several TNT URLs appear within the 30 lines, the last
                                        // one wins.
                                        if (ipTmp != null && ipTmp.length() > 6) {
                                            setIp(ipTmp);
                                            isTntOk = true;


                                            tntDetectee = true;

                                            ToolsPreferences.setUserParamBool(mActivity, "tntDejaDetectee", true);
                                        }
                                    }
                                } catch (Exception e) {
                                    log.e("detecterPresencePlaylist", "erreur1 - " + e.getMessage());
                                    e.printStackTrace();
                                }
                            }
                            sb.append(line);
                            sb.append("\n");
                            line = in.readLine();
                        }
                    } catch (UnknownHostException e) {
                        log.e("detecterPresencePlaylist", "UnknownHostException - " + e.getMessage());
                    } catch (SocketTimeoutException e) {
                        log.w("detecterPresencePlaylist", "SocketTimeoutException - " + e.getMessage());
                    } catch (Exception e) {
                        log.e("detecterPresencePlaylist", "erreur2 - " + e.getMessage());
                        e.printStackTrace();
                    }
                    finally {
                        log.w("detecterPresencePlaylist", "finally");
                        try {
                            if(in != null) {
                                in.close();
                            }
                        } catch (IOException e) {
                            log.e("detecterPresencePlaylist", "erreur3 - " + e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    // For example, 3 lines read calls freeboxDetectee(false), which marks Freebox
                    // TV as missing, while 12 lines marks it present. Both paths notify the
                    // listener of the box.
                    if (isFreeboxPresente) {
                        if(nbPlaylistLines>5) {
                            freeboxDetectee(true);
                        }
                        else{
                            freeboxDetectee(false);
                        }

                        if(dialogPresenceFreebox != null){
                            dialogPresenceFreebox.dismiss();
                        }
                    }
                    // nbPlaylistLines is reset only after a connection succeeds, so a failed
                    // request compares the count left by the previous probe.
                    if(getIp().equals("") && nbPlaylistLines<20){
                        tntDetectee = false;
                    }
                    // These flags are cleared last so the next probe can start and the polling
                    // thread's wait loop ends.
                    isPlaylistDetectionRunning = false;
                    isDetectionFreebox = true;
                }
            });
            threadAttente.setPriority(Thread.MIN_PRIORITY);
            threadAttente.start();
        }
    }

    /**
     * Builds a new dialog only when none is showing. Retry closes the dialog and probes again;
     * Assistance sends origin 103 to the listener. The dialog is not shown while the activity is
     * finishing.
     */
    private void popupPresenceFreebox() {
        try {
            if (dialogPresenceFreebox == null || (dialogPresenceFreebox != null && !dialogPresenceFreebox.isShowing())) {
                //Instantiate builder variable
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle("Freebox non détectée")
                        .setMessage("Veuillez vous connecter au wifi de votre freebox pour pouvoir accèder aux chaines")
                        .setCancelable(false)
                        .setPositiveButton("Réessayer", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                detecterPresencePlaylist();
                            }
                        })
                        .setNegativeButton("Assistance", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (listener != null) {
                                    listener.ouvrirAssistance(ASSISTANCE_ORIGINE_FBX_NON_DETECTEE);
                                }
                            }
                        });


                dialogPresenceFreebox = builder.create();
                if (!mActivity.isFinishing()) {
                    dialogPresenceFreebox.show();
                }

            }

        } catch (Exception e) {
            log.e(ToolsLog.NIVEAU_ERREUR_FATALE, "popupPresenceFreebox", "Erreur : " + e.getMessage());
        }
    }

    /**
     * OK clears isDisponibiliteRunning, which ends the polling thread's TV loop on its next check.
     */
    private void popupFreeboxTv() {
        try {
            if (dialogFreeboxTv == null || (dialogFreeboxTv != null && !dialogFreeboxTv.isShowing())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle("Freebox TV indisponible")
                        .setMessage("Impossible d'accèder aux chaines freebox TV, vérifiez que vous disposez bien de l'option TV dans votre abonnement freebox")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                isDisponibiliteRunning = false;
                            }
                        })
                        .setNegativeButton("Assistance", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (listener != null) {
                                    listener.ouvrirAssistance(ASSISTANCE_ORIGINE_ABS_OPTION_TV);
                                }
                            }
                        });
                dialogFreeboxTv = builder.create();
                if (!mActivity.isFinishing()) {
                    dialogFreeboxTv.show();
                }

            }

        } catch (Exception e) {
            log.e(ToolsLog.NIVEAU_ERREUR_FATALE, "popupPresenceFreebox", "Erreur : " + e.getMessage());
        }
    }

    /**
     * Marks the box as detected while leaving the TV flag unchanged.
     */
    private void freeboxDetectee() {
        freeboxDetectee(false, false);
    }

    /**
     * Starts only when no polling thread is alive. The delay between probes is 5000 ms on Wi-Fi
     * and 2000 ms otherwise, and 2000 ms is kept if the Wi-Fi check throws.
     */
    public void checkDisponibiliteServices() {
        if(disponibiliteThread == null || disponibiliteThread != null && !disponibiliteThread.isAlive()) {
            long sleepTime = 2000;
            try {
                if (ToolsConnexion.isConnecteWifi(mActivity)) {
                    sleepTime = 5000;
                }
            } catch (Exception e) {
                log.e("checkDisponibiliteServices", "Erreur " + e.getMessage());
            }
            final long pollDelay = sleepTime;
            disponibiliteThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Interrupts only cut a sleep short: the exception is printed and the
                        // loops continue, so the thread ends through isDisponibiliteRunning or the
                        // detection flags.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Phase 1 probes, sleeps pollDelay, then waits up to 10 × 500 ms = 5 s for a
                    // finished detection, and shows the presence dialog if the box is still
                    // undetected. Once a probe has finished, isDetectionFreebox stays true, so
                    // later rounds skip that wait.
                    while (!isFreeboxDetectee && isDisponibiliteRunning) {
                        detecterPresencePlaylist();
                        try {
                            Thread.sleep(pollDelay);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        int timeout = 10; // 5sec en tout
                        while (!isFreeboxDetectee && !isDetectionFreebox && timeout > 0) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            timeout--;
                        }
                        if (!isFreeboxDetectee) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    popupPresenceFreebox();
                                }
                            });
                        }
                    }
                    // Dialogs are touched only on the UI thread, through runOnUiThread.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dialogPresenceFreebox != null) {
                                dialogPresenceFreebox.dismiss();
                            }
                        }
                    });

                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Phase 2 probes every second while the TV option is marked missing and shows
                    // the TV dialog after each failed round. Because the flag starts true, this
                    // loop is usually skipped.
                    while (!isFreeboxTvDetectee && isDisponibiliteRunning) {
                        detecterPresencePlaylist();
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (!isFreeboxTvDetectee) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    popupFreeboxTv();
                                }
                            });
                        }
                    }
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dialogFreeboxTv != null) {
                                dialogFreeboxTv.dismiss();
                            }
                        }
                    });

                    // Lets a later checkDisponibiliteServices call see the run as finished.
                    isDisponibiliteRunning = false;
                }
            });
            // Set before start so the thread's first loop test sees true.
            isDisponibiliteRunning = true;
            disponibiliteThread.setPriority(Thread.MIN_PRIORITY);
            disponibiliteThread.start();
        }
    }

    /**
     * Throws inside the try when no polling thread was ever created; the exception is caught. The
     * flags return to their initial values, with the TV flag back to true.
     */
    public void razDisponibiliteServices() {
        try {
            disponibiliteThread.interrupt();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        isDisponibiliteRunning = false;
        isDetectionFreebox = false;
        isFreeboxDetectee = false;
        isFreeboxTvDetectee = true;
        if (dialogPresenceFreebox != null) {
            dialogPresenceFreebox.dismiss();
        }
        if (dialogFreeboxTv != null) {
            dialogFreeboxTv.dismiss();
        }

    }

    /**
     * Callbacks to the activity; each call site in this class checks listener for null first.
     */
    public interface GestFreeboxListener {
        void freeboxDetectee();

        void ouvrirAssistance(int origine);

        void listeUuidChainesDispoRecuperee(List<String> listeUuuid);

        void versionApiFreeboxChanged(String api_version);

        void typeFreeboxChanged(String device_type);

        void listeEpgNowChargee(Map<String, Map<String, EpgItemApiFreebox>> listeEpg);
    }

    public GestFreeboxListener listener;

    public void setGestFreeboxListener(GestFreeboxListener listener) {
        this.listener = listener;
    }

    /**
     * Persists the current static IP under "ipPlayer" with no length check, unlike
     * setIpPlayerManuellement.
     */
    public void valideIpPlayer() {
        ToolsPreferences.setUserParam(mActivity, "ipPlayer", this.ip);
    }

    /**
     * Sends four events and one summary to analytics. The flags become "oui" or "non" with a count
     * of 1 or 0, and "err" is kept only if evaluating them throws. Calling isFreeboxTvDetectee
     * here can start a probe when the TV flag is false.
     */
    public void stats(GestAnalytics analytics) {
        String strTypeFreebox = device_type;
        String strVersionApi = api_version;
        String strTntDetectee = "err";
        long nbPlayerTnt = 0;
        try {
            if (tntDetectee == true) {
                strTntDetectee = "oui";
                nbPlayerTnt = 1;
            } else {
                strTntDetectee = "non";
                nbPlayerTnt = 0;
            }
        } catch (Exception e) {
            log.e("stats", "Erreur  nbPlayerTnt : " + e.toString());
        }
        String strModelFamille = "err";
        try {
            strModelFamille = Build.MODEL;

        } catch (Exception e) {
            log.e("stats", "Erreur  strModelFamille : " + e.toString());
        }
        String strOptionTv = "err";
        long nbOptionTv = 0;
        try {
            if (isFreeboxTvDetectee()) {
                strOptionTv = "oui";
                nbOptionTv = 1;
            } else {
                strOptionTv = "non";
            }

        } catch (Exception e) {
            log.e("stats", "Erreur  isOptionTv : " + e.toString());
        }

        analytics.event("GA001-FbxMod", strTypeFreebox, "nc", 1);
        analytics.event("GA002-Tnt", strTntDetectee, strTypeFreebox, nbPlayerTnt);
        analytics.event("GA005-FbxOptTv", strOptionTv, strTypeFreebox, nbOptionTv);
        analytics.event("GA006-FbxApi", strVersionApi, strTypeFreebox, 1);

        // The label comes from getTypeFreebox, while the type and version strings are the raw
        // values from SessionFbx, or "nc" when it never answered.
        analytics.freebox(getLibelleFreebox(), strTypeFreebox, "nc", box_model, box_model_name, strVersionApi, strTntDetectee, strOptionTv);
    }
}
