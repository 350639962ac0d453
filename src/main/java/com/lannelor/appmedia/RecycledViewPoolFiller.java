package com.lannelor.appmedia;

import com.lannelor.medias.ChaineFreebox;
import com.lannelor.medias.MediaRecyclerAdapter;
import com.lannelor.pager.PagerActivity;

public class RecycledViewPoolFiller implements Runnable {
    public final ViewHolderPreloader owner;
    public final MediaRecyclerAdapter adapter;
    
    public RecycledViewPoolFiller(final ViewHolderPreloader owner, final MediaRecyclerAdapter adapter) {
        this.owner = owner;
        this.adapter = adapter;
    }
    
    @Override
    public void run() {
        final PagerActivity pagerActivity = this.owner.activity;
        pagerActivity.conteneurFragment.putRecycledViewToPool((ChaineFreebox.ChaineFreeboxViewHolder)this.adapter.createViewHolder(this.owner.group, 10));
    }
}
