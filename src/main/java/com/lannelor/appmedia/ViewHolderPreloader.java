package com.lannelor.appmedia;

import android.app.Activity;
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
        final Activity currentActivity = BaseActivity.currentActivity;
        final MediaRecyclerAdapter mediaRecyclerAdapter = new MediaRecyclerAdapter(currentActivity, null, null);
        int n = 50;
        int n2;
        if (activity.isTablet) {
            n = 150;
            n2 = MediaRecyclerAdapter.TYPE_LAYOUT_ACCUEIL_TABLETTE;
        }
        else {
            n2 = MediaRecyclerAdapter.TYPE_LAYOUT_ACCUEIL_SMARTPHONE;
        }
        mediaRecyclerAdapter.setTypeLayout(n2);
        for (int i = 0; i < n; ++i) {
            new Handler(Looper.getMainLooper()).post(new RecycledViewPoolFiller(this, mediaRecyclerAdapter));
        }
    }
}
