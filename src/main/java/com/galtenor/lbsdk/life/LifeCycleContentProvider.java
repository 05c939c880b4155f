/*
 * Keeps, in the process that hosts it, a stack of activity status records plus the latest status
 * of three named activities, and serves them through three URI paths. Callers write a record with
 * insert on the item path. They read the top record, a first-activity flag or the three statuses
 * with query, and drop records by pid or all at once with delete. The framework's attachInfo
 * builds the shared static matcher from the manifest authority. A URI that matches no path gets a
 * null cursor and changes nothing.
 */
package com.galtenor.lbsdk.life;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.galtenor.lbsdk.life.LifeCycleHelper.Logger;

import java.util.Stack;

public class LifeCycleContentProvider extends ContentProvider {

    /**
     * Static, so every instance in the process shares it, and it is rebuilt each time a provider
     * is attached; codes 1, 2 and 3 are the first, item and lbmain paths.
     */
    private static UriMatcher matcher;

    //保存activity状态
    private Stack<ActivityStatus> activityStack;

    /**
     * Set by any insert on the item path and reset only by onCreate or by a delete with selection
     * "all"; query reports it as 1 or 0.
     */
    private static boolean firstActivityCreated;

    //NextChapter的状态
    private int nextChapterStatus = -1;

    //PromptActivity的状态
    private int promptStatus = -1;

    //AssistActivity的状态
    private int assistStatus = -1;

    static void initUriMatcher(String sAuthority) {
        matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(sAuthority, LifeCycleHelper.MODULE_FIRST, 1);
        matcher.addURI(sAuthority, LifeCycleHelper.MODULE_ITEM, 2);
        matcher.addURI(sAuthority, LifeCycleHelper.MODULE_LBMAIN, 3);
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
        // super.attachInfo runs onCreate first, so the stack already exists when the matcher for
        // this authority is built.
        initUriMatcher(info.authority);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        switch (matcher.match(uri)) {
            case 2:
                // The pid branch needs an empty selection and a pid in selectionArgs[0], which is
                // what clearActivityStack sends; any selection other than "all" changes nothing.
                if (TextUtils.isEmpty(selection) && selectionArgs[0] != null) {
                    int pid = Integer.parseInt(selectionArgs[0]);
                    synchronized (activityStack) {
                    for (int i = 0; i < activityStack.size(); i++) {
                        ActivityStatus status = activityStack.get(i);
                        if (status.pid == pid) {
                            activityStack.remove(i);
                            // Steps back so the element shifted into slot i is checked too: with
                            // pids [5, 5, 7] and pid 5, both 5s are removed and 7 stays.
                            i--;
                        }
                    }
                    }
                } else {
                    if ("all".equals(selection)) {
                        Logger.log("LifeCycle", "clear");
                        activityStack.clear();
                        firstActivityCreated = false;
                    }
                }
                break;
        }
        // Always reports 0, whatever was removed.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (matcher.match(uri)) {
            case 2:
                firstActivityCreated = true;
                ActivityStatus status = new ActivityStatus();
                status.hashCode = values.getAsInteger("hashcode");
                status.pid = values.getAsInteger("pid");
                status.name = values.getAsString("name");
                status.status = values.getAsInteger("status");
                boolean rpl = false;
                // The three named statuses are kept apart from the stack, so isLBMainOnTop can
                // read them even when another activity is on top.
                if ("com.galtenor.open.NextChapter".equals(status.name)) {
                    nextChapterStatus = status.status;
                } else if ("com.galtenor.open.PromptActivity".equals(status.name)) {
                    promptStatus = status.status;
                } else if ("com.galtenor.open.AssistActivity".equals(status.name)) {
                    assistStatus = status.status;
                }
                synchronized (activityStack) {
                for (int i = 0; i < activityStack.size(); i++) {
                    ActivityStatus mStatus = activityStack.get(i);
                    // A known hash code is replaced in place, so later status changes never move
                    // an activity. Only a hash code not yet in the stack is pushed, which makes
                    // the top the most recently first-seen activity still held.
                    if (mStatus.hashCode == status.hashCode) {
                        activityStack.set(i, status);
                        Logger.log("LifeCycle", "insert  replace: " + status);
                        // DESTROY drops the record it has just stored.
                        if (status.status == LifeCycleHelper.DESTROY) {
                            activityStack.remove(i);
                        }
                        rpl = true;
                    }
                }
                if (!rpl) {
                    activityStack.push(status);
                    int p = activityStack.search(status);
                    Logger.log("LifeCycle", "insert  add: " + status + "  statck:" + p);
                }
                }
                break;
        }
        // Hands back the given URI, not a URI for the new row.
        return uri;
    }

    @Override
    public boolean onCreate() {
        activityStack = new Stack<>();
        firstActivityCreated = false;
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {

        MatrixCursor cursor = null;
        switch (matcher.match(uri)) {
            case 1:
                cursor = new MatrixCursor(new String[]{"is_first"});
                cursor.addRow(new Object[]{firstActivityCreated ? 1 : 0});
                Logger.log("LifeCycle", "query  isFirstActivityCreate: " + firstActivityCreated);
                break;
            case 2:
                cursor = new MatrixCursor(new String[]{"hashcode", "pid", "name", "status"});
                // Returns at most one row, the top record; an empty stack gives an empty cursor.
                if (!activityStack.isEmpty()) {
                    ActivityStatus status = activityStack.peek();
                    cursor.addRow(
                            new Object[]{status.hashCode, status.pid, status.name, status.status});
                    Logger.log("LifeCycle", "query  top: " + status);
                }
                break;
            case 3:
                cursor = new MatrixCursor(new String[]{"nc_status", "p_status", "a_status"});
                // An activity that has never been seen reports -1.
                cursor.addRow(new Integer[]{nextChapterStatus, promptStatus, assistStatus});
                break;
        }
        return cursor;

    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
