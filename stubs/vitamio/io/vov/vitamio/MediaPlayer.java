/*
 * Stand-in for Vitamio's player (io.vov.vitamio.MediaPlayer): the player a VideoView opens for its
 * path, and the listener types it reports through.
 */
package io.vov.vitamio;

public class MediaPlayer {

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    private final String path;

    public MediaPlayer(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
