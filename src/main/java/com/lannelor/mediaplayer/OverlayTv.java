/*
 * Drives a TV-style overlay on an activity: one full-screen touch layer feeds vertical drags to a
 * Volume control and turns plain taps into show and hide steps for the overlay, its options panel
 * and a details panel. State is shared through the inherited visible flag, elapsedSeconds and
 * listener, plus detailsAffiches, which the tap logic reads to choose which layer to close first.
 * Showing the overlay refreshes the volume bar and starts a background thread that writes the time
 * into a button every 30 seconds; hiding it closes details and interrupts that thread. The options
 * and home buttons report to the inherited listener.
 */
package com.lannelor.mediaplayer;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.lannelor.tools.ToolsLog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OverlayTv extends Overlay {
    public ToolsLog log = new ToolsLog("OverlayTv", ToolsLog.NIVEAU_DEBUG_VVV);
    public Volume volume;
    public Options options;
    public Thread threadHeure;
    /**
     * True while the details container is shown; set only by afficherDetails and masquerDetails,
     * and read by a tap to close details before the overlay itself.
     */
    public Boolean detailsAffiches = false;

    @SuppressLint("ClickableViewAccessibility")
    public OverlayTv(final AppCompatActivity activity) {
        super(activity);
        autoHideDelay = 0;
        visible = false;

        touchLayout = (RelativeLayout) activity.findViewById(R.id.touch);
        contentLayout = (RelativeLayout) touchLayout.findViewById(R.id.contenu);

        // Son
        View vue = contentLayout.findViewById(R.id.volume);
        View vueHolo = touchLayout.findViewById(R.id.volumeHolo);
        volumeContainer = touchLayout.findViewById(R.id.conteneurVolumeHolo);
        // The volume control gets both the bar inside the overlay content and the holo copy, so
        // one drag updates both bars.
        volume = new Volume(this.activity, vue, vueHolo);
        volume.setVolumeListener(new Volume.VolumeListener() {
            @Override
            public void volumeChange(boolean isDragging) {
                // The holo volume container is revealed only while a drag changes the volume with
                // the overlay hidden; the touch handler hides it again on release or cancel.
                if (!visible && isDragging) {
                    if (volumeContainer != null) {
                        volumeContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Options
        options = new Options(this.activity);
        // Options start hidden so the first tap only depends on whether the overlay is visible.
        options.masquer();

        touchLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch event resets the inherited elapsedSeconds counter.
                elapsedSeconds = 0;

                if (event.getAction() == MotionEvent.ACTION_DOWN ||
                    event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Down and move events go to the volume control, which decides whether the
                    // gesture is a drag and sets isMoved.
                    volume.onTouch(v, event);
                } else if (event.getAction() == MotionEvent.ACTION_UP ||
                        event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (volumeContainer != null) {
                        volumeContainer.setVisibility(View.INVISIBLE);
                    }

                    // A release counts as a tap only when the gesture moved no volume step; a tap
                    // shows the overlay if hidden, otherwise closes the top-most layer in order:
                    // options, then details, then the overlay.
                    if (!volume.isMoved) {
                        if (!visible) {
                            afficherOverlay();
                        } else {
                            if (options.isAffiche()) {
                                options.masquer();
                            } else {
                                if (detailsAffiches) {
                                    masquerDetails();
                                } else
                                    masquerOverlay();
                            }
                        }
                    }
                }
                // Returning true consumes the event, which keeps the move and up events of the
                // same gesture coming to this listener.
                return true;
            }
        });

        // Bouton Options
        View btnOptions = this.activity.findViewById(R.id.btn2);
        btnOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (options.isAffiche()) {
                    options.masquer();

                    if (listener != null) {
                        listener.affichageParametresChange(false);
                    }
                } else {
                    // Details are closed before options open, so the two panels are not shown
                    // together; the listener is told the new options state in both branches.
                    masquerDetails();
                    options.afficher();

                    if (listener != null) {
                        listener.affichageParametresChange(true);
                    }
                }
            }
        });

        // Bouton Home
        try {
            // If btn3 is absent, findViewById returns null and the resulting exception is caught
            // and printed, so the constructor still returns normally.
            View btnHome = touchLayout.findViewById(R.id.btn3);
            btnHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.retourHomeTablette();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Identifiant du conteneur de la liste des medias
     */
    public int getIdLayoutListeMedias() {
        return R.id.fragmentListeMedias;
    }

    public void afficherDetails() {
        View conteneur = activity.findViewById(R.id.detailsTvConteneur);
        // Options are hidden before details appear, mirroring the options button, which hides
        // details before showing options.
        options.masquer();
        detailsAffiches = true;
        conteneur.setVisibility(View.VISIBLE);
    }

    public void masquerDetails() {
        ViewGroup conteneur = (ViewGroup) activity.findViewById(R.id.detailsTvConteneur);
        detailsAffiches = false;
        conteneur.setVisibility(View.INVISIBLE);
    }

    @Override
    public void afficherOverlay() {
        // After the base class shows the overlay, the volume bar is re-read from the audio stream
        // and a new clock thread is started.
        super.afficherOverlay();

        // rafraichir le volume
        if (volume != null)
            volume.getVolume();

        // Ajustement heure
        treadRefreshHeure();
    }

    @Override
    public void masquerOverlay() {
        super.masquerOverlay();
        // Hiding also closes details and interrupts the thread held in threadHeure, which ends its
        // sleep with InterruptedException.
        masquerDetails();

        if (threadHeure != null)
            threadHeure.interrupt();
    }

    @Override
    public void setOverlayAgauche(boolean enabled) {
        try {
            // Picks between the normal and inverted shrink icon for btn; a missing button returns
            // without change, and any other exception is printed.
            ImageButton btnAgrandir = (ImageButton) contentLayout.findViewById(R.id.btn);
            if (enabled) {
                if (btnAgrandir == null) return;
                btnAgrandir.setImageDrawable(activity.getResources().getDrawable(R.drawable.ecran_reduire_inverse));
            } else {
                if (btnAgrandir == null) return;
                btnAgrandir.setImageDrawable(activity.getResources().getDrawable(R.drawable.ecran_reduire));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lancer un threat de maj de l'heure
     */
    private void treadRefreshHeure() {
        // The loop refreshes the clock at once, then every 30000 ms (30 s), while visible is true
        // and threadHeure is not interrupted; an interrupt during the sleep exits through the
        // empty InterruptedException catch, and other errors are logged.
        threadHeure = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (visible && !threadHeure.isInterrupted()) {
                        refreshHeure();
                        Thread.sleep(30000);
                    }
                } catch (InterruptedException e) {

                } catch (Exception e) {
                    log.d("treadRefreshHeure", "erreur - " + e.getMessage());
                }
            }
        });

        threadHeure.start();
    }

    /**
     * Rechargement de l'heure
     */
    private void refreshHeure() {
        // The button is updated through a Handler on the main looper because this runs on the
        // clock thread; the time is formatted as HH:mm, e.g. 14:05, and written into btn1.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    SimpleDateFormat dfDate = new SimpleDateFormat("HH:mm");
                    String heure = dfDate.format(new Date());
                    ((Button) activity.findViewById(R.id.btn1)).setText(heure);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
