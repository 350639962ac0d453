/*
 * Base for players that render into a container frame, play an item, stop, and adjust video
 * height.
 */
package com.lannelor.mediaplayer;

import android.widget.FrameLayout;

public abstract class Play<type> {
    public FrameLayout container;

    abstract public void play(type item);
    abstract public void stop();
    abstract public void updateHauteurVideo(final int hauteurEcran);
}
