/*
 * Gives each of 98 names a distinct int from 0 to 97, numbered in ASCII order of the names, with
 * _all taking 0; the class holds only these constants, with no state or methods.
 */
package greendao.gen;

/**
 * Every field is a static final int set to a literal, so Java treats it as a constant expression
 * and other classes take the number itself when compiled; inserting a name renumbers every later
 * one, and classes that are not rebuilt keep the old numbers.
 */
public class BR {
  /**
   * The underscore sorts before every lowercase first letter, so _all stays at 0.
   */
  public static final int _all = 0;

  public static final int about = 1;

  public static final int adapter = 2;

  public static final int addFriendInfo = 3;

  public static final int addGroupInfo = 4;

  public static final int atSearch = 5;

  public static final int avatarUrl = 6;

  /**
   * avatarUrl and avatorUrl are separate names with separate ids, 6 and 7; code using one does not
   * see the other.
   */
  public static final int avatorUrl = 7;

  public static final int chatFileInfoVm = 8;

  public static final int check = 9;

  public static final int childPosition = 10;

  public static final int companyId = 11;

  public static final int companyName = 12;

  public static final int companyStatus = 13;

  public static final int contractGroup = 14;

  public static final int conversationHeadUrl = 15;

  public static final int conversationMessage = 16;

  public static final int conversationName = 17;

  public static final int conversationShowUnreadTv = 18;

  public static final int conversationUnread = 19;

  public static final int conversationVm = 20;

  /**
   * Sits after conversationVm because capital V comes before lowercase i in ASCII order, which a
   * case-insensitive sort would not do.
   */
  public static final int conversationisPublicGroup = 21;

  public static final int conversations = 22;

  public static final int createDeptFriendInfoVmList = 23;

  public static final int createGroup = 24;

  public static final int creator = 25;

  public static final int department = 26;

  public static final int displayname = 27;

  public static final int email = 28;

  public static final int extension = 29;

  public static final int friend = 30;

  public static final int friendBean = 31;

  public static final int friendDetail = 32;

  public static final int friendGroup = 33;

  public static final int friendGroupId = 34;

  public static final int friendGroupName = 35;

  public static final int friendGroupType = 36;

  public static final int friendValidDetail = 37;

  public static final int fromSearch = 38;

  public static final int fullName = 39;

  public static final int goneSign = 40;

  public static final int groupAvatorUrl = 41;

  public static final int groupDivide = 42;

  public static final int groupEnable = 43;

  public static final int groupFileInfo = 44;

  public static final int groupFileInfoVm = 45;

  public static final int groupInfo = 46;

  public static final int groupIsPublic = 47;

  public static final int groupListItemCreator = 48;

  public static final int groupListItemIcon = 49;

  public static final int groupListItemManager = 50;

  public static final int groupListItemName = 51;

  public static final int groupName = 52;

  public static final int groupPosition = 53;

  public static final int groupSignature = 54;

  public static final int groupUser = 55;

  public static final int groupUserDetail = 56;

  /**
   * groupdetail follows groupUserDetail for the same reason: lowercase d sorts after capital U.
   */
  public static final int groupdetail = 57;

  public static final int groupid = 58;

  public static final int hasCheck = 59;

  public static final int info = 60;

  public static final int initChatTime = 61;

  public static final int initSelfMsgSendStatus = 62;

  public static final int itemDetail = 63;

  public static final int nickName = 64;

  /**
   * nickName2 is its own id, 65, right after nickName at 64.
   */
  public static final int nickName2 = 65;

  public static final int officialAccountInfo = 66;

  public static final int officialHeadUrl = 67;

  public static final int officialInfoVm = 68;

  public static final int officialInfoVms = 69;

  public static final int officialName = 70;

  public static final int officialSign = 71;

  public static final int officialStatus = 72;

  public static final int pandentTypeUrl = 73;

  public static final int pending = 74;

  /**
   * position is a separate id from childPosition (10) and groupPosition (53).
   */
  public static final int position = 75;

  public static final int profile = 76;

  public static final int recordInfoVm = 77;

  public static final int remark = 78;

  public static final int scheduleDetail = 79;

  public static final int scheduleInfo = 80;

  public static final int scheduleUserInfo = 81;

  public static final int selectUserDetail = 82;

  public static final int settingfg = 83;

  public static final int showDraftAndAtMsg = 84;

  public static final int showMsgSendIcon = 85;

  public static final int showNotify = 86;

  public static final int showPandent = 87;

  public static final int showPendingButton = 88;

  public static final int showStatusNum = 89;

  public static final int showTipMsg = 90;

  public static final int showUnReadCountStyle = 91;

  public static final int signature = 92;

  /**
   * userId and userNickName here are ids 93 and 94, unrelated to the AccountDao property ordinals
   * with the same names.
   */
  public static final int userId = 93;

  public static final int userNickName = 94;

  public static final int verification = 95;

  public static final int verificationVm = 96;

  /**
   * Highest id; a new name sorting after viewModel would take 98 without renumbering any other.
   */
  public static final int viewModel = 97;
}
