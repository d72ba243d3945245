/*
 * Shows the camera layout full-screen and, at startup, passes the ImageCapture and VideoRecord
 * folders under the app's external files directory to FileCacheManagerUtil.chackoutFileNumber. On
 * finish it plays an exit animation.
 */
package com.zennoza.library_camera.activity

import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.zennoza.library_camera.R
import com.zennoza.library_camera.util.FileCacheManagerUtil
import java.io.File

class ImageVideoActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        // The flags are set before super.onCreate and setContentView, so the window is full-screen
        // before content is attached.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_video)
        // Runs on a plain background thread, so the folder checks do not delay the UI starting up.
        Thread {
            FileCacheManagerUtil.chackoutFileNumber(
                File(
                    "${getExternalFilesDir(null)?.absolutePath}${File.separator}ImageCapture"
                )
            )
            FileCacheManagerUtil.chackoutFileNumber(
                File(
                    "${getExternalFilesDir(null)?.absolutePath}${File.separator}VideoRecord"
                )
            )
        }.start()

    }

    override fun finish() {
        super.finish()
        // An enter animation of 0 means none for the screen underneath; only this activity
        // animates out.
        overridePendingTransition(0, R.anim.bottom_out)
    }
}
