/*
 * Downloads an image once into the cache directory on a new thread and answers with the local
 * path. An existing file is answered without any network call; results are posted to the main
 * looper.
 */
package com.calledor.consultant.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

public class Image {
    /**
     * Downloads the image once into the app's cache and answers its local path with code 0, or a
     * non-zero code. The listener runs on the main thread.
     */
    public static void getCacheFromUrlAsync(Context context, final String url, final FinishListener<String> listener) {
        // The file name is the hex of the URL's hashCode: a hash of 255 gives "image_ff".
        final File file = new File(context.getCacheDir(), "image_" + Integer.toHexString(url.hashCode()));
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            // A file already under the final name is reused as is.
            if (!file.exists()) {
                // Data is written to a .part file and renamed only after a full write, so a failed
                // download never leaves a file under the final name.
                File part = new File(file.getPath() + ".part");
                try (Response response = Network.client.newCall(new Request.Builder().url(Network.resolve(url)).build()).execute();
                     OutputStream out = new FileOutputStream(part)) {
                    if (!response.isSuccessful()) {
                        // A non-2xx status is thrown so it shares the cleanup and code-1 report of
                        // the catch.
                        throw new Exception("HTTP " + response.code());
                    }
                    out.write(response.body().bytes());
                } catch (Exception e) {
                    part.delete();
                    handler.post(() -> listener.onFinish(1, e.toString(), null));
                    return;
                }
                part.renameTo(file);
            }
            handler.post(() -> listener.onFinish(0, "", file.getAbsolutePath()));
        }).start();
    }
}
