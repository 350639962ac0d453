/*
 * Builds a GestMedias on a plain Robolectric activity with all three flags false, then checks that
 * pause followed by stop finishes without throwing.
 */
package com.lannelor.medias;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GestMediasTest {

    @Test
    public void pauseEtStopSansChainesFreebox() {
        GestMedias gestMedias = new GestMedias(Robolectric.buildActivity(Activity.class).setup().get(), false, false, false);
        gestMedias.pause();
        gestMedias.stop();
    }
}
