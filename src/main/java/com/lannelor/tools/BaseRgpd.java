/*
 * Abstract base holding one listener, used to open consent details and to close the consent
 * screen.
 */
package com.lannelor.tools;

public abstract class BaseRgpd {

    public RgpdListener listener = null;

    public void setRgpdListener(RgpdListener listener) {
        this.listener = listener;
    }

    public interface RgpdListener{
        void ouvrirRgpdDetails();

        void fermerRgpd();
    }
}
