/*
 * Maps PersonMessage objects to rows of the PERSON_MESSAGE SQLite table for greenDAO's
 * AbstractDao, keyed by the Long id in the _id column. createTable and dropTable manage the
 * schema. bindValues copies an entity's twenty fields into the numbered parameters of a prepared
 * statement, and the readEntity overloads copy a cursor row back. Both directions use the column
 * order 0 to 19 declared in Properties. After an insert, updateKeyAfterInsert gives the object its
 * new row id, which getKey and hasKey then report. The column order in createTable, the bind
 * indexes, the cursor offsets and the constructor arguments must all change together.
 */
package greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class PersonMessageDao extends AbstractDao<PersonMessage, Long> {

    /**
     * The same name appears literally in the SQL of createTable, dropTable and the index
     * statement, so changing this constant alone does not rename the table.
     */
    public static final String TABLENAME = "PERSON_MESSAGE";

    /**
     * Properties of entity PersonMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property carries its ordinal, Java type, field name, primary-key flag and column
         * name. The ordinal equals the column position in createTable and the cursor offset read
         * in readEntity. Id at ordinal 0 is the only property flagged as primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property Msg = new Property(2, String.class, "msg", false, "MSG");
        public final static Property MsgMeta = new Property(3, String.class, "msgMeta", false, "MSG_META");
        /**
         * Typed Integer here and Long for Timestamp to match the boxed accessors, even though the
         * entity stores both as primitives.
         */
        public final static Property MsgType = new Property(4, Integer.class, "msgType", false, "MSG_TYPE");
        public final static Property FriendUid = new Property(5, String.class, "friendUid", false, "FRIEND_UID");
        public final static Property Timestamp = new Property(6, Long.class, "timestamp", false, "TIMESTAMP");
        public final static Property SvrMsgId = new Property(7, String.class, "svrMsgId", false, "SVR_MSG_ID");
        public final static Property FromSvrMsgId = new Property(8, String.class, "fromSvrMsgId", false, "FROM_SVR_MSG_ID");
        public final static Property Sync = new Property(9, Boolean.class, "sync", false, "SYNC");
        public final static Property Resend = new Property(10, Boolean.class, "resend", false, "RESEND");
        public final static Property ToUserId = new Property(11, String.class, "toUserId", false, "TO_USER_ID");
        public final static Property FromUserName = new Property(12, String.class, "fromUserName", false, "FROM_USER_NAME");
        public final static Property FromEquipment = new Property(13, String.class, "fromEquipment", false, "FROM_EQUIPMENT");
        public final static Property Extra = new Property(14, Integer.class, "extra", false, "EXTRA");
        public final static Property OsType = new Property(15, Integer.class, "osType", false, "OS_TYPE");
        public final static Property ReadyToPush = new Property(16, Boolean.class, "readyToPush", false, "READY_TO_PUSH");
        public final static Property MediaPlayed = new Property(17, Boolean.class, "mediaPlayed", false, "MEDIA_PLAYED");
        public final static Property SendStatus = new Property(18, Boolean.class, "sendStatus", false, "SEND_STATUS");
        public final static Property MediaUrl = new Property(19, String.class, "mediaUrl", false, "MEDIA_URL");
    }


    /**
     * Both constructors hand the configuration to AbstractDao. The second also passes the owning
     * DaoSession.
     */
    public PersonMessageDao(DaoConfig config) {
        super(config);
    }

    public PersonMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With an empty prefix, CREATE TABLE and CREATE INDEX raise an error if the object already
        // exists. With ifNotExists true, both become no-ops for existing objects, which is why the
        // same prefix is reused for the index.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Six columns are NOT NULL: USER_ID, MSG_TYPE, FRIEND_UID, TIMESTAMP, SVR_MSG_ID and
        // TO_USER_ID. Inserting an entity whose userId, friendUid, svrMsgId or toUserId is null
        // therefore fails with a constraint error. MSG_TYPE and TIMESTAMP are always bound,
        // because their getters cannot return null. The composite index on USER_ID, FRIEND_UID and
        // TO_USER_ID serves lookups that filter on those columns from the left.
        db.execSQL("CREATE TABLE " + constraint + "\"PERSON_MESSAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USER_ID\" TEXT NOT NULL ," + // 1: userId
                "\"MSG\" TEXT," + // 2: msg
                "\"MSG_META\" TEXT," + // 3: msgMeta
                "\"MSG_TYPE\" INTEGER NOT NULL ," + // 4: msgType
                "\"FRIEND_UID\" TEXT NOT NULL ," + // 5: friendUid
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 6: timestamp
                "\"SVR_MSG_ID\" TEXT NOT NULL ," + // 7: svrMsgId
                "\"FROM_SVR_MSG_ID\" TEXT," + // 8: fromSvrMsgId
                "\"SYNC\" INTEGER," + // 9: sync
                "\"RESEND\" INTEGER," + // 10: resend
                "\"TO_USER_ID\" TEXT NOT NULL ," + // 11: toUserId
                "\"FROM_USER_NAME\" TEXT," + // 12: fromUserName
                "\"FROM_EQUIPMENT\" TEXT," + // 13: fromEquipment
                "\"EXTRA\" INTEGER," + // 14: extra
                "\"OS_TYPE\" INTEGER," + // 15: osType
                "\"READY_TO_PUSH\" INTEGER," + // 16: readyToPush
                "\"MEDIA_PLAYED\" INTEGER," + // 17: mediaPlayed
                "\"SEND_STATUS\" INTEGER," + // 18: sendStatus
                "\"MEDIA_URL\" TEXT);"); // 19: mediaUrl
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_PERSON_MESSAGE_UFT" +
                " ON PERSON_MESSAGE" +
                " (\"USER_ID\",\"FRIEND_UID\",\"TO_USER_ID\");");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // SQLite drops a table's indexes along with it, so IDX_PERSON_MESSAGE_UFT needs no
        // separate statement. With ifExists false, a missing table raises an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PERSON_MESSAGE\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, PersonMessage entity) {
        // The statement is reused across entities. Clearing first makes a field that is null now
        // bind as NULL instead of keeping the previous entity's value. Parameter indexes are the
        // property ordinal plus one because statement parameters count from 1: id (ordinal 0) is
        // parameter 1 and mediaUrl (ordinal 19) is parameter 20.
        stmt.clearBindings();

        // When id is null, parameter 1 stays NULL and SQLite assigns a new row id to the INTEGER
        // PRIMARY KEY column. A non-null id is written as given.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }

        String msg = entity.getMsg();
        if (msg != null) {
            stmt.bindString(3, msg);
        }

        String msgMeta = entity.getMsgMeta();
        if (msgMeta != null) {
            stmt.bindString(4, msgMeta);
        }

        // This check is always true, since getMsgType boxes a primitive int. The same holds for
        // timestamp at parameter 7.
        Integer msgType = entity.getMsgType();
        if (msgType != null) {
            stmt.bindLong(5, msgType);
        }

        String friendUid = entity.getFriendUid();
        if (friendUid != null) {
            stmt.bindString(6, friendUid);
        }

        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(7, timestamp);
        }

        String svrMsgId = entity.getSvrMsgId();
        if (svrMsgId != null) {
            stmt.bindString(8, svrMsgId);
        }

        String fromSvrMsgId = entity.getFromSvrMsgId();
        if (fromSvrMsgId != null) {
            stmt.bindString(9, fromSvrMsgId);
        }

        // Flags become 1 or 0; for example, sync true binds 1L at parameter 10. A null flag leaves
        // the parameter NULL, which readEntity turns back into null.
        Boolean sync = entity.getSync();
        if (sync != null) {
            stmt.bindLong(10, sync ? 1L : 0L);
        }

        Boolean resend = entity.getResend();
        if (resend != null) {
            stmt.bindLong(11, resend ? 1L : 0L);
        }

        String toUserId = entity.getToUserId();
        if (toUserId != null) {
            stmt.bindString(12, toUserId);
        }

        String fromUserName = entity.getFromUserName();
        if (fromUserName != null) {
            stmt.bindString(13, fromUserName);
        }

        String fromEquipment = entity.getFromEquipment();
        if (fromEquipment != null) {
            stmt.bindString(14, fromEquipment);
        }

        Integer extra = entity.getExtra();
        if (extra != null) {
            stmt.bindLong(15, extra);
        }

        Integer osType = entity.getOsType();
        if (osType != null) {
            stmt.bindLong(16, osType);
        }

        Boolean readyToPush = entity.getReadyToPush();
        if (readyToPush != null) {
            stmt.bindLong(17, readyToPush ? 1L : 0L);
        }

        Boolean mediaPlayed = entity.getMediaPlayed();
        if (mediaPlayed != null) {
            stmt.bindLong(18, mediaPlayed ? 1L : 0L);
        }

        Boolean sendStatus = entity.getSendStatus();
        if (sendStatus != null) {
            stmt.bindLong(19, sendStatus ? 1L : 0L);
        }

        String mediaUrl = entity.getMediaUrl();
        if (mediaUrl != null) {
            stmt.bindString(20, mediaUrl);
        }
    }

    /**
     * Same bindings as the DatabaseStatement overload, but for Android's native SQLiteStatement.
     * Both bodies must be edited together whenever a column is added, removed or reordered.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PersonMessage entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }

        String msg = entity.getMsg();
        if (msg != null) {
            stmt.bindString(3, msg);
        }

        String msgMeta = entity.getMsgMeta();
        if (msgMeta != null) {
            stmt.bindString(4, msgMeta);
        }

        Integer msgType = entity.getMsgType();
        if (msgType != null) {
            stmt.bindLong(5, msgType);
        }

        String friendUid = entity.getFriendUid();
        if (friendUid != null) {
            stmt.bindString(6, friendUid);
        }

        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(7, timestamp);
        }

        String svrMsgId = entity.getSvrMsgId();
        if (svrMsgId != null) {
            stmt.bindString(8, svrMsgId);
        }

        String fromSvrMsgId = entity.getFromSvrMsgId();
        if (fromSvrMsgId != null) {
            stmt.bindString(9, fromSvrMsgId);
        }

        Boolean sync = entity.getSync();
        if (sync != null) {
            stmt.bindLong(10, sync ? 1L : 0L);
        }

        Boolean resend = entity.getResend();
        if (resend != null) {
            stmt.bindLong(11, resend ? 1L : 0L);
        }

        String toUserId = entity.getToUserId();
        if (toUserId != null) {
            stmt.bindString(12, toUserId);
        }

        String fromUserName = entity.getFromUserName();
        if (fromUserName != null) {
            stmt.bindString(13, fromUserName);
        }

        String fromEquipment = entity.getFromEquipment();
        if (fromEquipment != null) {
            stmt.bindString(14, fromEquipment);
        }

        Integer extra = entity.getExtra();
        if (extra != null) {
            stmt.bindLong(15, extra);
        }

        Integer osType = entity.getOsType();
        if (osType != null) {
            stmt.bindLong(16, osType);
        }

        Boolean readyToPush = entity.getReadyToPush();
        if (readyToPush != null) {
            stmt.bindLong(17, readyToPush ? 1L : 0L);
        }

        Boolean mediaPlayed = entity.getMediaPlayed();
        if (mediaPlayed != null) {
            stmt.bindLong(18, mediaPlayed ? 1L : 0L);
        }

        Boolean sendStatus = entity.getSendStatus();
        if (sendStatus != null) {
            stmt.bindLong(19, sendStatus ? 1L : 0L);
        }

        String mediaUrl = entity.getMediaUrl();
        if (mediaUrl != null) {
            stmt.bindString(20, mediaUrl);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the position of the _id column within the cursor, so rows whose entity columns
        // do not start at index 0 can still be read. A NULL _id yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public PersonMessage readEntity(Cursor cursor, int offset) {
        // Builds a new entity from columns offset through offset+19, turning each NULL column into
        // null. Flags are read with getShort and compared with 0, so a stored 1 becomes true and 0
        // becomes false. MSG_TYPE and TIMESTAMP are declared NOT NULL in the schema, and the
        // constructor unboxes both into primitives.
        PersonMessage entity = new PersonMessage( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // msg
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // msgMeta
                cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // msgType
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // friendUid
                cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // timestamp
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // svrMsgId
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // fromSvrMsgId
                cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // sync
                cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // resend
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // toUserId
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // fromUserName
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // fromEquipment
                cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // extra
                cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // osType
                cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0, // readyToPush
                cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0, // mediaPlayed
                cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0, // sendStatus
                cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19) // mediaUrl
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, PersonMessage entity, int offset) {
        // Refills an existing object instead of allocating one. Every field, including id, is
        // overwritten with the row's values, using the same column order and null handling as the
        // constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMsg(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMsgMeta(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMsgType(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setFriendUid(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTimestamp(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setSvrMsgId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setFromSvrMsgId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSync(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setResend(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setToUserId(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setFromUserName(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setFromEquipment(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setExtra(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setOsType(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setReadyToPush(cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0);
        entity.setMediaPlayed(cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0);
        entity.setSendStatus(cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0);
        entity.setMediaUrl(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(PersonMessage entity, long rowId) {
        // rowId is the id SQLite assigned on insert. Storing it in the entity lets later getKey
        // and hasKey calls, and key-based updates or deletes, refer to this row.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(PersonMessage entity) {
        // Tolerates a null entity and returns null. An entity that has not been inserted and has a
        // null id also gives null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override    
    public boolean hasKey(PersonMessage entity) {
        // Unlike getKey, this dereferences entity, so a null argument throws NullPointerException.
        // It returns true only once an id has been set by hand or assigned by insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells the AbstractDao base that PersonMessage objects may be modified in
        // place rather than treated as read-only.
        return true;
    }
    
}
