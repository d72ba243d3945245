/*
 * Base URL constants. RetrofitHelper uses BASE_NET_URL unless the push.base.url system property
 * overrides it.
 */
package com.zennoza.library_push.net

const val BASE_NET_URL_T = ""
const val BASE_NET_URL_R = "https://beta.push.example/"
const val BASE_NET_URL_P = "https://prod.push.example/"
const val BASE_NET_URL = "https://beta.push.example/"
