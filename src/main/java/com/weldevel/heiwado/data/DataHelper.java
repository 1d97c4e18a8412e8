/*
 * Keeps one SQLite database, opened in the constructor and shared by every method through the db
 * field. It holds stores, product and brand categories, friends, conversations and message
 * history. Generic helpers pass SQL or ContentValues straight to the database, and three update
 * methods replace a table's rows inside a transaction under a static lock. The remaining methods
 * read rows into value objects or write single rows. A conversation row is keyed by owner
 * (C_UserName) and partner (C_To), and insertConversationData rebuilds that row while carrying its
 * unread count forward. Rows whose owner is '@' are the ones read as system messages.
 */
package com.weldevel.heiwado.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weldevel.heiwado.vo.ConversationVo;
import com.weldevel.heiwado.vo.ImMsgVo;
import com.weldevel.heiwado.vo.Kind;
import com.weldevel.heiwado.vo.MyFriendsVo;
import com.weldevel.heiwado.vo.ProductCategory;
import com.weldevel.heiwado.vo.Store;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe 任何跟数据增删改查相关的写这里面
 */
public class DataHelper {
    /**
     * Name and version handed to DBHelper; a different name opens a different database file.
     */
    private static String DB_NAME = "heiwado3.db";
    private static int DB_VERSION = 1;
    private DBHelper dbHelper;
    /**
     * Static, so it is shared by every DataHelper instance, unlike the synchronized methods, which
     * lock only their own instance.
     */
    private static final Object lock = new Object();

    /**
     * The one writable handle used by every method; close() closes it and nothing reopens it, so
     * no other method may be called after close().
     */
    private SQLiteDatabase db;

    private static final String DATABASE_TABLE_STORE = "tblStores";

    /**
     * Opens the database eagerly, so construction does the open work on the calling thread rather
     * than on first use.
     */
    public DataHelper(Context context) {
        dbHelper = new DBHelper(context, DB_NAME, null, DB_VERSION);
        db = dbHelper.getWritableDatabase();
    }

    public void close() {
        db.close();
        dbHelper.close();
    }

    /**
     * Runs a statement that returns no rows; parames are bound to the ? placeholders in order.
     */
    public synchronized void execCommonSQL(String sql, Object[] parames) {
        db.execSQL(sql, parames);
    }

    /**
     * 插入数据（nullColumnHack 不使用，始终传 null）
     *
     * @param tableName
     * @param contentValues
     */
    public synchronized long insertData(String tableName, final String nullColumnHack, ContentValues contentValues) {
        // Returns the new row id, or -1 when SQLiteDatabase.insert reports an error.
        return db.insert(tableName, null, contentValues);
    }

    /**
     * 删除数据
     *
     * @param tableName
     * @param selection
     * @param selectionArgs
     */
    public synchronized int deleteData(String tableName, String selection,
                                       String[] selectionArgs) {
        // Returns the number of rows removed; a null selection removes every row of the table.
        return db.delete(tableName, selection, selectionArgs);
    }

    /**
     * 更新数据
     *
     * @param tableName
     * @param values
     * @param selection
     * @param selectionArgs
     */
    public synchronized int updateData(String tableName, ContentValues values, String selection, String[] selectionArgs) {
        // Returns the number of rows changed; only the columns present in values are written.
        return db.update(tableName, values, selection, selectionArgs);
    }

    /**
     * 查询
     *
     * @param sql
     * @param args
     */
    public synchronized Cursor queryData(String sql, String[] args) {
        // The caller owns the returned cursor and must close it.
        return db.rawQuery(sql, args);
    }

    /**
     * Replaces every stored Store with the given list in one transaction and returns false if an
     * exception interrupts it.
     */
    public boolean updateStores(Context context, List<Store> data) {
        synchronized (lock) {
            boolean ret = true;
            try {
                db.beginTransaction();

                // Clearing the table first makes the list a full replacement; an empty list leaves
                // the table empty and still returns true.
                db.delete(DataHelper.DATABASE_TABLE_STORE, null, null);

                for (int i = 0; i < data.size(); i++) {
                    Store item = data.get(i);

                    ContentValues values = new ContentValues();
                    values.put("Code", item.getId());
                    values.put("Name", item.getName());
                    values.put("CountOfFloor", item.getCountOfFloor());
                    values.put("Floors", item.getFloors());
                    values.put("Address", item.getAddress());
                    values.put("Phone", item.getPhone());
                    values.put("Longitude", item.getLongitude());
                    values.put("Latitude", item.getLatitude());
                    values.put("Status", item.getStatus());
                    values.put("PostCode", item.getPoscode());
                    // SQLiteDatabase.insert reports a failed row by returning -1 rather than
                    // throwing, so such a row is left out without turning ret false.
                    db.insert(DataHelper.DATABASE_TABLE_STORE, "Id", values);
                }
                // Marks the transaction for commit only after every row went in; when an exception
                // skips this line, endTransaction rolls back the delete as well, and the old rows
                // stay.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                // Any exception, including a NullPointerException from a null list, ends here and
                // makes the method return false.
                ret = false;
            } finally {
                db.endTransaction();
            }
            return ret;
        }
    }

    /**
     * Replaces the categories of one type only: rows of other types stay untouched.
     */
    public boolean updateProductCategories(Context context, int type, List<ProductCategory> data) {
        synchronized (lock) {
            boolean ret = true;
            try {
                db.beginTransaction();

                // Binds the type as text, e.g. type 2 becomes "2", and deletes only rows whose
                // Type matches it.
                db.delete("tblProductCategories", "Type=?", new String[]{type + ""});

                for (int i = 0; i < data.size(); i++) {
                    ProductCategory item = data.get(i);

                    ContentValues values = new ContentValues();
                    values.put("Code", item.getId());
                    values.put("Type", type);
                    values.put("Name", item.getName());
                    db.insert("tblProductCategories", "Id", values);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                ret = false;
            } finally {
                db.endTransaction();
            }
            return ret;
        }
    }

    /**
     * Replaces the whole brand category table in one transaction, in the same way as updateStores.
     */
    public boolean updateBrandsCategories(Context context, List<Kind> data) {
        synchronized (lock) {
            boolean ret = true;
            try {
                db.beginTransaction();

                db.delete("tblBrandCategories", null, null);

                for (int i = 0; i < data.size(); i++) {
                    Kind item = data.get(i);

                    ContentValues values = new ContentValues();
                    values.put("Code", item.getId());
                    values.put("Name", item.getName());
                    db.insert("tblBrandCategories", "Id", values);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                ret = false;
            } finally {
                db.endTransaction();
            }
            return ret;
        }
    }

    /**
     * Reads every Store row back by column name, each value as a string; an empty table gives an
     * empty list.
     */
    public ArrayList<Store> getStores() {
        ArrayList<Store> storeList = new ArrayList<Store>();
        String sql = "select * from " + DataHelper.DATABASE_TABLE_STORE;
        String[] selectionArgs = null;
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Store store = new Store();
                store.setId(cursor.getString(cursor.getColumnIndex("Code")));
                store.setName(cursor.getString(cursor.getColumnIndex("Name")));
                store.setCountOfFloor(cursor.getString(cursor.getColumnIndex("CountOfFloor")));
                store.setFloors(cursor.getString(cursor.getColumnIndex("Floors")));
                store.setAddress(cursor.getString(cursor.getColumnIndex("Address")));
                store.setPhone(cursor.getString(cursor.getColumnIndex("Phone")));
                store.setLatitude(cursor.getString(cursor.getColumnIndex("Latitude")));
                store.setLongitude(cursor.getString(cursor.getColumnIndex("Longitude")));
                store.setStatus(cursor.getString(cursor.getColumnIndex("Status")));
                store.setPoscode(cursor.getString(cursor.getColumnIndex("PostCode")));
                storeList.add(store);
            } while (cursor.moveToNext());
        }
        // Closes the cursor once all rows have been copied into Store objects.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return storeList;
    }

    /**
     * Returns all brand categories; an empty table gives an empty list.
     */
    public List<Kind> getBrandCategories() {
        List<Kind> list = new ArrayList<Kind>();
        Cursor mCursor = this.db.rawQuery("select * from tblBrandCategories", null);

        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                Kind item = new Kind();
                // Columns are read by position, 1 for the id and 2 for the name, so this relies on
                // the table's column order rather than on column names.
                item.setId(mCursor.getString(1));
                item.setName(mCursor.getString(2));
                list.add(item);
            }
            mCursor.close();
            return list;
        } else {
            return list;
        }
    }

    /**
     * 获取所有未读消息数量
     */
    public int getTotalUnreadMsgCount() {
        // Sums C_UnReadMsgCount over every conversation row of every owner; e.g. rows holding 3, 0
        // and 2 give 5, and an empty table gives 0.
        String sql = "select * from tblConversation";
        Cursor cs = db.rawQuery(sql, null);
        int count = 0;
        if (cs.getCount() > 0) {
            if (cs.moveToFirst()) {
                do {
                    int c = cs.getInt(cs.getColumnIndex("C_UnReadMsgCount"));
                    count += c;
                } while (cs.moveToNext());
            }
        }
        cs.close();
        return count;
    }

    /**
     * 获取系统消息会话
     */
    public ConversationVo getSystemMsg() {
        // Returns the first conversation whose owner is '@', or null when there is none; the user
        // name is not set on the result.
        ConversationVo conversationVo = null;
        String sql = "select * from tblConversation where C_UserName = '@'";
        Cursor cs = db.rawQuery(sql, null);

        if (cs.getCount() > 0) {
            if (cs.moveToFirst()) {
                conversationVo = new ConversationVo();
                conversationVo.setFriendName(cs.getString(cs.getColumnIndex("C_To")));
                conversationVo.setUnreadMsgCount(cs.getInt(cs.getColumnIndex("C_UnReadMsgCount")));
                conversationVo.setLastMsgId(cs.getString(cs.getColumnIndex("C_LastMsgId")));
                conversationVo.setLastUpdateTime(cs.getString(cs.getColumnIndex("C_LastUpdateTime")));
            }
        }
        cs.close();
        return conversationVo;
    }

    /**
     * 获取会话列表数据
     *
     * @param ownerName
     */
    public List<ConversationVo> getConversationData(String ownerName) {
        // Conversations of one owner, most recently updated first by the stored C_LastUpdateTime
        // value.
        String sql = "select * from tblConversation where C_UserName=? ORDER BY C_LastUpdateTime DESC ";
        // String.valueOf turns a null owner into the text "null", which is then matched literally.
        Cursor cs = db.rawQuery(sql, new String[]{String.valueOf(ownerName)});
        List<ConversationVo> conversationVoList = new ArrayList<ConversationVo>();

        if (cs.getCount() > 0) {
            if (cs.moveToFirst()) {
                do {
                    ConversationVo conversationVo = new ConversationVo();
                    conversationVo.setUserName(ownerName);
                    conversationVo.setFriendName(cs.getString(cs.getColumnIndex("C_To")));
                    conversationVo.setUnreadMsgCount(cs.getInt(cs.getColumnIndex("C_UnReadMsgCount")));
                    conversationVo.setLastMsgId(cs.getString(cs.getColumnIndex("C_LastMsgId")));
                    conversationVo.setLastUpdateTime(cs.getString(cs.getColumnIndex("C_LastUpdateTime")));
                    conversationVoList.add(conversationVo);
                } while (cs.moveToNext());
            }
        }
        cs.close();
        return conversationVoList;

    }

    /**
     * Returns the M_Msg text of the message with that id, or an empty string when no row matches.
     */
    public String getMsgContentById(String msgId) {
        String msgContent = "";
        String sql = "select * from tblMsgHistory where M_Id = ?";
        Cursor cs = db.rawQuery(sql, new String[]{String.valueOf(msgId)});

        if (cs.getCount() > 0) {
            if (cs.moveToFirst()) {
                msgContent = cs.getString(cs.getColumnIndex("M_Msg"));
            }
        }

        cs.close();
        return msgContent;
    }

    /**
     * Returns F_Picurl of the first friend row for this owner and friend, or an empty string when
     * none exists.
     */
    public String getHeadUrl(String owner, String friendName) {
        String headUrl = "";
        String sql = "select * from tblFriend where F_Owner = ? and F_UserName = ?";
        Cursor cs = db.rawQuery(sql, new String[]{String.valueOf(owner), String.valueOf(friendName)});
        if (cs.getCount() > 0) {
            if (cs.moveToFirst()) {
                headUrl = cs.getString(cs.getColumnIndex("F_Picurl"));
            }
        }
        cs.close();
        return headUrl;
    }

    /**
     * Same lookup as getHeadUrl, but returns the F_Nikename column.
     */
    public String getFriendNickName(String owner, String friendName) {
        String nickname = "";
        String sql = "select * from tblFriend where F_Owner = ? and F_UserName = ?";
        Cursor cs = db.rawQuery(sql, new String[]{String.valueOf(owner), String.valueOf(friendName)});
        if (cs.getCount() > 0) {
            if (cs.moveToFirst()) {
                nickname = cs.getString(cs.getColumnIndex("F_Nikename"));
            }
        }
        cs.close();
        return nickname;
    }

    /**
     * True when at least one friend row exists for this owner and friend name.
     */
    public boolean getFriendInTable(String owner, String friendName) {
        boolean result = false;
        String sql = "select * from tblFriend where F_Owner = ? and F_UserName = ?";
        Cursor cs = db.rawQuery(sql, new String[]{String.valueOf(owner), String.valueOf(friendName)});
        if (cs.getCount() > 0) {
            result = true;
        }
        cs.close();
        return result;
    }

    /**
     * Adds a new friend row on every call; no check for an existing row is made here.
     */
    public void insertFriendMsg(MyFriendsVo friendVo) {
        ContentValues values = new ContentValues();
        values.put("F_Picurl", friendVo.getAvatar());
        values.put("F_Owner", friendVo.getOwner());
        values.put("F_UserName", friendVo.getUserName());
        values.put("F_Nikename", friendVo.getNikeName());
        db.insert("tblFriend", null, values);
    }

    /**
     * 更新会话列表
     *
     * @param values
     */
    public void updateConversationData(ContentValues values, String owner, String friendName) {

        // Changes only the row for this owner and partner; when no such row exists nothing is
        // written.
        db.update("tblConversation", values, "C_UserName=? and C_To=?",
                new String[]{owner, friendName});
    }

    /**
     * 删除会话列表
     * 根据自己beanId和对方toBeanId来删除
     *
     * @param beanId
     * @param toBeanId
     */
    public long deleteConversationData(String beanId, String toBeanId) {
        // Returns the number of deleted rows, 0 when the pair had no conversation.
        return db.delete("tblConversation", "C_UserName=? and C_To=?", new String[]{beanId, toBeanId});
    }

    /**
     * 删除会话列表
     * 根据自己beanId删除其所有会话
     *
     * @param beanId
     */
    public long deleteAllOwnerConversationData(String beanId) {
        // Removes every conversation owned by beanId, whoever the partner is.
        return db.delete("tblConversation", "C_UserName=?", new String[]{beanId});
    }

    /**
     * 清空会话列表
     */
    public long deleteAllConversationData() {
        // Removes every conversation row of every owner.
        return db.delete("tblConversation", null, null);
    }

    /**
     * 获取该用户某个好友的消息历史记录
     *
     * @param friend
     */
    public List<ImMsgVo> getMsgData(String owner, String friend, int pageIndex, int pageSize) {
        // Newest rows come first, then the LIMIT offset skips whole pages: pageIndex 2 with
        // pageSize 20 gives "limit 40,20", the 41st to 60th newest messages. A message matches
        // whether the friend sent or received it.
        String sql = "select * from tblMsgHistory where M_Owner=? and ( M_From=? or M_To=? ) ORDER BY M_Id DESC limit " + pageIndex * pageSize + "," + pageSize;
        Cursor cs = db.rawQuery(sql, new String[]{String.valueOf(owner), String.valueOf(friend), String.valueOf(friend)});
        List<ImMsgVo> imMsgList = new ArrayList<ImMsgVo>();

        if (cs.getCount() > 0) {
            // Walking from the last cursor row back to the first reverses the descending order, so
            // the returned page runs from oldest to newest.
            if (cs.moveToLast()) {
                do {
                    ImMsgVo imMsgVo = new ImMsgVo();
                    imMsgVo.setId(cs.getString(cs.getColumnIndex("M_Id")));
                    imMsgVo.setMsgCode(cs.getString(cs.getColumnIndex("M_MsgCode")));
                    imMsgVo.setMsgState(cs.getString(cs.getColumnIndex("M_MsgState")));
                    imMsgVo.setOwner(cs.getString(cs.getColumnIndex("M_Owner")));
                    imMsgVo.setFrom(cs.getString(cs.getColumnIndex("M_From")));
                    imMsgVo.setTo(cs.getString(cs.getColumnIndex("M_To")));
                    imMsgVo.setMsg(cs.getString(cs.getColumnIndex("M_Msg")));
                    imMsgVo.setStatus(cs.getString(cs.getColumnIndex("M_Status")));
                    imMsgVo.setLastUpdateTime(cs.getString(cs.getColumnIndex("M_LastUpdateTime")));
                    imMsgVo.setReadedEvent(cs.getString(cs.getColumnIndex("M_ReadedEvent")));
                    imMsgVo.setReveivedEvent(cs.getString(cs.getColumnIndex("M_ReveivedEvent")));
                    imMsgVo.setClickEvent(cs.getString(cs.getColumnIndex("M_ClickEvent")));
                    imMsgList.add(imMsgVo);
                } while (cs.moveToPrevious());
            }
        }

        cs.close();
        return imMsgList;
    }

    /**
     * 获取系统消息历史记录
     *
     * @param owner ,pageSize,pageIndex
     */
    public List<ImMsgVo> getSystemMsgData(String owner, int pageIndex, int pageSize) {
        // Pages system messages the same way as getMsgData, oldest first within the page.
        String sql;
        String[] args;
        if (owner != null) {
            // With an owner, rows addressed to that owner and rows addressed to '@' are both
            // included; with a null owner only the '@'-to-'@' rows are.
            sql = "select * from tblMsgHistory where (M_Owner='@' and M_To=?) or (M_Owner='@' and M_To='@') ORDER BY M_Id DESC limit " + pageIndex * pageSize + "," + pageSize;
            args = new String[]{owner};
        } else {
            sql = "select * from tblMsgHistory where M_Owner='@' and M_To='@' ORDER BY M_Id DESC limit " + pageIndex * pageSize + "," + pageSize;
            args = null;
        }

        Cursor cs = db.rawQuery(sql, args);
        List<ImMsgVo> imMsgList = new ArrayList<ImMsgVo>();

        if (cs.getCount() > 0) {
            if (cs.moveToLast()) {
                do {
                    ImMsgVo imMsgVo = new ImMsgVo();
                    imMsgVo.setId(cs.getString(cs.getColumnIndex("M_Id")));
                    imMsgVo.setMsgCode(cs.getString(cs.getColumnIndex("M_MsgCode")));
                    imMsgVo.setMsgState(cs.getString(cs.getColumnIndex("M_MsgState")));
                    imMsgVo.setOwner(cs.getString(cs.getColumnIndex("M_Owner")));
                    imMsgVo.setFrom(cs.getString(cs.getColumnIndex("M_From")));
                    imMsgVo.setTo(cs.getString(cs.getColumnIndex("M_To")));
                    imMsgVo.setMsg(cs.getString(cs.getColumnIndex("M_Msg")));
                    imMsgVo.setStatus(cs.getString(cs.getColumnIndex("M_Status")));
                    imMsgVo.setLastUpdateTime(cs.getString(cs.getColumnIndex("M_LastUpdateTime")));
                    imMsgVo.setReadedEvent(cs.getString(cs.getColumnIndex("M_ReadedEvent")));
                    imMsgVo.setReveivedEvent(cs.getString(cs.getColumnIndex("M_ReveivedEvent")));
                    imMsgVo.setClickEvent(cs.getString(cs.getColumnIndex("M_ClickEvent")));
                    imMsgList.add(imMsgVo);
                } while (cs.moveToPrevious());
            }
        }

        cs.close();
        return imMsgList;
    }

    /**
     * 插入历史聊天记录
     *
     * @param imMsgVo
     */
    public long insertMsgData(ImMsgVo imMsgVo) {
        // M_Id is not set here, so the database assigns it; the returned value is the new row id,
        // or -1 on error.
        ContentValues values = new ContentValues();
        values.put("M_MsgCode", imMsgVo.getMsgCode());
        values.put("M_MsgState", imMsgVo.getMsgState());
        values.put("M_Owner", imMsgVo.getOwner());
        values.put("M_From", imMsgVo.getFrom());
        values.put("M_To", imMsgVo.getTo());
        values.put("M_Msg", imMsgVo.getMsg());
        values.put("M_Status", imMsgVo.getStatus());
        values.put("M_LastUpdateTime", imMsgVo.getLastUpdateTime());
        values.put("M_ReveivedEvent", imMsgVo.getReveivedEvent());
        values.put("M_ReadedEvent", imMsgVo.getReadedEvent());
        values.put("M_ClickEvent", imMsgVo.getClickEvent());
        return db.insert("tblMsgHistory", null, values);
    }

    /**
     * 更新历史聊天发送状态
     *
     * @param owner
     * @param friendName
     * @param lastUpdateTime
     */
    public void updateMsgSendStatue(ContentValues values, String owner, String friendName, String lastUpdateTime, String msgcontent) {
        // owner is bound to both M_Owner and M_From, so only messages the owner sent to friendName
        // match, and only those with the exact time and text given.
        db.update("tblMsgHistory", values, "M_Owner=? and M_From=? and M_To=? and M_LastUpdateTime=? and M_Msg=?",
                new String[]{owner, owner, friendName, lastUpdateTime, msgcontent});
    }

    /**
     * 获取tblMsgHistory表字段M_Id 的最后一个id
     */
    public String getLastIdFromMsgHistory() {
        // Returns M_Id of the last row the unordered query yields, or an empty string when the
        // table is empty.
        String msgId = "";
        String sql = "select * from tblMsgHistory";
        Cursor cs = db.rawQuery(sql, null);

        if (cs.getCount() > 0) {
            if (cs.moveToLast()) {
                msgId = cs.getString(cs.getColumnIndex("M_Id"));
            }
        }

        cs.close();
        return msgId;
    }

    /**
     * 插入会话列表数据
     *
     * @param vo
     */
    public long insertConversationData(ConversationVo vo) {

        // Must run before the delete below, or the unread count already stored for this pair would
        // be lost.
        int lastUnreadMsgCount = getOrinalUnreadCount(vo.getUserName(), vo.getFriendName());
        // The stored count and the new one add up: 3 already unread plus 2 incoming writes 5.
        int unreadMsgCount = lastUnreadMsgCount + vo.getUnreadMsgCount();

        // Delete then insert leaves at most one row for the pair, as long as nothing else writes
        // it between the two steps.
        deleteConversationData(vo.getUserName(), vo.getFriendName());
        ContentValues values = new ContentValues();
        values.put("C_UserName", vo.getUserName());
        values.put("C_To", vo.getFriendName());
        values.put("C_UnReadMsgCount", unreadMsgCount);
        values.put("C_LastMsgId", vo.getLastMsgId());
        values.put("C_LastUpdateTime", vo.getLastUpdateTime());
        return db.insert("tblConversation", null, values);
    }

    /**
     * 获取原始未读消息数量
     *
     * @param userName
     * @param friendName
     */
    public int getOrinalUnreadCount(String userName, String friendName) {
        // Returns C_UnReadMsgCount of the first row for this owner and partner, or 0 when there is
        // none.
        String sql = "select * from tblConversation where C_UserName = ? and C_To=?";
        Cursor cs = db.rawQuery(sql, new String[]{String.valueOf(userName), String.valueOf(friendName)});

        int unreadCount = 0;
        if (cs.getCount() > 0) {
            if (cs.moveToFirst()) {
                unreadCount = cs.getInt(cs.getColumnIndex("C_UnReadMsgCount"));
            }
        }

        cs.close();
        return unreadCount;
    }

    /**
     * 获取会话中所有消息的MsgCode
     */
    public ArrayList<String> getUnreadMsgCode(String owner, String friend, boolean isSystemMsg) {
        // Collects M_MsgCode of every matching message, in the cursor's row order, without
        // filtering on any read state.
        ArrayList<String> msgCodes = new ArrayList<String>();
        String sql;
        String[] args;
        if (!isSystemMsg) {
            // A normal chat matches the owner's messages sent to or received from the friend; the
            // system branch below applies the same '@' rules as getSystemMsgData, without paging.
            sql = "select * from tblMsgHistory where M_Owner=? and ( M_From=? or M_To=? )";
            args = new String[]{String.valueOf(owner), String.valueOf(friend), String.valueOf(friend)};
        } else {
            if (owner != null) {
                sql = "select * from tblMsgHistory where (M_Owner='@' and M_To=?) or (M_Owner='@' and M_To='@')";
                args = new String[]{owner};
            } else {
                sql = "select * from tblMsgHistory where M_Owner='@' and M_To='@'";
                args = null;
            }
        }

        Cursor cs = db.rawQuery(sql, args);

        if (cs.getCount() > 0) {
            if (cs.moveToFirst()) {
                do {
                    String msgCode = cs.getString(cs.getColumnIndex("M_MsgCode"));
                    msgCodes.add(msgCode);
                } while (cs.moveToNext());
            }
        }

        cs.close();
        return msgCodes;
    }
}
