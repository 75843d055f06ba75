// Stand-in for Fresco's image pipeline, written for this project from its callers: loads and
// decodes images off the main thread, keeps a memory cache of bitmaps and a disk cache of downloaded
// bytes, and clears either or both (ImagePreviewWindow).
package com.facebook.imagepipeline.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ImagePipeline {
    /** Gets the result of a fetch on the main thread; exactly one of bitmap and error is set. */
    public interface Callback {
        void onResult(Bitmap bitmap, Throwable error);
    }

    private static final ImagePipeline INSTANCE = new ImagePipeline();

    public static ImagePipeline get() {
        return INSTANCE;
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "image-loader");
            t.setDaemon(true);
            return t;
        }
    });
    private final LruCache<String, Bitmap> memory =
            new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, 32L << 20)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
    private volatile Context appContext;
    private volatile File diskDir;

    private ImagePipeline() {
    }

    public void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        appContext = app;
        File cache = app.getCacheDir();
        if (cache != null) {
            diskDir = new File(cache, "image_pipeline");
        }
    }

    /** Clears the memory cache. */
    public void clearMemoryCaches() {
        memory.evictAll();
    }

    /** Clears the disk cache. */
    public void clearDiskCaches() {
        File dir = diskDir;
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    /** Clears both caches. */
    public void clearCaches() {
        clearMemoryCaches();
        clearDiskCaches();
    }

    public Bitmap getCached(ImageRequest request) {
        return memory.get(request.cacheKey());
    }

    /** Loads and decodes the request on a worker thread; the callback runs on the main thread. */
    public void fetch(Context context, final ImageRequest request, final Callback callback) {
        if (appContext == null) {
            init(context);
        }
        // Nothing cancels a fetch here; it runs to the end even after the view has moved on,
        // whereas Fresco cancels a request its view lets go of.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Throwable error = null;
                try {
                    bitmap = decode(load(request.getSourceUri()), request.getResizeOptions());
                    memory.put(request.cacheKey(), bitmap);
                } catch (Throwable t) {
                    error = t;
                }
                final Bitmap result = bitmap;
                final Throwable failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result, failure);
                    }
                });
            }
        });
    }

    private byte[] load(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return download(uri);
        }
        if (scheme == null || "file".equalsIgnoreCase(scheme)) {
            return readAll(new FileInputStream(uri.getPath()));
        }
        if ("res".equalsIgnoreCase(scheme)) {
            int id = Integer.parseInt(uri.getLastPathSegment());
            return readAll(appContext.getResources().openRawResource(id));
        }
        InputStream in = appContext.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        return readAll(in);
    }

    private byte[] download(Uri uri) throws IOException {
        File dir = diskDir;
        File cached = dir == null ? null : new File(dir, Integer.toHexString(uri.toString().hashCode())
                + "_" + uri.toString().length());
        if (cached != null && cached.isFile()) {
            return readAll(new FileInputStream(cached));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        conn.setInstanceFollowRedirects(true);
        try {
            int code = conn.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code + " for " + uri);
            }
            byte[] data = readAll(conn.getInputStream());
            // Every download is kept on disk with no size limit, unlike Fresco's disk cache, which
            // evicts old entries to stay under a maximum size.
            if (cached != null && (dir.isDirectory() || dir.mkdirs())) {
                File tmp = new File(dir, cached.getName() + ".tmp");
                OutputStream out = new FileOutputStream(tmp);
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
                tmp.renameTo(cached);
            }
            return data;
        } finally {
            conn.disconnect();
        }
    }

    private static Bitmap decode(byte[] data, ResizeOptions resize) throws IOException {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        if (resize != null && resize.width > 0 && resize.height > 0) {
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            int sample = 1;
            // Resizes every format by the largest power of two that keeps both sides at least the
            // requested size, whereas Fresco by default resizes only JPEGs; e.g. 4000x3000 asked
            // at 500x500 stops at sample 4 (1000x750), since 3000/8 is 375.
            while (opts.outWidth / (sample * 2) >= resize.width
                    && opts.outHeight / (sample * 2) >= resize.height) {
                sample *= 2;
            }
            opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        if (bitmap == null) {
            throw new IOException("cannot decode image (" + data.length + " bytes)");
        }
        return bitmap;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
