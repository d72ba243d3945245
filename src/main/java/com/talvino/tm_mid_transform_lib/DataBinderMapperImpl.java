/*
 * Maps layout ids, tag strings and property ids for the data-binding framework, and lists the
 * mappers of the libraries this module depends on. Both layout tables are empty, so each
 * getDataBinder call returns null and getLayoutId returns 0, which means this module supplies no
 * binding of its own. Only convertBrIdToString has content: a lazily built table of 41 property
 * names keyed 0 to 40.
 */
package com.talvino.tm_mid_transform_lib;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * The table has capacity 0 and no entries, and SparseIntArray.get returns 0 for a missing key,
   * so the localizedLayoutId > 0 branches below are never taken.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(0);

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // With the lookup table empty, every layout id ends here, so this mapper gives no binding for
    // the view.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view,
      int layoutId) {
    // A null or empty array returns before view[0] is read, so this line cannot throw a
    // NullPointerException or an index error.
    if(view == null || view.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0 instead of being looked up, and 0 serves as the "no layout" id.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The Integer is unboxed only after the null check. With the map empty, every tag gives 0.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for any id outside 0 to 40, so 97 (BR.viewModel) yields null.
    // Id 1 yields "companyId", even though BR.companyId is 11.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 3 matches the three mappers added below, and a new list is built on every call.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.prirator.android.lib.DataBinderMapperImpl());
    result.add(new greendao.gen.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    /**
     * In this nested holder class, the JVM runs the static block that fills the 41 entries only
     * when sKeys is first read, which is on the first convertBrIdToString call.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(41);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "companyId");
      sKeys.put(2, "companyName");
      sKeys.put(3, "companyStatus");
      sKeys.put(4, "conversationHeadUrl");
      sKeys.put(5, "conversationMessage");
      sKeys.put(6, "conversationName");
      sKeys.put(7, "conversationShowUnreadTv");
      sKeys.put(8, "conversationUnread");
      sKeys.put(9, "conversationisPublicGroup");
      sKeys.put(10, "conversations");
      sKeys.put(11, "friend");
      sKeys.put(12, "friendGroupId");
      sKeys.put(13, "friendGroupName");
      sKeys.put(14, "friendGroupType");
      sKeys.put(15, "fullName");
      sKeys.put(16, "groupAvatorUrl");
      sKeys.put(17, "groupDivide");
      sKeys.put(18, "groupEnable");
      sKeys.put(19, "groupIsPublic");
      sKeys.put(20, "groupName");
      sKeys.put(21, "groupSignature");
      sKeys.put(22, "initChatTime");
      sKeys.put(23, "initSelfMsgSendStatus");
      sKeys.put(24, "officialAccountInfo");
      sKeys.put(25, "officialHeadUrl");
      sKeys.put(26, "officialInfoVms");
      sKeys.put(27, "officialName");
      sKeys.put(28, "officialSign");
      sKeys.put(29, "officialStatus");
      sKeys.put(30, "pandentTypeUrl");
      sKeys.put(31, "pending");
      sKeys.put(32, "showDraftAndAtMsg");
      sKeys.put(33, "showMsgSendIcon");
      sKeys.put(34, "showNotify");
      sKeys.put(35, "showPandent");
      sKeys.put(36, "showPendingButton");
      sKeys.put(37, "showStatusNum");
      sKeys.put(38, "showTipMsg");
      sKeys.put(39, "showUnReadCountStyle");
      sKeys.put(40, "userId");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(0);
  }
}
