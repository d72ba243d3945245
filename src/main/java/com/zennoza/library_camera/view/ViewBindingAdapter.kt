/*
 * Shows a recording time in seconds as m:ss, e.g. 7 becomes 0:07, and any value of 60 or more
 * shows 1:00.
 */
package com.zennoza.library_camera.view

import android.widget.TextView
import androidx.databinding.BindingAdapter

@BindingAdapter("recordTime")
fun setRecordTime(textView: TextView, time: Int){
    val timeText = if (time < 60) "0:" + String.format("%02d",time) else "1:00"
    textView.text = timeText
}
