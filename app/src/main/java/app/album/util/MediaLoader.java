/*
 * Queries the external media store for images, videos or both, turns each row into a MediaItem and
 * groups the items into albums keyed by parent directory. queryAlbums drives the pass: it builds
 * the selection, walks the rows newest first, lets findOrCreateAlbum pick each item's album, sorts
 * the folder albums and puts a combined album of every item in front. The instance keeps the id
 * counter and the combined album's name, so ids keep rising across repeated queries.
 */
package app.album.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import app.album.model.MediaAlbum;
import app.album.model.MediaItem;
import app.album.model.MediaType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 媒体加载类
 */

public class MediaLoader {

    private static final Uri filesUri = MediaStore.Files.getContentUri("external");

    /**
     * Readers look columns up by index into this array, so projection[1] must stay the path and
     * projection[6] the orientation.
     */
    private static final String[] projection = {
            MediaStore.Files.FileColumns._ID, //id
            MediaStore.MediaColumns.DATA, //_data 资源路径
            MediaStore.MediaColumns.MIME_TYPE, //媒体类型
            MediaStore.MediaColumns.WIDTH, //宽
            MediaStore.MediaColumns.HEIGHT, //高
            MediaStore.MediaColumns.DURATION, //时长
            MediaStore.MediaColumns.ORIENTATION //方向
    };

    /**
     * Shared by every album this instance builds and never reset.
     */
    private int folderCounter = 0;

    private String bucketName = "All";

    /**
     * 查询所有文件夹
     */
    private List<MediaAlbum> queryAlbums(Context context, MediaType mediaType) {
        ContentResolver contentResolver = context.getContentResolver();
        String selection;
        // Every branch requires a size above zero; only the combined branch also leaves out the
        // video/flv MIME type.
        if (mediaType == MediaType.IMAGE_AND_VIDEO) {
            selection = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                    + " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + ")" +
                    " AND " + MediaStore.MediaColumns.SIZE + ">0 AND " + MediaStore.MediaColumns.MIME_TYPE + "!='video/flv'";
        } else if (mediaType == MediaType.VIDEO) {
            selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                    + " AND " + MediaStore.MediaColumns.SIZE + ">0";
        } else {
            selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                    + " AND " + MediaStore.MediaColumns.SIZE + ">0";
        }

        Cursor cursor = null;
        // Rows come sorted by _ID descending, so the newest arrive first; a thrown query exception
        // is only logged and, like a null cursor, yields an empty list.
        try {
            //查询数据
            cursor = contentResolver.query(filesUri,
                    projection, selection, null, MediaStore.Files.FileColumns._ID + " DESC");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (cursor == null) {
            return new ArrayList<>(0);
        }
        List<MediaAlbum> albumList = new ArrayList<>();
        try {
            MediaAlbum allMediaAlbum = new MediaAlbum();
            while (cursor.moveToNext()) {
                MediaItem mediaItem;
                // A row whose columns cannot be read is logged and skipped without ending the
                // loop.
                try {
                    // 文件数据路径
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(projection[1]));

                    // 媒体类型
                    String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(projection[2]));

                    // 宽
                    int width = cursor.getInt(cursor.getColumnIndexOrThrow(projection[3]));

                    // 高
                    int height = cursor.getInt(cursor.getColumnIndexOrThrow(projection[4]));

                    // 时长
                    int duration = cursor.getInt(cursor.getColumnIndexOrThrow(projection[5]));

                    // 方向
                    int orientation = cursor.getInt(cursor.getColumnIndexOrThrow(projection[6]));

                    mediaItem = new MediaItem(path, duration, mimeType, width, height, orientation);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    continue;
                }

                // Video rows reporting both zero height and zero duration reach neither their
                // folder album nor the combined one.
                if (mediaItem.isVideo() && mediaItem.height == 0 && mediaItem.duration == 0L) {
                    continue;
                }
                // Null only when the path has no parent directory; such items are skipped
                // entirely.
                MediaAlbum mediaAlbum = findOrCreateAlbum(mediaItem.getPath(), albumList);
                if (mediaAlbum == null) {
                    continue;
                }
                mediaAlbum.addItem(mediaItem);
                allMediaAlbum.addItem(mediaItem);
            }
            // Sorting runs before the combined album is inserted, so that album stays at index 0
            // whatever the counts.
            sortAlbums(albumList, mediaType);
            // Added only when some item survived; its cover is the newest item and its id follows
            // the folder ids, for example 4 after three folders.
            if (allMediaAlbum.getItems().size() > 0) {
                allMediaAlbum.setCover(allMediaAlbum.getItems().get(0).getPath());
                allMediaAlbum.setId(nextFolderId());
                allMediaAlbum.setName(bucketName);
                albumList.add(0, allMediaAlbum);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return albumList;
    }

    /**
     * 为每个文件夹增加唯一标志id
     */
    private int nextFolderId() {
        return ++folderCounter;
    }

    /**
     * 查询路径下文件是否属于该目录，创建Folder
     */
    private MediaAlbum findOrCreateAlbum(String path, List<MediaAlbum> albumList) {
        // The key is the parent directory's absolute path, so /sdcard/DCIM/a.jpg and
        // /sdcard/DCIM/b.mp4 share one album named DCIM.
        File file = new File(path);
        File targetFile = file.getParentFile();
        if (targetFile == null) {
            return null;
        }
        for (MediaAlbum mediaAlbum : albumList) {
            if (mediaAlbum == null || !targetFile.getAbsolutePath().equals(mediaAlbum.getPath())) {
                continue;
            }
            return mediaAlbum;
        }
        MediaAlbum mediaAlbum = new MediaAlbum();
        mediaAlbum.setId(nextFolderId());
        mediaAlbum.setName(targetFile.getName());
        mediaAlbum.setPath(targetFile.getAbsolutePath());
        // Only a newly created album takes this path as cover; later items from the same folder
        // leave it unchanged.
        mediaAlbum.setCover(path);
        albumList.add(mediaAlbum);
        return mediaAlbum;
    }

    /**
     * 查询最新添加的图片
     */
    public static MediaItem queryLatestItem(Activity activity, String path) {
        ContentResolver contentResolver = activity.getContentResolver();
        String selection = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                + " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + ")" +
                " AND " + MediaStore.MediaColumns.SIZE + ">0 AND " + MediaStore.MediaColumns.MIME_TYPE + "!='video/flv'";
        // Same selection and ordering as the combined query, so the first row is the newest item;
        // exceptions from this call are not caught.
        Cursor cursor = contentResolver.query(filesUri, projection, selection, null, MediaStore.Files.FileColumns._ID + " DESC");
        if (cursor == null) {
            return null;
        }
        MediaItem item = null;
        try {
            if (cursor.moveToNext()) {
                // 媒体类型
                String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(projection[2]));

                // 宽
                int width = cursor.getInt(cursor.getColumnIndexOrThrow(projection[3]));

                // 高
                int height = cursor.getInt(cursor.getColumnIndexOrThrow(projection[4]));

                // 时长
                int duration = cursor.getInt(cursor.getColumnIndexOrThrow(projection[5]));

                // 方向
                int orientation = cursor.getInt(cursor.getColumnIndexOrThrow(projection[6]));
                cursor.close();

                // The path is the caller's argument rather than a value from the row; type,
                // dimensions, duration and orientation come from the cursor.
                item = new MediaItem(path, duration, mimeType, width, height, orientation);
            }
        } finally {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return item;
    }

    /**
     * 获取相册列表
     */
    public List<MediaAlbum> getAlbums(Activity context, MediaType mediaType) {
        return queryAlbums(context, mediaType);
    }

    /**
     * 设置“所有相册”名
     */
    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    /**
     * 对相册列表进行排序（图片或视频数量多的相册排到前面）
     */
    public void sortAlbums(List<MediaAlbum> albumList, MediaType mediaType) {
        // IMAGE orders albums by image count and every other type, IMAGE_AND_VIDEO included, by
        // video count, both largest first; Collections.sort is stable, so equal counts keep
        // first-seen order.
        if (mediaType == MediaType.IMAGE) {
            Collections.sort(albumList, (o1, o2) -> {
                if (o1.getItems() == null || o2.getItems() == null) {
                    return 0;
                } else {
                    return (o2.getImages().size() - o1.getImages().size());
                }
            });
        } else {
            Collections.sort(albumList, (o1, o2) -> {
                if (o1.getItems() == null || o2.getItems() == null) {
                    return 0;
                } else {
                    return (o2.getVideos().size() - o1.getVideos().size());
                }
            });
        }

    }
}
