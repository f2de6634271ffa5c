/*
 * Keeps one SoundPool sound at a time: setSource loads a url, and release unloads it and clears
 * both fields.
 */
package player;

import android.media.SoundPool;

import media.source.UrlSource;

/** The LOW_LATENCY player: it loads a source's url into a SoundPool. */
public final class Player {
    public final SoundPool soundPool;
    // The source last set and the SoundPool id of its sound; both null once released.
    public UrlSource source;
    public Integer soundId;

    public Player(SoundPool soundPool) {
        this.soundPool = soundPool;
    }

    public void setSource(UrlSource source) {
        this.source = source;
        // load gives the id at once. The sound finishes loading later, which the pool signals
        // through its load-complete listener.
        this.soundId = this.soundPool.load(source.url, 1);
    }

    public void release() {
        if (this.soundId != null) {
            this.soundPool.unload(this.soundId);
        }
        this.soundId = null;
        this.source = null;
    }
}
