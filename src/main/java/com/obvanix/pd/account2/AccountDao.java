/*
 * Reads and writes rows of the pd_acc SQLite table for AccountDbHelper, guarding each call with
 * one read/write lock pair. Methods with no database argument open one through the helper and
 * close it in finally. The overloads that take a database serve migration, where the helper passes
 * an old read-only file or the new database inside onCreate. Errors are logged through PDLog and
 * show up as an empty list or false, not as exceptions. The insert methods skip any userid that
 * already has a row.
 */
package com.obvanix.pd.account2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.obvanix.utils.LogUtils.PDLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class AccountDao {

    private AccountDbHelper dbHelper;

    /**
     * One lock pair per dao; AccountDbHelper builds one dao per helper, so the locking covers only
     * calls made through that helper.
     */
    private ReadWriteLock lock = new ReentrantReadWriteLock();

    private Lock readLock = lock.readLock();

    private Lock writeLock = lock.writeLock();

    public AccountDao(AccountDbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * 方便关闭多个节点流
     */
    private void closeQuietly(SQLiteDatabase sqLiteDatabase,SQLiteStatement statement) {
        if (sqLiteDatabase != null) sqLiteDatabase.close();
        if (statement != null) statement.close();
    }

    /**
     * 查询账号列表
     * limit为-1时，查全部
     */
    public List<AccountRecord> queryAccounts(int limit) {
        // Holds the write lock, not the read lock, so this query also shuts out concurrent
        // readers.
        writeLock.lock();
        List<AccountRecord> list = new ArrayList<>();

        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor;
        // Rows come newest first by time_stamp. A limit of -1 adds no LIMIT clause; any other
        // value, such as 5, appends LIMIT 5, and 0 yields an empty list.
        String sql = "SELECT acc,token,userid,state,time_stamp,type,account_type FROM pd_acc ORDER BY time_stamp DESC";
        try {
            // getWritableDb returns null on failure; rawQuery then throws a NullPointerException,
            // which is caught and gives an empty list.
            sqLiteDatabase = dbHelper.getWritableDb();
            if (limit != -1) {
                sql = sql + " LIMIT " + limit;
            }
            cursor = sqLiteDatabase.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                AccountRecord record = new AccountRecord();
                record.setAcc(cursor.getString(0));
                record.setToken(cursor.getString(1));
                record.setUserId(cursor.getString(2));
                record.setState(cursor.getInt(3));
                record.setTimeStamp(cursor.getLong(4));
                record.setType(cursor.getString(5));
                // A null account_type becomes an empty string, so callers never get null for it
                // from this method.
                if (cursor.getString(6) != null) {
                    record.setAccountType(cursor.getString(6));
                } else {
                    record.setAccountType("");
                }
                list.add(record);
            }
        } catch (Exception e) {
            PDLog.e(e);
        } finally {
            closeQuietly(sqLiteDatabase, null);
            writeLock.unlock();
        }
        return list;
    }

    /**
     * 查询账号列表
     * limit为-1时，查全部
     */
    public List<AccountRecord> queryAccounts(SQLiteDatabase sqLiteDatabase, int limit) {
        readLock.lock();
        List<AccountRecord> list = new ArrayList<>();

        Cursor cursor;
        // Does not read account_type, so it also works on a pd_acc table without that column; the
        // returned records keep accountType unset.
        String sql = "SELECT acc,token,userid,state,time_stamp,type FROM pd_acc ORDER BY time_stamp DESC";
        try {
            if (limit != -1) {
                sql = sql + " LIMIT " + limit;
            }
            cursor = sqLiteDatabase.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                AccountRecord record = new AccountRecord();
                record.setAcc(cursor.getString(0));
                record.setToken(cursor.getString(1));
                record.setUserId(cursor.getString(2));
                record.setState(cursor.getInt(3));
                record.setTimeStamp(cursor.getLong(4));
                record.setType(cursor.getString(5));
                list.add(record);
            }
        } catch (Exception e) {
            PDLog.e(e);
        } finally {
            // The caller's database is closed here too, so it cannot be used after this call.
            closeQuietly(sqLiteDatabase, null);
            readLock.unlock();
        }
        return list;
    }


    /**
     * 更新账号信息
     */
    public void updateAccount(int state, AccountRecord record) {
        writeLock.lock();
        SQLiteDatabase sqLiteDatabase = null;
        SQLiteStatement statement = null;
        try {
            sqLiteDatabase = dbHelper.getWritableDb();
            // With a token, updates only the rows whose userid matches the record and stamps them
            // with the current time. Without a token, sets state on every row.
            if (record.getToken() != null) {
                statement = sqLiteDatabase.compileStatement("UPDATE pd_acc SET state = ? ,acc = ? ,token = ? ,userid = ? ,account_type = ? ,time_stamp = ? WHERE userid = ?");
                statement.bindLong(1, state);
                // bindString rejects null, so a null acc or userid ends the update in the catch
                // below and no row changes.
                statement.bindString(2, record.getAcc());
                statement.bindString(3, record.getToken());
                statement.bindString(4, record.getUserId());
                if (record.getAccountType() != null) {
                    statement.bindString(5, record.getAccountType());
                } else {
                    statement.bindString(5, "");
                }
                statement.bindLong(6, System.currentTimeMillis());
                statement.bindString(7, record.getUserId());
            } else {
                // No WHERE clause, so every row gets the same state.
                statement = sqLiteDatabase.compileStatement("UPDATE pd_acc SET state = ?");
                statement.bindLong(1, state);
            }
            statement.execute();
        } catch (Exception e) {
            PDLog.e(e);
        } finally {
            closeQuietly(sqLiteDatabase, statement);
            writeLock.unlock();
        }
    }

    /**
     * 删除账号
     */
    public void deleteAccount(AccountRecord record) {
        writeLock.lock();
        SQLiteDatabase sqLiteDatabase = null;
        SQLiteStatement statement = null;
        try {
            sqLiteDatabase = dbHelper.getWritableDb();
            // A null record clears the whole table.
            if (record == null) {
                statement = sqLiteDatabase.compileStatement("DELETE FROM pd_acc");
            } else {
                statement = sqLiteDatabase.compileStatement("DELETE FROM pd_acc WHERE userid = ?");
                statement.bindString(1, record.getUserId());
            }
            statement.execute();
        } catch (Exception e) {
            PDLog.e(e);
        } finally {
            writeLock.unlock();
            closeQuietly(sqLiteDatabase, statement);
        }
    }

    /**
     * Writes into the caller's open database and leaves it open; the existence check uses the same
     * database.
     */
    public boolean insertAccount(AccountRecord bean, SQLiteDatabase database) {
        boolean flag = false;
        // The check runs under the read lock and the insert under the write lock, with the lock
        // released in between.
        if (!exists(bean.getUserId(), database)) {
            writeLock.lock();
            SQLiteStatement statement = null;
            try {
                statement = database.compileStatement("INSERT INTO pd_acc (acc,token,userid,state,time_stamp,type,account_type) VALUES (?,?,?,?,?,?,?)");
                statement.bindString(1, bean.getAcc());
                statement.bindString(2, bean.getToken());
                statement.bindString(3, bean.getUserId());
                // New rows always start with state 1 and the current time as time_stamp.
                statement.bindLong(4, 1);
                statement.bindLong(5, System.currentTimeMillis());
                statement.bindString(6, bean.getType());
                if (bean.getAccountType() != null) {
                    statement.bindString(7, bean.getAccountType());
                } else {
                    statement.bindString(7, "");
                }
                long res = statement.executeInsert();
                // The result is whether executeInsert returned a nonzero row id.
                flag = res != 0;
            } catch (Exception e) {
                PDLog.e(e);
            } finally {
                writeLock.unlock();
                closeQuietly(null, statement);
            }
        }
        return flag;
    }

    //判断该用户是否已经保存过了
    public boolean exists(String userid) {
        // Opens a readable database, closes it afterwards, and holds the write lock throughout.
        writeLock.lock();
        SQLiteStatement statement = null;
        SQLiteDatabase database = null;
        // Starts true and drops to false when the count is zero or the query fails, so an error
        // reads as no such row and lets the caller go on to insert.
        boolean f = true;
        try {
            database = dbHelper.getReadableDb();
            statement = database.compileStatement("SELECT COUNT (1) FROM pd_acc WHERE userid = ?");
            statement.bindString(1, userid);
            if (statement.simpleQueryForLong() == 0) {
                f = false;
            }
        } catch (Exception e) {
            f = false;
            PDLog.e(e);
        } finally {
            writeLock.unlock();
            closeQuietly(database, statement);
        }
        return f;
    }

    //判断该用户是否已经保存过了
    public boolean exists(String userid, SQLiteDatabase database) {
        readLock.lock();
        SQLiteStatement statement = null;
        boolean f = true;
        try {
            statement = database.compileStatement("SELECT COUNT (1) FROM pd_acc WHERE userid = ?");
            statement.bindString(1, userid);
            if (statement.simpleQueryForLong() == 0) {
                f = false;
            }
        } catch (Exception e) {
            f = false;
            PDLog.e(e);
        } finally {
            readLock.unlock();
            // Only the statement is closed; the caller keeps its database open.
            closeQuietly(null, statement);
        }
        return f;
    }


    /**
     * Same insert as insertAccount, but with a database opened and closed here; returns false when
     * the userid already has a row.
     */
    public boolean saveAccount(AccountRecord bean) {
        boolean flag = false;
        if (!exists(bean.getUserId())) {
            writeLock.lock();
            SQLiteDatabase db = null;
            SQLiteStatement statement = null;
            try {
                db = dbHelper.getWritableDb();
                statement = db.compileStatement("INSERT INTO pd_acc (acc,token,userid,state,time_stamp,type,account_type) VALUES (?,?,?,?,?,?,?)");
                statement.bindString(1, bean.getAcc());
                statement.bindString(2, bean.getToken());
                statement.bindString(3, bean.getUserId());
                statement.bindLong(4, 1);
                statement.bindLong(5, System.currentTimeMillis());
                statement.bindString(6, bean.getType());
                if (bean.getAccountType() != null) {
                    statement.bindString(7, bean.getAccountType());
                } else {
                    statement.bindString(7, "");
                }
                long res = statement.executeInsert();
                flag = res != 0;
            } catch (Exception e) {
                PDLog.e(e);
            } finally {
                writeLock.unlock();
                closeQuietly(db, statement);
            }
        }
        return flag;

    }
}
