/*
 * Wraps a SimpleExoPlayer and its PlayerView so a caller can play a progressive or HLS URI and be
 * told when playback is ready or has failed. The first constructor builds its own view, a tuned
 * buffer policy and a data source that reads through a disk cache; the second reuses a given view
 * and streams with a plain DefaultDataSourceFactory. The disk cache is a static SimpleCache shared
 * by all instances and counted in nbLecteursCache: getDownloadCache adds one per instance, and
 * destroy removes it and releases the cache at zero. Calls run as: construct, optionally set the
 * listener, play or playHls, stop, then destroy last, since destroy nulls the player.
 */
package com.lannelor.mediaplayer_exoplayer;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.lannelor.tools.ToolsLog;

import java.io.File;

public class MediaPlayerExoPlayer {
    public Context context;
    public PlayerView playerView;
    /**
     * May stay null; every player callback checks it before calling.
     */
    public MediaPlayerExoPlayerListener listener;
    // tools
    private ToolsLog log = new ToolsLog( MediaPlayerExoPlayer.class.getSimpleName() , ToolsLog.NIVEAU_DEBUG_VVV) ;
    // exo player params
    private DatabaseProvider databaseProvider;
    /**
     * Resolved lazily by getDownloadDirectory.
     */
    private File downloadDirectory;
    /**
     * Non-null exactly when this instance holds one count in nbLecteursCache, which lets destroy
     * decrement at most once.
     */
    private Cache downloadCache;
    // un seul SimpleCache par dossier : partagé par les lecteurs, libéré par le dernier
    private static Cache cachePartage;
    /**
     * Number of instances currently holding cachePartage; reaching zero in destroy releases the
     * cache.
     */
    private static int nbLecteursCache = 0;
    private static final String DOWNLOAD_CONTENT_DIRECTORY = "downloads";
    /**
     * Read by play and playHls, so it must be set by the constructor before either is called.
     */
    public DataSource.Factory dataSourceFactory;
    private SimpleExoPlayer player;

    // formats d'écran
    public static final int FORMAT_ECRAN_PLEIN = 0;
    /**
     * Any format other than FORMAT_ECRAN_PLEIN, this one included, ends up with the FIT resize
     * mode.
     */
    public static final int SURFACE_16_9 = 3;
    // dernier format d'écran demandé
    private int formatEcranActuel = FORMAT_ECRAN_PLEIN;


    /**
     * Builds its own PlayerView and reads through the shared disk cache, so an instance made here
     * must call destroy to give its cache count back.
     */
    public MediaPlayerExoPlayer(Context context){

        this.context = context;

        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // Adaptive selection picks track variants from the bandwidth estimate.
        TrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);

        // The false flag keeps allocated memory when the allocator is reset.
        DefaultAllocator allocator = new DefaultAllocator(false, C.DEFAULT_BUFFER_SEGMENT_SIZE);
        // Buffers at least 360000 ms (6 min) and at most 600000 ms (10 min) ahead, starts after
        // 100 ms of media, needs 5000 ms after a rebuffer, passes -1 as the target byte size, and
        // favours the time thresholds over the size limit.
        DefaultLoadControl loadControl = new DefaultLoadControl(allocator, 6 * 60 * 1000, 10 * 60 * 1000, 100, 5000, -1, true);
        // Extension renderers are preferred over platform decoders when available; no DRM session
        // manager is given.
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context, null, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
        // If a decoder fails to initialise, the next matching decoder is tried instead of failing
        // playback.
        renderersFactory.setEnableDecoderFallback(true);

        player = ExoPlayerFactory.newSimpleInstance(context,  renderersFactory, trackSelector, loadControl);

        playerView = new PlayerView(context) ;

        int height = playerView.getResources().getConfiguration().screenHeightDp;
        int width = playerView.getResources().getConfiguration().screenWidthDp;
        // No built-in controls; playback is driven only through this class's methods.
        playerView.setUseController(false);
        playerView.requestFocus();
        playerView.setPlayer(player);

        // Must run after context is set; it creates or joins the shared cache and so adds one to
        // nbLecteursCache.
        dataSourceFactory = buildDataSourceFactory();

        player.addVideoListener(new VideoListener() {
            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

            }

            @Override
            public void onSurfaceSizeChanged(int width, int height) {

            }

            @Override
            public void onRenderedFirstFrame() {

            }
        });

        player.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            // Only STATE_READY reaches the listener, whatever playWhenReady is, so playing() can
            // fire more than once, e.g. each time buffering ends and the state returns to READY.
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                log.d(ToolsLog.NIVEAU_DEBUG_VV,"onPlayerStateChanged","playbackState : "+playbackState);
                if(playbackState == Player.STATE_IDLE) {
                    log.d(ToolsLog.NIVEAU_DEBUG_VV, "onPlayerStateChanged", "STATE_IDLE");

                } else if(playbackState == Player.STATE_BUFFERING){
                    log.d(ToolsLog.NIVEAU_DEBUG_VV, "onPlayerStateChanged", "STATE_BUFFERING");

                } else if(playbackState == Player.STATE_READY){
                    log.d(ToolsLog.NIVEAU_DEBUG_VV, "onPlayerStateChanged", "STATE_READY");
                    if(listener!= null) listener.playing();

                } else if(playbackState == Player.STATE_ENDED){
                    log.d(ToolsLog.NIVEAU_DEBUG_VV, "onPlayerStateChanged", "STATE_ENDED") ;
                }

            }

            @Override
            public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {

            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // The error is logged, then forwarded without its details.
                log.d(ToolsLog.NIVEAU_DEBUG_VV,"onPlayerError","Erreur : " + error.getMessage()) ;
                if(listener != null) listener.encounteredError() ;
            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }

        });

        // With playWhenReady true, each later prepare from play or playHls starts playing as soon
        // as enough is buffered.
        player.setPlayWhenReady(true);

    }


    /**
     * Uses the default load control and renderers and never calls getDownloadCache, so
     * downloadCache stays null and destroy leaves the shared count untouched.
     */
    public MediaPlayerExoPlayer(Context context, PlayerView playerView){
        this.context = context;
        this.playerView = playerView;

        //bandwidth de base pour pouvoir construire DefaultDataSourceFactory avec
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(context).build();

        TrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);

        player = ExoPlayerFactory.newSimpleInstance(context, new DefaultTrackSelector(trackSelectionFactory));

        int height = playerView.getResources().getConfiguration().screenHeightDp;
        int width = playerView.getResources().getConfiguration().screenWidthDp;

        playerView.setUseController(false);
        playerView.requestFocus();
        playerView.setPlayer(player);

        // Util.getUserAgent uses this string as the application name and appends the app version
        // name, the Android release and the ExoPlayer library version.
        String userAgent = Util.getUserAgent(context, "Mozilla/5.0 (Linux; Android 8.0.0;) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/78.0.3904.108 Mobile Safari/537.36");

        //ici on construit la dataSourceFactory en spécifiant le bandwidthMeter
        DefaultDataSourceFactory defaultdataSourceFactory = new DefaultDataSourceFactory(context, userAgent, bandwidthMeter);

        dataSourceFactory = defaultdataSourceFactory;

        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Same rule as the first constructor: a READY state notifies the listener, other
                // states are ignored.
                if(playbackState == Player.STATE_READY && listener != null) listener.playing();
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                if(listener != null) listener.encounteredError() ;
            }
        });

        player.setPlayWhenReady(true);
    }

////////////////////////////////////////////////////////////////////////////////////////

    public HttpDataSource.Factory buildHttpDataSourceFactory(){
        // HTTP factory with the fixed user agent "Test" and default timeouts.
        return new DefaultHttpDataSourceFactory("Test");
    }

    public DataSource.Factory buildDataSourceFactory() {
        // DefaultDataSourceFactory serves file, asset and content URIs locally and sends http(s)
        // through the HTTP factory.
        DataSource.Factory upstreamFactory = new DefaultDataSourceFactory(context, buildHttpDataSourceFactory());
        // Cached data is read with FileDataSource; with a null write sink nothing fetched upstream
        // is written to the cache, and FLAG_IGNORE_CACHE_ON_ERROR switches to upstream when a
        // cache read fails.
        return new CacheDataSourceFactory(getDownloadCache(), upstreamFactory, new FileDataSourceFactory(), /* cacheWriteDataSinkFactory= */ null, CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR, /* eventListener= */ null);
    }

    /**
     * Created once per instance; only needed when this instance builds the shared cache.
     */
    private DatabaseProvider getDatabaseProvider() {
        if (databaseProvider == null) {
            databaseProvider = new ExoDatabaseProvider(context);
        }
        return databaseProvider;
    }

    private File getDownloadDirectory() {
        if (downloadDirectory == null) {
            // getExternalFilesDir returns null when external storage is unavailable, hence the
            // fallback to internal storage.
            downloadDirectory = context.getExternalFilesDir(null);
            if (downloadDirectory == null) {
                downloadDirectory = context.getFilesDir();
            }
        }
        return downloadDirectory;
    }

    /**
     * First call per instance joins the shared cache and counts itself; later calls return the
     * same handle. Example: A and B construct, count 2; A.destroy gives 1 and the cache stays
     * open; B.destroy gives 0, releases it and clears cachePartage, so a next instance creates a
     * fresh SimpleCache.
     */
    private synchronized Cache getDownloadCache() {
        if (downloadCache == null) {
            File downloadContentDirectory = new File(getDownloadDirectory(), DOWNLOAD_CONTENT_DIRECTORY);
            if (cachePartage == null)
                cachePartage = new SimpleCache(downloadContentDirectory, new NoOpCacheEvictor(), getDatabaseProvider());
            downloadCache = cachePartage;
            nbLecteursCache++;
        }
        return downloadCache;
    }

    /**
     * Safe to call twice: player and downloadCache are nulled, so a second call neither releases
     * the player again nor decrements the count.
     */
    public void destroy(){

        log.d(ToolsLog.NIVEAU_DEBUG_VV,"destroy","") ;
        if(player != null){
            log.d(ToolsLog.NIVEAU_DEBUG_VV,"destroy","player != null => stop + release") ;
            player.stop() ;
            player.release() ;
        }else{
            log.d(ToolsLog.NIVEAU_DEBUG_VV,"destroy","player == null") ;
        }
        player = null ;

        if(downloadCache != null){
            log.d(ToolsLog.NIVEAU_DEBUG_VV,"destroy","downloadCache != null => release") ;
            // Pre-decrement: the cache is released only by the instance that brings the count to
            // zero.
            if (--nbLecteursCache == 0) {
                downloadCache.release() ;
                cachePartage = null ;
            }
        }else{
            log.d(ToolsLog.NIVEAU_DEBUG_VV,"destroy","downloadCache == null") ;
        }
        downloadCache = null ;

    }

    /**
     * Requests focus on every call before handing the view out.
     */
    public View getPlayerView(){
        playerView.requestFocus();
        return playerView;
    }

    /**
     * Any source already prepared is replaced; a malformed or unreachable URI surfaces later
     * through onPlayerError as encounteredError().
     */
    public void play(String uriStr){
        Uri uri = Uri.parse(uriStr);

        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        player.prepare(mediaSource);
        playerView.requestFocus();
    }


    /**
     * Same flow as play but parses the URI as an HLS playlist through the same data source
     * factory.
     */
    public void playHls(String uriStr){
        Uri uri = Uri.parse(uriStr);

        HlsMediaSource mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        player.prepare(mediaSource);
        playerView.requestFocus();
    }

    /**
     * FILL stretches the video to the whole view ignoring its aspect ratio; FIT keeps the ratio
     * and leaves bars.
     */
    public void setFormatEcranActuel(int format) {

        this.formatEcranActuel = format ;

        switch (formatEcranActuel) {

            case FORMAT_ECRAN_PLEIN:
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                break;

            case SURFACE_16_9:
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                break;

            default:
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                break;
        }


        // Applied on every call, whichever resize mode was chosen.
        player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
    }

    public void setMediaPlayerExoPlayerListener(MediaPlayerExoPlayerListener listener){
        this.listener = listener;
    }

    /**
     * The player stays usable; play or playHls can prepare it again.
     */
    public void stop() {
        log.d(ToolsLog.NIVEAU_DEBUG_VV,"stop","") ;
        player.stop();
    }

    /**
     * Like stop, but also removes focus from the view.
     */
    public void stopLecture() {

        log.d(ToolsLog.NIVEAU_DEBUG_VV,"stopLecture","") ;
        player.stop();
        playerView.clearFocus();

    }

    /**
     * Callbacks come from the player listeners registered in the constructors.
     */
    public interface MediaPlayerExoPlayerListener{
        public void playing();
        public void encounteredError();
    }

}
