// Server stand-in (stubs/server): groups: the group list, divides, info and members; create, invite,
// join, remove members, exit, disband, admins, transfer, rename and signature, remark, nickname,
// message setting; group files (added by group file messages, listed, deleted).
package stubs.server;

import com.google.protobuf.Message;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the group requests by registering one handler per command name on the server, and each
 * handler works directly on the in-memory groups and group divides held in the server's store.
 * Most handlers parse the request body and look up the group. They then check that the requester
 * is a member, or for some commands the owner or an admin, through member or manager, which refuse
 * the request with noAck and return null so that the handler simply returns. Changes are made in
 * place on the Group's members, admins, remarks, nickNames, settings and files. The results go
 * back as a reply to the requester and as pushes to the affected users: sendTo carries one message
 * body, and toMembers builds each member's own MyGroupInfoRsp. fileMessage takes the file fields
 * out of a group message's meta text with regular expressions, stores the file in the group and
 * pushes GroupFileAddedNty to each member.
 */
public class GroupHandlers {
    /** GroupUserInfoRsp.userType numbers the app reads: 0 member, 1 admin, 2 creator. */
    static final int MEMBER = 0;
    static final int ADMIN = 1;
    static final int CREATOR = 2;
    /** JoinGroupRsp / TransferGroupRsp code the app takes for success. */
    static final int DONE = 1;
    static final int REFUSED = 0;

    static void register(final ImServer s) {
        s.on("GroupsReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) {
                String me = r.userId();
                Messages.GroupsInfoRsp.Builder infos = Messages.GroupsInfoRsp.newBuilder();
                Messages.GroupsRsp.Builder groups = Messages.GroupsRsp.newBuilder();
                Messages.GroupUserSettingRsp.Builder settings = Messages.GroupUserSettingRsp.newBuilder();
                for (Store.Group g : r.store().groupsOf(me)) {
                    infos.addMyGroupInfoRsp(myGroupInfo(s, g, me));
                    Messages.GroupRsp.Builder gb = Messages.GroupRsp.newBuilder()
                            .setGroupId(g.id).setGroupDivideId(divideOf(s, me));
                    for (String member : g.members) {
                        gb.addFriends(Messages.FriendStatusRsp.newBuilder().setFriendUserId(member));
                    }
                    groups.addGroups(gb);
                    settings.addUpdateGroupUserSettingRsp(setting(g, me));
                }
                r.reply("GroupsInfoRsp", infos.build());
                r.reply("GroupsRsp", groups.build());
                r.reply("GroupUserSettingRsp", settings.build());
            }
        });
        s.on("GroupDividesReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) {
                String me = r.userId();
                divideOf(s, me);
                Messages.GroupDividesRsp.Builder b = Messages.GroupDividesRsp.newBuilder();
                for (Store.GroupDivide d : r.store().groupDivides.values()) {
                    if (d.owner.equals(me)) {
                        Messages.GroupDivideRsp.Builder db = Messages.GroupDivideRsp.newBuilder();
                        Pb.setIfPresent(db, "groupDivideId", d.id);
                        Pb.setIfPresent(db, "groupDivideName", d.name);
                        Pb.setEnum(db, "groupDivideType", d.type);
                        b.addGroupDivides(db);
                    }
                }
                r.reply("GroupDividesRsp", b.build());
            }
        });
        s.on("GroupInfoReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Store.Group g = r.store().groups.get(r.body(Messages.GroupInfoReq.parser()).getGroupId());
                if (g == null) {
                    r.noAck();
                    return;
                }
                r.reply("GroupInfoRsp", groupInfo(s, g, r.userId()));
            }
        });
        s.on("GroupUserInfoReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Store.Group g = member(r, r.body(Messages.GroupUserInfoReq.parser()).getGroupId());
                if (g == null) {
                    return;
                }
                Messages.GroupUserInfosRsp.Builder b = Messages.GroupUserInfosRsp.newBuilder().setGroupId(g.id);
                for (String member : g.members) {
                    b.addGroupUserInfos(groupUser(s, g, member));
                }
                r.reply("GroupUserInfosRsp", b.build());
            }
        });
        s.on("GroupSingleUserInfoReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Messages.GroupSingleUserInfoReq req = r.body(Messages.GroupSingleUserInfoReq.parser());
                Store.Group g = member(r, req.getGroupId());
                if (g == null || !g.members.contains(req.getUserId())) {
                    r.noAck();
                    return;
                }
                r.reply("GroupUserInfoRsp", groupUser(s, g, req.getUserId()));
            }
        });
        s.on("GroupUserIdsReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Store.Group g = member(r, r.body(Messages.GroupUserIdsReq.parser()).getGroupId());
                if (g != null) {
                    r.reply("GroupUserIdsRsp", Messages.GroupUserIdsRsp.newBuilder().addAllGroupUserIds(g.members).build());
                }
            }
        });
        s.on("CreateGroupReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Messages.CreateGroupReq req = r.body(Messages.CreateGroupReq.parser());
                Store.Group g = new Store.Group();
                g.id = r.store().newId("grp");
                g.name = req.getGroupName();
                g.owner = r.userId();
                g.category = req.getGroupCategory().getNumber();
                g.timestamp = ImServer.now();
                g.members.add(g.owner);
                for (String id : req.getUserIdsList()) {
                    if (r.store().user(id) != null && !g.members.contains(id)) {
                        g.members.add(id);
                    }
                }
                r.store().groups.put(g.id, g);
                s.log("group " + g.id + " \"" + g.name + "\" created by " + g.owner + " with " + g.members);
                r.reply("CreateGroupRsp", Messages.CreateGroupRsp.newBuilder()
                        .setCode(Messages.GroupOptionCode.SUCCESS).build());
                toMembers(r, g, "MyGroupInfoRsp", null);
            }
        });
        s.on("InviteUserJoinGroupReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Messages.InviteUserJoinGroupReq req = r.body(Messages.InviteUserJoinGroupReq.parser());
                Store.Group g = member(r, req.getGroupId());
                if (g == null) {
                    return;
                }
                List<String> added = new ArrayList<>();
                for (String id : Pb.strings(req, "invitedUserIds")) {
                    if (r.store().user(id) != null && !g.members.contains(id)) {
                        g.members.add(id);
                        added.add(id);
                    }
                }
                joined(r, g, added);
            }
        });
        s.on("JoinGroupReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Store.Group g = r.store().groups.get(r.body(Messages.JoinGroupReq.parser()).getGroupId());
                boolean ok = g != null && g.enabled && g.category == Messages.GroupCategory.PUBLIC.getNumber();
                r.reply("JoinGroupRsp", Pb.setEnum(Messages.JoinGroupRsp.newBuilder(), "code", ok ? DONE : REFUSED).build());
                if (ok && !g.members.contains(r.userId())) {
                    g.members.add(r.userId());
                    List<String> added = new ArrayList<>();
                    added.add(r.userId());
                    joined(r, g, added);
                }
            }
        });
        s.on("DeleteGroupUserReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Messages.DeleteGroupUserReq req = r.body(Messages.DeleteGroupUserReq.parser());
                Store.Group g = manager(r, req.getGroupId());
                if (g == null) {
                    return;
                }
                Messages.DeleteGroupUserRsp.Builder b = Messages.DeleteGroupUserRsp.newBuilder().setGroupId(g.id);
                List<String> notify = new ArrayList<>(g.members);
                for (String id : req.getUserIdsList()) {
                    boolean protectedUser = id.equals(g.owner) || g.admins.contains(id) && !r.userId().equals(g.owner);
                    if (protectedUser) {
                        b.addGroupUsers(Messages.DeleteFailedGroupUser.newBuilder()
                                .setCode(Messages.DeleteGroupUserFailCode.DEL_FAIL_ADMIN));
                    } else if (g.members.remove(id)) {
                        g.admins.remove(id);
                        b.addUserIds(id);
                    }
                }
                sendTo(r, notify, "DeleteGroupUserRsp", b.build());
            }
        });
        s.on("ExitGroupReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Store.Group g = member(r, r.body(Messages.ExitGroupReq.parser()).getGroupId());
                if (g == null || g.owner.equals(r.userId())) {
                    r.noAck();
                    return;
                }
                List<String> notify = new ArrayList<>(g.members);
                g.members.remove(r.userId());
                g.admins.remove(r.userId());
                sendTo(r, notify, "ExitGroupRsp", Messages.ExitGroupRsp.newBuilder()
                        .setGroupId(g.id).setUserId(r.userId()).build());
            }
        });
        s.on("DisableGroupReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Store.Group g = member(r, r.body(Messages.DisableGroupReq.parser()).getGroupId());
                if (g == null || !g.owner.equals(r.userId())) {
                    r.noAck();
                    return;
                }
                g.enabled = false;
                sendTo(r, new ArrayList<>(g.members), "DisableGroupNty", Messages.DisableGroupNty.newBuilder()
                        .setGroupId(g.id).setUserId(r.userId()).build());
            }
        });
        s.on("ResetGroupAdminReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Messages.ResetGroupAdminReq req = r.body(Messages.ResetGroupAdminReq.parser());
                Store.Group g = member(r, req.getGroupId());
                if (g == null || !g.owner.equals(r.userId())) {
                    r.noAck();
                    return;
                }
                List<String> removed = new ArrayList<>(g.admins);
                removed.removeAll(req.getNewAdminUserIdsList());
                g.admins.clear();
                for (String id : req.getNewAdminUserIdsList()) {
                    if (g.members.contains(id) && !id.equals(g.owner)) {
                        g.admins.add(id);
                    }
                }
                if (!removed.isEmpty()) {
                    Messages.SetGroupAdminRsp.Builder b = Messages.SetGroupAdminRsp.newBuilder()
                            .setGroupId(g.id).addAllUserIds(removed);
                    sendTo(r, g.members, "SetGroupAdminRsp", Pb.enable(b, "enable", false).build());
                }
                Messages.SetGroupAdminRsp.Builder b = Messages.SetGroupAdminRsp.newBuilder()
                        .setGroupId(g.id).addAllUserIds(g.admins);
                sendTo(r, g.members, "SetGroupAdminRsp", Pb.enable(b, "enable", true).build());
            }
        });
        s.on("TransferGroupReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Messages.TransferGroupReq req = r.body(Messages.TransferGroupReq.parser());
                Store.Group g = member(r, req.getGroupId());
                boolean ok = g != null && g.owner.equals(r.userId()) && g.members.contains(req.getUserId())
                        && !req.getUserId().equals(r.userId());
                r.reply("TransferGroupRsp", Pb.setEnum(Messages.TransferGroupRsp.newBuilder(), "code", ok ? DONE : REFUSED).build());
                if (ok) {
                    String old = g.owner;
                    g.owner = req.getUserId();
                    g.admins.remove(g.owner);
                    sendTo(r, g.members, "TransferGroupNty", Messages.TransferGroupNty.newBuilder()
                            .setGroupId(g.id).setTransferId(old).setTransfereeId(g.owner).build());
                }
            }
        });
        s.on("UpdateGroupInfoReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Messages.UpdateGroupInfoReq req = r.body(Messages.UpdateGroupInfoReq.parser());
                Store.Group g = manager(r, req.getGroupId());
                if (g == null) {
                    return;
                }
                if (req.hasGroupName() && !req.getGroupName().isEmpty()) {
                    g.name = req.getGroupName();
                }
                if (req.hasGroupSignature()) {
                    g.signature = req.getGroupSignature();
                }
                g.timestamp = ImServer.now();
                toMembers(r, g, "MyGroupInfoRsp", null);
            }
        });
        s.on("UpdateGroupRemarkReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Messages.UpdateGroupRemarkReq req = r.body(Messages.UpdateGroupRemarkReq.parser());
                Store.Group g = member(r, req.getGroupId());
                if (g == null) {
                    return;
                }
                g.remarks.put(r.userId(), req.getNewGroupRemark());
                Messages.UpdateGroupRemarkRsp rsp = Messages.UpdateGroupRemarkRsp.newBuilder()
                        .setGroupId(g.id).setNewGroupRemark(req.getNewGroupRemark()).build();
                r.reply("UpdateGroupRemarkRsp", rsp);
                s.push(r.userId(), "UpdateGroupRemarkRsp", rsp, r.device);
            }
        });
        s.on("UpdateGroupNickNameReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Messages.UpdateGroupNickNameReq req = r.body(Messages.UpdateGroupNickNameReq.parser());
                Store.Group g = member(r, req.getGroupId());
                if (g == null) {
                    return;
                }
                g.nickNames.put(r.userId(), req.getNewGroupNickName());
                sendTo(r, g.members, "UpdateGroupNickNameRsp", Messages.UpdateGroupNickNameRsp.newBuilder()
                        .setGroupId(g.id).setNewGroupNickName(req.getNewGroupNickName()).setUserId(r.userId()).build());
            }
        });
        s.on("UpdateGroupUserSettingReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Messages.UpdateGroupUserSettingReq req = r.body(Messages.UpdateGroupUserSettingReq.parser());
                Store.Group g = member(r, req.getGroupId());
                if (g == null) {
                    return;
                }
                g.settings.put(r.userId(), req.getMessageSetting().getNumber());
                Messages.UpdateGroupUserSettingRsp rsp = setting(g, r.userId());
                r.reply("UpdateGroupUserSettingRsp", rsp);
                s.push(r.userId(), "UpdateGroupUserSettingRsp", rsp, r.device);
            }
        });
        s.on("GroupFilesReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Store.Group g = member(r, r.body(Messages.GroupFilesReq.parser()).getGroupId());
                if (g == null) {
                    return;
                }
                Messages.GroupFilesRsp.Builder b = Messages.GroupFilesRsp.newBuilder().setGroupId(g.id);
                for (Store.GroupFile f : g.files) {
                    b.addGroupFIleInfo(fileInfo(s, f));
                }
                r.reply("GroupFilesRsp", b.build());
            }
        });
        s.on("DeleteGroupFile", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Messages.DeleteGroupFile req = r.body(Messages.DeleteGroupFile.parser());
                Store.Group g = member(r, req.getGroupId());
                if (g == null) {
                    return;
                }
                boolean manager = g.owner.equals(r.userId()) || g.admins.contains(r.userId());
                Messages.GroupFileDeletedNty.Builder nty = Messages.GroupFileDeletedNty.newBuilder().setGroupId(g.id);
                for (Store.GroupFile f : new ArrayList<>(g.files)) {
                    if (req.getRecIdList().contains(f.recId) && (manager || f.fromUserId.equals(r.userId()))) {
                        g.files.remove(f);
                        nty.addRecId(f.recId);
                    }
                }
                if (nty.getRecIdCount() == 0) {
                    r.noAck();
                    return;
                }
                sendTo(r, g.members, "GroupFileDeletedNty", nty.build());
            }
        });
        s.on("GroupFileOperatedReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Messages.GroupFileOperatedReq req = r.body(Messages.GroupFileOperatedReq.parser());
                if (member(r, req.getGroupId()) != null) {
                    s.log("group file " + req.getData() + " of " + req.getGroupId() + " operated by " + r.userId());
                }
            }
        });
        s.on("GroupFileDownloadComplete", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Messages.GroupFileDownloadComplete req = r.body(Messages.GroupFileDownloadComplete.parser());
                s.log("group file " + req.getRecId() + " of " + req.getGroupId() + " downloaded by " + r.userId());
            }
        });
    }

    /** The group if the user is a member of it; otherwise refuses the request. */
    static Store.Group member(ImServer.Req r, String groupId) {
        Store.Group g = r.store().groups.get(groupId);
        if (g == null || !g.members.contains(r.userId())) {
            r.noAck();
            return null;
        }
        return g;
    }

    /** The group if the user owns or administers it; otherwise refuses the request. */
    static Store.Group manager(ImServer.Req r, String groupId) {
        Store.Group g = member(r, groupId);
        if (g != null && !g.owner.equals(r.userId()) && !g.admins.contains(r.userId())) {
            r.noAck();
            return null;
        }
        return g;
    }

    /** The requester gets it as the reply (its cliSeqId), its other devices and the others by push. */
    static void sendTo(ImServer.Req r, List<String> users, String cmd, Message body) {
        r.reply(cmd, body);
        for (String u : new ArrayList<>(users)) {
            r.server.push(u, cmd, body, u.equals(r.userId()) ? r.device : null);
        }
    }

    /** Each member gets the group as it sees it (MyGroupInfoRsp carries the member's own remark). */
    static void toMembers(ImServer.Req r, Store.Group g, String cmd, List<String> only) {
        for (String u : new ArrayList<>(only == null ? g.members : only)) {
            Messages.MyGroupInfoRsp info = myGroupInfo(r.server, g, u);
            if (u.equals(r.userId())) {
                r.reply(cmd, info);
            }
            r.server.push(u, cmd, info, u.equals(r.userId()) ? r.device : null);
        }
    }

    private static void joined(ImServer.Req r, Store.Group g, List<String> added) {
        if (added.isEmpty()) {
            return;
        }
        r.server.log("group " + g.id + " gained " + added);
        toMembers(r, g, "MyGroupInfoRsp", added);
        Messages.GroupUserInfosRsp.Builder users = Messages.GroupUserInfosRsp.newBuilder().setGroupId(g.id);
        for (String id : added) {
            users.addGroupUserInfos(groupUser(r.server, g, id));
        }
        sendTo(r, g.members, "AddedGroupUserInfosNty", Messages.AddedGroupUserInfosNty.newBuilder()
                .setGroupUserInfos(users).build());
    }

    static String divideOf(ImServer s, String userId) {
        for (Store.GroupDivide d : s.store.groupDivides.values()) {
            if (d.owner.equals(userId)) {
                return d.id;
            }
        }
        Store.GroupDivide d = new Store.GroupDivide();
        d.id = "gd-" + userId + "-0";
        d.owner = userId;
        d.name = "default";
        s.store.groupDivides.put(d.id, d);
        return d.id;
    }

    static Messages.GroupInfoRsp groupInfo(ImServer s, Store.Group g, String viewer) {
        Messages.GroupInfoRsp.Builder b = Messages.GroupInfoRsp.newBuilder()
                .setGroupId(g.id).setGroupName(g.name).setGroupSignature(g.signature)
                .setGroupDivideId(divideOf(s, viewer)).setDeptId(g.deptId).setHeadId(g.headId).setRoomId(g.roomId);
        Pb.setEnum(b, "groupCategory", g.category);
        Pb.enable(b, "groupEnable", g.enabled);
        String status = !g.enabled ? (g.owner.equals(viewer) ? "GROUP_DISABLED_SELF" : "GROUP_DISABLED")
                : g.members.contains(viewer) ? "GROUP_ENABLE" : "GROUP_EXITED";
        b.setMyGroupStatus(Messages.MyGroupStatus.valueOf(status));
        return b.build();
    }

    static Messages.MyGroupInfoRsp myGroupInfo(ImServer s, Store.Group g, String viewer) {
        String remark = g.remarks.get(viewer);
        return Messages.MyGroupInfoRsp.newBuilder().setGroupInfoRsp(groupInfo(s, g, viewer))
                .setGroupRemark(remark == null ? "" : remark).build();
    }

    static Messages.GroupUserInfoRsp groupUser(ImServer s, Store.Group g, String userId) {
        Store.User u = s.store.user(userId);
        String nick = g.nickNames.get(userId);
        Messages.GroupUserInfoRsp.Builder b = Messages.GroupUserInfoRsp.newBuilder()
                .setGroupId(g.id).setUserId(userId)
                .setGroupNickName(nick == null ? "" : nick)
                .setLastChatTimestamp(0);
        if (u != null) {
            b.setUserName(u.name).setUserNickname(u.nick).setUserAlias(u.alias).setUserHeadId(u.headId).setDeptId(u.deptId);
            Pb.setEnum(b, "userHeadType", u.headType);
        }
        Pb.enable(b, "nickNameSetting", nick != null);
        Pb.setEnum(b, "userType", userId.equals(g.owner) ? CREATOR : g.admins.contains(userId) ? ADMIN : MEMBER);
        return b.build();
    }

    static Messages.UpdateGroupUserSettingRsp setting(Store.Group g, String userId) {
        Integer v = g.settings.get(userId);
        Messages.UpdateGroupUserSettingRsp.Builder b = Messages.UpdateGroupUserSettingRsp.newBuilder().setGroupId(g.id);
        Pb.setEnum(b, "messageSetting", v == null ? 0 : v);
        return b.build();
    }

    static Messages.GroupFileInfo fileInfo(ImServer s, Store.GroupFile f) {
        String url = "http://" + ImServer.HOST + ":" + s.getHttpPort() + "/tm/file/download?fileid=" + f.fileId;
        return Messages.GroupFileInfo.newBuilder().setRecId(f.recId).setFileName(f.fileName).setFileMd5(f.fileMd5)
                .setFileSize(f.fileSize).setFileTime(f.fileTime).setFromUserId(f.fromUserId)
                .setFileDownloadUrl(url).setFilePreDownloadUrl(url).build();
    }

    private static final Pattern FILE_ID = Pattern.compile("\"fileId\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("\"fileName\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern FILE_SIZE = Pattern.compile("\"size\"\\s*:\\s*(\\d+)");
    private static final Pattern FILE_MD5 = Pattern.compile("\"(?:fileMd5|md5)\"\\s*:\\s*\"([^\"]*)\"");

    /** A group message carrying a file (its meta names the fileId) adds the file to the group's files. */
    static void fileMessage(ImServer s, Store.Msg msg) {
        Matcher id = FILE_ID.matcher(msg.meta);
        Store.Group g = s.store.groups.get(msg.groupId);
        if (g == null || !id.find()) {
            return;
        }
        Store.GroupFile f = new Store.GroupFile();
        f.recId = msg.svrMsgId;
        f.fileId = id.group(1);
        Matcher m = FILE_NAME.matcher(msg.meta);
        f.fileName = m.find() ? m.group(1) : f.fileId;
        m = FILE_SIZE.matcher(msg.meta);
        f.fileSize = m.find() ? Long.parseLong(m.group(1)) : 0;
        m = FILE_MD5.matcher(msg.meta);
        f.fileMd5 = m.find() ? m.group(1) : "";
        f.fromUserId = msg.from;
        f.fileTime = msg.timestamp;
        g.files.add(f);
        Messages.GroupFileAddedNty nty = Messages.GroupFileAddedNty.newBuilder()
                .setGroupId(g.id).setGroupFileInfo(fileInfo(s, f)).build();
        for (String member : g.members) {
            s.push(member, "GroupFileAddedNty", nty);
        }
    }
}
