/*
 * A RelativeLayout that inflates a layout holding a progress bar and an indicator image, and
 * places the indicator horizontally according to the bar's progress. Callers set the value with
 * setProgress, then call setIndicatorPos, which reads that value back from the bar to compute the
 * indicator's left margin. setIndicatorVisible hides the indicator.
 */
package com.talvino.inner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.talvino.inner.R;
import com.talvino.inner.util.DensityUtil;

public class MyProgressView extends RelativeLayout {
	private LinearLayout	linearLayout;
	private ProgressBar		myprogesss;
	private ImageView		indicator;
	/**
	 * 205dp converted to pixels once per instance; the indicator offset treats the bar as spanning
	 * exactly this width.
	 */
	private int				progressWidth	= DensityUtil.dip2px(205f);

	public MyProgressView(Context context) {
		super(context);
		initView(context);
	}

	public MyProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public MyProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}



	private void initView(Context context) {
		// Attaching to this (true) makes the inflated children part of this view, so the
		// findViewById lookups below must run after it.
		LayoutInflater.from(context).inflate(R.layout.activity_process, this, true);
		this.linearLayout = (LinearLayout) this.findViewById(R.id.full);
		this.myprogesss = (ProgressBar) this.findViewById(R.id.myprogesss);
		this.indicator = (ImageView) this.findViewById(R.id.indicator);
	}

	public void setIndicatorPos() {
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) indicator.getLayoutParams();
		// Progress is divided by 100, so it is treated as a percent: progress 40 gives a margin of
		// 0.4 × progressWidth.
		mlp.leftMargin = (int) ((myprogesss.getProgress() / 100f) * progressWidth);
		// Setting the params back is what triggers the relayout with the new margin.
		indicator.setLayoutParams(mlp);
	}

	public void setProgress(int i) {
		myprogesss.setProgress(i);
	}

	public void setIndicatorVisible() {
		indicator.setVisibility(View.GONE);
	}
}
