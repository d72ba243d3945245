package com.prirator.android.lib.application;

import ch.qos.logback.classic.Level;

/**
 * InitApplication
 * description: 程序初始化入口
 *
 */
public interface InitApplication {

  /**
   * onDestory
   * description:主进程结束之后要做的事情
   *
   */
  public void onDestory();

  /**
   * 获取当前应用中其他进程的名称
   *
   * @return 其他进程名称
   */
  public String[] getOtherProcess();

  /**
   * isMainProcess
   * description:是否是主进程
   *
   */
  public boolean isMainProcess();

  /**
   * initPermissionData
   * description: 权限控制初始化
   *
   */
  public void initPermissionData();

  /**
   * initLog
   * description: 日志系统初始化,可以设置日志生成文件夹以及日志存在时间等
   *
   */
  public void initLog(String dbname, String tag, Level mLevel, int maxHistory);

  /**
   * initData
   * 关于application初始化
   *
   */
  public void initData();

  /**
   * initOtherProcess
   * description:根据进程名称完成某些初始化
   *
   */
  public void initOtherProcess(String wProcessName);

}
