/*
 * Shows the tips layout in a fragment with a header, and hands the header part of that layout to
 * the caller so it can be shown outside the fragment's own content. getHeader relies on
 * onCreateView having already inflated vue.
 */
package com.lannelor.tips;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.lannelor.tools.FragmentAvecHeader;
import com.lannelor.tools.ToolsLog;

public class ToolsTipsFragment extends FragmentAvecHeader {
    public ToolsLog log = new ToolsLog("ToolsTipsFragment", ToolsLog.NIVEAU_DEBUG_VVV);

    public static final int VALEUR_DEFAUT = 0;

    public ToolsTipsFragmentListener listener = null;

    private View vue = null;

    public ViewTreeObserver viewTreeObserver = null;
    public ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vue = inflater.inflate(R.layout.tips_fragment, container, false);

        return vue;
    }

    /**
     * Registers a layout listener that stores V in the inherited vueHeader on every global layout,
     * and also sets it once now. It then detaches headerTips from its container and returns it.
     * Any exception, such as vue still being null before onCreateView, is logged and yields null.
     */
    @Override
    public View getHeader(final View V) {
        try {
            viewTreeObserver = V.getViewTreeObserver();
            // A dead observer cannot take listeners, so registration is skipped and only the
            // direct assignment below applies.
            if (viewTreeObserver.isAlive()) {
                globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        vueHeader = V;
                    }
                };
                viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener);
            }

            vueHeader = V;

            // Le header est retire du layout du fragment pour etre affiche a part
            ViewGroup conteneurHeader = vue.findViewById(R.id.conteneurHeaderTips);
            View headerTips = vue.findViewById(R.id.headerTips);
            conteneurHeader.removeView(headerTips);

            return headerTips;

        }
        catch( Exception e ){
            log.e("getHeader", "Erreur : " + e.getMessage());
            e.printStackTrace();
        }

        return null;
    }

    /**
     * This fragment has no footer.
     */
    @Override
    public View getFooter(final View V) {


        return null;
    }

    public void setToolsTipsFragmentListener(ToolsTipsFragmentListener listener) {
        this.listener = listener;
    }

    public interface ToolsTipsFragmentListener {
        public void fermer();
    }
}
