package auth;

import android.app.Activity;

import com.obvanix.pd.utils.WindowResizeHelper;

/**
 * WindowResizeHelper under the name the member page uses: keeps the page above the soft keyboard.
 */
public class PageTracker extends WindowResizeHelper {
    public PageTracker(Activity activity) {
        super(activity);
    }

    public static PageTracker getInstance(Activity activity) {
        return new PageTracker(activity);
    }

    public void track() {
        listenForLayoutChanges();
    }
}
