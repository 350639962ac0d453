/*
 * Lazily builds the tips fragment and a fullscreen tips fragment, and records whether the tips
 * were seen in the private "UserInfo" preferences under "tips-300". Closing the fullscreen
 * fragment forwards fermer to the registered ToolsTipsListener and then marks the tips as seen.
 * The static isVu and raz read and clear the same flag without needing an instance.
 */
package com.lannelor.tips;

import android.app.Activity;
import android.content.SharedPreferences;

import com.lannelor.tools.BaseFragment;
import com.lannelor.tools.ToolsLog;

public class ToolsTips {
    public ToolsLog log = new ToolsLog("ToolsTips", ToolsLog.NIVEAU_DEBUG_VVV);

    public Activity activity = null;

    public ToolsTipsFragment fragment = null;
    public ToolsTipsFullscreenFragment fullscreenFragment = null;

    public ToolsTipsListener listener = null;

    public boolean isAffiche = false;

    public ToolsTips(Activity activity){
        this.activity = activity;
    }

    /**
     * Creates the fragment on the first call, so repeated calls return the same instance.
     */
    public BaseFragment getFragment(){
        initToolsTips();

        return fragment;
    }
    public BaseFragment getFullscreenFragment(){
        initToolsTipsFullscreen();

        return fullscreenFragment;
    }

    public void initToolsTips() {
        if (fragment == null) {
            fragment = new ToolsTipsFragment();

        }
    }

    /**
     * The close callback is attached only when the fragment is first built, but the outer listener
     * is read at close time, so setToolsTipsListener may be called after this.
     */
    public void initToolsTipsFullscreen() {
        if(fullscreenFragment == null) {
            fullscreenFragment = new ToolsTipsFullscreenFragment();

            fullscreenFragment.setToolsTipsFragmentListener(new ToolsTipsFullscreenFragment.ToolsTipsFragmentListener() {
                @Override
                public void fermer() {
                    if( listener != null )
                        listener.fermer();

                    setIsVu();
                }
            });
        }
    }

    /**
     * Returns false until setIsVu has run, and again after raz.
     */
    public boolean isVu() {
        SharedPreferences settings = activity.getSharedPreferences("UserInfo", Activity.MODE_PRIVATE);

        return (settings.getBoolean("tips-300", false));
    }
    public void setIsVu() {
        SharedPreferences pref = activity.getSharedPreferences("UserInfo", Activity.MODE_PRIVATE);
        // commit writes synchronously, so isVu returns true as soon as the fullscreen fragment has
        // been closed.
        pref.edit().putBoolean("tips-300", true).commit();
    }

    public static boolean isVu(Activity activity) {
        ToolsLog.d("ToolsTips", "isVu", "");

        SharedPreferences settings = activity.getSharedPreferences("UserInfo", Activity.MODE_PRIVATE);

        boolean res = settings.getBoolean("tips-300", false);
        ToolsLog.d("ToolsTips", "isVu", "res : "+res);

        return (res);
    }

    public void setToolsTipsListener(ToolsTipsListener listener) {
        this.listener = listener;
    }

    /**
     * Removes the key rather than storing false, so both isVu methods fall back to their false
     * default.
     */
    public static void raz(Activity a) {
        SharedPreferences settings = a.getSharedPreferences("UserInfo", Activity.MODE_PRIVATE);

        settings.edit().remove("tips-300").commit();
    }


    public interface ToolsTipsListener{
        void fermer();
    }
}
