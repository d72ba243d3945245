/*
 * Shows one chat text message full screen in a scrollable text view, taking the text from the
 * "enlargetv" intent extra. Each expression name found in the text is covered by a sticker image
 * span. A click on the surrounding layout, or a single tap on the text through the gesture
 * detector, closes the screen. Both ways go through the overridden finish, so both get the same
 * slide animation.
 */
package com.talvino.inner.activity.chat;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ImageSpan;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zennoza.tm.tminner.util.decodeMessage.ExpressionsUtils;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.R;
import com.talvino.inner.application.TMApplication;
import com.talvino.inner.util.DensityUtil;
import com.zennoza.tm.tminner.util.decodeMessage.StickerSpan;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity is its own gesture listener and touch listener, so touches on the text reach the
 * detector; of the gesture callbacks, only a single tap does anything.
 */
public class DoubleEnlargeActivity extends Activity implements GestureDetector.OnGestureListener,View.OnTouchListener{
    private TextView textView;
    private GestureDetector detector;
    private RelativeLayout enlarageRel;
    private LinearLayout enlargeLin;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_double_enlarge);
        initViews();

    }

    public void initViews(){
        this.textView = (TextView) findViewById(R.id.enlarge_tv);
        this.enlarageRel = (RelativeLayout) findViewById(R.id.enlarge_tv_rel);
        this.enlargeLin = (LinearLayout) findViewById(R.id.enlarge_lin);
        this.detector = new GestureDetector(this);
        // Lets text longer than the view scroll inside the TextView instead of being cut off.
        this.textView .setMovementMethod(ScrollingMovementMethod.getInstance());
        enlarageRel.setOnClickListener(new View.OnClickListener() {
            @Override
           public void onClick(View v){
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // The raw text is turned into spans before display, and the raw length is used below to
        // pick the layout offset.
        String textMessage = getIntent().getStringExtra("enlargetv");
        SpannableString spannableString = new SpannableString(handlerDoubleEnlargeExpression(textMessage));
        textView.setText(spannableString);
        // Touch events on the text go to onTouch, which hands them to the gesture detector.
        textView.setOnTouchListener(this);
        textView.setFocusable(true);
        // short texts are shifted up a little
        if(textMessage.length() < 110){
            // The length is measured on the raw text, where expression names still count as
            // characters. For example, a 40-character message moves the block up by 50dp converted
            // to pixels.
            enlargeLin.setTranslationY(-DensityUtil.dip2px(50.0F));
        }
    }

    /**
     * Takes each non-empty expression name from ExpressionsUtils and, if the text contains it,
     * compiles the name as a regex and sets a StickerSpan over every match. The drawable comes
     * from the resource id that the face map holds for that name, so spans are laid over the
     * original characters and the text itself is unchanged.
     */
    public SpannableString handlerDoubleEnlargeExpression(String text){
        SpannableString spannableString = new SpannableString(text);
        String[] expressionsImgNames = ExpressionsUtils.getExpressionsImgNames();
        for (int i = 0; i < expressionsImgNames.length ; i++) {
            if(!GeneralUtils.isNullOrEmpty(expressionsImgNames[i])){
                if(text.contains(expressionsImgNames[i])){
                    Pattern pattern = Pattern.compile(expressionsImgNames[i] );
                    Matcher matcher = pattern.matcher(text);
                    while (matcher.find()) {
                        // The face map returns an Integer resource id, which is unboxed here
                        // before the drawable is loaded.
                        int emoji = (Integer) ExpressionsUtils.onCreateFaceMap().get(expressionsImgNames[i]);
                        Drawable drawable = ContextCompat.getDrawable(TMApplication.getContext(), emoji);
                        // The bounds are raw pixels and are not scaled by screen density.
                        drawable.setBounds(0, 0, 120, 120);// 这里设置图片的大小
                        // With exclusive-exclusive flags, text inserted at either edge of the
                        // match is not covered by the image.
                        spannableString.setSpan(new StickerSpan(drawable,ImageSpan.ALIGN_BOTTOM),matcher.start(),matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
        return  spannableString;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Closes the screen on the first tap that ends without scrolling or a long press.
        finish();
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // onDown returns false, so the detector returns false for a press and the TextView still
        // handles the touch itself, which keeps scrolling working.
        return detector.onTouchEvent(event);
    }

    @Override
    public void finish() {
        // The transition is set after super.finish so it replaces the default exit animation for
        // every way of closing.
        super.finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }
}
