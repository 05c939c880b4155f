package org.cocos2dx.lib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class Cocos2dxIMEDispatcher {

    private static final int EDITBOX_HEIGHT = 160;

    private static Cocos2dxEditBox sKeyboardEditText;
    private static ResizeLayout sKeyboardEditLayout;
    private static String sOriginalText;
    private static TextWatcher sTextWatcher;
    private static Context sContext;
    private static String sProcessingText = "";
    private static int sEditTextHeight = EDITBOX_HEIGHT - 30;
    private static boolean sIsKeyboardVisible = false;

    public static native void nativeChatSend();

    private static native String nativeGetContentText();

    private static native void nativeDeleteBackward();

    private static native void nativeInsertText(String content);

    // Position(pixel) and size(pixel) of game scene
    private static native void nativeGameScenePosition(int x, int y, int cx, int cy);

    //rect(pixel)
    private static native int[] nativeGetRendererBoundsRect();

    /**
     * To hide virtual keyboard on Android
     */
    public static void closeIMEKeyboard() {
        InputMethodManager imm = (InputMethodManager) Cocos2dxHelper.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View decorView = Cocos2dxHelper.getActivity().getWindow().getDecorView();
        imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
        decorView.requestFocus();

        sKeyboardEditLayout.setVisibility(View.GONE);

        Cocos2dxHelper.nativeKeyboardHide();
    }

    public static View getKeyboardEditView(Context context) {
        if (sContext == context && sKeyboardEditText != null && sKeyboardEditLayout != null) {
            return sKeyboardEditLayout;
        }

        sContext = context;

        // create {@link Cocos2dxEditBox}
        ViewGroup.LayoutParams frameLayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        sKeyboardEditLayout = new ResizeLayout(sContext);
        sKeyboardEditLayout.setLayoutParams(frameLayoutParams);

        sKeyboardEditText = new Cocos2dxEditBox(sContext);
        sKeyboardEditLayout.addView(sKeyboardEditText);

        sKeyboardEditLayout.setVisibility(View.GONE);

        FrameLayout.LayoutParams frameEditTextLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        sKeyboardEditText.setLayoutParams(frameEditTextLayoutParams);

        setupKeyboardEditBox();

        return sKeyboardEditLayout;
    }

    private static boolean isFullScreenEdit() {
        InputMethodManager inputMgr = (InputMethodManager) sKeyboardEditText.getContext().
                getSystemService(Context.INPUT_METHOD_SERVICE);

        return inputMgr.isFullscreenMode();
    }

    private static void measuredKeyboardEditViewLayout() {
        sEditTextHeight = sKeyboardEditText.getMeasuredHeight();
    }


    private static void moveKeyboardEditViewToViewTop(final int topPos) {


        final int WidthPixels = Cocos2dxHelper.getDisplayRealMetrics().widthPixels;
        final int HeightPixels = Cocos2dxHelper.getDisplayRealMetrics().heightPixels;

        FrameLayout.LayoutParams frameEditTextLayoutParams =
                (FrameLayout.LayoutParams) sKeyboardEditText.getLayoutParams();

        frameEditTextLayoutParams.topMargin = HeightPixels;
        sKeyboardEditText.requestLayout();
        sKeyboardEditText.invalidate();

        int durationMillis = 150;
        final ValueAnimator translationAnimation = ValueAnimator.ofFloat(0.0f, 1.0f);
        translationAnimation.setDuration(durationMillis);
        translationAnimation.start();

        translationAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int editTextHeight = sKeyboardEditText.getMeasuredHeight();
                int moveRange = topPos + editTextHeight;
                float animationValue = (Float) animation.getAnimatedValue();
                float moveValue = (float) moveRange * animationValue;
                int roundValue = Math.round(moveValue);
                FrameLayout.LayoutParams frameEditTextLayoutParams = (FrameLayout.LayoutParams) sKeyboardEditText.getLayoutParams();
                frameEditTextLayoutParams.topMargin = HeightPixels - roundValue;

                View decorView = Cocos2dxHelper.getActivity().getWindow().getDecorView();
                decorView.setTop(500);

                String.format("move value topPos: %d editTextHeight: %d moveRange: %d ,,, %d %f", topPos, editTextHeight, moveRange, Math.round(moveValue), animationValue);
                sKeyboardEditText.requestLayout();
                sKeyboardEditText.invalidate();
                if (animationValue >= 1.0f) {
                    translationAnimation.cancel();
                }
            }
        });

        nativeGetRendererBoundsRect();

        // Notify the native side that the keyboard is shown
        Cocos2dxHelper.nativeKeyboardShow(topPos, HeightPixels);
    }

    public static void openIMEKeyboard() {
        int[] safeInsets = Cocos2dxHelper.getSafeInsets();

        FrameLayout.LayoutParams frameEditTextLayoutParams =
                (FrameLayout.LayoutParams) sKeyboardEditText.getLayoutParams();
        frameEditTextLayoutParams.topMargin = Cocos2dxHelper.getDisplayRealMetrics().heightPixels;
        frameEditTextLayoutParams.leftMargin = safeInsets[1] + 5;
        frameEditTextLayoutParams.rightMargin = safeInsets[2] + 5;
        sKeyboardEditText.requestLayout();

        sKeyboardEditLayout.setVisibility(View.VISIBLE);

        sKeyboardEditText.setSingleLine();
        sKeyboardEditText.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
        sKeyboardEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        int maxLength = Cocos2dxHelper.nativeGetInputMaxLength();
        sKeyboardEditText.setMaxLength(maxLength);

        sOriginalText = nativeGetContentText();
        // Remove TextChangedListener
        sKeyboardEditText.removeTextChangedListener(sTextWatcher);
        // Set the content
        sKeyboardEditText.setText(sOriginalText);
        // Move the cursor to the tail
        sKeyboardEditText.setSelection(sOriginalText.length());
        // Add TextChangedListener
        sKeyboardEditText.addTextChangedListener(sTextWatcher);

        if (sKeyboardEditText.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) Cocos2dxHelper.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            Handler handler = new Handler();
            ResultReceiver resultReceiver = new ResultReceiver(handler);
            imm.showSoftInput(sKeyboardEditText,  0, resultReceiver);

            View decorView = Cocos2dxHelper.getActivity().getWindow().getDecorView();
            ViewCompat.setOnApplyWindowInsetsListener(decorView, new OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                    Insets imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime());
                    boolean isKeyboardVisible = insets.isVisible(WindowInsetsCompat.Type.ime());
                    if (isKeyboardVisible != sIsKeyboardVisible && isKeyboardVisible) {
                        sIsKeyboardVisible = true;

                        if (sKeyboardEditLayout != null) {
                            moveKeyboardEditViewToViewTop(imeInsets.bottom);
                        }
                    } else if (!isKeyboardVisible) {
                        sIsKeyboardVisible = false;
                        Cocos2dxHelper.getActivity().getWindow().getDecorView().requestFocus();
                        sKeyboardEditLayout.setVisibility(View.GONE);
                        Cocos2dxHelper.nativeKeyboardHide();
                    }
                    return insets;
                }
            });
            if (sIsKeyboardVisible) {
                WindowInsetsCompat rootInsets = ViewCompat.getRootWindowInsets(decorView);
                if (rootInsets != null && rootInsets.isVisible(WindowInsetsCompat.Type.ime())) {
                    moveKeyboardEditViewToViewTop(rootInsets.getInsets(WindowInsetsCompat.Type.ime()).bottom);
                }
            }
            return;
        }

        sKeyboardEditLayout.setVisibility(View.GONE);
        Cocos2dxHelper.nativeKeyboardHide();
    }

    private static void setupKeyboardEditBox() {
        final ViewTreeObserver aliveObserver = sKeyboardEditLayout.getViewTreeObserver();
        if (aliveObserver.isAlive()) {
            aliveObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int width = sKeyboardEditText.getMeasuredWidth();
                    measuredKeyboardEditViewLayout();
                }
            });
        }

        sTextWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                String.format("beforeTextChanged ( s: %s , start : %d , count : %d , after : %d )", s, start, count, after);

                sProcessingText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String.format("onTextChanged: s: %s , start : %d , before : %d , count : %d ", s, start, before, count);

            }

            @Override
            public void afterTextChanged(final Editable s) {

                if (Cocos2dxIMEDispatcher.isFullScreenEdit()) {
                    return;
                }

                // handle input string for C++
                int i = 0;
                for (; i < sProcessingText.length(); i++) {
                    if (i >= s.length()) {
                        break;
                    }

                    if (sProcessingText.charAt(i) != s.charAt(i)) {
                        break;
                    }
                }

                for (int j = i; j < sProcessingText.length(); j++) {
                    nativeDeleteBackward();
                }

                int count = s.length() - i;
                if (count > 0) {
                    nativeInsertText(s.subSequence(i, s.length()).toString());
                }

                sProcessingText = s.toString();
            }

        };

        sKeyboardEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                                        @Override
                                                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                                            if (sKeyboardEditText == v) {

                                                                if (isFullScreenEdit()) {
                                                                    // delete all sOriginalText
                                                                    if (sOriginalText != null) {
                                                                        for (int i = 0; i < sOriginalText.length(); i++) {
                                                                            nativeDeleteBackward();
                                                                        }
                                                                    }

                                                                    String content = v.getText().toString();
                                                                    if (content != null) {
                                                                        if (content.compareTo("") == 0) {
                                                                            content = "\n";
                                                                        }

                                                                        // ensure last character is "\n"
                                                                        if ('\n' != content.charAt(content.length() - 1)) {
                                                                            content = content + "\n";
                                                                        }
                                                                    }

                                                                    nativeInsertText(content);
                                                                }
                                                            }
                                                            return false;
                                                        }
                                                    }
        );

    }


}
