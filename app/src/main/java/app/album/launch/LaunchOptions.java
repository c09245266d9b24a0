package app.album.launch;

/**
 * Options of AlbumLauncher.launch; it carries none yet.
 */
public class LaunchOptions {
}
