/*
 * Streams an image upload to OkHttp, from either a plain File or a DocumentFile read through a
 * ContentResolver. writeTo copies the source to the sink in 2048-byte chunks. After each chunk is
 * read, it posts a ProgressUpdater to the main thread, which reports the percentage done to the
 * listener. When a DocumentFile is set, it takes precedence over the File in both the length and
 * the copy.
 */
package com.velralin.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

public class ProgressRequestBody extends RequestBody {

    private File mFile;
    private DocumentFile documentFile;
    private String mPath;
    FileInputStream in;

    private UploadCallbacks mListener;
    /**
     * Set only by the DocumentFile constructor, where it is needed to open the content URI.
     */
    Context context;

    /**
     * A 5000-byte file is read as 2048, 2048 and 904 bytes, which gives progress calls of 40, 81
     * and 100.
     */
    private static final int DEFAULT_BUFFER_SIZE = 2048;

    /**
     * writeTo calls only onProgressUpdate; onError and onFinish are left to the caller.
     */
    public interface UploadCallbacks {
        void onProgressUpdate(int percentage);

        void onError();

        void onFinish();
    }

    public ProgressRequestBody(final File file, final UploadCallbacks listener) {
        mFile = file;
        mListener = listener;
    }

    public ProgressRequestBody(Context ctx, DocumentFile file, final UploadCallbacks listener) {
        documentFile = file;
        mListener = listener;
        context = ctx;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("image/*");
    }

    @Override
    public long contentLength() throws IOException {
        // This length is used as the upload size, so it must equal the number of bytes that
        // writeTo sends.
        if (documentFile != null)
            return documentFile.length();
        else
            return mFile.length();
    }

    long fileLength;

    @Override
    public void writeTo(BufferedSink sink) throws IOException {

        // fileLength is the denominator for every percentage posted during this write.
        if (documentFile != null)
            fileLength = documentFile.length();
        else
            fileLength = mFile.length();
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];

        if (documentFile != null) {
            InputStream instream = context.getContentResolver().openInputStream(documentFile.getUri());

            try {

                long uploaded = 0;
                int read;
                // The Handler targets the main looper, so listener callbacks run on the UI thread
                // while the copy runs on the calling thread.
                Handler handler = new Handler(Looper.getMainLooper());

                while ((read = instream.read(buffer)) != -1) {

                    uploaded += read;
                    // Progress is posted before the chunk is written, so 100 can be reported
                    // before the last write finishes.
                    handler.post(new ProgressUpdater(uploaded, fileLength));
                    sink.write(buffer, 0, read);
                }
            } finally {
                // The stream is closed in the finally block even if a sink write throws.
                instream.close();
            }
        } else {

            in = new FileInputStream(mFile);
            try {

                long uploaded = 0;
                int read;
                Handler handler = new Handler(Looper.getMainLooper());

                while ((read = in.read(buffer)) != -1) {

                    uploaded += read;
                    handler.post(new ProgressUpdater(uploaded, fileLength));
                    sink.write(buffer, 0, read);
                }
            } finally {
                in.close();
            }
        }
    }

    /**
     * Each runnable captures the counts at post time, so a delayed callback still reports its own
     * chunk.
     */
    private class ProgressUpdater implements Runnable {
        private long mUploaded;
        private long mTotal;

        public ProgressUpdater(long uploaded, long total) {
            mUploaded = uploaded;
            mTotal = total;
        }

        @Override
        public void run() {
            // The product is computed in long before dividing, so small ratios do not truncate to
            // 0. For example, 100*2048/5000 gives 40.
            mListener.onProgressUpdate((int) (100 * mUploaded / mTotal));
        }
    }
}
