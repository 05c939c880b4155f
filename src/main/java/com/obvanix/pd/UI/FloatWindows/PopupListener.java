package com.obvanix.pd.UI.FloatWindows;

/**
 * Told when a bubble popup of the float window closes.
 */
public interface PopupListener {
    void onPopupClosed();
}
