/*
 * Opens the account database named after the given name with a _new.db suffix, at schema version
 * 3. When that database is first created, it copies accounts from an older file carrying the plain
 * name. onCreate creates pd_acc, reads every row of the old file read-only through AccountDao,
 * inserts each row into the new database and deletes the old file. getReadableDb and getWritableDb
 * swallow open failures and return null, which the dao's catch blocks then absorb.
 */
package com.obvanix.pd.account2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import androidx.annotation.Nullable;

import com.obvanix.utils.LogUtils.PDLog;

import java.io.File;
import java.util.List;

public class AccountDbHelper extends SQLiteOpenHelper {
    private StringBuffer sqlBuilder;
    String tableName = "pd_acc";
    private List<AccountRecord> accounts;
    private static String dataPath = "";

    private AccountDao dao;
    private String dbName;

    public AccountDbHelper(@Nullable Context context, @Nullable String name) {
        // For example, the name acc opens acc_new.db, while onCreate looks for the old file under
        // the plain name acc.
        super(context, name + "_new.db", null, 3);
        dbName = name;
        dao = new AccountDao(this);
        this.sqlBuilder = new StringBuffer();
        dataPath = Environment.getDataDirectory().getAbsolutePath();
        String s1 = "/data";
        String s2 = "/" + context.getApplicationContext().getPackageName() + "/";
        // Builds /data, then the data directory, then /package/; when the data directory is /data
        // this gives /data/data/ followed by the package and a slash. The field is static, so the
        // last helper built sets it for all.
        dataPath = s1 + dataPath + s2;
    }

    public SQLiteDatabase getReadableDb() {
        SQLiteDatabase db = null;
        try {
            db = getReadableDatabase();
        } catch (Exception e) {
        }
        return db;
    }

    public SQLiteDatabase getWritableDb() {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
        } catch (Exception e) {
        }
        return db;
    }

    public boolean isDbOpen() {
        boolean f = false;
        // Calls getWritableDb twice; each call returns the helper's cached database once it is
        // open.
        if (getWritableDb() != null) {
            f = getWritableDb().isOpen();
        }
        return f;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            this.sqlBuilder.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append("(_id INTEGER PRIMARY KEY AUTOINCREMENT," + "acc TEXT," + "token TEXT," + "userid TEXT," + "state INTEGER," + "time_stamp LONG," + "type TEXT,").append("account_type TEXT )");
            db.execSQL(this.sqlBuilder.toString());
            SQLiteDatabase sqLiteDatabase;
            File file;
            // The old file is dataPath plus the plain name, with no databases folder and no _new
            // suffix.
            file = new File(dataPath, dbName);
            // The old file is deleted after the copy loop, whether or not each insert succeeded.
            if (file.exists()) {
                //load all accounts from old database file
                sqLiteDatabase = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY, null);
                // queryAccounts closes this read-only database in its finally block, so nothing
                // else needs to close it.
                accounts = dao.queryAccounts(sqLiteDatabase, -1);
                // Each row goes into db, the database being created, and rows whose userid is
                // already present are skipped.
                if (accounts != null && accounts.size() > 0) {
                    for (int i = 0; i < accounts.size(); i++) {
                        //save the account to new database file
                        dao.insertAccount(accounts.get(i), db);
                    }
                }
                //close and delete old database file
                file.delete();
            }
        } catch (SQLiteException e) {
            PDLog.e(e);
        }
    }

    /**
     * Version changes do nothing here: an existing _new.db keeps its schema, and the copy from the
     * old file does not run again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
