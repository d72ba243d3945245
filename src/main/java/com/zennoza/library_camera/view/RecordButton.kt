/*
 * Draws a round shutter button and turns each touch sequence into either a tap or a timed
 * recording. A press schedules a task after the platform long-press delay; lifting before it runs
 * is a tap, while running starts recording, tells the listener and starts a 100 ms loop that
 * redraws the progress ring and ends recording at MAX_RECORD_TIME. Lifting or cancelling while
 * recording ends it with RECORD_STATE_RELEASE. mRecording and mLongPressed are shared by the touch
 * handler and both runnables, all on the UI thread.
 */
package com.zennoza.library_camera.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.SystemClock
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

/**
 * 拍摄按钮：轻点拍照，长按录像，松手结束录像；录像中上下滑动调节焦距
 */
class RecordButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    interface RecordButtonListener {
        //轻点
        fun onClick()

        //长按开始录像
        fun onLongClick()

        //录像结束，recordState 为 RECORD_STATE_RELEASE 或 RECORD_STATE_TIMEOUT
        fun onLongClickFinish(recordState: Int)

        //录像中滑动的焦距增量
        fun zoomRatio(scale: Float)
    }

    /**
     * Every listener call uses ?., so events are dropped until one is set.
     */
    private var mListener: RecordButtonListener? = null

    private val mLongPressTimeout = ViewConfiguration.getLongPressTimeout().toLong()

    //是否正在录像
    private var mRecording = false

    //本次按下是否已触发长按（到达最长时间自动结束后松手不再算轻点）
    private var mLongPressed = false

    /**
     * Recording start on the uptime clock; both the timeout check and the drawn arc measure from
     * it.
     */
    private var mRecordStartTime = 0L
    /**
     * Y of the previous touch event; each MOVE measures against it and replaces it, so zoom is
     * reported in small steps.
     */
    private var mLastY = 0f

    private val mOuterPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#B2FFFFFF") }
    private val mInnerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val mProgressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#3399ff")
        style = Paint.Style.STROKE
    }
    private val mProgressRect = RectF()

    private val mLongPressRunnable = Runnable {
        // Set before notifying, so the final UP is never reported as a tap, even after a timeout
        // has ended recording.
        mLongPressed = true
        mRecording = true
        mRecordStartTime = SystemClock.uptimeMillis()
        mListener?.onLongClick()
        post(mProgressRunnable)
    }

    //录像进度刷新，到达最长时间自动结束
    private val mProgressRunnable = object : Runnable {
        override fun run() {
            if (!mRecording) {
                return
            }
            // At 60000 ms or more since start, recording ends with RECORD_STATE_TIMEOUT instead of
            // rescheduling.
            if (SystemClock.uptimeMillis() - mRecordStartTime >= MAX_RECORD_TIME) {
                finishRecord(RECORD_STATE_TIMEOUT)
                return
            }
            invalidate()
            postDelayed(this, 100)
        }
    }

    fun setRecordButtonListener(listener: RecordButtonListener) {
        mListener = listener
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Reset on each press so an earlier long press cannot suppress this tap.
                mLongPressed = false
                mLastY = event.y
                // Cancelled by removeCallbacks on UP or CANCEL, which is what keeps a short press
                // a tap.
                postDelayed(mLongPressRunnable, mLongPressTimeout)
            }
            MotionEvent.ACTION_MOVE -> {
                // Moves before recording starts are ignored, so a short tap never zooms.
                if (mRecording) {
                    // 每上滑一个按钮高度，焦距增加 1
                    val scale = (mLastY - event.y) / (if (height > 0) height else 1)
                    mLastY = event.y
                    // Zero movement is skipped; otherwise, with height 200px, moving up 50px
                    // reports 0.25, moving down reports -0.25, and a zero height divides by 1
                    // instead of 0.
                    if (scale != 0f) {
                        mListener?.zoomRatio(scale)
                    }
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Removes the pending task first so recording cannot start after the finger has
                // left.
                removeCallbacks(mLongPressRunnable)
                if (mRecording) {
                    finishRecord(RECORD_STATE_RELEASE)
                } else if (event.actionMasked == MotionEvent.ACTION_UP && !mLongPressed) {
                    mListener?.onClick()
                }
            }
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true
    }

    /**
     * Shared by release and timeout: the flag is cleared and the loop stopped before notifying, so
     * the ring is gone on the next draw.
     */
    private fun finishRecord(state: Int) {
        mRecording = false
        removeCallbacks(mProgressRunnable)
        invalidate()
        mListener?.onLongClickFinish(state)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cx = width / 2f
        val cy = height / 2f
        val radius = Math.min(width, height) / 2f
        canvas.drawCircle(cx, cy, radius, mOuterPaint)
        // The inner disc shrinks from 0.75 to 0.5 of the radius while recording.
        canvas.drawCircle(cx, cy, radius * if (mRecording) 0.5f else 0.75f, mInnerPaint)
        if (mRecording) {
            val stroke = radius / 10
            mProgressPaint.strokeWidth = stroke
            // Inset by half the stroke so the whole ring stays inside the outer circle; radius 100
            // gives a 10px stroke and a 5px inset.
            mProgressRect.set(cx - radius + stroke / 2, cy - radius + stroke / 2, cx + radius - stroke / 2, cy + radius - stroke / 2)
            val progress = (SystemClock.uptimeMillis() - mRecordStartTime).toFloat() / MAX_RECORD_TIME
            // Starts at the top and sweeps clockwise: 15 s into 60 s gives 0.25, a 90° arc, and
            // min caps it at a full circle.
            canvas.drawArc(mProgressRect, -90f, 360f * Math.min(progress, 1f), false, mProgressPaint)
        }
    }

    companion object {
        //松手结束
        const val RECORD_STATE_RELEASE = 1

        //到达最长录制时间结束
        const val RECORD_STATE_TIMEOUT = 2

        //最长录制 60 秒
        const val MAX_RECORD_TIME = 60 * 1000L
    }
}
