/*
 * Wraps a LibVLC player so an Android activity can show a network or file stream inside a
 * caller-supplied FrameLayout. The constructor builds a LibVLC instance with decoder options
 * chosen from a CPU-based performance tier, creates the MediaPlayer, inflates a frame holding
 * video and subtitle surfaces and adds it to the container. play() attaches those surfaces to
 * VLC's video output, starts the media and then watches the frame for layout changes. VLC layout
 * callbacks, track and vout events, layout changes and most public setters all end in
 * updateVideoSurfaces, which sizes and centers the frame from the stored video geometry and
 * display size. Player events are relayed to an optional MediaPlayerVlcListener, and CURRENT_SIZE
 * is static, so the fill mode is shared by every instance.
 */
package com.lannelor.mediaplayer_vlc;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.lannelor.analytics.GestAnalytics;
import com.lannelor.tools.ToolsLog;

import java.util.ArrayList;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.interfaces.IVLCVout;
import org.videolan.libvlc.util.VLCUtil;

/**
 * The Handler field is created with the no-argument constructor, so an instance must be built on a
 * thread that has a Looper (normally the UI thread), and the posted layout updates run on that
 * thread.
 */
public class MediaPlayerVlc2 {

    /**
     * Callbacks invoked by MediaPlayerVlcEventListener; each call happens only when a listener has
     * been set.
     */
    public interface MediaPlayerVlcListener
    {
        public  void endReached();
        public  void esAdded();
        public  void esDeleted();
        public  void encounteredError();
        /**
         * Receives the value of getMedia().getState() for the media now loaded in the player.
         */
        public  void mediaChanged(int state);
        public  void paused();
        public  void pausableChanged();
        public  void playing();
        public  void seekableChanged();
        public  void stopped();
        public  void vout();
        public  void timeChanged();
        public void positionChanged();
    }

    public ToolsLog log = new ToolsLog("MediaPlayerVlc2",ToolsLog.NIVEAU_DEBUG_VVV);

    /**
     * Public screen formats accepted by setFormatEcranActuel: 0 maps to SURFACE_FIT_SCREEN, while
     * 1 and 2 both map to SURFACE_16_9.
     */
    public final static int FORMAT_ECRAN_PLEIN = 0;
    public final static int FORMAT_ECRAN_HAUTEUR = 1;
    public final static int FORMAT_ECRAN_LARGEUR = 2;

    /**
     * May stay null; every relay in the event listener checks it before calling.
     */
    public MediaPlayerVlcListener mediaPlayerListener;

    /**
     * Frame taken from the inflated layout and added to mConteneurFrame; updateVideoSurfaces sets
     * its size and centering margins, and the layout-change listener watches it.
     */
    private FrameLayout             mVideoSurfaceFrame  = null;
    private SurfaceView             mVideoSurface       = null;
    private SurfaceView             mSubtitlesSurface   = null;
    /**
     * Only used by setVlcOut when mVideoSurface is null.
     */
    private TextureView             mVideoTexture       = null;
    /**
     * The view that updateVideoSurfaces resizes; it points at mVideoSurface when USE_SURFACE_VIEW
     * is set and stays null otherwise.
     */
    private View                    mVideoView          = null;
    /**
     * Used to coalesce bursts of layout changes into one posted updateVideoSurfaces call.
     */
    private final Handler           mHandler            = new Handler();
    private View.OnLayoutChangeListener mOnLayoutChangeListener      = null;
    private LibVLC                  mLibVLC             = null;
    private MediaPlayer             mMediaPlayer        = null;
    /**
     * Video geometry reported by VLC in onNewVideoLayout; all stay 0 until the first callback, and
     * a zero width or height makes updateVideoSurfaces take the path where VLC places the video
     * itself.
     */
    private int mVideoHeight        = 0;
    private int mVideoWidth         = 0;
    private int mVideoVisibleHeight = 0;
    private int mVideoVisibleWidth  = 0;
    private int mVideoSarNum        = 0;
    private int mVideoSarDen        = 0;
    private FrameLayout mConteneurFrame = null;
    /**
     * Overwritten by getTypePerf, which getLibOptions calls before choosing options, so the
     * default only matters if that call fails.
     */
    public  int perfLevel = PERF_BAS;
    /**
     * Source size supplied by setDimensionSourceVideo; changeMediaPlayerLayout falls back on it
     * when the current video track reports no positive width or height.
     */
    private int mManualVideoWidth   = 0;
    private int mManualVideoHeight  = 0;
    private Activity mActivity      = null;
    /**
     * Display area used by the no-argument updateVideoSurfaces; defaults to 720x404 until
     * presetDimensionsVideo or setDimensionAffichage changes it.
     */
    private int mAfficheVideoWidth  = 720;
    private int mAfficheVideoHeight = 404;

    private int formatEcranActuel   = FORMAT_ECRAN_PLEIN;

    /**
     * Tier values compared against perfLevel; getTypePerf yields only PERF_BAS, PERF_MOYEN or
     * PERF_HAUT.
     */
    public  static int PERF_BAS         = 0;
    public  static int PERF_MOYEN       = 1;
    public  static int PERF_HAUT        = 2;

    public static int  PERF_TEST        = 9;

    /**
     * Fill modes read by both updateVideoSurfaces and changeMediaPlayerLayout to size the video.
     */
    private static final int SURFACE_BEST_FIT = 0;
    private static final int SURFACE_FIT_SCREEN = 1;
    private static final int SURFACE_FILL = 2;
    private static final int SURFACE_16_9 = 3;
    private static final int SURFACE_4_3 = 4;
    private static final int SURFACE_ORIGINAL = 5;
    /**
     * Static, so a change through setFormatEcranActuel on one instance changes the mode for every
     * instance; it stays SURFACE_BEST_FIT until that setter is called.
     */
    private static int CURRENT_SIZE = SURFACE_BEST_FIT;

    /**
     * Compile-time switches: subtitles get their own overlay surface, and mVideoView is bound to
     * the SurfaceView.
     */
    private static final boolean ENABLE_SUBTITLES = true;
    private static final boolean USE_SURFACE_VIEW = true;

    /**
     * Records whether the last ouvrirFlux call asked for hardware decoding; stats reports it as
     * "on" or "off".
     */
    private boolean      isAccVideoUtilisee = false;
    //region CONSTRUCTEUR
    //========================================================================================================================
    public MediaPlayerVlc2 (Activity pActivity,FrameLayout pFrameLayout)
    //========================================================================================================================
    {
        // Both fields must be set before initialisation because getLibOptions and initMediaPlayer
        // use mActivity and initMediaPlayer adds the frame to mConteneurFrame.
        mActivity        = pActivity;
        mConteneurFrame = pFrameLayout;
        // LibVLC must exist first, since initMediaPlayer builds the MediaPlayer from mLibVLC.
        initLibVlc();
        initMediaPlayer();
    }
    //endregion


    //========================================================================================================================
    private void changeMediaPlayerLayout(int displayW, int displayH)
    //========================================================================================================================
    {
        // Reached only from updateVideoSurfaces when video dimensions are still unknown; here the
        // view fills its parent and placement is left to VLC through setAspectRatio and setScale,
        // where scale 0 lets VLC fit the video to the window.
        log.d(ToolsLog.NIVEAU_DEBUG_VV, "changeMediaPlayerLayout", "displayW : " + displayW + " - displayH : " + displayH);

        /* Change the video placement using the MediaPlayer API */
        switch(CURRENT_SIZE)
        {
            case SURFACE_BEST_FIT:
                log.d(ToolsLog.NIVEAU_DEBUG_VV, "changeMediaPlayerLayout", "SURFACE_BEST_FIT");
                try{
                    // Best fit: no forced ratio and automatic scale, so VLC keeps the source ratio
                    // inside the window.
                    mMediaPlayer.setAspectRatio(null);
                    mMediaPlayer.setScale(0);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            case SURFACE_FIT_SCREEN:
            case SURFACE_FILL:
            {
                log.d(ToolsLog.NIVEAU_DEBUG_VV, "changeMediaPlayerLayout", "SURFACE_FIT_SCREEN / SURFACE_FILL");
                // Starts from the manually supplied source size and replaces each dimension only
                // when the current track reports a positive value.
                int videoW = mManualVideoWidth;
                int videoH = mManualVideoHeight;

                try{
                    // Get current video track to have the original width and height
                    IMedia.VideoTrack vtrack = mMediaPlayer.getCurrentVideoTrack();
                    // No track is returned before a video stream is selected, so the manual size
                    // is kept in that case.
                    if (vtrack != null) {
                        log.d(ToolsLog.NIVEAU_DEBUG_VV, "changeMediaPlayerLayout", "vtrack.width : " + vtrack.width + " - vtrack.height : " + vtrack.height);
                        if (vtrack.width > 0) {
                            videoW = vtrack.width;
                        }
                        if (vtrack.height > 0) {
                            videoH = vtrack.height;
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                log.d(ToolsLog.NIVEAU_DEBUG_VV, "changeMediaPlayerLayout", "videoW : " + videoW + " - videoH : " + videoH);

                // The scaled path runs only for FIT_SCREEN with both dimensions known; FILL, or
                // FIT_SCREEN with an unknown size, forces the display's own ratio instead.
                if(CURRENT_SIZE == SURFACE_FIT_SCREEN && videoW * videoH != 0) {
                    log.d(ToolsLog.NIVEAU_DEBUG_VV, "changeMediaPlayerLayout", "SURFACE_FIT_SCREEN");
                    // Integer arithmetic: a 1280x720 track gives videoW = 1280 * 16 / 9 = 2275
                    // (truncated), so videoRatio is about 2275 / 720 = 3.16.
                    videoW = videoW * 16 / 9;
                    float videoWFloat = videoW;
                    float videoHFloat = videoH;

                    float videoRatio = videoWFloat / videoHFloat;
                    float displayRatio = (float) displayW / (float) displayH;
                    log.d(ToolsLog.NIVEAU_DEBUG_VV, "changeMediaPlayerLayout", "displayW : " + displayW + " - displayH : " + displayH);
                    log.d(ToolsLog.NIVEAU_DEBUG_VV, "changeMediaPlayerLayout", "displayW / (float) videoW : " + ((float) displayW / (float) videoW));
                    log.d(ToolsLog.NIVEAU_DEBUG_VV, "changeMediaPlayerLayout", "displayW / (float) videoW * 16 / 9 : " + ((float) displayW / (float) videoW * 16 / 9));
                    log.d(ToolsLog.NIVEAU_DEBUG_VV, "changeMediaPlayerLayout", "displayH / (float) videoH : " + ((float) displayH / (float) videoH));
                    log.d(ToolsLog.NIVEAU_DEBUG_VV, "changeMediaPlayerLayout", "videoW : " + videoW);
                    // Scales by width when the display is at least as wide in ratio as the widened
                    // video, else by height; for a 1920x1080 display, displayRatio 1.78 is below
                    // 3.16, so scale = 1080 / 720 = 1.5.
                    float scale = displayRatio >= videoRatio ? (float) displayW / videoWFloat : (float) displayH / videoHFloat;
                    // Computed in int before widening to float, so the division truncates: 1080 *
                    // 16 / 9 = 1920 exactly, but 404 * 16 / 9 = 718.
                    float largeurVideoAvecScale = displayH * 16 / 9;
                    log.d(ToolsLog.NIVEAU_DEBUG_VV, "changeMediaPlayerLayout", "largeurVideoAvecScale : " + largeurVideoAvecScale);
                    // Ratio of the display width to a 16:9 width at the display height; 1920 /
                    // 1920 gives 1.0, so the 1920x1080 example ends with setScale(1.5).
                    float scaleEcranLarge = (float) displayW / largeurVideoAvecScale;
                    log.d(ToolsLog.NIVEAU_DEBUG_VV, "changeMediaPlayerLayout", "scaleEcranLarge : " + scaleEcranLarge);
                    log.d(ToolsLog.NIVEAU_DEBUG_VV, "changeMediaPlayerLayout", "scale : " + scale);
                    try{
                        mMediaPlayer.setScale(scale * scaleEcranLarge);
                        mMediaPlayer.setAspectRatio(null);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else {
                    try{
                        mMediaPlayer.setScale(0);
                        // Forces the display's ratio as a "W:H" string, for example "1920:1080",
                        // with automatic scale so VLC stretches the picture to the window.
                        mMediaPlayer.setAspectRatio(displayW + ":" + displayH);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case SURFACE_16_9:
                log.d(ToolsLog.NIVEAU_DEBUG_VV, "changeMediaPlayerLayout", "SURFACE_16_9");
                try{
                    // Forces a fixed 16:9 ratio whatever the source ratio, fitted automatically.
                    mMediaPlayer.setAspectRatio("16:9");
                    mMediaPlayer.setScale(0);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            case SURFACE_4_3:
                log.d(ToolsLog.NIVEAU_DEBUG_VV, "changeMediaPlayerLayout", "SURFACE_4_3");
                try{
                    // Same as the 16:9 case with a 4:3 ratio.
                    mMediaPlayer.setAspectRatio("4:3");
                    mMediaPlayer.setScale(0);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            case SURFACE_ORIGINAL:
                log.d(ToolsLog.NIVEAU_DEBUG_VV, "changeMediaPlayerLayout", "SURFACE_ORIGINAL");
                try{
                    mMediaPlayer.setAspectRatio(null);
                    // Scale 1 shows the video at its native pixel size with no forced ratio.
                    mMediaPlayer.setScale(1);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
        }
    }
    /**
     * Libération des composants
     */
    //========================================================================================================================
    public void destroy()
    //========================================================================================================================
    {
        // Releases the player first, then the LibVLC instance it was built from; there are no null
        // checks, and the player must not be used afterwards.
        mMediaPlayer.release();
        mLibVLC.release();
    }

    //region GETTER et SETTER
    //========================================================================================================================
    public int getHauteurAffichage()
    //========================================================================================================================
    {
        // Returns the stored display height (404 by default), not the measured size of any view.
        return mAfficheVideoHeight;
    }

    //========================================================================================================================
    public int getLargeurAffichage()
    //========================================================================================================================
    {
        // Returns the stored display width (720 by default).
        return mAfficheVideoWidth;
    }


    //endregion

    public int getTypePerf()
    {
        // Classifies the device from VLCUtil machine specs and also stores the result in
        // perfLevel; getLibOptions and stats rely on that side effect.
        int type_perf = PERF_BAS;
        log.d(ToolsLog.NIVEAU_DEBUG_V, "getTypePerf", "check perf...");
        try {
            VLCUtil.MachineSpecs m = VLCUtil.getMachineSpecs();

            log.d(ToolsLog.NIVEAU_DEBUG_VV, "getTypePerf", "m.processors : " + m.processors);
            log.d(ToolsLog.NIVEAU_DEBUG_VV, "getTypePerf", "m.frequency : " + m.frequency);
            log.d(ToolsLog.NIVEAU_DEBUG_VV, "getTypePerf", "m.hasFpu : " + m.hasFpu);
            log.d(ToolsLog.NIVEAU_DEBUG_VV, "getTypePerf", "m.is64bits : " + m.is64bits);

            // Decision tree: more than 4 processors gives HAUT; exactly 4 gives HAUT when
            // frequency is above 1500 and the CPU is 64-bit, BAS when frequency is below 1400, and
            // MOYEN otherwise; fewer than 4 gives BAS.
            if (m.processors <= 4) {
                if (m.processors > 3) {
                    // Example: 4 processors at 1800 on a 32-bit CPU fail this test, are not below
                    // 1400, and so end as PERF_MOYEN.
                    if ((m.processors == 4) && (m.frequency > 1500.0f) && (m.is64bits)) {
                        type_perf = PERF_HAUT;
                    } else {
                        if ((m.processors == 4) && (m.frequency < 1400.0f)) {
                            type_perf = PERF_BAS;
                        } else {
                            type_perf = PERF_MOYEN;
                        }
                    }
                } else {
                    type_perf = PERF_BAS;
                }
            } else {
                type_perf = PERF_HAUT;
            }
            // Written only after a successful classification; if getMachineSpecs or a field access
            // throws, both perfLevel and the returned value stay PERF_BAS.
            perfLevel = type_perf;
        }
        catch (Exception e)
        {
            perfLevel = PERF_BAS;
            log.e("getTypePerf", "erreur " + e.toString());
        }
        log.d(ToolsLog.NIVEAU_DEBUG_V, "getTypePerf", "type_perf : " + type_perf);

        return type_perf;
    }

    //========================================================================================================================
    public boolean isPlaying()
    //========================================================================================================================
    {
        log.d(ToolsLog.NIVEAU_DEBUG_VV, "isPlaying", "");

        // Returns false when no player exists instead of throwing.
        boolean isPlayingVideo = false;
        if (mMediaPlayer != null)
        {
            isPlayingVideo = mMediaPlayer.isPlaying();
        }
        return isPlayingVideo;
    }

    //========================================================================================================================
    public void play(String pFlux, int pAccVideo)
    //========================================================================================================================
    {
        // Any nonzero pAccVideo enables hardware decoding; only 0 turns it off, so 1 and -1 both
        // enable it.
        boolean utiliserAccelerationVideo = true;
        if (pAccVideo == 0)
        {
            utiliserAccelerationVideo = false;
        }

        ouvrirFlux(pFlux, utiliserAccelerationVideo);
    }

    //========================================================================================================================
    private ArrayList<String> getLibOptions()
    //========================================================================================================================
    {
        // Builds the argument list passed to the LibVLC constructor; the options depend on
        // perfLevel and, for the MOYEN and BAS tiers, on the Android API level.
        log.d(ToolsLog.NIVEAU_DEBUG_V, "getLibOptions", "DEB");

        // 50 is only the initial capacity; the list grows as options are added.
        final ArrayList<String> options = new ArrayList<String>(50);

        // Added for every tier.
        options.add("--no-osd");

        Boolean isCpuCompatible = null;
        // The result is only logged and does not change the options.
        isCpuCompatible = VLCUtil.hasCompatibleCPU(mActivity);

        log.d(ToolsLog.NIVEAU_DEBUG_VV, "getLibOptions", "isCpuCompatible : " + isCpuCompatible);

        // Specs are read here only for logging; getTypePerf reads them again to classify.
        try {
            VLCUtil.MachineSpecs m = null;
            m = VLCUtil.getMachineSpecs();

            log.d(ToolsLog.NIVEAU_DEBUG_VV, "getLibOptions", "m.processors : " + m.processors);
            log.d(ToolsLog.NIVEAU_DEBUG_VV, "getLibOptions", "m.frequency : " + m.frequency);
            log.d(ToolsLog.NIVEAU_DEBUG_VV, "getLibOptions", "m.hasFpu : " + m.hasFpu);
            log.d(ToolsLog.NIVEAU_DEBUG_VV, "getLibOptions", "m.is64bits : " + m.is64bits);
        } catch (Exception e) {
            log.e("getLibOptions", "getMachineSpecs error " + e.toString());
        }

        // Called for its side effect on perfLevel, which every branch below reads; the returned
        // value is ignored.
        getTypePerf();

        // Options shared by the three normal tiers, added before the tier-specific ones.
        if (perfLevel != PERF_TEST)
        {
            options.add("--clock-synchro=0");
            options.add("--no-audio-time-stretch");

            options.add("--avcodec-workaround-bugs=4");
            options.add("--avcodec-error-resilience=0");
            // Options that take a value are added as two list entries, the flag followed by its
            // value.
            options.add("--avcodec-skip-frame");
            options.add("0");
            options.add("--avcodec-skip-idct");
            options.add("0");

            options.add("--no-ts-cc-check");
            options.add("--no-ts-trust-pcr");
            options.add("--ts-seek-percent");
        }

        // Exactly one tier branch runs; the final else covers PERF_BAS and any other value.
        if (perfLevel == PERF_TEST)
        {
            log.d(ToolsLog.NIVEAU_DEBUG_V, "getLibOptions", "type_perf : TEST");
            options.add("--avcodec-workaround-bugs=4");
            options.add("--avcodec-error-resilience=0");
            options.add("--avcodec-skip-frame");
            options.add("0");
            options.add("--avcodec-skip-idct");
            options.add("0");

            options.add("--deinterlace=-1");
            options.add("--deinterlace-mode=blend");
            options.add("--avcodec-skiploopfilter");
            options.add("4");
            options.add("--drop-late-frames");
            options.add("--skip-frames");
            options.add("--no-avcodec-fast");
            options.add("--no-avcodec-hurry-up");
            options.add("--no-ts-cc-check");
            options.add("--no-ts-trust-pcr");
            options.add("--ts-seek-percent");

        }
        else if (perfLevel == PERF_HAUT)
        {
            // High tier: linear deinterlacing, YV12 display chroma, dropping late frames, and the
            // same scaletempo values used by the low tier.
            log.d(ToolsLog.NIVEAU_DEBUG_V, "getLibOptions", "type_perf : HAUT");
            options.add("--deinterlace=1");
            options.add("--deinterlace-mode=linear");

            // The chroma name is passed as the next list entry, as with the other value-taking
            // flags.
            options.add("--android-display-chroma");
            options.add("YV12");
            options.add("--avcodec-skiploopfilter");
            options.add("4");
            options.add("--drop-late-frames");
            options.add("--no-skip-frames");

            options.add("--scaletempo-stride=2000");
            options.add("--scaletempo-overlap=0.1");
            options.add("--scaletempo-search=10");

        }
        else if (perfLevel == PERF_MOYEN)
        {
            // Medium tier: frames are not dropped or skipped; the deinterlace setting and display
            // chroma depend on the API level below.
            options.add("--avcodec-skiploopfilter");
            options.add("4");
            options.add("--no-drop-late-frames");
            options.add("--no-skip-frames");

            // API 21 and above get deinterlace -1 with YV12 chroma; older versions get deinterlace
            // 0 with RV16 chroma.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {   //Android Lollipop
                log.d(ToolsLog.NIVEAU_DEBUG_V, "getLibOptions", "type_perf : MOYEN - Post-Lollipop");
                options.add("--deinterlace=-1");
                options.add("--deinterlace-mode=blend");
                options.add("--android-display-chroma");
                options.add("YV12");
            } else {                            //Android Kit Kat & other
                log.d(ToolsLog.NIVEAU_DEBUG_V, "getLibOptions", "type_perf : MOYEN - Pre-Lollipop");
                options.add("--deinterlace=0");
                options.add("--deinterlace-mode=blend");
                options.add("--android-display-chroma");
                options.add("RV16");
            }

        }
        else{
            // Low tier, also the fallback for any perfLevel not matched above: deinterlace 0, no
            // frame dropping, scaletempo tuning, and chroma chosen by API level.
            options.add("--deinterlace=0");
            options.add("--deinterlace-mode=blend,discard");
            options.add("--avcodec-skiploopfilter");
            options.add("4");
            options.add("--no-drop-late-frames");
            options.add("--no-skip-frames");
            options.add("--scaletempo-stride=2000");
            options.add("--scaletempo-overlap=0.1");
            options.add("--scaletempo-search=10");
            // Same API-level split as the medium tier: YV12 from API 21, RV16 below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {   //Android Lollipop
                log.d(ToolsLog.NIVEAU_DEBUG_V, "getLibOptions", "type_perf : BAS - Post-Lollipop");
                options.add("--android-display-chroma");
                options.add("YV12");
            } else {                            //Android Kit Kat & other
                log.d(ToolsLog.NIVEAU_DEBUG_V, "getLibOptions", "type_perf : BAS - Pre-Lollipop");
                options.add("--android-display-chroma");
                options.add("RV16");
            }

        }

        log.d(ToolsLog.NIVEAU_DEBUG_V, "getLibOptions", "FIN");
        return options;
    }

    /**
     * Relays the MediaPlayer events to the MediaPlayerVlcListener.
     */
    //========================================================================================================================
    public class MediaPlayerVlcEventListener implements MediaPlayer.EventListener
    //========================================================================================================================
    {
        /**
         * Runs for every player event; unlisted event types fall through the switch with no
         * action.
         */
        @Override
        public void onEvent(MediaPlayer.Event event) {
            switch (event.type)
            {
                case MediaPlayer.Event.ESAdded:
                    log.d(ToolsLog.NIVEAU_DEBUG_VV, "MediaPlayerVlcEventListener", "MediaPlayer.Event.ESAdded");
                    if (mediaPlayerListener != null)
                        mediaPlayerListener.esAdded();
                    break;

                case MediaPlayer.Event.ESDeleted:
                    log.d(ToolsLog.NIVEAU_DEBUG_VV, "MediaPlayerVlcEventListener", "MediaPlayer.Event.ESDeleted");
                    if (mediaPlayerListener != null)
                        mediaPlayerListener.esDeleted();
                    break;

                case MediaPlayer.Event.ESSelected:
                    log.d(ToolsLog.NIVEAU_DEBUG_VV, "MediaPlayerVlcEventListener", "MediaPlayer.Event.ESSelected");
                    try {
                        // Only a change of the selected video stream triggers a relayout; audio or
                        // subtitle selections are ignored.
                        if (event.getEsChangedType() == Media.Track.Type.Video)
                            updateVideoSurfaces();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;

                case MediaPlayer.Event.MediaChanged:
                    log.d(ToolsLog.NIVEAU_DEBUG_VV, "MediaPlayerVlcEventListener", "MediaPlayer.Event.MediaChanged");
                    try {
                        // Checks the listener, the player and its media before reading the media
                        // state, so mediaChanged is skipped while nothing is loaded.
                        if (mediaPlayerListener!=null
                                && mMediaPlayer != null
                                && mMediaPlayer.getMedia() != null)
                            mediaPlayerListener.mediaChanged(mMediaPlayer.getMedia().getState());
                    }
                    catch (Exception e)
                    {
                        log.e("MediaPlayerVlcEventListener", "MediaPlayer.Event.MediaChanged - erreur");
                        e.printStackTrace();
                    }
                    break;

                // Opening is handled explicitly but does nothing.
                case MediaPlayer.Event.Opening:
                    break;

                case MediaPlayer.Event.Paused:
                    log.d(ToolsLog.NIVEAU_DEBUG_VV, "MediaPlayerVlcEventListener", "MediaPlayer.Event.Paused");
                    if (mediaPlayerListener != null)
                        mediaPlayerListener.paused();
                    break;

                case MediaPlayer.Event.Playing:
                    log.d(ToolsLog.NIVEAU_DEBUG_VV, "MediaPlayerVlcEventListener", "MediaPlayer.Event.Playing");
                    if (mediaPlayerListener != null)
                        mediaPlayerListener.playing();
                    break;

                case MediaPlayer.Event.EncounteredError:
                    log.d(ToolsLog.NIVEAU_DEBUG_VV, "MediaPlayerVlcEventListener", "MediaPlayer.Event.EncounteredError");
                    if (mediaPlayerListener != null)
                        mediaPlayerListener.encounteredError();
                    break;

                case MediaPlayer.Event.Vout:
                    log.d(ToolsLog.NIVEAU_DEBUG_VV, "MediaPlayerVlcEventListener", "MediaPlayer.Event.Vout");
                    try {
                        log.d(ToolsLog.NIVEAU_DEBUG_VV, "MediaPlayerVlcEventListener", "MediaPlayer.Event.Vout - event.getVoutCount() : " + event.getVoutCount());

                        // The returned track is not kept.
                        mMediaPlayer.getCurrentVideoTrack();

                        // Surfaces are resized and the listener told only when at least one video
                        // output exists.
                        if (event.getVoutCount() > 0) {
                            updateVideoSurfaces();

                            if (mediaPlayerListener != null)
                                mediaPlayerListener.vout();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;

                case MediaPlayer.Event.EndReached:
                    log.d(ToolsLog.NIVEAU_DEBUG_VV, "MediaPlayerVlcEventListener", "MediaPlayer.Event.EndReached");
                    if (mediaPlayerListener != null)
                        mediaPlayerListener.endReached();
                    break;

                case MediaPlayer.Event.SeekableChanged:
                    log.d(ToolsLog.NIVEAU_DEBUG_VV, "MediaPlayerVlcEventListener", "MediaPlayer.Event.SeekableChanged");
                    if (mediaPlayerListener != null)
                        mediaPlayerListener.seekableChanged();
                    break;

                case MediaPlayer.Event.Stopped:
                    log.d(ToolsLog.NIVEAU_DEBUG_VV, "MediaPlayerVlcEventListener", "MediaPlayer.Event.Stopped");
                    if (mediaPlayerListener != null)
                        mediaPlayerListener.stopped();
                    break;

                case MediaPlayer.Event.PausableChanged:
                    log.d(ToolsLog.NIVEAU_DEBUG_VV, "MediaPlayerVlcEventListener", "MediaPlayer.Event.PausableChanged");
                    if (mediaPlayerListener != null)
                        mediaPlayerListener.pausableChanged();
                    break;
            }
        }
    }

    //========================================================================================================================
    private void initLibVlc()
    //========================================================================================================================
    {
        log.d(ToolsLog.NIVEAU_DEBUG_V, "initLibVlc", "");
        // The activity serves as the Context, and the option list depends on perfLevel computed
        // inside getLibOptions.
        mLibVLC = new LibVLC(mActivity, getLibOptions());
    }

    //========================================================================================================================
    private void initMediaPlayer()
    //========================================================================================================================
    {
        log.d(ToolsLog.NIVEAU_DEBUG_V, "initMediaPlayer", "");

        // The event listener is set here, before any media is loaded, so the first events of the
        // first play are relayed.
        mMediaPlayer = new MediaPlayer(mLibVLC);

        mMediaPlayer.setEventListener(new MediaPlayerVlcEventListener());


        // The layout is inflated without a parent, and the frame with id player_surface_frame is
        // taken from it; this frame is what gets added to the caller's container.
        mVideoSurfaceFrame = (FrameLayout) mActivity.getLayoutInflater().inflate(R.layout.vlc_video_layout, null).findViewById(R.id.player_surface_frame);
        // Inflating the ViewStub replaces it in the frame with the SurfaceView it declares, which
        // becomes the video surface.
        mVideoSurface = (SurfaceView) ((ViewStub) mVideoSurfaceFrame.findViewById(R.id.surface_stub)).inflate();

        if (ENABLE_SUBTITLES)
        {
            mSubtitlesSurface = (SurfaceView) ((ViewStub) mVideoSurfaceFrame.findViewById(R.id.subtitles_surface_stub)).inflate();
            // Media-overlay Z order places the subtitle surface above the video surface, and the
            // translucent format lets the video show through wherever no subtitle is drawn.
            mSubtitlesSurface.setZOrderMediaOverlay(true);
            mSubtitlesSurface.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }

        if (USE_SURFACE_VIEW)
        {
            // mVideoView is the view resized by updateVideoSurfaces; with the switch off it would
            // stay null.
            mVideoView = mVideoSurface;
        }

        // ajout de la surface dans la frame
        mConteneurFrame.addView(mVideoSurfaceFrame);

    }

    //========================================================================================================================
    private void ouvrirFlux(String pFlux, boolean pIsAccVideo)
    //========================================================================================================================
{
        // Opens a stream and starts playback; hardware decoding is chosen per media.
        log.d(ToolsLog.NIVEAU_DEBUG_V, "ouvrirFlux", "url: " + pFlux + " - isAccVideo : " + pIsAccVideo);

        // Null or short values (five characters or fewer) are ignored silently with no event or
        // error.
        if (pFlux!=null && pFlux.length()>5) {
            // Surfaces must be attached to the video output before setMedia and play so VLC has
            // somewhere to render.
            setVlcOut();

            String srcFlux = pFlux;
            log.d(ToolsLog.NIVEAU_DEBUG_VV, "ouvrirFlux", "srcFlux : " + srcFlux);

            try {

                // The string is parsed as a URI, so a plain path without a scheme is passed to VLC
                // as given.
                Media media = new Media(mLibVLC, Uri.parse(srcFlux));
                if(pIsAccVideo) {
                    isAccVideoUtilisee = true;
                    log.d(ToolsLog.NIVEAU_DEBUG_VV, "ouvrirFlux", "HWD Acc. Vid. ON");
                    // HW decoding
                    media.setHWDecoderEnabled(true, false);
                }else {
                    isAccVideoUtilisee = false;
                    log.d(ToolsLog.NIVEAU_DEBUG_VV, "ouvrirFlux", "HWD Acc. Vid. OFF");
                    media.setHWDecoderEnabled(false, false);
                }

                log.d(ToolsLog.NIVEAU_DEBUG_VV, "ouvrirFlux", "setMedia");
                mMediaPlayer.setMedia(media);
                // The player keeps its own reference after setMedia, so the local reference is
                // released right away.
                media.release();

                log.d(ToolsLog.NIVEAU_DEBUG_VV, "ouvrirFlux", "play");
                mMediaPlayer.play();
                // Layout watching starts only after play; it is attached on every successful open.
                setLayoutChangeListener();

            } catch (Exception e) {
                // erreur ouverture de la vidéo
                Log.e("ouvrirFlux", "Erreur : " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    //========================================================================================================================
    private void setLayoutChangeListener()
    //========================================================================================================================
    {
        // The listener is created once and reused until stopPlayer clears it.
        if (mOnLayoutChangeListener == null) {
            mOnLayoutChangeListener = new View.OnLayoutChangeListener()
            {
                private final Runnable mRunnable = new Runnable() {
                    @Override
                    public void run() {
                        updateVideoSurfaces();
                    }
                };

                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
                {
                    // Acts only when the bounds really change; removing any pending runnable
                    // before posting turns a burst of changes into one updateVideoSurfaces call,
                    // run after the current layout pass.
                    if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                        mHandler.removeCallbacks(mRunnable);
                        mHandler.post(mRunnable);
                    }
                }
            };
        }

        mVideoSurfaceFrame.addOnLayoutChangeListener(mOnLayoutChangeListener);
    }

    //========================================================================================================================
    private void setVlcOut()
    //========================================================================================================================
    {
        /*
            Prise de possession des instances (surface de dessin - Interface d’exposition des objets VLC C/C++ JNI)
        */
        final IVLCVout vlcVout = mMediaPlayer.getVLCVout();

        // Skips attachment when views are already attached, for example when play is called again
        // after stopLecture, which leaves them in place.
        if (vlcVout.areViewsAttached()) {
            log.d(ToolsLog.NIVEAU_DEBUG_VV, "setVlcOut", "Les vues sont déjà attachées");
        }
        else {
            // Prefers the SurfaceView; the subtitle surface is attached only together with it.
            if (mVideoSurface != null) {
                vlcVout.setVideoView(mVideoSurface);
                if (mSubtitlesSurface != null) {
                    vlcVout.setSubtitlesView(mSubtitlesSurface);
                }
            } else {
                // Fallback when no SurfaceView exists.
                vlcVout.setVideoView(mVideoTexture);
            }

            // VLC calls this listener whenever the video layout changes; it stores the geometry
            // and resizes the surfaces.
            vlcVout.attachViews(new IVLCVout.OnNewVideoLayoutListener() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
                @Override
                public void onNewVideoLayout(IVLCVout vout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
                    // Width and height are the coded frame size, the visible values the displayed
                    // area inside it, and sarNum/sarDen the sample aspect ratio;
                    // updateVideoSurfaces uses all six.
                    mVideoWidth = width;
                    mVideoHeight = height;
                    mVideoVisibleWidth = visibleWidth;
                    mVideoVisibleHeight = visibleHeight;
                    mVideoSarNum = sarNum;
                    mVideoSarDen = sarDen;
                    updateVideoSurfaces();
                }
            });
        }
    }

    //========================================================================================================================
    public void presetDimensionsVideo(int largeur, int hauteur)
    //========================================================================================================================
    {
        log.d(ToolsLog.NIVEAU_DEBUG_VV, "setDimensionAffichage", "largeur  : " + largeur + " - hauteur : " + hauteur);
        // Stores the display size without relayout; it takes effect at the next
        // updateVideoSurfaces call.
        mAfficheVideoWidth = largeur;
        mAfficheVideoHeight = hauteur;
    }

    //========================================================================================================================
    public void setDimensionAffichage(int largeur, int hauteur)
    //========================================================================================================================
    {
        log.d(ToolsLog.NIVEAU_DEBUG_VV, "setDimensionAffichage", "largeur  : " + largeur + " - hauteur : " + hauteur);
        // Same storage as presetDimensionsVideo, but followed by an immediate relayout.
        mAfficheVideoWidth = largeur;
        mAfficheVideoHeight = hauteur;

        updateVideoSurfaces();
    }

    //========================================================================================================================
    public void setDimensionSourceVideo(int largeur, int hauteur)
    //========================================================================================================================
    {
        log.d(ToolsLog.NIVEAU_DEBUG_VV, "setDimensionSourceVideo", "largeur  : " + largeur + " - hauteur : " + hauteur);
        // Only changeMediaPlayerLayout reads these values, so they matter only while VLC has not
        // reported any video geometry.
        mManualVideoWidth = largeur;
        mManualVideoHeight = hauteur;

        updateVideoSurfaces();
    }

    //========================================================================================================================
    public void setFormatEcranActuel(int formatVideo)
    //========================================================================================================================
    {
        // The value is stored even when it matches no format; CURRENT_SIZE then keeps its previous
        // mode, and a relayout still runs.
        formatEcranActuel = formatVideo;
        if (formatEcranActuel == FORMAT_ECRAN_PLEIN)
        {
            log.d(ToolsLog.NIVEAU_DEBUG_V, "setFormatEcranActuel", "FORMAT_ECRAN_PLEIN");
            // Affects all instances, since CURRENT_SIZE is static.
            CURRENT_SIZE = SURFACE_FIT_SCREEN;
        }
        else if (formatEcranActuel == FORMAT_ECRAN_HAUTEUR)
        {
            log.d(ToolsLog.NIVEAU_DEBUG_V, "setFormatEcranActuel", "FORMAT_ECRAN_HAUTEUR");
            CURRENT_SIZE = SURFACE_16_9;
        }
        else if (formatEcranActuel == FORMAT_ECRAN_LARGEUR)
        {
            log.d(ToolsLog.NIVEAU_DEBUG_V, "setFormatEcranActuel", "FORMAT_ECRAN_LARGEUR");
            CURRENT_SIZE = SURFACE_16_9;
        }

        updateVideoSurfaces();
    }

    //========================================================================================================================
    public void setMediaPlayerVlcListener (MediaPlayerVlcListener pListener)
    //========================================================================================================================
    {
        // Replaces any previous listener; passing null stops all relays.
        mediaPlayerListener = pListener;
    }

    //========================================================================================================================
    public void stats(GestAnalytics tracker)
    //========================================================================================================================
    {
        // Reports without the "ech" override.
        stats(tracker, false);
    }

    //========================================================================================================================
    public void stats(GestAnalytics tracker, boolean pIsEch)
    //========================================================================================================================
    {
        log.d(ToolsLog.NIVEAU_DEBUG_V, "stats", "Debut" );

        // google analytics GA 003 Gpu
        String strUtilisationGpu= "err"; // statut d'utilisation du gpu (on / off)
        // Numeric form of the GPU status sent with the event: 1 for on, 0 otherwise.
        long lUtilisationGpu = 0;        // statut d'utilisation du gpu (1 / 0)
        String pCategory = "GA003-Gpu";
        // calcul du statut d'utilisation du gpu (on / off)
        try {
            // Reflects the last ouvrirFlux call; before any play it reports "off" and 0.
            if (isAccVideoUtilisee)
            {
                strUtilisationGpu= "on";
                lUtilisationGpu = 1;
            }else
            {
                strUtilisationGpu= "off";
                lUtilisationGpu = 0;
            }
        } catch (Exception e) {
            Log.e("FAR-statsSessions", "Erreur  strUtilisationGpu : " + e.toString());
        }

        // With pIsEch true the status becomes "ech" with value 0, whatever hardware decoding was
        // used.
        if (pIsEch)
        {
            strUtilisationGpu = "ech";
            lUtilisationGpu = 0;
        }

        String strModelFamille = "err";
        try {
            // Device model string from android.os.Build, used as the event label.
            strModelFamille = Build.MODEL; // Model name
        } catch (Exception e) {
            log.e("stats", "Erreur  strModelFamille : " + e.toString());
        }

        // First event: category GA003-Gpu with the GPU status, device model and numeric flag.
        tracker.event(pCategory, strUtilisationGpu, strModelFamille, lUtilisationGpu);
        Log.d("FAR-statsSessions", "GA003 : " +  strUtilisationGpu + ", " + strModelFamille + ", " + lUtilisationGpu);
        // FIN google analytics

        // google analytics GA 14 Niveau de performance
        pCategory = "GA014-NiveauPerf";
        // Second event: category GA014-NiveauPerf with the tier as text and as value; each
        // getTypePerf call reads the machine specs again and rewrites perfLevel.
        tracker.event(pCategory, String.valueOf(getTypePerf()), "", getTypePerf());
        // FIN google analytics

        tracker.player(strUtilisationGpu, strModelFamille, getTypePerf());
    }

    //========================================================================================================================
    public void stopLecture()
    //========================================================================================================================
    {
        // Stops playback only; views stay attached and the layout listener stays registered, so a
        // later play reuses them.
        mMediaPlayer.stop();
    }

    //========================================================================================================================
    public void stopPlayer() {
    //========================================================================================================================

        if (mOnLayoutChangeListener != null) {
            // The listener is removed and cleared so the next ouvrirFlux creates and attaches a
            // new one.
            mVideoSurfaceFrame.removeOnLayoutChangeListener(mOnLayoutChangeListener);
            mOnLayoutChangeListener = null;
        }

        mMediaPlayer.stop();

        // Detaching lets the next setVlcOut attach the surfaces again instead of skipping.
        mMediaPlayer.getVLCVout().detachViews();
    }

    //========================================================================================================================
    public void updateDimensionsVideo(int largeur, int hauteur)
    //========================================================================================================================
    {
        // The arguments are only logged; the relayout uses the stored display size, not these
        // values.
        log.d(ToolsLog.NIVEAU_DEBUG_VV, "updateDimensionsVideo", "largeur  : " + largeur + " - hauteur : " + hauteur);

        updateVideoSurfaces();
    }

    //========================================================================================================================
    private void updateVideoSurfaces()
    //========================================================================================================================
{
        // Every internal caller goes through here, so layouts always use the display size stored
        // in mAfficheVideoWidth and mAfficheVideoHeight.
        updateVideoSurfaces(mAfficheVideoWidth, mAfficheVideoHeight);
    }

    //========================================================================================================================
    private void updateVideoSurfaces(int sw, int sh)
    //========================================================================================================================
    {
        // Computes view and frame sizes from the display size sw x sh and the last geometry
        // reported by VLC.
        log.d(ToolsLog.NIVEAU_DEBUG_V, "updateVideoSurfaces", "sw : " + sw + " - sh : " + sh);

        // A zero width or height aborts before anything is touched, so an unset display size
        // leaves the layout unchanged.
        if (sw * sh == 0) {
            log.e("updateVideoSurfaces", "Invalid surface size");
            return;
        }

        // VLC is told the window size on every call, including the path that delegates placement
        // to VLC.
        mMediaPlayer.getVLCVout().setWindowSize(sw, sh);

        // The same LayoutParams object is later changed and applied to the video view and the
        // subtitle surface.
        ViewGroup.LayoutParams lp = mVideoView.getLayoutParams();

        // No geometry yet, because onNewVideoLayout has not run or reported zero: both views fill
        // their parent and changeMediaPlayerLayout lets VLC place the video.
        if (mVideoWidth * mVideoHeight == 0) {
            log.d(ToolsLog.NIVEAU_DEBUG_V, "updateVideoSurfaces", "OpenGL vouts");
            try{

                /* Case of OpenGL vouts: handles the placement of the video using MediaPlayer API */
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                mVideoView.setLayoutParams(lp);
                lp = mVideoSurfaceFrame.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                mVideoSurfaceFrame.setLayoutParams(lp);
                changeMediaPlayerLayout(sw, sh);
            }
            catch (Exception e)
            {
                Log.e("updateVideoSurfaces", "Erreur : " + e.getMessage());
                e.printStackTrace();
            }
            return;
        }

        // Both params at MATCH_PARENT mean the previous pass delegated placement to VLC, so VLC's
        // forced ratio and scale are reset before Android view sizing takes over.
        if (lp.width == lp.height && lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            log.d(ToolsLog.NIVEAU_DEBUG_V, "updateVideoSurfaces", "handle the placement of the video using Android View LayoutParams");
            /* We handle the placement of the video using Android View LayoutParams */
            try{
                mMediaPlayer.setAspectRatio(null);
                mMediaPlayer.setScale(0);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // Working copies of the display size, changed by the fill modes below.
        double dw = sw, dh = sh;

        // compute the aspect ratio
        double ar, vw;
        // Equal numerator and denominator, including the 0/0 default, are treated as square
        // pixels; otherwise the visible width is stretched, e.g. 720x576 with SAR 16/15 gives vw =
        // 768 and ar = 768 / 576 = 1.33.
        if (mVideoSarDen == mVideoSarNum) {
            /* No indication about the density, assuming 1:1 */
            vw = mVideoVisibleWidth;
            ar = (double) mVideoVisibleWidth / (double) mVideoVisibleHeight;
        } else {
            /* Use the specified aspect ratio */
            vw = mVideoVisibleWidth * (double) mVideoSarNum / mVideoSarDen;
            ar = vw / mVideoVisibleHeight;
        }

        // compute the display aspect ratio
        double dar = dw / dh;

        switch(CURRENT_SIZE)
        {
            // Fits inside the display: for 1920x1080 (dar 1.78) and ar 1.33, dar is not below ar,
            // so dw = 1080 * 1.33 = 1440, a 1440x1080 frame with side bars.
            case SURFACE_BEST_FIT:
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            // Inverse test, covering the display: the same example gives dh = 1920 / 1.33 = 1440,
            // a 1920x1440 frame taller than the display.
            case SURFACE_FIT_SCREEN:
                if (dar >= ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            // Keeps the full display size, stretching the picture to it.
            case SURFACE_FILL:
                break;
            case SURFACE_16_9:
                // Ignores the source ratio and fits a 16:9 box; for 1920x1080 dar equals ar, so dw
                // = 1080 * 16 / 9 = 1920.
                ar = 16.0 / 9.0;
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case SURFACE_4_3:
                ar = 4.0 / 3.0;
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case SURFACE_ORIGINAL:
                // Shows the visible area at its own size, with the width corrected for the sample
                // aspect ratio.
                dh = mVideoVisibleHeight;
                dw = vw;
                break;
        }
        try {
            // set display size
            lp.width = (int) Math.ceil(dw * mVideoWidth / mVideoVisibleWidth);
            lp.height = (int) Math.ceil(dh * mVideoHeight / mVideoVisibleHeight);
            mVideoView.setLayoutParams(lp);

            if (mSubtitlesSurface != null) {
                // The subtitle surface receives the same params object, so it always matches the
                // video surface size.
                mSubtitlesSurface.setLayoutParams(lp);
            }

            // set frame size (crop if necessary)
            lp = mVideoSurfaceFrame.getLayoutParams();
            // Floor here and ceil for the surface keep the frame no larger than the surface, so
            // the extra coded rows (8 in the example above) fall outside the frame.
            lp.width = (int) Math.floor(dw);
            lp.height = (int) Math.floor(dh);
            mVideoSurfaceFrame.setLayoutParams(lp);

            // center frame
            ViewGroup.MarginLayoutParams lpVideoView = (ViewGroup.MarginLayoutParams) mVideoSurfaceFrame.getLayoutParams();
            // Centers the frame in the sw x sh area; a frame larger than the display gets negative
            // margins, e.g. (1080 - 1440) / 2 = -180 on top. The cast requires the frame's params
            // to be MarginLayoutParams.
            lpVideoView.setMargins((sw - lp.width) / 2, (sh - lp.height) / 2, 0, 0);

            log.d(ToolsLog.NIVEAU_DEBUG_V, "updateVideoSurfaces", "sw : " + sw);
            log.d(ToolsLog.NIVEAU_DEBUG_V, "updateVideoSurfaces", "lp.width : " + lp.width);

            // Asks both surfaces to redraw with their new sizes.
            mVideoView.invalidate();
            if (mSubtitlesSurface != null)
                mSubtitlesSurface.invalidate();

        }
        catch (Exception e)
        {
            // Any failure in the sizing steps is only logged, which can leave some of the new
            // params applied and others not.
            Log.e("updateVideoSurfaces", "Erreur : " + e.getMessage());
            e.printStackTrace();
        }
    }
}
