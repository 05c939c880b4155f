package org.cocos2dx.lib;

public final class R {
    private R() {
    }

    public static final class string {
        public static int cocos_patch_applying = 2131624308;
        public static int cocos_patch_approval_required = 2131624309;
        public static int cocos_patch_connection_failed = 2131624310;
        public static int cocos_patch_download_complete = 2131624311;
        public static int cocos_patch_downloading = 2131624312;
        public static int cocos_patch_error_requires_attention = 2131624313;

        private string() {
        }
    }
}
