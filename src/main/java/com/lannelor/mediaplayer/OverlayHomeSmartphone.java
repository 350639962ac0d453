/*
 * Phone overlay: it binds the touch area, the content and the volume views to the base overlay.
 * Touches either feed a `Volume` gesture or, on release without a drag, toggle the overlay.
 * Buttons forward to the listener. While shown, a background thread asks the listener to refresh
 * programme info every 30 seconds until the overlay is hidden. In reduced portrait mode, showing
 * instead asks the listener to expand the header.
 */
package com.lannelor.mediaplayer;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.lannelor.tools.ToolsLog;

public class OverlayHomeSmartphone extends Overlay {
    /**
     * Shadows the base `log` field, so code in this class logs under this class's name.
     */
    public ToolsLog log = new ToolsLog(OverlayHomeSmartphone.class.getSimpleName(), ToolsLog.NIVEAU_DEBUG_VVV);
    public Thread epgThread;
    /**
     * When true, `afficherOverlay` neither shows the overlay nor starts the refresh thread.
     */
    public boolean isReduit = false;
    public Volume volume;


    @SuppressLint("ClickableViewAccessibility")
    public OverlayHomeSmartphone(AppCompatActivity act) {
        super(act);
        touchLayout = act.findViewById(R.id.touchOverlayHomeSmartphone);
        contentLayout = act.findViewById(R.id.contenuOverlayHomeSmartphone);
        // The seek bar lives in the content and the indicator in the touch layout; assigning the
        // base `volumeContainer` lets base `afficherOverlay` hide the indicator.
        View volumeSeekBar = contentLayout.findViewById(R.id.volume);
        View volumeHolo = (touchLayout.findViewById(R.id.volumeHolo));
        volumeContainer = (touchLayout.findViewById(R.id.conteneurVolumeHolo));
        volume = new Volume(act, volumeSeekBar, volumeHolo);
        volume.setVolumeListener(new Volume.VolumeListener() {
            @Override
            public void volumeChange(boolean isUp) {
                // The indicator appears only when the overlay is hidden and the volume went up.
                if (!visible) {
                    if (isUp) {
                        if (volumeContainer != null) {
                            if (volumeContainer.getVisibility() != View.VISIBLE) {
                                volumeContainer.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        });
        touchLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch event restarts the auto-hide countdown.
                elapsedSeconds = 0;
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    volume.onTouch(v, event);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (volumeContainer != null) {
                        if (volumeContainer.getVisibility() != View.INVISIBLE) {
                            volumeContainer.setVisibility(View.INVISIBLE);
                        }
                    }
                    // Release toggles the overlay only if `Volume` reports no drag, so a volume
                    // swipe does not also show or hide it.
                    if (!volume.isMoved) {
                        if (!visible) {
                            afficherOverlay();
                        } else {
                            masquerOverlay();
                        }
                    }
                }
                // Returning true consumes every event, so the touch area receives the whole
                // gesture.
                return true;
            }
        });

        contentLayout.findViewById(R.id.btnMenuOverlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.ouvrirMenu();
            }
        });
        contentLayout.findViewById(R.id.btnRotationOverlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.passerEnPleinEcran();
            }
        });
        contentLayout.findViewById(R.id.btnProgrammeOverlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.afficherDetails();
            }
        });
        // Auto-hide starts at construction because the overlay starts as visible.
        masquerOverlayAuto();

    }

    /**
     * Each pass posts a refresh to the UI thread and sleeps 30 s, so the first refresh comes right
     * away. An interrupt from `masquerOverlay` ends the sleep through `InterruptedException`, and
     * a false `visible` ends the loop at its next check.
     */
    private void treadRefreshEpg() {
        epgThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (OverlayHomeSmartphone.this.visible) {
                        if (epgThread.isInterrupted()) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                log.d(ToolsLog.NIVEAU_DEBUG_VVV, "treadRefreshEpg", "mCallback.refreshInfosEpgEnCours()");
                                if (listener != null)
                                    listener.refreshInfosEpgEnCours();
                            }
                        });
                        Thread.sleep(30000);

                    }
                } catch (InterruptedException e) {
                } catch (Exception e) {
                    log.e("treadRefreshEpg", "erreur - " + e.getMessage());
                }
            }
        });
        epgThread.start();
    }

    @Override
    public void afficherOverlay() {
        // In reduced mode nothing is shown: `visible` stays unchanged and no refresh thread
        // starts.
        if (isReduit) {
            if (listener != null)
                listener.deployerHeader();
        } else {
            super.afficherOverlay();
            // Each call starts a new refresh thread and stores it in `epgThread`; `masquerOverlay`
            // interrupts only the one stored there.
            treadRefreshEpg();
        }
    }

    @Override
    public void masquerOverlay() {
        // The base hide clears `visible` first, so the refresh loop also stops at its next check.
        super.masquerOverlay();
        if (epgThread != null) {
            epgThread.interrupt();
        }
    }

    /**
     * Entering reduced mode hides the overlay; leaving it does not show the overlay again.
     */
    public void setAffichagePortraitReduit(boolean isReduit) {
        this.isReduit = isReduit;
        if (isReduit)
            masquerOverlay();
    }


}
