// Stand-in for OkGo's FileCallback (com.lzy.okgo, not served): saves the body to destFileDir/
// destFileName and reports progress on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class FileCallback extends Callback<File> {

    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        // A null destFileDir or destFileName is not replaced in this stub: new File(null) throws
        // NullPointerException, whereas OkGo's FileCallback falls back to a default download
        // folder and a name taken from the response.
        File dir = new File(destFileDir);
        dir.mkdirs();
        File file = new File(dir, destFileName);
        long total = response.body().contentLength();
        long start = System.currentTimeMillis();
        long current = 0;
        int lastPercent = -1;
        try {
            InputStream in = response.body().byteStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    current += n;
                    int percent = total > 0 ? (int) (100 * current / total) : 0;
                    // Completion is reported once, after the file is closed.
                    if (percent != lastPercent && percent < 100) {
                        lastPercent = percent;
                        report(file, Progress.LOADING, current, total, start);
                    }
                }
            } finally {
                out.close();
            }
        } catch (Throwable e) {
            report(file, Progress.ERROR, current, total, start);
            throw e;
        }
        report(file, Progress.FINISH, current, current, start);
        return file;
    }

    private void report(File file, int status, long current, long total, long start) {
        final Progress progress = new Progress();
        progress.filePath = file.getAbsolutePath();
        progress.status = status;
        progress.currentSize = current;
        progress.totalSize = total;
        progress.fraction = status == Progress.FINISH ? 1f : total > 0 ? (float) current / total : 0f;
        progress.date = System.currentTimeMillis();
        progress.speed = current * 1000 / Math.max(1, progress.date - start);
        OkGo.runOnMain(new Runnable() {
            @Override
            public void run() {
                downloadProgress(progress);
            }
        });
    }
}
