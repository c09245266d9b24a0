package app.album.launch;

/**
 * Handed to AlbumManager.registerView together with the view it watches.
 */
public interface ExposureListener {
}
