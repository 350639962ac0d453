/*
 * Connects the radio buttons of an options panel in the hosting activity to stored user
 * preferences and to an OptionsListener. The constructor looks up each group or button by id and
 * attaches handlers that turn the checked id into one of the integer constants below. For default
 * stream quality, default stream type and screen format, the handlers save the value through
 * ToolsPreferences and forward it to the listener. Current stream quality and type are kept only
 * in two fields and sent together through fluxActuelChanged. setChaine records the playing
 * channel, and majTypeFluxActuel then enables or greys the current-stream buttons to match what
 * that channel offers.
 */
package com.lannelor.mediaplayer;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lannelor.medias.ChaineFreebox;
import com.lannelor.tools.ToolsLog;
import com.lannelor.tools.ToolsPreferences;

public class Options {

    /**
     * Callbacks receive the constants declared below; accelerationChanged gets 0 for off, 1 for on
     * and 2 for full.
     */
    public interface OptionsListener{
        public void accelerationChanged(int niveau);
        public void typeFluxParDefautChanged(int type);
        public void qualiteFluxParDefautChanged(int qualite);
        public void fluxActuelChanged(int typeFlux, int qualiteFlux);
        public void formatEcranChanged(int format);
    }

    /**
     * May be null, and every handler checks it, so events raised before setOptionsListener only
     * save preferences.
     */
    public OptionsListener listener;

    private Activity activity;
    public static final int FORMAT_ECRAN_PLEIN = 0;
    public static final int FORMAT_ECRAN_HAUTEUR = 1;
    public static final int FORMAT_ECRAN_LARGEUR = 2;

    public static final int QUALITE_FLUX_NORMAL = 0;
    public static final int QUALITE_FLUX_HD = 1;

    /**
     * Stream types start at 1, so the 0 that the constructor treats as an unset "fluxParDefaut"
     * matches no type.
     */
    public static final int FLUX_ADSL = 1;
    public static final int FLUX_TNT = 2;

    public ToolsLog log = new ToolsLog("Options", ToolsLog.NIVEAU_DEBUG_VVV);

    /**
     * Both start at 0, so quality is QUALITE_FLUX_NORMAL and type matches neither FLUX_ADSL nor
     * FLUX_TNT until a setter or a type button changes it; majTypeFluxActuel sends a type of 0
     * down its non-ADSL branch.
     */
    private int qualiteFluxEnCours;
    private int typeFluxEnCours;

    /**
     * Set to a non-null channel at construction so majTypeFluxActuel can read its flags before
     * setChaine is first called.
     */
    private ChaineFreebox chaineEnCours;

    public Options(Activity activity) {
        this.activity = activity;
        chaineEnCours = new ChaineFreebox("");

        RadioGroup segQualiteFluxDefaut = (RadioGroup)activity.findViewById(R.id.bmeSegQualiteFluxDefaut);
        // The HD id maps to QUALITE_FLUX_HD; any other id, including the -1 RadioGroup passes when
        // the selection is cleared, maps to QUALITE_FLUX_NORMAL.
        segQualiteFluxDefaut.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int qualite=0;
                if (checkedId == R.id.bmeSegQualiteFluxDefautHd) {
                    qualite = QUALITE_FLUX_HD;
                    if (listener != null) listener.qualiteFluxParDefautChanged(qualite);
                } else {
                    qualite = QUALITE_FLUX_NORMAL;
                    if (listener != null) listener.qualiteFluxParDefautChanged(qualite);
                }
                // Written after the listener call, so a listener that reads
                // getQualiteFluxParDefaut inside the callback still gets the previous value.
                com.lannelor.tools.ToolsPreferences.setUserParamInt(activity, "qualiteFluxParDefaut", qualite);
            }
        });

        RadioGroup segTypeFluxDefaut = (RadioGroup)activity.findViewById(R.id.bmeSegTypeFluxDefaut);
        // Only the TNT id gives FLUX_TNT (2); every other id, -1 included, stores FLUX_ADSL (1)
        // under "fluxParDefaut", again after notifying the listener.
        segTypeFluxDefaut.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int type=0;
                if (checkedId == R.id.bmeSegTypeFluxDefautTnt) {
                    type = FLUX_TNT;
                    if (listener != null) listener.typeFluxParDefautChanged(type);
                } else {
                    type = FLUX_ADSL;
                    if (listener != null) listener.typeFluxParDefautChanged(type);
                }
                com.lannelor.tools.ToolsPreferences.setUserParamInt(activity, "fluxParDefaut", type);
            }
        });

        RadioGroup segFormatEcran = (RadioGroup)activity.findViewById(R.id.bmeSegFormatEcran);
        // Hauteur maps to 1, Largeur to 2, and any other id, including a cleared selection, to
        // FORMAT_ECRAN_PLEIN (0).
        segFormatEcran.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int format=0;
                if (checkedId == R.id.bmeSegFormatEcranHauteur) {
                    format = FORMAT_ECRAN_HAUTEUR;
                    com.lannelor.tools.ToolsPreferences.setUserParamInt(activity, "formatEcran", format);
                } else if (checkedId == R.id.bmeSegFormatEcranLargeur) {
                    format = FORMAT_ECRAN_LARGEUR;
                    com.lannelor.tools.ToolsPreferences.setUserParamInt(activity, "formatEcran", format);
                } else {
                    format = FORMAT_ECRAN_PLEIN;
                    com.lannelor.tools.ToolsPreferences.setUserParamInt(activity, "formatEcran", format);
                }
                // the listener is notified once the preference is saved
                if (listener != null) listener.formatEcranChanged(format);
            }
        });

        // Running options management
        // qualite flux actuel
        activity.findViewById(R.id.bmeSegQualiteFluxActuelHd).setOnClickListener(new View.OnClickListener() {
            // These buttons use click listeners, not a group change listener, so they fire only on
            // user clicks; RadioGroup.check from setQualiteFluxActuel does not click them, so a
            // programmatic update is not echoed back to the listener.
            @Override
            public void onClick(View v) {
                qualiteFluxEnCours = QUALITE_FLUX_HD;
                // Nothing is saved for the current stream; the listener gets both fields together,
                // for example (FLUX_TNT=2, QUALITE_FLUX_HD=1) after choosing TNT and then HD.
                if(listener!=null)listener.fluxActuelChanged(typeFluxEnCours,qualiteFluxEnCours);
            }
        });
        activity.findViewById(R.id.bmeSegQualiteFluxActuelSd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qualiteFluxEnCours = QUALITE_FLUX_NORMAL;
                if(listener!=null)listener.fluxActuelChanged(typeFluxEnCours,qualiteFluxEnCours);
            }
        });

        // typeflux actuel
        activity.findViewById(R.id.bmeSegTypeFluxActuelAdsl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeFluxEnCours = FLUX_ADSL;
                // Runs before the listener so the quality buttons already reflect the new type,
                // for example enabling HD under TNT only when the channel reports isFluxTntHd.
                majTypeFluxActuel();
                if(listener!=null)listener.fluxActuelChanged(typeFluxEnCours,qualiteFluxEnCours);
            }
        });
        activity.findViewById(R.id.bmeSegTypeFluxActuelTnt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeFluxEnCours = FLUX_TNT;
                majTypeFluxActuel();
                if(listener!=null)listener.fluxActuelChanged(typeFluxEnCours,qualiteFluxEnCours);
            }
        });


        // Acceleration buttons report levels 0, 1 and 2, the same scale that getNiveauAcceleration
        // reads back and setAcceleration selects.
        activity.findViewById(R.id.bmeSegAccelerationOff).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the level under "acceleration" before notifying the listener.
                ToolsPreferences.setUserParamInt(activity,"acceleration",0);
                if(listener!=null)listener.accelerationChanged(0);
            }
        });
        activity.findViewById(R.id.bmeSegAccelerationOn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null)listener.accelerationChanged(1);
            }
        });
        activity.findViewById(R.id.bmeSegAccelerationFull).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null)listener.accelerationChanged(2);
            }
        });

        // The group handlers are already attached, so check() fires them whenever it changes the
        // selection; listener is still null at this point, so they only rewrite the preference. A
        // stored quality other than 0 or 1 leaves the group as the layout set it.
        setQualiteFluxParDefaut(getQualiteFluxParDefaut());

        // A stored 0 is taken as "never chosen" and replaced by FLUX_ADSL, which the handler then
        // saves; a stored value other than 1 or 2 checks nothing.
        if(getTypeFluxParDefaut()==0) {
            setTypeFluxParDefaut(FLUX_ADSL);
        } else {
            setTypeFluxParDefaut(getTypeFluxParDefaut());
        }
    }

    /**
     * Replaces any previous listener; passing null silences every callback while preferences keep
     * being saved.
     */
    public void setOptionsListener(OptionsListener listener) {
        this.listener=listener;
    }

    /**
     * Shows or hides the whole options panel; isAffiche is true only for VISIBLE, and masquer uses
     * INVISIBLE, so the hidden panel keeps its place in the layout.
     */
    public void afficher() {
        activity.findViewById(R.id.options).setVisibility(View.VISIBLE);
    }
    public boolean isAffiche() {
        return activity.findViewById(R.id.options).getVisibility()==View.VISIBLE;
    }
    public void masquer() {
        activity.findViewById(R.id.options).setVisibility(View.INVISIBLE);
    }

    /**
     * Selecting the button fires the group handler when the selection changes, so this also saves
     * "qualiteFluxParDefaut" and notifies the listener. Values other than 0 or 1 are ignored, and
     * a missing or mistyped view only prints a stack trace.
     */
    public void setQualiteFluxParDefaut(int qualite) {
        switch (qualite) {
            case QUALITE_FLUX_HD:
                try {
                    ((RadioGroup)activity.findViewById(R.id.bmeSegQualiteFluxDefaut)).check(R.id.bmeSegQualiteFluxDefautHd);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case QUALITE_FLUX_NORMAL:
                try {
                    ((RadioGroup)activity.findViewById(R.id.bmeSegQualiteFluxDefaut)).check(R.id.bmeSegQualiteFluxDefautSd);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
    /**
     * Works like setQualiteFluxParDefaut: a change of selection saves "fluxParDefaut" and notifies
     * the listener, and values other than 1 or 2 are ignored.
     */
    public void setTypeFluxParDefaut(int type) {
        switch (type) {
            case FLUX_TNT:
                try {
                    ((RadioGroup)activity.findViewById(R.id.bmeSegTypeFluxDefaut)).check(R.id.bmeSegTypeFluxDefautTnt);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case FLUX_ADSL:
                try {
                    ((RadioGroup)activity.findViewById(R.id.bmeSegTypeFluxDefaut)).check(R.id.bmeSegTypeFluxDefautAdsl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Reads the buttons, not a preference: Full is tested first and gives 2, On gives 1, and
     * anything else, including a lookup error that is logged, gives 0.
     */
    public int getNiveauAcceleration() {
        int retour=0;
        try {
            if(((RadioButton)activity.findViewById(R.id.bmeSegAccelerationFull)).isChecked()) {
                retour = 2;
            } else if(((RadioButton)activity.findViewById(R.id.bmeSegAccelerationOn)).isChecked()) {
                retour=1;
            }
        } catch (Exception e) {
            log.e("getNiveauAcceleration", "error - " + e.getMessage());
        }
        return retour;
    }
    /**
     * Any level other than 1 or 2 selects Off. check() raises no click, so this changes the
     * display without calling accelerationChanged or writing "acceleration".
     */
    public void setAcceleration(int niveau) {
        if (niveau==2) {
            ((RadioGroup)activity.findViewById(R.id.bmeSegAcceleration)).check(R.id.bmeSegAccelerationFull);
        } else if(niveau==1) {
            ((RadioGroup)activity.findViewById(R.id.bmeSegAcceleration)).check(R.id.bmeSegAccelerationOn);
        } else {
            ((RadioGroup)activity.findViewById(R.id.bmeSegAcceleration)).check(R.id.bmeSegAccelerationOff);
        }
    }

    public int getQualiteFluxParDefaut() {
        int retour=0;

        // Returns the stored int unchecked; the constructor passes it to setQualiteFluxParDefaut,
        // which ignores anything but 0 or 1.
        retour = com.lannelor.tools.ToolsPreferences.getUserParamInt(activity,"qualiteFluxParDefaut");

        return retour;
    }
    public int getTypeFluxParDefaut() {
        int retour=0;

        retour = com.lannelor.tools.ToolsPreferences.getUserParamInt(activity,"fluxParDefaut");

        return retour;
    }

    /**
     * Checking a new button fires the format handler, which saves "formatEcran" and calls
     * formatEcranChanged; a value outside 0 to 2 changes nothing.
     */
    public void setForamtEcranActuel(int format) {
        switch (format) {
            case FORMAT_ECRAN_PLEIN:
                ((RadioGroup)activity.findViewById(R.id.bmeSegFormatEcran)).check(R.id.bmeSegFormatEcranPlein);
                break;
            case FORMAT_ECRAN_HAUTEUR:
                ((RadioGroup)activity.findViewById(R.id.bmeSegFormatEcran)).check(R.id.bmeSegFormatEcranHauteur);
                break;
            case FORMAT_ECRAN_LARGEUR:
                ((RadioGroup)activity.findViewById(R.id.bmeSegFormatEcran)).check(R.id.bmeSegFormatEcranLargeur);
                break;
        }
    }

    public int getForamtEcran() {
        // Returned as stored, with no range check against the FORMAT_ECRAN constants.
        int temp = com.lannelor.tools.ToolsPreferences.getUserParamInt(activity,"formatEcran");

        return temp;
    }

    /**
     * The field is set even for an unknown value, which then selects no button; check() raises no
     * click, so fluxActuelChanged is not called.
     */
    public void setQualiteFluxActuel(int qualiteFluxEnCours) {
        this.qualiteFluxEnCours = qualiteFluxEnCours;
        switch (qualiteFluxEnCours) {
            case QUALITE_FLUX_HD:
                try {
                    ((RadioGroup)activity.findViewById(R.id.bmeSegQualiteFluxActuel)).check(R.id.bmeSegQualiteFluxActuelHd);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case QUALITE_FLUX_NORMAL:
                try {
                    ((RadioGroup)activity.findViewById(R.id.bmeSegQualiteFluxActuel)).check(R.id.bmeSegQualiteFluxActuelSd);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Stores the type and selects its button without calling majTypeFluxActuel, so quality
     * availability is recomputed only by setChaine and by the type buttons.
     */
    public void setTypeFluxActuel(int typeFluxEnCours) {
        this.typeFluxEnCours = typeFluxEnCours;
        switch (typeFluxEnCours) {
            case FLUX_TNT:
                try {
                    ((RadioGroup)activity.findViewById(R.id.bmeSegTypeFluxActuel)).check(R.id.bmeSegTypeFluxActuelTnt);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case FLUX_ADSL:
                try {
                    ((RadioGroup)activity.findViewById(R.id.bmeSegTypeFluxActuel)).check(R.id.bmeSegTypeFluxActuelAdsl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * A null channel reaches majTypeFluxActuel, where the resulting exception is caught and
     * logged.
     */
    public void setChaine(ChaineFreebox chaine) {
        this.chaineEnCours = chaine;
        majTypeFluxActuel();
    }

    /**
     * Enables or greys the current-stream buttons from the channel's flags. ADSL is greyed when
     * the channel is TNT-exclusive, and TNT is enabled only when isTntDispo holds. The quality
     * buttons then depend on typeFluxEnCours. Enabled buttons get white text and disabled ones
     * grey. Checked states are left as they are, so a checked button can end up disabled.
     */
    private void majTypeFluxActuel() {
        try {
            // Opaque mid grey used for the text of every disabled button.
            int colorGrise = Color.argb(255, 150, 150, 150);
            if (chaineEnCours.isExclusifTnt) {
                activity.findViewById(R.id.bmeSegTypeFluxActuelAdsl).setEnabled(false);
                ((RadioButton) activity.findViewById(R.id.bmeSegTypeFluxActuelAdsl)).setTextColor(colorGrise);
            } else {
                activity.findViewById(R.id.bmeSegTypeFluxActuelAdsl).setEnabled(true);
                ((RadioButton) activity.findViewById(R.id.bmeSegTypeFluxActuelAdsl)).setTextColor(
                        ((RadioButton) activity.findViewById(R.id.bmeSegTypeFluxActuelAdsl)).isChecked() ?
                                Color.WHITE : Color.WHITE);
            }

            if (chaineEnCours.isTntDispo()) {
                activity.findViewById(R.id.bmeSegTypeFluxActuelTnt).setEnabled(true);
                ((RadioButton) activity.findViewById(R.id.bmeSegTypeFluxActuelTnt)).setTextColor(
                        ((RadioButton) activity.findViewById(R.id.bmeSegTypeFluxActuelTnt)).isChecked() ?
                                Color.WHITE : Color.WHITE);
            } else {
                activity.findViewById(R.id.bmeSegTypeFluxActuelTnt).setEnabled(false);
                ((RadioButton) activity.findViewById(R.id.bmeSegTypeFluxActuelTnt)).setTextColor(colorGrise);
            }

            // For ADSL, HD follows isFluxHd and SD is enabled when either isFluxLd or isFluxSd
            // holds. Any other type, TNT or the initial 0, uses the TNT flags: a channel with
            // isFluxTnt true and isFluxTntHd false gets SD enabled in white and HD greyed.
            if(typeFluxEnCours == FLUX_ADSL) {
                if(chaineEnCours.isFluxHd()) {
                    activity.findViewById(R.id.bmeSegQualiteFluxActuelHd).setEnabled(true);
                    ((RadioButton)activity.findViewById(R.id.bmeSegQualiteFluxActuelHd)).setTextColor(
                            ((RadioButton)activity.findViewById(R.id.bmeSegQualiteFluxActuelHd)).isChecked()?
                                    Color.WHITE:Color.WHITE);
                } else {
                    activity.findViewById(R.id.bmeSegQualiteFluxActuelHd).setEnabled(false);
                    ((RadioButton)activity.findViewById(R.id.bmeSegQualiteFluxActuelHd)).setTextColor(colorGrise);
                }
                if(chaineEnCours.isFluxLd() || chaineEnCours.isFluxSd()) {
                    activity.findViewById(R.id.bmeSegQualiteFluxActuelSd).setEnabled(true);
                    ((RadioButton)activity.findViewById(R.id.bmeSegQualiteFluxActuelSd)).setTextColor(
                            ((RadioButton)activity.findViewById(R.id.bmeSegQualiteFluxActuelSd)).isChecked()?
                                    Color.WHITE:Color.WHITE);
                } else {
                    activity.findViewById(R.id.bmeSegQualiteFluxActuelSd).setEnabled(false);
                    ((RadioButton)activity.findViewById(R.id.bmeSegQualiteFluxActuelSd)).setTextColor(colorGrise);
                }
            } else {
                if(chaineEnCours.isFluxTntHd()) {
                    activity.findViewById(R.id.bmeSegQualiteFluxActuelHd).setEnabled(true);
                    ((RadioButton)activity.findViewById(R.id.bmeSegQualiteFluxActuelHd)).setTextColor(
                            ((RadioButton)activity.findViewById(R.id.bmeSegQualiteFluxActuelHd)).isChecked()?
                                    Color.WHITE:Color.WHITE);
                } else {
                    activity.findViewById(R.id.bmeSegQualiteFluxActuelHd).setEnabled(false);
                    ((RadioButton)activity.findViewById(R.id.bmeSegQualiteFluxActuelHd)).setTextColor(colorGrise);
                }
                if(chaineEnCours.isFluxTnt()) {
                    activity.findViewById(R.id.bmeSegQualiteFluxActuelSd).setEnabled(true);
                    ((RadioButton)activity.findViewById(R.id.bmeSegQualiteFluxActuelSd)).setTextColor(
                            ((RadioButton)activity.findViewById(R.id.bmeSegQualiteFluxActuelSd)).isChecked()?
                                    Color.WHITE:Color.WHITE);
                } else {
                    activity.findViewById(R.id.bmeSegQualiteFluxActuelSd).setEnabled(false);
                    ((RadioButton)activity.findViewById(R.id.bmeSegQualiteFluxActuelSd)).setTextColor(colorGrise);
                }
            }

        } catch (Exception e) {
            // An exception stops the remaining updates partway, so the buttons handled before it
            // keep their new state while the rest keep their old one.
            log.e("majTypeFluxActuel", "error - " + e.getMessage());
        }
    }

}
