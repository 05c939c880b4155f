/*
 * Shows a loading dialog with an animated image and a message taken from the "msg" argument, and
 * can close itself after a timeout. If a dismiss listener is set before the view is created, a
 * Timer ticks once a second on a background thread, and when the count runs out it posts to the
 * main thread to dismiss the dialog and notify the listener. The dismissed flag stops that timeout
 * from acting after the dialog has already been dismissed through dismissLoading. onDestroy
 * cancels the timer.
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

import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.utils.ResourceUtils;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingDialogFragment2 extends BaseDialogFragment {
   private ImageView loadingImage;
   private TextView messageText;
   private AnimationDrawable animation;
   private String message = "";
   private Timer timer;

   /**
    * Static, so the timeout is the same for every instance.
    */
   private static int timeoutSeconds = 12;
   private int remainingSeconds;

   /**
    * Set on the main thread by dismissLoading and by the timeout, and checked by the timeout so it
    * acts only once.
    */
   private boolean dismissed = false;
   private LoadingDismissListener dismissListener;
   private Activity activity;

   private Bundle args;

   public interface LoadingDismissListener {
      void dismiss();
   }

   public static LoadingDialogFragment2 newInstance(Bundle arg) {
      LoadingDialogFragment2 fragment = new LoadingDialogFragment2();
      fragment.setArguments(arg);
      fragment.setStyle(STYLE_NORMAL, ResourceUtils.getStyleId("pd_sdk_dialog_loading"));
      return fragment;
   }

   private void startAnimation() {
      loadingImage.setBackgroundResource(ResourceUtils.getDrawableId("pd_sdk_dialog_loading_anim"));
      // The drawable resource must be an animation drawable, or this cast throws.
      animation = (AnimationDrawable) loadingImage.getBackground();
      animation.start();
   }

   private void startCountdown() {
      try {
         // Without a listener no countdown starts, so setDismissListener must be called before
         // onCreateView for the timeout to work.
         if (dismissListener != null) {
            remainingSeconds = timeoutSeconds;

            timer = new Timer();
            timer.schedule(new TimerTask() {
               @Override
               public void run() {
                  // The first tick runs at once and the count is decremented on every tick, so
                  // with 12 the values 12 through 0 take 13 ticks and the check is true on the
                  // tick about 12 seconds after start; later ticks see negative values and never
                  // match again.
                  if (remainingSeconds-- == 0) {
                     Handler handler = new Handler(Looper.getMainLooper());
                     handler.post(new Runnable() {
                        @Override
                        public void run() {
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
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Dismissal is posted to the main looper, so this can be called from any thread, while the
    * animation is stopped right away on the calling thread.
    */
   public void dismissLoading() {
      try {
         Handler handler = new Handler(Looper.getMainLooper());
         handler.post(new Runnable() {
            @Override
            public void run() {
               dismissAllowingStateLoss();
               dismissed = true;
            }
         });
         if (animation != null) {
            if (animation.isRunning()) {
               animation.stop();
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   protected void bindViews(View contentView) {
      loadingImage = contentView.findViewById(ResourceUtils.getViewId("pd_sdk_dialog_loading_ImageView"));
      messageText = contentView.findViewById(ResourceUtils.getViewId("pd_sdk_dialog_loading_TextView"));
   }

   public void setDismissListener(LoadingDismissListener dismissListener) {
      this.dismissListener = dismissListener;
   }

   public void setMessage(String message) {
      // showContent replaces this value with the "msg" argument when the view is created.
      this.message = message;
   }

   protected void showContent() {
      args = getArguments();
      message = args.getString("msg");
      messageText.setText(message);

      startAnimation();
      startCountdown();
   }

   protected void disableBackKey() {
      getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
         @Override
         public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
            return keyCode == KeyEvent.KEYCODE_BACK;
         }
      });
   }

   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);
      this.activity = activity;
   }

   @Override
   public void onCancel(DialogInterface dialog) {
      // Inside the SDK's main activity only the dialog closes; in any other host the activity must
      // be a FragmentActivity, and cancel pops its back stack or finishes it when the stack is
      // empty.
      if (activity instanceof PDSDKMainActivity) {
         dismissAllowingStateLoss();
      } else {
         FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
         if (fm.getBackStackEntryCount() == 0) {
            activity.finish();
         } else {
            fm.popBackStack();
         }
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(ResourceUtils.getLayoutId("pd_sdk_dialog_loading", activity), container, false);
      bindViews(view);
      showContent();
      disableBackKey();
      return view;
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // Cancelling stops further ticks, so no timeout fires after the fragment is destroyed.
      if (timer != null) {
         timer.cancel();
         timer = null;
      }
      loadingImage = null;
      messageText = null;
      animation = null;
      message = null;
   }
}
