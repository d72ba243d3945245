// Server stand-in (stubs/server): the in-memory state of the IM server (users, friends and friend
// groups, groups and their files, messages, conversations, schedules, official accounts, uploaded
// files), filled from the seed file by Seed and changed by the request handlers. Every access goes
// through the one Store lock.
package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class Store {
    public static final int FRIEND_GROUP_DEFAULT = 0;
    public static final int FRIEND_GROUP_STRANGER = 1;
    public static final int FRIEND_GROUP_BLACKLIST = 2;

    public static class User {
        public String id, name, nick = "", alias = "", dept = "", deptId = "", phone = "", email = "";
        public String employeeNo = "", signature = "", headId = "0", domainUserId = "";
        /** head type 0 (system): headId is the index of a built-in avatar. */
        public int headType = 0, pendantType = 0;
        public boolean smsLogin;
        /** "" until the user changes them; sent back in UserSettingRsp. */
        public String commonSettings = "", customerSettings = "";
        public int friendRule = 1, groupRule = 0;
        public boolean noDisturb, allowStrangerChat = true, allowChatRecordOnServer = true;
        public long settingsTimestamp;
        /** Equipment number to status number, for the devices online. */
        public Map<Integer, Integer> status = new LinkedHashMap<>();
        public long lastActive;
        /** The security key (MicKey): status number, token, activation code, lost reports. */
        public int micStatus;
        public String micToken = "", micActivation = "";
        public List<String> micLost = new ArrayList<>();
    }

    public static class FriendGroup {
        public String id, owner, name;
        public int type;
    }

    public static class Friend {
        public String owner, friendId, groupId, remark = "";
        public boolean noDisturb, onlineRemind;
        public long since;
    }

    public static class Group {
        public String id, name, owner, signature = "", headId = "", divideId = "", deptId = "", roomId = "";
        public int category;
        public boolean enabled = true;
        public long timestamp;
        public List<String> members = new ArrayList<>();
        public List<String> admins = new ArrayList<>();
        /** userId to group nickname, remark and message setting (number). */
        public Map<String, String> nickNames = new LinkedHashMap<>();
        public Map<String, String> remarks = new LinkedHashMap<>();
        public Map<String, Integer> settings = new LinkedHashMap<>();
        public List<GroupFile> files = new ArrayList<>();
    }

    public static class GroupFile {
        public String recId, fileName, fileMd5 = "", fromUserId, fileId;
        public long fileSize, fileTime;
    }

    public static class GroupDivide {
        public String id, owner, name;
        public int type;
    }

    /** One stored chat message; kind is the recent-contact kind of its conversation. */
    public static class Msg {
        public int kind;
        public String svrMsgId, from, to, groupId = "", roomId = "", fromUserName = "", groupName = "";
        public String msg = "", meta = "", fromEquipment = "";
        public int type, toEquipment, fromEquipmentNo;
        public long timestamp;
        public boolean revoked;
        /** official account messages: sender id, title, show type. */
        public String officialId = "", sendId = "", title = "";
        public int fromType, showType;
    }

    public static class Conversation {
        public String owner, targetId;
        public int kind;
        public long timestamp;
    }

    public static class Schedule {
        public String id, creator, title = "", content = "";
        public long startTime, endTime, timestamp;
        public int remindType, status;
        public List<String> users = new ArrayList<>();
        public Map<String, Boolean> done = new LinkedHashMap<>();
    }

    public static class Official {
        public String id, nick, signature = "", headId = "";
        public int messageSetting, showType, status;
        public boolean robot;
        public long timestamp;
        public List<Menu> menus = new ArrayList<>();
        public List<String[]> quickReplies = new ArrayList<>();
        /** userId to message setting number. */
        public Map<String, Integer> userSettings = new LinkedHashMap<>();
    }

    public static class Menu {
        public String id, name, link = "";
        public int type;
        public List<Menu> children = new ArrayList<>();
    }

    /** A system notification (a frame whose cmd ends in SysNty) kept for GetSysNtyReq. */
    public static class SysNty {
        public String id, owner, cmd;
        public byte[] body;
        public long timestamp;
    }

    /** A pending add-friend request. */
    public static class FriendRequest {
        public String id, from, to, fromGroupId, ext = "";
        public long timestamp;
    }

    public static class StoredFile {
        public String id, name, contentType = "application/octet-stream";
        public byte[] data = new byte[0];
        public String version = "1";
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, FriendGroup> friendGroups = new LinkedHashMap<>();
    /** owner + "/" + friendId. */
    public final Map<String, Friend> friends = new LinkedHashMap<>();
    public final Map<String, Group> groups = new LinkedHashMap<>();
    public final Map<String, GroupDivide> groupDivides = new LinkedHashMap<>();
    public final List<Msg> messages = new ArrayList<>();
    /** owner + "/" + kind + "/" + targetId. */
    public final Map<String, Conversation> conversations = new LinkedHashMap<>();
    /** owner + "/" + kind + "/" + targetId to the read timestamp. */
    public final Map<String, Long> readTimes = new LinkedHashMap<>();
    /** owner to the top and to-do items: kind + "/" + targetId to status number and time. */
    public final Map<String, Map<String, long[]>> topLists = new LinkedHashMap<>();
    public final Map<String, Map<String, long[]>> todoLists = new LinkedHashMap<>();
    public final Map<String, Schedule> schedules = new LinkedHashMap<>();
    public final Map<String, Official> officials = new LinkedHashMap<>();
    public final List<SysNty> sysNties = new ArrayList<>();
    public final Map<String, FriendRequest> friendRequests = new LinkedHashMap<>();
    public final Map<String, StoredFile> files = new LinkedHashMap<>();
    /** RTC room id to its users: the caller and whom it invited, then whoever entered. */
    public final Map<String, List<String>> rtcRooms = new LinkedHashMap<>();
    /** token issued at login to userId. */
    public final Map<String, String> tokens = new LinkedHashMap<>();
    /** user/svrMsgId/url of the official action links used. */
    public final java.util.Set<String> usedLinks = new java.util.HashSet<>();
    /** desktop sign-in code to its state: scanned, cancelled, or "signed in: " and the account. */
    public final Map<String, String> desktopSignIns = new LinkedHashMap<>();
    /** phone or userId to the last SMS code sent. */
    public final Map<String, String> smsCodes = new LinkedHashMap<>();

    private final AtomicLong ids = new AtomicLong(System.currentTimeMillis());

    public String newId(String prefix) {
        return prefix + Long.toString(ids.incrementAndGet(), 36);
    }

    public User user(String id) {
        return id == null ? null : users.get(id);
    }

    /** Finds a user by login name (any case), user id or phone. */
    public User findLogin(String name) {
        if (name == null) {
            return null;
        }
        for (User u : users.values()) {
            if (name.equalsIgnoreCase(u.name) || name.equals(u.id) || name.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    public Friend friend(String owner, String friendId) {
        return friends.get(owner + "/" + friendId);
    }

    public List<Friend> friendsOf(String owner) {
        List<Friend> list = new ArrayList<>();
        for (Friend f : friends.values()) {
            if (f.owner.equals(owner)) {
                list.add(f);
            }
        }
        return list;
    }

    public List<FriendGroup> friendGroupsOf(String owner) {
        List<FriendGroup> list = new ArrayList<>();
        for (FriendGroup g : friendGroups.values()) {
            if (g.owner.equals(owner)) {
                list.add(g);
            }
        }
        return list;
    }

    public FriendGroup friendGroupOfType(String owner, int type) {
        for (FriendGroup g : friendGroups.values()) {
            if (g.owner.equals(owner) && g.type == type) {
                return g;
            }
        }
        return null;
    }

    /** Every user owns a default, a stranger and a blacklist friend group. */
    public void ensureFriendGroups(String owner) {
        String[] names = {"My friends", "Strangers", "Blacklist"};
        for (int type = 0; type < names.length; type++) {
            if (friendGroupOfType(owner, type) == null) {
                FriendGroup g = new FriendGroup();
                g.id = "fg-" + owner + "-" + type;
                g.owner = owner;
                g.name = names[type];
                g.type = type;
                friendGroups.put(g.id, g);
            }
        }
    }

    public Friend addFriend(String owner, String friendId, String groupId, String remark) {
        ensureFriendGroups(owner);
        Friend f = friend(owner, friendId);
        if (f == null) {
            f = new Friend();
            f.owner = owner;
            f.friendId = friendId;
            f.since = System.currentTimeMillis();
            friends.put(owner + "/" + friendId, f);
        }
        FriendGroup group = groupId == null ? null : friendGroups.get(groupId);
        f.groupId = group != null && group.owner.equals(owner) ? group.id
                : friendGroupOfType(owner, FRIEND_GROUP_DEFAULT).id;
        if (remark != null) {
            f.remark = remark;
        }
        return f;
    }

    public boolean areFriends(String a, String b) {
        Friend f = friend(a, b);
        if (f == null) {
            return false;
        }
        FriendGroup g = friendGroups.get(f.groupId);
        return g == null || g.type == FRIEND_GROUP_DEFAULT || g.type > FRIEND_GROUP_BLACKLIST;
    }

    public boolean blocked(String owner, String other) {
        Friend f = friend(owner, other);
        if (f == null) {
            return false;
        }
        FriendGroup g = friendGroups.get(f.groupId);
        return g != null && g.type == FRIEND_GROUP_BLACKLIST;
    }

    public List<Group> groupsOf(String userId) {
        List<Group> list = new ArrayList<>();
        for (Group g : groups.values()) {
            if (g.members.contains(userId)) {
                list.add(g);
            }
        }
        return list;
    }

    public Conversation touchConversation(String owner, int kind, String targetId, long timestamp) {
        String key = owner + "/" + kind + "/" + targetId;
        Conversation c = conversations.get(key);
        if (c == null) {
            c = new Conversation();
            c.owner = owner;
            c.kind = kind;
            c.targetId = targetId;
            conversations.put(key, c);
        }
        c.timestamp = Math.max(c.timestamp, timestamp);
        return c;
    }

    public Msg findMessage(String svrMsgId) {
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).svrMsgId.equals(svrMsgId)) {
                return messages.get(i);
            }
        }
        return null;
    }

    public Map<String, long[]> topList(String owner) {
        Map<String, long[]> m = topLists.get(owner);
        if (m == null) {
            m = new LinkedHashMap<>();
            topLists.put(owner, m);
        }
        return m;
    }

    public Map<String, long[]> todoList(String owner) {
        Map<String, long[]> m = todoLists.get(owner);
        if (m == null) {
            m = new LinkedHashMap<>();
            todoLists.put(owner, m);
        }
        return m;
    }
}
