/*
 * Checks the audio sources with Robolectric's MediaPlayer and SoundPool shadows. It covers which
 * data source each source sets, how UrlSource moves a Player from one sound to the next, and that
 * BytesSource refuses the SoundPool player. It also checks how ByteArrayMediaDataSource clips
 * reads and how UrlSource decides equality.
 */
package media.source;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;

import player.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MediaSourceTest {
    private static final String URL = "https://example.org/anthem.mp3";

    @Test
    public void urlSourceSetsItsUrlOnTheMediaPlayer() {
        // The shadow MediaPlayer rejects data sources that have no registered media info, so the
        // URL is registered first.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo());
        MediaPlayer mediaPlayer = new MediaPlayer();
        new UrlSource(URL, false).applyTo(mediaPlayer);
        assertEquals(DataSource.toDataSource(URL), shadowOf(mediaPlayer).getDataSource());
    }

    @Test
    public void urlSourcePrepareReleasesThePlayerThenLoadsTheUrl() {
        SoundPool soundPool = new SoundPool.Builder().build();
        int[] loaded = new int[1];
        soundPool.setOnLoadCompleteListener((pool, sampleId, status) -> loaded[0] = sampleId);
        Player player = new Player(soundPool);
        // Preparing a second source on the same player must leave only the second one set.
        new UrlSource("/sdcard/first.ogg", true).prepare(player);
        UrlSource second = new UrlSource("/sdcard/second.ogg", true);
        second.prepare(player);
        assertEquals(second, player.source);
        // notifyPathLoaded fires the load-complete listener with the id SoundPool gave that path,
        // and that id must equal the player's soundId.
        shadowOf(soundPool).notifyPathLoaded("/sdcard/second.ogg", true);
        assertEquals(loaded[0], (int) player.soundId);
        player.release();
        assertNull(player.source);
        assertNull(player.soundId);
    }

    @Test
    public void bytesSourceHandsItsBytesToTheMediaPlayer() {
        BytesSource source = new BytesSource(new byte[] {1, 2, 3});
        // Bytes have no URL, so the data source object itself is the registration key.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source.dataSource), new ShadowMediaPlayer.MediaInfo());
        MediaPlayer mediaPlayer = new MediaPlayer();
        source.applyTo(mediaPlayer);
        assertEquals(DataSource.toDataSource(source.dataSource), shadowOf(mediaPlayer).getDataSource());
    }

    @Test
    public void bytesSourceRefusesTheLowLatencyPlayer() {
        assertThrows(IllegalStateException.class, () -> new BytesSource(new byte[1]).prepare(new Player(new SoundPool.Builder().build())));
    }

    @Test
    public void readAtIsClippedAtTheEndAndAnswersMinusOnePastIt() {
        ByteArrayMediaDataSource dataSource = new ByteArrayMediaDataSource(new byte[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9});
        byte[] buffer = new byte[6];
        // Reading 5 from offset 8 of 10 bytes is clipped to 2 and written from buffer index 1,
        // giving {0, 8, 9, 0, 0, 0}. Offset 10 is the end, so the next read answers -1.
        assertEquals(2, dataSource.readAt(8, buffer, 1, 5));
        assertArrayEquals(new byte[] {0, 8, 9, 0, 0, 0}, buffer);
        assertEquals(-1, dataSource.readAt(10, buffer, 0, 5));
    }

    @Test
    public void urlSourcesAreEqualByUrlAndIsLocal() {
        assertEquals(new UrlSource(URL, false), new UrlSource(URL, false));
        assertEquals(new UrlSource(URL, false).hashCode(), new UrlSource(URL, false).hashCode());
        // isLocal takes part in both equals and hashCode.
        assertNotEquals(new UrlSource(URL, false), new UrlSource(URL, true));
        assertNotEquals(new UrlSource(URL, false).hashCode(), new UrlSource(URL, true).hashCode());
        assertNotEquals(new UrlSource(URL, false), new UrlSource(URL + "?v=2", false));
    }
}
