/*
 * Inflates the fullscreen tips layout and routes both of its close buttons to a single fermer
 * callback. With no listener set, the buttons do nothing.
 */
package com.lannelor.tips;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannelor.tools.BaseFragment;
import com.lannelor.tools.ToolsLog;

public class ToolsTipsFullscreenFragment extends BaseFragment {
    public ToolsLog log = new ToolsLog("ToolsTipsFragment", ToolsLog.NIVEAU_DEBUG_VVV);

    public ToolsTipsFragmentListener listener = null;

    private View vue = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vue = inflater.inflate(R.layout.tips_fullscreen_fragment, container, false);

        // Both buttons behave the same way. The listener is read at click time, so one set after
        // onCreateView still receives the call.
        vue.findViewById(R.id.btnFermerTips).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if( listener != null )
                    listener.fermer();
            }
        });

        vue.findViewById(R.id.btnFermerTips2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if( listener != null )
                    listener.fermer();
            }
        });

        return vue;
    }

    /**
     * Replaces any earlier listener, so only one receives fermer.
     */
    public void setToolsTipsFragmentListener(ToolsTipsFragmentListener listener) {
        this.listener = listener;
    }

    public interface ToolsTipsFragmentListener {
        public void fermer();
    }
}
