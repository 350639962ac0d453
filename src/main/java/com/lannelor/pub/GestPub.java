/*
 * Shows ads inside an Android activity: a medium-rectangle banner that is moved between numbered
 * screen slots, or a full-screen interstitial, depending on profilPub. activerEmplacement is the
 * public entry for banners. It applies the lock flag, the app usage count and the minimum interval
 * since the static TS_DERNIER_AFFICHAGE, then starts a delay thread that runs activerPub on the UI
 * thread to load the shared adView. The adView listener then drives display
 * (afficherEmplacementActif), closing (close, which timestamps the display) and retries after load
 * failures. Ad unit ids and slots must be registered before activation, and refreshConsentement
 * stores the consent result in the "UserInfo" preferences.
 */
package com.lannelor.pub;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.lannelor.tools.ToolsLog;
import com.lannelor.tools.ToolsStats;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class GestPub
{
    public ToolsLog log = new ToolsLog("GestPub", ToolsLog.NIVEAU_DEBUG_VVV);


    /**
     * Profile values: activerPub and initAdMobView act only in PROFIL_PUB_BANNER, and
     * affInterstitial shows only in PROFIL_PUB_INTERSTITAL.
     */
    public static final int PROFIL_PUB_BANNER = 0;
    public static final int PROFIL_PUB_INTERSTITAL = 2;

    /**
     * Equal to AD_MOB, so the no-argument activerPub always takes the AdMob branch.
     */
    private static final int REGIE_PAR_DEFAUT = 1;

    private static final int AD_MOB = 1;
    /**
     * Accepted by desactiverPub in the same way as AD_MOB.
     */
    private static final int TOUTES = 9;

    /**
     * Compared with <=, so with the value 1 no ad is requested while the usage count is 0 or 1;
     * requests start once the count is 2.
     */
    private static final int NB_LANCEMENT_AVANT_PUB = 1;
    /**
     * In seconds; the retry thread sleeps this value times 1000, which is 5000 ms.
     */
    private static final int NB_SECONDES_AVANT_RETRY = 5;

    /**
     * Loaded from the "rgpd-ad" preference in the constructor and overwritten by
     * refreshConsentement once consent is obtained.
     */
    public boolean isUtiliserPubPerso = false;

    /**
     * Chooses msAvantPremierAffichage over msAvantAffichage in activerEmplacement. Only the
     * first-display thread clears it, and only after its full sleep, so an interrupted wait keeps
     * the longer first delay.
     */
    public boolean isPremierAffichage = true;


    /**
     * All durations below are in milliseconds; setParametresBruts and setMinutesEntreAffichages
     * overwrite them. The checks against timestamps divide by 1000 because the timestamps are in
     * seconds.
     */
    public int msAvantPremierAffichage = 1000;
    public int msAvantAffichage = 1;
    public int msDelaisBtn = 3000;
    public int msDureeMaxAffichage = 40000;
    /**
     * 1000 * 60 * 10 = 600000 ms, which becomes 600 s in the interval checks of activerEmplacement
     * and loadInterstitial.
     */
    public int msEntreAffichages = 1000 * 60 * 10;
    public int msDureeMinAffichage = 3000;			// Duree mini d'affichage possible


    /**
     * Seconds since the epoch, static and therefore shared by every instance. It starts at 0, so
     * the first check passes: any current time is at least 0 + 600.
     */
    public static long TS_DERNIER_AFFICHAGE;					// Utilise pour eviter une 2nde pub Imediate apres une pub quittée (tsNow - 30sec par exemple)
    /**
     * Written in seconds by afficherEmplacementActif and reset to 0 by close. close uses the test
     * > 1 to tell a real display apart from "never shown".
     */
    public long tsDebutAffichage = 0;					// Utilise pour : savoir si la pub a ete affichée pdt un temps mini pour l'enregistrer comme affichée
                                                        // Si l'utilisateur quitte la pub trop vite apres un affeichage => on ne devrait peut etre pas enregistrer comme affiché


    public boolean isVerrouiller = false;


    /**
     * Reset to 0 by the no-argument activerPub and incremented on each load pass. The retry thread
     * is started only while the count is below nbTentativesMax, so one activation makes at most
     * nine load requests.
     */
    public int nbTentatives = 0;                        // Compteur de tentatives lorsque la pub n'est pas remontee
    public int nbTentativesMax = 9;



    /**
     * close interrupts both display threads. Their InterruptedException handlers return without
     * calling activerPub, which cancels a pending load.
     */
    public Thread threadPremierAffichage;
    public Thread threadAffichage;
    /**
     * Interrupted by raz; it reverts the profile after the delay given to setProfil.
     */
    private Thread threadBackProfil;


    /**
     * Raw map from slot number (autoboxed Integer) to Emplacement. LinkedHashMap keeps insertion
     * order, so masquerInitial visits slots in the order addEmplacement added them.
     */
    public HashMap emplacements = new LinkedHashMap<>();
    /**
     * A default instance at first, so reading emplacementActif.num in activerEmplacement works
     * before any slot is chosen. setEmplacementActif can set it to null when the number was never
     * registered.
     */
    public Emplacement emplacementActif = new Emplacement();		// Utilisé par close(), masquer() et afficherEmplacementActif()
    /**
     * Set true by afficherEmplacementActif even when nothing was shown. It is cleared only by
     * masquer, once the active slot is no longer visible.
     */
    public Boolean isAffiche = false;
    /**
     * Set false by onAdFailedToLoad and true by onAdLoaded; afficherEmplacementActif shows the
     * slot only while it is true.
     */
    public boolean isAffichable = true;
    public boolean isBlocsAffiches = false;
    /**
     * Guard against overlapping banner loads: activerPub sets it, and close and onAdFailedToLoad
     * clear it.
     */
    private boolean isPubActive = false;


    public Activity activity;



    /**
     * Holds the last interstitial that loaded; set to null when a load fails.
     */
    public InterstitialAd interstitialAd;


    /**
     * One banner view shared by all slots; setEmplacementActif moves it between slots.
     * desactiverPub destroys it and sets it to null, and activerPub rebuilds it through
     * initAdMobView.
     */
    public  AdView adView;



    // IDs Pub
    public  String adMobIdEmplacement1;
    public  String adMobIdInterstitiel;


    /**
     * Kept as a field so the nested consent callbacks read the current status of the same object.
     */
    public ConsentInformation consentInformation;


    /**
     * Starts as banner; setProfil, raz and retourProfilParDef change it.
     */
    public int profilPub = PROFIL_PUB_BANNER;


    /**
     * Reads the stored personalised-ads choice and logs the default timings. A preference error is
     * only logged, so the flag stays false.
     */
    public GestPub(Activity act) {
        this.log.d(ToolsLog.NIVEAU_DEBUG_VV, "Constr", "Deb");
        this.activity = act;


        // Lecture de l'option "Je souhaite avoir des pubs personnalisees"
        try {
            // Same file and key that refreshConsentement writes; getBoolean returns false when the
            // key is absent.
            SharedPreferences settings = act.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
            this.isUtiliserPubPerso = settings.getBoolean("rgpd-ad", false);
            this.log.d(ToolsLog.NIVEAU_DEBUG_VV, "Constr", "isUtiliserPubPerso : " + isUtiliserPubPerso);
        }
        catch (Exception e) {
            log.e("Constr", "Erreur : " + e.getMessage());
        }


        log.d(ToolsLog.NIVEAU_DEBUG_VV, "setParametresBruts", "msAvantPremierAffichage : " + this.msAvantPremierAffichage);
        log.d(ToolsLog.NIVEAU_DEBUG_VV, "setParametresBruts", "msAvantAffichage : " + this.msAvantAffichage);
        log.d(ToolsLog.NIVEAU_DEBUG_VV, "setParametresBruts", "msDelaisBtn : " + this.msDelaisBtn);
        log.d(ToolsLog.NIVEAU_DEBUG_VV, "setParametresBruts", "msDureeMaxAffichage : " + this.msDureeMaxAffichage);
        log.d(ToolsLog.NIVEAU_DEBUG_VV, "setParametresBruts", "msEntreAffichages : " + this.msEntreAffichages);
        log.d(ToolsLog.NIVEAU_DEBUG_VV, "setParametresBruts", "msDureeMinAffichage : " + this.msDureeMinAffichage);
    }


    /**
     * Entry point used by the delay threads. It resets the attempt counter so each new activation
     * gets the full retry budget, whereas failure retries call activerPub(AD_MOB) directly and
     * keep counting.
     */
    private void activerPub() {
        log.d(ToolsLog.NIVEAU_DEBUG_VV, "activerPub", "+emplacementActif : " + emplacementActif.num);

        nbTentatives = 0;
        activerPub(REGIE_PAR_DEFAUT);
    }


    /**
     * Starts one asynchronous banner load if the profile is banner, the usage count is high enough
     * and no load is in progress. The result comes back through the AdListener set in
     * initAdMobView.
     */
    private void activerPub(int regie) {
        log.d(ToolsLog.NIVEAU_DEBUG_VV, "activerPub", "regie : " + regie + "...");
        log.d(ToolsLog.NIVEAU_DEBUG_VV, "activerPubde", "regie : " + regie + "...");
        log.d(ToolsLog.NIVEAU_DEBUG_VV, "activerPub", "profilPub : " + profilPub);

        // An interstitial profile stops banner loading here, including the retries posted after a
        // failure.
        if(profilPub != PROFIL_PUB_BANNER) {
            log.d(ToolsLog.NIVEAU_DEBUG_VV, "activerPub", "(profilPub != 0 => Annulation");
            return;
        }

        // Si la pub est designée affichable alors qu'on a moins d'une utilisation de la clase, la pub sera quand meme remontée lors du 2eme log
        // Pour eviter cela on verifie que ToolsClasse.getNbUtilisations > 1
        if(ToolsStats.getInstance().getNbUtilisations() <= NB_LANCEMENT_AVANT_PUB) {
            log.d(ToolsLog.NIVEAU_DEBUG_VV, "activerPub", "NbUtilisations <=1 (" + ToolsStats.getInstance().getNbUtilisations() + ") => pas de pub");
            return;
        }


        // Set before the request is sent, so a second trigger while a load is pending is dropped
        // until close or onAdFailedToLoad clears it.
        if(isPubActive) {
            log.d(ToolsLog.NIVEAU_DEBUG_VV, "activerPub", "Deja active => Annulation");
            return;
        }
        isPubActive = true;
        log.d(ToolsLog.NIVEAU_DEBUG_VVV, "activerPub", "SET isPubActive = true");

        // adView is null on first use and after masquer destroyed it; initAdMobView creates it and
        // attaches it to the current emplacementActif.
        if(adView == null) {
            log.d(ToolsLog.NIVEAU_DEBUG_VV, "activerPub", "une des view d'une régie est null => on init");

            initAdMobView();
        }
        else {
            log.d(ToolsLog.NIVEAU_DEBUG_VV, "activerPub", "les view des régies != null");
        }


        // The counter goes past the maximum without blocking the load; only the log message
        // changes. Whether another retry happens is decided in onAdFailedToLoad.
        nbTentatives++;
        if(nbTentatives <= nbTentativesMax)
            log.d(ToolsLog.NIVEAU_DEBUG_VV, "activerPub", "activation... Tentative " + nbTentatives + "/" + nbTentativesMax);
        else
            log.d(ToolsLog.NIVEAU_DEBUG_VV, "activerPub", "activation... Nb de tentatives Max (" + nbTentativesMax + ") atteint");


        // Only the AdMob network value leads to a request.
        if(regie == AD_MOB) {
            log.d(ToolsLog.NIVEAU_DEBUG_VV, "activerPub", "activation... Demarrage AdMob");
            AdRequest adRequest = new AdRequest.Builder().build();

            try {
                // An exception from loadAd is only logged. isPubActive stays true because no
                // listener callback will reset it.
                adView.loadAd(adRequest);
                log.d(ToolsLog.NIVEAU_DEBUG_VV, "activerPub", "activation... AdMob : " + adView);

            }
            catch(Exception e) {
                log.e("activerPub", "activation... ERREUR");
                log.e("activerPub", "===================================================================");
                e.printStackTrace();
                log.e("activerPub", "===================================================================");
            }

            log.d(ToolsLog.NIVEAU_DEBUG_VV, "activerPub", "activation... Demarrage AdMob Terminé");
        }

        return;
    }

    /**
     * Called from onAdLoaded of the interstitial. It checks the profile again because
     * tempoBackProfil or raz may have switched back to banner while the ad was loading.
     */
    private void affInterstitial() {
        log.d(ToolsLog.NIVEAU_DEBUG_VV, "affInterstitial", "Deb -  profilPub : " + profilPub);

        if(profilPub != PROFIL_PUB_INTERSTITAL) {
            return;
        }

        interstitialAd.show(activity);
    }


    /**
     * Called after a banner loads and after consent is obtained. Because isAffiche is set true at
     * the end, later loads (such as automatic refreshes) do not restart the button timer or the
     * auto-close timer until masquer clears the flag.
     */
    private void afficherEmplacementActif() {
        log.d(ToolsLog.NIVEAU_DEBUG_VV, "afficherEmplacementActif", "isAffiche : " + isAffiche + " - isAffichable : " + isAffichable);

        try {
            if (!isAffiche && isAffichable) {       // Les blocs ont ete rafraichis => on les affiche

                log.d(ToolsLog.NIVEAU_DEBUG_VV, "afficherEmplacementActif", "affichage sur emplacementActif (" + emplacementActif.num + ") ...");
                // The close button starts hidden; the next calls make the slot visible and hand
                // msDelaisBtn (3000 ms by default) to the slot's button timer.
                emplacementActif.afficherBoutonFermer(false);

                emplacementActif.setVisibility(View.VISIBLE);

                // The three steps are ordered so the slot is visible before the timers start.
                emplacementActif.threadAffichageBtn(activity, msDelaisBtn);

                tsDebutAffichage = (System.currentTimeMillis() / 1000);		// On note le Ts pour savoir si l'utilisateur a bien repereé la pub,
                                                                            // Il devra rester au moins x sec pour que la pub soit validée et enregistree comme affiche

                // Auto fermeture de l'annonce
                threadAutoClose(emplacementActif.num);
            }


            // Set even when the condition above was false, for example after a load failure made
            // the ad unaffichable.
            isAffiche = true;
        }
        catch (Exception e) {
            log.e("afficherEmplacementActif", "Erreur - " + e.getMessage());
        }

        return;
    }

    private void close(int noEmplacement) {
        close(noEmplacement, true);
    }

    /**
     * Cancels pending activations, closes the slot, decides whether the display counts toward the
     * interval, hides the slot and frees the load guard. Example with isEnregTsDernierAff false,
     * tsDebutAffichage = 1000 and msDureeMinAffichage = 3000 (3 s): closing at 1002 records
     * nothing because 1002 < 1003; closing at 1003 sets TS_DERNIER_AFFICHAGE to 1003.
     */
    private void close(int noEmplacement, boolean isEnregTsDernierAff) {		// isEnregTsDernierAff = false si l'utilisateur quitte avant le nb de sec de delais min d'affichage
        log.d(ToolsLog.NIVEAU_DEBUG_VV, "close", "isEnregTsdernierAff : " + isEnregTsDernierAff);

        Emplacement emplacement = (Emplacement) emplacements.get(noEmplacement);

        try {
            if(threadPremierAffichage != null)
                threadPremierAffichage.interrupt();
            threadPremierAffichage = null;
            if(threadAffichage != null)
                threadAffichage.interrupt();
            threadAffichage = null;

            // An unregistered slot number only skips this step; the rest of close still runs.
            if(emplacement != null)
                emplacement.close();

        }
        catch(Exception e) {
            log.e("close", "Erreur - " + e.getMessage());
        }


        // Seconds, the same unit as TS_DERNIER_AFFICHAGE and tsDebutAffichage.
        long maintenant = (System.currentTimeMillis() / 1000);
        if(isEnregTsDernierAff) {
            log.d(ToolsLog.NIVEAU_DEBUG_VV, "close", "Enregistrement comme affichee demande, On mets ts now comme dernier affichage");
            TS_DERNIER_AFFICHAGE = maintenant;
        }
        else if(tsDebutAffichage > 1) {
            log.d(ToolsLog.NIVEAU_DEBUG_VV, "close", "tsDebutAffichage >1");


            // Si la pub etait affichee depuis plus de msDureeMinAffichage
            if(maintenant >= tsDebutAffichage + (msDureeMinAffichage / 1000)) {
                log.d(ToolsLog.NIVEAU_DEBUG_VV, "close", "la pub a ete affichee pdt un temps mini, On mets ts now comme dernier affichage");
                TS_DERNIER_AFFICHAGE = maintenant;
            }
        }
        // Reset so that a later close without a new display cannot count the old start time again.
        tsDebutAffichage = 0;


        // masquer may also destroy adView; the next activerPub then builds a new one.
        masquer(noEmplacement);

        // Cleared after hiding so a new activation can load again.
        isPubActive = false;
        log.d(ToolsLog.NIVEAU_DEBUG_VVV, "close", "SET isPubActive = false");

        log.d(ToolsLog.NIVEAU_DEBUG_VVV, "close", "TS_DERNIER_AFFICHAGE : " + TS_DERNIER_AFFICHAGE);

        return;
    }

    /**
     * Used by the listener callbacks (true) and by desactiverEmplacementActif (false); it does
     * nothing when there is no active slot.
     */
    private void close(boolean isEnregTsDernierAff) {
        if(this.emplacementActif != null)
            close(this.emplacementActif.num, isEnregTsDernierAff);
    }


    /**
     * Frees the banner view. Setting the field to null makes the next activerPub create a fresh
     * view through initAdMobView.
     */
    private void desactiverPub(int regie) {
        log.d(ToolsLog.NIVEAU_DEBUG_VV, "desactiverPub", "");

        try {
            if((regie == AD_MOB || regie == TOUTES) && this.adView != null) {
                try {
                    this.adView.removeAllViews();
                    this.adView.destroy();

                    this.adView = null;
                }
                catch (Exception e) {
                    log.e("desactiverPub", "echec");
                    e.printStackTrace();
                }
            }
            log.d(ToolsLog.NIVEAU_DEBUG_VV, "desactiverPub", "termine");
        }
        catch(Exception e) {
            log.e("desactiverPub", "echec");
            e.printStackTrace();
        }
    }

    /**
     * Builds the banner view only in the banner profile and only if none exists. The ad unit id is
     * read here, so setAdMobIdEmplacement1 must be called before the first activation.
     */
    private void initAdMobView() {
        log.d(ToolsLog.NIVEAU_DEBUG_VV, "initAdMobView", "");

        if(profilPub != PROFIL_PUB_BANNER) {
            log.d(ToolsLog.NIVEAU_DEBUG_VV, "initAdMobView", "Profil interstitiel.... on init pas");
            return;
        }

        try {
            if(this.adView == null) {
                log.d(ToolsLog.NIVEAU_DEBUG_VV, "initAdMobView", "adMobView == null => on init");

                this.adView = new AdView(activity);
                this.adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                // The unit id is fixed when the view is created; changing adMobIdEmplacement1
                // later has no effect until the view is destroyed and rebuilt.
                this.adView.setAdUnitId(adMobIdEmplacement1);


                // Lies l'objet adMobView a l'objet emplacementActif
                if (emplacementActif != null) {
                    log.d(ToolsLog.NIVEAU_DEBUG_VV, "initAdMobView", "emplacementActif != null => on ajoute adMobView a l'emplacementActif");
                    // Attached to the slot active at creation time; setEmplacementActif moves it
                    // when the slot changes.
                    emplacementActif.addView(this.adView);
                }



                this.adView.setAdListener(new AdListener() {

                    // Closing a full-screen ad counts as a complete display, so
                    // TS_DERNIER_AFFICHAGE is set.
                    @Override
                    public void onAdClosed() {
                        log.d(ToolsLog.NIVEAU_DEBUG_VVV, "onAdClosed", "");

                        close(true);
                    }

                    // After a failure the slot is hidden (which also destroys adView), the load
                    // guard is released and a retry is scheduled 5 s later while attempts remain.
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        isAffichable = false;
                        log.d(ToolsLog.NIVEAU_DEBUG_ERR, "initAdMobView/onLoadError", "loadAdError : " + loadAdError);


                        log.d(ToolsLog.NIVEAU_DEBUG_VVV, "initAdMobView/onLoadError", "SET isPubActive = false");
                        isPubActive = false;
                        // masquer() means the active slot, so the view destroyed here is rebuilt
                        // by the retry.
                        masquer();

                        // The thread is not stored, so close cannot cancel a pending retry;
                        // activerPub still applies its own checks when the retry runs.
                        Thread thAttenteAvantNvlEssai = new Thread(new Runnable() {
                            public void run() {
                                try {
                                    // An interrupt only prints its trace and the retry still runs.
                                    Thread.sleep(NB_SECONDES_AVANT_RETRY * 1000);
                                }
                                catch (InterruptedException e) {
                                    e.printStackTrace();
                                }



                                // Posted to the main looper so activerPub runs on the UI thread,
                                // like its other callers.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        activerPub(AD_MOB);
                                    }});
                            }});

                        // The thread is always built but started only below the limit. Example:
                        // after the ninth failure nbTentatives is 9, 9 < 9 is false, and no retry
                        // happens.
                        if(nbTentatives < nbTentativesMax)
                            thAttenteAvantNvlEssai.start();



                    }

                    @Override
                    public void onAdLoaded() {
                        log.d(ToolsLog.NIVEAU_DEBUG_VVV, "onAdLoaded", "AdMob - Reception annonce - isAdMobActive: " + false + " isAffichable: " + isAffichable + " isAffiche: " + isAffiche);
                        // Set before afficherEmplacementActif, which shows the slot only while
                        // this flag is true.
                        isAffichable = true;

                        // gestPubListener may be null; the callback is then skipped.
                        if(gestPubListener != null)
                            gestPubListener.pubChargee();


                        // Affichage (si non deja affiche)
                        afficherEmplacementActif();

                    }

                    // Ouverture de la Pub
                    @Override
                    public void onAdOpened() {
                        // A click notifies the listener and closes the slot with the display
                        // recorded, which starts the msEntreAffichages wait.
                        log.d(ToolsLog.NIVEAU_DEBUG_VVV, "onAdOpened", "");
                        if(gestPubListener != null)
                            gestPubListener.pubCliquee();


                        close(true);
                    }

                });

            }

        }
        catch (Exception e) {
            log.e("initAdMobView", "erreur init Ogury");
            e.printStackTrace();
        }
    }

    private void initInterstitial() {
    }

    /**
     * Slot number 0 stands for "the active slot", so a slot registered under 0 is never looked up
     * through this path.
     */
    private void masquer() {
        masquer(0);
    }

    /**
     * Hides the given slot if an ad is showing. If the active slot is then invisible, it clears
     * isAffiche and destroys the banner view.
     */
    private void masquer(int noEmplacement) {
        log.d(ToolsLog.NIVEAU_DEBUG_VV, "masquer", "");

        try {
            // When nothing is displayed the hide step is skipped, but the visibility check below
            // still runs.
            if(isAffiche) {
                if(noEmplacement == 0) {
                    if(this.emplacementActif != null)
                        this.emplacementActif.setVisibility(View.INVISIBLE);
                }
                else {
                    Emplacement emplacement = (Emplacement) emplacements.get(noEmplacement);
                    emplacement.setVisibility(View.INVISIBLE);
                }
            }


            // Runs on every call, so switching away from a hidden active slot also destroys
            // adView.
            if(this.emplacementActif != null && this.emplacementActif.isVisible() == false) {
                isAffiche = false;
                this.desactiverPub(TOUTES);
            }


        }
        catch(Exception e) {
            log.e("masquer", "Erreur - " + e.getMessage());
        }

        return;
    }

    /**
     * Reverts without touching the interval timestamp.
     */
    private void retourProfilParDef() {
        retourProfilParDef(false);
    }


    /**
     * Returns to the banner profile and removes the lock. Passing true also counts the
     * interstitial as a display by setting TS_DERNIER_AFFICHAGE to the current time in seconds.
     */
    private void retourProfilParDef(boolean isEnregTsDernierAff) {
        log.d(ToolsLog.NIVEAU_DEBUG_VV, "retourProfilParDef", "Retour sur PROFIL_PUB_BANNER");

        if(isEnregTsDernierAff)
            TS_DERNIER_AFFICHAGE = (System.currentTimeMillis() / 1000);

        this.profilPub = PROFIL_PUB_BANNER;

        this.isVerrouiller = false;
    }


    /**
     * Moves the shared adView from the old slot into the new one. An unregistered number leaves
     * emplacementActif null, so later close and masquer calls skip the active slot.
     */
    private void setEmplacementActif(int noEmplacement) {
        if(this.emplacementActif != null)
            this.emplacementActif.removeView(adView);

        this.emplacementActif = (Emplacement) emplacements.get(noEmplacement);
        if(this.emplacementActif != null)
            this.emplacementActif.addView(adView);
    }

    /**
     * delais is in seconds. The thread sleeps delais * 1000 ms and then returns to the banner
     * profile only if the profile is still interstitial.
     */
    private void tempoBackProfil(int delais) {
        log.d(ToolsLog.NIVEAU_DEBUG_VV, "tempoBackProfil", "Deb - delais : " + delais);

        threadBackProfil = new Thread(new Runnable() {
            public void run() {
                try {
                    // When raz interrupts the sleep, the trace is printed and the profile check
                    // still runs. raz has already set the banner profile by then, so nothing
                    // changes.
                    Thread.sleep(delais * 1000);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Apres le delais on retourne en PROFIL_PUB_BANNER si toujours PROFIL_PUB_INTERSTITAL
                if(profilPub == PROFIL_PUB_INTERSTITAL)
                    retourProfilParDef();

            }});
        threadBackProfil.start();
    }

    /**
     * Starts the AutoClose timer for a slot. An unregistered number starts no timer, so the ad
     * then stays until the user closes it.
     */
    private void threadAutoClose(int noEmplacement) {
        log.d(ToolsLog.NIVEAU_DEBUG_VV, "threadAutoClose", "numEmplacement : " + noEmplacement);

        Emplacement emplacement = (Emplacement) emplacements.get(noEmplacement);
        if(emplacement == null) {
            return;
        }

        // Stored on the slot itself so the slot's own close can reach it.
        emplacement.threadClose = new Thread(new AutoClose(this, emplacement));

        emplacement.threadClose.start();

        return;
    }
    // ************************************* Methodes Perso DEBUT *************************************

    public void activerEmplacement(int noEmplacement) {
        this.activerEmplacement(noEmplacement, false);		// Si l'emplacement est verrouillé, le fait de le redemander ne le deverrouille pas
    }


    /**
     * Main banner request. The checks run in this order: optional unlock, lock, usage count,
     * current slot, interval, then a delay thread that calls activerPub on the UI thread. Each
     * check that fails returns without scheduling anything.
     */
    public void activerEmplacement(int noEmplacement, boolean isDeverrouiller) {
        log.d(ToolsLog.NIVEAU_DEBUG_VV, "activerEmplacement", "numEmplacement : " + noEmplacement + " - isDeverrouiller : " + isDeverrouiller);

        if(isDeverrouiller)
            this.deverrouiller();


        // The lock is set by desactiverEmplacementActif(true) and removed by deverrouiller,
        // retourProfilParDef or the isDeverrouiller argument.
        if(this.isVerrouiller) {
            log.d(ToolsLog.NIVEAU_DEBUG_VV, "activerEmplacement", "Verrouillé");
            return;
        }

        // Si la pub est designée affichable alors qu'on a moins d'une utilisation de la clase, la pub sera quand meme remontée lors du 2eme log
        // Pour eviter cela on verifie que ToolsClasse.getNbUtilisations > 1
        log.d(ToolsLog.NIVEAU_DEBUG_VV, "activerEmplacement", "NbUtilisations : " + ToolsStats.getInstance().getNbUtilisations());
        // With NB_LANCEMENT_AVANT_PUB = 1, counts 0 and 1 return here and count 2 goes on.
        if(ToolsStats.getInstance().getNbUtilisations() <= NB_LANCEMENT_AVANT_PUB) {
            log.d(ToolsLog.NIVEAU_DEBUG_VV, "activerEmplacement", "NbUtilisations <=1 (" + ToolsStats.getInstance().getNbUtilisations() + ") => pas de pub");
            return;
        }

        // Asking again for the active slot does nothing while it is displayed. If it is not
        // displayed, a new load is scheduled.
        if(noEmplacement == this.emplacementActif.num) {
            log.d(ToolsLog.NIVEAU_DEBUG_VV, "activerEmplacement", "Le placement est deja actif");

            if(isAffiche) {
                log.d(ToolsLog.NIVEAU_DEBUG_VV, "activerEmplacement", "Deja en cours d'affichage, annulation");
                return;
            }
        }
        else {
            log.d(ToolsLog.NIVEAU_DEBUG_VV, "activerEmplacement", "On change d'emplacement");
            // The old slot is hidden before adView is moved into the new one.
            masquer(this.emplacementActif.num);

            setEmplacementActif(noEmplacement);
        }


        // Seconds; msEntreAffichages is divided by 1000 with integer truncation, so 90500 ms
        // counts as 90 s.
        final long maintenant = (System.currentTimeMillis() / 1000);
        log.d(ToolsLog.NIVEAU_DEBUG_VVV, "activerEmplacement", "TS_DERNIER_AFFICHAGE : " + TS_DERNIER_AFFICHAGE);
        log.d(ToolsLog.NIVEAU_DEBUG_VVV, "activerEmplacement", "msEntreAffichages : " + msEntreAffichages);
        log.d(ToolsLog.NIVEAU_DEBUG_VVV, "activerEmplacement", "TS_DERNIER_AFFICHAGE + msEntreAffichages/1000 : " + TS_DERNIER_AFFICHAGE + (msEntreAffichages / 1000));
        // Example: TS_DERNIER_AFFICHAGE = 1000 and msEntreAffichages = 600000 give a limit of
        // 1600. At 1500 the call returns with 100 s remaining.
        if(maintenant < TS_DERNIER_AFFICHAGE + (msEntreAffichages / 1000)) {
            final long dureeRestante = (TS_DERNIER_AFFICHAGE + (msEntreAffichages / 1000)) - maintenant;

            log.d(ToolsLog.NIVEAU_DEBUG_VV, "activerEmplacement", "Delais entre affichages NON atteint - sRestantes : " + dureeRestante);
            return;
        }
        log.d(ToolsLog.NIVEAU_DEBUG_VVV, "activerEmplacement", "Delais entre affichages atteint");


        // Pub au 1er demarrage après un certain temps
        if(this.isPremierAffichage) {
            log.d(ToolsLog.NIVEAU_DEBUG_VVV, "activerEmplacement", "isPremierAffichage == true");
            // A wait that is already running is not duplicated; the new request is dropped
            // instead.
            if (this.threadPremierAffichage == null || this.threadPremierAffichage.isAlive() == false) {
                this.threadPremierAffichage = new Thread(new Runnable() {
                    public void run() {
                        try {
                            log.d(ToolsLog.NIVEAU_DEBUG_VVV, "activerEmplacement", "temporisation avant premier affichage...");
                            // 1000 ms by default; setParametresBruts("APA", n) changes it.
                            Thread.sleep(GestPub.this.msAvantPremierAffichage);
                        }
                        catch (InterruptedException e) {
                            // Interrupted by close: it returns without loading and without
                            // clearing isPremierAffichage.
                            return;
                        }

                        // Cleared only after the full wait, so the next activations use the
                        // shorter msAvantAffichage.
                        isPremierAffichage = false;
                        log.d(ToolsLog.NIVEAU_DEBUG_VVV, "activerEmplacement", "temporisation avant premier affichage ATTEINT");

                        // activerPub creates and attaches views, so it runs on the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activerPub();
                            }});
                    }});

                this.threadPremierAffichage.start();
            } else
                log.d(ToolsLog.NIVEAU_DEBUG_VVV, "activerEmplacement", "thAvantPremierAffichage en cours => annulation");
        }
        // Pub n iemes lancements
        else {
            log.d(ToolsLog.NIVEAU_DEBUG_VVV, "activerEmplacement", "isPremierAffichage == false");
            // Same de-duplication as for the first display, using its own thread field.
            if(this.threadAffichage == null || this.threadAffichage.isAlive() == false) {
                this.threadAffichage = new Thread(new Runnable() {
                    public void run() {
                        try {
                            log.d(ToolsLog.NIVEAU_DEBUG_VVV, "activerEmplacement", "temporisation avant affichage...");
                            // 1 ms by default, so the load starts almost at once.
                            Thread.sleep(GestPub.this.msAvantAffichage);
                        }
                        catch (InterruptedException e) {
                            // close interrupts this thread to cancel the load.
                            return;
                        }

                        log.d(ToolsLog.NIVEAU_DEBUG_VVV, "activerEmplacement", "temporisation avant affichage ATTEINT");

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activerPub();
                            }});

                    }});

                this.threadAffichage.start();
            }
            else
                log.d(ToolsLog.NIVEAU_DEBUG_VVV, "activerEmplacement", "thAvantAffichage en cours => annulation");
        }
    }

    /**
     * Registers a slot under num. This must happen before activerEmplacement or
     * setEmplacementActif use that number. A repeated num replaces the map entry.
     */
    public void addEmplacement(final int num, FrameLayout fl, RelativeLayout rl, Button b) {
        b.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                log.d(ToolsLog.NIVEAU_DEBUG_VVV, "onCreate/btnFermerPub", "onClick");

                // A manual close counts as a full display: close(int) passes true, which sets
                // TS_DERNIER_AFFICHAGE.
                close(num);
            }});

        emplacements.put(num, new Emplacement(num, fl, rl, b));
    }


    /**
     * Reopens the consent options form so the user can change the choice collected by
     * refreshConsentement.
     */
    public void afficherConsentement() {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, formError -> {
        });
    }

    public void desactiverEmplacementActif() {
        this.desactiverEmplacementActif(false);
    }

    /**
     * Closes the active slot without recording a display unless it was visible for at least
     * msDureeMinAffichage. Passing true also locks further activations.
     */
    public void desactiverEmplacementActif(boolean isVerrouiller) {
        log.d(ToolsLog.NIVEAU_DEBUG_VV, "desactiverEmplacementActif", "isVerrouiller : " + isVerrouiller);

        if(isVerrouiller)
            this.isVerrouiller = true ;

        close(false);                    // false => La pub n'a pas ete affiche => Ne pas enregistrer  ce Ts
    }

    // Retour sur pub autorisé
    public void deverrouiller() {
        this.isVerrouiller = false ;
    }

    /**
     * Loads an interstitial if the msEntreAffichages interval has passed since
     * TS_DERNIER_AFFICHAGE, using the same seconds calculation as activerEmplacement. The ad is
     * shown from the load callback.
     */
    public void loadInterstitial() {
        initInterstitial();

        log.d(ToolsLog.NIVEAU_DEBUG_VV, "loadInterstitial", "isUtiliserPubPerso : " + this.isUtiliserPubPerso);

        // Delais Mini entre 2 affichages atteint ?
        if((System.currentTimeMillis() / 1000) < (TS_DERNIER_AFFICHAGE + msEntreAffichages / 1000)) {
            log.d(ToolsLog.NIVEAU_DEBUG_VV, "loadInterstitial", "delais entre affichages non atteind");
            return;
        }


        AdRequest adRequest = new AdRequest.Builder().build();

        // Asynchronous load: success stores the ad and tries to show it, failure drops it and
        // returns to the banner profile.
        InterstitialAd.load(activity, adMobIdInterstitiel, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                // Handle the error
                log.d(ToolsLog.NIVEAU_DEBUG_VV, "initInterstitial/AdListener", "onAdFailedToLoad - " + adError);
                // retourProfilParDef() also unlocks and does not set the interval timestamp.
                retourProfilParDef();
                interstitialAd = null;
            }

            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                log.d(ToolsLog.NIVEAU_DEBUG_VV, "initInterstitial/AdListener", "onAdLoaded");
                interstitialAd = ad;

                // affInterstitial shows the ad only if the profile is still interstitial when
                // loading finishes.
                affInterstitial();
            }
        });


    }

    /**
     * Calls masquer for each registered slot in insertion order. Slots are hidden only while
     * isAffiche is true, and each call also runs the active-slot check that can destroy adView.
     */
    public void masquerInitial() {
        log.d(ToolsLog.NIVEAU_DEBUG_VV, "masquerInitial", "");


        for(Object oEmplacement : emplacements.values()) {
            Emplacement e = (Emplacement) oEmplacement;
            masquer(e.num);
        }
    }

    /**
     * Returns to the banner profile before interrupting the revert timer, so the woken timer sees
     * the banner profile and skips retourProfilParDef. The lock flag is left unchanged.
     */
    public void raz() {
        this.profilPub = PROFIL_PUB_BANNER;
        try {
            if(threadBackProfil != null) {
                threadBackProfil.interrupt();
                threadBackProfil = null;
            }
        }
        catch (Exception e) {
            log.e("raz", "Erreur : " + e.getMessage());
        }

    }


    /**
     * Updates consent information, loads the consent form and stores the result. It shows the form
     * when consent is required or ads cannot be requested, and builds the ad views once consent is
     * obtained.
     */
    public void refreshConsentement() {

        // Create a ConsentRequestParameters object.
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();


        // Stored in the field so that every nested callback reads the same, current object.
        consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                () -> {
                        UserMessagingPlatform.loadConsentForm(
                                activity, consentForm -> {
                                        // A numeric comparison on the library's status constants.
                                        // Only obtained consent writes canRequestAds to the
                                        // "rgpd-ad" preference read by the constructor.
                                        if(consentInformation.getConsentStatus() >= ConsentInformation.ConsentStatus.OBTAINED)
                                        {
                                            SharedPreferences settings = activity.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = settings.edit();
                                            editor.putBoolean("rgpd-ad", consentInformation.canRequestAds());
                                            editor.apply();

                                            isUtiliserPubPerso = consentInformation.canRequestAds();


                                        }

                                    // A required form is shown. After it is dismissed, the views
                                    // are built if consent was obtained, and refreshConsentement
                                    // runs again to read the new status and store it.
                                    if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                                    consentForm.show(
                                            activity,
                                            formError -> {
                                                if(consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED)
                                                {
                                                    initAdMobView();
                                                    initInterstitial();
                                                }
                                                // Runs whatever the form result. Once the status is
                                                // no longer required and ads can be requested, the
                                                // recursive call shows no form and the chain stops.
                                                refreshConsentement();
                                            }
                                            );
									} else if (!consentInformation.canRequestAds()) {

										// Case where consent is not required but ads still cannot
										// be requested. The form is shown once, without another
										// refresh.
										consentForm.show(
												activity,
												formError -> {
                                                    if(consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED)
                                                    {
                                                        initAdMobView();
                                                        initInterstitial();
                                                        // Posted to the UI thread; it shows the active slot
                                                        // only if isAffiche is false and isAffichable is
                                                        // true.
                                                        this.activity.runOnUiThread(() -> {
                                                            afficherEmplacementActif();
                                                        });
                                                    }

                                                });

									}
								},
								formError -> {
									// Handle Error.
								});
                },
                formError -> {
                }
        );


    }

    /**
     * Must be called before the first banner activation, because initAdMobView reads the id only
     * when the view is created.
     */
    public void setAdMobIdEmplacement1(String adMobIdEmplacement1) {
		this.adMobIdEmplacement1 = adMobIdEmplacement1;
	}

	public void setAdMobIdEmplacement2(String adMobIdEmplacement2) {
	}

	/**
	 * Read on each loadInterstitial call.
	 */
	public void setAdMobIdInterstitiel(String adMobIdInterstitiel) {
		this.adMobIdInterstitiel = adMobIdInterstitiel;
	}


    /**
     * Callbacks to the host: pubChargee is called when a banner loads and pubCliquee when one is
     * opened.
     */
    public interface GestPubListener {
        void pubChargee();
        void pubAffichee();
        void pubCliquee();
    } 

	/**
	 * Optional; each call site checks for null.
	 */
	public GestPubListener gestPubListener;

    public void setGestPubListener(GestPubListener listener) {
        this.gestPubListener = listener;
    }

    /**
     * Example: 15 minutes becomes 900000 ms, which the interval checks read as 900 s. Values above
     * 35791 minutes overflow int.
     */
    public void setMinutesEntreAffichages(int minutesEntreAffichages) {
        this.msEntreAffichages = minutesEntreAffichages * 60 * 1000;
    }

    /**
     * Sets one timing from a short code, with the value given in seconds and multiplied by 1000. A
     * non-numeric value or a null code throws inside the try and only logs, and an unknown code is
     * ignored, so the current value stays. Values above 2147483 s overflow int.
     */
    public void setParametresBruts(String parametre, String value) {
        try {
            int valueInt = Integer.parseInt(value);

            if (parametre.equals("APA")) {
                this.msAvantPremierAffichage = valueInt * 1000;
                this.log.d(ToolsLog.NIVEAU_DEBUG_VV, "setParametresBruts", "msAvantPremierAffichage : " + valueInt + "*1000 (" + this.msAvantPremierAffichage + ")");
            } else if (parametre.equals("AA")) {
                this.msAvantAffichage = valueInt * 1000;
                this.log.d(ToolsLog.NIVEAU_DEBUG_VV, "setParametresBruts", "msAvantAffichage : " + valueInt + "*1000 (" + this.msAvantAffichage + ")");
            } else if (parametre.equals("DB")) {
                this.msDelaisBtn = valueInt * 1000;
                this.log.d(ToolsLog.NIVEAU_DEBUG_VV, "setParametresBruts", "msDelaisBtn : " + valueInt + "*1000 (" + this.msDelaisBtn + ")");
            } else if (parametre.equals("DMA")) {
                this.msDureeMaxAffichage = valueInt * 1000;
                this.log.d(ToolsLog.NIVEAU_DEBUG_VV, "setParametresBruts", "msDureeMaxAffichage : " + valueInt + "*1000 (" + this.msDureeMaxAffichage + ")");
            } else if (parametre.equals("EA")) {
                this.msEntreAffichages = valueInt * 1000;
                this.log.d(ToolsLog.NIVEAU_DEBUG_VV, "setParametresBruts", "msEntreAffichages : " + valueInt + "*1000 (" + this.msEntreAffichages + ")");
            } else if (parametre.equals("DMIA")) {
                this.msDureeMinAffichage = valueInt * 1000;
                this.log.d(ToolsLog.NIVEAU_DEBUG_VV, "setParametresBruts", "msDureeMinAffichage : " + valueInt + "*1000 (" + this.msDureeMinAffichage + ")");
            }
        }
        catch(Exception e) {
            log.e("setParametres", "Erreur : " + e.getMessage());
        }
    }

	/**
	 * Switches the ad profile. For the interstitial profile it loads an interstitial, if the usage
	 * count allows, and starts a timer that returns to the banner profile.
	 */
	public void setProfil(int profil, int delais) {
        this.log.d(ToolsLog.NIVEAU_DEBUG_VV, "setProfil", "profil : " + profil + " - delais : " + delais);

        // Assigned before any check, so activerPub and initAdMobView stop acting as soon as the
        // profile is not the banner.
        this.profilPub = profil;

		if(profil == PROFIL_PUB_INTERSTITAL) {
			try {

                // Si la pub est designée affichable alors qu'on a moins d'une utilisation de la classe, la pub sera quand meme remontée lors du 2eme log
                // Pour eviter cela on verifie que ToolsClasse.getNbUtilisations > 1
                if(ToolsStats.getInstance().getNbUtilisations() <= NB_LANCEMENT_AVANT_PUB) {
                    log.d(ToolsLog.NIVEAU_DEBUG_VV, "setProfil", "NbUtilisations <=1 (" + ToolsStats.getInstance().getNbUtilisations() + ") => pas de pub");
                    return;
                }


				// The load is asynchronous; the revert timer below starts right away without
				// waiting for it.
				this.loadInterstitial();


				// Delays under 10 s are replaced by 120 s: 5 gives 120, while 30 stays 30.
				if(delais < 10)
					delais = 120 ;
				this.tempoBackProfil(delais);
			}
			catch(Exception e) {
				log.e("setProfil", "Erreur : " + e.getMessage());
			}
		}
	}

    /**
     * Fermeture automatique de la pub d'un emplacement apres msDureeMaxAffichage
     */
    public static class AutoClose implements Runnable {
        /**
         * The owning manager, needed to read its timings and activity and to call its close
         * method.
         */
        public final GestPub gestPub;
        public final Emplacement emplacement;

        /**
         * The timer is built for one slot; threadAutoClose stores it on that slot.
         */
        public AutoClose(GestPub gestPub, Emplacement emplacement) {
            this.gestPub = gestPub;
            this.emplacement = emplacement;
        }

        /**
         * Waits msDureeMaxAffichage (40000 ms by default) and then closes the slot on the UI
         * thread. That close records a display through close(int).
         */
        @Override
        public void run() {
            // attendre la durée maximale d'affichage de la pub
            try {
                // The duration is read when the timer starts, so later changes do not affect a
                // timer that is already running.
                Thread.sleep(gestPub.msDureeMaxAffichage);
            } catch (InterruptedException e) {
                // An interrupt ends the timer without closing the slot.
                return;
            }

            // close touches views, so it is posted to the UI thread.
            gestPub.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gestPub.log.d(ToolsLog.NIVEAU_DEBUG_VV, "threadAutoClose", "msDureeMaxAffichage atteind, retrait de la pub");

                    gestPub.close(emplacement.num);
                }
            });
        }
    }

}
