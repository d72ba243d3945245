/*
 * Shows a cleaning notice. In the cleaning state it shows an animated icon and the cleaning text,
 * and in any other state a completed icon and the cleaned text. The constructor sets the first
 * state, and setCleanType can switch it later.
 */
package com.talvino.inner.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvino.inner.R;

public class TMCleanDialog extends Dialog {

    private TextView cleanContent;
    private ImageView cleanImg;
    private int type = 0;

    public TMCleanDialog(Context context, int theme) {
        super(context, R.style.MTDialog);
    }

    public TMCleanDialog(Context context, int theme, int type) {
        super(context, theme);
        this.type = type;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.clean_dialog);
        this.cleanContent = this.findViewById(R.id.clean_tip);
        this.cleanImg = this.findViewById(R.id.clean_icon);
        // type comes from the constructor; 0 opens the dialog in the cleaning state.
        this.setCleanType(this.type);
        // Outside touches do not close the dialog, but the back key still cancels it.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(true);
    }

    /**
     * Needs onCreate to have run first, since it writes to the views looked up there. Any value
     * other than 0 selects the completed state, so 1 and -1 both show the cleaned text.
     */
    public void setCleanType(int type) {
        if (type == 0) {
            this.cleanContent.setText(R.string.cleaning);
            this.cleanImg.setImageResource(R.drawable.clean_anim);
            // The cast requires clean_anim to be an animation-list drawable.
            final AnimationDrawable animationDrawable = (AnimationDrawable) cleanImg.getDrawable();
            // The animation starts on a layout pass, once the view is attached. The listener then
            // removes itself, so later passes do not call it again.
            cleanImg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    cleanImg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    animationDrawable.start();
                }
            });
        } else {
            this.cleanContent.setText(R.string.cleaned);
            this.cleanImg.setImageResource(R.drawable.clean_completed);
        }
    }
}
