/*
 * Media source for a URL or path string plus an isLocal flag: prepare releases the given player
 * and then hands itself to it through setSource, while applyTo passes the url string to
 * MediaPlayer.setDataSource. Equality and hashing both use url and isLocal, so url must be
 * non-null.
 */
package media.source;

import android.media.MediaPlayer;

import player.Player;

public final class UrlSource implements MediaSource {
    public final boolean isLocal;
    public final String url;

    public UrlSource(String url, boolean isLocal) {
        this.url = url;
        this.isLocal = isLocal;
    }

    @Override
    public final void prepare(Player player) {
        player.release();
        player.setSource(this);
    }

    @Override
    public final void applyTo(MediaPlayer mediaPlayer) {
        try {
            mediaPlayer.setDataSource(this.url);
        } catch (Throwable e) {
            // setDataSource declares checked exceptions; they are rethrown unchanged rather than
            // wrapped, so callers see the original exception type.
            throw sneakyThrow(e);
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UrlSource)) {
            return false;
        }
        UrlSource urlSource = (UrlSource) obj;
        if (!this.url.equals(urlSource.url) || this.isLocal != urlSource.isLocal) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return Boolean.hashCode(this.isLocal) + (this.url.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "UrlSource(url=" + this.url + ", isLocal=" + this.isLocal + ")";
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates as is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
