/*
 * Serves an in-memory byte array to MediaPlayer as a MediaDataSource, reporting the array length
 * as the size and copying each requested range out of the array.
 */
package media.source;

import android.media.MediaDataSource;

public final class ByteArrayMediaDataSource extends MediaDataSource {
    public final byte[] bytes;

    public ByteArrayMediaDataSource(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public final synchronized void close() {
    }

    @Override
    public final synchronized long getSize() {
        return this.bytes.length;
    }

    @Override
    public final synchronized int readAt(long position, byte[] buffer, int offset, int size) {
        if (position >= this.bytes.length) {
            return -1;
        }
        // Shorten the read so it stops at the end of the array.
        long overflow = (position + size) - this.bytes.length;
        // Example: with 10 bytes, position 8 and size 5, overflow is 3, so 2 bytes are copied and
        // 2 is returned; position 10 returns -1, meaning end of data.
        if (overflow > 0) {
            size -= (int) overflow;
        }
        System.arraycopy(this.bytes, (int) position, buffer, offset, size);
        return size;
    }
}
