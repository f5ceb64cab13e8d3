/*
 * Two-level image cache for Volley's ImageLoader. getBitmap looks up the encoded url in an
 * in-memory LRU and, on a miss, decodes the entry from a DiskLruCache and puts it back into
 * memory. putBitmap writes the bitmap to both layers. A second LRU keyed by getUrlInCache is read
 * through getBitmapByUrl. getInstance keeps one shared instance built from the application
 * context, and the constructor opens the disk cache in the directory chosen by getDiskCacheDir.
 */
package com.mitenia.parentclient.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class BitmapCache implements ImageLoader.ImageCache {

    /**
     * Width and height bounds that appear only inside the key built by getUrlInCache.
     */
    public static final int MAX_WITH = 2000;

    public static final int MAX_HEIGHT = 2000;

    //内存缓存lruCache的大小
    final int RAM_CACHE_SIZE = 5 * 1024 * 1024;

    //DiskLruCache用到的
    String DISK_CACHE_DIR = "image";

    final long DISK_MAX_SIZE = 20* 1024 * 1024;

    /**
     * Set on the first getInstance call; every later call returns this same object.
     */
    private static BitmapCache instance;
    private LruCache<String, Bitmap> mCache;

    LruCache<String, Bitmap> lruCache;//内存缓存，getBitmap先从这里取图像

    DiskLruCache diskLruCache;//硬盘缓存

    public BitmapCache(Context context) {

        // One eighth of the heap limit in bytes; for example, a 256 MB limit gives a 32 MB budget.
        int maxSize = (int) (Runtime.getRuntime().maxMemory()) / 8;
        mCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Row bytes times height is the pixel buffer size, so the budget counts bytes, not
                // entries; a 100x100 ARGB_8888 bitmap has 400 row bytes and counts as 40,000.
                return value.getRowBytes() * value.getHeight();
            }
        };

        // Fixed 5 MB budget used by getBitmap and putBitmap; eviction starts once the decoded
        // pixels held exceed it.
        lruCache = new LruCache<String, Bitmap>(RAM_CACHE_SIZE){
            @Override
            protected int sizeOf(String key, Bitmap value) {//key是String，value是bitmap
                return value.getByteCount();//getByteCount()返回被解码bitmap对象所用到的内存大小。
            }
        };

        // The directory is made before DiskLruCache.open is called, so the cache has an existing
        // place to work in.
        File dic= getDiskCacheDir(context, DISK_CACHE_DIR);//getDiskCacheDir返回文件夹目录
        if (!dic.exists()){
            dic.mkdirs();
        }
        try {
            // The version code is passed so that a new app version wipes the old disk entries. The
            // limit here is 10 MB, not DISK_MAX_SIZE. If open throws, diskLruCache stays null and
            // the disk layer is skipped on later reads and writes.
            diskLruCache = DiskLruCache.open(dic,getAppVersion(context), 1, 10L * 1024 * 1024);
            //open (File directory, int appVersion, int valueCount, long maxSize)//open()方法接收四个参数，第一个参数指定数据的缓存地址，第二个参数指定当前应用程序的版本号，第三个参数指定同一个key可以对应多少个缓存文件，基本都是传1，第四个参数指定最多可以缓存多少字节的数据，这里设置说是10M。
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static BitmapCache getInstance(Context context) {
        if (instance == null) {
            // The application context keeps this long-lived static instance from holding on to an
            // activity.
            instance = new BitmapCache(context.getApplicationContext());//使用应用级的Context
        }
        return instance;
    }

    //图像以key-value的形式放在cache中，key由MAX_WITH、MAX_HEIGHT和url拼成，与图像一一对应。
    public static String getUrlInCache(String sourceUrl) {
        // Example: with both bounds at 2000, the url "pic" becomes "#W2000#H2000pic".
        return "#W" + MAX_WITH + "#H" + MAX_HEIGHT + sourceUrl;
    }

    public Bitmap getBitmapByUrl(String sourceUrl) {
        return mCache.get(getUrlInCache(sourceUrl));
    }

    @Override
    public Bitmap getBitmap(String url) {//通过url 搜索key,在lruCache的中内获取 bitmap

        // Both layers use the same generateKey result, so a disk hit can be put into memory under
        // the identical key.
        String key=generateKey(url);
        Bitmap bbitmap=lruCache.get(key);//在LrcCache内搜索
        if (bbitmap==null){//内存中没有就去硬盘磁盘中找
            bbitmap=getBitmapFromDiskLruCache(key);
            if (bbitmap!=null){
                // Putting a disk hit back into memory lets the next lookup for the same url skip
                // decoding.
                lruCache.put(key,bbitmap);
            }
        }
        // Null when neither layer has the key or the disk read fails, which ImageLoader treats as
        // a miss.
        return bbitmap;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {//通过url获得key，用key和bitmap形成key-va的形式放在内存LruCache

        String key=generateKey(url);
        // Memory is filled first, so the bitmap is available even if the disk write fails or the
        // disk cache never opened.
        lruCache.put(key,bitmap);
        putBitmapToDiskLruCache(key,bitmap);

    }
    private void putBitmapToDiskLruCache(String key, Bitmap bitmap) {//设置硬盘图像缓存
        if (diskLruCache == null) {
            return;
        }
        DiskLruCache.Editor editor = null;
        try {
            editor = diskLruCache.edit(key);
            // A null editor means no write can start for this key, so the disk write is skipped.
            if (editor != null) {
                OutputStream outputStream = editor.newOutputStream(0);
                // PNG is lossless, so the quality argument 0 is ignored and the stored file
                // decodes back to the same pixels.
                bitmap.compress(Bitmap.CompressFormat.PNG, 0, outputStream);
                editor.commit();//提交修改
                // Clearing editor after commit stops the finally block from aborting an entry that
                // was already committed.
                editor = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (editor != null) {
                try {
                    // Aborting after a failure discards the partial write, so a half-written file
                    // is not later read as the entry.
                    editor.abort();
                } catch (Exception ignored) {
                }
            }
        }
    }

    //因为DiskLruCache.open()方法中需要传入一个应用程序的版本号，所以我们这里编写一个获取当前程序版本号的方法：
    public int getAppVersion(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Falling back to 1 lets the disk cache still open when the package info can't be read.
        return 1;//获取失败时返回1
    }
    private Bitmap getBitmapFromDiskLruCache(String key) {
        if (diskLruCache == null) {
            return null;
        }
        try {
            DiskLruCache.Snapshot snapShot = diskLruCache.get(key);
            if (snapShot != null) {
                InputStream inputStream = snapShot.getInputStream(0);
                if (inputStream != null) {
                    // decodeStream yields null for data it cannot decode, and getBitmap treats
                    // that like a miss.
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                    return bitmap;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private String generateKey(String url) {
        return MD5Utils.encode(url);
    }

    public File getDiskCacheDir(Context context, String uniqueName) {
        final String cachePath;
        // Uses app-specific external storage when the card is mounted or built in, otherwise
        // internal cache. If getExternalFilesDir returns null, the internal cache is used instead.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            File file = context.getExternalFilesDir("one");
            cachePath = file != null ? file.getPath() : context.getCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();//获取默认的cache目录
        }
        // For the constructor's name this gives "<base>/image".
        return new File(cachePath + File.separator + uniqueName);
    }
}
