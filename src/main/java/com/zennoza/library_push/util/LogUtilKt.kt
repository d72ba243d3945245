/*
 * Holds the log tag that every LogUtil call writes under.
 */
@file:JvmName("LogUtilKt")

package com.zennoza.library_push.util

internal const val PUSH_TAG = "Focus_push"
