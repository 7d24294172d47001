/*
 * Gives read-only memory-mapped buffers over font data taken from a content URI or from a raw
 * resource, returning null on I/O failure. A resource is first copied through copyResource and
 * copyStream into a uniquely named temp file in the cache directory. That file is then mapped and
 * deleted. closeQuietly releases the streams so that cleanup never throws.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class FontFileUtils {

    /**
     * Creates a new empty file in the cache directory, trying up to 100 names. Returns null if
     * none could be created.
     */
    public static File createTempFile(Context context) {
        // The process and thread ids keep names from different threads apart, and the counter
        // picks the first free name, e.g. .font1234-5678-0 and then .font1234-5678-1.
        String prefix = ".font" + android.os.Process.myPid() + "-" + android.os.Process.myTid() + "-";

        for (int i = 0; i < 100; i++) {
            File file = new File(context.getCacheDir(), prefix + i);
            try {
                // createNewFile returns false when the name already exists, and an IOException is
                // ignored too; either way the loop tries the next index.
                boolean success = file.createNewFile();
                if (success) {
                    return file;
                }
            } catch (IOException e) {
            }
        }

        return null;
    }

    private static ByteBuffer mapFile(File file) {
        try (FileInputStream in = new FileInputStream(file)) {
            FileChannel channel = in.getChannel();
            long size = channel.size();
            // A mapping does not depend on the channel that created it, so the buffer stays usable
            // after try-with-resources closes the stream.
            return channel.map(FileChannel.MapMode.READ_ONLY, 0, size);
        } catch (IOException e) {
            return null;
        }
    }

    public static ByteBuffer mapUri(
            Context context, CancellationSignal cancellationSignal, Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        try (ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "r", cancellationSignal)) {
            // A null descriptor yields null, and try-with-resources does not try to close a null
            // resource.
            if (pfd == null) {
                return null;
            }

            try (FileInputStream in = new FileInputStream(pfd.getFileDescriptor())) {
                FileChannel channel = in.getChannel();
                long size = channel.size();
                // The whole file is mapped from offset 0, and the mapping outlives both the stream
                // and the descriptor closed on exit.
                return channel.map(FileChannel.MapMode.READ_ONLY, 0, size);
            }
        } catch (IOException e) {
            return null;
        }
    }

    public static ByteBuffer mapResource(Context context, Resources resource, int rId) {
        File tmpFile = createTempFile(context);
        if (tmpFile == null) {
            // Without a free temp name nothing can be copied.
            return null;
        }

        try {
            boolean success = FontFileUtils.copyResource(tmpFile, resource, rId);
            // A failed copy is never mapped, so no partial file is returned.
            return success ? FontFileUtils.mapFile(tmpFile) : null;
        } finally {
            // The temp file is deleted in every case, including after a successful map, so no copy
            // is left in the cache.
            tmpFile.delete();
        }
    }

    public static boolean copyStream(File file, InputStream is) {
        FileOutputStream os = null;
        try {
            // Passing false opens the file for overwrite, which truncates any existing content.
            os = new FileOutputStream(file, false);
            byte[] buffer = new byte[1024];
            int readLen;
            // Copies in 1 KB chunks until read returns -1 at the end of the stream; the input
            // stream is left for the caller to close.
            while ((readLen = is.read(buffer)) != -1) {
                os.write(buffer, 0, readLen);
            }
            return true;
        } catch (IOException e) {
            Log.e("TypefaceCompatUtil", "Error copying resource contents to temp file: "
                    + e.getMessage());
            return false;
        } finally {
            // os is still null if opening the file failed, which closeQuietly skips.
            closeQuietly(os);
        }
    }

    public static boolean copyResource(File file, Resources resource, int rId) {
        InputStream is = null;
        try {
            is = resource.openRawResource(rId);
            return FontFileUtils.copyStream(file, is);
        } finally {
            // is is null when openRawResource throws; that exception is not caught and still
            // reaches the caller after this cleanup.
            closeQuietly(is);
        }
    }

    public static void closeQuietly(Closeable stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException e) {
            // Ignore
        }
    }
}
