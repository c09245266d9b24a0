/*
 * Wraps a decoded bitmap with the set of sticker ids using it, and reuses wrappers through a
 * static pool. obtain takes the most recently pooled entry or makes a new one; removeUser recycles
 * the bitmap and returns the entry to the pool once its last user leaves. obtain and the pool
 * insert both hold the class lock.
 */
package com.prilaren.indieb.view.fxsticker;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BitmapEntry {

    private Bitmap bitmap;
    private Set<Integer> users = new HashSet<>();
    public String path;
    private static List<BitmapEntry> pool = new ArrayList<>();

    private BitmapEntry(){

    }

    public static synchronized BitmapEntry obtain(Bitmap bitmap) {
        BitmapEntry en = null;
        if (pool.size() > 0) {
            en = pool.get(pool.size() - 1);
            pool.remove(pool.size() - 1);
        }
        if (en == null) {
            en = new BitmapEntry();
        }
        en.bitmap = bitmap;
        return en;
    }

    public Bitmap getBitmap(){
        return bitmap;
    }

    public void addUser(Integer id){
        users.add(id);
    }

    public void removeUser(Integer id){
        users.remove(id);
        if(users.size() == 0){
            if(bitmap != null){
                if(!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            bitmap = null;
            synchronized (BitmapEntry.class) {
                // The contains check keeps an entry from being pooled twice if removeUser runs
                // again after it has emptied.
                if (!pool.contains(this))
                    pool.add(this);
            }
        }
    }

}
