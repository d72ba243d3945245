/*
 * ImageSpan that centres its drawable on the text's vertical midpoint. getSize widens the line
 * metrics around that midpoint, and draw translates the canvas to the same midpoint before
 * drawing. The drawable's bounds set both its drawn size and the width it takes in the line.
 */
package com.talvino.inner.view.chatView;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 与文字垂直居中对齐的图片 span (输入框中的表情)
 */
public class VerticalImageSpan extends ImageSpan {

    public VerticalImageSpan(Drawable drawable) {
        super(drawable);
        // 未设大小的图片按其固有大小显示
        if (drawable.getBounds().isEmpty()) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable drawable = getDrawable();
        Rect rect = drawable.getBounds();
        // fm is null when only the width is wanted, and then the metrics are left alone.
        if (fm != null) {
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            int fontHeight = pfm.descent - pfm.ascent;
            int drHeight = rect.bottom - rect.top;
            // The midpoint is measured relative to the baseline. With ascent -28 and descent 8,
            // fontHeight is 36 and centerY is -10; a 48 px drawable then gives an ascent of -34
            // and a bottom of 14.
            int centerY = pfm.ascent + fontHeight / 2;
            fm.ascent = centerY - drHeight / 2;
            fm.top = fm.ascent;
            fm.bottom = centerY + drHeight / 2;
            fm.descent = fm.bottom;
        }
        // Uses bounds.right as the advance, which equals the width when the bounds start at 0, as
        // the constructor sets them.
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        canvas.save();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        int fontHeight = fm.descent - fm.ascent;
        // y is the baseline, so this is the same midpoint as in getSize: with the metrics above, y
        // + 8 - 18 = y - 10.
        int centerY = y + fm.descent - fontHeight / 2;
        // Moves up by half the drawable's height so the drawable's centre sits on the text's
        // centre.
        int transY = centerY - (drawable.getBounds().bottom - drawable.getBounds().top) / 2;
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
