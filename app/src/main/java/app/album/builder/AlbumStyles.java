package app.album.builder;

public final class AlbumStyles {


    /**
     * Resource id assigned once in the static initializer below.
     */
    public static final  int themeId;

    public AlbumStyles(){
    }

    static {

        themeId = 2131755241;

    }
}
