/*
 * Checks whether the box on the local network is reachable and whether its TV service works, by
 * downloading its TV playlist on a background thread and counting lines; the same read picks up
 * the TNT player host from the first TNT entry found. Box model and API version are copied in the
 * inner SessionFbxListener when SessionFbx reports a local reply, while an ApiEpg instance
 * forwards its current-programme list to the registered GestFreeboxListener.
 * checkDisponibiliteServices runs a polling thread that repeats detection and raises blocking
 * dialogs until both checks pass or checking is stopped, and razDisponibiliteServices, pause and
 * stop reset that state. The player host and TNT flags are static, so all instances share them,
 * and the host is kept in user preferences.
 */
package com.lannelor.freebox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.lannelor.analytics.GestAnalytics;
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
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class GestFreebox {
    /**
     * Box family codes returned by getTypeFreebox and mapped to labels and images; FBX_CRYSTAL is
     * the fallback for a null or unrecognised model.
     */
    public static int FBX_CRYSTAL     = 0;
    public static int FBX_REVOLUTION  = 1;
    public static int FBX_MINI_4K     = 2;
    public static int FBX_ONE         = 3;
    public static int FBX_DELTA       = 4;
    /**
     * Origin codes passed to ouvrirAssistance by the Assistance buttons of the two dialogs, so the
     * listener can tell which failure led there.
     */
    public static int ASSISTANCE_ORIGINE_FBX_NON_DETECTEE = 103;
    public static int ASSISTANCE_ORIGINE_ABS_OPTION_TV = 104;
    public ToolsLog log = new ToolsLog("GestFreebox", ToolsLog.NIVEAU_DEBUG_VVV);
    /**
     * Starts true, and razDisponibiliteServices sets it back to true, so TV is assumed available
     * until a playlist is read with five or fewer non-empty lines.
     */
    private boolean isFreeboxTvDetectee = true;
    /**
     * Set once detection has been reported to the listener; the first phase of the polling thread
     * ends on it.
     */
    private boolean isFreeboxDetectee = false;
    /**
     * Set when any detection attempt finishes, whether it succeeded or not; the polling thread's
     * short wait watches it.
     */
    private boolean isDetectionFreebox = false;
    /**
     * Static, like ip and ipFound, so all instances share the TNT state; set from the playlist or
     * from a stored player host.
     */
    private static boolean isTntOk = false;
    private static String ip = "";
    public String api_version = "nc";
    public String device_type = "nc";
    public String uid;
    public String device_name;
    public String api_base_url;
    public String box_model_name;
    public String box_model;
    /**
     * Counts detection threads started since the last raz(); isUtiliserTnt stops returning true
     * once it reaches 2 without TNT being confirmed.
     */
    public int detectionAttempts = 0;
    public static boolean ipFound = false;
    /**
     * Guards detecterPresencePlaylist so one download thread runs at a time; cleared at the end of
     * that thread.
     */
    public boolean playlistDetecting = false;
    public Thread checkThread;
    /**
     * Keeps the checkThread loops running; cleared by the thread itself, by
     * razDisponibiliteServices and by the TV dialog's OK button.
     */
    public boolean servicesChecking = false;
    /**
     * Non-empty playlist lines counted in the last read, capped at 30; decides TV availability
     * (more than 5) and whether ipFound is cleared (fewer than 20).
     */
    public int playlistCount = 0;
    private Activity mActivity;
    private SessionFbx sessionFbx;
    public AlertDialog dialogTv;
    public GestFreeboxListener listener;
    public AlertDialog dialogPresence;
    public ApiEpg apiEpg;

    /**
     * Every call site checks for null, so events raised before setGestFreeboxListener is called
     * are dropped.
     */
    public interface GestFreeboxListener {
        void freeboxDetectee();
        void listeEpgNowChargee( Map<String, Map<String, EpgItemApiFreebox>> mapEpgsFreebox );
        void listeUuidChainesDispoRecuperee( List<String> listeUuidFreebox );
        void typeFreeboxChanged( String device_type );
        void versionApiFreeboxChanged( String version_api );
        void ouvrirAssistance( int idOrigine );
    }

    /**
     * Detection may already start during construction, through the API-version request and
     * refresh(), before any listener is set.
     */
    public GestFreebox(Activity fActivity) {
        mActivity = fActivity;

        apiEpg = new ApiEpg();
        // Only the current-programme list reaches the listener; the other EPG callbacks are
        // ignored, apart from logging the timestamp load.
        apiEpg.setApiEpgListener( new ApiEpg.ApiEpgListener() {
            @Override
            public void listeEpgPourLaChaineChargee( int id_chaine, Map<String, EpgItemApiFreebox> mapFreebox ) {

            }

            @Override
            public void listeEpgTimeStampChargee(long ts, Map<String, Map<String, EpgItemApiFreebox>> mapEpgsFreebox, long ts_apres) {
                log.d(ToolsLog.NIVEAU_DEBUG_VVV, "listeEpgTimeStampChargee", "#TIMESCROLL timeStamp : " + ts);
            }

            @Override
            public void listeEpgTimeStampPasChargee(long ts) {

            }

            @Override
            public void echecRecupListeEpgNow() {

            }

            @Override
            public void listeEpgNowPasChargee() {

            }

            @Override
            public void listeEpgNowChargee( Map<String, Map<String, EpgItemApiFreebox>> mapEpgsFreebox) {
                if ( listener != null )
                    listener.listeEpgNowChargee( mapEpgsFreebox );
            }

            @Override
            public void epgDetailsCharge( EpgItemApiFreebox epgApiFreebox ) {
            }
        } );

        sessionFbx = new SessionFbx(mActivity);
        // The inner listener copies model and API fields when the version reply is local, which
        // getTypeFreebox then relies on.
        sessionFbx.setSessionFbxListener( new SessionFbxListener() );
        sessionFbx.getAPiVersion();

        // Reads the stored player host and starts a playlist detection when none is stored.
        refresh();
    }

    /**
     * Calling isFreeboxTvDetectee here starts a background detection when the TV flag is false, so
     * reporting stats can trigger network work.
     */
    public void stats(GestAnalytics analytics){
        String tntStat = "err";
        long tntValue = 0;
        String device_type_str = device_type;
        String api_version_str = api_version;
        String strModelFamille = device_type;
        long optTvValue = 0;
        String optTvStat = "err";
        try{
            // TNT counts as yes when a player host has been found, whether from the playlist or
            // from preferences.
            if (ipFound){
                tntValue = 1;
                tntStat = "oui";
            }else{
                tntStat = "non";
                tntValue = 0;
            }
        }catch (Exception e){
            log.e("stats", "Erreur  nbPlayerTnt : " + e.toString());
        }
        try{
            strModelFamille = Build.MODEL;
        }catch (Exception e){
            log.e("stats", "Erreur  strModelFamille : " + e.toString());
        }
        try{
            if (isFreeboxTvDetectee()){
                optTvValue = 1;
                optTvStat = "oui";
            }else{
                optTvValue = 0;
                optTvStat = "non";
            }
        }catch(Exception e){
            log.e("stats", "Erreur  isOptionTv : " + e.toString());
        }

        // Each event uses the device type as label; it and the API version stay "nc" until a local
        // session reply fills them.
        analytics.event("GA001-FbxMod", device_type_str, "nc", 1);
        analytics.event("GA002-Tnt", tntStat, device_type_str, tntValue);
        analytics.event("GA005-FbxOptTv", optTvStat, device_type_str, optTvValue);
        analytics.event("GA006-FbxApi", api_version_str, device_type_str, 1);

        analytics.freebox(getLibelleFreebox(), device_type_str, "nc", box_model, box_model_name, api_version, tntStat, optTvStat);
    }

    public void setGestFreeboxListener( GestFreeboxListener gestFreeboxListener ) {
        listener = gestFreeboxListener;
    }

    /**
     * True once TNT is confirmed, and otherwise also while fewer than two attempts were made: with
     * detectionAttempts at 0 or 1 it returns true, and at 2 it returns false until raz().
     */
    public boolean isUtiliserTnt() {
        boolean bTnt = false;

        if ( isTntOk )
            return isTntOk;
        else if ( detectionAttempts < 2 )
            bTnt = true;

        return bTnt;
    }

    /**
     * The default label covers FBX_CRYSTAL and any unknown model; getTypeFreebox is re-evaluated
     * for each test.
     */
    public String getLibelleFreebox(){
        String strLibelle = "HD / Crystal";
        if (getTypeFreebox() == FBX_REVOLUTION)
            strLibelle = "Révolution";
        else if (getTypeFreebox() == FBX_MINI_4K)
            strLibelle = "Mini 4K";
        else if (getTypeFreebox() == FBX_ONE)
            strLibelle = "One";
        else if (getTypeFreebox() == FBX_DELTA)
            strLibelle = "Delta";
        return strLibelle;
    }

    public void testSession(){
        if (sessionFbx != null){
            sessionFbx.connexion();
        }
    }

    public void testSession2(){
        if (sessionFbx != null){
            ApiPvr pvr = new ApiPvr();
            pvr.appAuth = sessionFbx.sessionToken;

            Precord p = new Precord();
            p.name = "Test 3";
            p.channelUuid = "uuid-webtv-201";
            p.start = 1582452857L;
            p.end = 1582453157L;
            p.media = "Disque dur";
            p.path = "Enregistrements";
            p.channelQuality = "auto";
            p.channelType = "iptv";
            p.broadcastType = "tv";

            PrecordUpdate pu = new PrecordUpdate();
            pu.name = "Test 3 modifié x5";
            pu.subname = "le test";

            ApiChaine apiChaine = new ApiChaine();
            apiChaine.appAuth = sessionFbx.sessionToken;
            apiChaine.getUpnpAvStatut();
            apiChaine.setUpnpAvStatut( false );
        }
    }

    public void refresh(){
        ip = lireIpPlayerDansPrefsUser();
        // A null value does nothing; a stored value shorter than four characters, including an
        // empty one, counts as no host and starts detection.
        if (ip!=null){
            if (ip.length() < 4){
                detecterPresencePlaylist();
            }
        }
    }

    /**
     * Reads the persisted flag written whenever a TNT host is found; any preference error reads as
     * false.
     */
    public boolean isTntConfiguree(){
        try{
            return ToolsPreferences.getUserParamBool(mActivity, "tntDejaDetectee");
        }catch (Exception e){
            log.e("isTntConfiguree", "Erreur : " + e.getMessage());
        }
        return false;
    }

    /**
     * Only the FBX_CRYSTAL family, which also covers unknown models, rules TNT out.
     */
    public boolean isTntPossible(){
        boolean bTntPossible = true;
        if (getTypeFreebox() == FBX_CRYSTAL){
            bTntPossible = false;
        }
        return bTntPossible;
    }

    /**
     * Returns false at once when not yet detected and starts a background attempt, so a true
     * answer only shows on a later call or through freeboxDetectee on the listener.
     */
    public boolean isFreeboxDetectee(){
        if (isFreeboxDetectee) return isFreeboxDetectee;
        else{
            detecterPresencePlaylist();
            return false;
        }
    }

    /**
     * Same pattern for the TV flag; since it starts true, detection is only triggered here after a
     * short playlist cleared it.
     */
    public boolean isFreeboxTvDetectee(){
        if (isFreeboxTvDetectee) return isFreeboxTvDetectee;
        else{
            detecterPresencePlaylist();
            return false;
        }
    }

    /**
     * Reports detection without touching the TV flag; used for a local API-version reply.
     */
    private void freeboxDetectee() {
        freeboxDetectee( false, false );
    }

    /**
     * Reports detection and records whether the playlist was long enough to count TV as available.
     */
    private void freeboxDetectee( boolean bTestTv ) {
        freeboxDetectee( true, bTestTv );
    }

    private void freeboxDetectee( boolean bEffectuerTestTv, boolean bTvDisponible ) {
        isDetectionFreebox = true;
        if ( bEffectuerTestTv ) {
            if ( bTvDisponible )
                isFreeboxTvDetectee = true;
            else
                isFreeboxTvDetectee = false;
        }

        // The listener hears of detection once until razDisponibiliteServices clears the flag;
        // with no listener the detected flag stays false, so polling keeps running.
        if (listener != null && !isFreeboxDetectee){
            isFreeboxDetectee = true;
            listener.freeboxDetectee();
        }
    }

    /**
     * Static access to the shared host, which may be empty, or null when preferences held no
     * value.
     */
    public static String getIp() {
        return ip;
    }

    /**
     * Needs more than four characters; otherwise starts detection and returns an empty string, the
     * host showing up on a later call.
     */
    public String getIpPlayer(){
        if (ip!=null && ip.length()>4){
            return ip;
        }else{
            detecterPresencePlaylist();
            return "";
        }
    }

    /**
     * Static so the detection thread can store the host; returns its argument.
     */
    public static String setIp(String ip) {
        GestFreebox.ip = ip;
        return ip;
    }

    /**
     * Resets the attempt count read by isUtiliserTnt.
     */
    public void raz(){
        detectionAttempts = 0;
    }

    private void detecterPresencePlaylist() {
        if (!playlistDetecting){
            playlistDetecting = true;
            detectionAttempts++;
            Thread threadDetecterDemarrageFbx = new Thread(new Runnable() {
                @Override
                public void run() {
                    BufferedReader reader = null;
                    StringBuffer buffer = new StringBuffer("");

                    boolean bIpTnt = false;
                    boolean bExitOnCount = false;
                    try {
                        HttpParams httpParameters = new BasicHttpParams();
                        // Two-second connect and read timeouts bound the wait when the box is
                        // absent; any failure is logged and leaves bExitOnCount false.
                        HttpConnectionParams.setConnectionTimeout(httpParameters, 2000);
                        HttpConnectionParams.setSoTimeout(httpParameters, 2000);
                        HttpClient client = new DefaultHttpClient(httpParameters);

                        HttpGet request = new HttpGet();
                        request.setURI(new URI("http://mafreebox.freebox.fr/freeboxtv/playlist.m3u"));
                        HttpResponse response = client.execute(request);
                        InputStream stream = response.getEntity().getContent();
                        reader = new BufferedReader(new InputStreamReader(stream));

                        String line = reader.readLine();
                        // La playlist a répondu : la freebox est joignable
                        bExitOnCount = true;
                        // Counter reset for this read; only non-empty lines count, and reading
                        // stops after 30.
                        playlistCount = 0;
                        while (line!=null && playlistCount<30){
                            if (!line.equals("")){
                                playlistCount++;
                                try {
                                    // The first seven characters pick the case; a shorter line
                                    // throws, is logged by the inner catch and still counts.
                                    if (line.substring(0, 7).equals("#EXTM3U")){
                                        // bIpTnt true means the next URL line is not taken as the
                                        // TNT host; the header sets it so URLs before any entry
                                        // line are skipped.
                                        bIpTnt = true;
                                    }else if (!line.substring(0, 7).equals("#EXTINF")){
                                        if (!bIpTnt){
                                            // Takes the text between "://" and "/fbx": a URL whose
                                            // host part is abcdefgh gives eight characters and is
                                            // stored, while six characters or fewer are ignored.
                                            String strIp = line.substring(line.indexOf("://") + 3, line.indexOf("/fbx"));
                                            if (strIp!=null && strIp.length() > 6){
                                                // bIpTnt is not reset here, and each later TNT entry
                                                // sets it false again, so the last TNT host within
                                                // the first 30 lines wins.
                                                setIp(strIp);
                                                ipFound = true;
                                                isTntOk = true;
                                                ToolsPreferences.setUserParamBool(mActivity, "tntDejaDetectee", true);
                                            }
                                        }
                                    }else{
                                        // The part after the first dash decides TNT, and "(TNT)"
                                        // must appear after its first character; an entry with no
                                        // dash throws, is logged and leaves bIpTnt unchanged.
                                        String strLine = line.split("-")[1];
                                        if (strLine.indexOf("(TNT)") > 0)
                                            bIpTnt = false;
                                        else
                                            bIpTnt = true;
                                    }
                                }catch (Exception e){
                                    log.e("detecterPresencePlaylist", "erreur1 - " + e.getMessage());
                                    e.printStackTrace();
                                }
                            }
                            buffer.append(line);
                            buffer.append("\n");
                            line = reader.readLine();
                        }
                    }catch (UnknownHostException e){
                        log.e("detecterPresencePlaylist", "UnknownHostException - " + e.getMessage());
                    }catch (SocketTimeoutException e){
                        log.w("detecterPresencePlaylist", "SocketTimeoutException - " + e.getMessage());
                    }catch (Exception e) {
                        log.e("detecterPresencePlaylist", "erreur2 - " + e.getMessage());
                        e.printStackTrace();
                    }finally {
                        log.w("detecterPresencePlaylist", "finally");
                        if (reader != null) {
                            try {
                                reader.close();
                            }catch (IOException e){
                                log.e("detecterPresencePlaylist", "erreur3 - " + e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    }
                    // Reached only when the first line was read; more than five non-empty lines
                    // means TV is available, so a read of 3 lines marks the box found but TV
                    // unavailable.
                    if (bExitOnCount){
                        if (playlistCount>5){
                            freeboxDetectee( true );
                        }else{
                            freeboxDetectee( false );
                        }
                        if (dialogPresence != null){
                            dialogPresence.dismiss();
                        }
                    }
                    // With no host known and fewer than 20 lines read, ipFound is cleared; with 20
                    // or more it keeps its previous value.
                    if (getIp().equals("")){
                        if ( playlistCount < 20 ) {
                            ipFound = false;
                        }
                    }
                    // isDetectionFreebox is set even after a failed download, which ends the
                    // poller's short wait.
                    playlistDetecting = false;
                    isDetectionFreebox = true;
                }
            });
            threadDetecterDemarrageFbx.setPriority(Thread.MIN_PRIORITY);
            threadDetecterDemarrageFbx.start();
        }
    }

    /**
     * A stored host longer than four characters marks TNT as usable and persists that flag; the
     * raw value, possibly null or short, is returned either way.
     */
    private String lireIpPlayerDansPrefsUser(){
        String str = ToolsPreferences.getUserParam(mActivity, "ipPlayer");
        if (str!=null && str.length()>4){
            isTntOk = true;
            ipFound = true;
            ToolsPreferences.setUserParamBool(mActivity, "tntDejaDetectee", true);
        }
        return str;
    }

    /**
     * Values of four characters or fewer are ignored; otherwise the host is used at once and
     * saved.
     */
    public void setIpPlayerManuellement(String fstrIp){
        if (fstrIp!=null && fstrIp.length()>4){
            ip = fstrIp;
            ToolsPreferences.setUserParam(mActivity, "ipPlayer", fstrIp);
        }
    }

    /**
     * Persists whatever host is current, including an empty one.
     */
    public void valideIpPlayer(){
        ToolsPreferences.setUserParam(mActivity, "ipPlayer", ip);
    }

    /**
     * The One and Delta families have no image and return null, as does any resource error;
     * unknown models get the Crystal image.
     */
    public Drawable getImageFreebox(){
        try{
            if (getTypeFreebox() == FBX_REVOLUTION)
                return mActivity.getResources().getDrawable(R.drawable.fbx_revolution);
            else if (getTypeFreebox() == FBX_MINI_4K)
                return mActivity.getResources().getDrawable(R.drawable.fbx_mini4k);
            else if (getTypeFreebox() == FBX_ONE)
                return null;
            else if (getTypeFreebox() == FBX_DELTA)
                return null;
            else{
                return mActivity.getResources().getDrawable(R.drawable.fbx_crystal);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public Drawable getImageTnt(){
        return mActivity.getResources().getDrawable(R.drawable.tnt);
    }

    /**
     * Tests run in order on substrings of box_model; "fbxgw7-r" does not contain "fbxgw-r", so a
     * value like "fbxgw7-r1/full" falls through to FBX_DELTA, and "/one" matches any "fbxgw" model
     * not caught earlier.
     */
    public int getTypeFreebox(){
        int typeFbx = FBX_CRYSTAL;
        try{
            if (box_model == null){
                typeFbx = FBX_CRYSTAL;
            }else{
                if (box_model.contains("fbxgw-r") && box_model.contains("/full")){
                    typeFbx = FBX_REVOLUTION;
                }else if (box_model.contains("fbxgw-r") && box_model.contains("/mini")){
                    typeFbx = FBX_MINI_4K;
                }else if (box_model.contains("fbxgw7-r") && box_model.contains("/full")){
                    typeFbx = FBX_DELTA;
                }else if (box_model.contains("fbxgw") && box_model.contains("/one")){
                    typeFbx = FBX_ONE;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return typeFbx;
    }

    /**
     * Pause and stop both end polling, close dialogs and reset the attempt count.
     */
    public void pause(){
        razDisponibiliteServices();
        raz();
    }

    public void stop(){
        razDisponibiliteServices();
        raz();
    }

    /**
     * Starts only when no poll thread is alive; attempts are spaced 2 s apart, or 5 s when
     * ToolsConnexion reports wifi.
     */
    public void checkDisponibiliteServices() {
        if ( ( checkThread == null ) || ( ! checkThread.isAlive() ) ) {
            long durationTask = 2000L;

            try {
                if( ToolsConnexion.isConnecteWifi ( mActivity ) )
                    durationTask = 5000L;
            }
            catch ( Exception e ) {
                log.e("checkDisponibiliteServices", "Erreur " + e.getMessage() );
            }

            final long pollDelay = durationTask;

            checkThread = new Thread( new Runnable() {
                @Override
                public void run() {
                    try {
                        // A one-second delay before the first attempt.
                        Thread.sleep( 1000L );
                    } catch ( InterruptedException e ) {
                        e.printStackTrace();
                    }

                    // Phase one repeats detection until the box is reported or checking stops.
                    while ( ! isFreeboxDetectee && servicesChecking ) {
                        detecterPresencePlaylist();

                        try {
                            Thread.sleep( pollDelay );
                        } catch ( InterruptedException e ) {
                            e.printStackTrace();
                        }

                        // Then waits up to 10 × 500 ms = 5 s more for the attempt to end; once any
                        // attempt has finished, isDetectionFreebox stays true until
                        // razDisponibiliteServices, so later passes skip this wait.
                        int i = 10;
                        while ( ! isFreeboxDetectee && ! isDetectionFreebox && i > 0 ) {
                            try {
                                Thread.sleep( 500L );
                            }
                            catch ( InterruptedException e ) {
                                e.printStackTrace();
                            }

                            i--;
                        }

                        // Dialogs must be built on the UI thread; popupPresenceFreebox skips
                        // creation while one is already showing.
                        if ( ! isFreeboxDetectee ) {
                            mActivity.runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        popupPresenceFreebox();
                                    }
                                }
                            );
                        }
                    }

                    // Phase one is over, either by detection or because checking stopped, so its
                    // dialog is closed.
                    mActivity.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                if ( dialogPresence != null )
                                    dialogPresence.dismiss();
                            }
                        }
                    );

                    // A two-second pause, then phase two repeats detection every second until the
                    // TV flag is true or checking stops, for example after OK on the TV dialog.
                    try {
                        Thread.sleep( 2000L );
                    } catch ( InterruptedException e ) {
                        e.printStackTrace();
                    }

                    while ( ! isFreeboxTvDetectee && servicesChecking ) {
                        detecterPresencePlaylist();

                        try {
                            Thread.sleep( 1000L );
                        } catch ( InterruptedException e ) {
                            e.printStackTrace();
                        }

                        if ( ! isFreeboxTvDetectee ) {
                            mActivity.runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        popupFreeboxTv();
                                    }
                                }
                            );
                        }
                    }

                    mActivity.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (dialogTv != null) {
                                    dialogTv.dismiss();
                                }
                            }
                        }
                    );

                    // Cleared on normal exit; the start guard itself relies on isAlive.
                    servicesChecking = false;
                }
            } );

            // Set before start so the loops see true on their first check.
            servicesChecking = true;
            checkThread.setPriority( Thread.MIN_PRIORITY );
            checkThread.start();
        }
    }

    public void getListeEnregs(){
    }

    /**
     * The interrupt only cuts a sleep short; the loops stop on the cleared servicesChecking flag.
     * A null checkThread throws inside the try and is logged.
     */
    public void razDisponibiliteServices(){
        try{
            checkThread.interrupt();
        }catch(Exception e){
            e.printStackTrace();
        }
        servicesChecking = false;
        isDetectionFreebox = false;
        isFreeboxDetectee = false;
        // The TV flag goes back to its default of available.
        isFreeboxTvDetectee = true;
        if (dialogPresence != null){
            dialogPresence.dismiss();
        }
        if (dialogTv != null){
            dialogTv.dismiss();
        }
    }

    public void razTestSession(){
        if (sessionFbx!=null){
            sessionFbx.razAppToken();
        }
    }

    /**
     * Starts one detection attempt on demand, unless one is already running.
     */
    public void refreshIpPlayer(){
        detecterPresencePlaylist();
    }

    private void popupPresenceFreebox(){
        try {
            // A new dialog is built only when none is showing, so the poller's repeated calls
            // never stack dialogs.
            if (dialogPresence == null || (dialogPresence != null && !dialogPresence.isShowing())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle("Freebox non détectée")
                        .setMessage("Veuillez vous connecter au wifi de votre freebox pour pouvoir accèder aux chaines")
                        .setCancelable(false)
                        .setPositiveButton("Réessayer", new DialogInterface.OnClickListener() {
                            // Retry closes the dialog and starts one attempt directly; the poll
                            // thread keeps running alongside.
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                detecterPresencePlaylist();
                            }
                        })
                        .setNegativeButton("Assistance", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if ( listener != null )
                                    listener.ouvrirAssistance( ASSISTANCE_ORIGINE_FBX_NON_DETECTEE );
                            }
                        });
                dialogPresence = builder.create();
                // Not shown over a finishing activity, whose window can no longer host a dialog.
                if (!mActivity.isFinishing())
                    dialogPresence.show();
            }
        }catch (Exception e){
            log.e("popupPresenceFreebox", "Erreur : " + e.getMessage());
        }
    }

    private void popupFreeboxTv(){
        try {
            if (dialogTv == null || (dialogTv != null && !dialogTv.isShowing())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle("Freebox TV indisponible")
                        .setMessage("Impossible d'accèder aux chaines freebox TV, vérifiez que vous disposez bien de l'option TV dans votre abonnement freebox")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            // OK clears servicesChecking, which ends the poll thread's TV phase
                            // even though TV is still unavailable.
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                servicesChecking = false;
                            }
                        })
                        .setNegativeButton("Assistance", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if ( listener != null )
                                    listener.ouvrirAssistance( ASSISTANCE_ORIGINE_ABS_OPTION_TV );
                            }
                        });
                dialogTv = builder.create();
                if (!mActivity.isFinishing())
                    dialogTv.show();
            }
        }catch (Exception e){
            log.e("popupPresenceFreebox", "Erreur : " + e.getMessage());
        }
    }

    /**
     * Receives SessionFbx callbacks; the private constructor keeps creation inside this class.
     */
    public class SessionFbxListener implements SessionFbx.SessionFbxListener{

        private SessionFbxListener() {}

        public void sessionOuverte() {}

        /**
         * A local reply copies identity and model fields, notifies type and version, then marks
         * detection without changing the TV flag.
         */
        public void getApiVersionResponded( boolean isLocal ) {
            if ( isLocal ) {
                device_type = sessionFbx.device_type;
                api_version = sessionFbx.api_version;
                uid = sessionFbx.uid;
                device_name = sessionFbx.device_name;
                api_base_url = sessionFbx.api_base_url;
                box_model_name = sessionFbx.box_model_name;
                box_model = sessionFbx.box_model;
                if ( listener != null )
                    listener.typeFreeboxChanged( device_type );
                if ( listener != null )
                    listener.versionApiFreeboxChanged( api_version );

                freeboxDetectee();
            }
            else {
                // Otherwise the playlist is fetched through ToolsHttp: a response reports type
                // "nc", a failure reports "abs_freebox", and detection flags are left alone.
                ToolsHttp toolsHttp = new ToolsHttp();
                toolsHttp.setHttpListener( new ToolsHttp.HttpListener() {
                    @Override
                    public void getStrFromUrlResponded(boolean bSuccess, String str) {
                        if ( bSuccess ) {
                            if (listener != null)
                                listener.typeFreeboxChanged("nc");
                        }
                        else {
                            if (listener != null)
                                listener.typeFreeboxChanged("abs_freebox");
                        }
                    }
                } );
                toolsHttp.getStrFromUrl( "http://mafreebox.freebox.fr/freeboxtv/playlist.m3u" );
            }
        }
    }
}
