/*
 * Preloads view holders for the home list. It builds one MediaRecyclerAdapter with the tablet or
 * smartphone home layout, then posts 150 (tablet) or 50 (phone) RecycledViewPoolFiller tasks to
 * the main thread, all sharing that adapter and the parent group.
 */
package com.lannelor.appmedia;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.lannelor.medias.MediaRecyclerAdapter;
import com.lannelor.objetsbase.BaseActivity;

public class ViewHolderPreloader implements Runnable {
    public final MediaActivity activity;
    public final ViewGroup group;
    
    public ViewHolderPreloader(final MediaActivity activity, final ViewGroup group) {
        this.activity = activity;
        this.group = group;
    }
    
    @Override
    public void run() {
        final MediaRecyclerAdapter mediaRecyclerAdapter = new MediaRecyclerAdapter(BaseActivity.currentActivity, null, null);
        int nbViewHolders = 50;
        int typeLayout;
        if (activity.isTablet) {
            nbViewHolders = 150;
            typeLayout = MediaRecyclerAdapter.TYPE_LAYOUT_ACCUEIL_TABLETTE;
        }
        else {
            typeLayout = MediaRecyclerAdapter.TYPE_LAYOUT_ACCUEIL_SMARTPHONE;
        }
        mediaRecyclerAdapter.setTypeLayout(typeLayout);
        for (int i = 0; i < nbViewHolders; ++i) {
            // Each holder is created in its own main-looper message; these run in posting order on
            // the UI thread, whichever thread calls run.
            new Handler(Looper.getMainLooper()).post(new RecycledViewPoolFiller(this, mediaRecyclerAdapter));
        }
    }
}
