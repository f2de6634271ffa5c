/*
 * Drives every channel method once against a Robolectric MainActivity and prints what comes back,
 * so the behaviour is read from the output rather than asserted. Before the calls, the run writes
 * a fake apk and a notes file and points the app's sourceDir at the apk. It then answers the
 * pending pick by registering a document stream and feeding a RESULT_OK result back to the
 * activity.
 */
package io.cedec.anc.peoples_voice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.Uri;

import callback.Result;
import channel.MethodChannel;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Plays the app's Dart side: starts MainActivity and sends each channel call, printing the answers. */
@RunWith(RobolectricTestRunner.class)
public class AppExample {
    private MainActivity activity;

    /**
     * Each printed line starts with the method and its arguments, for example "installApk {} -> ",
     * followed by the answer or the error code and message.
     */
    private void call(String channel, String method, Map<String, ?> arguments) {
        String asked = method + " " + arguments + " -> ";
        new MethodChannel(channel).invokeMethod(method, arguments, new Result() {
            public void success(Object result) {
                System.out.println(asked + result);
            }

            public void error(String errorCode, String errorMessage, Object errorDetails) {
                System.out.println(asked + "error " + errorCode + ": " + errorMessage);
            }

            public void notImplemented() {
                System.out.println(asked + "notImplemented");
            }
        });
        // This pops the oldest intent the activity started, so each call reports the first
        // activity it started. A chooser's inner intent is taken from EXTRA_INTENT so that its
        // data and extras are the ones shown.
        Intent intent = shadowOf(this.activity).getNextStartedActivity();
        if (intent != null) {
            Intent sent = intent.hasExtra(Intent.EXTRA_INTENT) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
            System.out.println("   started " + intent.getAction() + " " + sent + " data " + sent.getData() + " " + sent.getExtras());
        }
    }

    @Test
    public void run() throws Exception {
        this.activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String install = MainActivity.INSTALL_CHANNEL;
        String share = MainActivity.SHARE_CHANNEL;
        File apk = new File(this.activity.getFilesDir(), "update.apk");
        // The file is 4096 zero bytes, above the 1023 bytes that MainActivityTest expects
        // prepareShareableApk to refuse with NO_APK.
        Files.write(apk.toPath(), new byte[4096]);
        File notes = new File(this.activity.getFilesDir(), "notes.txt");
        Files.write(notes.toPath(), "Town hall on Friday".getBytes(StandardCharsets.UTF_8));
        // prepareShareableApk copies from sourceDir, so the fake apk has to be set there before
        // that call.
        this.activity.getApplicationInfo().sourceDir = apk.getPath();

        call(install, "installApk", Map.of("path", apk.getPath()));
        // The tests expect a missing file to print false and an empty map to print error NO_PATH.
        call(install, "installApk", Map.of("path", "/nowhere/missing.apk"));
        call(install, "installApk", Map.of());
        call(share, "ensureBluetooth", Map.of());
        // From here on the adapter is on, so the second ensureBluetooth prints true and starts
        // nothing.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        call(share, "ensureBluetooth", Map.of());
        call(share, "openBluetoothSettings", Map.of());
        call(share, "shareBluetooth", Map.of("path", notes.getPath(), "mime", "text/plain"));
        call(share, "prepareShareableApk", Map.of());
        call(share, "shareContent", Map.of("text", "Vote on Sunday"));
        call(share, "shareContent", Map.of("path", notes.getPath(), "package", "org.mail"));
        // Nothing prints yet: the answer waits in pendingResult until the result below arrives.
        call(share, "pickJsonText", Map.of());
        Uri document = Uri.parse("content://documents/ballot.json");
        shadowOf(this.activity.getContentResolver()).registerInputStream(document, new ByteArrayInputStream("{\"ballot\":[1,2]}".getBytes(StandardCharsets.UTF_8)));
        // Passing back the picker's own intent gives onActivityResult its request code, and the
        // waiting call then prints the JSON text.
        shadowOf(this.activity).receiveResult(shadowOf(this.activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(document));
        call(share, "deleteEverything", Map.of());
    }
}
