package androidx.core.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Stand-in for androidx.core's FileProvider, which Maven Central does not serve: only
 * getUriForFile, which names a file by a content URI of the given authority.
 */
public class FileProvider {
    public static Uri getUriForFile(Context context, String authority, File file) {
        if (context.getPackageManager().resolveContentProvider(authority, 0) == null) {
            throw new IllegalArgumentException("No provider for authority " + authority);
        }
        // Unlike androidx, files outside configured roots pass and keep absolute paths.
        return Uri.fromFile(file.getAbsoluteFile()).buildUpon().scheme("content").authority(authority).build();
    }
}
