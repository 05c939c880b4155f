/*
 * Opens the account database at schema version 3 under the given name plus a _new.db suffix. When
 * the file is first created, onCreate builds the pd_acc table and copies accounts over from an
 * older file carrying the plain name, then deletes that file. The open methods swallow exceptions
 * and return null, which isDbOpen and the DAO treat as failure.
 */
package account;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import androidx.annotation.Nullable;

import com.obvanix.utils.LogUtils.PDLog;

import java.io.File;
import java.util.List;

public class AccountDbHelper extends SQLiteOpenHelper
{
    String tableName = "pd_acc";
    private AccountDao dao;
    private List<AccountInfo> accounts;
    private StringBuffer sqlBuffer;
    private String dbName;
    private static String dbPath = "";

    public AccountDbHelper(@Nullable Context context, @Nullable String dbN)
    {
        // For a name of users the new file is users_new.db, while the import in onCreate looks for
        // a file named users in dbPath.
        super(context, dbN + "_new.db", null, 3);
        this.dbName = dbN;
        dao = new AccountDao(this);
        sqlBuffer = new StringBuffer();
        // Environment.getDataDirectory() is normally /data, so for package a.b.c this gives
        // /data/data/a.b.c/; the field is static, so the last helper built sets it for all.
        dbPath = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/"
                 + context.getApplicationContext().getPackageName() + "/";
    }

    public SQLiteDatabase openReadableDb()
    {
        SQLiteDatabase db = null;
        try
        {
            db = getReadableDatabase();
        }
        catch (Exception e)
        {
        }

        return db;
    }

    public SQLiteDatabase openWritableDb()
    {
        SQLiteDatabase db = null;
        try
        {
            db = getWritableDatabase();
        }
        catch (Exception e)
        {
        }

        return db;
    }

    public boolean isDbOpen()
    {
        // Returns false when getWritableDatabase throws.
        return openWritableDb() != null ? openWritableDb().isOpen() : false;
    }

    /**
     * SQLiteOpenHelper calls this only when the file has no schema yet, so the import below runs
     * once per new database file.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase)
    {
        try
        {
            sqlBuffer.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(
                    "(_id INTEGER PRIMARY KEY AUTOINCREMENT,")
                     .append("acc TEXT,")
                     .append("token TEXT,")
                     .append("userid TEXT,")
                     .append("state INTEGER,")
                     .append("time_stamp LONG,")
                     .append("type TEXT,")
                     .append("account_type TEXT")
                     .append(" )");
            sqLiteDatabase.execSQL(sqlBuffer.toString());
            // 导入旧数据库中的帐号
            File oldDb = new File(dbPath, dbName);
            if (oldDb.exists())
            {
                SQLiteDatabase old =
                        SQLiteDatabase.openDatabase(oldDb.getAbsolutePath(),
                                                    null,
                                                    SQLiteDatabase.OPEN_READONLY,
                                                    null);
                // queryAccountsFrom closes old when it is done. insertIfAbsent skips user ids
                // already present and leaves sqLiteDatabase open, since the helper still owns it
                // during onCreate.
                accounts = dao.queryAccountsFrom(old, -1);
                if (accounts != null && accounts.size() > 0)
                {
                    for (int i = 0; i < accounts.size(); i++)
                        dao.insertIfAbsent(accounts.get(i), sqLiteDatabase);
                }

                // The old file is removed after the copy even if some inserts returned false.
                oldDb.delete();
            }
        }
        catch (SQLiteException e)
        {
            // Only SQLiteException is caught here; any other exception leaves onCreate.
            PDLog.e(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

}
