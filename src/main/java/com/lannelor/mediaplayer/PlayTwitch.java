/*
 * Plays a Twitch channel inside a WebView that is driven through JavaScript calls. The constructor
 * builds a container inside the given parent frame, sizes the WebView from the real display
 * metrics and scales it from its top-left corner by the screen's width-to-height ratio. play loads
 * a page and shows the container; once the page finishes loading, WebViewListener waits 500 ms and
 * then calls the page's play() and unmute() functions on the UI thread. stop calls pause() and
 * stop() and hides the container, and setAffichagePortrait switches the scale between that ratio
 * and 1.
 */
package com.lannelor.mediaplayer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.lannelor.medias.ChaineTwitch;
import com.lannelor.tools.ToolsLog;

public class PlayTwitch extends Play {
    public ToolsLog log = new ToolsLog("PlayTwitch", ToolsLog.NIVEAU_DEBUG_VVV);
    private Activity mActivity;
    private FrameLayout mConteneurFrame;
    private WebView webView1;
    /**
     * Width over height of the real display, e.g. 1080x1920 px gives 0.5625; used as the WebView
     * scale in its reduced state.
     */
    private float ratioPleinEcranPortrait;
    private FrameLayout webViewFrame;
    /**
     * Screen height and width in dp, rounded up.
     */
    public int hauteurEcran;
    public int largeurEcran;

    public PlayTwitch(Activity activity, FrameLayout conteneurFrame) {
        mActivity = activity;
        this.mConteneurFrame = conteneurFrame;

        // Créer un conteneur de lecteur
        container = new FrameLayout(mActivity);
        container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        container.setBackgroundColor(0xFF0000FF);
        // The player container fills the parent frame given to the constructor and is added to it
        // right away.
        mConteneurFrame.addView(container);

        // Obtention dimensions & ratios d'utilisation
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        // getRealMetrics includes the system bars, so the sizes are those of the whole physical
        // display.
        display.getRealMetrics(outMetrics);

        float density  = mActivity.getResources().getDisplayMetrics().density;
        // Pixels become dp by dividing by density, e.g. 1920 px at density 3.0 gives 640 dp.
        float dpHeight = outMetrics.heightPixels / density;
        float dpWidth  = outMetrics.widthPixels / density;
        hauteurEcran = (int)Math.ceil(dpHeight);
        largeurEcran = (int)Math.ceil(dpWidth);
        int hauteurReelle = (int)Math.ceil(outMetrics.heightPixels);
        int largeurReelle = (int)Math.ceil(outMetrics.widthPixels);
        double hauteurSeizeNeuf = Math.ceil(9*dpWidth/16);
        double largeurVideo = Math.ceil(dpWidth);
        // Both sides are divided by the same density, so this ratio equals the pixel ratio.
        ratioPleinEcranPortrait = dpWidth/dpHeight;

        webViewFrame = new FrameLayout(mActivity);
        webViewFrame.setLayoutParams(new FrameLayout.LayoutParams(hauteurReelle, largeurReelle));
        container.addView(webViewFrame);

        // Creation du webview
        webView1 = new WebView(mActivity);
        // The WebView is sized in raw pixels from the real metrics and added directly to
        // container, next to webViewFrame rather than inside it.
        webView1.setLayoutParams(new FrameLayout.LayoutParams(hauteurReelle, largeurReelle));
        container.addView(webView1);

        webView1.setWebChromeClient(new WebChromeClient());

        // Chargement webview
        WebSettings webSettings = webView1.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(false);

        webSettings.setBuiltInZoomControls(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Media may start without a user gesture, so the play() call made after loading can start
        // playback.
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        // Evenements et accessibilité
        webView1.addJavascriptInterface(new TwitchJavaScriptInterface( ), "app");

        webView1.getSettings().setBuiltInZoomControls(true);
        // Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
        webView1.getSettings().setDisplayZoomControls(false);

        // mise à l'échelle du webview depuis le coin supérieur gauche
        ViewHelper.setPivotX(webView1, 0);
        // With the pivot at the top-left corner, scaling shrinks the WebView toward that corner
        // instead of its center; it starts in the reduced state, scaled by ratioPleinEcranPortrait
        // over 100 ms.
        ViewHelper.setPivotY(webView1, 0);
        ViewPropertyAnimator.animate(webView1).scaleX(ratioPleinEcranPortrait).scaleY(ratioPleinEcranPortrait).setDuration(100).start();

        webView1.setWebViewClient(new WebViewListener());
    }

    @Override
    public void play(Object data) {
        // The item is cast to ChaineTwitch, so any other type throws ClassCastException.
        ChaineTwitch chaine = (ChaineTwitch) data;
        webView1.loadUrl("");

        container.setVisibility(View.VISIBLE);
    }

    @Override
    public void stop() {
        // pause() and stop() run as JavaScript in the loaded page; the container is hidden
        // whatever they do.
        webView1.loadUrl("javascript:pause()");
        webView1.loadUrl("javascript:stop()");
        container.setVisibility(View.INVISIBLE);
    }

    /**
     * Height updates have no effect on this player.
     */
    @Override
    public void updateHauteurVideo(int pourcentage) { }

    public void setAffichagePortrait(boolean miniature) {
        // true scales the WebView down to the screen ratio, false restores full size, both
        // animated over 100 ms around the top-left pivot.
        if (miniature) {
            ViewPropertyAnimator.animate(webView1).scaleX(ratioPleinEcranPortrait).scaleY(ratioPleinEcranPortrait).setDuration(100).start();
        } else {
            ViewPropertyAnimator.animate(webView1).scaleX(1).scaleY(1).setDuration(100).start();
        }
    }

    /**
     * Ecouteur du chargement de la page : lance la lecture une fois la page chargée
     */
    public class WebViewListener extends WebViewClient {
        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {

            super.onReceivedError(webView, errorCode, description, failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The wait runs on a new thread so the UI thread is not blocked; after 500 ms the
            // JavaScript calls are posted back with runOnUiThread, since WebView methods must be
            // called on the UI thread.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView1.loadUrl("javascript:play()");
                            webView1.loadUrl("javascript:unmute()");
                        }
                    });
                }
            }).start();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }
    }

    /**
     * Exposed to page scripts as the app object; each callback has an empty body, so page calls to
     * it have no effect.
     */
    public class TwitchJavaScriptInterface {
        @android.webkit.JavascriptInterface public void playerEnded()   {}
        @android.webkit.JavascriptInterface public void playerOnline()  {}
        @android.webkit.JavascriptInterface public void playerOffline() {}
        @android.webkit.JavascriptInterface public void playerPlay()    {}
        @android.webkit.JavascriptInterface public void playerPause()   {}
        @android.webkit.JavascriptInterface public void playerReady()   {}
    }
}
