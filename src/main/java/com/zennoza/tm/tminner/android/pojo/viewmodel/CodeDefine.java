package com.zennoza.tm.tminner.android.pojo.viewmodel;

/**
 * 登录和重连的结果码
 */
public enum CodeDefine {
    LOGIN_ERROR_CODE_TIMEOUT(1, "登录超时"),
    RECON_SUCCESS(0, "重连成功"),
    RECON_ERROR_CODE_KINCKOUT(2, "已被踢下线"),
    RECON_ERROR_CODE_RELOGIN(3, "需要重新登录"),
    RECON_ERROR_CODE_OVERDUN_LOGICONLINE(4, "登录已过期"),
    RECON_ERROR_CODE_TOOQUICK(5, "重连过于频繁");

    private final int code;
    private final String information;

    CodeDefine(int code, String information) {
        this.code = code;
        this.information = information;
    }

    public int getCode() {
        return code;
    }

    public String getInformation() {
        return information;
    }

    /**
     * 重连结果码的说明; 未知的结果码返回 null
     */
    public static String parseCodeInfomation(int code) {
        for (CodeDefine define : values()) {
            if (define != LOGIN_ERROR_CODE_TIMEOUT && define.code == code) {
                return define.information;
            }
        }
        return null;
    }
}
