// Server stand-in (stubs/server): one signed-in device of a user. It outlives its TCP connection, so a
// ReconnectReq with its channelId picks it up again, and it keeps the push queue that SyncNotify,
// Sync and SyncRsp drain (each entry a whole frame, numbered by seqId).
package stubs.server;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Device {
    /** Entries per SyncRsp, so a reply stays well under the client's 1 MiB frame limit. */
    static final int SYNC_BATCH = 50;

    public final String userId;
    public final String uuid;
    public final int equipment;
    public final String channelId;
    public final boolean tokenLogin;
    public volatile Connection connection;
    /** Svr ids of the system notifications this device has been given. */
    public final Set<String> deliveredSys = new HashSet<>();

    private final List<long[]> seqs = new ArrayList<>();
    private final List<byte[]> frames = new ArrayList<>();
    private long lastSeq;

    public Device(String userId, String uuid, int equipment, String channelId, boolean tokenLogin) {
        this.userId = userId;
        this.uuid = uuid == null ? "" : uuid;
        this.equipment = equipment;
        this.channelId = channelId;
        this.tokenLogin = tokenLogin;
    }

    /** Queues a frame and returns its seqId. */
    public synchronized long enqueue(byte[] frame) {
        lastSeq++;
        seqs.add(new long[]{lastSeq});
        frames.add(frame);
        return lastSeq;
    }

    public synchronized long lastSeq() {
        return lastSeq;
    }

    /** Entries after the given seqId; those up to it were received and are dropped. */
    public synchronized List<byte[]> after(long seqId, long[] last) {
        while (!seqs.isEmpty() && seqs.get(0)[0] <= seqId) {
            seqs.remove(0);
            frames.remove(0);
        }
        List<byte[]> out = new ArrayList<>();
        last[0] = Math.max(seqId, 0);
        for (int i = 0; i < seqs.size() && out.size() < SYNC_BATCH; i++) {
            out.add(frames.get(i));
            last[0] = seqs.get(i)[0];
        }
        return out;
    }

    public boolean online() {
        Connection c = connection;
        return c != null && !c.isClosed();
    }
}
