/*
 * Static helpers for the video screens: dp-to-pixel conversion, square grids of absolutely placed
 * RelativeLayout params, and Glide loads of head and background images. The grid methods only
 * compute params; callers apply them to child views in list order.
 */
package com.tencent.liteav.demo.trtc.widget.videolayout;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.liteav.demo.trtc.R;

import java.util.ArrayList;

/**
 * 视频布局工具：宫格位置、dp 换算、头像与背景图加载
 */
public class Utils {

    public static int dip2px(Context context, int dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating to round to nearest: 3dp at density 1.5 gives 4.5 + 0.5 =
        // 5px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 四宫格：2 行 2 列，按行排列
     */
    public static ArrayList<RelativeLayout.LayoutParams> initGrid4Param(Context context, int layoutWidth, int layoutHeight) {
        return initGridParam(2, layoutWidth, layoutHeight);
    }

    /**
     * 九宫格：3 行 3 列，按行排列
     */
    public static ArrayList<RelativeLayout.LayoutParams> initGrid9Param(Context context, int layoutWidth, int layoutHeight) {
        return initGridParam(3, layoutWidth, layoutHeight);
    }

    /**
     * n 行 n 列的宫格位置
     */
    public static ArrayList<RelativeLayout.LayoutParams> initGridParam(int n, int layoutWidth, int layoutHeight) {
        ArrayList<RelativeLayout.LayoutParams> list = new ArrayList<>();
        // Integer division leaves the remainder uncovered at the right and bottom: width 1000 with
        // n = 3 gives 333px cells spanning 999px.
        int cellWidth = layoutWidth / n;
        int cellHeight = layoutHeight / n;
        // Row-major order puts row r, column c at index r * n + c; for n = 3 and width 1080, index
        // 5 is row 1, column 2 with leftMargin 720.
        for (int row = 0; row < n; row++) {
            for (int column = 0; column < n; column++) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cellWidth, cellHeight);
                // Cells are anchored top-left and placed by margins alone, so the grid fits only a
                // RelativeLayout of layoutWidth by layoutHeight.
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.leftMargin = column * cellWidth;
                params.topMargin = row * cellHeight;
                list.add(params);
            }
        }
        return list;
    }

    /**
     * 好友头像（圆形）；没有地址时显示默认头像
     */
    public static void loadFriendHeadImg(Context context, String url, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        // A null or empty url shows the default icon directly without starting a Glide request.
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(R.drawable.tm_rtc_user_head_icon);
            return;
        }
        // The default icon shows while loading and when the load fails; the result is cropped to a
        // circle.
        Glide.with(context).load(url)
                .apply(RequestOptions.circleCropTransform()
                        .placeholder(R.drawable.tm_rtc_user_head_icon)
                        .error(R.drawable.tm_rtc_user_head_icon))
                .into(imageView);
    }

    /**
     * 通话界面背景：对方头像铺满
     */
    public static void loadBgImage(Context context, String url, ImageView imageView) {
        // Unlike loadFriendHeadImg, an empty url leaves the ImageView as it was, with no default
        // image.
        if (imageView == null || TextUtils.isEmpty(url)) {
            return;
        }
        Glide.with(context).load(url).apply(RequestOptions.centerCropTransform()).into(imageView);
    }
}
