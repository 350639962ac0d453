/*
 * Abstract base type for media players, with no members at all.
 */
package com.lannelor.mediaplayer;

public abstract class MediaPlayer {
}
