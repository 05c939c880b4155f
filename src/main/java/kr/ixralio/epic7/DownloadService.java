/*
 * Sets up the engine's patch download service by returning one shared Registration, which holds
 * the notification icon, channel strings and push ids. It also holds an AppState that answers from
 * BaseAppActivity's static foreground and multi-window flags. BaseAppActivity passes the same
 * object to its download controller. Completion reminders become local pushes under
 * DOWNLOADDONE_PUSH_ID, which BaseAppActivity.onResume cancels.
 */
package kr.ixralio.epic7;

import kr.ixralio.epic7dev.R;

import org.cocos2dx.lib.Cocos2dxPatchDownloadController.AppState;
import org.cocos2dx.lib.Cocos2dxPatchDownloadController.Registration;
import org.cocos2dx.lib.Cocos2dxPatchDownloadService;

public class DownloadService extends Cocos2dxPatchDownloadService {
    public static final int DOWNLOADDONE_PUSH_ID = 7002; // 다운로드 완료 알림
    public static final int APPROVAL_PUSH_ID = 7003;
    public static final int ERROR_PUSH_ID = 7004;
    public static final int COMPLETION_PUSH_ID = 7005;
    static final Registration PATCH_DOWNLOAD = new Registration(DownloadService.class, AppActivity.class, R.drawable.ic_small, "10001", "EPIC7", "10001.patch_complete", APPROVAL_PUSH_ID, ERROR_PUSH_ID, COMPLETION_PUSH_ID, new AppState() {
        public boolean isForeground() { return BaseAppActivity.isActivityForground(); }
        public boolean isMultiWindowMode() {return BaseAppActivity.isMultiWindowMode(); }
    });

    @Override
    protected Registration getPatchDownloadRegistration() {
        return PATCH_DOWNLOAD;
    }

    @Override
    protected void scheduleLegacyCompletionReminder(int delaySeconds, String scheduledAt) {
        PushLocal.addPush(DOWNLOADDONE_PUSH_ID, delaySeconds, "", scheduledAt, "");
    }
}
