// Server stand-in (stubs/server): schedules (create, update, done, cancel, delete, list, reminder
// tips at the remind time), official accounts (info, menus, menu clicks, messages both ways,
// settings), RTC signalling (tokens, invitations, who waits in a room, the call record when a call
// ends; the media is the TRTC stand-in's), and the small requests left (location report,
// study-center URL).
package stubs.server;

import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class MiscHandlers {
    /** The RTC app id ServerInfo hands out; the TRTC stand-in accepts any. */
    static final String RTC_APP_ID = "1400000001";
    /** ScheduleInfo.status numbers: going on, done, cancelled. */
    static final int SCHEDULE_ACTIVE = 0;
    static final int SCHEDULE_DONE = 1;
    static final int SCHEDULE_CANCELLED = 3;
    /** RtcType 0 is a video call, any other an audio call. */
    static final int RTC_VIDEO = 0;

    private static final Timer TIMER = new Timer("im-server-schedule-tips", true);

    static void register(final ImServer s) {
        // ---------------------------------------------------------------- schedules
        s.on("CreateScheduleReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Messages.CreateScheduleReq req = r.body(Messages.CreateScheduleReq.parser());
                Store.Schedule sc = new Store.Schedule();
                sc.id = r.store().newId("sch");
                sc.creator = r.userId();
                fill(sc, req.getTitle(), req.getContent(), req.getStartTime(), req.getEndTime(),
                        req.getRemindType().getNumber(), req.getUserIdsList());
                r.store().schedules.put(sc.id, sc);
                scheduleChanged(r, sc);
            }
        });
        s.on("UpdateScheduleReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Messages.UpdateScheduleReq req = r.body(Messages.UpdateScheduleReq.parser());
                Store.Schedule sc = r.store().schedules.get(req.getId());
                if (sc == null || !sc.creator.equals(r.userId())) {
                    r.noAck();
                    return;
                }
                fill(sc, req.getTitle(), req.getContent(), req.getStartTime(), req.getEndTime(),
                        req.getRemindType().getNumber(), req.getUserIdsList());
                scheduleChanged(r, sc);
            }
        });
        s.on("DoneScheduleReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Store.Schedule sc = participant(r, r.body(Messages.DoneScheduleReq.parser()).getId());
                if (sc == null) {
                    return;
                }
                sc.done.put(r.userId(), true);
                if (!sc.done.containsValue(false)) {
                    sc.status = SCHEDULE_DONE;
                }
                sc.timestamp = ImServer.now();
                Messages.DoneScheduleNty.Builder nty = Messages.DoneScheduleNty.newBuilder().setId(sc.id).setUserId(r.userId());
                Pb.setEnum(nty, "equipment", r.device.equipment);
                GroupHandlers.sendTo(r, everyone(sc), "DoneScheduleNty", nty.build());
            }
        });
        s.on("CancelScheduleReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Store.Schedule sc = r.store().schedules.get(r.body(Messages.CancelScheduleReq.parser()).getId());
                if (sc == null || !sc.creator.equals(r.userId())) {
                    r.noAck();
                    return;
                }
                sc.status = SCHEDULE_CANCELLED;
                sc.timestamp = ImServer.now();
                Messages.ScheduleCanceledNty.Builder nty = Messages.ScheduleCanceledNty.newBuilder().setId(sc.id).setUserId(r.userId());
                Pb.setEnum(nty, "equipment", r.device.equipment);
                GroupHandlers.sendTo(r, everyone(sc), "ScheduleCanceledNty", nty.build());
            }
        });
        s.on("DeleteScheduleReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Store.Schedule sc = participant(r, r.body(Messages.DeleteScheduleReq.parser()).getId());
                if (sc == null) {
                    return;
                }
                // the creator deletes it for all, a participant only for itself
                if (sc.creator.equals(r.userId())) {
                    r.store().schedules.remove(sc.id);
                } else {
                    sc.users.remove(r.userId());
                    sc.done.remove(r.userId());
                }
                Messages.DeleteScheduleRsp.Builder rsp = Messages.DeleteScheduleRsp.newBuilder().setId(sc.id);
                Pb.setEnum(rsp, "equipment", r.device.equipment);
                Pb.setEnum(rsp, "result", 0);
                r.reply("DeleteScheduleRsp", rsp.build());
                s.push(r.userId(), "DeleteScheduleRsp", rsp.build(), r.device);
            }
        });
        s.on("ScheduleReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Store.Schedule sc = participant(r, r.body(Messages.ScheduleReq.parser()).getId());
                if (sc != null) {
                    r.reply("ScheduleRsp", Messages.ScheduleRsp.newBuilder().setScheduleInfo(info(sc)).build());
                }
            }
        });
        s.on("SchedulesReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                long since = r.body(Messages.SchedulesReq.parser()).getTimestamp();
                Messages.SchedulesRsp.Builder b = Messages.SchedulesRsp.newBuilder();
                for (Store.Schedule sc : r.store().schedules.values()) {
                    if (everyone(sc).contains(r.userId()) && sc.timestamp >= since) {
                        b.addScheduleInfos(info(sc));
                    }
                }
                r.reply("SchedulesRsp", b.build());
            }
        });
        s.on("FetchScheduleTipMessageReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Messages.FetchScheduleTipMessageReq req = r.body(Messages.FetchScheduleTipMessageReq.parser());
                long before = req.getBeforeTimestamp() > 0 ? req.getBeforeTimestamp() : Long.MAX_VALUE;
                Messages.FetchScheduleTipMessageRsp.Builder b = Messages.FetchScheduleTipMessageRsp.newBuilder();
                for (Store.Schedule sc : r.store().schedules.values()) {
                    long at = tipTime(sc);
                    if (everyone(sc).contains(r.userId()) && at <= ImServer.now() && at >= req.getAfterTimestamp() && at < before) {
                        b.addMessage(tip(sc, r.userId(), at));
                    }
                }
                r.reply("FetchScheduleTipMessageRsp", b.setHasMore(false).build());
            }
        });
        s.on("ScheduleTipMessageReadReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) {
                // read state of tips lives on the devices
            }
        });

        // ---------------------------------------------------------------- official accounts
        s.on("OfficialAccountsReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) {
                Messages.OfficialAccountsRsp.Builder b = Messages.OfficialAccountsRsp.newBuilder();
                for (Store.Official o : r.store().officials.values()) {
                    b.addOfficialAccountInfos(official(o, r.userId()));
                }
                r.reply("OfficialAccountsRsp", b.build());
            }
        });
        s.on("OfficialAccountReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Store.Official o = r.store().officials.get(r.body(Messages.OfficialAccountReq.parser()).getOfficialAccountId());
                if (o == null) {
                    r.noAck();
                    return;
                }
                r.reply("OfficialAccountRsp", Messages.OfficialAccountRsp.newBuilder().setOfficialAccountInfo(official(o, r.userId())).build());
            }
        });
        s.on("OfficialMenusReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Store.Official o = r.store().officials.get(r.body(Messages.OfficialMenusReq.parser()).getOfficialId());
                if (o == null) {
                    r.noAck();
                    return;
                }
                Messages.OfficialMenusRsp.Builder b = Messages.OfficialMenusRsp.newBuilder().setOfficialId(o.id);
                for (Store.Menu m : o.menus) {
                    b.addMenus(menu(m));
                }
                r.reply("OfficialMenusRsp", b.build());
            }
        });
        s.on("OfficialMenuClickReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Messages.OfficialMenuClickReq req = r.body(Messages.OfficialMenuClickReq.parser());
                Store.Official o = r.store().officials.get(req.getOfficialId());
                String code = o == null ? "OFFICIAL_ACCOUNT_DELETED"
                        : findMenu(o.menus, req.getMenuId()) == null ? "OFFICIAL_MENU_CHANGED" : "OFFICIAL_OPTION_SUCCESS";
                Messages.OfficialMenuClickRsp.Builder b = Messages.OfficialMenuClickRsp.newBuilder()
                        .setOfficialId(req.getOfficialId()).setMenuId(req.getMenuId());
                r.reply("OfficialMenuClickRsp", Pb.setEnum(b, "code", code).build());
            }
        });
        s.on("UpdateOfficialAccountUserSettingReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Messages.UpdateOfficialAccountUserSettingReq req = r.body(Messages.UpdateOfficialAccountUserSettingReq.parser());
                Store.Official o = r.store().officials.get(req.getOfficialAccountId());
                if (o == null) {
                    r.noAck();
                    return;
                }
                o.userSettings.put(r.userId(), req.getMessageSetting().getNumber());
                Messages.UpdateOfficialAccountUserSettingRsp rsp = Messages.UpdateOfficialAccountUserSettingRsp.newBuilder()
                        .setOfficialAccountId(o.id).setMessageSetting(req.getMessageSetting()).build();
                r.reply("UpdateOfficialAccountUserSettingRsp", rsp);
                s.push(r.userId(), "UpdateOfficialAccountUserSettingRsp", rsp, r.device);
            }
        });
        s.on("OfficialAccountMessage", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                officialMessage(r, r.body(Messages.OfficialAccountMessage.parser()));
            }
        });
        s.on("FetchOfficialAccountMessageReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Messages.FetchOfficialAccountMessageReq req = r.body(Messages.FetchOfficialAccountMessageReq.parser());
                long before = req.getBeforeTimestamp() > 0 ? req.getBeforeTimestamp() : Long.MAX_VALUE;
                int count = req.getCount() > 0 ? req.getCount() : 20;
                List<Store.Msg> found = new ArrayList<>();
                for (Store.Msg m : r.store().messages) {
                    if (m.kind == MessageHandlers.OFFICIAL && m.officialId.equals(req.getOfficialAccountId())
                            && (m.to.isEmpty() || m.to.equals(r.userId()) || m.from.equals(r.userId()))
                            && m.timestamp >= req.getAfterTimestamp() && m.timestamp < before) {
                        found.add(m);
                    }
                }
                found.sort((a, b) -> Long.compare(b.timestamp, a.timestamp));
                Messages.FetchOfficialAccountMessageRsp.Builder b = Messages.FetchOfficialAccountMessageRsp.newBuilder()
                        .setOfficialAccountId(req.getOfficialAccountId()).setHasMore(found.size() > count);
                for (Store.Msg m : found.subList(0, Math.min(count, found.size()))) {
                    b.addMessage(officialMessage(m));
                }
                r.reply("FetchOfficialAccountMessageRsp", b.build());
            }
        });
        ImServer.Handler officialHttp = new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                // a one-time action link in an official message: the first use succeeds, then the
                // link is reported disabled
                boolean content = r.frame.cmd().equals("OfficialHttpContentReq");
                String official;
                String svrMsgId;
                String url;
                if (content) {
                    Messages.OfficialHttpContentReq req = r.body(Messages.OfficialHttpContentReq.parser());
                    official = req.getOfficialAccountId();
                    svrMsgId = req.getSvrMsgId();
                    url = req.getUrl();
                } else {
                    Messages.OfficialHttpReq req = r.body(Messages.OfficialHttpReq.parser());
                    official = req.getOfficialAccountId();
                    svrMsgId = req.getSvrMsgId();
                    url = req.getUrl();
                }
                boolean first = r.store().usedLinks.add(r.userId() + "/" + svrMsgId + "/" + url);
                s.log("official " + official + " link " + url + " used by " + r.userId() + (first ? "" : " again"));
                if (content) {
                    r.reply("OfficialHttpContentRsp", Messages.OfficialHttpContentRsp.newBuilder().setOfficialAccountId(official)
                            .setSvrMsgId(svrMsgId).setResult(first).addDisLink(url).build());
                } else {
                    r.reply("OfficialHttpRsp", Messages.OfficialHttpRsp.newBuilder().setOfficialAccountId(official)
                            .setSvrMsgId(svrMsgId).setResult(first).addDisLink(url).build());
                }
            }
        };
        s.on("OfficialHttpReq", officialHttp);
        s.on("OfficialHttpContentReq", officialHttp);
        s.on("OfficialMsgReceivedReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) {
                // delivery receipt of an official message: nothing more to do
            }
        });

        // ---------------------------------------------------------------- RTC signalling
        s.on("RtcTokenReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) {
                r.reply("RtcTokenRsp", Messages.RtcTokenRsp.newBuilder()
                        .setRoomId(String.valueOf(100000 + (int) (Math.random() * 900000)))
                        .setRtcToken(UUID.randomUUID().toString()).build());
            }
        });
        s.on("RtcReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Messages.RtcReq req = r.body(Messages.RtcReq.parser());
                List<String> room = room(r, req.getRoomId());
                for (String target : req.getTargetUserIdsList()) {
                    if (!room.contains(target)) {
                        room.add(target);
                    }
                    Messages.RtcSysNty nty = Messages.RtcSysNty.newBuilder().setFromUserId(r.userId())
                            .setRoomId(req.getRoomId()).setRtcToken(UUID.randomUUID().toString())
                            .setRtcType(req.getRtcType()).build();
                    s.log("call " + r.userId() + " -> " + target + " room " + req.getRoomId());
                    s.sendNow(target, "RtcSysNty", nty, null);
                }
            }
        });
        s.on("RtcOverReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Messages.RtcOverReq req = r.body(Messages.RtcOverReq.parser());
                Store.User from = r.store().user(req.getFromUserId());
                if (from == null || r.store().user(req.getTargetUserId()) == null) {
                    r.noAck();
                    return;
                }
                r.store().rtcRooms.remove(req.getRoomId());
                // the call record: a message from the caller to the callee, on every device of both
                Store.Msg msg = new Store.Msg();
                msg.kind = MessageHandlers.PERSON;
                msg.svrMsgId = r.store().newId("rtc");
                msg.from = from.id;
                msg.to = req.getTargetUserId();
                msg.meta = req.getMeta();
                msg.type = (req.getRtcType().getNumber() == RTC_VIDEO ? Messages.MessageType.RTC_V : Messages.MessageType.RTC_A).getNumber();
                msg.timestamp = req.getTimestamp() > 0 ? req.getTimestamp() : ImServer.now();
                msg.fromUserName = from.nick;
                MessageHandlers.sendPerson(s, msg, null);
            }
        });
        s.on("RtcRoomReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                String roomId = r.body(Messages.RtcRoomReq.parser()).getRoomId();
                Store.User u = r.store().user(r.userId());
                if (u == null) {
                    r.noAck();
                    return;
                }
                s.log(r.userId() + " entered RTC room " + roomId);
                // the others of the room hear that this user waits in it
                Messages.RoomWaitingStatusNty.Builder nty = Messages.RoomWaitingStatusNty.newBuilder().setExpoId(roomId)
                        .setFromDomainUserId(u.domainUserId).setNickname(u.nick)
                        .setHeadUrl(u.headType == Messages.HeadType.CUSTOM.getNumber() ? s.headUrl(u.headId) : "")
                        .setStatus(Messages.RoomWaitingStatus.WAITING);
                List<String> room = room(r, roomId);
                for (String other : room) {
                    if (!other.equals(u.id)) {
                        s.sendNow(other, "RoomWaitingStatusNty", nty.build(), null);
                    }
                }
                if (!room.contains(u.id)) {
                    room.add(u.id);
                }
            }
        });

        // ---------------------------------------------------------------- the rest
        s.on("GeoReportReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Messages.GeoReportReq req = r.body(Messages.GeoReportReq.parser());
                s.log("location of " + r.userId() + ": " + req.getLat() + "," + req.getLot());
            }
        });
        s.on("Transfer2queryReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Messages.Transfer2queryReq req = r.body(Messages.Transfer2queryReq.parser());
                s.log("chat " + req.getSourceId() + " of " + req.getUserId() + " handed to " + req.getToUserId());
            }
        });
        s.on("StudyCenterUrlReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                String url = r.body(Messages.StudyCenterUrlReq.parser()).getOriUrl();
                r.reply("StudyCenterUrlRsp", Messages.StudyCenterUrlRsp.newBuilder().setTargetUrl(url).build());
            }
        });
    }

    private static void fill(Store.Schedule sc, String title, String content, long start, long end, int remind, List<String> users) {
        sc.title = title;
        sc.content = content;
        sc.startTime = start;
        sc.endTime = end;
        sc.remindType = remind;
        sc.users = new ArrayList<>(users);
        sc.users.remove(sc.creator);
        for (String u : sc.users) {
            if (!sc.done.containsKey(u)) {
                sc.done.put(u, false);
            }
        }
        sc.timestamp = ImServer.now();
    }

    /** The users of an RTC room; a room first named by a request starts with the requester. */
    private static List<String> room(ImServer.Req r, String roomId) {
        List<String> room = r.store().rtcRooms.get(roomId);
        if (room == null) {
            room = new ArrayList<>();
            room.add(r.userId());
            r.store().rtcRooms.put(roomId, room);
        }
        return room;
    }

    static List<String> everyone(Store.Schedule sc) {
        List<String> all = new ArrayList<>();
        all.add(sc.creator);
        all.addAll(sc.users);
        return all;
    }

    private static Store.Schedule participant(ImServer.Req r, String id) {
        Store.Schedule sc = r.store().schedules.get(id);
        if (sc == null || !everyone(sc).contains(r.userId()) || r.device == null) {
            r.noAck();
            return null;
        }
        return sc;
    }

    private static void scheduleChanged(final ImServer.Req r, final Store.Schedule sc) {
        Messages.ScheduleInfoNty.Builder nty = Messages.ScheduleInfoNty.newBuilder().setScheduleInfo(info(sc));
        if (r.device != null) {
            Pb.setEnum(nty, "equipment", r.device.equipment);
        }
        GroupHandlers.sendTo(r, everyone(sc), "ScheduleInfoNty", nty.build());
        final long at = tipTime(sc);
        final long version = sc.timestamp;
        if (at > ImServer.now()) {
            final ImServer s = r.server;
            TIMER.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (s.store) {
                        if (s.store.schedules.get(sc.id) == sc && sc.timestamp == version && sc.status == SCHEDULE_ACTIVE) {
                            for (String u : everyone(sc)) {
                                s.push(u, "ScheduleTipMessage", tip(sc, u, at));
                            }
                        }
                    }
                }
            }, at - ImServer.now());
        }
    }

    /** Reminder time: remindType is minutes before the start (0: at the start). */
    static long tipTime(Store.Schedule sc) {
        return sc.startTime - sc.remindType * 60000L;
    }

    static Messages.ScheduleInfo info(Store.Schedule sc) {
        Messages.ScheduleInfo.Builder b = Messages.ScheduleInfo.newBuilder()
                .setId(sc.id).setCreator(sc.creator).setTitle(sc.title).setContent(sc.content)
                .setStartTime(sc.startTime).setEndTime(sc.endTime).setTimestamp(sc.timestamp);
        Pb.setEnum(b, "remindType", sc.remindType);
        Pb.setEnum(b, "status", sc.status);
        for (String u : sc.users) {
            Messages.ScheduleProgress.Builder p = Messages.ScheduleProgress.newBuilder().setUserId(u).setSvrId(sc.id);
            p.setDone(Boolean.TRUE.equals(sc.done.get(u)));
            b.addProgress(p);
        }
        return b.build();
    }

    static Messages.ScheduleTipMessage tip(Store.Schedule sc, String to, long at) {
        Messages.ScheduleTipMessage.Builder b = Messages.ScheduleTipMessage.newBuilder()
                .setId(sc.id).setSvrMsgId("tip-" + sc.id + "-" + at).setTitle(sc.title).setMsg(sc.title)
                .setCreator(sc.creator).setStartTime(sc.startTime).setEndTime(sc.endTime)
                .setTimestamp(at).setToUserId(to);
        Pb.setEnum(b, "msgType", Messages.MessageType.SCHEDULE_MESSAGE.getNumber());
        Pb.setEnum(b, "remindType", sc.remindType);
        return b.build();
    }

    static Messages.OfficialAccountInfo official(Store.Official o, String userId) {
        Messages.OfficialAccountInfo.Builder b = Messages.OfficialAccountInfo.newBuilder()
                .setOfficialAccountId(o.id).setNickname(o.nick).setSignature(o.signature).setHeadId(o.headId)
                .setTimestamp(o.timestamp);
        Integer setting = o.userSettings.get(userId);
        Pb.setEnum(b, "messageSetting", setting == null ? o.messageSetting : setting);
        Pb.setEnum(b, "showType", o.showType);
        Pb.setEnum(b, "status", o.status);
        Pb.enable(b, "focused", true);
        Pb.enable(b, "robotSwitch", o.robot);
        for (String[] q : o.quickReplies) {
            b.addQuickReplies(Messages.QuickReply.newBuilder().setQuestion(q[0]).setAnswer(q[1]));
        }
        return b.build();
    }

    static Messages.OfficialMenu menu(Store.Menu m) {
        Messages.OfficialMenu.Builder b = Messages.OfficialMenu.newBuilder()
                .setMenuId(m.id).setMenuName(m.name).setMenuLink(m.link);
        Pb.setEnum(b, "menuType", m.type);
        for (Store.Menu c : m.children) {
            b.addChildMenus(menu(c));
        }
        return b.build();
    }

    static Store.Menu findMenu(List<Store.Menu> menus, String id) {
        for (Store.Menu m : menus) {
            Store.Menu found = m.id.equals(id) ? m : findMenu(m.children, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static Messages.OfficialAccountMessage officialMessage(Store.Msg m) {
        Messages.OfficialAccountMessage.Builder b = Messages.OfficialAccountMessage.newBuilder()
                .setSvrMsgId(m.svrMsgId).setOfficialAccountId(m.officialId).setFromUserId(m.from)
                .setMsg(m.msg).setMeta(m.meta).setTitle(m.title).setSendId(m.sendId).setTimestamp(m.timestamp);
        Pb.setEnum(b, "msgType", m.type);
        Pb.setEnum(b, "fromType", m.fromType);
        Pb.setEnum(b, "showType", m.showType);
        return b.build();
    }

    /** A user writes to an official account; a robot account answers from its quick replies. */
    private static void officialMessage(ImServer.Req r, Messages.OfficialAccountMessage in) {
        ImServer s = r.server;
        Store.Official o = r.store().officials.get(in.getOfficialAccountId());
        if (o == null) {
            r.noAck();
            return;
        }
        Store.Msg m = new Store.Msg();
        m.kind = MessageHandlers.OFFICIAL;
        m.officialId = o.id;
        m.svrMsgId = in.getSvrMsgId().isEmpty() ? r.store().newId("o") : in.getSvrMsgId();
        m.from = r.userId();
        m.to = r.userId();
        m.msg = in.getMsg();
        m.meta = in.getMeta();
        m.type = in.getMsgType().getNumber();
        m.fromType = in.getFromType().getNumber();
        m.sendId = in.getSendId();
        m.timestamp = in.getTimestamp() > 0 ? in.getTimestamp() : ImServer.now();
        r.store().messages.add(m);
        r.store().touchConversation(r.userId(), MessageHandlers.OFFICIAL, o.id, m.timestamp);
        s.push(r.userId(), "OfficialAccountMessage", officialMessage(m), r.device);
        if (!o.robot) {
            return;
        }
        for (String[] q : o.quickReplies) {
            if (q[0].equalsIgnoreCase(in.getMsg().trim())) {
                Store.Msg answer = new Store.Msg();
                answer.kind = MessageHandlers.OFFICIAL;
                answer.officialId = o.id;
                answer.svrMsgId = r.store().newId("o");
                answer.from = o.id;
                answer.to = r.userId();
                answer.msg = q[1];
                answer.type = Messages.MessageType.TEXT.getNumber();
                answer.fromType = 1;
                answer.sendId = answer.svrMsgId;
                answer.timestamp = Math.max(ImServer.now(), m.timestamp + 1);
                r.store().messages.add(answer);
                s.push(r.userId(), "OfficialAccountMessage", officialMessage(answer));
            }
        }
    }
}
