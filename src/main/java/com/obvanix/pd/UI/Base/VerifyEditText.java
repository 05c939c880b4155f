/*
 * Draws a row of equal-width text boxes and keeps the entered code in an internal EditText, which
 * getContent reads. After each measure pass, layoutBoxes rebuilds the row when the boxes'
 * configured total width is larger than the measured width, shrinking each box to fit.
 * setDefaultContent writes a code into the EditText and copies its characters, one per box, into
 * the boxes that exist at that time.
 */
package com.obvanix.pd.UI.Base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * 验证码输入框
 */
public class VerifyEditText extends FrameLayout {

    private Context context;
    private EditText editText;
    private LinearLayout contentLayout;
    private final List<TextView> boxes = new ArrayList<>();
    /**
     * Number of boxes. The width math divides by it, so it must stay above zero.
     */
    private int boxCount = 2;
    private int boxHeight;
    private int boxWidth;
    private int boxSpacing;
    private Drawable boxBackground;
    private float textSize;
    private int textColor;

    public VerifyEditText(Context context) {
        this(context,null);
    }

    public VerifyEditText(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public VerifyEditText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        this.context = context;
        editText = new EditText(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after every measure, so the row is rebuilt on any pass where the boxes still do not
        // fit.
        layoutBoxes();
    }

    /**
    * 初始化文字框
    * */
    private void layoutBoxes(){
        if(getMeasuredWidth()>0 && boxWidth*boxCount+(boxCount-1)*boxSpacing>getMeasuredWidth()){
            // Each gap is counted as 10dp here. For example, a measured width of 300px at density
            // 2 with 2 boxes gives 300 - 20 = 280, so each box is 140px wide. A negative result
            // throws.
            int tw = getMeasuredWidth() - (boxCount-1) * dpToPx(context,10f);
            if(tw<0) throw new RuntimeException("控件大小不正确,请检查后重新设置");
            boxWidth = tw/boxCount;
            // The old boxes are dropped first so that the list matches the new row and
            // setDefaultContent fills only the current boxes.
            boxes.clear();
            if(contentLayout!=null) contentLayout.removeAllViews();
            contentLayout = new LinearLayout(context);
            contentLayout.setOrientation(LinearLayout.HORIZONTAL);
            contentLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
            for(int i =0;i<boxCount;i++){
                TextView tv = new TextView(context);
                tv.setTextSize(textSize);
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(textColor);
                // A zero boxHeight falls back to WRAP_CONTENT.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(boxWidth,boxHeight==0?LinearLayout.LayoutParams.WRAP_CONTENT:boxHeight);
                if(i==0){
                    layoutParams.leftMargin = -1;
                }else{
                    layoutParams.leftMargin = boxSpacing;
                }

                tv.setLayoutParams(layoutParams);
                setBoxBackground(tv,boxBackground);
                contentLayout.addView(tv);
                boxes.add(tv);
            }

            addView(contentLayout);
        }
    }

    public String getContent(){
        // Returns an empty string instead of null when nothing has been entered.
        return TextUtils.isEmpty(editText.getText())?"":editText.getText().toString();
    }

    private int dpToPx(Context context,float dp){
        // Rounds to the nearest pixel. For example, 10dp at density 2.625 is 26.25, plus 0.5 is
        // 26.75, which truncates to 26.
        return (int)(context.getResources().getDisplayMetrics().density*dp+0.5f);
    }

    private void setBoxBackground(TextView view,Drawable background){
        if(background!=null)
            view.setBackground(background);
    }

    /**
     * The code must not be null, since toCharArray is called on it. Characters beyond the box
     * count go only into the EditText, and boxes past the code's length keep their old text.
     */
    public void setDefaultContent(String code){
        editText.setText(code);
        editText.requestFocus();
        String str;
        char[] chars = code.toCharArray();
        int cnt = Math.min(chars.length,boxes.size());
        for(int i=0;i<cnt;i++){
            str = String.valueOf(chars[i]);
            boxes.get(i).setText(str);
        }
    }
}
