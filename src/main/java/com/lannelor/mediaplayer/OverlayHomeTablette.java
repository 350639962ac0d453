/*
 * Tablet overlay that marks `tabletLayout`, so base `setLogo` skips the activity-wide lookup and
 * `setOverlayAgauche` acts. It keeps its volume indicator in `volumeContainer2`, leaving the base
 * `volumeContainer` null. Touches feed `Volume`; a rightward swipe asks the listener to move the
 * mini TV; release toggles the overlay unless either gesture happened. Buttons open details,
 * toggle the TV position, or go full screen. While shown, a minimum-priority thread requests a
 * programme-info refresh every 30 seconds.
 */
package com.lannelor.mediaplayer;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.lannelor.tools.ToolsLog;

public class OverlayHomeTablette extends Overlay {
    public ToolsLog log = new ToolsLog(OverlayHomeTablette.class.getSimpleName(), ToolsLog.NIVEAU_DEBUG_VVV);
    public Thread epgThread;
    /**
     * Flipped by the move button and passed to `bougerMiniTv`; the swipe path does not change it.
     */
    public boolean tvMoved = false;
    public Volume volume;
    /**
     * Previous touch position, updated on down and on every move; only X is compared.
     */
    private float posPrecedentetX = 0;
    private float posPrecedentetY = 0;
    /**
     * Set on touch-down and cleared once a swipe fires, so one press triggers at most one mini-TV
     * move.
     */
    public boolean pressed = false;
    /**
     * Blocks the show/hide toggle on release after a swipe moved the mini TV.
     */
    public boolean miniTvMoved = false;
    /**
     * Because the base `volumeContainer` stays null here, base `afficherOverlay` does not hide
     * this indicator; only release does.
     */
    public View volumeContainer2;

    @SuppressLint("ClickableViewAccessibility")
    public OverlayHomeTablette(AppCompatActivity act) {
        super(act);
        touchLayout = act.findViewById(R.id.touchOverlayHomeTablette);
        contentLayout = act.findViewById(R.id.contenuOverlayHomeTablette);
        tabletLayout = true;
        View volumeSeekBar = contentLayout.findViewById(R.id.volume);
        View volumeHolo = (touchLayout.findViewById(R.id.volumeHolo));
        volumeContainer2 = (touchLayout.findViewById(R.id.conteneurVolumeHolo));
        volume = new Volume(act, volumeSeekBar, volumeHolo);
        volume.setVolumeListener(new Volume.VolumeListener() {
            @Override
            public void volumeChange(boolean isUp) {
                // The indicator appears only when the overlay is hidden and the volume went up.
                if (!visible) {
                    if (isUp) {
                        if (volumeContainer2 != null) {
                            volumeContainer2.setVisibility(View.VISIBLE);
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
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    volume.onTouch(v, event);
                    posPrecedentetX = event.getX();
                    posPrecedentetY = event.getY();
                    pressed = true;
                    miniTvMoved = false;

                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    volume.onTouch(v, event);
                    // a swipe to the right moves the mini TV
                    if (pressed) {
                        // Compared with the previous event's X, not the touch-down point, so one
                        // step must exceed 20 px. Moving from 100 to 125 fires; moving 100→110→120
                        // does not, because each step is only 10.
                        if (event.getX() > posPrecedentetX + 20) {
                            pressed = false;
                            miniTvMoved = true;
                            if (listener != null)
                                listener.bougerMiniTv(false);
                        }
                    }
                    posPrecedentetX = event.getX();
                    posPrecedentetY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

                    if (volumeContainer2 != null) {
                        volumeContainer2.setVisibility(View.INVISIBLE);
                    }
                    // A release toggles the overlay only when neither a volume drag nor a mini-TV
                    // swipe happened.
                    if (!volume.isMoved) {
                        if (!miniTvMoved) {
                            if (!visible) {
                                afficherOverlay();
                            } else {
                                masquerOverlay();
                            }
                        }
                    }

                }
                // Consumes every event, so this view keeps the rest of the gesture.
                return true;
            }
        });
        contentLayout.findViewById(R.id.btnProgrammeOverlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.afficherDetails();
            }
        });
        contentLayout.findViewById(R.id.btnBougerTvOverlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first press sends true, the next false, and so on.
                tvMoved = !tvMoved;
                if (listener != null)
                    listener.bougerMiniTv(tvMoved);
            }
        });
        contentLayout.findViewById(R.id.btnPleinEcranTabletteOverlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.passerEnPleinEcran();
            }
        });
        masquerOverlayAuto();
    }

    /**
     * Same loop as the phone overlay: post a refresh, sleep 30 s, and exit on interrupt or once
     * `visible` is false.
     */
    private void treadRefreshEpg() {
        epgThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (OverlayHomeTablette.this.visible) {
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
        // Minimum priority keeps this periodic refresh thread below normal-priority threads.
        epgThread.setPriority(Thread.MIN_PRIORITY);
        epgThread.start();

    }

    @Override
    public void afficherOverlay() {
        super.afficherOverlay();
        // Each show starts a new refresh thread, stored in `epgThread` for `masquerOverlay` to
        // interrupt.
        treadRefreshEpg();
    }

    @Override
    public void masquerOverlay() {
        // The base hide clears `visible` before the interrupt, so the loop also ends at its next
        // check.
        super.masquerOverlay();
        if (epgThread != null) {
            epgThread.interrupt();
        }
    }

    /**
     * Acts only for the tablet layout: true selects the `next` and inverse full-screen icons,
     * false selects `back` and the plain full-screen icon. A missing full-screen button returns
     * after the move-button icon is set.
     */
    @Override
    public void setOverlayAgauche(boolean gauche) {
        if (tabletLayout) {
            ImageButton btnBougerTvOverlay = contentLayout.findViewById(R.id.btnBougerTvOverlay);
            ImageButton btnPleinEcranTabletteOverlay = contentLayout.findViewById(R.id.btnPleinEcranTabletteOverlay);
            if (gauche) {
                if (btnBougerTvOverlay != null)
                    btnBougerTvOverlay.setImageDrawable(activity.getResources().getDrawable(R.drawable.next));

                if (btnPleinEcranTabletteOverlay == null)
                    return;
                btnPleinEcranTabletteOverlay.setImageDrawable(activity.getResources().getDrawable(R.drawable.ecran_fullscreen_inverse));
            } else {
                if (btnBougerTvOverlay != null)
                    btnBougerTvOverlay.setImageDrawable(activity.getResources().getDrawable(R.drawable.back));

                if (btnPleinEcranTabletteOverlay == null)
                    return;
                btnPleinEcranTabletteOverlay.setImageDrawable(activity.getResources().getDrawable(R.drawable.ecran_fullscreen));
            }

        }
    }


}
