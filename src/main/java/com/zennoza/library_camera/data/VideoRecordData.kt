/*
 * Holds the saved image path and the saved video path that the preview fragments read.
 */
package com.zennoza.library_camera.data

data class VideoRecordData(var imageSavePath: String, var videoSavePath: String)
