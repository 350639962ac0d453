/*
 * Runs on the main thread, posted by ViewHolderPreloader, and adds one new view holder of view
 * type 10 to the container fragment's recycled view pool; the holder is built from the shared
 * adapter under the preloader's parent group.
 */
package com.lannelor.appmedia;

import com.lannelor.medias.ChaineFreebox;
import com.lannelor.medias.MediaRecyclerAdapter;

public class RecycledViewPoolFiller implements Runnable {
    public final ViewHolderPreloader owner;
    public final MediaRecyclerAdapter adapter;
    
    public RecycledViewPoolFiller(final ViewHolderPreloader owner, final MediaRecyclerAdapter adapter) {
        this.owner = owner;
        this.adapter = adapter;
    }
    
    @Override
    public void run() {
        owner.activity.conteneurFragment.putRecycledViewToPool((ChaineFreebox.ChaineFreeboxViewHolder)adapter.createViewHolder(owner.group, 10));
    }
}
