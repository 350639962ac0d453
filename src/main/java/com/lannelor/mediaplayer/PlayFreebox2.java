/*
 * Plays live channels described by ChaineFreebox inside a caller-supplied FrameLayout, stacking a
 * VLC view, a lazily created ExoPlayer view, a message layer and an overlay layer. afficherChaine
 * picks one stream per call from the channel's sources, the default type and quality held by
 * overlayTv.options, and per-stream retry budgets. ouvrirFlux then sends http URLs on API 29 and
 * above to ExoPlayer and other URLs to VLC. Player errors re-enter afficherChaine without
 * resetting the budgets, so the next stream is tried, while a successful start saves the channel
 * and any pending acceleration level. setGestFreebox must be called before any TNT-capable channel
 * is played.
 */
package com.lannelor.mediaplayer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannelor.analytics.GestAnalytics;
import com.lannelor.freebox.GestFreebox;
import com.lannelor.mediaplayer_exoplayer.MediaPlayerExoPlayer;
import com.lannelor.mediaplayer_vlc.MediaPlayerVlc2;
import com.lannelor.medias.ChaineFreebox;
import com.lannelor.tools.Serveur;
import com.lannelor.tools.ToolsConnexion;
import com.lannelor.tools.ToolsEcran;
import com.lannelor.tools.ToolsLog;
import com.lannelor.tools.ToolsPreferences;
import com.lannelor.tools.ToolsStats;

import org.videolan.libvlc.interfaces.IMedia;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PlayFreebox2 extends Play<ChaineFreebox>
{
    /**
     * Decimal process id, matched as plain text against logcat lines so that getErreurHWDInLog and
     * getErreurPlayer keep only the entries that contain it.
     */
    private static final String processId = Integer.toString(android.os.Process.myPid());
    /**
     * Codes for afficheMessageTv. MSG_MASQUER hides the message layer, MSG_CHARGEMENT shows the
     * channel logo with a spinner, and the others show the logo with a fixed text.
     * MSG_CHAINE_PAYANTE and MSG_CHAINE_INDISPO pick their text from codeErreur.
     */
    private static final int MSG_MASQUER           = 0;
    private static final int MSG_CHARGEMENT        = 1;
    private static final int MSG_EXCLU_TNT_PAS_DE_SRC = 2; // l'exclu TNT n'a aucune source accessible
    private static final int MSG_CHAINE_PAYANTE = 3;
    private static final int MSG_CHAINE_INDISPO = 4;
    private static final int MSG_CHAINE_TNT_INDISPO = 5;
    private static final int MSG_CHAINE_TNT_ACTIVER_TNT = 6;

    // erreurs
    private int codeErreur = 0;

    // chaine IPTV (Ld, LdSd, LdSdHd), les formats de la chaine
    private static final int FORMAT_LD     = 0;
    /**
     * Formats passed to ouvrirFlux. On the VLC path they only choose the source size handed to
     * setDimensionSourceVideo, and FORMAT_LD, FORMAT_SD and FORMAT_TNT share one size.
     */
    private static final int FORMAT_SD     = 1;
    private static final int FORMAT_HD     = 2;
    private static final int FORMAT_TNT    = 3;
    private static final int FORMAT_TNT_HD = 4;

    /**
     * Values accepted by setOverlay to choose which of the three inflated overlay views is
     * visible; any other value leaves visibility unchanged.
     */
    public static int OVERLAY_HOME_PORTRAIT    = 1;
    public static int OVERLAY_HOME_PAYSAGE     = 2;
    public static int OVERLAY_TV               = 0;

    // chaine en cours, type et qualite de flux par defaut
    public    ChaineFreebox currentChaine           =  null;
    /**
     * Copies of the options' defaults. afficherChaine reloads both from overlayTv.options on every
     * call, and OptionsListener also updates them when the user changes a default.
     */
    public    int           typeFluxParDefaut;
    public    int           qualiteFluxParDefaut;
    private   Activity      mActivity               =  null;
    private   FrameLayout   mConteneurFrame         =  null;
    private   FrameLayout   conteneurVideo          =  null;
    /**
     * Reset to false at the start of each afficherChaine and set to true by getUrlTnt. After a
     * stream is opened it therefore tells eventPlaying and eventEncounteredError whether the TNT
     * source was used.
     */
    public    boolean       isTntEnCours            = false;
    /**
     * Pending acceleration levels chosen in the options but not yet saved. accelerationChanged
     * sets at most one of them, eventPlaying writes the level to preferences once playback starts
     * and clears the flag, and detectionErreurHwd clears both.
     */
    private   boolean       isAccelerationAvalider  = false;
    private   boolean       isAccelerationFullAvalider  = false;

    public  boolean              isTablette;

    // VLC player
    private MediaPlayerVlc2 mediaPlayerVlc;

    // ExoPlayer player
    private MediaPlayerExoPlayer mediaPlayerExoPlayer;

    /**
     * Both containers fill conteneurVideo; their children are switched on and off by visibility
     * rather than added and removed.
     */
    public  FrameLayout          messageContainer;
    public  View                 viewHomeTablette;
    public  View                 viewHomeSmartphone;
    public  View                 viewOverlayTv;
    public  View                 messageView;
    public  FrameLayout          overlayContainer;
    public  OverlayTv            overlayTv;
    public  OverlayHomeTablette  overlayHomeTablette;
    public  OverlayHomeSmartphone overlayHomeSmartphone;

    // nombre d'essais restants par flux
    public  int             nbFluxLdRestants   = 0;
    /**
     * Remaining open attempts per stream type for the current channel. afficherChaine sets each
     * one to 4 or 0 when called with isAvecRaz and decrements the one it opens, so automatic
     * retries stop once every budget for the channel's streams reaches 0.
     */
    public  int             nbFluxSdRestants   = 0;
    public  int             nbFluxHdRestants   = 0;
    public  int             nbFluxTntHdRestants = 0;

    // freebox
    public GestFreebox gestFreebox;

    // analytics
    public GestAnalytics gestAnalytics;

    // listener
    public PlayFreeboxListener playFreeboxListener;

    // log
    public  ToolsLog log =new ToolsLog(PlayFreebox2.class.getSimpleName(), ToolsLog.NIVEAU_DEBUG_VVV);

    // dimensions de la video
    public int largeurVideo;
    /**
     * Last size given to updateDimensionsOverlay, kept so that refreshDimensionsOverlay can
     * recompute the overlay without new measurements.
     */
    public int hauteurVideo;

    // detection erreur accel hwd
    public boolean erreurHwdDetectee = false;

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public interface PlayFreeboxListener
    {
        /**
         * Callbacks this class relays from the TV overlay and the home overlay; each forward is
         * skipped while no listener is set.
         */
        void overlayPortraitAffiche();
        void overlayPaysageAffiche();
        void overlayPortraitMasque();
        void overlayPaysageMasque();
        void ouvrirMenu();
        void affichageParametresChange(boolean isAffiche);
        void refreshInfosEpgEnCours();
        void passerEnPleinEcran();
        void afficherDetails();
        void deployerHeader();
        void retourHomeTablette();
        void bougerMiniTv(boolean isMiniTvAgauche);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public PlayFreebox2(AppCompatActivity activity, FrameLayout conteneurFrame, boolean isTablette)
    {
        // Only the home overlay matching isTablette is created below, so either
        // overlayHomeTablette or overlayHomeSmartphone stays null, and later methods branch on
        // isTablette before using one.
        mActivity = activity;
        mConteneurFrame  = conteneurFrame;
        this.isTablette = isTablette;

        // Black full-size container that holds the player views and the message and overlay
        // layers; ouvrirFlux makes it visible when VLC plays.
        conteneurVideo = new FrameLayout(activity);
        conteneurVideo.setBackgroundColor(Color.BLACK);
        FrameLayout.LayoutParams cvLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        cvLp.gravity = Gravity.CENTER;
        conteneurVideo.setLayoutParams(cvLp);
        mConteneurFrame.addView(conteneurVideo);

        // MediaPlayerVlc
        mediaPlayerVlc = new MediaPlayerVlc2(activity, conteneurVideo);
        // VLC events go to MediaPlayerVlcListener, which turns errors, stops and Stopped or Error
        // media states into a new afficherChaine attempt, and a start into eventPlaying.
        mediaPlayerVlc.setMediaPlayerVlcListener(new MediaPlayerVlcListener());
        // The stored screen format is applied to VLC here, to ExoPlayer in initExoPlayer and to
        // the options panel below, so all three start with the same format.
        int formatEcran =  ToolsPreferences.getUserParamInt(mActivity, "formatEcran");
        mediaPlayerVlc.setFormatEcranActuel(formatEcran);
        // Creates the ExoPlayer view now, hidden. Because it is added to conteneurVideo before the
        // message and overlay containers, it stays beneath them.
        initExoPlayer();

        // vue pour les message TV
        messageContainer = new FrameLayout(activity);
        // Message layer, added after the player views so that loading and error messages cover the
        // video.
        messageContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        conteneurVideo.addView(messageContainer);
        // Inflated without a parent and then added; afficheMessageTv looks up its msgLibelle,
        // msgImage and chargement children on each call.
        messageView = LayoutInflater.from(activity).inflate(R.layout.messages, null);
        messageContainer.addView(messageView);

        // vue pour les overlays
        overlayContainer = new FrameLayout(activity);
        overlayContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        conteneurVideo.addView(overlayContainer);
        // All three overlay layouts are inflated and attached whatever the device type; setOverlay
        // switches between them by visibility only.
        viewHomeTablette    = LayoutInflater.from(activity).inflate(R.layout.overlay_home_tablette, null);
        viewHomeSmartphone  = LayoutInflater.from(activity).inflate(R.layout.overlay_home_smartphone, null);
        viewOverlayTv       = LayoutInflater.from(activity).inflate(R.layout.overlay_tv, null);
        // Added last, the home views sit above the TV overlay. The TV overlay starts invisible,
        // while both home views keep their layout visibility until setOverlay is called.
        overlayContainer.addView(viewOverlayTv);
        overlayContainer.addView(viewHomeTablette);
        overlayContainer.addView(viewHomeSmartphone);
        viewOverlayTv.setVisibility(View.INVISIBLE);

        // overlay TV
        overlayTv = new OverlayTv(activity);
        // The TV overlay reports showing and hiding as landscape events and forwards the
        // back-to-home and parameter-panel callbacks.
        overlayTv.setOverlayListener(new Overlay.OverlayListener()
                                    {
                                        @Override
                                        public void overlayAffiche()
                                        {
                                            if (playFreeboxListener != null)
                                            {
                                                playFreeboxListener.overlayPaysageAffiche();
                                            }
                                        }

                                        @Override
                                        public void overlayMasque()
                                        {
                                            if (playFreeboxListener != null)
                                            {
                                                playFreeboxListener.overlayPaysageMasque();
                                            }
                                        }

                                        @Override
                                        public void retourHomeTablette()
                                        {
                                            if (playFreeboxListener != null)
                                            {
                                                playFreeboxListener.retourHomeTablette();
                                            }
                                        }

                                        // Header, EPG refresh, full screen, details, menu and mini
                                        // TV events from the TV overlay are not relayed.
                                        @Override
                                        public void deployerHeader()
                                        {

                                        }

                                        @Override
                                        public void affichageParametresChange(boolean visible)
                                        {
                                            if (playFreeboxListener != null)
                                            {
                                                playFreeboxListener.affichageParametresChange(visible);
                                            }
                                        }

                                        @Override
                                        public void refreshInfosEpgEnCours()
                                        {

                                        }

                                        @Override
                                        public void passerEnPleinEcran()
                                        {

                                        }

                                        @Override
                                        public void afficherDetails()
                                        {

                                        }

                                        @Override
                                        public void ouvrirMenu()
                                        {

                                        }

                                        @Override
                                        public void bougerMiniTv(boolean isMiniTvAgauche)
                                        {

                                        }
                                    }
        );
        // Option changes come back through OptionsListener. It restarts the channel on a stream or
        // acceleration change and resizes the players on a screen-format change.
        overlayTv.options.setOptionsListener(new OptionsListener());
        overlayTv.options.setForamtEcranActuel(formatEcran);
        try
        {
            int fluxHwd;

            // When no level is stored, the default acceleration level depends on the VLC
            // performance class: 0 for PERF_HAUT, 1 otherwise.
            if (mediaPlayerVlc.getTypePerf() == MediaPlayerVlc2.PERF_HAUT)
            {
                fluxHwd  = ToolsPreferences.getUserParamInt(mActivity, "acceleration", 0);
            }
            else
            {
                fluxHwd  = ToolsPreferences.getUserParamInt(mActivity, "acceleration", 1);
            }

            // Both pending flags are still false during construction, so the stored or default
            // level decides. Levels 2 and 1 are kept; any other value falls back to 0.
            if ((fluxHwd == 2) || (isAccelerationFullAvalider))
            {
                overlayTv.options.setAcceleration(2);
            }
            else if ((fluxHwd == 1) || (isAccelerationAvalider))
            {
                overlayTv.options.setAcceleration(1);
            }
            else
            {
                overlayTv.options.setAcceleration(0);
            }
        }
        catch (Exception e)
        {
            // If reading or applying the level throws, the options fall back to level 0.
            log.e("Constr", "setAcceleration error");
            overlayTv.options.setAcceleration(0);
            e.printStackTrace();
        }

        // overlay home tablette ou home smartphone
        Overlay overlayHome;
        // Tablets get the tablet home overlay and other devices the smartphone one. Both report
        // showing and hiding as portrait events and forward EPG refresh, full screen, details and
        // menu.
        if (isTablette)
        {
            overlayHomeTablette = new OverlayHomeTablette(activity);
            overlayHome = overlayHomeTablette;
            // The tablet variant also forwards bougerMiniTv and ignores header deployment and
            // back-to-home.
            overlayHome.setOverlayListener(new Overlay.OverlayListener()
                                                       {
                                                           @Override
                                                           public void overlayAffiche()
                                                           {
                                                                if (playFreeboxListener != null)
                                                                {
                                                                    playFreeboxListener.overlayPortraitAffiche();
                                                                }
                                                           }

                                                           @Override
                                                           public void overlayMasque()
                                                           {
                                                               if (playFreeboxListener != null)
                                                               {
                                                                   playFreeboxListener.overlayPortraitMasque();
                                                               }
                                                           }

                                                           @Override
                                                           public void retourHomeTablette()
                                                           {

                                                           }

                                                           @Override
                                                           public void deployerHeader()
                                                           {

                                                           }

                                                           @Override
                                                           public void affichageParametresChange(boolean visible)
                                                           {

                                                           }

                                                           @Override
                                                           public void refreshInfosEpgEnCours()
                                                           {
                                                                if (playFreeboxListener != null)
                                                                {
                                                                    playFreeboxListener.refreshInfosEpgEnCours();
                                                                }
                                                           }

                                                           @Override
                                                           public void passerEnPleinEcran()
                                                           {
                                                                if (playFreeboxListener != null)
                                                                {
                                                                    playFreeboxListener.passerEnPleinEcran();
                                                                }
                                                           }

                                                           @Override
                                                           public void afficherDetails()
                                                           {
                                                                if (playFreeboxListener != null)
                                                                {
                                                                    playFreeboxListener.afficherDetails();
                                                                }
                                                           }

                                                           @Override
                                                           public void ouvrirMenu()
                                                           {
                                                                if (playFreeboxListener != null)
                                                                {
                                                                    playFreeboxListener.ouvrirMenu();
                                                                }
                                                           }

                                                           @Override
                                                           public void bougerMiniTv(boolean isMiniTvAgauche)
                                                            {
                                                                if (playFreeboxListener != null)
                                                                {
                                                                    playFreeboxListener.bougerMiniTv(isMiniTvAgauche);
                                                                }
                                                            }
                                                       }
        );
        }
        else
        {
            overlayHomeSmartphone = new OverlayHomeSmartphone(activity);
            overlayHome = overlayHomeSmartphone;
            // The smartphone variant forwards deployerHeader instead of bougerMiniTv.
            overlayHome.setOverlayListener(new Overlay.OverlayListener()
                                           {
                                                @Override
                                                public void overlayAffiche()
                                                {
                                                    if (playFreeboxListener != null)
                                                    {
                                                        playFreeboxListener.overlayPortraitAffiche();
                                                    }
                                                }

                                                @Override
                                                public void overlayMasque()
                                                {
                                                    if (playFreeboxListener != null)
                                                    {
                                                        playFreeboxListener.overlayPortraitMasque();
                                                    }
                                                }

                                                @Override
                                                public void retourHomeTablette()
                                                {

                                                }

                                                @Override
                                                public void deployerHeader()
                                                {
                                                    if (playFreeboxListener != null)
                                                    {
                                                        playFreeboxListener.deployerHeader();
                                                    }
                                                }

                                                @Override
                                                public void affichageParametresChange(boolean visible)
                                                {

                                                }

                                                @Override
                                                public void refreshInfosEpgEnCours()
                                                {
                                                    if (playFreeboxListener != null)
                                                    {
                                                        playFreeboxListener.refreshInfosEpgEnCours();
                                                    }
                                                }

                                                @Override
                                                public void passerEnPleinEcran()
                                                {
                                                    if (playFreeboxListener != null)
                                                    {
                                                        playFreeboxListener.passerEnPleinEcran();
                                                    }
                                                }

                                                @Override
                                                public void afficherDetails()
                                                {
                                                    if (playFreeboxListener != null)
                                                    {
                                                        playFreeboxListener.afficherDetails();
                                                    }
                                                }

                                                @Override
                                                public void ouvrirMenu()
                                                {
                                                    if (playFreeboxListener != null)
                                                    {
                                                        playFreeboxListener.ouvrirMenu();
                                                    }
                                                }

                                                @Override
                                                public void bougerMiniTv(boolean isMiniTvAgauche)
                                                {

                                                }
                                           }
            );
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private void afficheMessageTv(final int typeMessage)
    {
        // Posts the change to the UI thread so it can be called from player callbacks and the
        // detection thread. The runnable dereferences currentChaine, so a channel must already be
        // set for every code except MSG_MASQUER and unknown codes.
        try
        {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TextView         msgLibelle  = messageView.findViewById(R.id.msgLibelle);
                    ImageView        msgImage    = messageView.findViewById(R.id.msgImage);
                    ProgressBar      msgChargement = messageView.findViewById(R.id.chargement);
                    // Every child is hidden first, so each case only has to turn on what it shows.
                    msgLibelle.setVisibility(View.INVISIBLE);
                    msgImage.setVisibility(View.INVISIBLE);
                    msgChargement.setVisibility(View.INVISIBLE);
                    switch (typeMessage)
                    {
                        case MSG_MASQUER:
                            messageView.setVisibility(View.INVISIBLE);
                            break;

                        case MSG_CHARGEMENT:
                            messageView.setVisibility(View.VISIBLE);
                            msgChargement.setVisibility(View.VISIBLE);
                            msgImage.setVisibility(View.VISIBLE);
                            // Loading shows the channel logo with the spinner and no text.
                            currentChaine.setImageLogo(msgImage);
                            break;

                        case MSG_EXCLU_TNT_PAS_DE_SRC:
                            messageView.setVisibility(View.VISIBLE);
                            msgImage.setVisibility(View.VISIBLE);
                            msgLibelle.setVisibility(View.VISIBLE);
                            currentChaine.setImageLogo(msgImage);
                            msgLibelle.setText("TNT requise");
                            break;

                        case MSG_CHAINE_PAYANTE:
                            messageView.setVisibility(View.VISIBLE);
                            msgImage.setVisibility(View.VISIBLE);
                            msgLibelle.setVisibility(View.VISIBLE);
                            currentChaine.setImageLogo(msgImage);
                            // codeErreur comes from the last getErreurPlayer scan: 453 reads as a
                            // bandwidth problem, 402 as a pay channel, and any other value as
                            // unavailable. MSG_CHAINE_INDISPO below uses the same mapping.
                            if (codeErreur == 453)
                            {
                                msgLibelle.setText("Débit insuffisant");
                            }
                            else if (codeErreur == 402)
                            {
                                msgLibelle.setText("Chaine payante");
                            }
                            else
                            {
                                msgLibelle.setText("Chaine indisponible");
                            }
                            break;

                        case MSG_CHAINE_INDISPO:
                            messageView.setVisibility(View.VISIBLE);
                            msgImage.setVisibility(View.VISIBLE);
                            msgLibelle.setVisibility(View.VISIBLE);
                            currentChaine.setImageLogo(msgImage);
                            if (codeErreur == 453)
                            {
                                msgLibelle.setText("Débit insuffisant");
                            }
                            else if (codeErreur == 402)
                            {
                                msgLibelle.setText("Chaine payante");
                            }
                            else
                            {
                                msgLibelle.setText("Chaine indisponible");
                            }
                            break;

                        case MSG_CHAINE_TNT_INDISPO:
                            messageView.setVisibility(View.VISIBLE);
                            msgImage.setVisibility(View.VISIBLE);
                            msgLibelle.setVisibility(View.VISIBLE);
                            currentChaine.setImageLogo(msgImage);
                            msgLibelle.setText("TNT indisponible");
                            break;

                        case MSG_CHAINE_TNT_ACTIVER_TNT:
                            messageView.setVisibility(View.VISIBLE);
                            msgImage.setVisibility(View.VISIBLE);
                            msgLibelle.setVisibility(View.VISIBLE);
                            currentChaine.setImageLogo(msgImage);
                            msgLibelle.setText("Activer la TNT");
                            break;

                        // Unknown codes hide the layer, as MSG_MASQUER does.
                        default:
                            messageView.setVisibility(View.INVISIBLE);
                            break;
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void afficherChaine(ChaineFreebox chaine, boolean isAvecRaz)
    {
        // A null channel is ignored: nothing is stopped and the current message stays.
        if (chaine == null)
        {
            return;
        }
        // Public entry point with no forced type or quality, so the choice follows the options'
        // defaults.
        afficherChaine(chaine, isAvecRaz, false, false, false, false);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private void afficherChaine(ChaineFreebox chaine, boolean isAvecRaz, boolean isHdForce, boolean isTntHdForce, boolean isSdForce, boolean isHdParDefaut)
    {
        // Picks and opens one stream for chaine, or shows a message when none is left. The force
        // flags come from OptionsListener: isHdForce and isTntHdForce say which source the user
        // picked, isSdForce skips the branches that prefer HD, and isHdParDefaut makes those
        // branches apply even when the default quality is not HD. The defaults are read here so
        // that a change made in the options is seen on the next attempt.
        typeFluxParDefaut    = overlayTv.options.getTypeFluxParDefaut();
        qualiteFluxParDefaut = overlayTv.options.getQualiteFluxParDefaut();
        // Stored on every attempt, retries included, under numChaineFreeboxPrecedente.
        setNumChainePrecedente(chaine.num);

        // si on force en HD/HDTNT, pas en SD
        if (isTntHdForce && chaine.isExclusifTntHd)
        {
            isSdForce = false;
            isHdParDefaut = true;
        }
        if (isHdForce && chaine.isExclusifHd)
        {
            isSdForce = false;
            isHdParDefaut = true;
        }

        // gestFreebox.raz runs only on a fresh start, not on retries.
        if (isAvecRaz)
        {
            if (gestFreebox != null)
            {
                gestFreebox.raz();
            }
        }

        // currentChaine must be set before the loading message, because that message's runnable
        // reads the channel's logo.
        currentChaine= chaine;
        isTntEnCours = false;
        afficheMessageTv(MSG_CHARGEMENT);

        // Each stream the channel offers gets 4 attempts. Example: an IPTV-only channel with LD
        // and SD and a non-HD default opens LD first. Each error calls back with isAvecRaz false,
        // so LD is tried 4 times (budget 4 down to 0) and then SD 4 times. The ninth call finds no
        // budget and shows a message.
        if (isAvecRaz)
        {
            // 4 essais par flux
            nbFluxLdRestants    = 0;
            nbFluxSdRestants    = 0;
            nbFluxHdRestants    = 0;
            nbFluxTntHdRestants = 0;

            // The channel's TNT attempt counter is reset together with the budgets.
            chaine.nbTentativesTnt = 0;

            if (chaine.isFluxLd())
            {
                nbFluxLdRestants = 4;
            }
            if (chaine.isFluxSd())
            {
                nbFluxSdRestants = 4;
            }
            if (chaine.isFluxHd())
            {
                nbFluxHdRestants = 4;
            }
            chaine.isFluxTnt();
            if (chaine.isFluxTntHd())
            {
                nbFluxTntHdRestants = 4;
            }
        }

        // freebox + TNT
        if (chaine.isAdslDispo()
                &&
                chaine.isTntDispo()
                &&
                gestFreebox.isUtiliserTnt()
        )
        {
            // TV sur TNT en priorite
            if (((typeFluxParDefaut == Options.FLUX_TNT) && !isHdForce) || isTntHdForce)
            {
                // TNT HD
                if (((qualiteFluxParDefaut == Options.QUALITE_FLUX_HD) || isHdParDefaut || chaine.isExclusifTntHd) &&
                        chaine.isFluxTntHd() &&
                        (nbFluxTntHdRestants > 0) &&
                        !isSdForce)
                {
                    // Both sources are available and TNT is enabled. When TNT is the default type
                    // (and HD was not forced) or TNT HD was forced, TNT HD is tried first, then
                    // IPTV HD, LD and SD. This first branch applies when HD is the default or is
                    // requested, or when the channel is TNT HD exclusive.
                    nbFluxTntHdRestants = nbFluxTntHdRestants - 1;
                    chaine.libFluxEnCours = "TNT HD";
                    ouvrirFlux(chaine, getUrlTnt(chaine, true), FORMAT_TNT_HD);
                    overlayTv.options.setTypeFluxActuel(Options.FLUX_TNT);
                    overlayTv.options.setQualiteFluxActuel(Options.QUALITE_FLUX_HD);
                    return;
                }
                else if (chaine.isFluxTntHd() &&
                        (nbFluxTntHdRestants > 0))
                {
                    // Reached when HD is not preferred or SD was forced. The TNT HD URL is still
                    // opened, since getUrlTnt is called with true, and a TNT attempt is counted on
                    // the channel.
                    nbFluxTntHdRestants = nbFluxTntHdRestants - 1;
                    chaine.nbTentativesTnt++;
                    ouvrirFlux(chaine, getUrlTnt(chaine, true), FORMAT_TNT_HD);
                    overlayTv.options.setTypeFluxActuel(Options.FLUX_TNT);
                    overlayTv.options.setQualiteFluxActuel(Options.QUALITE_FLUX_HD);
                    return;
                }
                // HD IPTV
                else if (((qualiteFluxParDefaut == Options.QUALITE_FLUX_HD) || isHdParDefaut || chaine.isExclusifHd) &&
                        chaine.isFluxHd() &&
                        (nbFluxHdRestants > 0) &&
                        !isSdForce)
                {
                    // IPTV HD is tried only when HD is preferred and either the TNT HD budget is
                    // spent or the channel has no TNT HD stream.
                    nbFluxHdRestants = nbFluxHdRestants - 1;
                    chaine.libFluxEnCours = "HD";
                    ouvrirFlux(chaine, chaine.urlHd, FORMAT_HD);
                    overlayTv.options.setTypeFluxActuel(Options.FLUX_ADSL);
                    overlayTv.options.setQualiteFluxActuel(Options.QUALITE_FLUX_HD);
                    return;
                }
                else if (chaine.isFluxLd() && (nbFluxLdRestants > 0))
                {
                    nbFluxLdRestants = nbFluxLdRestants - 1;
                    ouvrirFlux(chaine, chaine.urlLd, FORMAT_LD);
                    overlayTv.options.setTypeFluxActuel(Options.FLUX_ADSL);
                    overlayTv.options.setQualiteFluxActuel(Options.QUALITE_FLUX_NORMAL);
                    return;
                }
                else if (chaine.isFluxSd() && (nbFluxSdRestants > 0))
                {
                    nbFluxSdRestants = nbFluxSdRestants - 1;
                    ouvrirFlux(chaine, chaine.urlSd, FORMAT_SD);
                    overlayTv.options.setTypeFluxActuel(Options.FLUX_ADSL);
                    overlayTv.options.setQualiteFluxActuel(Options.QUALITE_FLUX_NORMAL);
                    return;
                }
                else if (chaine.isPayante)
                {
                    // A pay channel with no budget left shows the pay message; a free one falls
                    // through to MSG_CHAINE_INDISPO at the end.
                    afficheMessageTv(MSG_CHAINE_PAYANTE);
                    return;
                }
            }
            else // TV sur IPTV en priorite
            {
                // HD IPTV
                if (((qualiteFluxParDefaut == Options.QUALITE_FLUX_HD) || isHdParDefaut || chaine.isExclusifHd) && chaine.isFluxHd() && (nbFluxHdRestants > 0) && !isSdForce)
                {
                    // IPTV has priority here: HD when preferred, then LD, then SD, and TNT HD only
                    // once the IPTV budgets are spent.
                    nbFluxHdRestants = nbFluxHdRestants - 1;
                    ouvrirFlux(chaine, chaine.urlHd, FORMAT_HD);
                    overlayTv.options.setTypeFluxActuel(Options.FLUX_ADSL);
                    overlayTv.options.setQualiteFluxActuel(Options.QUALITE_FLUX_HD);
                    return;
                } else if (chaine.isFluxLd() && (nbFluxLdRestants > 0))
                {
                    nbFluxLdRestants = nbFluxLdRestants - 1;
                    ouvrirFlux(chaine, chaine.urlLd, FORMAT_LD);
                    overlayTv.options.setTypeFluxActuel(Options.FLUX_ADSL);
                    overlayTv.options.setQualiteFluxActuel(Options.QUALITE_FLUX_NORMAL);
                    return;
                } else if (chaine.isFluxSd() && (nbFluxSdRestants > 0))
                {
                    nbFluxSdRestants = nbFluxSdRestants - 1;
                    ouvrirFlux(chaine, chaine.urlSd, FORMAT_SD);
                    overlayTv.options.setTypeFluxActuel(Options.FLUX_ADSL);
                    overlayTv.options.setQualiteFluxActuel(Options.QUALITE_FLUX_NORMAL);
                    return;
                } else
                // TNT HD
                if (chaine.isFluxTntHd() && (nbFluxTntHdRestants > 0))
                {
                    nbFluxTntHdRestants = nbFluxTntHdRestants - 1;
                    chaine.nbTentativesTnt++;
                    ouvrirFlux(chaine, getUrlTnt(chaine, true), FORMAT_HD);
                    overlayTv.options.setTypeFluxActuel(Options.FLUX_TNT);
                    overlayTv.options.setQualiteFluxActuel(Options.QUALITE_FLUX_HD);
                    return;
                } else if (chaine.isPayante)
                {
                    afficheMessageTv(MSG_CHAINE_PAYANTE);
                    return;
                }
            }
        }
        // TNT
        else if (chaine.isTntDispo() && gestFreebox.isUtiliserTnt())
        {
            // ip du player invalide
            if (gestFreebox.getIpPlayer() != null && gestFreebox.getIpPlayer().length() < 4)
            {
                // Reached when the player address is non-null but shorter than 4 characters; a
                // null address skips this check and goes on to the stream branches. VLC is stopped
                // and a message is chosen, checking for a pay channel first and then whether TNT
                // is possible and configured.
                mediaPlayerVlc.stopLecture();
                if (chaine.isPayante)
                {
                    afficheMessageTv(MSG_CHAINE_PAYANTE);
                }
                else
                {
                    if (gestFreebox.isTntPossible())
                    {
                        if (gestFreebox.isTntConfiguree())
                        {
                            afficheMessageTv(MSG_CHAINE_TNT_INDISPO);
                        }
                        else
                        {
                            afficheMessageTv(MSG_CHAINE_TNT_ACTIVER_TNT);
                        }
                    }
                    else
                    {
                        afficheMessageTv(MSG_EXCLU_TNT_PAS_DE_SRC);
                    }
                }
                // on sort !
                return;
            }
            else if (
                    ((qualiteFluxParDefaut == Options.QUALITE_FLUX_HD) || isHdParDefaut || chaine.isExclusifTntHd)
                    &&
                    chaine.isFluxTntHd()
                    &&
                    (nbFluxTntHdRestants > 0)
                    &&
                    !isSdForce
            )
            {
                // On this TNT-only path, TNT HD is the only stream tried, with or without HD
                // preference, and each attempt is counted on the channel.
                nbFluxTntHdRestants = nbFluxTntHdRestants - 1;
                chaine.nbTentativesTnt++;
                ouvrirFlux(chaine, getUrlTnt(chaine, true), FORMAT_TNT_HD);
                overlayTv.options.setTypeFluxActuel(Options.FLUX_TNT);
                overlayTv.options.setQualiteFluxActuel(Options.QUALITE_FLUX_HD);
                return;
            } else if (chaine.isFluxTntHd() && (nbFluxTntHdRestants > 0))
            {
                nbFluxTntHdRestants = nbFluxTntHdRestants - 1;
                chaine.nbTentativesTnt++;
                ouvrirFlux(chaine, getUrlTnt(chaine, true), FORMAT_TNT_HD);
                overlayTv.options.setTypeFluxActuel(Options.FLUX_TNT);
                overlayTv.options.setQualiteFluxActuel(Options.QUALITE_FLUX_HD);
                return;
            } else if (chaine.isPayante)
            {
                afficheMessageTv(MSG_CHAINE_PAYANTE);
                return;
            }
            else
            {
                // Once the TNT HD budget is spent on a free channel, the message depends on
                // gestFreebox: unavailable if TNT is configured, a prompt to activate it if TNT is
                // possible but not configured, and TNT required otherwise. Every branch of this
                // TNT-only case returns.
                if (gestFreebox.isTntPossible())
                {
                    if (gestFreebox.isTntConfiguree())
                    {
                        afficheMessageTv(MSG_CHAINE_TNT_INDISPO);
                    }
                    else
                    {
                        afficheMessageTv(MSG_CHAINE_TNT_ACTIVER_TNT);
                    }
                }
                else
                {
                    afficheMessageTv(MSG_EXCLU_TNT_PAS_DE_SRC);
                }
                // on sort !
                return;
            }
        }
        else if (chaine.isExclusifTnt)
        {
            // The channel is exclusive to TNT but TNT cannot be used: the same three-way message
            // is shown, and then ouvrirFlux is called with "NA".
            if (gestFreebox.isTntPossible())
            {
                if (gestFreebox.isTntConfiguree())
                {
                    afficheMessageTv(MSG_CHAINE_TNT_INDISPO);
                }
                else
                {
                    afficheMessageTv(MSG_CHAINE_TNT_ACTIVER_TNT);
                }
            }
            else
            {
                afficheMessageTv(MSG_EXCLU_TNT_PAS_DE_SRC);
            }
            ouvrirFlux(chaine, "NA", FORMAT_LD);
            // on sort !
            return;
        }
        else
        {
            // IPTV only: HD when preferred and SD is not forced, then LD, then SD, each until its
            // budget is spent.
            if (((qualiteFluxParDefaut == Options.QUALITE_FLUX_HD) || isHdParDefaut || chaine.isExclusifHd) && chaine.isFluxHd() && (nbFluxHdRestants > 0) && !isSdForce)
            {
                nbFluxHdRestants = nbFluxHdRestants - 1;
                ouvrirFlux(chaine, chaine.urlHd, FORMAT_HD);
                overlayTv.options.setTypeFluxActuel(Options.FLUX_ADSL);
                overlayTv.options.setQualiteFluxActuel(Options.QUALITE_FLUX_HD);
                return;
            } else if (chaine.isFluxLd() && (nbFluxLdRestants > 0))
            {
                nbFluxLdRestants = nbFluxLdRestants - 1;
                ouvrirFlux(chaine, chaine.urlLd, FORMAT_LD);
                overlayTv.options.setTypeFluxActuel(Options.FLUX_ADSL);
                overlayTv.options.setQualiteFluxActuel(Options.QUALITE_FLUX_NORMAL);
                return;
            } else if (chaine.isFluxSd() && (nbFluxSdRestants > 0))
            {
                nbFluxSdRestants = nbFluxSdRestants - 1;
                ouvrirFlux(chaine, chaine.urlSd, FORMAT_SD);
                overlayTv.options.setTypeFluxActuel(Options.FLUX_ADSL);
                overlayTv.options.setQualiteFluxActuel(Options.QUALITE_FLUX_NORMAL);
                return;
            } else if (chaine.isPayante)
            {
                afficheMessageTv(MSG_CHAINE_PAYANTE);
                return;
            }
        }

        // plus d'essai
        afficheMessageTv(MSG_CHAINE_INDISPO);
    }

    /**
     * Forwards the preset to the VLC player only; ExoPlayer is not resized here.
     */
    public void presetDimensionsVideo(int largeur, int hauteur)
    {
        mediaPlayerVlc.presetDimensionsVideo(hauteur, largeur);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public class OptionsListener implements Options.OptionsListener
        {
            /**
             * Private constructor, so only PlayFreebox2 creates the instance registered with the
             * options panel.
             */
            private OptionsListener()
            {
            }

            @Override
            public void typeFluxParDefautChanged(int typeFlux)
            {
                // Kept in sync for readers of the public field; afficherChaine rereads the value
                // from the options anyway.
                typeFluxParDefaut = typeFlux;
            }

            @Override
            public void qualiteFluxParDefautChanged(int qualiteFlux)
            {
                qualiteFluxParDefaut = qualiteFlux;
            }

            @Override
            public void fluxActuelChanged(int typeFlux, int qualiteFlux)
            {
                // A manual stream choice restarts the channel with fresh budgets. TNT HD sets
                // isTntHdForce with HD preferred, TNT normal also sets isSdForce, and an IPTV
                // choice uses isHdForce the same way. Example: IPTV normal calls with isHdForce
                // and isSdForce, so the HD branch is skipped and LD, then SD, is opened.
                if (typeFlux == Options.FLUX_TNT)
                {
                    if (qualiteFlux == Options.QUALITE_FLUX_HD)
                    {
                        afficherChaine(currentChaine, true, false, true, false, true);
                    }
                    else
                    {
                        afficherChaine(currentChaine, true, false, true, true, false);
                    }
                }
                else
                {
                    if (qualiteFlux == Options.QUALITE_FLUX_HD)
                    {
                        afficherChaine(currentChaine, true, true, false, false, true);
                    }
                    else
                    {
                        afficherChaine(currentChaine, true, true, false, true, false);
                    }
                }
            }

            @Override
            public void accelerationChanged(int accel)
            {
                // At most one pending flag is set. Level 0 clears both, so eventPlaying saves
                // nothing for it.
                isAccelerationFullAvalider = false;
                isAccelerationAvalider     = false;
                if (accel == 2)
                {
                    isAccelerationFullAvalider = true;
                }
                else if (accel == 1)
                {
                    isAccelerationAvalider = true;
                }
                // Restarts the current channel with fresh budgets. The new level takes effect
                // through ouvrirFlux, which passes the options' level to VLC.
                afficherChaine(currentChaine, true);
            }

            @Override
            public void formatEcranChanged(int formatEcran)
            {
                // Either player may be absent, ExoPlayer in particular after stop or destroy.
                // VLC's new display size is then used to resize the overlay.
                if (mediaPlayerExoPlayer != null)
                {
                    mediaPlayerExoPlayer.setFormatEcranActuel(formatEcran);
                }
                if (mediaPlayerVlc != null)
                {
                    mediaPlayerVlc.setFormatEcranActuel(formatEcran);
                    updateDimensionsOverlay(mediaPlayerVlc.getHauteurAffichage(), mediaPlayerVlc.getLargeurAffichage());
                }
            }
        }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private void eventEncounteredError()
        {
            // Shared failure handler for both players. It counts the failure, moves on to the next
            // stream and, on Wi-Fi, schedules a log scan for the cause.
            log.e("eventEncounteredError", "");
            // A failed TNT stream asks gestFreebox to refresh the player address, which getUrlTnt
            // reads to build the next TNT URL.
            if (isTntEnCours)
            {
                gestFreebox.refreshIpPlayer();
                ToolsStats.getInstance().setNbTntEchecPlusUn();
            }
            else
            {
                ToolsStats.getInstance().setNbChainesEchecPlusUn();
            }
            // Retry without reset: the budgets keep decreasing, so repeated failures end in a
            // message instead of looping.
            afficherChaine(currentChaine, false);

            if (ToolsConnexion.isConnecteWifi(mActivity))
            {
                // The scan waits 50 ms on a worker thread and then runs getErreurPlayer on the
                // main thread over the last 1000 ms of log. Any codeErreur it finds only affects
                // messages built afterwards.
                Thread threadPlayer = new Thread(new Runnable() {
                    public void run() {
                        try
                        {
                            Thread.sleep(50);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                        // dans le thread principal
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        Runnable myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                getErreurPlayer(new Date(), 1000);
                            }
                        };
                        mainHandler.post(myRunnable);
                    }
                });
                threadPlayer.start();
            }
        }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private void eventPlaying()
        {
            // enregistrer en tant que chaine en cours
            ToolsPreferences.setUserParam(mActivity, "chaineEnCours", String.valueOf(currentChaine.num));
            // On a successful start the channel number is saved as chaineEnCours, and a working
            // TNT stream confirms the player address.
            if (isTntEnCours)
            {
                gestFreebox.valideIpPlayer();
                ToolsStats.getInstance().setNbTntSuccessPlusUn();
            }
            else
            {
                ToolsStats.getInstance().setNbChainesSuccessPlusUn();
            }
            // Clearing codeErreur stops a previous failure's 453 or 402 from changing later
            // messages.
            codeErreur = 0;
            afficheMessageTv(MSG_MASQUER);
            overlayTv.options.setChaine(currentChaine);
            // Any level above 0 starts the background hardware-error check, which may switch back
            // to level 0 and restart the channel.
            if (overlayTv.options.getNiveauAcceleration() > 0)
            {
                detectionErreurHwd();
            }
            // A pending level is saved only now, after playback has started with it. The flag is
            // cleared so that later starts do not save it again.
            if (isAccelerationFullAvalider)
            {
                ToolsPreferences.setUserParamInt(mActivity, "acceleration", 2);
                isAccelerationFullAvalider = false;
            }
            else if (isAccelerationAvalider)
            {
                ToolsPreferences.setUserParamInt(mActivity, "acceleration", 1);
                isAccelerationAvalider = false;
            }
        }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public class MediaPlayerVlcListener implements MediaPlayerVlc2.MediaPlayerVlcListener
    {
        /**
         * Private constructor; the instance is created once, in the PlayFreebox2 constructor.
         */
        private MediaPlayerVlcListener()
        {
        }

        @Override
        public void mediaChanged(int event)
        {
            // A Stopped or Error media state triggers a retry without reset. Exceptions are logged
            // here so they do not leave the callback.
            if ((event == IMedia.State.Stopped)
                    ||
                (event == IMedia.State.Error)
            )
            {
                try
                {
                    log.e("MediaPlayerVlcListener/MediaChanged", "error, relaunch");
                    afficherChaine(currentChaine, false);
                }
                catch (Exception e)
                {
                    log.e("MediaPlayerVlcListener/MediaChanged", "error " + e.getMessage());
                }
            }
        }

        @Override
        public void encounteredError()
        {
            eventEncounteredError();
        }

        /**
         * Seek, stream, end, position, time, video-output and pause events are ignored.
         */
        @Override
        public void seekableChanged()
        {

        }

        @Override
        public void esAdded()
        {

       }

        @Override
        public void endReached()
        {

        }

        @Override
        public void esDeleted()
        {

        }

        @Override
        public void pausableChanged()
        {

        }

        @Override
        public void positionChanged()
        {

        }

        @Override
        public void timeChanged()
        {

       }

        @Override
        public void vout()
        {

        }

        @Override
        public void stopped()
        {
            // A stop is treated as a failure too: it counts an error and moves on to the next
            // stream.
            eventEncounteredError();
        }

        @Override
        public void playing()
        {
            eventPlaying();
        }

        @Override
        public void paused()
        {

        }
    }

    /**
     * Starts urlFlux on one player and hides the other. A null URL is only logged. Any exception
     * is caught and logged, so a failed start produces no player event and the screen keeps its
     * current message.
     */
    private void ouvrirFlux(ChaineFreebox c, String urlFlux, int formatChaine)
    {
        try
        {
            if (urlFlux != null)
            {
                log.d(ToolsLog.NIVEAU_DEBUG_VV, "ouvrirFlux", "flux : " + urlFlux);
                //ouvrir cette url dans le player
                log.d(ToolsLog.NIVEAU_DEBUG_VV, "ouvrirFlux", "Build.VERSION.SDK_INT : " + Build.VERSION.SDK_INT);
                // http URLs go to ExoPlayer only on API 29 (Q) and above; every other URL goes to
                // VLC. A string shorter than 4 characters, such as the "NA" sent for TNT-exclusive
                // channels, makes substring throw; the catch at the end logs it and nothing plays.
                if (urlFlux.substring(0, 4).equalsIgnoreCase("http") && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q))
                {
                    log.d(ToolsLog.NIVEAU_DEBUG_VV, "ouvrirFlux", "ExoPlayer");
                    // Recreates ExoPlayer if stop or destroy released it.
                    initExoPlayer();
                    // Without Wi-Fi the ExoPlayer path only shows the loading message, so no
                    // stream is opened and no error callback follows.
                    if (ToolsConnexion.isConnecteWifi(mActivity))
                    {
                        if (mediaPlayerVlc != null)
                        {
                            mediaPlayerVlc.stopLecture();
                        }

                        // A URL containing m3u8 anywhere is played as HLS; other URLs use the
                        // generic play.
                        if (urlFlux.contains("m3u8"))
                        {
                            log.d(ToolsLog.NIVEAU_DEBUG_VV, "ouvrirFlux", "ExoPlayer HLS");
                            mediaPlayerExoPlayer.playHls(urlFlux);
                        }
                        else
                        {
                            log.d(ToolsLog.NIVEAU_DEBUG_VV, "ouvrirFlux", "ExoPlayer adaptative");
                            mediaPlayerExoPlayer.play(urlFlux);
                        }

                        // The ExoPlayer view is shown on the UI thread. VLC was stopped just
                        // before, so only one stream plays.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mediaPlayerExoPlayer.getPlayerView().setVisibility(View.VISIBLE);
                            }
                        });
                    }
                    else
                    {
                        log.d(ToolsLog.NIVEAU_DEBUG_VV, "ouvrirFlux", "Pas connecte a une freebox");
                        afficheMessageTv(MSG_CHARGEMENT);
                    }
                }
                else
                {
                    log.d(ToolsLog.NIVEAU_DEBUG_VV, "ouvrirFlux", "VLC");
                    // The source size sent to VLC depends only on the format argument; an unknown
                    // format sends none.
                    if ((formatChaine == FORMAT_LD) || (formatChaine == FORMAT_SD) || (formatChaine == FORMAT_TNT))
                    {
                        mediaPlayerVlc.setDimensionSourceVideo(720, 576);
                    }
                    else if (formatChaine == FORMAT_HD)
                    {
                        mediaPlayerVlc.setDimensionSourceVideo(1440, 1088);
                    }
                    else if (formatChaine == FORMAT_TNT_HD)
                    {
                        mediaPlayerVlc.setDimensionSourceVideo(1920, 1088);
                    }

                    if (mediaPlayerExoPlayer != null)
                    {
                        mediaPlayerExoPlayer.stop();
                    }
                    // The acceleration level is read from the options at each start, so a level
                    // changed in accelerationChanged or detectionErreurHwd applies to this call.
                    mediaPlayerVlc.play(urlFlux, overlayTv.options.getNiveauAcceleration());
                    // The ExoPlayer view is hidden so that it does not cover VLC's output, and the
                    // container is made visible.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mediaPlayerExoPlayer != null)
                                mediaPlayerExoPlayer.getPlayerView().setVisibility(View.INVISIBLE);
                            conteneurVideo.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
            else
            {
                log.e("ouvrirFlux", "Aucun flux trouve pour la lecture");
            }
        }
        catch (Exception e)
        {
            log.e("ouvrirFlux", "Erreur : " + e.getMessage());
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // update dimension de la video dans VLC
    public void updateDimensionsVideo(int largeur, int hauteur)
    {
        // Resizes VLC's display area and then the TV overlay from the same pair of values.
        mediaPlayerVlc.setDimensionAffichage(hauteur, largeur);
        updateDimensionsOverlay(largeur, hauteur);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // update dimension de la video dans VLC apres changement taille du layout
    public void updateDimensionsVideo()
    {
        // Uses the measured size of the outer frame, so the result is meaningful only after
        // layout; before layout both values are 0.
        int largeur = (int) Math.ceil(mConteneurFrame.getWidth());
        int hauteur = (int) Math.ceil(mConteneurFrame.getHeight());
        mediaPlayerVlc.setDimensionAffichage(largeur, hauteur);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // update dimension de l'overlay
    public void updateDimensionsOverlay(int largeur, int hauteur)
    {
        // Stored so that refreshDimensionsOverlay can replay the same computation.
        largeurVideo = largeur;
        hauteurVideo = hauteur;

        int formatEcran = overlayTv.options.getForamtEcran();
        // In full-screen format the overlay width is hauteur, offset by the top inset.
        if (formatEcran == Options.FORMAT_ECRAN_PLEIN)
        {
            overlayTv.setLargeur(hauteur, ToolsEcran.insetTop);
        }
        else
        {
            // Otherwise the width is largeur scaled by 16/9 and rounded up: largeur 540 gives 960.
            // With hauteur 1080 and a top inset of 80, 960 < 1000, so there is no offset. With
            // hauteur 1000, 960 is not below 920, so the inset is applied.
            int largeurOverlay = (int)Math.ceil(largeur * 16.0F / 9.0F);
            int notchHeight = ToolsEcran.insetTop;

            // l'overlay tient sans chevaucher l'encoche
            if (largeurOverlay < hauteur - notchHeight)
            {
                overlayTv.setLargeur(largeurOverlay, 0);
            }
            else
            {
                overlayTv.setLargeur(largeurOverlay, notchHeight);
            }
        }
    }

    public void refreshDimensionsOverlay()
    {
        // Recomputes the overlay from the last stored size with the current screen format and top
        // inset.
        updateDimensionsOverlay(largeurVideo, hauteurVideo);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void updateHauteurVideo(int hauteur)
    {
        // Derives a 16:9 width from the height, rounded up: 607 gives 1079.1, so 1080.
        int largeur = (int)Math.ceil((float)hauteur * 16.0F / 9.0F);
        mediaPlayerVlc.setDimensionAffichage(largeur, hauteur);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private void setNumChainePrecedente(int num)
     {
         // Written synchronously with commit into the UserInfo preferences; getNumChainePrecedente
         // reads the same key.
         SharedPreferences userInfo = mActivity.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
         SharedPreferences.Editor editor = userInfo.edit();
         editor.putInt("numChaineFreeboxPrecedente", num);
         editor.commit();
     }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public int getNumChainePrecedente()
     {
         // Returns 0 when no channel has been stored yet.
         SharedPreferences userInfo = mActivity.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
         return userInfo.getInt("numChaineFreeboxPrecedente", 0);
     }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void destroy()
    {
        // Releases both players and the volume helpers of the overlays that exist. Each player is
        // released in its own try block, so a failure in ExoPlayer does not stop VLC from being
        // released.
        log.d(ToolsLog.NIVEAU_DEBUG_VV, "destroy", "");
        try
        {
            if (mediaPlayerExoPlayer != null)
            {
                conteneurVideo.removeView(mediaPlayerExoPlayer.getPlayerView());
                mediaPlayerExoPlayer.destroy();
            }
        }
        catch (Exception e)
        {
            log.e("destroy", "mediaPlayerExoPlayer Erreur : " + e.getMessage());
        }
        // Set to null even when the release failed, so initExoPlayer would build a fresh instance.
        mediaPlayerExoPlayer = null;
        try
        {
            if (mediaPlayerVlc != null)
            {
                mediaPlayerVlc.destroy();
            }
        }
        catch (Exception e)
        {
            log.e("destroy", "mediaPlayerVlc Erreur : " + e.getMessage());
        }
        // Only the home overlay created for this device type is non-null, hence the checks.
        overlayTv.volume.destroy();
        if (overlayHomeTablette != null)
            overlayHomeTablette.volume.destroy();
        if (overlayHomeSmartphone != null)
            overlayHomeSmartphone.volume.destroy();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void stats(GestAnalytics gestAnalytics)
    {
        // Kept so that getErreurHWDInLog can report hardware errors through VLC when analytics is
        // set.
        this.gestAnalytics = gestAnalytics;
        mediaPlayerVlc.stats(gestAnalytics);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void play(ChaineFreebox chaineFreebox)
    {
        // Channels numbered below 1 are ignored. A fresh start resets the budgets, and on
        // smartphones the home overlay label is updated as well.
        if (chaineFreebox.num >= 1)
        {
            afficherChaine(chaineFreebox, true);
            if (!isTablette)
            {
                overlayHomeSmartphone.setLibelle(chaineFreebox.libelle);
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void stop()
    {
        // ExoPlayer is fully released and its view removed, and ouvrirFlux recreates it when
        // needed. VLC is only stopped here, whereas destroy releases it.
        log.d(ToolsLog.NIVEAU_DEBUG_VV, "stop", "");
        try
        {
            if (mediaPlayerExoPlayer != null)
            {
                conteneurVideo.removeView(mediaPlayerExoPlayer.getPlayerView());
                mediaPlayerExoPlayer.destroy();
            }
        }
        catch (Exception e)
        {
            log.e("stop", "mediaPlayerExoPlayer Erreur : " + e.getMessage());
        }
        mediaPlayerExoPlayer = null;

        try
        {
            if (mediaPlayerVlc != null)
            {
                mediaPlayerVlc.stopPlayer();
            }
        }
        catch (Exception e)
        {
            log.e("stop", "mediaPlayerVlc Erreur : " + e.getMessage());
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public boolean isPlaying()
    {
        // Reports VLC's state only; ExoPlayer playback is not reflected.
        return mediaPlayerVlc.isPlaying();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void setHdParDefaut()
    {
        // Only PERF_HAUT devices switch the default quality to HD; failures are ignored.
        if (mediaPlayerVlc.getTypePerf() == MediaPlayerVlc2.PERF_HAUT)
        {
            if (overlayTv != null)
            {
                try
                {
                    overlayTv.options.setQualiteFluxParDefaut(Options.QUALITE_FLUX_HD);
                } catch (Exception e)
                {
                }
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void setSdParDefaut()
    {
        // Applies on every device class; errors are ignored.
        if (overlayTv != null)
        {
            try
            {
                overlayTv.options.setQualiteFluxParDefaut(Options.QUALITE_FLUX_NORMAL);
            }
            catch (Exception e)
            {
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void setHwdParDefaut()
    {
        // On PERF_HAUT devices the options' acceleration is reset to level 0; other devices keep
        // their level.
        if (mediaPlayerVlc.getTypePerf() == MediaPlayerVlc2.PERF_HAUT)
        {
            if (overlayTv != null)
            {
                try
                {
                    overlayTv.options.setAcceleration(0);
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public String getUrlTnt(ChaineFreebox c, boolean isHd)
    {
        // Side effect: marks the current attempt as TNT, which eventPlaying and
        // eventEncounteredError read afterwards.
        isTntEnCours = true;
        String url;
        if (isHd)
        {
            url = c.urlTntHd;
        }
        else
        {
            url = c.urlTnt;
        }
        // The first <ip> marker in the channel's URL is replaced with the address from
        // gestFreebox. replaceFirst treats the marker as a regular expression, which matches <ip>
        // literally.
        return url.replaceFirst("<ip>", gestFreebox.getIpPlayer());
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private void detectionErreurHwd()
    {
        // Runs on a low-priority thread so the logcat reads do not block the UI.
        log.d(ToolsLog.NIVEAU_DEBUG_VV, "detectionErreurHwd", "");
        Thread t = new Thread(new Runnable() {
            public void run() {
                boolean b = false;
                // 5 essais
                int nb = 1;
                // Up to 5 checks one second apart, each scanning the 2500 ms before it. The loop
                // stops at the first hit or on interruption.
                while (!b && nb <= 5)
                {
                    try
                    {
                        Thread.sleep(1000);
                        b = getErreurHWDInLog(new Date(), 2500);
                        nb++;
                        if (b)
                        {
                            log.e("detectionErreurHwd", "ERREUR HWDERREUR HWD");

                            // On a hit, the loading message is posted to the main thread while the
                            // switch to level 0 is made.
                            Handler handler = new Handler(Looper.getMainLooper());
                            Runnable myRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    afficheMessageTv(MSG_CHARGEMENT);
                                }
                            };
                            handler.post(myRunnable);

                            // mettre acceleration sur sw
                            ToolsPreferences.setUserParamInt(mActivity, "acceleration", 0);
                            // Level 0 is saved to preferences and applied to the options panel on
                            // the main thread. The pending flags are cleared so eventPlaying
                            // cannot save the failing level afterwards.
                            Handler handler2 = new Handler(Looper.getMainLooper());
                            Runnable myRunnable2 = new Runnable() {
                                @Override
                                public void run() {
                                    overlayTv.options.setAcceleration(0);
                                }
                            };
                            handler2.post(myRunnable2);
                            isAccelerationAvalider = false;
                            isAccelerationFullAvalider = false;

                            // The retry is posted after a 500 ms pause and after the options
                            // update, so ouvrirFlux reads level 0; the budgets are not reset.
                            Thread.sleep(500);
                            Handler handler3 = new Handler(Looper.getMainLooper());
                            Runnable myRunnable3 = new Runnable() {
                                @Override
                                public void run() {
                                    afficherChaine(currentChaine, false);
                                }
                            };
                            handler3.post(myRunnable3);
                        }
                    } catch (InterruptedException e)
                    {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        });
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // recherche dans le logcat du process les erreurs d'acceleration materielle des m dernieres millisecondes
    public boolean getErreurHWDInLog(Date d, int m)
    {
        // Returns true when a line from this process, stamped within the m ms before d, shows one
        // of the known hardware decoding failures. The result is also stored in erreurHwdDetectee.
        log.d(ToolsLog.NIVEAU_DEBUG_V, "getErreurHWD", "m : " + m);
        erreurHwdDetectee = false;
        Date dLogDate = new Date();

        try
        {
            // The threadtime format starts each line with MM-dd HH:mm:ss.mmm and no year. The year
            // of d is prepended, and only the first 14 characters are parsed, which drops the
            // milliseconds.
            SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat y = new SimpleDateFormat("yyyy");

            //launch syslog command and store its output
            String[] command = {"logcat", "-d", "-v", "threadtime"};
            // logcat -d dumps the current buffer and exits, so readLine reaches the end of the
            // stream.
            Process process = Runtime.getRuntime().exec(command);

            //read the output of the command
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            String line;

            while ((line = bufferedReader.readLine()) != null)
            {
                // Keeps only lines whose text contains the pid.
                if (line.contains(processId))
                {
                    // recherche date de la ligne (0 a 14 MM-dd HH:mm:ss)
                    String dateLigne = y.format(d) + "-" + line.substring(0, 14);
                    try
                    {
                        // A line whose start is not a date is skipped through the ParseException
                        // catch.
                        dLogDate = formater.parse(dateLigne);

                        // The window is strict at both ends and uses second precision. Example
                        // with m = 2500 and d at 10.400 s into a minute: lines stamped 8 s (8.000
                        // > 7.900), 9 s and 10 s qualify, but a line stamped 7 s does not.
                        if ((dLogDate.getTime() > d.getTime() - m) && (dLogDate.getTime() < d.getTime()))
                        {
                            // A storeMetaDataInBuffers failure counts as a hardware error and,
                            // when analytics is set, is reported through VLC.
                            if ((line.contains("storeMetaDataInBuffers failed")))
                            {
                                log.e("getErreurHWD", "Error 1 detected");
                                erreurHwdDetectee = true;
                                if (gestAnalytics != null)
                                {
                                    mediaPlayerVlc.stats(gestAnalytics, true);
                                }
                            } else
                            // erreur acceleration hard
                            if ((line.contains("libvlc decoder: output:")) ||
                                (line.contains("mediacodec decoder: output:")))
                            {
                                if (line.contains("unknown"))
                                {
                                    try
                                    {
                                        // For decoder output lines that mention unknown, the text
                                        // between "output: " and " unknown" is extracted, and more
                                        // than 8 characters counts as a hardware error. A line
                                        // without " unknown" after the marker makes substring
                                        // throw, which is caught and ignored.
                                        int i = line.indexOf("output: ");
                                        String s = line.substring(i + 8, line.indexOf(" unknown"));
                                        if (s != null)
                                        {
                                            if (s.length() > 8)
                                            {
                                                log.e("getErreurHWD", "Error 4b detected");
                                                erreurHwdDetectee = true;
                                                if (gestAnalytics != null)
                                                {
                                                    mediaPlayerVlc.stats(gestAnalytics, true);
                                                }
                                            }
                                        }
                                    } catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                    catch (ParseException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        } catch (final IOException e)
        {
            log.e("getErreurHWDInLog", "IOerror" + e.getMessage());
            e.printStackTrace();
        }
        catch (Exception e)
        {
            log.e("getErreurHWDInLog", "error" + e.getMessage());
        }
        // Scanning continues after a hit, so several matching lines may each report to analytics.
        return erreurHwdDetectee;// renvoie true si détecté une erreur
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // recherche dans le logcat du process les erreurs VLC des m dernieres millisecondes et les envoie au serveur
    public boolean getErreurPlayer(Date d, int m)
    {
        // Scans the m ms before d for VLC error lines from this process. 453 and 402 errors set
        // codeErreur, and other error lines are uploaded through Serveur. codeErreur is cleared
        // first, so a scan with no known code makes later pay and unavailable messages fall back
        // to the unavailable text.
        codeErreur = 0;
        boolean erreurBloquantePlayerDetectee = false;
        // code d'erreur connu (453 ou 402) : pas d'envoi
        boolean codeErreurConnu = false;
        Date dLog = new Date();
        final ArrayList<String> listErreurs = new ArrayList<>();
        long timeNow;
        Serveur sv;

        try
        {
            SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat y = new SimpleDateFormat("yyyy");
            String line;

            //launch syslog command and store its output
            String[] command = {"logcat", "-d", "-v", "threadtime"};
            Process process = Runtime.getRuntime().exec(command);

            //read the output of the command
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));

            // One timestamp, taken before reading, is sent with every uploaded line.
            timeNow = System.currentTimeMillis();
            sv = new Serveur();

            while ((line = bufferedReader.readLine()) != null)
            {
                if (line.contains(processId))
                {
                    // recherche date de la ligne (0 a 14 MM-dd HH:mm:ss)
                    String dateLigne = y.format(d) + "-" + line.substring(0, 14);
                    try
                    {
                        dLog = formater.parse(dateLigne);
                        // Same second-precision window as getErreurHWDInLog. With m = 1000 and d
                        // at 10.400 s, only lines stamped 10 s qualify; with d at exactly 10.000 s
                        // none do, because both ends are strict.
                        if ((dLog.getTime() > d.getTime() - m) && (dLog.getTime() < d.getTime()))
                        {
                            if ((dLog.getTime() < d.getTime()) &&
                                    (line.contains("libvlc")) && (line.contains(" E VLC")))
                            {
                                // A line counts as a VLC error when it contains both libvlc and "
                                // E VLC".
                                erreurBloquantePlayerDetectee = true;
                                // Known codes are remembered in codeErreur, a later match
                                // overriding an earlier one; unrecognised error lines are
                                // collected for upload.
                                if (line.contains("453 Not Enough Bandwidth"))
                                {
                                    codeErreurConnu = true;
                                    codeErreur = 453;
                                }
                                else if (line.contains("402 Payment Required"))
                                {
                                    codeErreurConnu = true;
                                    codeErreur = 402;
                                }
                                else
                                {
                                    listErreurs.add(line);
                                }
                            }
                        }
                    }
                    catch (ParseException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            // Nothing is uploaded when no VLC error was found or when any line carried a known
            // code; in the second case the collected lines are dropped as well.
            if (!erreurBloquantePlayerDetectee || codeErreurConnu)
            {
                return true;
            }
        } catch (final IOException e)
        {
            log.e("getErreurPlayer", "IOerror" + e.getMessage());
            e.printStackTrace();
            // A read failure ends the scan without upload. Every path returns true, so the
            // findings are only visible through codeErreur and the uploads.
            return true;
        }
        catch (Exception e)
        {
            log.e("getErreurPlayer", "error" + e.getMessage());
            return true;
        }

        try
        {
            //envoyer les erreurs au serveur
            for (String e : listErreurs)
            {
                // One upload per collected line, tagged with the device type and gestFreebox's
                // label. A failure stops the remaining uploads and is logged.
                sv.sendTrackingErrorPut(mActivity, e, timeNow, isTablette, gestFreebox.getLibelleFreebox());
            }
        }
        catch (Exception e)
        {
            log.e("getErreurPlayer", "Erreur : " + e.getMessage());
            e.printStackTrace();
        }
        return true;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void setGestFreebox(GestFreebox gestFreebox)
    {
        // Must be called before any TNT-capable channel is played, because afficherChaine,
        // getUrlTnt and the TNT branches of the event handlers call gestFreebox directly.
        this.gestFreebox = gestFreebox;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void setPlayFreeboxListener(PlayFreeboxListener playFreeboxListener)
    {
        this.playFreeboxListener = playFreeboxListener;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void setLibelleOverlay(String libelle)
    {
        // Sets the label on this device's home overlay; the logo is copied only once a channel has
        // been shown.
        if (isTablette)
        {
            overlayHomeTablette.setLibelle(libelle);
            if (currentChaine == null)
            {
                return;
            }
            currentChaine.setImageLogo(overlayHomeTablette.getImageLogo());
        }
        else
        {
            overlayHomeSmartphone.setLibelle(libelle);
            if (currentChaine == null)
            {
                return;
            }
            currentChaine.setImageLogo(overlayHomeSmartphone.getImageLogo());
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void setOverlay(int typeOverlay)
    {
        // For each known value, exactly one of the three overlay views is made visible.
        if (typeOverlay == OVERLAY_TV)
        {
            viewHomeSmartphone.setVisibility(View.INVISIBLE);
            viewHomeTablette.setVisibility(View.INVISIBLE);
            viewOverlayTv.setVisibility(View.VISIBLE);
        }
        else if (typeOverlay == OVERLAY_HOME_PORTRAIT)
        {
            viewHomeSmartphone.setVisibility(View.VISIBLE);
            viewHomeTablette.setVisibility(View.INVISIBLE);
            viewOverlayTv.setVisibility(View.INVISIBLE);
        }
        else if (typeOverlay == OVERLAY_HOME_PAYSAGE)
        {
            viewHomeSmartphone.setVisibility(View.INVISIBLE);
            viewHomeTablette.setVisibility(View.VISIBLE);
            viewOverlayTv.setVisibility(View.INVISIBLE);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void setOverlayAgauche(boolean agauche)
    {
        // Side placement applies only on tablets, to both the home overlay and the TV overlay.
        if (isTablette)
        {
            overlayHomeTablette.setOverlayAgauche(agauche);
            overlayTv.setOverlayAgauche(agauche);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private void initExoPlayer()
    {
        log.d(ToolsLog.NIVEAU_DEBUG_V, "initExoPlayer", "");
        // Does nothing while an instance exists. It is called at construction and before each
        // ExoPlayer start.
        if (mediaPlayerExoPlayer == null)
        {
            log.d(ToolsLog.NIVEAU_DEBUG_V, "initExoPlayer", "mediaPlayerExoPlayer == null, init...");
            mediaPlayerExoPlayer = new MediaPlayerExoPlayer(mActivity);
            // The view is added on top, then the message and overlay containers are brought back
            // in front so messages and controls stay visible. The view starts hidden until
            // ouvrirFlux shows it.
            conteneurVideo.addView(mediaPlayerExoPlayer.getPlayerView());
            conteneurVideo.bringChildToFront(messageContainer);
            conteneurVideo.bringChildToFront(overlayContainer);
            mediaPlayerExoPlayer.getPlayerView().setVisibility(View.INVISIBLE);
            // The stored screen format is applied to every new instance, since stop and destroy
            // discard the old one.
            mediaPlayerExoPlayer.setMediaPlayerExoPlayerListener(new MediaPlayerExoPlayerListener());
            int formatEcran =  ToolsPreferences.getUserParamInt(mActivity, "formatEcran");
            mediaPlayerExoPlayer.setFormatEcranActuel(formatEcran);
        }
        else
        {
            log.d(ToolsLog.NIVEAU_DEBUG_V, "initExoPlayer", "mediaPlayerExoPlayer != null, deja init => ingone");
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public class MediaPlayerExoPlayerListener implements MediaPlayerExoPlayer.MediaPlayerExoPlayerListener
    {
        /**
         * ExoPlayer reports only errors and starts, and they go to the same handlers that VLC
         * uses.
         */
        private MediaPlayerExoPlayerListener()
        {
        }

        @Override
        public void encounteredError()
        {
            eventEncounteredError();
        }

        @Override
        public void playing()
        {
            eventPlaying();
        }
    }
}
