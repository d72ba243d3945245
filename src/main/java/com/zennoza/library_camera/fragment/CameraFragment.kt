/*
 * Shared constants: request codes for permission and settings results, 4:3 and 16:9 aspect values,
 * and the camera and audio permissions.
 */
package com.zennoza.library_camera.fragment

import android.Manifest

internal const val PERMISSIONS_REQUEST_CODE = 10
internal const val SETTING_REQUEST_CODE = 11
private const val RATIO_4_3_VALUE = 4.0 / 3.0
private const val RATIO_16_9_VALUE = 16.0 / 9.0
internal val PERMISSIONS_REQUIRED = arrayOf(
    Manifest.permission.CAMERA,
    Manifest.permission.RECORD_AUDIO
)
