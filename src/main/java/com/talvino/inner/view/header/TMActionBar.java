/*
 * Builds a title bar by inflating a shared header layout into this FrameLayout. Its setters change
 * the text, drawables, colors, margins and visibility of the back, title, right, second-right and
 * finish views. The title area has a text mode and an image mode: the text setters show the text
 * block and hide the image block, and setActionImgTitle does the reverse. Clicks on the registered
 * views reach onClick, which forwards them to a single TMActionBarListener and reports each one to
 * the SensorsData auto-track helper. Every constructor runs init, so the child views exist before
 * any setter is used.
 */
package com.talvino.inner.view.header;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.R;
import com.talvino.inner.util.DensityUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * 通用导航控件
 */
public class TMActionBar extends FrameLayout implements View.OnClickListener {

	/**
	 * Row that setRightActionRightClick appends blank spacer views to.
	 */
	private LinearLayout add_view;

	private ImageView iv_sec_right;



	private LinearLayout ll_second_more;

	private TextView mAction_title_status_tv;
	private ProgressBar mAction_title_pb;

	private ImageView mAction_title_img_iv;

	private LinearLayout mAction_txt_title_ll;
	private RelativeLayout mAction_title_img_rl;

	public TextView mAction_back;

	public TextView mAction_title;
	public TextView mAction_subTitle;

	public TextView mAction_finish;

	public TextView mAction_right;

	private LinearLayout mAction_back_container;

	private LinearLayout mAction_more_container;

	private RelativeLayout mAction_container;

	private TextView mAction_title_bottom_diver_tv;

	private TMActionBarListener mTMActionBarListener;
	private Context mContext;

	public TMActionBar(Context context) {
		super(context);
		init(context);
	}

	public TMActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TMActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public TMActionBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	/**
	 * 初始化
	 */
	private void init(Context context) {
		mContext = context;
		// Inflated with no parent, so the XML root's layout attributes are not applied; addView
		// below attaches it with this FrameLayout's default layout params.
		View view = LayoutInflater.from(context).inflate(R.layout.common_title, null);
		mAction_container = (RelativeLayout) view.findViewById(R.id.common_title_container);
		mAction_txt_title_ll = (LinearLayout) view.findViewById(R.id.ll_title_text);
		mAction_title = (TextView) view.findViewById(R.id.tv_title);
		mAction_subTitle = (TextView) view.findViewById(R.id.tv_sub_title);
		mAction_right = (TextView) view.findViewById(R.id.tv_right);
		mAction_back = (TextView) view.findViewById(R.id.back);
		mAction_finish = (TextView) view.findViewById(R.id.finishTv);
		mAction_back_container = (LinearLayout) view.findViewById(R.id.ll_back);
		mAction_more_container = (LinearLayout) view.findViewById(R.id.ll_more);
		mAction_title_img_rl = (RelativeLayout) view.findViewById(R.id.rl_title_img);
		mAction_title_img_iv = (ImageView) view.findViewById(R.id.iv_title_icon);
		mAction_title_pb = (ProgressBar) view.findViewById(R.id.pb_title_loading);
		mAction_title_status_tv = (TextView) view.findViewById(R.id.tv_title_status);
		add_view = (LinearLayout) view.findViewById(R.id.add_view);
		iv_sec_right=(ImageView) view.findViewById(R.id.iv_sec_right);
		ll_second_more=(LinearLayout)view.findViewById(R.id.ll_second_more);
		mAction_title_bottom_diver_tv = (TextView) view.findViewById(R.id.tv_header_bottom_diver);

		// Eight views share this object as their click listener, and onClick tells them apart by
		// view id.
		mAction_right.setOnClickListener(this);
		mAction_back.setOnClickListener(this);
		mAction_finish.setOnClickListener(this);
		mAction_back_container.setOnClickListener(this);
		mAction_more_container.setOnClickListener(this);
		mAction_title.setOnClickListener(this);
		iv_sec_right.setOnClickListener(this);
		ll_second_more.setOnClickListener(this);

		addView(view);
	}


	/**
	 * mColor is a color resource id resolved through ContextCompat, not a color value, and it
	 * colors the title TextView's background, not the container.
	 */
	public void  setActionBgColor(int mColor){
		mAction_title.setBackgroundColor(ContextCompat.getColor(mContext,mColor));
	}
	/**
	 * The cast requires ll_more to sit in a RelativeLayout. mWidth goes through DensityUtil.dip2px
	 * and becomes the right margin; the other three margins are reset to 0.
	 */
	public void setRightActionMarginRight(int mWidth){
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mAction_more_container
				.getLayoutParams();
		lp.setMargins(0,0, DensityUtil.dip2px(mWidth),0);
		mAction_more_container.setLayoutParams(lp);
	}
	/**
	 * Adds one blank full-height view of the given width to add_view on each call, so repeated
	 * calls stack spacers and widen the gap.
	 */
	public void setRightActionRightClick(int mWidth){
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(DensityUtil.dip2px(mWidth), ViewGroup.LayoutParams.MATCH_PARENT);
		View mView = new View(mContext);
		mView.setLayoutParams(params);
		add_view.addView(mView);
	}
	/**
	 * Same cast rule for ll_back; only the left margin is set and the others are reset to 0.
	 */
	public void setLeftActionMarginLeft(int mWidth){
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mAction_back_container
				.getLayoutParams();
		lp.setMargins(DensityUtil.dip2px(mWidth),0,0,0);
		mAction_back_container.setLayoutParams(lp);
	}
	public RelativeLayout getAction_container() {
		return mAction_container;
	}

	/**
	 * Takes a color value, unlike setActionBgColor, which takes resource ids, and paints the whole
	 * container.
	 */
	public void setAction_containerbg(int bgColor) {
		mAction_container.setBackgroundColor(bgColor);
	}

	/**
	 * Both are color resource ids: fromColor becomes the title background, toColor its text color.
	 */
	public void setActionBgColor(int fromColor,int toColor){
		mAction_title.setBackgroundColor(ContextCompat.getColor(mContext,fromColor));
		mAction_title.setTextColor(ContextCompat.getColor(mContext,toColor));
	}
	/**
	 * Null or empty text is ignored; otherwise background and compound drawables are cleared so
	 * only the text shows.
	 */
	public void setActionLeftTxt(String txt) {
		if (GeneralUtils.isNotNullOrEmpty(txt)) {
			mAction_back.setText(txt);
			mAction_back.setBackgroundResource(0);
			mAction_back.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
	}

	/**
	 * Clears text and compound drawables and shows the resource as the background. setBackground
	 * exists from API 16, so older devices use setBackgroundDrawable.
	 */
	public void setActionLeftDrawable(int drawableRes) {
		mAction_back.setText("");
		mAction_back.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mAction_back.setBackground(ContextCompat.getDrawable(mContext,drawableRes));
		} else {
			mAction_back.setBackgroundDrawable(ContextCompat.getDrawable(mContext,drawableRes));
		}
	}
	/**
	 * Shows the icon as a left compound drawable beside 15 sp text with the background removed;
	 * the -20 px padding pulls the text toward the icon. text is not filtered, so null or empty is
	 * set as is.
	 */
	public void setActionLeftDrawableWithText(int drawableRes,String text){
		Drawable leftIcon = ContextCompat.getDrawable(mContext,drawableRes);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mAction_back.setBackground(null);
		} else {
			mAction_back.setBackgroundDrawable(null);
		}
		mAction_back.setText(text);
		mAction_back.setTextSize(15);
		mAction_back.setGravity(Gravity.CENTER_VERTICAL);
		mAction_back.setCompoundDrawablesWithIntrinsicBounds(leftIcon,null,null,null);
		mAction_back.setCompoundDrawablePadding(-20);
	}

	/**
	 * Acts on the ll_back container rather than the back TextView; visible is a View visibility
	 * constant.
	 */
	public void setActionLeftVisible(int visible) {
		mAction_back_container.setVisibility(visible);
	}

	public void setActionFinishVisible(int visiable){
		mAction_finish.setVisibility(visiable);
	}

	public void setActionFinishText(int strRes) {
		mAction_finish.setText(strRes);
	}

	/**
	 * Ignores null or empty text; otherwise it removes any background left by
	 * setActionRightDrawable.
	 */
	public void setActionRightTxt(String txt) {
		if (GeneralUtils.isNotNullOrEmpty(txt)) {
			mAction_right.setText(txt);
			mAction_right.setBackgroundResource(0);
		}
	}

	/**
	 * Applies the same state to tv_right and ll_more, the two views that both trigger
	 * rightBtnClick.
	 */
	public void setRightActionEnableStatus(boolean enableStatus) {
		mAction_right.setEnabled(enableStatus);
		mAction_more_container.setEnabled(enableStatus);
	}


	public void setRightActionTextColor(int textColor) {
		mAction_right.setTextColor(textColor);
	}


	/**
	 * Clears the text so only the drawable background shows, with the same API 16 branch as the
	 * left drawable.
	 */
	public void setActionRightDrawable(int drawableRes) {
		mAction_right.setText("");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mAction_right.setBackground(ContextCompat.getDrawable(mContext,drawableRes));
		} else {
			mAction_right.setBackgroundDrawable(ContextCompat.getDrawable(mContext,drawableRes));
		}
	}

	public void setActionRightVisible(int visible) {
		mAction_more_container.setVisibility(visible);
	}

	/**
	 * Switches to text mode even when txt is null or empty, and in that case the previous title
	 * text stays.
	 */
	public void setActionTextTitle(String txt) {
		mAction_title_img_rl.setVisibility(View.GONE);
		mAction_txt_title_ll.setVisibility(View.VISIBLE);
		if (GeneralUtils.isNotNullOrEmpty(txt)) {
			mAction_title.setText(txt);

		}
	}
	/**
	 * Checks only for null, so an empty string does clear the title, unlike setActionTextTitle.
	 */
	public void setWebviewActionTextTitle(String txt){
		mAction_title_img_rl.setVisibility(View.GONE);
		mAction_txt_title_ll.setVisibility(View.VISIBLE);
		if (GeneralUtils.isNotNull(txt)) {
			mAction_title.setText(txt);
		}
	}

	public void setActionTextTitleColor(int color) {
		mAction_title.setTextColor(color);
	}

	public void setActionTextTitleVisible(int visible) {
		mAction_title.setVisibility(visible);
	}

	/**
	 * An empty subtitle hides the subtitle view, while an empty title keeps the old title text.
	 */
	public void setActionTextWithSubTitle(String title, String subTitle) {
		mAction_title_img_rl.setVisibility(View.GONE);
		mAction_txt_title_ll.setVisibility(View.VISIBLE);

		if (GeneralUtils.isNotNullOrEmpty(title)) {
			mAction_title.setText(title);

		}
		if (GeneralUtils.isNotNullOrEmpty(subTitle)) {
			mAction_subTitle.setVisibility(View.VISIBLE);
			mAction_subTitle.setText(subTitle);
		} else {
			mAction_subTitle.setVisibility(View.GONE);
		}

	}

	public void setActionSubTitle(String subTtile) {
		if (GeneralUtils.isNotNullOrEmpty(subTtile)) {
			mAction_subTitle.setVisibility(View.VISIBLE);
			mAction_subTitle.setText(subTtile);
		} else {
			mAction_subTitle.setVisibility(View.GONE);
		}
	}

	/**
	 * True only for VISIBLE; INVISIBLE and GONE both give false.
	 */
	public boolean getActionSubTitleisVisible(){
		return mAction_subTitle.getVisibility() == View.VISIBLE;
	}

	/**
	 * Falls back to an empty string when the title view is null.
	 */
	public String getActionTextTitle() {
		if (mAction_title != null) {
			return mAction_title.getText().toString();
		}
		return "";
	}

	public void setActionImgTitle(int res) {
		mAction_title_img_rl.setVisibility(View.VISIBLE);
		mAction_txt_title_ll.setVisibility(View.GONE);
		mAction_title_img_iv.setImageResource(res);
	}

	/**
	 * Shows both the second-right container and its icon; setSecRightActionVisible later changes
	 * only the icon and leaves the container shown.
	 */
	public void setSecRightActionImg(int res){
		ll_second_more.setVisibility(View.VISIBLE);
		iv_sec_right.setVisibility(View.VISIBLE);
		iv_sec_right.setImageResource(res);
	}
	public void setSecRightActionVisible(int visible){
		iv_sec_right.setVisibility(visible);
	}

	/**
	 * txt is a string resource id. Shows the status text and hides the progress bar, the reverse
	 * of setActionImgTitleConnecting.
	 */
	public void setActionImgTitleStatus(int txt) {
		mAction_title_status_tv.setVisibility(View.VISIBLE);
		mAction_title_pb.setVisibility(View.GONE);
		mAction_title_status_tv.setText(txt);
	}

	public void setMiddleEllipsize(){
		// valueOf("MIDDLE") yields TruncateAt.MIDDLE, so long titles are shortened in the middle.
		mAction_title.setEllipsize(TextUtils.TruncateAt.valueOf("MIDDLE"));
	}
	/**
	 * Clears and hides the status text, then shows the progress bar; the visibility check only
	 * skips a redundant set.
	 */
	public void setActionImgTitleConnecting() {
		mAction_title_status_tv.setText("");
		mAction_title_status_tv.setVisibility(View.GONE);
		if (mAction_title_pb.getVisibility() != View.VISIBLE) {
			mAction_title_pb.setVisibility(View.VISIBLE);
		}
	}

	public void setOnlyTitle(){
		mAction_title_pb.setVisibility(View.GONE);
		mAction_title_status_tv.setVisibility(View.GONE);
	}

	/**
	 * Sets the divider to GONE, so it takes no space in the layout.
	 */
	public void showTitleBottonDiverInVisiable(){
		mAction_title_bottom_diver_tv.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// The listener is used without a null check, so it has to be set before any handled view
		// is clicked. back and ll_back both map to leftBtnClick. iv_sec_right and ll_second_more
		// both map to secRightClick. tv_right and ll_more both map to rightBtnClick.
		switch (v.getId()) {
		case R.id.back: {
			mTMActionBarListener.leftBtnClick();
		}
			break;

		case R.id.finishTv: {
			mTMActionBarListener.finishBtnClick();
		}
			break;

		case R.id.tv_right: {
			mTMActionBarListener.rightBtnClick();
		}
			break;

			case R.id.iv_sec_right:{
				mTMActionBarListener.secRightClick();
			}
			break;

			case R.id.ll_second_more:{
				mTMActionBarListener.secRightClick();
			}
			break;

			case R.id.ll_back: {
				mTMActionBarListener.leftBtnClick();
			}break;

			case R.id.ll_more: {
				mTMActionBarListener.rightBtnClick();
			}break;
		}
		// Runs for every click, including registered views with no case above, such as the title.
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	/**
	 * One implementation is held at a time, and onClick calls it on the UI thread.
	 */
	public interface TMActionBarListener {

		void leftBtnClick();

		void rightBtnClick();

		void finishBtnClick();

		void secRightClick();

	}

	/**
	 * Replaces any earlier listener; passing null makes clicks on the routed views throw
	 * NullPointerException.
	 */
	public void setTMActionBarListener(TMActionBarListener tmActionBarListener) {
		this.mTMActionBarListener = tmActionBarListener;
	}

}
