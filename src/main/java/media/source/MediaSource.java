/*
 * Lets one audio source feed either the SoundPool Player or a MediaPlayer.
 */
package media.source;

import android.media.MediaPlayer;

import player.Player;

/** A source for the audio player: prepare feeds the LOW_LATENCY Player, applyTo a MediaPlayer. */
public interface MediaSource {
    void prepare(Player player);

    void applyTo(MediaPlayer mediaPlayer);
}
