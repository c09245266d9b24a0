/*
 * Gives a single completion hook that AlbumLauncher registers.
 */
package app.album.launch;

public interface Callback {
    void onDone();
}
