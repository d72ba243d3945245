/*
 * Process-wide palette of doodle colours plus the map of selected users to colour indexes, reached
 * through getInstance. initData and onDestroy both reset the selection, and getColorBeanByIndex
 * refills an empty palette, so colours stay available after onDestroy.
 */
package com.tencent.liteav.demo.trtc.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 涂鸦颜色与已选择的涂鸦用户（用户id -> 颜色序号）
 */
public class ARColorManager {
    private static volatile ARColorManager instance;
    private final List<ArColorBean> mColorList = new ArrayList<>();
    /**
     * LinkedHashMap keeps insertion order; resets replace the field instead of clearing it, so a
     * map obtained earlier from getSelectUserList keeps its old content.
     */
    private Map<String, Integer> mSelectUserList = new LinkedHashMap<>();

    public static ARColorManager getInstance() {
        if (instance == null) {
            synchronized (ARColorManager.class) {
                if (instance == null) {
                    instance = new ARColorManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化颜色表，清空已选择的用户
     */
    public void initData() {
        mColorList.clear();
        mColorList.add(new ArColorBean(0, 122, 255));
        mColorList.add(new ArColorBean(52, 199, 89));
        mColorList.add(new ArColorBean(255, 149, 0));
        mSelectUserList = new LinkedHashMap<>();
    }

    /**
     * 序号超出颜色表时循环使用
     */
    public ArColorBean getColorBeanByIndex(int index) {
        if (mColorList.isEmpty()) {
            initData();
        }
        // Wraps around the palette: with three colours, index 4 gives entry 1 and index -2 gives
        // entry 2.
        return mColorList.get(Math.abs(index) % mColorList.size());
    }

    public Map<String, Integer> getSelectUserList() {
        return mSelectUserList;
    }

    public void setSelectUserList(Map<String, Integer> selectUserList) {
        // Copies the given map, so later changes to the caller's map do not reach this one.
        mSelectUserList = new LinkedHashMap<>(selectUserList);
    }

    public void onDestroy() {
        mColorList.clear();
        mSelectUserList = new LinkedHashMap<>();
    }
}
