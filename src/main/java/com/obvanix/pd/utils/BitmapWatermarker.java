/*
 * Copies a bitmap onto a new RGB_565 bitmap of the same size and draws three labels on it. The
 * first string is centred a third of the way down, the second is centred just below the middle,
 * and the package name in brackets is drawn in red at a fixed spot. The layout helpers write the
 * shared x and y fields, and drawWatermark reads them straight after each call, so each measure,
 * layout and draw step must stay in that order.
 */
package com.obvanix.pd.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class BitmapWatermarker {
    private int bitmapWidth;
    private int bitmapHeight;
    private int firstTextWidth;
    private int secondTextWidth;
    private int x;
    private int y;
    private int maxTextWidth = 225;

    private void layoutSecondText() {
        this.x = (this.bitmapWidth / 2) - (this.secondTextWidth / 2);
        this.y = (this.bitmapHeight / 2) + 20;
    }

    /**
     * The baseline is 40 pixels below the one-third line: a 900-pixel-tall bitmap gives y = 300 +
     * 40 = 340, and a 600-wide bitmap with 200-wide text gives x = 200.
     */
    private void layoutFirstText() {
        this.x = (this.bitmapWidth / 2) - (this.firstTextWidth / 2);
        this.y = (this.bitmapHeight / 3) + 40;
    }

    public Bitmap drawWatermark(String str1, Bitmap bitmap, String str2, String packageName) {
        this.bitmapWidth = bitmap.getWidth();
        this.bitmapHeight = bitmap.getHeight();
        Bitmap drawable = Bitmap.createBitmap(this.bitmapWidth, this.bitmapHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(drawable);
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
        // The source and destination rectangles are both the full bitmap size, so the image is
        // copied without scaling.
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new Rect(0, 0, this.bitmapWidth, this.bitmapHeight), paint);

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        // The first two labels use size 50 and the paint's default colour and scale, because
        // colour and horizontal scale change only after they are drawn.
        textPaint.setTextSize(50.0f);
        Rect rect = new Rect();
        textPaint.getTextBounds(str1, 0, str1.length(), rect);
        this.firstTextWidth = rect.width();
        layoutFirstText();
        canvas.drawText(str1, (float) this.x, (float) this.y, textPaint);
        Rect rect2 = new Rect();
        textPaint.getTextBounds(str2, 0, str2.length(), rect2);
        this.secondTextWidth = rect2.width();
        layoutSecondText();
        canvas.drawText(str2, (float) this.x, (float) this.y, textPaint);
        Rect rect1 = new Rect();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[");
        stringBuilder.append(packageName);
        stringBuilder.append("]");
        String s = stringBuilder.toString();
        textPaint.getTextBounds(s, 0, s.length(), rect1);
        // f is the running horizontal scale, multiplied by 0.8 on each pass and then re-measured;
        // a 300-pixel label goes to about 240, then about 192, and the loop stops at scale 0.64.
        float f = 1.0F;

        // 横向压缩文字直到宽度小于上限
        while (rect1.width() >= this.maxTextWidth) {
            f *= 0.8F;
            textPaint.setTextScaleX(f);
            textPaint.getTextBounds(s, 0, s.length(), rect1);
        }
        textPaint.setColor(Color.RED);
        // The position is fixed at (65, 650) whatever the bitmap size.
        canvas.drawText(stringBuilder.toString(), 65.0f, 650.0f, textPaint);
        canvas.save();
        canvas.restore();
        return drawable;
    }
}
