package com.obvanix.pd.UI.Base;

/**
 * Base of the dialog fragments of the other login/certification version; they share the
 * immersive-mode dialog behaviour of HideSystemUiDialogFragment.
 */
public abstract class BaseDialogFragment extends HideSystemUiDialogFragment {
}
