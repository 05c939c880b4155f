package auth;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.obvanix.utils.LogUtils.PDLog;

/**
 * The file path behind a picked file's URI, or null when the provider gives none.
 */
public class FilePathResolver {
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        } catch (Exception e) {
            PDLog.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }
}
