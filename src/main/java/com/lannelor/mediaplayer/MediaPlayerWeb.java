/*
 * Concrete subclass of MediaPlayer that adds no members of its own.
 */
package com.lannelor.mediaplayer;

public class MediaPlayerWeb extends MediaPlayer {
}
