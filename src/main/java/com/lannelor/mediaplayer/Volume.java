/*
 * Links a vertical drag gesture and one or two on-screen bars to the music stream volume. Bar
 * height and volume level map both ways by proportion: getVolume turns the stream level into a bar
 * height and setVolume turns the bar height back into a level, while setAffichageVolume applies
 * the height to the main bar and the optional holo bar on the UI thread. onTouch, fed by the
 * owner, steps the bar by pasBarreVolume per 10 px of drag once the finger has moved 20 px, and
 * reports through VolumeListener. A content observer on system settings re-reads the volume when
 * it changes elsewhere; destroy unregisters it.
 */
package com.lannelor.mediaplayer;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.lannelor.tools.ToolsLog;

public class Volume {
    public ToolsLog log = new ToolsLog("Volume", ToolsLog.NIVEAU_DEBUG_VVV);
    private AudioManager mAudioManager;
    private Activity mActivity;
    /**
     * Height of the holo volume block, 0 until a layout pass gives it a size.
     */
    public int blocVolumeHeight;
    private int volumeMax;
    private int volumeActuel;
    private int tailleBarreVolumeMax;
    private int tailleBarreVolumeMaxHolo;
    private int tailleBarreVolumeActuel;
    /**
     * Bar pixels per drag step, a thirtieth of the maximum bar height, e.g. a 300 px bar gives 10
     * px steps.
     */
    private int pasBarreVolume;
    private int memblocVolumeHeight;
    private View vue;
    private View vueHolo;
    private float posDepartX;
    private float posDepartY;
    private float posPrecedentetX;
    private float posPrecedentetY;
    /**
     * isMoved turns true once a drag in the current gesture passed a step, and the overlay reads
     * it on release to tell a tap from a volume drag; isDragging turns true once the finger leaves
     * the 20 px threshold.
     */
    public boolean isMoved;
    public boolean isDragging;
    public VolumeListener listener;
    private SettingsContentObserver settingsContentObserver;

    // interface d'ecoute du changement de volume
    public interface VolumeListener {
        void volumeChange(boolean isDragging);
    }

    public Volume(Activity activity, View vue) {
        this(activity, vue, null);
    }

    public Volume(Activity activity, View vue, View vueHolo) {
        tailleBarreVolumeActuel = 0;
        pasBarreVolume = 5;
        memblocVolumeHeight = 0;
        blocVolumeHeight = 0;
        posDepartX = 0;
        posDepartY = 0;
        posPrecedentetX = 0;
        posPrecedentetY = 0;
        isMoved = false;
        isDragging = false;

        mActivity = activity;
        this.vue = vue;
        this.vueHolo = vueHolo;

        // recuperation taill initiale de la bar
        ViewGroup.LayoutParams paramsBarreFond = null;

        paramsBarreFond = vue.findViewById(R.id.volumeFond).getLayoutParams();
        // The maximum bar height comes from the background bar's layout params, so it is the
        // declared height, not a measured one; the holo background bar receives the same params
        // object.
        tailleBarreVolumeMax = paramsBarreFond.height;

        View barreVolumeHolo = null;
        if (vueHolo != null) {
            barreVolumeHolo = vueHolo.findViewById(R.id.volumeFond);
            barreVolumeHolo.setLayoutParams(paramsBarreFond);
        }

        // calcul paramètres du volume (en fonction de tailleBarreVolumeMax)
        //
        // >>>>>>>>>>>>>>>>>>>> ATTENTION la taille_max ma pas forcement la taille max du périph (ex : holo)
        //
        pasBarreVolume = tailleBarreVolumeMax / 30;

        // Initialisation écouteur volume
        mAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // volumeMax is read once; every later conversion between bar height and level uses it.
        volumeMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        settingsContentObserver = new SettingsContentObserver(new Handler());
        // The observer watches system settings and their descendants; new Handler() binds it to
        // the looper of the constructing thread, where onChange then runs.
        mActivity.getContentResolver().registerContentObserver(android.provider.Settings.System.CONTENT_URI, true, settingsContentObserver);

        // recuperation initiale du volume
        getVolume();

        // ajustement de la taille du bloc volume de l'holo
        this.vue.findViewById(R.id.blocVolume);

        if (this.vueHolo != null) {
            final View blocHolo = this.vueHolo.findViewById(R.id.blocVolume);

            if (barreVolumeHolo != null) {
                ViewTreeObserver observer = blocHolo.getViewTreeObserver();

                // The holo block height is only known after layout, so a global layout listener
                // reads it; the blocVolumeHeight == 0 guard makes this happen once, on the first
                // layout with a non-zero height, after which the volume is re-read, and later
                // layouts fall through the guard.
                if (observer.isAlive()) {
                    observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // prendre en compte la taille du bloc du volume
                            if (blocVolumeHeight == 0) {

                                blocVolumeHeight = blocHolo.getHeight();
                                if (blocVolumeHeight != 0) {
                                    ViewGroup.LayoutParams tailleFondVolumeHolo = Volume.this.vueHolo.findViewById(R.id.volumeFond).getLayoutParams();
                                    tailleBarreVolumeMaxHolo = blocVolumeHeight;

                                    // recuperation initiale du volume
                                    getVolume();
                                }
                            }

                        }
                    });
                }
            }
        }
    }

    public void getVolume() {
        volumeActuel = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Integer proportion, e.g. a 300 px bar with level 5 of 15 gives 300*5/15 = 100 px.
        tailleBarreVolumeActuel = tailleBarreVolumeMax * volumeActuel / volumeMax;

        setAffichageVolume();
    }

    /**
     * Evenement sur action de l'utilisateur (controle du volume)
     *
     * @param view  vue touchée
     * @param event evenement de toucher
     */
    public boolean onTouch(View view, MotionEvent event) {
        // Evenement appuis d'ecran
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A down event starts a new gesture: start and previous positions are recorded and
            // isMoved and isDragging are cleared.
            posDepartX = event.getX();
            posDepartY = event.getY();
            posPrecedentetX = posDepartX;
            posPrecedentetY = posDepartY;
            isMoved = false;
            isDragging = false;

            float y = event.getY();

            if (y > 80) {
            } else if (y == 80) {
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // seuil de deplacement
            if (event.getY() > posDepartY + 20 || event.getY() < posDepartY - 20) {
                // Drag mode starts only after the finger moves more than 20 px up or down from the
                // start point, and stays on until the next down event.
                isDragging = true;
            }

            if (isDragging) {
                // Screen y grows downward, so moving down more than 10 px past the last step point
                // lowers the bar by one step and moving up raises it; isMoved and the listener are
                // set even when the bar is already at its limit.
                if (event.getY() > posPrecedentetY + 10) {
                    if (tailleBarreVolumeActuel > 0) {
                        tailleBarreVolumeActuel = tailleBarreVolumeActuel - pasBarreVolume;
                        setVolume();
                    }
                    isMoved = true;

                    if (listener != null) {
                        listener.volumeChange(true);
                    }

                } else if (event.getY() < posPrecedentetY - 10) {
                    if (tailleBarreVolumeActuel < tailleBarreVolumeMax) {
                        tailleBarreVolumeActuel = tailleBarreVolumeActuel + pasBarreVolume;
                        setVolume();
                    }
                    isMoved = true;

                    if (listener != null) {
                        listener.volumeChange(true);
                    }
                } else {
                    // Under 10 px of motion the previous point is kept, so small moves add up
                    // until they pass 10 px.
                    return true;
                }

                posPrecedentetX = event.getX();
                posPrecedentetY = event.getY();
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (listener != null) {
                // The OverlayTv listener does nothing on false; it hides the holo container in its
                // own release handling.
                listener.volumeChange(false);
            }
        }

        return true;
    }

    /**
     * Definir l'ecouteur des changements de volume
     *
     * @param listener l'ecouteur à associer
     */
    public void setVolumeListener(VolumeListener listener) {
        this.listener = listener;
    }

    /** Fin de l'ecoute du volume (destruction de l'activite) */
    public void destroy() {
        // Unregisters the observer registered in the constructor; call it once the owner no longer
        // needs volume updates.
        mActivity.getContentResolver().unregisterContentObserver(settingsContentObserver);
    }

    /**
     * Rafraichir l'affichage du volume dans la barre
     *
     */
    public void setAffichageVolume() {
        // The layout changes are posted with runOnUiThread, so any thread may call this method.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // si la taille actuelle de la barre est nulle, relire la taille max
                if (tailleBarreVolumeActuel == 0) {
                    // When the current bar height is 0, the maximum height is re-read from the
                    // background bar's layout params before the heights are applied.
                    ViewGroup.LayoutParams tailleBarreVolume = vue.findViewById(R.id.volumeFond).getLayoutParams();
                    tailleBarreVolumeMax = tailleBarreVolume.height;
                }

                View barreVolume = vue.findViewById(R.id.volumeEnCours);
                ViewGroup.LayoutParams paramsBarreVolume = barreVolume.getLayoutParams();
                paramsBarreVolume.height = tailleBarreVolumeActuel;
                barreVolume.setLayoutParams(paramsBarreVolume);

                if (vueHolo != null) {
                    View barreVolumeHolo = vueHolo.findViewById(R.id.volumeEnCours);
                    ViewGroup.LayoutParams paramsBarreVolumeHolo = barreVolumeHolo.getLayoutParams();
                    // The holo bar gets the same pixel height as the main bar.
                    paramsBarreVolumeHolo.height = tailleBarreVolumeActuel;
                    barreVolumeHolo.setLayoutParams(paramsBarreVolumeHolo);
                }
            }
        });
    }

    public void setVolume() {
        // Inverse of getVolume, e.g. 100 px of a 300 px bar with 15 levels gives 100*15/300 = 5;
        // integer division rounds down, and flags 0 set the level without the system volume UI or
        // sound.
        int nouveauVolume = tailleBarreVolumeActuel * volumeMax / tailleBarreVolumeMax;
        mAudioManager.setStreamVolume(
                AudioManager.STREAM_MUSIC,
                nouveauVolume,
                0);

        // mise a jour du volume
        setAffichageVolume();
    }

    public class SettingsContentObserver extends ContentObserver {

        public SettingsContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Any change under system settings re-reads the stream level and redraws the bars.
            getVolume();
        }
    }
}
