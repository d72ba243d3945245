// Server stand-in (stubs/server): loads the seed file into a Store. One record a line: a kind, then
// key=value fields separated by blanks; a value holding blanks is written in double quotes; lines
// starting with # are comments. Kinds: user, friend, group, groupDivide, official,
// menu, quickReply, officialMsg (see seed.txt).
package stubs.server;

import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Seed {
    public static final String DEFAULT_RESOURCE = "/stubs/server/seed.txt";

    /** A path on disk, or null/empty for the seed file on the class path. */
    public static Store load(String path) throws IOException {
        InputStream in = path == null || path.isEmpty()
                ? Seed.class.getResourceAsStream(DEFAULT_RESOURCE) : new FileInputStream(path);
        if (in == null) {
            throw new IOException("seed file not found: " + DEFAULT_RESOURCE);
        }
        Store store = new Store();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            int no = 0;
            while ((line = r.readLine()) != null) {
                no++;
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                List<String> tokens = tokens(line);
                Map<String, String> f = new LinkedHashMap<>();
                for (String t : tokens.subList(1, tokens.size())) {
                    int eq = t.indexOf('=');
                    if (eq < 0) {
                        throw new IOException("seed line " + no + ": no '=' in " + t);
                    }
                    f.put(t.substring(0, eq), t.substring(eq + 1));
                }
                apply(store, tokens.get(0), f, no);
            }
        }
        for (Store.User u : store.users.values()) {
            store.ensureFriendGroups(u.id);
        }
        return store;
    }

    private static List<String> tokens(String line) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        boolean quoted = false;
        for (char c : line.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
            } else if (Character.isWhitespace(c) && !quoted) {
                if (cur.length() > 0) {
                    out.add(cur.toString());
                    cur.setLength(0);
                }
            } else {
                cur.append(c);
            }
        }
        if (cur.length() > 0) {
            out.add(cur.toString());
        }
        return out;
    }

    private static String get(Map<String, String> f, String key, String def) {
        String v = f.get(key);
        return v == null ? def : v;
    }

    private static List<String> list(Map<String, String> f, String key) {
        String v = f.get(key);
        return v == null || v.isEmpty() ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(v.split(",")));
    }

    private static void apply(Store s, String kind, Map<String, String> f, int no) throws IOException {
        switch (kind) {
            case "user": {
                Store.User u = new Store.User();
                u.id = f.get("id");
                u.name = get(f, "name", u.id);
                u.nick = get(f, "nick", u.name);
                u.alias = get(f, "alias", u.nick);
                u.dept = get(f, "dept", "");
                u.deptId = get(f, "deptId", "");
                u.phone = get(f, "phone", "");
                u.email = get(f, "email", "");
                u.employeeNo = get(f, "employeeNo", "");
                u.signature = get(f, "signature", "");
                u.headId = get(f, "headId", "0");
                u.domainUserId = get(f, "domainUserId", u.id);
                u.smsLogin = Boolean.parseBoolean(get(f, "smsLogin", "false"));
                u.friendRule = Integer.parseInt(get(f, "friendRule", "1"));
                s.users.put(u.id, u);
                break;
            }
            case "friend": {
                // friends both ways: a lists b and b lists a
                String a = f.get("a");
                String b = f.get("b");
                s.addFriend(a, b, f.get("groupA"), get(f, "remarkA", ""));
                s.addFriend(b, a, f.get("groupB"), get(f, "remarkB", ""));
                break;
            }
            case "group": {
                Store.Group g = new Store.Group();
                g.id = f.get("id");
                g.name = get(f, "name", g.id);
                g.owner = f.get("owner");
                g.signature = get(f, "signature", "");
                g.category = Messages.GroupCategory.valueOf(get(f, "category", "PRIVATE").toUpperCase()).getNumber();
                g.members = list(f, "members");
                if (!g.members.contains(g.owner)) {
                    g.members.add(0, g.owner);
                }
                g.admins = list(f, "admins");
                g.timestamp = System.currentTimeMillis();
                s.groups.put(g.id, g);
                break;
            }
            case "groupDivide": {
                Store.GroupDivide d = new Store.GroupDivide();
                d.id = f.get("id");
                d.owner = f.get("owner");
                d.name = get(f, "name", d.id);
                d.type = Integer.parseInt(get(f, "type", "0"));
                s.groupDivides.put(d.id, d);
                break;
            }
            case "official": {
                Store.Official o = new Store.Official();
                o.id = f.get("id");
                o.nick = get(f, "name", o.id);
                o.signature = get(f, "signature", "");
                o.headId = get(f, "headId", "");
                o.robot = Boolean.parseBoolean(get(f, "robot", "false"));
                o.timestamp = System.currentTimeMillis();
                o.status = Messages.OfficialAccountStatus.OFFICIAL_ACCOUNT_ENABLE.getNumber();
                s.officials.put(o.id, o);
                break;
            }
            case "menu": {
                Store.Official o = s.officials.get(f.get("official"));
                if (o == null) {
                    throw new IOException("seed line " + no + ": unknown official " + f.get("official"));
                }
                Store.Menu m = new Store.Menu();
                m.id = f.get("id");
                m.name = get(f, "name", m.id);
                m.link = get(f, "link", "");
                m.type = Integer.parseInt(get(f, "type", "0"));
                String parent = f.get("parent");
                if (parent == null) {
                    o.menus.add(m);
                } else {
                    for (Store.Menu p : o.menus) {
                        if (p.id.equals(parent)) {
                            p.children.add(m);
                        }
                    }
                }
                break;
            }
            case "quickReply": {
                Store.Official o = s.officials.get(f.get("official"));
                if (o != null) {
                    o.quickReplies.add(new String[]{get(f, "question", ""), get(f, "answer", "")});
                }
                break;
            }
            case "officialMsg": {
                // a message the account sent to all users, minutesAgo before the server started
                Store.Official o = s.officials.get(f.get("official"));
                if (o == null) {
                    throw new IOException("seed line " + no + ": unknown official " + f.get("official"));
                }
                Store.Msg m = new Store.Msg();
                m.kind = Messages.RecentContactType.OFFICIAL_ACCOUNT.getNumber();
                m.officialId = o.id;
                m.svrMsgId = s.newId("o");
                m.sendId = m.svrMsgId;
                m.from = o.id;
                m.to = "";
                m.title = get(f, "title", "");
                m.msg = get(f, "msg", "");
                m.type = Messages.MessageType.TEXT.getNumber();
                m.timestamp = System.currentTimeMillis() - Long.parseLong(get(f, "minutesAgo", "0")) * 60000L;
                s.messages.add(m);
                for (Store.User u : s.users.values()) {
                    s.touchConversation(u.id, m.kind, o.id, m.timestamp);
                }
                break;
            }
            default:
                throw new IOException("seed line " + no + ": unknown kind " + kind);
        }
    }
}
