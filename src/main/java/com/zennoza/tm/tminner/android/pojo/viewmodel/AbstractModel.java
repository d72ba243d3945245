package com.zennoza.tm.tminner.android.pojo.viewmodel;

/**
 * BizRxBus 上传递的数据
 */
public interface AbstractModel {
}
