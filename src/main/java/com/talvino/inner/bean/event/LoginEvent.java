/*
 * Serializable login result message holding an int code and a content string. The one-argument
 * constructor leaves content empty, and the two-argument one sets it.
 */
package com.talvino.inner.bean.event;

import java.io.Serializable;

public class LoginEvent implements Serializable {

  /**
   * Codes are plain ints with no range check, so any value, including ones not listed here, can be
   * passed to the constructors or setCode. Each constant must keep a distinct value for the codes
   * to be told apart.
   */
  public static final int LOGIN_SUCCESS = 0;
  public static final int UNKNOWN = -1;
  /** 连接失败 */
  public static final int CONN_FAILED = 2;
  /** 超时 */
  public static final int TIMEOUT = 1;
  /** 密码错误 */
  public static final int PASSWORD_ERROR = 10001;
  /** 账号被踢 */
  public static final int KINCKOUT = 10003;
  /**
   * 账号已在其他设备登录
   */
  public static final int ECON_RELOGIN = 10004;
  /**
   * 账号过期
   */
  public static final int CODE_OVERDUN = 10005;
  /**
   * 重连太快了
   */
  public static final int RECON_TOOQUICK = 10006;

  //端版本太老了
  public static final int LOGIN_LOWVERSION = 10008;

  //用户已删除
  public static final int USER_DELETE = 10019;

  //系统错误
  public static final int SYS_ERROR = 20000;

  //token pin码错误
  public static final int LOGIN_ERROR_CODE_KEY_FALSE = 40002;
  //没有根据pin绑定有户
  public static final int LOGIN_ERROR_CODE_NOT_TIED = 40001;
  //pin码验证失败
  public static final int LOGIN_ERROR_CODE_VERIFY_FALSE = 40003;

  // 服务器断网
  public static final int NET_ERROR = 100;
  //  oa有用户，但是tm没有
  public static final int USER_NOEXIT = 30001;
  //  oa有用户，tm也有，但是tm有删除标记
  public static final int USER_OA_TM_ERROR = 30002;
  private int code;
  /**
   * Defaults to an empty string so getContent returns non-null when only the code is supplied.
   */
  private String content = "";

  public LoginEvent(int code) {
    this.code = code;
  }

  public LoginEvent(int code, String content) {
    this.code = code;
    this.content = content;
  }

  public int getCode() {
    return code;
  }

  public void setCode(int code) {
    this.code = code;
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }
}
