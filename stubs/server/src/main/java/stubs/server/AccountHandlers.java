// Server stand-in (stubs/server): sign-in and the account: password, token and SMS-code login,
// reconnect, logout, kick-out of a second device, the user's profile, settings, status, signature,
// pendant and head image, SMS codes (written to the log in place of an SMS gateway) and password reset.
// Passwords arrive RSA-encrypted with a key whose private half the project doesn't hold, so they
// can't be checked: a seeded user signs in, an unknown one is refused.
package stubs.server;

import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.Random;
import java.util.UUID;

public class AccountHandlers {
    /** LoginRsp codes the app's login screens handle. */
    public static final int LOGIN_OK = 0;
    public static final int LOGIN_NO_SUCH_USER = 30001;
    public static final int LOGIN_NEEDS_SMS_CODE = 40002;
    public static final int LOGIN_BAD_SMS_CODE = 40003;
    /** ReconnectRsp codes; CodeDefine.RECON_* in the app carry the same numbers. */
    public static final int RECON_SUCCESS = 0;
    public static final int RECON_KICKOUT = 2;
    public static final int RECON_RELOGIN = 3;
    /** MicKeyStatus numbers. */
    static final int MICKEY_UNBOUND = 0;
    static final int MICKEY_ENABLED = 1;
    static final int MICKEY_INVALID = 3;
    static final int MICKEY_LOST_RELIEVED = 7;
    static final int MICKEY_LOST_RELIEVE_FAILED = 8;
    static final int MICKEY_ACTIVE = 9;
    /** Lost reports a key allows. */
    static final int MICKEY_LOST_LIMIT = 3;
    /** ValidateRsp and ResetPasswordRsp codes: 0 accepted, 1 wrong code. */
    public static final int CODE_OK = 0;
    public static final int CODE_WRONG = 1;

    private static final Random RANDOM = new Random();
    private static final java.util.Timer RECONNECT_TIMER = new java.util.Timer("im-server-reconnect", true);
    static final long SYNC_AFTER_RECONNECT_MS = 1000;

    static void register(final ImServer s) {
        s.on("LoginReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                login(r, r.body(Messages.LoginReq.parser()));
            }
        });
        s.on("ReconnectReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                reconnect(r, r.body(Messages.ReconnectReq.parser()));
            }
        });
        s.on("LogoutReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) {
                if (r.device != null) {
                    s.log("logout " + r.device.userId + " channel " + r.device.channelId);
                    setStatus(s, r.device, -1);
                    s.removeDevice(r.device);
                    s.pcActive(r.device, false);
                }
            }
        });
        s.on("UserInfoReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Messages.UserInfoReq req = r.body(Messages.UserInfoReq.parser());
                Store.User u = r.store().user(req.getTargetUserId());
                if (u == null) {
                    r.noAck();
                    return;
                }
                r.reply("UserInfoRsp", Pb.userInfo(s, u));
            }
        });
        s.on("UserSettingReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) {
                Store.User u = r.store().user(r.userId());
                if (u != null) {
                    r.reply("UserSettingRsp", settings(u));
                }
            }
        });
        s.on("UpdateUserSettingReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Messages.UpdateUserSettingReq req = r.body(Messages.UpdateUserSettingReq.parser());
                Store.User u = r.store().user(r.userId());
                if (u == null) {
                    r.noAck();
                    return;
                }
                u.commonSettings = req.getCommonSettings();
                u.settingsTimestamp = ImServer.now();
                Messages.UserSettingRsp rsp = settings(u);
                r.reply("UserSettingRsp", rsp);
                s.push(u.id, "UserSettingRsp", rsp, r.device);
            }
        });
        s.on("UpdateUserStatusReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Messages.UpdateUserStatusReq req = r.body(Messages.UpdateUserStatusReq.parser());
                if (r.device != null) {
                    setStatus(s, r.device, req.getStatus().getNumber());
                }
            }
        });
        s.on("UpdateUserSignatureReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Messages.UpdateUserSignatureReq req = r.body(Messages.UpdateUserSignatureReq.parser());
                Store.User u = r.store().user(r.userId());
                if (u == null) {
                    r.noAck();
                    return;
                }
                u.signature = req.getUserSignature();
                Messages.UserSignatureNty nty = Messages.UserSignatureNty.newBuilder()
                        .setUserId(u.id).setUserSignature(u.signature).build();
                r.reply("UserSignatureNty", nty);
                toFriendsAndSelf(s, u.id, "UserSignatureNty", nty, r.device);
            }
        });
        s.on("UserHeadReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Messages.UserHeadReq req = r.body(Messages.UserHeadReq.parser());
                Store.User u = r.store().user(r.userId());
                if (u == null) {
                    r.noAck();
                    return;
                }
                u.headType = req.getUserHeadType().getNumber();
                u.headId = req.getUserHeadId();
                Messages.UserHeadNty nty = Messages.UserHeadNty.newBuilder().setUserId(u.id)
                        .setUserHeadId(u.headId).setUserHeadType(req.getUserHeadType()).build();
                r.reply("UserHeadNty", nty);
                toFriendsAndSelf(s, u.id, "UserHeadNty", nty, r.device);
            }
        });
        s.on("UpdatePendantReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Messages.UpdatePendantReq req = r.body(Messages.UpdatePendantReq.parser());
                Store.User u = r.store().user(r.userId());
                if (u == null) {
                    r.noAck();
                    return;
                }
                u.pendantType = req.getPendantType().getNumber();
                Messages.UserPendantNty nty = Messages.UserPendantNty.newBuilder()
                        .setUserid(u.id).setPendantType(req.getPendantType()).build();
                r.reply("UserPendantNty", nty);
                toFriendsAndSelf(s, u.id, "UserPendantNty", nty, r.device);
            }
        });
        s.on("VerificationCodeReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Messages.VerificationCodeReq req = r.body(Messages.VerificationCodeReq.parser());
                Store.User u = r.store().findLogin(req.getMobilePhone());
                if (u == null) {
                    u = r.store().findLogin(req.getUserId());
                }
                if (u == null) {
                    s.log("SMS code asked for unknown phone " + req.getMobilePhone());
                    r.noAck();
                    return;
                }
                String code = String.format("%06d", RANDOM.nextInt(1000000));
                r.store().smsCodes.put(u.id, code);
                s.log("SMS to " + u.phone + " (user " + u.name + "): verification code " + code);
            }
        });
        s.on("ValidateReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Messages.ValidateReq req = r.body(Messages.ValidateReq.parser());
                Store.User u = r.store().findLogin(req.getUserId());
                boolean ok = u != null && req.getVerifyCode().equals(r.store().smsCodes.get(u.id));
                r.reply("ValidateRsp", Pb.setEnum(Messages.ValidateRsp.newBuilder(), "code",
                        ok ? CODE_OK : CODE_WRONG).build());
            }
        });
        s.on("ResetPasswordReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Messages.ResetPasswordReq req = r.body(Messages.ResetPasswordReq.parser());
                // the new password is encrypted with a key the stand-in doesn't know: it is not kept
                Store.User u = r.store().findLogin(req.getUserId());
                boolean ok = u != null && r.store().smsCodes.containsKey(u.id);
                if (ok) {
                    r.store().smsCodes.remove(u.id);
                    s.log("password of " + u.name + " reset");
                }
                r.reply("ResetPasswordRsp", Pb.setEnum(Messages.ResetPasswordRsp.newBuilder(), "code",
                        ok ? CODE_OK : CODE_WRONG).build());
            }
        });
        s.on("CheckSafePhoneReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Messages.CheckSafePhoneReq req = r.body(Messages.CheckSafePhoneReq.parser());
                Store.User u = r.store().findLogin(req.getUsername());
                Messages.CheckSafePhoneRsp.Builder b = Messages.CheckSafePhoneRsp.newBuilder();
                if (u == null) {
                    b.setResult(Messages.CheckSafePhoneResult.SAFE_PHONE_USERNAME_ERROR);
                } else if (!u.phone.equals(req.getPhone())) {
                    b.setResult(Messages.CheckSafePhoneResult.SAFE_PHONE_PHONE_ERROR).setUserId(u.id);
                } else {
                    b.setResult(Messages.CheckSafePhoneResult.SAFE_PHONE_OK).setUserId(u.id);
                }
                r.reply("CheckSafePhoneRsp", b.build());
            }
        });
        s.on("DomainUserNameInfoReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Messages.DomainUserNameInfoReq req = r.body(Messages.DomainUserNameInfoReq.parser());
                Store.User u = r.store().findLogin(req.getUserName());
                Messages.DomainUserNameInfoRsp.Builder b = Messages.DomainUserNameInfoRsp.newBuilder();
                if (u != null) {
                    b.setUserId(u.id).setMobilePhone(u.phone);
                }
                r.reply("DomainUserNameInfoRsp", b.build());
            }
        });
        s.on("EmployeeIdReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Messages.EmployeeIdReq req = r.body(Messages.EmployeeIdReq.parser());
                Store.User u = r.store().user(req.getUserId());
                r.reply("EmployeeIdRsp", Messages.EmployeeIdRsp.newBuilder()
                        .setEmployeeId(u == null ? "" : u.employeeNo).build());
            }
        });
        s.on("EnableMicKeyReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Messages.EnableMicKeyReq req = r.body(Messages.EnableMicKeyReq.parser());
                Store.User u = r.store().user(r.userId());
                if (u == null) {
                    u = r.store().findLogin(req.getUserName());
                }
                if (u == null) {
                    r.noAck();
                    return;
                }
                u.micToken = UUID.randomUUID().toString().replace("-", "");
                u.micActivation = String.format("%08d", RANDOM.nextInt(100000000));
                u.micStatus = MICKEY_ENABLED;
                u.micLost.clear();
                s.log("security key of " + u.name + " enabled, activation code " + u.micActivation);
                Messages.EnableMicKeyRsp.Builder b = Messages.EnableMicKeyRsp.newBuilder()
                        .setToken(u.micToken).setActivationCode(u.micActivation);
                r.reply("EnableMicKeyRsp", Pb.setEnum(b, "status", u.micStatus).build());
                micKeyChanged(s, u, r.device);
            }
        });
        s.on("EnableMicKeyTokenReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Messages.EnableMicKeyTokenReq req = r.body(Messages.EnableMicKeyTokenReq.parser());
                Store.User u = r.store().user(r.userId());
                if (u == null) {
                    r.noAck();
                    return;
                }
                boolean ok = !u.micToken.isEmpty() && u.micToken.equals(req.getMicKeyToken());
                if (ok) {
                    u.micStatus = MICKEY_ACTIVE;
                }
                r.reply("EnableMicKeyTokenRsp", Pb.setEnum(Messages.EnableMicKeyTokenRsp.newBuilder(), "status",
                        ok ? MICKEY_ACTIVE : MICKEY_INVALID).build());
                if (ok) {
                    micKeyChanged(s, u, r.device);
                }
            }
        });
        s.on("MicKeyQrCodeReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Messages.MicKeyQrCodeReq req = r.body(Messages.MicKeyQrCodeReq.parser());
                Store.User u = r.store().user(r.userId());
                if (u == null) {
                    r.noAck();
                    return;
                }
                Messages.MicKeyQrCodeRsp.Builder b = Messages.MicKeyQrCodeRsp.newBuilder();
                if (u.micToken.isEmpty()) {
                    Pb.setEnum(b, "status", MICKEY_UNBOUND);
                } else {
                    b.setMicKeyQrCode(u.id + ":" + u.micToken + ":" + req.getIdentityCode());
                    Pb.setEnum(b, "status", u.micStatus);
                }
                r.reply("MicKeyQrCodeRsp", b.build());
            }
        });
        s.on("MicKeyRelieveLostReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Messages.MicKeyRelieveLostReq req = r.body(Messages.MicKeyRelieveLostReq.parser());
                Store.User u = r.store().user(r.userId());
                if (u == null) {
                    r.noAck();
                    return;
                }
                Messages.MicKeyRelieveLostRsp.Builder b = Messages.MicKeyRelieveLostRsp.newBuilder();
                boolean ok = !u.micToken.isEmpty() && u.micToken.equals(req.getMicKeyToken())
                        && u.micLost.size() < MICKEY_LOST_LIMIT;
                if (ok) {
                    u.micLost.add(String.valueOf(ImServer.now()));
                    u.micStatus = MICKEY_LOST_RELIEVED;
                    b.addAllAlreadyLost(u.micLost);
                    for (int i = u.micLost.size(); i < MICKEY_LOST_LIMIT; i++) {
                        b.addAvailableLost(String.valueOf(i + 1));
                    }
                }
                r.reply("MicKeyRelieveLostRsp", Pb.setEnum(b, "status", ok ? MICKEY_LOST_RELIEVED : MICKEY_LOST_RELIEVE_FAILED).build());
                if (ok) {
                    micKeyChanged(s, u, r.device);
                }
            }
        });
        s.on("DomainUserInfoReq", new ImServer.Handler() {
            public void handle(ImServer.Req r) throws Exception {
                Messages.DomainUserInfoReq req = r.body(Messages.DomainUserInfoReq.parser());
                Store.User u = null;
                for (Store.User c : r.store().users.values()) {
                    if (c.domainUserId.equals(req.getDomainUserId()) || c.name.equalsIgnoreCase(req.getDomainUserName())) {
                        u = c;
                    }
                }
                Messages.DomainUserInfoRsp.Builder b = Messages.DomainUserInfoRsp.newBuilder()
                        .setDomain(req.getDomain()).setDomainUserId(req.getDomainUserId());
                if (u != null) {
                    b.setUserInfoRsp(Pb.userInfo(s, u));
                }
                r.reply("DomainUserInfoRsp", b.build());
            }
        });
    }

    /** The user's other devices hear of a security key change. */
    private static void micKeyChanged(ImServer s, Store.User u, Device except) {
        Messages.MicKeyStatusNty.Builder nty = Messages.MicKeyStatusNty.newBuilder()
                .setToken(u.micToken).setActivationCode(u.micActivation);
        s.push(u.id, "MicKeyStatusNty", Pb.setEnum(nty, "status", u.micStatus).build(), except);
    }

    private static void login(ImServer.Req r, Messages.LoginReq req) {
        ImServer s = r.server;
        Store store = r.store();
        boolean byToken = req.hasToken() && !req.getToken().isEmpty();
        Store.User u = byToken ? store.user(store.tokens.get(req.getToken())) : store.findLogin(req.getUserName());
        Messages.LoginRsp.Builder rsp = Messages.LoginRsp.newBuilder();
        if (u == null) {
            s.log("login refused: unknown user " + (byToken ? "(token)" : req.getUserName()));
            r.reply("LoginRsp", rsp.setCode(LOGIN_NO_SUCH_USER).setMessage("user does not exist").build());
            return;
        }
        if (u.smsLogin && !byToken) {
            String code = req.getSafetyVerifyCode();
            if (code.isEmpty()) {
                r.reply("LoginRsp", rsp.setCode(LOGIN_NEEDS_SMS_CODE).setMessage("verification code required")
                        .setMobilePhone(u.phone).build());
                return;
            }
            if (!code.equals(store.smsCodes.get(u.id))) {
                r.reply("LoginRsp", rsp.setCode(LOGIN_BAD_SMS_CODE).setMessage("wrong verification code")
                        .setMobilePhone(u.phone).build());
                return;
            }
            store.smsCodes.remove(u.id);
        }
        int equipment = req.getEquipment().getNumber();
        String uuid = req.getDeviceToken();
        // the same device signing in again replaces its old session; another device of the same
        // kind is kicked out
        for (Device old : s.devicesOf(u.id)) {
            if (old.connection == r.connection || old.uuid.equals(uuid)) {
                s.removeDevice(old);
            }
        }
        Device device = s.newDevice(u.id, uuid, equipment, byToken);
        device.connection = r.connection;
        r.device = device;
        for (Device old : s.devicesOf(u.id)) {
            if (old != device && sameKind(old.equipment, equipment)) {
                kick(s, old, device);
            }
        }
        s.pcActive(device, true);
        String token = UUID.randomUUID().toString();
        store.tokens.put(token, u.id);
        u.lastActive = ImServer.now();
        s.log("login " + u.name + " (" + u.id + ") channel " + device.channelId + (byToken ? " by token" : ""));
        r.reply("LoginRsp", rsp.setCode(LOGIN_OK).setUserId(u.id).setToken(token)
                .setTmNum(HttpEndpoints.parseLong(u.id, 0)).setTimestamp(ImServer.now()).setPlantData("")
                .setMobilePhone(u.phone).build());
        r.reply("ServerInfo", Messages.ServerInfo.newBuilder().addAllIntranetIps(HttpEndpoints.intranetIps())
                .setRtcAppId(MiscHandlers.RTC_APP_ID).build());
        r.reply("UserInfoRsp", Pb.userInfo(s, u));
    }

    private static void reconnect(ImServer.Req r, Messages.ReconnectReq req) {
        ImServer s = r.server;
        Messages.ReconnectRsp.Builder rsp = Messages.ReconnectRsp.newBuilder().setUserId(req.getUserId());
        Device device = s.devices.get(req.getChannelId());
        Integer kicker = s.kicked.get(req.getChannelId());
        if (kicker != null) {
            Messages.Equipment e = Messages.Equipment.forNumber(kicker);
            if (e != null) {
                rsp.setEquipment(e);
            }
            r.reply("ReconnectRsp", rsp.setCode(RECON_KICKOUT).setMessage("signed in on another device").build());
            return;
        }
        if (device == null || !device.userId.equals(req.getUserId())) {
            r.reply("ReconnectRsp", rsp.setCode(RECON_RELOGIN).setMessage("session expired, sign in again").build());
            return;
        }
        Connection previous = device.connection;
        device.connection = r.connection;
        r.device = device;
        if (previous != null && previous != r.connection) {
            previous.close();
        }
        s.log("reconnect " + device.userId + " channel " + device.channelId);
        r.reply("ReconnectRsp", rsp.setCode(RECON_SUCCESS).setEquipment(req.getEquipment()).setPlantData("").build());
        // pushes queued while it was away: announced once the client has taken the reconnect in
        // (until then it drops sync replies)
        final Device d = device;
        final ImServer server = s;
        final Connection c = r.connection;
        RECONNECT_TIMER.schedule(new java.util.TimerTask() {
            @Override
            public void run() {
                long last = d.lastSeq();
                if (last > 0 && d.connection == c) {
                    c.send(server.frame("SyncNotify", null, ImServer.pushSeq(), last, d.channelId, server.domain));
                }
            }
        }, SYNC_AFTER_RECONNECT_MS);
    }

    private static boolean mobile(int equipment) {
        return equipment == Messages.Equipment.MOBILE_ANDROID.getNumber()
                || equipment == Messages.Equipment.MOBILE_IOS.getNumber();
    }

    private static boolean sameKind(int a, int b) {
        return a == b || mobile(a) && mobile(b);
    }

    private static void kick(ImServer s, Device old, Device by) {
        s.log("kick out " + old.userId + " channel " + old.channelId + " by channel " + by.channelId);
        s.removeDevice(old);
        s.kicked.put(old.channelId, by.equipment);
        Connection c = old.connection;
        if (c != null) {
            Messages.KickoutNty.Builder nty = Messages.KickoutNty.newBuilder()
                    .setUserId(old.userId).setFromChannelId(by.channelId);
            Messages.Equipment e = Messages.Equipment.forNumber(by.equipment);
            if (e != null) {
                nty.setEquipment(e);
            }
            c.send(s.frame("KickoutNty", nty.build(), ImServer.pushSeq(), 0, old.channelId, s.domain));
        }
    }

    static Messages.UserSettingRsp settings(Store.User u) {
        Messages.UserSettingRsp.Builder b = Messages.UserSettingRsp.newBuilder()
                .setCommonSettings(u.commonSettings)
                .setCustomerSettings(u.customerSettings)
                .setTimestamp(u.settingsTimestamp);
        Pb.enable(b, "allowChatRecordOnServer", u.allowChatRecordOnServer);
        Pb.enable(b, "allowStrangerChatToMe", u.allowStrangerChat);
        Pb.setEnum(b, "friendRule", u.friendRule);
        Pb.setEnum(b, "groupRule", u.groupRule);
        if (u.noDisturb) {
            b.setNoDisturb(Messages.Enable.ENABLE);
        }
        return b.build();
    }

    /** Status of one device; -1 drops it (signed out). Friends hear of it. */
    static void setStatus(ImServer s, Device d, int status) {
        Store.User u = s.store.user(d.userId);
        if (u == null) {
            return;
        }
        if (status < 0) {
            u.status.remove(d.equipment);
            return;
        }
        u.status.put(d.equipment, status);
        Messages.UpdateUserStatusNty nty = Messages.UpdateUserStatusNty.newBuilder()
                .setUserId(u.id).setStatus(Pb.equipmentStatus(d.equipment, status)).build();
        for (Store.Friend f : s.store.friendsOf(u.id)) {
            s.sendNow(f.friendId, "UpdateUserStatusNty", nty, null);
        }
    }

    /** A profile change: the user's other devices and the users who list them as a friend. */
    static void toFriendsAndSelf(ImServer s, String userId, String cmd, com.google.protobuf.Message nty, Device except) {
        s.push(userId, cmd, nty, except);
        for (Store.Friend f : s.store.friendsOf(userId)) {
            s.push(f.friendId, cmd, nty);
        }
    }
}
