/*
 * Gives each of the two channel names its own BridgeHandler built around this activity. Files
 * become FileProvider content URIs through toContentUri. When the document pick that pickJsonText
 * started returns, onActivityResult answers the Result left waiting in pendingResult with the
 * document's text.
 */
package io.cedec.anc.peoples_voice;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import channel.MethodChannel;

import callback.Result;

import platform.bridge.BridgeHandler;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The app's start. It sets the handlers of the two channels that the Dart side calls, names files
 * by their FileProvider content URIs and answers the document pick that pickJsonText opens.
 */
public class MainActivity extends Activity {
    /**
     * Both test classes read these names, so a change here reaches them as well.
     */
    public static final String INSTALL_CHANNEL = "io.cedec.anc.peoples_voice/install";
    public static final String SHARE_CHANNEL = "io.cedec.anc.peoples_voice/share";

    // The pickJsonText call that waits for the picker; null while no picker is open.
    public Result pendingResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new MethodChannel(INSTALL_CHANNEL).setMethodCallHandler(new BridgeHandler(this, 0));
        new MethodChannel(SHARE_CHANNEL).setMethodCallHandler(new BridgeHandler(this, 1));
    }

    // The content URI of an existing file, or null when there is no file or the provider refuses it.
    public Uri toContentUri(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        try {
            return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for 4901, the code the picker is started with, is answered, and only while
        // a call is still waiting; any other result passes through.
        if (requestCode != 4901 || this.pendingResult == null) {
            return;
        }
        // The field is cleared before answering, so each waiting Result is answered exactly once.
        Result result = this.pendingResult;
        this.pendingResult = null;
        // A cancelled pick answers null.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            result.success(null);
            return;
        }
        // The whole document is read into memory and decoded as UTF-8, with malformed bytes
        // becoming replacement characters. Any failure answers READ_FAIL with the exception's
        // message.
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            result.success(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            result.error("READ_FAIL", e.getMessage(), null);
        }
    }
}
