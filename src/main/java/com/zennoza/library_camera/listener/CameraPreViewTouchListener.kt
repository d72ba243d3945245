/*
 * Turns touches on a camera preview into two optional callbacks. A confirmed single tap reports
 * its x and y position, and a pinch reports a scale factor. Every event goes to the scale detector
 * first. The tap detector sees an event only while no pinch is in progress, so a two-finger zoom
 * is not also read as a tap. Callbacks that have not been set are skipped.
 */
package com.zennoza.library_camera.listener

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View

class CameraPreViewTouchListener(context: Context) : View.OnTouchListener {

    private var onClick: ((focusX: Float, focusY: Float) -> Unit)? = null

    private var onScale: ((scaleFactor: Float) -> Unit)? = null

    private val mScaleGestureDetector: ScaleGestureDetector

    private val mGestureDetector: GestureDetector

    private val onScaleGestureListener = object : ScaleGestureDetector.SimpleOnScaleGestureListener(){
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // scaleFactor is relative to the previous event, not to the start of the pinch. For
            // example, 1.05 means the finger span grew 5% since the last update.
            onScale?.invoke(detector.scaleFactor)
            return true
        }
    }

    private val onGestureListener = object : GestureDetector.SimpleOnGestureListener(){
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            onClick?.invoke(e.x, e.y)
            return true
        }
    }

    init {
        mScaleGestureDetector = ScaleGestureDetector(context, onScaleGestureListener)
        mGestureDetector = GestureDetector(context,onGestureListener)
    }

    /**
     * Always returns true so the view keeps receiving the rest of each gesture after ACTION_DOWN.
     */
    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        mScaleGestureDetector.onTouchEvent(event)
        if (!mScaleGestureDetector.isInProgress){
            mGestureDetector.onTouchEvent(event)
        }
        return true
    }

    fun setOnClickListener(onClick: (focusX: Float, focusY: Float) -> Unit){
        this.onClick = onClick
    }

    fun setOnScaleListener(onScale: (scaleFactor: Float) -> Unit){
        this.onScale = onScale
    }
}
