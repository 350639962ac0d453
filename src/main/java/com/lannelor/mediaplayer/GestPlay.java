/*
 * Routes playback in one activity's frame between a Freebox TV player (PlayFreebox2) and a Twitch
 * player (PlayTwitch), each created on first need and then kept. play() picks the player from the
 * exact class of the object it gets, starts it, stops the other one and remembers the object so
 * playEnCours can start it again. The Freebox player's events are passed on to the
 * GestPlayListener, when one is set. Most other methods pass display and size settings to the
 * Freebox player and do nothing before it exists, but setGestFreebox and the quality setters
 * create it first.
 */
package com.lannelor.mediaplayer;

import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.lannelor.analytics.GestAnalytics;
import com.lannelor.freebox.GestFreebox;
import com.lannelor.medias.ChaineFreebox;
import com.lannelor.medias.ChaineTwitch;
import com.lannelor.tools.Media;
import com.lannelor.tools.ToolsLog;

public class GestPlay {


    // overlay
    public static int OVERLAY_TV = 0;
    public static int OVERLAY_HOME_PORTRAIT = 1;
    public static int OVERLAY_HOME_PAYSAGE = 2;

    /**
     * Returned by getNumChaineFreeboxPrecedente when there is no Freebox player or its previous
     * channel is below 1.
     */
    public static int CHAINE_FREEBOX_PAR_DEFAUT = 2;     // chaine tv quand l'appli est lancée
                                                    // a sortir des constantes

    public ToolsLog log = new ToolsLog("GestPlay", ToolsLog.NIVEAU_DEBUG_VVV);

    /**
     * Built once by initPlayFreebox and not set back to null in this class, so the null checks
     * only matter before the first creation.
     */
    private PlayFreebox2 playFreebox;
    /**
     * Built by initPlayTwitch on the first Twitch play; only play, setAffichagePortrait and stop
     * use it here.
     */
    private PlayTwitch playTwitch;

    /**
     * May stay null: each relayed Freebox event checks it when the event fires, so the listener
     * can be set after initPlayFreebox.
     */
    public GestPlayListener gestPlayListener;
    public interface GestPlayListener {
        void overlayPaysageMasque();
        void overlayPortraitMasque();
        void overlayPaysageAffiche();
        void overlayPortraitAffiche();
        void passerEnPleinEcran();
        void afficherDetails();
        void bougerMiniTv(boolean gauche);
        void ouvrirMenu();
        void affichageParametresChange(boolean isAffichage);
        void retourHomeTablette();
        void refreshInfosEpgEnCours();
        void reDeployerHeader();
    }
    private AppCompatActivity mActivity;
    private FrameLayout mConteneurFrame;
    /**
     * Given to PlayFreebox2 when it is built; setIstablette also copies later changes into the
     * existing player.
     */
    private boolean isTablette;


    public GestAnalytics gestAnalytics;
    /**
     * Set to true by a Freebox play and cleared by stop; a Twitch play leaves it as it is.
     */
    public boolean isChaineDejaLancee = false;
    /**
     * Holds any non-null object passed to play, even one of neither channel class, for which
     * nothing plays.
     */
    public Object objectEnCours;
    /**
     * Only written here, by setAffichagePortrait.
     */
    public boolean isAffichageEnPortrait;


    public GestPlay (AppCompatActivity activity, FrameLayout conteneurFrame, boolean isTablette) {

        this.mActivity = activity;
        this.mConteneurFrame = conteneurFrame;
        this.isTablette = isTablette;

    }


    public void afficherDetailsMedia() {
        if (playFreebox != null)
            playFreebox.overlayTv.afficherDetails();
    }

    public void destroy() {
        if (playFreebox != null)
            playFreebox.destroy();
    }

    /**
     * Falls back to the default when the player reports a channel below 1, e.g. 0 or -1 gives 2,
     * while 5 gives 5.
     */
    public int getNumChaineFreeboxPrecedente() {

        if (null != playFreebox) {
            int numChaineTvTemp = playFreebox.getNumChainePrecedente();
            if (numChaineTvTemp < 1)
                return CHAINE_FREEBOX_PAR_DEFAUT;
            return numChaineTvTemp;
        }
        return CHAINE_FREEBOX_PAR_DEFAUT;
    }



    /**
     * Null until the Freebox player has been created.
     */
    public OverlayTv getOverLay() {
        if (playFreebox != null) {
            return playFreebox.overlayTv;
        }
        return null;
    }

    /**
     * Safe to call again: the player and its listener are only set up the first time.
     */
    public void initPlayFreebox () {

        if (playFreebox == null) {
            playFreebox = new PlayFreebox2(mActivity, mConteneurFrame, isTablette);

            // Each callback passes the event on to the listener method of the same name; only
            // deployerHeader maps to a different one, reDeployerHeader.
            playFreebox.setPlayFreeboxListener(new PlayFreebox2.PlayFreeboxListener() {
                @Override
                public void overlayPortraitMasque() {
                    if (gestPlayListener != null) {
                        gestPlayListener.overlayPortraitMasque();
                    }
                }

                @Override
                public void overlayPaysageMasque() {
                    if (gestPlayListener != null) {
                        gestPlayListener.overlayPaysageMasque();
                    }
                }

                @Override
                public void overlayPortraitAffiche() {
                    if (gestPlayListener != null) {
                        gestPlayListener.overlayPortraitAffiche();
                    }
                }

                @Override
                public void overlayPaysageAffiche() {
                    if (gestPlayListener != null) {
                        gestPlayListener.overlayPaysageAffiche();
                    }
                }

                @Override
                public void passerEnPleinEcran() {
                    if (gestPlayListener != null) {
                        gestPlayListener.passerEnPleinEcran();
                    }
                }

                @Override
                public void affichageParametresChange(boolean isAffichage) {
                    if (gestPlayListener != null) {
                        gestPlayListener.affichageParametresChange(isAffichage);
                    }
                }

                @Override
                public void bougerMiniTv(boolean gauche) {
                    if (gestPlayListener != null) {
                        gestPlayListener.bougerMiniTv(gauche);
                    }
                }

                @Override
                public void ouvrirMenu() {
                    if (gestPlayListener != null) {
                        gestPlayListener.ouvrirMenu();
                    }
                }

                @Override
                public void afficherDetails() {
                    if (gestPlayListener != null) {
                        gestPlayListener.afficherDetails();
                    }
                }

                @Override
                public void retourHomeTablette() {
                    if (gestPlayListener != null) {
                        gestPlayListener.retourHomeTablette();
                    }
                }

                @Override
                public void refreshInfosEpgEnCours() {
                    if (gestPlayListener != null) {
                        gestPlayListener.refreshInfosEpgEnCours();
                    }
                }

                @Override
                public void deployerHeader() {
                    if (gestPlayListener != null) {
                        gestPlayListener.reDeployerHeader();
                    }
                }

            });

        }
    }

    public void initPlayTwitch () {

        if (playTwitch == null)
            playTwitch = new PlayTwitch(mActivity, mConteneurFrame);
    }


    /**
     * Portrait hides the TV overlay, but landscape does not show it again; the Twitch player gets
     * both values.
     */
    public void setAffichagePortrait(boolean isAffichagePortrait) {

        this.isAffichageEnPortrait = isAffichagePortrait;

        if (null != playFreebox) {
            if (isAffichagePortrait)
                playFreebox.overlayTv.masquerOverlay();
        }
        if (playTwitch != null)
            playTwitch.setAffichagePortrait(isAffichagePortrait);

    }


    /**
     * Acts on the smartphone home overlay of the Freebox player, not on the TV overlay.
     */
    public void setAffichagePortraitReduit(boolean isAffichagePortraitReduit) {

        if (null != playFreebox) {
            playFreebox.overlayHomeSmartphone.setAffichagePortraitReduit(isAffichagePortraitReduit);
        }
    }


    public void setLibelleOverlay(String libelle) {

        if (null != playFreebox) {
            playFreebox.setLibelleOverlay(libelle);
        }
    }

    public void setOverlay (int overlay) {

        if (null != playFreebox) {
            playFreebox.setOverlay(overlay);
        }
    }
    public void setOverlayAgauche(boolean isAgauche) {
        if (null != playFreebox) {
            playFreebox.setOverlayAgauche(isAgauche);
        }
    }
    public void pause() {
    }

    /**
     * Also copies the value into an existing Freebox player, since that player got the old value
     * when it was built.
     */
    public void setIstablette(boolean isTablette) {
        this.isTablette = isTablette;
        if (null != playFreebox)
            playFreebox.isTablette = isTablette;
    }

    /**
     * A null object is logged and ignored, and objectEnCours keeps its old value.
     */
    public void play (Object ob) {
        if (ob == null) {
            log.e("play", "erreur - object est null");
            return;
        }

        // The check compares exact classes, so a subclass of ChaineFreebox or ChaineTwitch matches
        // neither branch.
        if (ob.getClass() == ChaineFreebox.class) {
            initPlayFreebox();
            playFreebox.play((ChaineFreebox)ob);
            isChaineDejaLancee = true;
            if (gestAnalytics != null) {
                // Analytics are only sent for Freebox channels, using the number and label read
                // through Media.
                gestAnalytics.media(((Media) ob).num, ((Media) ob).libelle);
            }
            // Stopping the other player leaves only one of them playing.
            if (null != playTwitch)
                playTwitch.stop();

        } else if (ob.getClass() == ChaineTwitch.class) {
            initPlayTwitch();
            playTwitch.play((ChaineTwitch)ob);
            // As with Freebox, the other player is stopped, but isChaineDejaLancee and analytics
            // are not touched.
            if (null != playFreebox)
                playFreebox.stop();
        }
        // Stored only after the object gets past the null check.
        objectEnCours = ob;
    }

    /**
     * Starts the last played object again; before any play it passes null, which play only logs.
     */
    public void playEnCours() {
        play(objectEnCours);
    }


    /**
     * Uses the argument and not the gestAnalytics field; nothing is sent without a Freebox player.
     */
    public void stats(GestAnalytics gestAnalytics) {
        if (gestAnalytics != null && null != playFreebox)
            playFreebox.stats(gestAnalytics);
    }

    /**
     * Only reflects the Freebox player, so Twitch playback still returns false.
     */
    public boolean isPlaying() {
        return null != playFreebox && playFreebox.isPlaying();
    }

    /**
     * Keeps objectEnCours, so playEnCours can restart the same channel after a stop.
     */
    public void stop() {
        if (null != playFreebox)
            playFreebox.stop();
        if (null != playTwitch)
            playTwitch.stop();
        isChaineDejaLancee = false;
    }

    public void setGestFreebox (GestFreebox gestFreebox) {
        // Creates the player here so the Freebox service is set before the first play.
        initPlayFreebox();
        playFreebox.setGestFreebox(gestFreebox);
    }


    public void setSdParDefaut () {
        // Each quality setter creates the player first, so the choice applies even before any
        // channel plays.
        initPlayFreebox();
        playFreebox.setSdParDefaut();
    }
    public void setHdParDefaut () {
        initPlayFreebox();
        playFreebox.setHdParDefaut();
    }

    public void setHwdParDefaut () {
        initPlayFreebox();
        playFreebox.setHwdParDefaut();
    }

    public void setGestPlayListener(GestPlayListener gestPlayListener) {
        this.gestPlayListener = gestPlayListener;
    }


    public void updateDimensionsVideo (){
        if (playFreebox != null)
            playFreebox.updateDimensionsVideo();
    }

    // les dimensions ont ete calculee au prealable
    public void updateDimensionsVideo (int marge, int largeurEcran) {
        if (playFreebox != null)
            playFreebox.updateDimensionsVideo(marge, largeurEcran);

    }


    /**
     * Ignored until the Freebox player exists, like the other size methods below.
     */
    public void updateHauteurVideo (int hauteur){
        if (playFreebox != null)
            playFreebox.updateHauteurVideo(hauteur);
    }

    public void refreshDimensionsOverlay() {
        if (playFreebox!=null)
            playFreebox.refreshDimensionsOverlay();
    }

    // permet de preparer l'affichage de la video avant le demarrage complet du player
    public void presetDimensionsVideo (int w, int h) {
        // Lets the video area take its size before the player has fully started, as the comment
        // above says.
        if (playFreebox!=null)
            playFreebox.presetDimensionsVideo(w, h);
    }

}
