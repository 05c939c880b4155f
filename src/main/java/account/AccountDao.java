/*
 * Stores login accounts in the pd_acc SQLite table and reads them back newest first, ordered by
 * time_stamp. Methods that take no database open one through AccountDbHelper and close it before
 * returning. The ...From and ...In variants work on a database the caller supplies, which is how
 * AccountDbHelper copies rows from an old file while the new one is being created. One read-write
 * lock is shared by the data methods: most paths take the write lock, and the two caller-database
 * readers take the read lock. Exceptions are caught and passed to PDLog.e, so callers get an empty
 * list, false or no change instead.
 */
package account;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.obvanix.utils.LogUtils.PDLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class AccountDao
{
    /**
     * Source of the database for every method that opens its own connection.
     */
    private AccountDbHelper dbHelper;
    // 线程读写锁，多读单写
    private ReadWriteLock lock = new ReentrantReadWriteLock();
    // 读锁
    private Lock readLock = lock.readLock();
    // 写锁
    private Lock writeLock = lock.writeLock();

    public AccountDao(AccountDbHelper dbHelper)
    {
        this.dbHelper = dbHelper;
    }

    // 关闭数据库
    private void closeQuietly(SQLiteDatabase db, SQLiteStatement stmt)
    {
        // Either argument may be null, so callers pass null for whatever they did not open or do
        // not own.
        if (db != null)
            db.close();

        if (stmt != null)
            stmt.close();
    }

    /**
     * A limit of -1 leaves out the LIMIT clause; any other value is appended as text, so limit 5
     * ends the query with LIMIT 5 and returns at most the five newest rows.
     */
    public List<AccountInfo> queryAccounts(int limit)
    {
        List<AccountInfo> accounts = new ArrayList<>();
        SQLiteDatabase db = null;
        writeLock.lock();
        try
        {
            db = dbHelper.openWritableDb();
            String sql;
            if (limit != -1)
                sql = "SELECT acc,token,userid,state,time_stamp,type,account_type FROM pd_acc ORDER BY time_stamp DESC LIMIT " + limit;
            else
                sql = "SELECT acc,token,userid,state,time_stamp,type,account_type FROM pd_acc ORDER BY time_stamp DESC";
            Cursor cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext())
            {
                AccountInfo accountInfo = new AccountInfo();
                accountInfo.setAcc(cursor.getString(0));
                accountInfo.setToken(cursor.getString(1));
                accountInfo.setUserId(cursor.getString(2));
                accountInfo.setState(cursor.getInt(3));
                accountInfo.setTimeStamp(cursor.getLong(4));
                accountInfo.setType(cursor.getString(5));
                // A NULL account_type is turned into an empty string, so this method never hands
                // back a null accountType.
                String accountType = cursor.getString(6) != null ? cursor.getString(6) : "";
                accountInfo.setAccountType(accountType);
                accounts.add(accountInfo);
            }
        }
        catch (Exception e)
        {
            // A failure partway through still returns the rows added so far; a failed open gives a
            // null db, and rawQuery then throws, so the list comes back empty.
            PDLog.e(e);
        }
        finally
        {
            // The database handle is closed on every call, so queries hold the write lock and run one at a time.
            closeQuietly(db, null);
            writeLock.unlock();
        }

        return accounts;
    }

    /**
     * Selects six columns, so accountType stays null on each result. The caller's database is
     * closed in the finally block, so it cannot be used again after this call.
     */
    public List<AccountInfo> queryAccountsFrom(SQLiteDatabase db, int limit)
    {
        readLock.lock();
        List<AccountInfo> accounts = new ArrayList<>();
        try
        {
            String sql;
            if (limit != -1)
                sql = "SELECT acc,token,userid,state,time_stamp,type FROM pd_acc ORDER BY time_stamp DESC LIMIT " + limit;
            else
                sql = "SELECT acc,token,userid,state,time_stamp,type FROM pd_acc ORDER BY time_stamp DESC";
            Cursor cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext())
            {
                AccountInfo accountInfo = new AccountInfo();
                accountInfo.setAcc(cursor.getString(0));
                accountInfo.setToken(cursor.getString(1));
                accountInfo.setUserId(cursor.getString(2));
                accountInfo.setState(cursor.getInt(3));
                accountInfo.setTimeStamp(cursor.getLong(4));
                accountInfo.setType(cursor.getString(5));
                accounts.add(accountInfo);
            }
        }
        catch (Exception e)
        {
            PDLog.e(e);
        }
        finally
        {
            closeQuietly(db, null);
            readLock.unlock();
        }

        return accounts;
    }

    /**
     * With a non-null token, the row whose userid matches is rewritten with the given state, the
     * info's fields and the current time in milliseconds. With a null token the statement has no
     * WHERE clause, so every row gets the new state.
     */
    public void updateState(int state, AccountInfo accountInfo)
    {
        SQLiteDatabase db = null;
        SQLiteStatement sql = null;
        writeLock.lock();
        try
        {
            db = dbHelper.openWritableDb();
            if (accountInfo.getToken() != null)
            {
                sql = db.compileStatement("UPDATE pd_acc SET state = ? ,acc = ? ,token = ? ,userid = ? ,account_type = ? ,time_stamp = ? WHERE userid = ?");
                sql.bindLong(1, state);
                // bindString throws IllegalArgumentException on null, so a null acc or userId
                // lands in the catch block and nothing is updated.
                sql.bindString(2, accountInfo.getAcc());
                sql.bindString(3, accountInfo.getToken());
                sql.bindString(4, accountInfo.getUserId());
                if (accountInfo.getAccountType() != null)
                    sql.bindString(5, accountInfo.getAccountType());
                else
                    sql.bindString(5, "");
                sql.bindLong(6, System.currentTimeMillis());
                // userId is bound both as the new value and as the key, so the matched row keeps
                // its userid.
                sql.bindString(7, accountInfo.getUserId());
            }
            else
            {
                sql = db.compileStatement("UPDATE pd_acc SET state = ?");
                sql.bindLong(1, state);
            }

            sql.execute();
        }
        catch (Exception e)
        {
            PDLog.e(e);
        }
        finally
        {
            closeQuietly(db, sql);
            writeLock.unlock();
        }
    }

    /**
     * A null argument deletes every row; otherwise only rows with that userid go, and no match is
     * not an error.
     */
    public void deleteAccount(AccountInfo accountInfo)
    {
        SQLiteDatabase db = null;
        SQLiteStatement sql = null;
        writeLock.lock();
        try
        {
            db = dbHelper.openWritableDb();
            if (accountInfo == null)
            {
                sql = db.compileStatement("DELETE FROM pd_acc");
            }
            else
            {
                sql = db.compileStatement("DELETE FROM pd_acc WHERE userid = ?");
                sql.bindString(1, accountInfo.getUserId());
            }

            sql.execute();
        }
        catch (Exception e)
        {
            PDLog.e(e);
        }
        finally
        {
            writeLock.unlock();
            closeQuietly(db, sql);
        }
    }

    /**
     * Inserts through the caller's database, which is not closed here because the caller owns it;
     * in AccountDbHelper.onCreate that is the database still being created.
     */
    public boolean insertIfAbsent(AccountInfo accountInfo, SQLiteDatabase db)
    {
        // hasAccountIn takes and releases the read lock before the write lock is taken below. A
        // ReentrantReadWriteLock cannot upgrade, so asking for the write lock while still holding
        // the read lock would block forever.
        if (!hasAccountIn(accountInfo.getUserId(), db))
        {
            writeLock.lock();
            SQLiteStatement sql = null;
            boolean result = false;
            try
            {
                sql = db.compileStatement("INSERT INTO pd_acc (acc,token,userid,state,time_stamp,type,account_type) VALUES (?,?,?,?,?,?,?)");
                sql.bindString(1, accountInfo.getAcc());
                sql.bindString(2, accountInfo.getToken());
                sql.bindString(3, accountInfo.getUserId());
                // New rows start with state 1 and the current time in milliseconds; the info's own
                // state and timeStamp are not read.
                sql.bindLong(4, 1);
                sql.bindLong(5, System.currentTimeMillis());
                // A null acc, token, userId or type makes bindString throw, which is caught, so
                // the method returns false.
                sql.bindString(6, accountInfo.getType());
                if (accountInfo.getAccountType() != null)
                    sql.bindString(7, accountInfo.getAccountType());
                else
                    sql.bindString(7, "");
                result = sql.executeInsert() != 0;
            }
            catch (Exception e)
            {
                PDLog.e(e);
            }
            finally
            {
                writeLock.unlock();
                closeQuietly(null, sql);
            }

            return result;
        }
        return false;
    }

    /**
     * Counts rows with this userid in a freshly opened database; a failed open or a null userId
     * ends in the catch block and reports false.
     */
    public boolean hasAccount(String userId)
    {
        writeLock.lock();
        SQLiteStatement sql = null;
        SQLiteDatabase db = null;
        boolean result = false;
        try
        {
            db = dbHelper.openReadableDb();
            sql = db.compileStatement("SELECT COUNT (1) FROM pd_acc WHERE userid = ?");
            sql.bindString(1, userId);
            long count = sql.simpleQueryForLong();
            if (count != 0)
                result = true;
        }
        catch (Exception e)
        {
            PDLog.e(e);
        }
        finally
        {
            writeLock.unlock();
            closeQuietly(db, sql);
        }

        return result;
    }

    public boolean hasAccountIn(String userId, SQLiteDatabase db)
    {
        readLock.lock();
        SQLiteStatement sql = null;
        boolean result = false;
        try
        {
            sql = db.compileStatement("SELECT COUNT (1) FROM pd_acc WHERE userid = ?");
            sql.bindString(1, userId);
            long count = sql.simpleQueryForLong();
            if (count != 0)
                result = true;
        }
        catch (Exception e)
        {
            PDLog.e(e);
        }
        finally
        {
            readLock.unlock();
            closeQuietly(null, sql);
        }

        return result;
    }

    /**
     * Returns false without writing when the userid already exists. Otherwise it inserts with
     * state 1 like insertIfAbsent, but on a database opened and closed here.
     */
    public boolean insertAccount(AccountInfo accountInfo)
    {
        if (!hasAccount(accountInfo.getUserId()))
        {
            writeLock.lock();
            SQLiteStatement sql = null;
            SQLiteDatabase db = null;
            boolean result = false;
            try
            {
                db = dbHelper.openWritableDb();
                sql = db.compileStatement("INSERT INTO pd_acc (acc,token,userid,state,time_stamp,type,account_type)" +
                                          " VALUES (?,?,?,?,?,?,?)");
                sql.bindString(1, accountInfo.getAcc());
                sql.bindString(2, accountInfo.getToken());
                sql.bindString(3, accountInfo.getUserId());
                sql.bindLong(4, 1);
                sql.bindLong(5, System.currentTimeMillis());
                sql.bindString(6, accountInfo.getType());
                if (accountInfo.getAccountType() != null)
                    sql.bindString(7, accountInfo.getAccountType());
                else
                    sql.bindString(7, "");
                result = sql.executeInsert() != 0;
            }
            catch (Exception e)
            {
                PDLog.e(e);
            }
            finally
            {
                writeLock.unlock();
                closeQuietly(db, sql);
            }

            return result;
        }

        return false;
    }
}
