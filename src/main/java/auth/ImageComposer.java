package auth;

import android.graphics.Bitmap;

import com.obvanix.pd.utils.BitmapWatermarker;

/**
 * BitmapWatermarker under the name the guest login uses: the guest's id and code drawn on the
 * picture it saves.
 */
public class ImageComposer extends BitmapWatermarker {
    public Bitmap compose(String id, Bitmap bitmap, String code, String appName) {
        return drawWatermark(id, bitmap, code, appName);
    }
}
