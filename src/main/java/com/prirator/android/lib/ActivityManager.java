/*
 * Keeps the app's open activities in a stack inside one lazily created instance, with the newest
 * on top. Each method that touches the stack locks on the instance. Activities are pushed and
 * removed one at a time, looked up as the top or by class name, and ended all at once by
 * removeAllActivity.
 */
package com.prirator.android.lib;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * ActivityManager
 * description: 记录打开的Activity,最后加入的在栈顶
 *
 */
public class ActivityManager {

  /**
   * volatile so the double-checked locking in getInstance never hands out a half-built instance.
   */
  private static volatile ActivityManager instance;

  private final Stack<Activity> activityStack = new Stack<>();

  private ActivityManager() {
  }

  public static ActivityManager getInstance() {
    if (instance == null) {
      synchronized (ActivityManager.class) {
        if (instance == null) {
          instance = new ActivityManager();
        }
      }
    }
    return instance;
  }

  public synchronized void addActivity(Activity activity) {
    // Duplicates are allowed; Stack.remove later removes only the first, oldest match.
    activityStack.add(activity);
  }

  public synchronized void removeActivity(Activity activity) {
    activityStack.remove(activity);
  }

  /** 栈顶Activity,没有时为null */
  public synchronized Activity getLastActivity() {
    return activityStack.isEmpty() ? null : activityStack.lastElement();
  }

  /** 栈中最后加入的、类名为className且未在结束的Activity,没有时为null */
  public synchronized Activity getExitActivity(String className) {
    // Walks from the top down, so the most recently added match wins.
    for (int i = activityStack.size() - 1; i >= 0; i--) {
      Activity activity = activityStack.get(i);
      if (activity.getClass().getName().equals(className) && !activity.isFinishing()) {
        return activity;
      }
    }
    return null;
  }

  /** 结束并移除所有Activity */
  public void removeAllActivity() {
    List<Activity> activities;
    synchronized (this) {
      // Snapshot and clear under the lock, then finish outside it, so any removeActivity calls
      // that follow find the stack already empty.
      activities = new ArrayList<>(activityStack);
      activityStack.clear();
    }
    for (Activity activity : activities) {
      if (!activity.isFinishing()) {
        activity.finish();
      }
    }
  }
}
