/*
 * Serializable message carrying a tab index and a content string. The no-argument constructor
 * leaves the index at 0 and the content empty rather than null.
 */
package com.talvino.inner.bean.event;

import java.io.Serializable;

public class MainTabEvent implements Serializable {

  private int tabIndex;
  private String content = "";

  public MainTabEvent() {

  }

  public MainTabEvent(int tabIndex, String content) {
    this.tabIndex = tabIndex;
    this.content = content;
  }

  public int getTabIndex() {
    return tabIndex;
  }

  public void setTabIndex(int tabIndex) {
    this.tabIndex = tabIndex;
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }
}
