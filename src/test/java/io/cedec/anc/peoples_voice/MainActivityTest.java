/*
 * Checks each channel method of MainActivity under Robolectric. Every test gets a fresh activity
 * whose onCreate registers the handlers. The call helper builds the argument map and sends it
 * through MethodChannel, and the test then reads the answer captured in Answer and the intent the
 * call started. Bluetooth state, the apk's sourceDir, resolvable activities and content streams
 * are set through Robolectric shadows before a call, and pick results are fed back with
 * receiveResult.
 */
package io.cedec.anc.peoples_voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import callback.Result;
import channel.MethodChannel;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    /**
     * Records how a call was answered. answered stays false while a call is still pending, which
     * the pick tests check. error keeps only the code, so tests compare codes and never messages.
     */
    static final class Answer implements Result {
        Object value;
        String code;
        boolean answered;
        boolean notImplemented;

        public void success(Object result) {
            this.value = result;
            this.answered = true;
        }

        public void error(String errorCode, String errorMessage, Object errorDetails) {
            this.code = errorCode;
            this.answered = true;
        }

        public void notImplemented() {
            this.notImplemented = true;
            this.answered = true;
        }
    }

    @Before
    public void start() {
        // setup runs onCreate, which registers both handlers for this activity in MethodChannel's
        // static map, replacing those of the previous test's activity.
        this.activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Arguments come as key, value pairs: ("path", "/a", "mime", "x") gives {path=/a, mime=x}. An
     * odd count throws ArrayIndexOutOfBoundsException on the last key. No pairs give an empty map,
     * so every lookup answers null.
     */
    private Answer call(String channel, String method, String... keysAndValues) {
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        Answer answer = new Answer();
        new MethodChannel(channel).invokeMethod(method, arguments, answer);
        return answer;
    }

    private Answer share(String method, String... keysAndValues) {
        return call(MainActivity.SHARE_CHANNEL, method, keysAndValues);
    }

    /**
     * Pops the oldest intent the activity started, or null when none is left, so successive checks
     * see intents in start order.
     */
    private Intent started() {
        return shadowOf(this.activity).getNextStartedActivity();
    }

    /**
     * Writes size zero bytes, so a test only needs to pick a length, such as 2048 or 1023 for the
     * apk checks.
     */
    private File file(File dir, String name, int size) throws IOException {
        File file = new File(dir, name);
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    /**
     * This sets the state that the next ensureBluetooth or shareBluetooth call reads.
     */
    private void bluetooth(boolean enabled) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(enabled);
    }

    @Test
    public void installApkOpensThePackageInstallerOnTheApksContentUri() throws IOException {
        File apk = file(this.activity.getFilesDir(), "update.apk", 10);
        Answer answer = call(MainActivity.INSTALL_CHANNEL, "installApk", "path", apk.getPath());
        assertEquals(Boolean.TRUE, answer.value);
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("content", intent.getData().getScheme());
        // The expected URI comes from toContentUri itself, so the installer must get exactly the
        // authority and path the activity builds.
        assertEquals(this.activity.toContentUri(apk.getPath()), intent.getData());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // A missing file answers false, not an error.
        assertEquals(Boolean.FALSE, call(MainActivity.INSTALL_CHANNEL, "installApk", "path", apk.getPath() + ".gone").value);
    }

    @Test
    public void ensureBluetoothAnswersTheAdaptersStateAndAsksToEnableIt() {
        bluetooth(true);
        assertEquals(Boolean.TRUE, share("ensureBluetooth").value);
        // With the adapter on, no enable request is started.
        assertNull(started());
        bluetooth(false);
        assertEquals(Boolean.FALSE, share("ensureBluetooth").value);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, started().getAction());
        // A device without Bluetooth support answers false as well.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        assertEquals(Boolean.FALSE, share("ensureBluetooth").value);
    }

    @Test
    public void openBluetoothSettingsOpensTheSettingsScreen() {
        assertEquals(Boolean.TRUE, share("openBluetoothSettings").value);
        assertEquals("android.settings.BLUETOOTH_SETTINGS", started().getAction());
    }

    @Test
    public void shareBluetoothSendsTheFilesContentUriToTheBluetoothShareActivity() throws IOException {
        File photo = file(this.activity.getFilesDir(), "photo.jpg", 10);
        bluetooth(true);
        assertEquals(Boolean.TRUE, share("shareBluetooth", "path", photo.getPath(), "mime", "image/jpeg").value);
        Intent intent = started();
        // The file goes straight to the Bluetooth app's OPP launcher rather than through a
        // chooser.
        assertEquals(new ComponentName("com.android.bluetooth", "com.android.bluetooth.opp.BluetoothOppLauncherActivity"), intent.getComponent());
        assertEquals(this.activity.toContentUri(photo.getPath()), intent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("image/jpeg", intent.getType());
        assertEquals(Boolean.FALSE, share("shareBluetooth", "path", photo.getPath() + ".gone").value);
        bluetooth(false);
        // With the adapter off, the share answers false and asks to enable Bluetooth instead.
        assertEquals(Boolean.FALSE, share("shareBluetooth", "path", photo.getPath()).value);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, started().getAction());
    }

    @Test
    public void prepareShareableApkCopiesTheInstalledApkOverAStaleCopy() throws IOException {
        // sourceDir stands for the installed apk, and its 2048 bytes are what the copy must match.
        this.activity.getApplicationInfo().sourceDir = file(this.activity.getFilesDir(), "base.apk", 2048).getPath();
        // A stale 5-byte file already sits under the default name. The answer must be that file's
        // absolute path and its length must become 2048, so an existing copy is overwritten, not
        // kept.
        File stale = file(this.activity.getCacheDir(), "civic-forum.apk", 5);
        Answer answer = share("prepareShareableApk");
        assertEquals(stale.getAbsolutePath(), answer.value);
        assertEquals(2048, stale.length());
    }

    @Test
    public void shareContentSharesTextThroughAChooserOrAFileStraightToAPackage() throws IOException {
        // Text with no package is wrapped as an ACTION_SEND intent inside a chooser's
        // EXTRA_INTENT.
        assertEquals(Boolean.TRUE, share("shareContent", "text", "Join us", "subject", "Meeting").value);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Join us", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Meeting", send.getStringExtra(Intent.EXTRA_SUBJECT));

        File poster = file(this.activity.getFilesDir(), "poster.pdf", 10);
        // A path plus a package sends straight to that package, with the file's content URI as
        // EXTRA_STREAM and no text extra.
        assertEquals(Boolean.TRUE, share("shareContent", "path", poster.getPath(), "mime", "application/pdf", "package", "org.mail").value);
        Intent direct = started();
        assertEquals("org.mail", direct.getPackage());
        assertEquals(this.activity.toContentUri(poster.getPath()), direct.getParcelableExtra(Intent.EXTRA_STREAM));
        assertFalse(direct.hasExtra(Intent.EXTRA_TEXT));
        assertEquals(Boolean.FALSE, share("shareContent", "path", poster.getPath() + ".gone").value);

        // A package that is not installed falls back to a chooser over every app.
        ComponentName chooserActivity = new ComponentName("android", "ChooserActivity");
        // With checkActivities(true), starting an intent that no registered activity resolves
        // throws ActivityNotFoundException, so the send to org.absent fails. The chooser activity
        // is registered first so that the fallback can start.
        shadowOf(this.activity.getPackageManager()).addActivityIfNotPresent(chooserActivity);
        IntentFilter chooserFilter = new IntentFilter(Intent.ACTION_CHOOSER);
        chooserFilter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(this.activity.getPackageManager()).addIntentFilterForActivity(chooserActivity, chooserFilter);
        shadowOf(this.activity.getApplication()).checkActivities(true);
        assertEquals(Boolean.TRUE, share("shareContent", "text", "Join us", "package", "org.absent").value);
        Intent fallback = started();
        assertEquals(Intent.ACTION_CHOOSER, fallback.getAction());
        // The inner intent has no package, so every app is offered.
        assertNull(((Intent) fallback.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
    }

    @Test
    public void pickJsonTextAnswersWithThePickedDocumentsText() {
        Answer answer = share("pickJsonText");
        // The call stays pending until the picker returns.
        assertFalse(answer.answered);
        ShadowActivity.IntentForResult picker = shadowOf(this.activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        // 4901 is the request code onActivityResult waits for.
        assertEquals(4901, picker.requestCode);
        // A second pick while one is pending answers BUSY at once. The first call keeps waiting,
        // as the answer below shows.
        assertEquals("BUSY", share("pickJsonText").code);

        Uri document = Uri.parse("content://documents/votes.json");
        // The shadow resolver hands this stream to openInputStream for that URI.
        shadowOf(this.activity.getContentResolver()).registerInputStream(document, new ByteArrayInputStream("{\"votes\":3}".getBytes(StandardCharsets.UTF_8)));
        shadowOf(this.activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(document));
        assertEquals("{\"votes\":3}", answer.value);
        assertNull(this.activity.pendingResult);
    }

    @Test
    public void pickJsonTextAnswersNullWhenCancelledAndPickFailWhenNoPickerStarts() {
        Answer cancelled = share("pickJsonText");
        // A cancel with null data answers null instead of leaving the call pending.
        shadowOf(this.activity).receiveResult(shadowOf(this.activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.answered);
        assertNull(cancelled.value);

        // With no activity able to take the picker intent, starting it throws. The test expects
        // PICK_FAIL and pendingResult left null.
        shadowOf(this.activity.getApplication()).checkActivities(true);
        assertEquals("PICK_FAIL", share("pickJsonText").code);
        assertNull(this.activity.pendingResult);
    }

    @Test
    public void errorsAndUnknownMethods() throws IOException {
        // A missing path answers NO_PATH, and a method sent on the other channel answers
        // notImplemented.
        assertEquals("NO_PATH", call(MainActivity.INSTALL_CHANNEL, "installApk").code);
        assertEquals("NO_PATH", share("shareBluetooth").code);
        assertTrue(call(MainActivity.INSTALL_CHANNEL, "shareContent").notImplemented);
        assertTrue(share("installApk").notImplemented);

        this.activity.getApplicationInfo().sourceDir = file(this.activity.getFilesDir(), "base.apk", 2048).getPath();
        // A fileName containing .. answers NO_APK, and nothing is written above the cache dir.
        assertEquals("NO_APK", share("prepareShareableApk", "fileName", "../escape.apk").code);
        assertFalse(new File(this.activity.getCacheDir().getParentFile(), "escape.apk").exists());
        // 1023 bytes is refused while 2048 passed above, so apks below some size between the two
        // are rejected.
        this.activity.getApplicationInfo().sourceDir = file(this.activity.getFilesDir(), "base.apk", 1023).getPath();
        assertEquals("NO_APK", share("prepareShareableApk", "fileName", "small.apk").code);
    }
}
