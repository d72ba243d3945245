package com.zennoza.library_push

/**
 * @Package com.zennoza.library_push
 * @Description:推送平台设备类型
 */

enum class DeviceType( val type : Int , val platName : String){

    //友盟
    YOUMEN(3,"youmen"),

    //小米
    XIAOMI(5,"xiaomi"),

    //极光
    JIGUAN(7,"jiguang"),

    //魅族
    MEIZU(9,"meizu"),

    //华为
    HUAWEI(11,"huawei"),

    //信鸽
    XINGE(13,"xinge"),

    //OPPO
    OPPO(15,"oppo"),

    //vivo
    VIVO(17,"vivo")

}
