/*
 * Maps ChatDraftMsg objects to the CHAT_DRAFT_MSG table through greenDAO, following the same
 * pattern as the Account DAO: table creation and removal, parameter binding for writes, and cursor
 * reading for loads. Here the key is a Long in the _id INTEGER PRIMARY KEY column, so an entity
 * without an id is inserted with a NULL key, SQLite assigns the row id, and updateKeyAfterInsert
 * copies it back into the entity.
 */
package greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class ChatDraftMsgDao extends AbstractDao<ChatDraftMsg, Long> {

    public static final String TABLENAME = "CHAT_DRAFT_MSG";

    /**
     * Properties of entity ChatDraftMsg.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the primary key, stored in column _id; the type is Long so that a new
         * entity can leave it null.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property ChatId = new Property(2, String.class, "chatId", false, "CHAT_ID");
        /**
         * Primitive int, so CHAT_TYPE is bound and read with no null handling and is NOT NULL in
         * the table.
         */
        public final static Property ChatType = new Property(3, int.class, "chatType", false, "CHAT_TYPE");
        public final static Property DraftMsg = new Property(4, String.class, "draftMsg", false, "DRAFT_MSG");
        public final static Property CreateTime = new Property(5, Long.class, "createTime", false, "CREATE_TIME");
    }


    public ChatDraftMsgDao(DaoConfig config) {
        super(config);
    }
    
    public ChatDraftMsgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id has no NOT NULL because a NULL id on insert lets SQLite choose the key; USER_ID,
        // CHAT_ID and CHAT_TYPE are required.
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_DRAFT_MSG\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USER_ID\" TEXT NOT NULL ," + // 1: userId
                "\"CHAT_ID\" TEXT NOT NULL ," + // 2: chatId
                "\"CHAT_TYPE\" INTEGER NOT NULL ," + // 3: chatType
                "\"DRAFT_MSG\" TEXT," + // 4: draftMsg
                "\"CREATE_TIME\" INTEGER);"); // 5: createTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, a table that is missing is skipped instead of making execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT_DRAFT_MSG\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ChatDraftMsg entity) {
        // Clearing first leaves any skipped slot NULL; for slot 1 this is what makes SQLite assign
        // a new id when getId returns null.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // userId and chatId are bound with no null check because their columns are NOT NULL.
        stmt.bindString(2, entity.getUserId());
        stmt.bindString(3, entity.getChatId());
        stmt.bindLong(4, entity.getChatType());
 
        String draftMsg = entity.getDraftMsg();
        if (draftMsg != null) {
            stmt.bindString(5, draftMsg);
        }
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(6, createTime);
        }
    }

    /**
     * Must bind the same six indices as the DatabaseStatement version above.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ChatDraftMsg entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getUserId());
        stmt.bindString(3, entity.getChatId());
        stmt.bindLong(4, entity.getChatType());
 
        String draftMsg = entity.getDraftMsg();
        if (draftMsg != null) {
            stmt.bindString(5, draftMsg);
        }
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(6, createTime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key may be NULL in the cursor, so it is read as a boxed Long behind an isNull check,
        // unlike the Account key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override    
    public ChatDraftMsg readEntity(Cursor cursor, int offset) {
        // Reads columns offset to offset+5 in ordinal order; with offset 0, for example, id comes
        // from column 0 and createTime from column 5.
        ChatDraftMsg entity = new ChatDraftMsg( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // userId
            cursor.getString(offset + 2), // chatId
            cursor.getInt(offset + 3), // chatType
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // draftMsg
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // createTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ChatDraftMsg entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getString(offset + 1));
        entity.setChatId(cursor.getString(offset + 2));
        entity.setChatType(cursor.getInt(offset + 3));
        entity.setDraftMsg(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCreateTime(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(ChatDraftMsg entity, long rowId) {
        // Stores the SQLite row id as the entity's id, so after inserting an entity with a null
        // id, getKey and hasKey see the new value; rowId 42, for example, sets id 42 and returns
        // 42.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ChatDraftMsg entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(ChatDraftMsg entity) {
        // True only once an id is set, either by the caller or by updateKeyAfterInsert; a null
        // entity here throws NullPointerException, unlike getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
