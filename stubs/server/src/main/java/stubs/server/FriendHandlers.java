// Server stand-in (stubs/server): friends and friend groups: the friend list and groups, add a
// friend (at once, or with a validation note the other side answers), delete, remark, move to
// another group or the blacklist, no-disturb, the add-friend rule.
package stubs.server;

import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.Map;

public class FriendHandlers {
    /** Friend rules of UserSettingRsp / GetFriendRuleRsp: 0 anyone may add, 1 ask first, 2 nobody. */
    static final int RULE_OPEN = 0;
    static final int RULE_REFUSE_ALL = 2;

    static void register(final ImServer s) {
        s.on("FriendsReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) {
                for (Store.Friend f : r.store().friendsOf(r.userId())) {
                    Messages.FriendInfoRsp info = friendInfo(s, f);
                    if (info != null) {
                        r.reply("FriendInfoRsp", info);
                    }
                }
                r.reply("FriendInfoEndRsp", Messages.FriendInfoEndRsp.newBuilder().setTimestamp(ImServer.now()).build());
            }
        });
        s.on("FriendGroupsReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) {
                r.reply("FriendGroupsRsp", friendGroups(s, r.userId()));
            }
        });
        s.on("GetFriendRuleReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Messages.GetFriendRuleReq req = r.body(Messages.GetFriendRuleReq.parser());
                Store.User u = r.store().user(req.getUserId());
                Messages.GetFriendRuleRsp.Builder b = Messages.GetFriendRuleRsp.newBuilder().setUserId(req.getUserId());
                Pb.setEnum(b, "friendRule", u == null ? RULE_REFUSE_ALL : u.friendRule);
                r.reply("GetFriendRuleRsp", b.build());
            }
        });
        s.on("AddFriendReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                addFriend(r, r.body(Messages.AddFriendReq.parser()));
            }
        });
        s.on("AddFriendAnswerReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                answer(r, r.body(Messages.AddFriendAnswerReq.parser()));
            }
        });
        s.on("DeleteFriendReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                String other = r.body(Messages.DeleteFriendReq.parser()).getFriendUserId();
                Store store = r.store();
                store.friends.remove(r.userId() + "/" + other);
                store.friends.remove(other + "/" + r.userId());
                Messages.DeleteFriendRsp rsp = Messages.DeleteFriendRsp.newBuilder().setFriendUserId(other).build();
                r.reply("DeleteFriendRsp", rsp);
                s.push(r.userId(), "DeleteFriendRsp", rsp, r.device);
                s.push(other, "DeleteFriendNty", Messages.DeleteFriendNty.newBuilder().setFriendUserId(r.userId()).build());
            }
        });
        s.on("MoveFriendToReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Messages.MoveFriendToReq req = r.body(Messages.MoveFriendToReq.parser());
                Store.Friend f = r.store().friend(r.userId(), req.getFriendUserId());
                Store.FriendGroup g = r.store().friendGroups.get(req.getNewFriendGourpId());
                if (g == null || !g.owner.equals(r.userId())) {
                    r.noAck();
                    return;
                }
                if (f == null) {
                    // a stranger moved straight to a group (e.g. the blacklist)
                    f = r.store().addFriend(r.userId(), req.getFriendUserId(), g.id, "");
                }
                f.groupId = g.id;
                Messages.MoveFriendToRsp rsp = Messages.MoveFriendToRsp.newBuilder()
                        .setFriendUserId(f.friendId).setNewFriendGourpId(g.id).build();
                r.reply("MoveFriendToRsp", rsp);
                s.push(r.userId(), "MoveFriendToRsp", rsp, r.device);
            }
        });
        s.on("UpdateFriendRemarkReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Messages.UpdateFriendRemarkReq req = r.body(Messages.UpdateFriendRemarkReq.parser());
                Store.Friend f = r.store().friend(r.userId(), req.getFriendUserId());
                if (f == null) {
                    r.noAck();
                    return;
                }
                f.remark = req.getNewRemark();
                Messages.UpdateFriendRemarkRsp rsp = Messages.UpdateFriendRemarkRsp.newBuilder()
                        .setFriendUserId(f.friendId).setNewRemark(f.remark).build();
                r.reply("UpdateFriendRemarkRsp", rsp);
                s.push(r.userId(), "UpdateFriendRemarkRsp", rsp, r.device);
            }
        });
        s.on("UpdateFriendNoDisturbReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Messages.UpdateFriendNoDisturbReq req = r.body(Messages.UpdateFriendNoDisturbReq.parser());
                Store.Friend f = r.store().friend(r.userId(), req.getFriendUserId());
                if (f == null) {
                    r.noAck();
                    return;
                }
                f.noDisturb = req.getNoDisturbSetting() == Messages.Enable.ENABLE;
                Messages.UpdateFriendNoDisturbRsp rsp = Messages.UpdateFriendNoDisturbRsp.newBuilder()
                        .setFriendUserId(f.friendId).setNoDisturbSetting(req.getNoDisturbSetting()).build();
                r.reply("UpdateFriendNoDisturbRsp", rsp);
                s.push(r.userId(), "UpdateFriendNoDisturbRsp", rsp, r.device);
            }
        });
    }

    static Messages.FriendInfoRsp friendInfo(ImServer s, Store.Friend f) {
        Store.User u = s.store.user(f.friendId);
        if (u == null) {
            return null;
        }
        Messages.FriendInfoRsp.Builder b = Messages.FriendInfoRsp.newBuilder()
                .setFriend(Pb.userInfo(s, u))
                .setFriendGroupId(f.groupId)
                .setRemark(f.remark)
                .setLastChatTimestamp(lastChat(s.store, f.owner, f.friendId));
        Pb.enable(b, "noDisturbSetting", f.noDisturb);
        Pb.enable(b, "onlineRemind", f.onlineRemind);
        Pb.enable(b, "acceptNoNotification", false);
        return b.build();
    }

    static Messages.FriendInfoNty friendInfoNty(ImServer s, Store.Friend f) {
        Messages.FriendInfoRsp info = friendInfo(s, f);
        Messages.FriendInfoNty.Builder b = Messages.FriendInfoNty.newBuilder()
                .setFriend(info.getFriend())
                .setFriendGroupId(info.getFriendGroupId())
                .setRemark(info.getRemark())
                .setLastChatTimestamp(info.getLastChatTimestamp());
        Pb.enable(b, "noDisturbSetting", f.noDisturb);
        Pb.enable(b, "onlineRemind", f.onlineRemind);
        return b.build();
    }

    static long lastChat(Store store, String owner, String friendId) {
        Store.Conversation c = store.conversations.get(owner + "/" + MessageHandlers.PERSON + "/" + friendId);
        return c == null ? 0 : c.timestamp;
    }

    static Messages.FriendGroupsRsp friendGroups(ImServer s, String owner) {
        Messages.FriendGroupsRsp.Builder rsp = Messages.FriendGroupsRsp.newBuilder().setTimestamp(ImServer.now());
        for (Store.FriendGroup g : s.store.friendGroupsOf(owner)) {
            Messages.FriendGroupRsp.Builder gb = Messages.FriendGroupRsp.newBuilder()
                    .setFriendGroupId(g.id).setFriendGroupName(g.name);
            Pb.setEnum(gb, "friendGroupType", g.type);
            for (Store.Friend f : s.store.friendsOf(owner)) {
                if (g.id.equals(f.groupId)) {
                    Messages.FriendStatusRsp.Builder fb = Messages.FriendStatusRsp.newBuilder().setFriendUserId(f.friendId);
                    Store.User u = s.store.user(f.friendId);
                    if (u != null) {
                        for (Map.Entry<Integer, Integer> e : u.status.entrySet()) {
                            fb.addStatus(Pb.equipmentStatus(e.getKey(), e.getValue()));
                        }
                    }
                    gb.addFriends(fb);
                }
            }
            rsp.addFriendGroups(gb);
        }
        return rsp.build();
    }

    private static void addFriend(ImServer.Req r, Messages.AddFriendReq req) {
        ImServer s = r.server;
        Store store = r.store();
        String me = r.userId();
        Store.User self = store.user(me);
        Store.User target = store.user(req.getTargetFriendUserId());
        long now = ImServer.now();
        if (self == null || target == null || target.id.equals(me)) {
            r.noAck();
            return;
        }
        if (store.areFriends(me, target.id)) {
            r.reply("AlreadyFriendRsp", Messages.AlreadyFriendRsp.newBuilder().setFriendUserId(target.id).build());
            return;
        }
        Store.FriendRequest fr = new Store.FriendRequest();
        fr.id = store.newId("fr");
        fr.from = me;
        fr.to = target.id;
        fr.fromGroupId = req.getSrcFriendGroupId();
        fr.ext = req.getExt();
        fr.timestamp = now;
        if (target.friendRule == RULE_REFUSE_ALL || store.blocked(target.id, me)) {
            s.sysNty(me, "AddFriendFailSysNty", Messages.AddFriendFailSysNty.newBuilder()
                    .setSvrMsgId(fr.id).setTargetFriendUserId(target.id).setTargetFriendUserName(target.nick)
                    .setExt(fr.ext).setTimestamp(now).build(), now);
            return;
        }
        if (target.friendRule == RULE_OPEN) {
            befriend(s, fr, null, r);
            s.sysNty(me, "AddFriendWithoutValidateSucceededSysNty", Messages.AddFriendWithoutValidateSucceededSysNty
                    .newBuilder().setTargetFriendUserId(target.id).build(), now);
            s.sysNty(target.id, "AddedFriendSucceededSysNty", Messages.AddedFriendSucceededSysNty.newBuilder()
                    .setIsMyFriend(false).setSrcFriendUserId(me).setSrcFriendUserName(self.nick).setTimestamp(now).build(), now);
            return;
        }
        store.friendRequests.put(fr.id, fr);
        s.log("friend request " + fr.id + " from " + me + " to " + target.id + ": " + fr.ext);
        s.sysNty(target.id, "AddFriendSysNty", Messages.AddFriendSysNty.newBuilder()
                .setSrcUserId(me).setSrcUserName(self.nick).setSrcFriendGroupId(Pb.nz(fr.fromGroupId))
                .setExt(fr.ext).setRemark(fr.ext).setSvrMsgId(fr.id).setTransactionId(fr.id).setTimestamp(now).build(), now);
    }

    private static void answer(ImServer.Req r, Messages.AddFriendAnswerReq req) {
        ImServer s = r.server;
        Store store = r.store();
        Store.FriendRequest fr = store.friendRequests.remove(req.getSvrMsgId());
        if (fr == null) {
            // answered before, or from another device: look it up by the pair
            for (Store.FriendRequest c : store.friendRequests.values()) {
                if (c.from.equals(req.getSrcFriendUserId()) && c.to.equals(r.userId())) {
                    fr = c;
                }
            }
            if (fr != null) {
                store.friendRequests.remove(fr.id);
            }
        }
        if (fr == null || !fr.to.equals(r.userId())) {
            r.noAck();
            return;
        }
        long now = ImServer.now();
        Store.User me = store.user(fr.to);
        // every device of the answerer, this one included: it marks the request answered there
        s.push(r.userId(), "AddFriendAnswerSysNty", Messages.AddFriendAnswerSysNty.newBuilder()
                .setAnswer(req.getAnswer()).setTransactionId(fr.id).setTimestamp(now).build());
        if (req.getAnswer() == Messages.FriendAnswer.AGREE) {
            befriend(s, fr, req.getSelfFriendGroupId(), r);
            r.reply("AddFriendAnswerProcessedRsp", Messages.AddFriendAnswerProcessedRsp.newBuilder()
                    .setSrcFriendUserId(fr.from).build());
            s.sysNty(fr.from, "AddFriendSucceededSysNty", Messages.AddFriendSucceededSysNty.newBuilder()
                    .setSvrMsgId(fr.id).setTargetFriendUserId(me.id).setTargetFriendUserName(me.nick)
                    .setTimestamp(now).build(), now);
        } else {
            r.reply("AddFriendAnswerProcessedRsp", Messages.AddFriendAnswerProcessedRsp.newBuilder()
                    .setSrcFriendUserId(fr.from).build());
            s.sysNty(fr.from, "AddFriendFailSysNty", Messages.AddFriendFailSysNty.newBuilder()
                    .setSvrMsgId(fr.id).setTargetFriendUserId(me.id).setTargetFriendUserName(me.nick)
                    .setExt(fr.ext).setTimestamp(now).build(), now);
        }
    }

    /** Both become friends; each side's devices get a FriendInfoNty (the answerer's with its cliSeqId). */
    private static void befriend(ImServer s, Store.FriendRequest fr, String answererGroup, ImServer.Req r) {
        Store.Friend a = s.store.addFriend(fr.from, fr.to, fr.fromGroupId, null);
        Store.Friend b = s.store.addFriend(fr.to, fr.from, answererGroup, null);
        s.push(fr.from, "FriendInfoNty", friendInfoNty(s, a), fr.from.equals(r.userId()) ? r.device : null);
        s.push(fr.to, "FriendInfoNty", friendInfoNty(s, b), fr.to.equals(r.userId()) ? r.device : null);
        if (fr.from.equals(r.userId())) {
            r.reply("FriendInfoNty", friendInfoNty(s, a));
        } else {
            r.reply("FriendInfoNty", friendInfoNty(s, b));
        }
    }
}
