/*
 * Three values naming which media case applies: all, image or video.
 */
package com.zennoza.library_camera

enum class CameraCaseType {
    ALL,
    IMAGE,
    VIDEO
}
