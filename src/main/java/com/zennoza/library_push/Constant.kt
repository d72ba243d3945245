package com.zennoza.library_push

/**
 * @Package com.zennoza.library_push
 * @Description: 推送的注册信息

 */

//推送域名
const val PushDomain = "talvino"

//魅族推送
const val MeizuSecreat = ""

//小米推送
const val XiaomiSecreat = ""

//oppo推送
const val OppoSecreat = ""

//vivo推送
const val VivoSecreat = ""

//华为推送

const val HuaweiSecreat = ""
