/*
 * Shows one of two consent screens inside a FrameLayout that it creates as its view. The request
 * screen appears when consent is unknown or refused, and the management screen when consent is
 * known and given. The answer is kept in the private "UserInfo" preferences under
 * "isConsentementConnu" and "isConsentement". affAfficher and affMasquer first remove any screen
 * already shown, so at most one is attached at a time. onCreateView must have run before
 * affAfficher, because the screens are added to mConteneur.
 */
package com.lannelor.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class ConsentementFragment extends Fragment {
    public ToolsLog log = new ToolsLog("ConsentementFragment", ToolsLog.NIVEAU_DEBUG_VVV);

    private View vue;
    private ViewGroup mConteneur;
    /**
     * Each screen field is null while that screen is not attached. The init methods test for null
     * to avoid inflating twice, and the raz methods reset the field to null.
     */
    private View vueConsentement = null;
    private View vueConsentementConnu = null;

    /**
     * Defaults to true when nothing is stored, so callers see consent until setConsentement(false)
     * is recorded.
     */
    public Boolean getConsentement(){
        SharedPreferences settings = this.getActivity().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);

        return (settings.getBoolean("isConsentement", true));
    }

    /**
     * Stores both keys in one commit, marking the choice as known whatever value is given.
     */
    public void setConsentement(Boolean value){
        SharedPreferences pref = this.getActivity().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        pref.edit().putBoolean("isConsentementConnu", true).putBoolean("isConsentement", value).commit();
    }



    /**
     * Clears both keys, which makes getConsentementConnu return false again.
     */
    private void raz(){
        SharedPreferences pref = this.getActivity().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        pref.edit().remove("isConsentementConnu").remove("isConsentement").commit();
    }

    public Boolean getConsentementConnu(){
        SharedPreferences settings = this.getActivity().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);

        return (settings.getBoolean("isConsentementConnu", false));
    }

    public ConsentementListener listener=null;
    public void setConsentementListener(ConsentementListener listener) {
        this.listener = listener;
    }
    public interface ConsentementListener{
        void getAbonnements();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mConteneur = new FrameLayout(getActivity());
        return mConteneur;
    }

    /**
     * For example, with isConsentementConnu true and isConsentement false, the outer test passes
     * and the inner one fails, so the request screen is shown, just as when nothing is stored.
     * Exceptions raised while building a screen are logged and leave the container empty.
     */
    public void affAfficher(){
        razConsentement();
        razConsentementConnu();

        if( getConsentementConnu() ) {
            if (getConsentement()) {
                try {
                    initConsentementConnu();
                }
                catch(Exception e){
                    log.e("affAfficher", "erreur " + e.getMessage());
                    e.printStackTrace();
                }
            }
            else {

                try {
                    initConsentement();
                }
                catch(Exception e){
                    log.e("affAfficher", "erreur2 " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        else{
            try {
                initConsentement();
            }
            catch(Exception e){
                log.e("affAfficher", "erreur3 " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Inflates and attaches the request screen only if it is not already attached; vue tracks
     * whichever screen was built last. Accepting saves consent and hides the screen, closing hides
     * it without saving, and the subscriptions button only notifies the listener.
     */
    public void initConsentement() {
        if(vueConsentement == null){
            vue = vueConsentement = LayoutInflater.from(getActivity()).inflate(R.layout.consentement, null);
            vue.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,  FrameLayout.LayoutParams.MATCH_PARENT));

            vue.findViewById(R.id.btnFermerConsentements).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    affMasquer();
                }
            });

            vue.findViewById(R.id.btnConsentementAccepter).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setConsentement(true);
                    affMasquer();
                }
            });

            vue.findViewById(R.id.btnConsentementVoirAbonnements).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.getAbonnements();
                    }
                }
            });
            mConteneur.addView(vue);
        }
    }

    public void initConsentementConnu() {
        if(vueConsentementConnu == null){
            vue = vueConsentementConnu = LayoutInflater.from(getActivity()).inflate(R.layout.consentement_connu, null);
            vue.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,  FrameLayout.LayoutParams.MATCH_PARENT));

            vue.findViewById(R.id.btnFermerConsentementsConnu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    affMasquer();
                }
            });

            vue.findViewById(R.id.btnConsentementRetirer).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saves the withdrawal without hiding this screen. The next affAfficher then
                    // shows the request screen instead.
                    setConsentement(false);
                }
            });

            vue.findViewById(R.id.btnConsentementConnuVoirAbonnements).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.getAbonnements();
                    }
                }
            });
            mConteneur.addView(vue);
        }
    }

    /**
     * Removes whichever screen is attached and leaves the preferences unchanged.
     */
    public void affMasquer(){
        razConsentement();
        razConsentementConnu();
    }

    /**
     * Setting the field to null after removal lets initConsentementConnu inflate a fresh screen
     * next time.
     */
    public void razConsentementConnu(){
        try {
            if (vueConsentementConnu != null) {
                mConteneur.removeView(vueConsentementConnu);
                vueConsentementConnu = null;
            }
        }
        catch(Exception e){
            log.e("razConsentementConnu", "erreur " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void razConsentement(){
        try {
            if (vueConsentement != null) {
                mConteneur.removeView(vueConsentement);
                vueConsentement = null;
            }
        }
        catch(Exception e){
            log.e("razConsentement", "erreur " + e.getMessage());
            e.printStackTrace();
        }
    }
}
