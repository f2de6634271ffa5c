/*
 * Shows both audio sources at work under Robolectric. Each is applied to a MediaPlayer, and the
 * shadow's recorded data source is compared with the expected one. The byte source's data source
 * is also read directly, and both sources are prepared for the SoundPool Player. Results are
 * printed, not asserted.
 */
package media.source;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;

import player.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Feeds a UrlSource and a BytesSource to a MediaPlayer and to the LOW_LATENCY Player. */
@RunWith(RobolectricTestRunner.class)
public class MediaExample {
    @Test
    public void run() throws Exception {
        UrlSource url = new UrlSource("https://example.org/speech.mp3", false);
        BytesSource bytes = new BytesSource("RIFF-audio".getBytes("US-ASCII"));
        // The host's part: Robolectric's MediaPlayer accepts only sources it has media info for.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url.url), new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(bytes.dataSource), new ShadowMediaPlayer.MediaInfo());

        MediaPlayer mediaPlayer = new MediaPlayer();
        url.applyTo(mediaPlayer);
        System.out.println(url + " applied: data source is the url: " + shadowOf(mediaPlayer).getDataSource().equals(DataSource.toDataSource(url.url)));
        // reset returns the player to idle, the only state in which a new data source can be set.
        mediaPlayer.reset();
        bytes.applyTo(mediaPlayer);
        System.out.println(bytes + " applied: data source is its bytes: " + shadowOf(mediaPlayer).getDataSource().equals(DataSource.toDataSource(bytes.dataSource)));
        byte[] buffer = new byte[8];
        // RIFF-audio is 10 bytes, so reading 8 from offset 6 is clipped to the 4 bytes "udio".
        // Reading at offset 10, the end, gives -1.
        int read = bytes.dataSource.readAt(6, buffer, 0, 8);
        System.out.println("size " + bytes.dataSource.getSize() + ", readAt(6, 8) read " + read + " bytes: "
                + new String(buffer, 0, read, "US-ASCII") + ", readAt(10) " + bytes.dataSource.readAt(10, buffer, 0, 8));

        Player player = new Player(new SoundPool.Builder().build());
        url.prepare(player);
        System.out.println("Player loaded " + player.source + " as sound " + player.soundId);
        // BytesSource refuses the SoundPool player with IllegalStateException, which is caught so
        // the run still finishes.
        try {
            bytes.prepare(player);
        } catch (IllegalStateException e) {
            System.out.println("BytesSource.prepare: " + e);
        }
    }
}
