/*
 * Maps Account objects to rows of the ACCOUNT table through greenDAO: it creates and drops the
 * table, binds an entity's fields to statement parameters for writes, and builds or refreshes
 * entities from cursor rows. Properties, createTable, both bindValues methods and both readEntity
 * methods share one column order, with parameter index equal to property ordinal plus one and
 * cursor column equal to offset plus ordinal. The primary key is the USER_ID text taken from the
 * entity, not a generated row id.
 */
package greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Keyed by String, the userId, so the type parameters must agree with readKey, getKey and
 * updateKeyAfterInsert.
 */
public class AccountDao extends AbstractDao<Account, String> {

    /**
     * The same table name is also written literally inside createTable and dropTable, so a rename
     * has to touch all three.
     */
    public static final String TABLENAME = "ACCOUNT";

    /**
     * Properties of entity Account.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the only property flagged true as primary key; every other column follows
         * in ordinal order.
         */
        public final static Property UserId = new Property(0, String.class, "userId", true, "USER_ID");
        public final static Property UserName = new Property(1, String.class, "userName", false, "USER_NAME");
        public final static Property UserNickName = new Property(2, String.class, "userNickName", false, "USER_NICK_NAME");
        public final static Property UserAlias = new Property(3, String.class, "userAlias", false, "USER_ALIAS");
        public final static Property UserSignature = new Property(4, String.class, "userSignature", false, "USER_SIGNATURE");
        /**
         * Long.class marks a nullable INTEGER column: bindValues skips it when null and readEntity
         * maps SQL NULL back to null.
         */
        public final static Property UserHeadType = new Property(5, Long.class, "userHeadType", false, "USER_HEAD_TYPE");
        public final static Property UserHeadId = new Property(6, String.class, "userHeadId", false, "USER_HEAD_ID");
        public final static Property Timestamp = new Property(7, Long.class, "timestamp", false, "TIMESTAMP");
        public final static Property TmNum = new Property(8, Long.class, "tmNum", false, "TM_NUM");
        public final static Property Role = new Property(9, Long.class, "role", false, "ROLE");
        public final static Property Domain = new Property(10, String.class, "domain", false, "DOMAIN");
        /**
         * Password and LastToken are Strings but NOT NULL in the table, so they are bound and read
         * with no null check.
         */
        public final static Property Password = new Property(11, String.class, "password", false, "PASSWORD");
        public final static Property LastToken = new Property(12, String.class, "lastToken", false, "LAST_TOKEN");
        /**
         * Primitive long.class, unlike the boxed Long columns, so LAST_ACTION has no null handling
         * and is NOT NULL in the table.
         */
        public final static Property LastAction = new Property(13, long.class, "lastAction", false, "LAST_ACTION");
        public final static Property LastLoginTime = new Property(14, Long.class, "lastLoginTime", false, "LAST_LOGIN_TIME");
        public final static Property ChannelId = new Property(15, String.class, "channelId", false, "CHANNEL_ID");
        public final static Property PendantType = new Property(16, String.class, "pendantType", false, "PENDANT_TYPE");
    }


    public AccountDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as the one-argument form but also hands the DaoSession to AbstractDao.
     */
    public AccountDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "ACCOUNT" (...),
        // so running it against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Properties ordinals because readEntity reads by
        // position from offset; only USER_ID, PASSWORD, LAST_TOKEN and LAST_ACTION are NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"ACCOUNT\" (" + //
                "\"USER_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: userId
                "\"USER_NAME\" TEXT," + // 1: userName
                "\"USER_NICK_NAME\" TEXT," + // 2: userNickName
                "\"USER_ALIAS\" TEXT," + // 3: userAlias
                "\"USER_SIGNATURE\" TEXT," + // 4: userSignature
                "\"USER_HEAD_TYPE\" INTEGER," + // 5: userHeadType
                "\"USER_HEAD_ID\" TEXT," + // 6: userHeadId
                "\"TIMESTAMP\" INTEGER," + // 7: timestamp
                "\"TM_NUM\" INTEGER," + // 8: tmNum
                "\"ROLE\" INTEGER," + // 9: role
                "\"DOMAIN\" TEXT," + // 10: domain
                "\"PASSWORD\" TEXT NOT NULL ," + // 11: password
                "\"LAST_TOKEN\" TEXT NOT NULL ," + // 12: lastToken
                "\"LAST_ACTION\" INTEGER NOT NULL ," + // 13: lastAction
                "\"LAST_LOGIN_TIME\" INTEGER," + // 14: lastLoginTime
                "\"CHANNEL_ID\" TEXT," + // 15: channelId
                "\"PENDANT_TYPE\" TEXT);"); // 16: pendantType
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL fail; true turns
        // that case into a no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ACCOUNT\"";
        db.execSQL(sql);
    }

    /**
     * Fills the 17 parameters of a prepared statement, parameter n holding the property with
     * ordinal n-1.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Account entity) {
        // Clearing first matters because nullable fields are skipped rather than bound; without it
        // a reused statement would keep the previous entity's value in those slots instead of
        // NULL.
        stmt.clearBindings();
 
        // The key is bound without a null check, matching the NOT NULL primary key column.
        stmt.bindString(1, entity.getUserId());
 
        // Each nullable field follows the same pattern: read once into a local, bind only when
        // non-null, and otherwise leave the slot NULL from clearBindings.
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(2, userName);
        }
 
        String userNickName = entity.getUserNickName();
        if (userNickName != null) {
            stmt.bindString(3, userNickName);
        }
 
        String userAlias = entity.getUserAlias();
        if (userAlias != null) {
            stmt.bindString(4, userAlias);
        }
 
        String userSignature = entity.getUserSignature();
        if (userSignature != null) {
            stmt.bindString(5, userSignature);
        }
 
        Long userHeadType = entity.getUserHeadType();
        if (userHeadType != null) {
            stmt.bindLong(6, userHeadType);
        }
 
        String userHeadId = entity.getUserHeadId();
        if (userHeadId != null) {
            stmt.bindString(7, userHeadId);
        }
 
        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(8, timestamp);
        }
 
        Long tmNum = entity.getTmNum();
        if (tmNum != null) {
            stmt.bindLong(9, tmNum);
        }
 
        Long role = entity.getRole();
        if (role != null) {
            stmt.bindLong(10, role);
        }
 
        String domain = entity.getDomain();
        if (domain != null) {
            stmt.bindString(11, domain);
        }
        // Password, token and last action go in unconditionally because their columns are NOT
        // NULL, so the entity must carry values for them.
        stmt.bindString(12, entity.getPassword());
        stmt.bindString(13, entity.getLastToken());
        stmt.bindLong(14, entity.getLastAction());
 
        Long lastLoginTime = entity.getLastLoginTime();
        if (lastLoginTime != null) {
            stmt.bindLong(15, lastLoginTime);
        }
 
        String channelId = entity.getChannelId();
        if (channelId != null) {
            stmt.bindString(16, channelId);
        }
 
        String pendantType = entity.getPendantType();
        if (pendantType != null) {
            stmt.bindString(17, pendantType);
        }
    }

    /**
     * Same binding as the DatabaseStatement version, for a plain Android SQLiteStatement; the two
     * must bind identical indices or writes through one of them would put values in the wrong
     * columns.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Account entity) {
        stmt.clearBindings();
 
        stmt.bindString(1, entity.getUserId());
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(2, userName);
        }
 
        String userNickName = entity.getUserNickName();
        if (userNickName != null) {
            stmt.bindString(3, userNickName);
        }
 
        String userAlias = entity.getUserAlias();
        if (userAlias != null) {
            stmt.bindString(4, userAlias);
        }
 
        String userSignature = entity.getUserSignature();
        if (userSignature != null) {
            stmt.bindString(5, userSignature);
        }
 
        Long userHeadType = entity.getUserHeadType();
        if (userHeadType != null) {
            stmt.bindLong(6, userHeadType);
        }
 
        String userHeadId = entity.getUserHeadId();
        if (userHeadId != null) {
            stmt.bindString(7, userHeadId);
        }
 
        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(8, timestamp);
        }
 
        Long tmNum = entity.getTmNum();
        if (tmNum != null) {
            stmt.bindLong(9, tmNum);
        }
 
        Long role = entity.getRole();
        if (role != null) {
            stmt.bindLong(10, role);
        }
 
        String domain = entity.getDomain();
        if (domain != null) {
            stmt.bindString(11, domain);
        }
        stmt.bindString(12, entity.getPassword());
        stmt.bindString(13, entity.getLastToken());
        stmt.bindLong(14, entity.getLastAction());
 
        Long lastLoginTime = entity.getLastLoginTime();
        if (lastLoginTime != null) {
            stmt.bindLong(15, lastLoginTime);
        }
 
        String channelId = entity.getChannelId();
        if (channelId != null) {
            stmt.bindString(16, channelId);
        }
 
        String pendantType = entity.getPendantType();
        if (pendantType != null) {
            stmt.bindString(17, pendantType);
        }
    }

    /**
     * The key sits in the first column of the entity's slice, offset + 0, and is read as text with
     * no null check because USER_ID is NOT NULL.
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override    
    public Account readEntity(Cursor cursor, int offset) {
        // Builds a new Account from columns offset to offset+16 in ordinal order; with offset 3,
        // for example, userName comes from column 4 and pendantType from column 19.
        Account entity = new Account( //
            cursor.getString(offset + 0), // userId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userNickName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // userAlias
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // userSignature
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // userHeadType
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // userHeadId
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // timestamp
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // tmNum
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // role
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // domain
            cursor.getString(offset + 11), // password
            cursor.getString(offset + 12), // lastToken
            cursor.getLong(offset + 13), // lastAction
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14), // lastLoginTime
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // channelId
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16) // pendantType
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Account entity, int offset) {
        // Overwrites every field of an existing Account in place, using the same column layout as
        // the constructor version, so a NULL in a nullable column sets that field to null.
        entity.setUserId(cursor.getString(offset + 0));
        entity.setUserName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserNickName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserAlias(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUserSignature(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUserHeadType(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setUserHeadId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTimestamp(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setTmNum(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setRole(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setDomain(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setPassword(cursor.getString(offset + 11));
        entity.setLastToken(cursor.getString(offset + 12));
        entity.setLastAction(cursor.getLong(offset + 13));
        entity.setLastLoginTime(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setChannelId(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setPendantType(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(Account entity, long rowId) {
        // The key is the user id already set on the entity, so the SQLite row id from the insert
        // is ignored and the entity is left unchanged.
        return entity.getUserId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Account entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getUserId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(Account entity) {
        // Throws for every entity, so this DAO cannot be used to ask whether a key is set.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
