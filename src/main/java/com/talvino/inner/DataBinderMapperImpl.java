/*
 * Maps Android layout resource ids and their root-view tags to data-binding objects for this
 * module's 31 layouts. A layout id is first turned into a small local index through a sparse
 * lookup table. A switch on that index then checks the root view's tag string and builds the
 * matching binding class. Two nested tables give other lookups: tag string to layout id, and
 * binding-variable id to variable name. All tables are static and filled in static initializers,
 * so every instance shares them, and a list of six other modules' mappers is handed out on
 * request.
 */
package com.talvino.inner;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.talvino.inner.databinding.ActivityFriendDetailBindingImpl;
import com.talvino.inner.databinding.ActivityGroupDetailBindingImpl;
import com.talvino.inner.databinding.ActivityRemarkBindingImpl;
import com.talvino.inner.databinding.ProfileBindingImpl;
import com.talvino.inner.databinding.SettingBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no instance fields; every method reads only the static tables, so all instances give
 * identical answers.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local indices for the layouts, numbered 1 to 31 without gaps. Zero is never used, which
   * matters because SparseIntArray.get returns 0 for a missing key and getDataBinder treats any
   * index above 0 as a hit. A new constant must therefore be positive and unique, and it needs a
   * matching put below, a case in the switch and a tag entry in InnerLayoutIdLookup.
   */
  private static final int LAYOUT_ACTIVITYABOUT = 1;

  private static final int LAYOUT_ACTIVITYADDFRIENDVALID = 2;

  private static final int LAYOUT_ACTIVITYFRIENDDETAIL = 3;

  private static final int LAYOUT_ACTIVITYGROUPDETAIL = 4;

  private static final int LAYOUT_ACTIVITYMTWND = 5;

  private static final int LAYOUT_ACTIVITYPROFILE = 6;

  private static final int LAYOUT_ACTIVITYREMARK = 7;

  private static final int LAYOUT_ACTIVITYSCHEDULEDETAIL = 8;

  private static final int LAYOUT_ADDFRIENDINFOITEM = 9;

  private static final int LAYOUT_ATSEARCHINFOITEM = 10;

  private static final int LAYOUT_CONTRACTANDGROUPCHILDITEM = 11;

  private static final int LAYOUT_CONTRACTANDGROUPFATHERITEM = 12;

  private static final int LAYOUT_CONTRACTFRIENDCHILDITEM = 13;

  private static final int LAYOUT_CONTRACTFRIENDITEM = 14;

  private static final int LAYOUT_CONTRACTGROUPCHILDITEM = 15;

  private static final int LAYOUT_CONTRACTGROUPITEM = 16;

  private static final int LAYOUT_FRAGMENTCONTRACTS = 17;

  private static final int LAYOUT_FRAGMENTCONVERATION = 18;

  private static final int LAYOUT_FRAGMENTPENDINGCONVERSATION = 19;

  private static final int LAYOUT_FRAGMENTSETTING = 20;

  private static final int LAYOUT_GROUPCREATEITEM = 21;

  private static final int LAYOUT_GROUPFILEITEMLAYOUT = 22;

  private static final int LAYOUT_ITEMCHATVIEW = 23;

  private static final int LAYOUT_ITEMCHOOSEGROUPUSER = 24;

  private static final int LAYOUT_ITEMGROUPUSER = 25;

  private static final int LAYOUT_ITEMOFFICIAL = 26;

  private static final int LAYOUT_ITEMPENDINGCHATVIEW = 27;

  private static final int LAYOUT_ITEMRECORDSEARCH = 28;

  private static final int LAYOUT_ITEMSELECTUSER = 29;

  private static final int LAYOUT_ITEMVERIFICATION = 30;

  private static final int LAYOUT_PERSONALCHATFILEITEMLAYOUT = 31;

  /**
   * Translates an R.layout resource id into one of the local indices above; the initial capacity
   * of 31 equals the number of entries put in the static block, so filling it needs no growth.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(31);

  static {
    // Runs once when the class is loaded, before any method can read the table. Each layout
    // appears once, so no key is overwritten. A layout left out here makes getDataBinder return
    // null for it even if a switch case exists.
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvino.inner.R.layout.activity_about, LAYOUT_ACTIVITYABOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvino.inner.R.layout.activity_add_friend_valid, LAYOUT_ACTIVITYADDFRIENDVALID);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvino.inner.R.layout.activity_friend_detail, LAYOUT_ACTIVITYFRIENDDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvino.inner.R.layout.activity_group_detail, LAYOUT_ACTIVITYGROUPDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvino.inner.R.layout.activity_mtwnd, LAYOUT_ACTIVITYMTWND);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvino.inner.R.layout.activity_profile, LAYOUT_ACTIVITYPROFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvino.inner.R.layout.activity_remark, LAYOUT_ACTIVITYREMARK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvino.inner.R.layout.activity_schedule_detail, LAYOUT_ACTIVITYSCHEDULEDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvino.inner.R.layout.add_friend_info_item, LAYOUT_ADDFRIENDINFOITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvino.inner.R.layout.atsearch_info_item, LAYOUT_ATSEARCHINFOITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvino.inner.R.layout.contract_and_group_child_item, LAYOUT_CONTRACTANDGROUPCHILDITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvino.inner.R.layout.contract_and_group_father_item, LAYOUT_CONTRACTANDGROUPFATHERITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvino.inner.R.layout.contract_friend_child_item, LAYOUT_CONTRACTFRIENDCHILDITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvino.inner.R.layout.contract_friend_item, LAYOUT_CONTRACTFRIENDITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvino.inner.R.layout.contract_group_child_item, LAYOUT_CONTRACTGROUPCHILDITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvino.inner.R.layout.contract_group_item, LAYOUT_CONTRACTGROUPITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvino.inner.R.layout.fragment_contracts, LAYOUT_FRAGMENTCONTRACTS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvino.inner.R.layout.fragment_converation, LAYOUT_FRAGMENTCONVERATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvino.inner.R.layout.fragment_pending_conversation, LAYOUT_FRAGMENTPENDINGCONVERSATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvino.inner.R.layout.fragment_setting, LAYOUT_FRAGMENTSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvino.inner.R.layout.group_create_item, LAYOUT_GROUPCREATEITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvino.inner.R.layout.groupfile_item_layout, LAYOUT_GROUPFILEITEMLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvino.inner.R.layout.item_chat_view, LAYOUT_ITEMCHATVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvino.inner.R.layout.item_choose_group_user, LAYOUT_ITEMCHOOSEGROUPUSER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvino.inner.R.layout.item_group_user, LAYOUT_ITEMGROUPUSER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvino.inner.R.layout.item_official, LAYOUT_ITEMOFFICIAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvino.inner.R.layout.item_pending_chat_view, LAYOUT_ITEMPENDINGCHATVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvino.inner.R.layout.item_record_search, LAYOUT_ITEMRECORDSEARCH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvino.inner.R.layout.item_select_user, LAYOUT_ITEMSELECTUSER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvino.inner.R.layout.item_verification, LAYOUT_ITEMVERIFICATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talvino.inner.R.layout.personal_chat_file_item_layout, LAYOUT_PERSONALCHATFILEITEMLAYOUT);
  }

  /**
   * Builds the binding for a single inflated root view. It maps layoutId to a local index and
   * requires the view to carry a tag. It returns the binding class chosen by the index only when
   * the tag equals the string "layout/<name>_0" for that same layout. For a layout id this table
   * does not hold it returns null, so a caller can try another mapper; for a known id it either
   * returns a new binding or throws.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A missing key yields 0, not an exception, so unknown ids fall to the final return null; for
    // example R.layout.activity_remark gives 7, while an id not put in the table gives 0.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Only a positive index counts as found, since 0 is the not-found value and no constant is
    // negative.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A registered layout whose root view has no tag is an error rather than a miss: a
      // RuntimeException is thrown before the switch, so no binding is built from an untagged
      // view.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case compares the tag with one fixed string by calling equals on the literal. A tag
      // that is not a String, or names a different layout or suffix, fails the test, and the case
      // throws IllegalArgumentException with the received tag in the message. Every case ends in a
      // return or a throw, so no case falls through to the next.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYABOUT: {
          if ("layout/activity_about_0".equals(tag)) {
            return new AboutDataBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_about is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYADDFRIENDVALID: {
          if ("layout/activity_add_friend_valid_0".equals(tag)) {
            return new AddFriendValidDataBindImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_add_friend_valid is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYFRIENDDETAIL: {
          if ("layout/activity_friend_detail_0".equals(tag)) {
            return new ActivityFriendDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_friend_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYGROUPDETAIL: {
          if ("layout/activity_group_detail_0".equals(tag)) {
            return new ActivityGroupDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_group_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMTWND: {
          if ("layout/activity_mtwnd_0".equals(tag)) {
            return new MTWndDBImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_mtwnd is invalid. Received: " + tag);
        }
        // Worked trace: layoutId R.layout.activity_profile maps to 6. With tag
        // "layout/activity_profile_0" a new ProfileBindingImpl is returned, while a tag of
        // "layout/activity_profile_1" reaches the throw below.
        case  LAYOUT_ACTIVITYPROFILE: {
          if ("layout/activity_profile_0".equals(tag)) {
            return new ProfileBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_profile is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYREMARK: {
          if ("layout/activity_remark_0".equals(tag)) {
            return new ActivityRemarkBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_remark is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSCHEDULEDETAIL: {
          if ("layout/activity_schedule_detail_0".equals(tag)) {
            return new CheduleDetailDataBindImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_schedule_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_ADDFRIENDINFOITEM: {
          if ("layout/add_friend_info_item_0".equals(tag)) {
            return new AddFriendDataBindImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for add_friend_info_item is invalid. Received: " + tag);
        }
        case  LAYOUT_ATSEARCHINFOITEM: {
          if ("layout/atsearch_info_item_0".equals(tag)) {
            return new AtSearchBindImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for atsearch_info_item is invalid. Received: " + tag);
        }
        case  LAYOUT_CONTRACTANDGROUPCHILDITEM: {
          if ("layout/contract_and_group_child_item_0".equals(tag)) {
            return new CreateGroupChildInfoBindImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for contract_and_group_child_item is invalid. Received: " + tag);
        }
        case  LAYOUT_CONTRACTANDGROUPFATHERITEM: {
          if ("layout/contract_and_group_father_item_0".equals(tag)) {
            return new CreateGroupsDataBindImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for contract_and_group_father_item is invalid. Received: " + tag);
        }
        case  LAYOUT_CONTRACTFRIENDCHILDITEM: {
          if ("layout/contract_friend_child_item_0".equals(tag)) {
            return new FriendInfoDataBindImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for contract_friend_child_item is invalid. Received: " + tag);
        }
        case  LAYOUT_CONTRACTFRIENDITEM: {
          if ("layout/contract_friend_item_0".equals(tag)) {
            return new FriendGroupsDataBindImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for contract_friend_item is invalid. Received: " + tag);
        }
        case  LAYOUT_CONTRACTGROUPCHILDITEM: {
          if ("layout/contract_group_child_item_0".equals(tag)) {
            return new GroupInfoDataBindImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for contract_group_child_item is invalid. Received: " + tag);
        }
        case  LAYOUT_CONTRACTGROUPITEM: {
          if ("layout/contract_group_item_0".equals(tag)) {
            return new ContractGroupsDataBindImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for contract_group_item is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCONTRACTS: {
          if ("layout/fragment_contracts_0".equals(tag)) {
            return new ContractBindImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_contracts is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCONVERATION: {
          if ("layout/fragment_converation_0".equals(tag)) {
            return new ConversationDatabindImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_converation is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPENDINGCONVERSATION: {
          if ("layout/fragment_pending_conversation_0".equals(tag)) {
            return new PendingConversationDatabindImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_pending_conversation is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSETTING: {
          if ("layout/fragment_setting_0".equals(tag)) {
            return new SettingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_setting is invalid. Received: " + tag);
        }
        case  LAYOUT_GROUPCREATEITEM: {
          if ("layout/group_create_item_0".equals(tag)) {
            return new CreateGroupInfoBindImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for group_create_item is invalid. Received: " + tag);
        }
        case  LAYOUT_GROUPFILEITEMLAYOUT: {
          if ("layout/groupfile_item_layout_0".equals(tag)) {
            return new GroupFileInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for groupfile_item_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCHATVIEW: {
          if ("layout/item_chat_view_0".equals(tag)) {
            return new ItemmBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_chat_view is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCHOOSEGROUPUSER: {
          if ("layout/item_choose_group_user_0".equals(tag)) {
            return new GroupUserItemDatabingdingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_choose_group_user is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMGROUPUSER: {
          if ("layout/item_group_user_0".equals(tag)) {
            return new GroupItemDatabingdingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_group_user is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMOFFICIAL: {
          if ("layout/item_official_0".equals(tag)) {
            return new ItemOfficialBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_official is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMPENDINGCHATVIEW: {
          if ("layout/item_pending_chat_view_0".equals(tag)) {
            return new PendingItemmBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_pending_chat_view is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMRECORDSEARCH: {
          if ("layout/item_record_search_0".equals(tag)) {
            return new ItemRecordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_record_search is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSELECTUSER: {
          if ("layout/item_select_user_0".equals(tag)) {
            return new SelectUserDatabingdingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_select_user is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMVERIFICATION: {
          if ("layout/item_verification_0".equals(tag)) {
            return new VerificationItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_verification is invalid. Received: " + tag);
        }
        case  LAYOUT_PERSONALCHATFILEITEMLAYOUT: {
          if ("layout/personal_chat_file_item_layout_0".equals(tag)) {
            return new ChatFileInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for personal_chat_file_item_layout is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the local index is 0, since every index from 1 to 31 has a case that
    // returns or throws.
    return null;
  }

  /**
   * Variant for a layout whose content is given as several root views. Only the first view's tag
   * is read, and the switch has no cases. So for a registered layout with a tagged first view the
   * result is null, the same as for an unknown layout id.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Guards the views[0] access below: a null or empty array returns null before any lookup, so
    // indexing never runs on a null array reference or past its length.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // A null tag on the first view still throws for a registered layout, even though no case
      // follows; tags on later views are never checked.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  /**
   * Turns a tag string back into its layout id, the reverse of the tag test in getDataBinder; for
   * example "layout/activity_about_0" gives R.layout.activity_about. It returns 0 for a null tag
   * or for any string not in InnerLayoutIdLookup, so callers must treat 0 as not found.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // The null test before unboxing matters: HashMap.get returns null for an absent tag, and
    // unboxing that null would throw NullPointerException.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Gives the variable name for a binding-variable id; for example 6 gives "avatarUrl" and 0 gives
   * "_all". Any id outside 0 to 97 yields null, because SparseArray.get returns null for an absent
   * key, and nothing here turns that into another value.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Lists the mappers of six other modules, including the androidx base adapters, so a caller can
   * look further when this class answers null or 0. Each call builds a new list with new mapper
   * instances, sized 6 to match the six adds.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(6);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.chad.library.DataBinderMapperImpl());
    result.add(new com.zennoza.library_camera.DataBinderMapperImpl());
    result.add(new com.prirator.android.lib.DataBinderMapperImpl());
    result.add(new com.talvino.tm_mid_transform_lib.DataBinderMapperImpl());
    result.add(new greendao.gen.DataBinderMapperImpl());
    return result;
  }

  /**
   * Keeping this table in a nested class means its static block runs when the table is first used
   * by convertBrIdToString, not when the outer class loads.
   */
  private static class InnerBrLookup {
    /**
     * Keys run from 0 to 97 with no gaps, giving 98 entries, which is the capacity passed here.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(98);

    static {
      // Id 0 maps to "_all" and every other id to one variable name; each put uses a distinct key,
      // so none overwrites another.
      sKeys.put(0, "_all");
      sKeys.put(1, "about");
      sKeys.put(2, "adapter");
      sKeys.put(3, "addFriendInfo");
      sKeys.put(4, "addGroupInfo");
      sKeys.put(5, "atSearch");
      sKeys.put(6, "avatarUrl");
      sKeys.put(7, "avatorUrl");
      sKeys.put(8, "chatFileInfoVm");
      sKeys.put(9, "check");
      sKeys.put(10, "childPosition");
      sKeys.put(11, "companyId");
      sKeys.put(12, "companyName");
      sKeys.put(13, "companyStatus");
      sKeys.put(14, "contractGroup");
      sKeys.put(15, "conversationHeadUrl");
      sKeys.put(16, "conversationMessage");
      sKeys.put(17, "conversationName");
      sKeys.put(18, "conversationShowUnreadTv");
      sKeys.put(19, "conversationUnread");
      sKeys.put(20, "conversationVm");
      sKeys.put(21, "conversationisPublicGroup");
      sKeys.put(22, "conversations");
      sKeys.put(23, "createDeptFriendInfoVmList");
      sKeys.put(24, "createGroup");
      sKeys.put(25, "creator");
      sKeys.put(26, "department");
      sKeys.put(27, "displayname");
      sKeys.put(28, "email");
      sKeys.put(29, "extension");
      sKeys.put(30, "friend");
      sKeys.put(31, "friendBean");
      sKeys.put(32, "friendDetail");
      sKeys.put(33, "friendGroup");
      sKeys.put(34, "friendGroupId");
      sKeys.put(35, "friendGroupName");
      sKeys.put(36, "friendGroupType");
      sKeys.put(37, "friendValidDetail");
      sKeys.put(38, "fromSearch");
      sKeys.put(39, "fullName");
      sKeys.put(40, "goneSign");
      sKeys.put(41, "groupAvatorUrl");
      sKeys.put(42, "groupDivide");
      sKeys.put(43, "groupEnable");
      sKeys.put(44, "groupFileInfo");
      sKeys.put(45, "groupFileInfoVm");
      sKeys.put(46, "groupInfo");
      sKeys.put(47, "groupIsPublic");
      sKeys.put(48, "groupListItemCreator");
      sKeys.put(49, "groupListItemIcon");
      sKeys.put(50, "groupListItemManager");
      sKeys.put(51, "groupListItemName");
      sKeys.put(52, "groupName");
      sKeys.put(53, "groupPosition");
      sKeys.put(54, "groupSignature");
      sKeys.put(55, "groupUser");
      sKeys.put(56, "groupUserDetail");
      sKeys.put(57, "groupdetail");
      sKeys.put(58, "groupid");
      sKeys.put(59, "hasCheck");
      sKeys.put(60, "info");
      sKeys.put(61, "initChatTime");
      sKeys.put(62, "initSelfMsgSendStatus");
      sKeys.put(63, "itemDetail");
      sKeys.put(64, "nickName");
      sKeys.put(65, "nickName2");
      sKeys.put(66, "officialAccountInfo");
      sKeys.put(67, "officialHeadUrl");
      sKeys.put(68, "officialInfoVm");
      sKeys.put(69, "officialInfoVms");
      sKeys.put(70, "officialName");
      sKeys.put(71, "officialSign");
      sKeys.put(72, "officialStatus");
      sKeys.put(73, "pandentTypeUrl");
      sKeys.put(74, "pending");
      sKeys.put(75, "position");
      sKeys.put(76, "profile");
      sKeys.put(77, "recordInfoVm");
      sKeys.put(78, "remark");
      sKeys.put(79, "scheduleDetail");
      sKeys.put(80, "scheduleInfo");
      sKeys.put(81, "scheduleUserInfo");
      sKeys.put(82, "selectUserDetail");
      sKeys.put(83, "settingfg");
      sKeys.put(84, "showDraftAndAtMsg");
      sKeys.put(85, "showMsgSendIcon");
      sKeys.put(86, "showNotify");
      sKeys.put(87, "showPandent");
      sKeys.put(88, "showPendingButton");
      sKeys.put(89, "showStatusNum");
      sKeys.put(90, "showTipMsg");
      sKeys.put(91, "showUnReadCountStyle");
      sKeys.put(92, "signature");
      sKeys.put(93, "userId");
      sKeys.put(94, "userNickName");
      sKeys.put(95, "verification");
      sKeys.put(96, "verificationVm");
      sKeys.put(97, "viewModel");
    }
  }

  /**
   * Reverse table for getLayoutId, keyed by the same tag strings that getDataBinder compares
   * against. A tag added to a switch case without an entry here makes getLayoutId return 0 for it.
   * Like InnerBrLookup, it is filled when the nested class is first used.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Holds 31 entries, one per layout constant; the capacity value is only a sizing hint to
     * HashMap.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(31);

    static {
      // Each key is "layout/" plus the resource name plus "_0", the same literal the corresponding
      // switch case tests.
      sKeys.put("layout/activity_about_0", com.talvino.inner.R.layout.activity_about);
      sKeys.put("layout/activity_add_friend_valid_0", com.talvino.inner.R.layout.activity_add_friend_valid);
      sKeys.put("layout/activity_friend_detail_0", com.talvino.inner.R.layout.activity_friend_detail);
      sKeys.put("layout/activity_group_detail_0", com.talvino.inner.R.layout.activity_group_detail);
      sKeys.put("layout/activity_mtwnd_0", com.talvino.inner.R.layout.activity_mtwnd);
      sKeys.put("layout/activity_profile_0", com.talvino.inner.R.layout.activity_profile);
      sKeys.put("layout/activity_remark_0", com.talvino.inner.R.layout.activity_remark);
      sKeys.put("layout/activity_schedule_detail_0", com.talvino.inner.R.layout.activity_schedule_detail);
      sKeys.put("layout/add_friend_info_item_0", com.talvino.inner.R.layout.add_friend_info_item);
      sKeys.put("layout/atsearch_info_item_0", com.talvino.inner.R.layout.atsearch_info_item);
      sKeys.put("layout/contract_and_group_child_item_0", com.talvino.inner.R.layout.contract_and_group_child_item);
      sKeys.put("layout/contract_and_group_father_item_0", com.talvino.inner.R.layout.contract_and_group_father_item);
      sKeys.put("layout/contract_friend_child_item_0", com.talvino.inner.R.layout.contract_friend_child_item);
      sKeys.put("layout/contract_friend_item_0", com.talvino.inner.R.layout.contract_friend_item);
      sKeys.put("layout/contract_group_child_item_0", com.talvino.inner.R.layout.contract_group_child_item);
      sKeys.put("layout/contract_group_item_0", com.talvino.inner.R.layout.contract_group_item);
      sKeys.put("layout/fragment_contracts_0", com.talvino.inner.R.layout.fragment_contracts);
      sKeys.put("layout/fragment_converation_0", com.talvino.inner.R.layout.fragment_converation);
      sKeys.put("layout/fragment_pending_conversation_0", com.talvino.inner.R.layout.fragment_pending_conversation);
      sKeys.put("layout/fragment_setting_0", com.talvino.inner.R.layout.fragment_setting);
      sKeys.put("layout/group_create_item_0", com.talvino.inner.R.layout.group_create_item);
      sKeys.put("layout/groupfile_item_layout_0", com.talvino.inner.R.layout.groupfile_item_layout);
      sKeys.put("layout/item_chat_view_0", com.talvino.inner.R.layout.item_chat_view);
      sKeys.put("layout/item_choose_group_user_0", com.talvino.inner.R.layout.item_choose_group_user);
      sKeys.put("layout/item_group_user_0", com.talvino.inner.R.layout.item_group_user);
      sKeys.put("layout/item_official_0", com.talvino.inner.R.layout.item_official);
      sKeys.put("layout/item_pending_chat_view_0", com.talvino.inner.R.layout.item_pending_chat_view);
      sKeys.put("layout/item_record_search_0", com.talvino.inner.R.layout.item_record_search);
      sKeys.put("layout/item_select_user_0", com.talvino.inner.R.layout.item_select_user);
      sKeys.put("layout/item_verification_0", com.talvino.inner.R.layout.item_verification);
      sKeys.put("layout/personal_chat_file_item_layout_0", com.talvino.inner.R.layout.personal_chat_file_item_layout);
    }
  }
}
