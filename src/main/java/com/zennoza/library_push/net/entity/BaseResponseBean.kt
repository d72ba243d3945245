/*
 * Generic response envelope with a status code, a message and a payload of type T.
 */
package com.zennoza.library_push.net.entity

data class BaseResponseBean<T>(val code: Int, val msg: String, val data: T)
