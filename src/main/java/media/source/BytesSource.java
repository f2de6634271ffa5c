/*
 * Wraps a byte array as a media source: applyTo hands MediaPlayer a ByteArrayMediaDataSource over
 * that array, while prepare always throws, so this source works only on the MediaPlayer path.
 */
package media.source;

import android.media.MediaPlayer;

import java.util.Objects;

import player.Player;

public final class BytesSource implements MediaSource {
    public final ByteArrayMediaDataSource dataSource;

    public BytesSource(byte[] bytes) {
        this.dataSource = new ByteArrayMediaDataSource(bytes);
    }

    @Override
    public final void prepare(Player player) {
        throw new IllegalStateException("Bytes sources are not supported on LOW_LATENCY mode yet.");
    }

    @Override
    public final void applyTo(MediaPlayer mediaPlayer) {
        mediaPlayer.setDataSource(this.dataSource);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BytesSource)) {
            return false;
        }
        BytesSource bytesSource = (BytesSource) obj;
        // ByteArrayMediaDataSource declares no equals, so this compares data-source identity; two
        // BytesSource built from the same array are unequal because each one constructs its own
        // data source.
        if (!Objects.equals(this.dataSource, bytesSource.dataSource)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.dataSource.hashCode();
    }

    @Override
    public final String toString() {
        return "BytesSource(dataSource=" + this.dataSource + ")";
    }
}
