package com.talvino.inner.view.customDatePicker;

/**
 * 日期时间选择器（创建日程页声明了该类型的字段，选择时间实际使用 DateWheelPicker）
 */
public class CustomDatePicker {
}
