/*
 * Static helpers that return one RelativeLayout params entry per tile, sized to the given parent
 * width and height, for the room layouts. The one-tile and four-tile grids delegate to Utils. The
 * two-row split and the full-screen-plus-small-window pair are built here. List order matters:
 * callers use the index to place each tile.
 */
package com.tencent.liteav.demo.trtc.tm.layout;

import android.content.Context;
import android.widget.RelativeLayout;

import com.tencent.liteav.demo.trtc.widget.videolayout.Utils;

import java.util.ArrayList;

/**
 * 房间画面的位置：一人全屏、两人上下、四宫格、大画面加小窗
 */
public class TRTCUtils {

    public static ArrayList<RelativeLayout.LayoutParams> initGrid1Param(Context context, int layoutWidth, int layoutHeight) {
        return Utils.initGridParam(1, layoutWidth, layoutHeight);
    }

    /**
     * 两人：上下各占一半
     */
    public static ArrayList<RelativeLayout.LayoutParams> initGrid2Param(Context context, int layoutWidth, int layoutHeight) {
        ArrayList<RelativeLayout.LayoutParams> list = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // Integer halving, e.g. height 1001 gives two 500 px rows, the second at topMargin
            // 500, leaving 1 px unused at the bottom.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight / 2);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.topMargin = i * (layoutHeight / 2);
            list.add(params);
        }
        return list;
    }

    public static ArrayList<RelativeLayout.LayoutParams> initGrid4Param(Context context, int layoutWidth, int layoutHeight) {
        return Utils.initGrid4Param(context, layoutWidth, layoutHeight);
    }

    /**
     * 第一个为全屏大画面，第二个为右上角的小窗
     */
    public static ArrayList<RelativeLayout.LayoutParams> initFloatParamList(Context context, int layoutWidth, int layoutHeight) {
        ArrayList<RelativeLayout.LayoutParams> list = new ArrayList<>();
        list.add(new RelativeLayout.LayoutParams(layoutWidth, layoutHeight));
        int margin = Utils.dip2px(context, 10);
        // Small window is a third of the width by a quarter of the height, e.g. 1080x1920 gives
        // 360x480, placed 60dp below the top and 10dp from the right edge.
        RelativeLayout.LayoutParams small = new RelativeLayout.LayoutParams(layoutWidth / 3, layoutHeight / 4);
        small.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        small.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        small.topMargin = Utils.dip2px(context, 60);
        small.rightMargin = margin;
        list.add(small);
        return list;
    }
}
