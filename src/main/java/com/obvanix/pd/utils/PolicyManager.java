package com.obvanix.pd.utils;

import auth.PolicyDialog;

/**
 * The privacy consent under the name SavedAccountLoginDialog uses; the dialog is auth.PolicyDialog.
 */
public class PolicyManager {
    public static PolicyDialog getInstance() {
        return PolicyDialog.getInstance();
    }
}
