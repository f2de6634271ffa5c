/*
 * Answers platform-channel method calls on behalf of the activity, replying through a Result. An
 * instance built with kind 0 only installs an APK from a file path; any other kind dispatches by
 * method name to Bluetooth checks, Bluetooth or general sharing of a file or text, copying the
 * app's own APK into the cache for sharing, and opening a document picker. Device and
 * activity-start failures in the install, Bluetooth and share branches are reported as
 * success(false); errors are reserved for missing arguments, a failed APK preparation and the
 * picker. The picker parks its Result in the activity's pendingResult instead of replying, which
 * blocks further picks while that field is set.
 */
package platform.bridge;

import android.bluetooth.BluetoothAdapter;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import channel.MethodCall;
import channel.MethodHandler;

import io.cedec.anc.peoples_voice.MainActivity;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;

import kotlin.io.ConstantsKt;
import kotlin.io.FilesKt;
import kotlin.text.StringsKt;

import callback.Result;

public final class BridgeHandler implements MethodHandler {

    // 0 handles APK installation; any other value handles sharing, Bluetooth and file picking.
    public final int kind;
    /**
     * Serves as the Context for FileProvider, intents and URI grants, converts paths through
     * toContentUri, and holds the pendingResult shared with the picker.
     */
    public final MainActivity activity;

    public BridgeHandler(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void handle(MethodCall methodCall, Result result) {
        switch (this.kind) {
            case 0: {
                String method = methodCall.method;
                if (!method.equals("installApk")) {
                    result.notImplemented();
                    return;
                }
                // A missing path argument is an error, but a path to a file that does not exist is
                // answered as success(false), because started stays false.
                String apkPath = (String) methodCall.argument("path");
                if (apkPath == null) {
                    result.error("NO_PATH", "APK path required", null);
                    return;
                }
                boolean started = false;
                // Any exception from FileProvider or startActivity is printed and also ends as
                // success(false); true only means the install activity was started.
                try {
                    File file = new File(apkPath);
                    if (file.exists()) {
                        Intent intent = new Intent("android.intent.action.VIEW");
                        // The authority is the package name plus ".fileprovider" and must match
                        // the provider the app declares; FileProvider throws
                        // IllegalArgumentException for files outside its configured paths.
                        Uri uri = FileProvider.getUriForFile(this.activity, this.activity.getApplicationContext().getPackageName() + ".fileprovider", file);
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        // The read grant lets the installer open the content URI.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.activity.startActivity(intent);
                        started = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                result.success(Boolean.valueOf(started));
                return;
            }
            default: {
                String method = methodCall.method;
                // Dispatch switches on the string hash first and then confirms with equals, so a
                // method whose hash collides with a case but whose name differs still falls to
                // notImplemented.
                switch (method.hashCode()) {
                    case -980931568:
                        if (method.equals("ensureBluetooth")) {
                            // A null default adapter means the device has no Bluetooth, which is
                            // reported as false rather than as an error.
                            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                            if (adapter == null) {
                                result.success(Boolean.FALSE);
                                return;
                            }
                            if (adapter.isEnabled()) {
                                result.success(Boolean.TRUE);
                                return;
                            }
                            // The enable request is fire-and-forget: the reply is false even when
                            // the prompt opens, since the adapter is not on yet; a later call
                            // answers true once it is enabled.
                            try {
                                this.activity.startActivity(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"));
                            } catch (Exception ignored) {
                            }
                            result.success(Boolean.FALSE);
                            return;
                        }
                        result.notImplemented();
                        return;
                    case -903509049:
                        // True only when the settings activity started without throwing.
                        if (method.equals("openBluetoothSettings")) {
                            try {
                                this.activity.startActivity(new Intent("android.settings.BLUETOOTH_SETTINGS"));
                                result.success(Boolean.TRUE);
                                return;
                            } catch (Exception e) {
                                result.success(Boolean.FALSE);
                                return;
                            }
                        }
                        result.notImplemented();
                        return;
                    case -506856049:
                        if (method.equals("shareBluetooth")) {
                            String path = (String) methodCall.argument("path");
                            String mime = (String) methodCall.argument("mime");
                            if (mime == null) {
                                mime = "*/*";
                            }
                            String subject = (String) methodCall.argument("subject");
                            if (subject == null) {
                                subject = "Civic Forum";
                            }
                            if (path == null) {
                                result.error("NO_PATH", "File path required", null);
                                return;
                            }
                            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                            if (adapter == null) {
                                result.success(Boolean.FALSE);
                                return;
                            }
                            // A disabled adapter triggers the same enable prompt as
                            // ensureBluetooth and answers false without attempting the transfer.
                            if (!adapter.isEnabled()) {
                                try {
                                    this.activity.startActivity(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"));
                                } catch (Exception ignored) {
                                }
                                result.success(Boolean.FALSE);
                                return;
                            }
                            // A path that cannot be turned into a content URI answers false.
                            Uri contentUri = this.activity.toContentUri(path);
                            if (contentUri == null) {
                                result.success(Boolean.FALSE);
                                return;
                            }
                            // Discovery is stopped before the transfer starts; any exception from
                            // this step is ignored so the share still goes ahead.
                            try {
                                if (adapter.isDiscovering()) {
                                    adapter.cancelDiscovery();
                                }
                            } catch (Exception ignored) {
                            }
                            // Try the system Bluetooth share activities directly, then fall back to a chooser.
                            boolean shared = false;
                            // The two components are tried in order; the first whose startActivity
                            // does not throw wins and breaks out with shared true, and a failure
                            // moves on to the next one.
                            Iterator<ComponentName> it = Arrays.asList(new ComponentName[]{new ComponentName("com.android.bluetooth", "com.android.bluetooth.opp.BluetoothOppLauncherActivity"), new ComponentName("com.android.bluetooth", "com.android.bluetooth.opp.BluetoothOppBtEnableActivity")}).iterator();
                            while (true) {
                                if (it.hasNext()) {
                                    ComponentName componentName = it.next();
                                    try {
                                        Intent intent = new Intent("android.intent.action.SEND");
                                        intent.setComponent(componentName);
                                        intent.setPackage(componentName.getPackageName());
                                        intent.setType(mime);
                                        intent.putExtra("android.intent.extra.STREAM", contentUri);
                                        intent.putExtra("android.intent.extra.SUBJECT", subject);
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        intent.setClipData(ClipData.newRawUri("civic_forum", contentUri));
                                        // Besides the flag and ClipData on the intent, read access
                                        // is granted directly to the component's package so it can
                                        // open the URI.
                                        this.activity.grantUriPermission(componentName.getPackageName(), contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        this.activity.startActivity(intent);
                                        shared = true;
                                        break;
                                    } catch (Exception ignored) {
                                    }
                                } else {
                                    // Once both components have failed, a plain SEND chooser
                                    // without a component is tried; either branch breaks out, so
                                    // the loop runs at most three start attempts.
                                    try {
                                        Intent intent = new Intent("android.intent.action.SEND");
                                        intent.setType(mime);
                                        intent.putExtra("android.intent.extra.STREAM", contentUri);
                                        intent.putExtra("android.intent.extra.SUBJECT", subject);
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        this.activity.startActivity(Intent.createChooser(intent, "Share via Bluetooth"));
                                        shared = true;
                                    } catch (Exception ignored) {
                                    }
                                    break;
                                }
                            }
                            if (shared) {
                                result.success(Boolean.TRUE);
                                return;
                            } else {
                                result.success(Boolean.FALSE);
                                return;
                            }
                        }
                        result.notImplemented();
                        return;
                    case 120400970:
                        if (method.equals("prepareShareableApk")) {
                            // Holds the requested file name, then the prepared APK path or null.
                            String apkPath = (String) methodCall.argument("fileName");
                            if (apkPath == null) {
                                apkPath = "civic-forum.apk";
                            }
                            try {
                                File sourceApk = new File(this.activity.getApplicationInfo().sourceDir);
                                // A source APK that is missing or under 1024 bytes is treated as
                                // unusable and yields the NO_APK error.
                                if (!sourceApk.exists() || sourceApk.length() < 1024) {
                                    apkPath = null;
                                } else {
                                    File cacheDir = this.activity.getCacheDir();
                                    // The requested file name is resolved under the cache
                                    // directory, and isWithin rejects names that canonicalize
                                    // outside it, such as "../x.apk", which also ends as NO_APK.
                                    File cachedApk = new File(cacheDir, apkPath);
                                    boolean valid = true;
                                    if (!isWithin(cacheDir, cachedApk)) {
                                        apkPath = null;
                                    } else if (cachedApk.exists() && cachedApk.length() == sourceApk.length()) {
                                        apkPath = cachedApk.getAbsolutePath();
                                    } else {
                                        FilesKt.copyTo(sourceApk, cachedApk, true, ConstantsKt.DEFAULT_BUFFER_SIZE);
                                        // The copy is checked again after writing; a missing or
                                        // under-1024-byte result becomes null and therefore the
                                        // NO_APK error.
                                        if (!cachedApk.exists() || cachedApk.length() < 1024) {
                                            valid = false;
                                        }
                                        apkPath = valid ? cachedApk.getAbsolutePath() : null;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                apkPath = null;
                            }
                            if (apkPath != null) {
                                result.success(apkPath);
                                return;
                            } else {
                                result.error("NO_APK", "Could not prepare APK for sharing", null);
                                return;
                            }
                        }
                        result.notImplemented();
                        return;
                    case 533312410:
                        if (method.equals("shareContent")) {
                            // text defaults to empty and mime to text/plain; mime is only applied
                            // when a file path is given.
                            String text = (String) methodCall.argument("text");
                            if (text == null) {
                                text = "";
                            }
                            String path = (String) methodCall.argument("path");
                            String mime = (String) methodCall.argument("mime");
                            if (mime == null) {
                                mime = "text/plain";
                            }
                            String subject = (String) methodCall.argument("subject");
                            if (subject == null) {
                                subject = "Civic Forum";
                            }
                            String targetPackage = (String) methodCall.argument("package");
                            // The labeled block lets a failed URI conversion jump past the starts,
                            // so shared stays false and the reply is success(false).
                            boolean shared = false;
                            share:
                            try {
                                Intent intent = new Intent("android.intent.action.SEND");
                                // A null or blank path shares text only, with type text/plain
                                // whatever mime was passed.
                                if (path == null || StringsKt.isBlank(path)) {
                                    intent.setType("text/plain");
                                    intent.putExtra("android.intent.extra.TEXT", text);
                                } else {
                                    Uri contentUri = this.activity.toContentUri(path);
                                    if (contentUri == null) {
                                        break share;
                                    }
                                    intent.setType(mime);
                                    intent.putExtra("android.intent.extra.STREAM", contentUri);
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    // The ClipData carries the read grant with the intent to
                                    // whichever app receives it; a named target package
                                    // additionally gets an explicit grant below.
                                    intent.setClipData(ClipData.newRawUri("civic_forum", contentUri));
                                    // Text is attached next to the file only when it is not blank.
                                    if (!StringsKt.isBlank(text)) {
                                        intent.putExtra("android.intent.extra.TEXT", text);
                                    }
                                    if (targetPackage != null && !StringsKt.isBlank(targetPackage)) {
                                        this.activity.grantUriPermission(targetPackage, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    }
                                }
                                intent.putExtra("android.intent.extra.SUBJECT", subject);
                                // A new task, as in the install path.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                if (targetPackage != null && !StringsKt.isBlank(targetPackage)) {
                                    intent.setPackage(targetPackage);
                                    // If the named package cannot be started, a chooser over all
                                    // apps is tried instead; an exception there ends as false.
                                    try {
                                        this.activity.startActivity(intent);
                                    } catch (Exception ignored) {
                                        intent.setPackage(null);
                                        this.activity.startActivity(Intent.createChooser(intent, subject));
                                    }
                                } else {
                                    this.activity.startActivity(Intent.createChooser(intent, subject));
                                }
                                // shared being true only means an activity start did not throw,
                                // not that the user completed the share.
                                shared = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            result.success(Boolean.valueOf(shared));
                            return;
                        }
                        result.notImplemented();
                        return;
                    case 1856644470:
                        if (method.equals("pickJsonText")) {
                            // Only one picker may be open; while pendingResult is non-null every
                            // further call gets BUSY.
                            if (this.activity.pendingResult != null) {
                                result.error("BUSY", "Picker already open", null);
                                return;
                            }
                            this.activity.pendingResult = result;
                            try {
                                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                                intent.addCategory("android.intent.category.OPENABLE");
                                intent.setType("*/*");
                                intent.putExtra("android.intent.extra.MIME_TYPES", new String[]{"application/json", "text/plain", "text/*", "*/*"});
                                // No reply is sent here; the stored pendingResult is answered
                                // later with the picker outcome.
                                this.activity.startActivityForResult(intent, 4901);
                                return;
                            } catch (Exception e) {
                                // pendingResult is cleared before replying with the error, so a
                                // failed launch does not leave later picks stuck on BUSY.
                                this.activity.pendingResult = null;
                                result.error("PICK_FAIL", e.getMessage(), null);
                                return;
                            }
                        }
                        result.notImplemented();
                        return;
                    default:
                        result.notImplemented();
                        return;
                }
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symlinks before comparing. The appended separator keeps a
     * sibling such as "/data/cache2/a" from matching base "/data/cache", and base itself returns
     * false because its path lacks the trailing separator.
     */
    private static boolean isWithin(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.startsWith(prefix);
    }
}
