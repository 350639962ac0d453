/*
 * Base overlay for an activity: it holds the overlay views, a listener, and a background countdown
 * that hides the content after a delay. Showing sets `visible`, posts a main-thread task that
 * reveals the content and hides the volume indicator, notifies the listener, then starts the
 * countdown. Hiding clears `visible`, interrupts the countdown, posts a task that hides the
 * content, and notifies the listener. Subclasses must assign `contentLayout` (and `touchLayout`
 * where used) before any method that reads them. `elapsedSeconds` is shared between the countdown
 * thread and subclass touch handlers, which reset it.
 */
package com.lannelor.mediaplayer;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.appcompat.app.AppCompatActivity;

import com.lannelor.tools.ToolsLog;
import com.lannelor.tools.ToolsOrientation;

public class Overlay {
    public ToolsLog log = new ToolsLog(Overlay.class.getSimpleName(), ToolsLog.NIVEAU_DEBUG_VVV);
    /**
     * Starts true, so the overlay counts as shown before any call; subclass loops and touch
     * handlers read it to decide between showing and hiding.
     */
    public boolean visible = true;
    public AppCompatActivity activity;
    public RelativeLayout contentLayout;
    public RelativeLayout touchLayout;
    public View volumeContainer;
    public OverlayListener listener;
    /**
     * Replaced only when null or no longer alive, so at most one countdown created here runs at a
     * time.
     */
    public Thread autoHideThread;
    public boolean tabletLayout = false;
    /**
     * Measured in seconds because the countdown sleeps 1000 ms per increment; zero or a negative
     * value disables auto-hide.
     */
    public int autoHideDelay = 6;
    /**
     * Touch handlers set this to 0 to push the hide back; with a delay of 6, a touch at second 4
     * leaves about 6 more seconds.
     */
    public int elapsedSeconds = 0;

    public interface OverlayListener {
        void overlayAffiche();

        void overlayMasque();

        void afficherDetails();

        void passerEnPleinEcran();

        void refreshInfosEpgEnCours();

        void bougerMiniTv(boolean vers_miniTv);

        void retourHomeTablette();

        void deployerHeader();

        void ouvrirMenu();

        void affichageParametresChange(boolean visible);
    }

    public Overlay(AppCompatActivity act) {
        this.activity = act;
    }

    /**
     * Relies on `contentLayout` being set; `findViewById` returns null if the id is absent from
     * that layout.
     */
    public ImageView getImageLogo() {
        return contentLayout.findViewById(R.id.imgLogoOverlay);
    }


    @MainThread
    public void afficherOverlay() {
        visible = true;
        // Setting `visible` first and then posting to the main looper means readers see the new
        // state at once, while the view changes run in a later main-thread pass.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (contentLayout != null) {
                    contentLayout.setVisibility(View.VISIBLE);
                }
                if (volumeContainer != null) {
                    // The volume indicator is shown by subclasses only while the overlay is
                    // hidden, so it is cleared whenever the overlay appears.
                    volumeContainer.setVisibility(View.INVISIBLE);
                }
                if (listener != null) {
                    listener.overlayAffiche();
                }
            }
        });
        // Starts the countdown; if one is already alive, no new thread is made and only the shared
        // counter matters.
        masquerOverlayAuto();
    }

    @MainThread
    public void masquerOverlay() {
        visible = false;
        // Interrupting wakes the countdown thread from its current sleep.
        if (autoHideThread != null) {
            autoHideThread.interrupt();
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (contentLayout != null) {
                    contentLayout.setVisibility(View.INVISIBLE);
                }
            }
        });
        // The listener runs at once on the calling thread, before the posted visibility change
        // executes.
        if (listener != null) {
            listener.overlayMasque();
        }

    }

    // Hides the overlay once elapsedSeconds reaches autoHideDelay
    public void masquerOverlayAuto() {
        if (autoHideThread == null || !autoHideThread.isAlive()) {
            if (autoHideDelay > 0) {
                autoHideThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Counts up once per second from the shared counter's current value;
                        // nothing here resets it, so a new thread starts from whatever the touch
                        // handlers last left.
                        while (elapsedSeconds < autoHideDelay) {
                            elapsedSeconds++;
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // The visibility check runs on the background thread, but the hide is
                        // posted to the main looper because `masquerOverlay` changes views and
                        // calls the listener.
                        if (contentLayout.getVisibility() == View.VISIBLE) {
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    masquerOverlay();
                                }
                            });

                        }

                    }
                });
                autoHideThread.start();
            }
        }
    }

    /**
     * A width below 1 means match parent; a positive margin aligns left and applies it on the left
     * in reverse landscape, otherwise on the right. For example, `setLargeur(0, 0)` gives a
     * full-width, centered touch area with no margins.
     */
    public void setLargeur(final int largeur, final int margeGauche) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) touchLayout.getLayoutParams();
        if (largeur < 1) {
            lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        } else {
            lp.width = largeur;
        }
        // Both casts work on the params object fetched from `touchLayout`, and both are applied
        // back below.
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) touchLayout.getLayoutParams();
        if (margeGauche > 0) {
            lp.removeRule(RelativeLayout.CENTER_IN_PARENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            if ((ToolsOrientation.getInstance()).isPaysageInverse()) {
                p.setMargins(margeGauche, 0, 0, 0);
            } else {
                p.setMargins(0, 0, margeGauche, 0);
            }
        } else {
            lp.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            p.setMargins(0, 0, 0, 0);
        }

        touchLayout.setLayoutParams(lp);
        touchLayout.setLayoutParams(p);
    }

    /**
     * No-op in the base class; the tablet overlay overrides it.
     */
    public void setOverlayAgauche(boolean agauche) {

    }

    /**
     * Runs on the UI thread so it can be called from any thread; a null label becomes empty text.
     */
    public void setLibelle(final String libelle) {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TextView libOverlay = contentLayout.findViewById(R.id.libOverlay);
                    libOverlay.setText(libelle == null ? "" : libelle);
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setLogo(final Drawable logo) {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    ((ImageView) contentLayout.findViewById(R.id.imgLogoOverlay)).setImageDrawable(logo);
                    // Outside the tablet layout, the logo also goes to the first view with this id
                    // found anywhere in the activity's hierarchy.
                    if (!tabletLayout) {
                        ((ImageView) activity.findViewById(R.id.imgLogoOverlay)).setImageDrawable(logo);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Replaces any previous listener; null turns callbacks off, since every call site checks for
     * null.
     */
    public void setOverlayListener(OverlayListener mcallback) {
        this.listener = mcallback;
    }

}
