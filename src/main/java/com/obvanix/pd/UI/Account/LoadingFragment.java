/*
 * Shows a modal loading dialog with an animated image and a message read from the "msg" argument,
 * and can time itself out. onCreateView inflates the layout and then runs bindViews, initData and
 * disableBackKey in that order, because initData writes to the bound views and starts the
 * animation and the countdown. The countdown runs on a Timer thread and posts to the main looper
 * before dismissing, and the dismissed flag keeps the timeout from notifying the listener twice.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.obvanix.pd.UI.Base.HideSystemUiDialogFragment;
import auth.ResourcesUtil;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingFragment extends HideSystemUiDialogFragment {

  private ImageView loadingImage;
  private TextView messageText;

  private AnimationDrawable animation;
  private String message = "";
  private Activity activity;

  private DismissListener dismissListener;
  private Timer countdownTimer;
  private int remainingSeconds;
  /**
   * Static, so every instance shares it; with the tick check below, the timeout fires about this
   * many seconds after the view is created.
   */
  private static int timeoutSeconds = 12;
  private Bundle fragmentArgs;
  private boolean dismissed = false;

  public static LoadingFragment newInstance(Bundle args) {
    LoadingFragment fragment = new LoadingFragment();
    fragment.setArguments(args);
    fragment.setStyle(STYLE_NORMAL,
        ResourcesUtil.getStyleId("pd_sdk_dialog_loading"));
    return fragment;
  }

  private void startLoadingAnimation() {
    loadingImage.setBackgroundResource(ResourcesUtil.getAnimId("pd_sdk_dialog_loading_anim"));
    animation = (AnimationDrawable) loadingImage.getBackground();
    animation.start();
  }

  // Ticks once per second; on timeout dismisses the dialog and notifies the listener.
  private void startCountdown() {
    try {
      // The countdown starts only if a listener was set before the view was created, because
      // initData calls this from onCreateView; without a listener the dialog never times out.
      if(dismissListener == null){
        return;
      }
      this.remainingSeconds = timeoutSeconds;
      countdownTimer = new Timer();
      countdownTimer.schedule(new TimerTask() {
        @Override public void run() {
          // The post-decrement compares the old value: starting at 12, the tick at 0 ms sees 12
          // and the tick at 12000 ms sees 0, so the timeout branch runs once and the counter then
          // keeps going down past 0.
          if (remainingSeconds-- == 0) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
              @Override public void run() {
                if (!dismissed) {
                  dismissLoading();
                  dismissListener.dismiss();
                  dismissed = true;
                }
              }
            });
          }
        }
      }, 0, 1000);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void dismissLoading() {
    try {
      // Posting to the main looper lets callers on any thread, including the Timer thread, dismiss
      // the dialog; dismissAllowingStateLoss does not throw when the host's state was already
      // saved.
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override public void run() {
          dismissAllowingStateLoss();
          dismissed = true;
        }
      });
      if (animation != null && animation.isRunning()) {
        animation.stop();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  protected void bindViews(View view) {
    loadingImage =
        (ImageView) view.findViewById(ResourcesUtil.getViewId("pd_sdk_dialog_loading_ImageView"));
    messageText =
        (TextView) view.findViewById(ResourcesUtil.getViewId("pd_sdk_dialog_loading_TextView"));
  }

  public void setDismissListener(LoadingFragment.DismissListener dismissListener) {
    this.dismissListener = dismissListener;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  protected void initData() {
    this.fragmentArgs= getArguments();
    // Requires an arguments bundle; a missing "msg" key leaves the message null.
    message = this.fragmentArgs.getString("msg");
    messageText.setText(message);
    startLoadingAnimation();
    startCountdown();
  }

  protected void disableBackKey() {
    getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so back never closes this dialog; other keys pass
        // through.
        return keyCode == KeyEvent.KEYCODE_BACK;
      }
    });
  }

  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);
    this.activity = activity;
  }

  @Override public void onCancel(DialogInterface dialog) {

    // Inside the SDK main activity a cancel only closes the dialog; any other host must be a
    // FragmentActivity, which is finished when its back stack is empty and otherwise has one entry
    // popped.
    if (activity instanceof PDSDKMainActivity) {
      dismissAllowingStateLoss();
      return;
    }

    FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
    if (fragmentManager.getBackStackEntryCount() == 0) {
      activity.finish();
    } else {
      fragmentManager.popBackStack();
    }
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(ResourcesUtil.getLayoutId("pd_sdk_dialog_loading", activity),
        container, false);
    bindViews(view);
    initData();
    disableBackKey();
    return view;
  }

  @Override public void onDestroy() {
    super.onDestroy();
    // Cancelling the timer stops further ticks after the fragment is gone.
    if (countdownTimer != null) {
      countdownTimer.cancel();
    }
    loadingImage = null;
    messageText = null;
    animation = null;
    message = null;
  }

  public interface DismissListener {
    void dismiss();
  }
}
