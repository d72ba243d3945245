/*
 * An ImageSpan that centers its drawable vertically on the text line. getSize reports font metrics
 * sized to the drawable, so the line makes room for it. draw then moves the canvas so the drawable
 * sits midway between the line's top and bottom, raised by lineSpace.
 */
package com.zennoza.tm.tminner.util.decodeMessage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 通过自定义ImageSpan，可以控制表情的居中，解决表情位置偏上的问题
 */
public class StickerSpan extends ImageSpan {

    public StickerSpan(Drawable b,int lineSpace) {
        super(b);
        this.lineSpace =lineSpace;
    }

    /**
     * lineSpace stays 0 with this constructor, so draw applies no upward shift.
     */
    public StickerSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    /**
     * The reported width is rect.right, so the drawable's bounds must be set with left at 0 before
     * layout.
     */
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;
            // The span is placed a quarter of the font height above center. For a drawable 40 high
            // and a font 20 high, descent = 20 - 5 = 15 and ascent = -(20 + 5) = -25, which
            // together cover the full 40.
            int descent = drHeight / 2 - fontHeight / 4;
            fm.ascent = -(drHeight / 2 + fontHeight / 4);
            fm.top = fm.ascent;
            fm.bottom = descent;
            fm.descent = fm.bottom;
        }
        return rect.right;
    }
    private int lineSpace;
    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable d = getDrawable();
        // save and restore keep the translation from affecting spans drawn after this one.
        canvas.save();
        // For top 0, bottom 50, drawable bottom 40 and lineSpace 2, transY = (50 - 0 - 40) / 2 + 0
        // - 2 = 3.
        int transY = (bottom -top- d.getBounds().bottom) / 2+top-lineSpace;
        canvas.translate(x, transY);
         d.draw(canvas);

        canvas.restore();
    }
}
