/*
 * Streams a file from an optional byte offset as an OkHttp request body and reports each chunk
 * written to an UploadListener. The declared length leaves out the skipped bytes, and writeTo
 * copies at most 2048 bytes per pass and flushes after each one.
 */
package im.yixin.b.qiye.module.clouddisk.task.network.base;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.internal.Util;

import im.yixin.b.qiye.module.clouddisk.task.network.UploadListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class FileRequestBody extends RequestBody {
    private final File mFile;
    private final String mContentType;
    private long mStartPoint;
    private UploadListener mListener;
    private static final int SEGMENT_SIZE = 2048;

    public FileRequestBody(File file, String contentType, long startPoint, UploadListener listener) {
        mFile = file;
        mContentType = contentType;
        mStartPoint = startPoint;
        mListener = listener;
    }

    @Override
    public long contentLength() {
        // For example, a 10000-byte file with start point 4000 declares 6000 bytes.
        return mFile.length() - mStartPoint;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(mContentType);
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        FileInputStream fis = new FileInputStream(mFile);
        if (mStartPoint > 0){
            fis.skip(mStartPoint);
        }
        Source source = null;
        try {
            source = Okio.source(fis);

            long read;
            // read returns the bytes moved, at most SEGMENT_SIZE, or -1 at end of file; each count
            // goes to the listener as an increment, not a running total.
            while ((read = source.read(sink.buffer(), SEGMENT_SIZE)) != -1){
                sink.flush();
                if (mListener != null) {
                    mListener.onUploaded(read);
                }
            }
        } finally {
            // Both the okio source and the file stream are closed even when writing fails.
            Util.closeQuietly(source);
            fis.close();
        }
    }
}
