/*
 * Abstract touch listener that also receives XToastBuilder's onShow call on every show.
 */
package com.obvanix.pd.UI.xToast;

import android.view.View;

public abstract class ToastShowListener implements View.OnTouchListener {

    public abstract void onShow(XToastBuilder toast);


}
