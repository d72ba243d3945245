/*
 * Groups shared constants: an enum of app-wide events for an invalid token and a forced upgrade,
 * plus a nested class of numeric HTTP result codes.
 */
package com.prirator.android.lib;

/**
 * BaseConstant
 * 基础的常量类
 *
 */
public class BaseConstant {

  /**
   * Its two values line up with HttpCode.TOKEN_EXPIRED and HttpCode.MUST_TO_UPGRADE, although
   * nothing in this class connects them.
   */
  public enum BaseEvent {

    TOKEN_INVALID,                //token过期或失效

    MUST_TO_UPGRADE;              //强制更新事件消息

  }

  /**
   * HttpCode
   * description: http错误描述
   *
   */
  public class HttpCode {

    /**成功结束*/
    public static final int SUCESS_CODE_END        = 0;

    /**失败结束*/
    public static final int FAILED_CODE_END        = 1;

    /**token验证失败*/
    public static final int TOKEN_EXPIRED          = 10005;

    /**用户登录过期*/
    public static final int LOGIN_EXPIRED          = 10011;

    /**强制升级*/
    public static final int MUST_TO_UPGRADE        = 60000;

  }

}
