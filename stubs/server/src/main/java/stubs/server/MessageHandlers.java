// Server stand-in (stubs/server): messages and conversations: 1:1, group (and RTC room), my-device
// and forwarded messages, relayed to the other side and echoed to the sender's other devices,
// stored for offline users and for history fetches; revoke, read positions, typing; recent
// contacts, top list, to-do list, last-chat times; system notifications for GetSysNtyReq.
package stubs.server;

import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MessageHandlers {
    static final int PERSON = Messages.RecentContactType.PERSON.getNumber();
    static final int GROUP = Messages.RecentContactType.GROUP.getNumber();
    static final int OFFICIAL = Messages.RecentContactType.OFFICIAL_ACCOUNT.getNumber();
    static final int DEVICE = Messages.RecentContactType.MY_DEVICE.getNumber();
    /** RevokeMessageRsp code the app takes for success. */
    static final int REVOKE_OK = 1;
    static final int REVOKE_REFUSED = 0;

    static void register(final ImServer s) {
        s.on("Message", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Messages.Message m = r.body(Messages.Message.parser());
                Store.Msg msg = new Store.Msg();
                msg.kind = PERSON;
                msg.svrMsgId = m.getSvrMsgId().isEmpty() ? r.store().newId("m") : m.getSvrMsgId();
                msg.from = r.userId();
                msg.to = m.getUserId();
                msg.msg = m.getMsg();
                msg.meta = m.getMsgMeta();
                msg.type = m.getMsgType().getNumber();
                msg.timestamp = m.getTimestamp() > 0 ? m.getTimestamp() : ImServer.now();
                msg.fromUserName = m.getFromUserName();
                msg.fromEquipment = equipmentName(r.device);
                if (r.store().user(msg.to) == null || r.device == null) {
                    r.noAck();
                    return;
                }
                sendPerson(s, msg, r.device);
            }
        });
        s.on("GroupMessage", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Messages.GroupMessage m = r.body(Messages.GroupMessage.parser());
                Store.Group g = r.store().groups.get(m.getGroupId());
                if (g == null || !g.members.contains(r.userId()) || !g.enabled) {
                    r.noAck();
                    return;
                }
                Store.Msg msg = new Store.Msg();
                msg.kind = GROUP;
                msg.svrMsgId = m.getSvrMsgId().isEmpty() ? r.store().newId("g") : m.getSvrMsgId();
                msg.from = r.userId();
                msg.groupId = g.id;
                msg.groupName = g.name;
                msg.roomId = m.getRoomId();
                msg.msg = m.getMsg();
                msg.meta = m.getMsgMeta();
                msg.type = m.getMsgType().getNumber();
                msg.timestamp = m.getTimestamp() > 0 ? m.getTimestamp() : ImServer.now();
                msg.fromUserName = m.getFromUserName();
                sendGroup(s, msg, r.device);
            }
        });
        s.on("DeviceMessage", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Messages.DeviceMessage m = r.body(Messages.DeviceMessage.parser());
                if (r.device == null) {
                    r.noAck();
                    return;
                }
                Store.Msg msg = new Store.Msg();
                msg.kind = DEVICE;
                msg.svrMsgId = m.getSvrMsgId().isEmpty() ? r.store().newId("d") : m.getSvrMsgId();
                msg.from = r.userId();
                msg.to = r.userId();
                msg.msg = m.getMsg();
                msg.meta = m.getMsgMeta();
                msg.type = m.getMsgType().getNumber();
                msg.timestamp = m.getTimestamp() > 0 ? m.getTimestamp() : ImServer.now();
                msg.fromEquipmentNo = m.getFromEquipment().getNumber();
                msg.toEquipment = m.getToEquipment().getNumber();
                r.store().messages.add(msg);
                r.store().touchConversation(msg.from, DEVICE, msg.from, msg.timestamp);
                s.push(msg.from, "DeviceMessage", deviceMessage(msg), r.device);
            }
        });
        s.on("ForwardMessage", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                forward(r, r.body(Messages.ForwardMessage.parser()));
            }
        });
        s.on("FetchMessageReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                fetch(r, r.body(Messages.FetchMessageReq.parser()));
            }
        });
        s.on("FetchMessageByIdsReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Messages.FetchMessageByIdsReq req = r.body(Messages.FetchMessageByIdsReq.parser());
                Messages.FetchMessageByIdsRsp.Builder b = Messages.FetchMessageByIdsRsp.newBuilder().setFrom(req.getFrom());
                for (String id : req.getSvrMsgIdsList()) {
                    Store.Msg m = r.store().findMessage(id);
                    if (m == null || !visible(r.store(), m, r.userId())) {
                        continue;
                    }
                    if (m.kind == PERSON) {
                        b.addMessages(personMessage(m));
                    } else if (m.kind == GROUP) {
                        b.addGroupMessages(groupMessage(m));
                    }
                }
                r.reply("FetchMessageByIdsRsp", b.build());
            }
        });
        s.on("RevokeMessageReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                revoke(r, r.body(Messages.RevokeMessageReq.parser()));
            }
        });
        s.on("MessageHasBeenReadReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Messages.MessageHasBeenReadReq req = r.body(Messages.MessageHasBeenReadReq.parser());
                int kind = req.getType().getNumber();
                String key = r.userId() + "/" + kind + "/" + req.getTargetId();
                Long old = r.store().readTimes.get(key);
                if (old == null || old < req.getTimestamp()) {
                    r.store().readTimes.put(key, req.getTimestamp());
                }
                r.reply("MessageHasBeenReadRsp", Messages.MessageHasBeenReadRsp.getDefaultInstance());
                s.push(r.userId(), "MessageHasBeenReadNty", Messages.MessageHasBeenReadNty.newBuilder()
                        .setLastChatTime(lastChatTime(req.getTargetId(), kind, req.getTimestamp())).build(), r.device);
            }
        });
        s.on("KeyboardInputMessage", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                String target = r.body(Messages.KeyboardInputMessage.parser()).getUserId();
                s.sendNow(target, "KeyboardInputMessage",
                        Messages.KeyboardInputMessage.newBuilder().setUserId(r.userId()).build(), null);
            }
        });
        s.on("GetLastChatTimeReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Messages.GetLastChatTimeReq req = r.body(Messages.GetLastChatTimeReq.parser());
                Messages.GetLastChatTimeRsp.Builder b = Messages.GetLastChatTimeRsp.newBuilder();
                String prefix = r.userId() + "/";
                for (Map.Entry<String, Long> e : r.store().readTimes.entrySet()) {
                    if (!e.getKey().startsWith(prefix)) {
                        continue;
                    }
                    String[] parts = e.getKey().split("/", 3);
                    int kind = Integer.parseInt(parts[1]);
                    boolean official = kind == OFFICIAL;
                    if (req.hasRecentContactType() != official) {
                        continue;
                    }
                    b.addLastChatTime(lastChatTime(parts[2], kind, e.getValue()));
                }
                r.reply("GetLastChatTimeRsp", b.build());
            }
        });
        s.on("RecentContactsReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                int types = r.body(Messages.RecentContactsReq.parser()).getContactTypes();
                List<Store.Conversation> list = new ArrayList<>();
                for (Store.Conversation c : r.store().conversations.values()) {
                    if (c.owner.equals(r.userId()) && (types == 0 || (types & typeBit(c.kind)) != 0)) {
                        list.add(c);
                    }
                }
                list.sort((a, b) -> Long.compare(a.timestamp, b.timestamp));
                Messages.RecentContactsRsp.Builder b = Messages.RecentContactsRsp.newBuilder();
                for (Store.Conversation c : list) {
                    Messages.RecentContactRsp.Builder cb = Messages.RecentContactRsp.newBuilder()
                            .setRecentId(c.targetId).setTimestamp(c.timestamp);
                    Pb.setEnum(cb, "recentContactType", c.kind);
                    Store.User u = c.kind == PERSON ? r.store().user(c.targetId) : null;
                    if (u != null) {
                        for (Map.Entry<Integer, Integer> e : u.status.entrySet()) {
                            cb.addEquipments(Pb.equipmentStatus(e.getKey(), e.getValue()));
                        }
                    }
                    b.addRecentContacts(cb);
                }
                r.reply("RecentContactsRsp", b.build());
            }
        });
        s.on("DeleteRecentContactReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Messages.DeleteRecentContactReq req = r.body(Messages.DeleteRecentContactReq.parser());
                r.store().conversations.remove(r.userId() + "/" + req.getRecentContactType().getNumber() + "/" + req.getRecentId());
                Messages.DeleteRecentContactRsp rsp = Messages.DeleteRecentContactRsp.newBuilder()
                        .setRecentContactType(req.getRecentContactType()).setRecentId(req.getRecentId()).build();
                r.reply("DeleteRecentContactRsp", rsp);
                s.push(r.userId(), "DeleteRecentContactRsp", rsp, r.device);
            }
        });
        s.on("TopListReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) {
                Messages.TopListRsp.Builder b = Messages.TopListRsp.newBuilder();
                for (Map.Entry<String, long[]> e : r.store().topList(r.userId()).entrySet()) {
                    b.addTopList(topItem(e.getKey(), e.getValue()));
                }
                r.reply("TopListRsp", b.build());
            }
        });
        s.on("UpdateTopStatusReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Messages.TopItem item = r.body(Messages.UpdateTopStatusReq.parser()).getTopItem();
                String key = item.getRecentType().getNumber() + "/" + item.getTargetId();
                long time = item.getTimestamp() > 0 ? item.getTimestamp() : ImServer.now();
                r.store().topList(r.userId()).put(key, new long[]{item.getStatus().getNumber(), time});
                Messages.UpdateTopStatusRsp rsp = Messages.UpdateTopStatusRsp.newBuilder().setTopItem(item).build();
                r.reply("UpdateTopStatusRsp", rsp);
                s.push(r.userId(), "UpdateTopStatusRsp", rsp, r.device);
            }
        });
        s.on("TodoListReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) {
                Messages.TodoListRsp.Builder b = Messages.TodoListRsp.newBuilder();
                for (Map.Entry<String, long[]> e : r.store().todoList(r.userId()).entrySet()) {
                    b.addTodoList(todoItem(e.getKey(), (int) e.getValue()[0]));
                }
                r.reply("TodoListRsp", b.build());
            }
        });
        s.on("UpdateTodoStatusReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Messages.TodoItem item = r.body(Messages.UpdateTodoStatusReq.parser()).getTodoItem();
                String key = item.getTargetType().getNumber() + "/" + item.getTargetId();
                r.store().todoList(r.userId()).put(key, new long[]{item.getStatus().getNumber(), ImServer.now()});
                Messages.UpdateTodoStatusRsp rsp = Messages.UpdateTodoStatusRsp.newBuilder().setTodoItem(item).build();
                r.reply("UpdateTodoStatusRsp", rsp);
                s.push(r.userId(), "UpdateTodoStatusRsp", rsp, r.device);
            }
        });
        s.on("GetSysNtyReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                long since = r.body(Messages.GetSysNtyReq.parser()).getTimestamp();
                if (r.device == null) {
                    r.noAck();
                    return;
                }
                for (Store.SysNty n : r.store().sysNties) {
                    if (n.owner.equals(r.userId()) && n.timestamp >= since && r.device.deliveredSys.add(n.id)) {
                        r.connection.send(s.frame(n.cmd, null, r.cliSeqId(), 0, r.device.channelId, s.domain, n.body));
                    }
                }
            }
        });
        s.on("GetOfflineFileCompleteReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) {
                // the receiver has the offline file: nothing more to keep
            }
        });
    }

    static int typeBit(int kind) {
        if (kind == PERSON) {
            return 1;
        }
        if (kind == GROUP) {
            return 2;
        }
        if (kind == OFFICIAL) {
            return 4;
        }
        return kind == DEVICE ? 8 : 0;
    }

    static String equipmentName(Device d) {
        Messages.Equipment e = d == null ? null : Messages.Equipment.forNumber(d.equipment);
        return e == null ? "" : e.name();
    }

    /** Stores a 1:1 message and relays it: the receiver gets Message, the sender's other devices MessageSync. */
    static void sendPerson(ImServer s, Store.Msg msg, Device from) {
        Store store = s.store;
        store.messages.add(msg);
        store.touchConversation(msg.from, PERSON, msg.to, msg.timestamp);
        if (!store.blocked(msg.to, msg.from)) {
            store.touchConversation(msg.to, PERSON, msg.from, msg.timestamp);
            s.push(msg.to, "Message", personMessage(msg));
        }
        s.push(msg.from, "MessageSync", Messages.MessageSync.newBuilder().setSource(sentForm(msg)).build(), from);
    }

    /** Stores a group message; the other members get GroupMessage, the sender's other devices GroupMessageSync. */
    static void sendGroup(ImServer s, Store.Msg msg, Device from) {
        Store store = s.store;
        Store.Group g = store.groups.get(msg.groupId);
        store.messages.add(msg);
        Messages.GroupMessage gm = groupMessage(msg);
        for (String member : g.members) {
            store.touchConversation(member, GROUP, g.id, msg.timestamp);
            if (!member.equals(msg.from)) {
                s.push(member, "GroupMessage", gm);
            }
        }
        s.push(msg.from, "GroupMessageSync", Messages.GroupMessageSync.newBuilder().setSource(gm).build(), from);
        if (msg.type == Messages.MessageType.GROUP_FILE.getNumber() || msg.type == Messages.MessageType.OFFLINE_FILE.getNumber()) {
            GroupHandlers.fileMessage(s, msg);
        }
    }

    /** The stored form as the receiver and history read it: userId the sender, toUserId the receiver. */
    static Messages.Message personMessage(Store.Msg m) {
        Messages.Message.Builder b = Messages.Message.newBuilder()
                .setSvrMsgId(m.svrMsgId).setUserId(m.from).setToUserId(m.to)
                .setMsg(m.msg).setMsgMeta(m.meta).setTimestamp(m.timestamp)
                .setFromUserName(m.fromUserName).setFromEquipment(m.fromEquipment)
                .setProcessFlag(true).setRevoke(m.revoked);
        Pb.setEnum(b, "msgType", m.type);
        return b.build();
    }

    /** The form the sender sent (userId the receiver), as MessageSync carries it. */
    static Messages.Message sentForm(Store.Msg m) {
        return personMessage(m).toBuilder().setUserId(m.to).build();
    }

    static Messages.GroupMessage groupMessage(Store.Msg m) {
        Messages.GroupMessage.Builder b = Messages.GroupMessage.newBuilder()
                .setSvrMsgId(m.svrMsgId).setUserId(m.from).setGroupId(m.groupId).setGroupName(m.groupName)
                .setMsg(m.msg).setMsgMeta(m.meta).setTimestamp(m.timestamp).setFromUserName(m.fromUserName)
                .setRoomId(m.roomId).setProcessFlag(true).setRevoke(m.revoked);
        Pb.setEnum(b, "msgType", m.type);
        return b.build();
    }

    static Messages.DeviceMessage deviceMessage(Store.Msg m) {
        Messages.DeviceMessage.Builder b = Messages.DeviceMessage.newBuilder()
                .setSvrMsgId(m.svrMsgId).setUserId(m.from).setMsg(m.msg).setMsgMeta(m.meta).setTimestamp(m.timestamp);
        Pb.setEnum(b, "msgType", m.type);
        Pb.setEnum(b, "fromEquipment", m.fromEquipmentNo);
        Pb.setEnum(b, "toEquipment", m.toEquipment);
        return b.build();
    }

    static Messages.LastChatTime lastChatTime(String targetId, int kind, long timestamp) {
        Messages.LastChatTime.Builder b = Messages.LastChatTime.newBuilder().setTargetId(targetId).setTimestamp(timestamp);
        Pb.setEnum(b, "type", kind);
        return b.build();
    }

    static Messages.TopItem topItem(String key, long[] v) {
        String[] parts = key.split("/", 2);
        Messages.TopItem.Builder b = Messages.TopItem.newBuilder().setTargetId(parts[1]).setTimestamp(v[1]);
        Pb.setEnum(b, "recentType", Integer.parseInt(parts[0]));
        Pb.setEnum(b, "status", (int) v[0]);
        return b.build();
    }

    static Messages.TodoItem todoItem(String key, int status) {
        String[] parts = key.split("/", 2);
        Messages.TodoItem.Builder b = Messages.TodoItem.newBuilder().setTargetId(parts[1]);
        Pb.setEnum(b, "targetType", Integer.parseInt(parts[0]));
        Pb.setEnum(b, "status", status);
        return b.build();
    }

    static boolean visible(Store store, Store.Msg m, String userId) {
        if (m.kind == GROUP) {
            Store.Group g = store.groups.get(m.groupId);
            return g != null && g.members.contains(userId);
        }
        return userId.equals(m.from) || userId.equals(m.to);
    }

    private static void forward(ImServer.Req r, Messages.ForwardMessage f) {
        ImServer s = r.server;
        Store.User me = r.store().user(r.userId());
        if (me == null) {
            r.noAck();
            return;
        }
        String meta = f.getMsgMeta();
        long now = ImServer.now();
        for (String to : f.getToUserIdsList()) {
            for (String id : to.split(",")) {
                if (r.store().user(id) == null) {
                    continue;
                }
                Store.Msg msg = forwarded(r, f, meta, now++);
                msg.kind = PERSON;
                msg.to = id;
                sendPerson(s, msg, null);
            }
        }
        for (String to : f.getToGroupIdsList()) {
            for (String id : to.split(",")) {
                Store.Group g = r.store().groups.get(id);
                if (g == null || !g.members.contains(me.id)) {
                    continue;
                }
                Store.Msg msg = forwarded(r, f, meta, now++);
                msg.kind = GROUP;
                msg.groupId = g.id;
                msg.groupName = g.name;
                sendGroup(s, msg, null);
            }
        }
    }

    private static Store.Msg forwarded(ImServer.Req r, Messages.ForwardMessage f, String meta, long time) {
        Store.Msg msg = new Store.Msg();
        msg.svrMsgId = r.store().newId("f");
        msg.from = r.userId();
        msg.msg = f.getMsg();
        msg.meta = meta;
        msg.type = f.getMsgType().getNumber();
        msg.timestamp = time;
        msg.fromUserName = r.store().user(r.userId()).nick;
        msg.fromEquipment = equipmentName(r.device);
        return msg;
    }

    private static void fetch(ImServer.Req r, Messages.FetchMessageReq req) {
        Store store = r.store();
        String me = r.userId();
        int kind = req.getType().getNumber();
        String target = req.getGroupId();
        long after = req.getAfterTimestamp();
        long before = req.getBeforeTimestamp() > 0 ? req.getBeforeTimestamp() : Long.MAX_VALUE;
        int count = req.getCount() > 0 ? req.getCount() : 20;
        List<Store.Msg> found = new ArrayList<>();
        for (Store.Msg m : store.messages) {
            if (m.kind != kind || m.timestamp < after || m.timestamp >= before || !visible(store, m, me)) {
                continue;
            }
            if (kind == GROUP && !m.groupId.equals(target) && !m.roomId.equals(target)) {
                continue;
            }
            if (kind == PERSON && !target.isEmpty() && !target.equals(m.from) && !target.equals(m.to)) {
                continue;
            }
            if (kind == DEVICE && !m.from.equals(me)) {
                continue;
            }
            found.add(m);
        }
        found.sort((a, b) -> Long.compare(b.timestamp, a.timestamp));
        boolean hasMore = found.size() > count;
        List<Store.Msg> page = found.subList(0, Math.min(count, found.size()));
        if (kind == GROUP) {
            Messages.FetchGroupMessageRsp.Builder b = Messages.FetchGroupMessageRsp.newBuilder()
                    .setGroupId(target).setHasMore(hasMore).setReqId(req.getReqId());
            for (Store.Msg m : page) {
                b.addGroupMessage(groupMessage(m));
            }
            r.reply("FetchGroupMessageRsp", b.build());
        } else if (kind == DEVICE) {
            Messages.FetchDeviceMessageRsp.Builder b = Messages.FetchDeviceMessageRsp.newBuilder().setHasMore(hasMore);
            for (Store.Msg m : page) {
                b.addDeviceMessage(deviceMessage(m));
            }
            r.reply("FetchDeviceMessageRsp", b.build());
        } else {
            Messages.FetchMessageRsp.Builder b = Messages.FetchMessageRsp.newBuilder()
                    .setTargetId(target).setHasMore(hasMore).setReqId(req.getReqId());
            for (Store.Msg m : page) {
                b.addMessage(personMessage(m));
            }
            r.reply("FetchMessageRsp", b.build());
        }
    }

    private static void revoke(ImServer.Req r, Messages.RevokeMessageReq req) {
        ImServer s = r.server;
        Store.Msg m = r.store().findMessage(req.getSvrMsgId());
        Messages.RevokeMessageRsp.Builder rsp = Messages.RevokeMessageRsp.newBuilder()
                .setSvrMsgId(req.getSvrMsgId()).setType(req.getType());
        boolean groupAdmin = m != null && m.kind == GROUP && r.store().groups.containsKey(m.groupId)
                && (r.store().groups.get(m.groupId).owner.equals(r.userId())
                || r.store().groups.get(m.groupId).admins.contains(r.userId()));
        if (m == null || !(m.from.equals(r.userId()) || groupAdmin)) {
            r.reply("RevokeMessageRsp", Pb.setEnum(rsp, "code", REVOKE_REFUSED).build());
            return;
        }
        m.revoked = true;
        r.reply("RevokeMessageRsp", Pb.setEnum(rsp, "code", REVOKE_OK).build());
        if (m.kind == PERSON) {
            s.push(m.to, "Message", personMessage(m));
            s.push(m.from, "MessageSync", Messages.MessageSync.newBuilder().setSource(sentForm(m)).build(), r.device);
        } else if (m.kind == GROUP) {
            Messages.GroupMessage gm = groupMessage(m);
            for (String member : r.store().groups.get(m.groupId).members) {
                if (!member.equals(r.userId())) {
                    s.push(member, "GroupMessage", gm);
                }
            }
            s.push(r.userId(), "GroupMessageSync", Messages.GroupMessageSync.newBuilder().setSource(gm).build(), r.device);
        }
    }
}
