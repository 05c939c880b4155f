/*
 * Shows the same loading dialog as its parent, but with a fullscreen layout and a window size
 * taken from dimension resources. It reuses the parent's view binding, message and animation
 * setup, countdown and back-key blocking, so the same rules apply: the arguments must carry "msg",
 * and any dismiss listener must be set before the view is created.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import auth.ResourcesUtil;

public class FullscreenLoadingFragment extends LoadingFragment {
  /**
   * Kept here because the parent's activity field is private; onAttach runs before onCreateView,
   * so the layout lookup sees it set.
   */
  private Activity activity2;


  public static FullscreenLoadingFragment newFullscreenInstance(Bundle args) {
    FullscreenLoadingFragment fragment = new FullscreenLoadingFragment();
    fragment.setArguments(args);
    fragment.setStyle(STYLE_NORMAL,
        ResourcesUtil.getStyleId("pd_sdk_dialog_loading"));
    return fragment;
  }

  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);
    this.activity2 = activity;
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Inflates the fullscreen layout, then runs the parent's bind, init and back-key steps in the
    // same order as the parent's onCreateView.
    View view = inflater.inflate(
        ResourcesUtil.getLayoutId("pd_sdk_dialog_fullscreen_loading", activity2), container, false);
    bindViews(view);
    initData();
    disableBackKey();
    return view;
  }

  @Override public void onResume() {
    super.onResume();

    int width = getResources().getDimensionPixelSize(ResourcesUtil.getDimenId("pd_sdk_dialog_layout_w"));
    int height = getResources().getDimensionPixelSize(ResourcesUtil.getDimenId("pd_sdk_dialog_layout_h"));
    getDialog().getWindow().setLayout(width, height);
  }
}
