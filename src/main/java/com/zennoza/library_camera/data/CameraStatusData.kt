package com.zennoza.library_camera.data

import androidx.camera.core.CameraSelector

/**
 * Mutable camera state; lensFacing starts at the back lens and the hint starts shown.
 */
data class CameraStatusData(
    var lensFacing: Int = CameraSelector.LENS_FACING_BACK,
    var showHint: Boolean = true
)
