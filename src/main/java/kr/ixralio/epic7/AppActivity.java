package kr.ixralio.epic7;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;

import kr.ixralio.zlongsdk.SuperZlong;

/**
 * The launcher: the game's activity, which hands its life cycle to the SDK bridge. A debuggable
 * build runs the SDK in dev mode.
 */
public class AppActivity extends BaseAppActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SuperZlong.getInstance().onCreate(this, hasApplicationFlag(this, ApplicationInfo.FLAG_DEBUGGABLE));
    }

    @Override
    protected void onStart() {
        super.onStart();
        SuperZlong.getInstance().onStart2(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SuperZlong.getInstance().onRestart2(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SuperZlong.getInstance().onResume2(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SuperZlong.getInstance().onPause2(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SuperZlong.getInstance().onStop2(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SuperZlong.getInstance().onDestroy2(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SuperZlong.getInstance().onNewIntent2(intent);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        SuperZlong.getInstance().onSaveInstanceState2(outState);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SuperZlong.getInstance().onConfigurationChanged2(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SuperZlong.getInstance().onActivityResult2(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SuperZlong.getInstance().onRequestPermissionsResult2(requestCode, permissions, grantResults);
    }
}
