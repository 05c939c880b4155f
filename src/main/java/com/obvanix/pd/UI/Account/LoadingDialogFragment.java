/*
 * Shows a full-screen loading dialog. newInstance attaches the arguments and a loading style;
 * onAttach keeps the activity, which onCreateView then uses to resolve the layout. onCreateView
 * inflates the layout and calls the parent's bindViews, showContent and disableBackKey. onResume
 * sizes the dialog window from two dimension resources.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvanix.pd.utils.ResourceUtils;

/**
 * 加载框的对话情况
 */
public class LoadingDialogFragment extends LoadingDialogFragment2 {
    private Activity activity;

    public static LoadingDialogFragment newInstance(Bundle args) {
        LoadingDialogFragment pfragment = new LoadingDialogFragment();
        pfragment.setArguments(args);
        // Style 0 is DialogFragment.STYLE_NORMAL, with the theme looked up by name.
        pfragment.setStyle(0, ResourceUtils.getStyleId("pd_sdk_dialog_loading"));
        return pfragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreateView, so the stored activity is ready for the layout lookup
        // there.
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootLayout = inflater.inflate(ResourceUtils.getLayoutId("pd_sdk_dialog_fullscreen_loading", activity), container, false);
        bindViews(rootLayout);
        showContent();
        disableBackKey();
        return rootLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        int width = getResources().getDimensionPixelSize(ResourceUtils.getDimenId("pd_sdk_dialog_layout_w"));
        int height = getResources().getDimensionPixelSize(ResourceUtils.getDimenId("pd_sdk_dialog_layout_h"));
        // Sizing is done in onResume, when the dialog and its window already exist; the width and
        // height come from resources instead of the layout.
        getDialog().getWindow().setLayout(width, height);
    }
}
