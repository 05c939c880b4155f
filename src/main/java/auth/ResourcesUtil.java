/*
 * Looks up resource ids by name at run time through Resources.getIdentifier, using a Resources
 * object and package name held in static fields. init must run with a context before the typed
 * getters, since only getLayoutId fills those fields itself, from its context argument. Each
 * getter returns 0 when no resource of that name and type exists; OneClickLoginManager checks for
 * 0 to fall back to its default URLs.
 */
package auth;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obvanix.utils.LogUtils.PDLog;

import java.io.InputStream;

public class ResourcesUtil {

    private static Resources resources;
    private static String packageName;

    public static int getAnimId(String name) {
        return resources.getIdentifier(name,"anim",packageName);
    }

    public static int getLayoutId(String name,Context context){
        // The lazy fill lets layout lookups work even when init was never called, as long as a
        // context is passed; it takes the application context's resources and package.
        if(resources == null || packageName == null){
            PDLog.e("mResources or mPackageName is null");
            if(context != null){
                resources = context.getApplicationContext().getResources();
                packageName = context.getApplicationContext().getPackageName();
            }else{
                PDLog.e("set mResources or mPackageName error context is null!");
            }
        }
        return resources.getIdentifier(name, "layout", packageName);
    }

    public static Bitmap decodeRawBitmap(Context ctx, int rawId) {
        Bitmap bmp;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 stores two bytes per pixel instead of four and has no alpha channel, so an image
        // decoded here loses any transparency.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        InputStream is = ctx.getResources().openRawResource(rawId);
        bmp = BitmapFactory.decodeStream(is, null, opt);
        return bmp;
    }



    public static void init(Context context){
        if(context != null)
        {
            packageName = context.getApplicationContext().getPackageName();
            resources = context.getApplicationContext().getResources();
        }else{
            PDLog.e( "ResourcesUtil init context is null");
        }

    }
    /*
     * Get colors label
     */
    public static int getColorId(String name)
    {
        return resources.getIdentifier(name,"color",packageName);
    }

    /*
     * Get dimens label
     */
    public static int getDimenId(String name)

    {
        return resources.getIdentifier(name,"dimen",packageName);
    }
    /*
     * Get drawable label
     */
    public static int getDrawableId(String name)
    {
        return resources.getIdentifier(name,"drawable",packageName);
    }
    /*
     * Get view id
     */
    public static int getViewId(String name)
    {
        return resources.getIdentifier(name,"id",packageName);
    }
    /*
     * Get strings
     */
    public static int getStringId(String name)
    {
        return resources.getIdentifier(name,"string",packageName);
    }
    /*
     * Get style
     */
    public static int getStyleId(String name)
    {
        return resources.getIdentifier(name,"style",packageName);
    }
}
