/*
 * A CountDownTimer that shows the remaining seconds in a TextView, makes it unclickable while
 * counting and clickable again at the end. Colours, prefix and finish text are set through setters
 * before the timer starts.
 */
package com.obvanix.pd.utils;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.TextView;

public class CountDownTextTimer extends CountDownTimer {
    /**
     * Must be set before start(), because onTick and onFinish call it without a null check.
     */
    private TextView textView;
    private String finishText;
    /**
     * A colour of 0 means the text colour is left unchanged.
     */
    private int finishColor = 0;
    private int tickColor = 0;
    private String tickPrefix = "";

    public CountDownTextTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public void setFinishColor(int color) {
        finishColor = color;
    }

    public void setTextView(TextView view) {
        textView = view;
    }

    public void setFinishText(String text) {
        finishText = text;
    }

    public void setTickColor(int color) {
        tickColor = color;
    }

    /**
     * 设置计数前缀，如 aaa(3s) 计数结束 aaa 就是计数前缀
     *
     * @param prefix
     */
    public void setTickPrefix(String prefix) {
        // An empty or null prefix keeps the previous value, which starts as "".
        if (!TextUtils.isEmpty(prefix)) {
            tickPrefix = prefix;
        }
    }

    @Override
    public void onFinish() {
        try {
            if(finishColor!=0) {
                textView.setTextColor(finishColor);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        textView.setText(finishText);
        textView.setClickable(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        try {
            if(tickColor!=0) {
                textView.setTextColor(tickColor);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        textView.setClickable(false);
        // Seconds use integer division, so 2500 ms left shows "(2s)" after the prefix.
        textView.setText(tickPrefix + "(" + millisUntilFinished / 1000 + "s)");
    }
}
