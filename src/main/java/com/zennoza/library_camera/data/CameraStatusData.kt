package com.zennoza.library_camera.data

/**
 * Mutable camera state; lensFacing starts at 1 and the hint starts shown.
 */
data class CameraStatusData(
    var lensFacing: Int = 1,
    var showHint: Boolean = true
)
