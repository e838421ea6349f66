/*
 * Loads an image by URL into an ImageView on a background task, going through a size-bounded disk
 * LRU cache and then an in-memory cache. On a disk miss it downloads the URL straight into a cache
 * entry, commits it, and reads it back from the cache. It then decodes a downsampled bitmap from
 * that entry, stores the bitmap in the shared memory cache under the URL, and posts it to the
 * view. The disk key is the MD5 hex of the URL, and the cache is opened once in the constructor.
 * Running tasks are kept in a set so that cancelAllTasks can reach them.
 */
package com.aldatia.niceplayfivestarrate;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Set;

/**
 * 本地硬盘存储的类，其中比较重要的就是get(key)的时候，判断是否已经有snapshot对象 SnapShot != null 证明存在 不做下载
 * SnapShot == null 调用editor.edit(key),请注意用下一个key值来命名不同的文件
 */
public class NPFiveStarLocalCacheUtils {

    /**
     * Tasks are added when started and removed in onPostExecute.
     */
    private Set<NPDownLoadImageTask> taskCollection;
    private NPFiveStarMemoryCacheUtils mMemoryCacheUtils;
    /**
     * 1024 * 1024 * 50 = 52,428,800 bytes, the size limit handed to the disk cache.
     */
    private static final long DISK_CACHE_SIZE = 1024 * 1024 * 50;
    private NPFiveStarDiskLruCache mDiskLruCache = null;
    private Context context = null;

    public NPFiveStarLocalCacheUtils(Context context, NPFiveStarMemoryCacheUtils memoryCacheUtils) {

        this.context = context;
        this.mMemoryCacheUtils = memoryCacheUtils;
        this.taskCollection = new HashSet<NPDownLoadImageTask>();

        try {
            // 存放到sd卡的文件夹命名
            File cacheDir = getDiskCacheDir(context, "bitmap");
            Log.d("abc", "File = " + cacheDir);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            // The app version is passed to the disk cache, so a new versionCode gives it a new
            // version value. Value count 1 means each key stores one file, read and written as
            // index 0. If open throws, mDiskLruCache stays null and later tasks return no bitmap.
            mDiskLruCache = NPFiveStarDiskLruCache.open(cacheDir,
                    getAppVersion(context), 1, DISK_CACHE_SIZE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 从硬盘中加载图片
     */
    public void getBitmapFromNet(ImageView imageView, String url) {

        // A new task is created per call because an AsyncTask instance can be executed only once.
        NPDownLoadImageTask task = new NPDownLoadImageTask(imageView);
        taskCollection.add(task);
        task.execute(url);
    }

    /**
     * 取消正在下载的任务
     */
    public void cancelAllTasks() {
        if (taskCollection != null) {
            for (NPDownLoadImageTask task : taskCollection) {
                // cancel(false) does not interrupt a doInBackground already running. AsyncTask
                // then skips onPostExecute, so the ImageView is left unchanged.
                task.cancel(false);
            }
        }
    }

    /**
     * 异步下载图片
     */
    class NPDownLoadImageTask extends AsyncTask<String, Void, Bitmap> {

        private String imageUrl;
        private ImageView bmImage;

        public NPDownLoadImageTask(ImageView b) {
            this.bmImage = b;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            imageUrl = params[0];
            FileDescriptor fileDescriptor = null;
            FileInputStream fileInputStream = null;
            NPFiveStarDiskLruCache.Snapshot snapShot = null;
            try {

                // The URL is mapped to a fixed-length lowercase hex string, which is used as the
                // disk entry name.
                final String key = MD5(imageUrl);//获取MD5值
                if (mDiskLruCache == null) {
                    return null;
                }
                // 生成图片URL对应的key
                snapShot = mDiskLruCache.get(key);
                if (snapShot == null) {
                    Log.d("abc", "snapShot == null");
                    // 如果没有找到对应的缓存，则准备从网络上请求数据，并写入到本地
                    NPFiveStarDiskLruCache.Editor editor = mDiskLruCache.edit(key);
                    // When no editor is returned, nothing is downloaded, and the second lookup
                    // below decides whether a cached file exists.
                    if (editor != null) {

                        OutputStream outputStream = editor.newOutputStream(0);
                        // The entry is committed only after the whole body has been copied; a
                        // failed download is aborted rather than committed.
                        if (downloadUrlToStream(imageUrl, outputStream)) {
                            editor.commit();
                        } else {
                            editor.abort();
                        }
                        // 缓存被写入后，再次查找key对应的缓存
                        mDiskLruCache.flush();
                    }
                    // After a failed or skipped download this lookup can still be null, and the
                    // method then returns a null bitmap.
                    snapShot = mDiskLruCache.get(key);
                }
                if (snapShot != null) {
                    Log.d("abc", "snapShot != null");
                    // A file descriptor is taken instead of using the stream directly.
                    // BitmapFactory leaves the descriptor's position unchanged, so the same file
                    // can be decoded twice.
                    fileInputStream = (FileInputStream) snapShot.getInputStream(0);
                    fileDescriptor = fileInputStream.getFD();
                }
                // 将缓存数据解析成Bitmap对象
                if (fileDescriptor != null) {
                    //压缩文件（对于手机端的图片不需要很清晰）
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first pass only fills outWidth and outHeight and allocates no pixels.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
                    // The target is 800 wide by 600 high.
                    options.inSampleSize = calculateInSampleSize(options, 800, 600);
                    options.inJustDecodeBounds = false;
                    bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);;
                }
                // The memory cache is keyed by the raw URL, whereas the disk cache uses its MD5.
                if (bitmap != null) {
                    // 将Bitmap对象添加到内存缓存当中
                    mMemoryCacheUtils.setBitmapToMemory(imageUrl, bitmap);
                }
            } catch (IOException e) {
                // Only IOException is caught. bitmap is still null unless decoding had already
                // finished.
                Log.e("NPDownLoadImageTask", "" + e.getMessage());
            }finally{
                // The stream is closed here once decoding is done, which also releases its file
                // descriptor.
                if(fileInputStream != null){
                    try{
                        fileInputStream.close();
                    }catch (IOException e){
                    }
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null result leaves whatever the view already showed.
            if (bitmap != null) {
                bmImage.setImageBitmap(bitmap);
            }
            // onPostExecute runs on the main thread, so the view update and the set removal happen
            // there.
            taskCollection.remove(this);
        }

    }

    /**
     * 根据context获得cacheDir,并且新建子文件夹,并且得到文件夹cacheDir
     */
    public File getDiskCacheDir(Context context, String uniqueName) {
        String cachePath;
        // The external cache directory is used when storage is mounted or is not removable;
        // otherwise the internal cache directory is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {

            cachePath = context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        Log.d("abc", "cachePath = " + cachePath + File.separator + uniqueName);
        return new File(cachePath + File.separator + uniqueName);
    }

    /**
     * 获取应用程序的version，应用程序的版本号 versionCode
     */
    public int getAppVersion(Context context) {

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // If the package lookup fails, 1 is used as the version.
        return 1;
    }

    /**
     * 使用MD5算法对传入的key进行加密并返回。
     */
    public static String MD5(String key) {

        MessageDigest mDigest = null;
        try {
            mDigest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        // Each char keeps only its low 8 bits, so an ASCII URL is hashed as its ASCII bytes.
        byte[] data = new byte[key.toCharArray().length];
        for (int i = 0; i < key.toCharArray().length; i++) {
            data[i] = (byte) key.toCharArray()[i];
        }
        byte[] digestUrl = mDigest.digest(data);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < digestUrl.length; i++) {

            // Masking turns the signed byte into 0-255, and values under 16 get a leading zero, so
            // 0x0a becomes "0a". The 16 digest bytes always give 32 characters.
            int a = digestUrl[i] & 0xFF;
            if (a < 0x10) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(a));
        }
        return sb.toString();
    }

    /**
     * 下载图片 并将图片放到OutputStream里面
     */
    private boolean downloadUrlToStream(String imageUrl, OutputStream outputStream) {

        HttpURLConnection urlConnection = null;
        BufferedOutputStream out = null;
        BufferedInputStream in = null;

        try {
            final URL url = new URL(imageUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            in = new BufferedInputStream(urlConnection.getInputStream());
            // The buffered wrapper must be closed before the caller commits; closing it flushes
            // its buffer into the editor's stream.
            out = new BufferedOutputStream(outputStream);

            int byt;
            // Bytes are copied one at a time until end of stream. Any IOException while opening,
            // reading or writing returns false.
            while ((byt = in.read()) != -1) {
                out.write(byt);
            }
        } catch (IOException e) {

            e.printStackTrace();
            return false;
        } finally {

            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {

                // A failure to close is only logged and does not change the result.
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * 压缩文件（对于手机端的图片不需要很清晰）
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                            int reqHeight) {

        int height = options.outHeight;
        int width = options.outWidth;
        // The result is a power of two. For 3200x2400 against 800x600, the halves are 1600 and
        // 1200; the sample size goes 1 to 2 to 4, stops when 1600/4 = 400 < 800, and returns 4.
        int inSampleSize = 1;
        // An image that exceeds the target but whose halves are smaller stays at 1; for example,
        // 1000x700 gives halves of 500 and 350.
        if (height > reqHeight || width > reqWidth) {
            // 取实际宽高的一半
            final int heightRatio = height / 2;
            final int widthRatio = width / 2;

            // 在宽和高的一半都不小于目标宽高时，将inSampleSize翻倍
            while ((heightRatio / inSampleSize) >= reqHeight
                    && (widthRatio / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

}
