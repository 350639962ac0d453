/*
 * Base activity that sets shared app state when created and starts session tracking on each
 * resume. onCreate publishes itself as the current activity, reads the tablet flag from resources,
 * and compares the installed version code with the one saved in the "UserInfo" preferences to
 * detect an upgrade. onResume increments a usage counter, reloads server parameters, creates
 * analytics once per instance, and calls statSession on a low-priority background thread about 5
 * seconds later. Subclasses add session logic by overriding the empty statSession hook.
 */
package com.lannelor.objetsbase;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.multidex.MultiDex;

import com.lannelor.analytics.GestAnalytics;
import com.lannelor.tools.ParamsServeur;
import com.lannelor.tools.ToolsLog;
import com.lannelor.tools.ToolsStats;

/**
 * Description : Classe de base des activités de l'application.
 * L'application est déclarée avec multidex.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Static and overwritten in every onCreate, so it holds the most recently created activity
     * rather than the one in front.
     */
    public static Activity currentActivity;
    public GestAnalytics gestAnalytics;
    public boolean isTablet; // false si smartphone
    public boolean isDetailsOpen;
    private ToolsLog log = new ToolsLog("BaseActivity", ToolsLog.NIVEAU_DEBUG_VVV);
    /**
     * Boxed Boolean that PagerActivity.canOpenDetails unboxes on phones, so it must not be set to
     * null.
     */
    public Boolean alwaysShowDetails = false; // Sur smartphone, permet l'ouverture des détails si true
    /**
     * Reset to false at the start of each onResume, then set to true by the background session
     * thread as soon as it runs, before its 5 second wait.
     */
    public boolean sessionStarted;

    // -=-=-=-=-=-=-=-=-=-=-=-=-=-=- Gestion Version -=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-
    public int previousVersionCode; // Code de la version de l'application au lancement précédent
    /**
     * Stays 0 if reading the package info fails in onCreate.
     */
    public int currentVersionCode;
    /**
     * Only ever set to true, and only in onCreate, so once an upgrade is seen it stays true for
     * the life of this instance.
     */
    public boolean isUpdated = false; // true si l'application a été modifiée par rapport au dernier lancement

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super.attachBaseContext, once the base context is in place.
        MultiDex.install(this);
    }

    // -=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=
    public void initParamsServeur() {
        // Runs on every resume and builds a new ParamsServeur each time. The pubAc and pubTv
        // callbacks are empty, so only what recupererParamsDansFichierServeur does on its own
        // takes effect.
        String serveur = getResources().getString(R.string.app_code);
        ParamsServeur paramsServeur = new ParamsServeur(BaseActivity.this, serveur);
        paramsServeur.setParamsServeurListener(new ParamsServeur.ParamsServeurListener() {
            @Override
            public void pubAc(String name, String value) {
            }

            @Override
            public void pubTv(String name, String value) {
            }
        });
        paramsServeur.recupererParamsDansFichierServeur();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        currentActivity = this;
        ToolsStats.ACTIVITY = this;
        isTablet = getResources().getBoolean(R.bool.isTablet);
        try {
            currentVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            SharedPreferences sharedPref = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
            // Defaults to 0 when nothing is stored yet, so a first launch counts as an update. For
            // example, with version code 12: 12 > 0, so isUpdated is true and 12 is saved; on the
            // next launch 12 > 12 is false.
            previousVersionCode = sharedPref.getInt("versionCodePrecedent", 0);

            // Uses a strict comparison, so a downgrade or an equal version leaves both the flag
            // and the stored value unchanged.
            if (currentVersionCode > previousVersionCode) {
                log.w("onCreate", "MAJ: versionCodeActuel (" + currentVersionCode + ") est supérieur à versionCodePrecedent (" + previousVersionCode + ") => mise à jour");
                isUpdated = true;
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt("versionCodePrecedent", currentVersionCode);
                // commit writes synchronously, so the new version code is saved before onCreate
                // continues.
                editor.commit();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onPostResume() {
        super.onPostResume();
    }

    /**
     * Empty hook. It is invoked on a background thread about 5 seconds after each onResume, so
     * overrides must not touch views directly.
     */
    public void statSession() {

    }

    @Override
    public void onResume() {
        super.onResume();

        // Counts every resume, including returns from other screens, and not only cold starts.
        ToolsStats.getInstance().setNbUtilisationsPlusUn();

        /* Paramètres serveur */
        initParamsServeur();

        // Created only once per activity instance, even though onResume runs many times.
        if (gestAnalytics == null) {
            gestAnalytics = new GestAnalytics(this);
        }

        /* Session : statSession() est appelée 5 sec après onResume */
        sessionStarted = false;
        if (true) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        sessionStarted = true;
                        final int DELAI_SESSION_MS = 5000;
                        // If the thread is interrupted during the sleep, statSession is skipped.
                        // The thread is not kept or cancelled on pause, so statSession can still
                        // run after the activity has left the foreground.
                        Thread.sleep(DELAI_SESSION_MS);
                        statSession();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            // Low priority keeps the delayed session call from competing with UI work.
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
        }

        ToolsLog.displayNiveau(ToolsLog.NIVEAU_DEBUG_V);
    }
}
