/*
 * Shares decoded sticker frames between sticker views and prefetches them on one background
 * worker. Views enqueue FrameRequests; the worker takes them in order, decodes the frames near
 * each requested index through loadBitmap and releases the rest through release. Each cached
 * BitmapEntry counts the sticker ids using it, so a key leaves the map only when its last user
 * releases it. The entries map and the task list each serve as their own lock.
 */
package com.prilaren.indieb.view.fxsticker;

import android.graphics.Bitmap;

import com.prilaren.indieb.thread.ThreadManager;
import com.prilaren.utils.EncryptShaderUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FxBitmapLoader implements Runnable{

    /**
     * Created on the first getInstance call, which also starts the worker.
     */
    private static FxBitmapLoader   instance;
    private boolean                 running = false;
    private final Map<String, BitmapEntry> entries = new HashMap<>();
    private final List<FrameRequest>       tasks   = new ArrayList<>();

    private FxBitmapLoader(){

    }

    public static FxBitmapLoader getInstance(){
        if (instance == null) {
            synchronized (FxBitmapLoader.class) {
                if (instance != null)
                    return instance;
                instance = new FxBitmapLoader();
                instance.startThread();
            }
        }
        return instance;
    }

    private void startThread(){
        if(running){
            return;
        }
        running = true;
        ThreadManager.getInstance().execute(this);
    }

    public BitmapEntry getEntry(String key){
        if(key == null){
            return null;
        }
        synchronized (entries) {
            return entries.get(key);
        }
    }

    /**
     * A cache hit only records id as another user, and the set ignores a repeat. On a miss the
     * frame is decoded outside the entries lock, at w by h when w*h is positive and otherwise at
     * its own size; a null result caches nothing.
     */
    public void loadBitmap(int id,String key, int w, int h){
        synchronized (entries) {
            BitmapEntry entry = entries.get(key);
            if (entry != null) {
                synchronized (entry){
                    entry.addUser(id);
                }
                return;
            }
        }
        Bitmap bitmap = null;
        if(w * h > 0){
            bitmap = EncryptShaderUtil.instance.getImageFromFullPath(key,w,h);
        }else{
            bitmap = EncryptShaderUtil.instance.getImageFromFullPath(key);
        }
        if(bitmap != null){
            BitmapEntry bma = BitmapEntry.obtain(bitmap);
            bma.addUser(id);
            bma.path = key;
            synchronized (entries) {
                entries.put(key, bma);
            }
        }
    }

    /**
     * Drops a key from the cache only when this id was its last user. The bitmap is recycled only
     * when this id was its last user.
     */
    public void releaseAll(Integer id, List< String > keys) {
        if(keys == null || keys.size() == 0){
            return;
        }
        synchronized (entries) {
            for(String key : keys) {
                BitmapEntry entry = entries.get(key);
                if(entry != null){
                    synchronized (entry) {
                        entry.removeUser(id);
                        if (entry.getBitmap() == null) {
                            entries.remove(key);
                        }
                    }
                }
            }
        }
    }

    /**
     * A pending request for the same sticker is overwritten in place rather than queued again, so
     * the worker sees only the newest frame index per sticker; notify runs only when a new request
     * is added.
     */
    public void enqueue(FrameRequest request){
        synchronized (tasks) {
            for (FrameRequest r : tasks) {
                if (r.stickerId == request.stickerId) {
                    synchronized (r) {
                        r.copyFrom(request);
                        return;
                    }
                }
            }
            tasks.add(request);
            tasks.notify();
        }
    }

    public void release(int id,String key){
        synchronized (entries) {
            BitmapEntry entry = entries.get(key);
            if(entry == null){
                return;
            }
            synchronized (entry) {
                entry.removeUser(id);
                if (entry.getBitmap() == null) {
                    entries.remove(key);
                }
            }
        }
    }

    @Override
    public void run() {
        // Waits while the queue is empty, then the inner loop drains it until a poll finds
        // nothing.
        while (running){
            synchronized (tasks) {
                if (tasks.size() == 0) {
                    try {
                        tasks.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            while(running) {
                //获取任务
                FrameRequest request = null;
                synchronized (tasks) {
                    if (tasks.size() > 0) {
                        request = tasks.get(0);
                        tasks.remove(0);
                    }
                }
                if(request == null){
                    break;
                }
                //执行数据加载
                List<String> list = request.frames;
                int index;
                // Reads frameIndex under the same lock that enqueue holds while calling copyFrom
                // on a queued request.
                synchronized (request){
                    index = request.frameIndex;
                }
                // 加载当前帧的前一帧到后两帧，其余释放
                int head = (index - 1 + list.size())%list.size();
                int tail = (index + 2)%list.size();
                int t = 0;
                for (String key : list) {
                    if(head == tail || (head > tail && (t >= head || t <= tail)) || (head < tail && t >= head && t <= tail)){
                        loadBitmap(request.stickerId, key, request.width, request.height);
                    }else{
                        release(request.stickerId, key);
                    }
                    t++;
                }
            }
        }
    }
}
