package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;

import android.view.View;

import kr.ixralio.epic7.AppActivity;
import kr.ixralio.epic7.ProcessStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Cocos2dxIMEDispatcherTest {
    @Test
    public void typedTextIsKeptByTheGameForTheNextEditBox() throws Exception {
        ProcessStart.createProviders(RuntimeEnvironment.getApplication());
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
        Cocos2dxEditBox editBox = game.get().getGLSurfaceView().getCocos2dxEditText();

        Cocos2dxIMEDispatcher.openIMEKeyboard();
        String before = editBox.getText().toString();
        editBox.append("hé!");
        editBox.getText().delete(editBox.length() - 1, editBox.length());
        Cocos2dxIMEDispatcher.closeIMEKeyboard();
        assertEquals(View.GONE, ((View) editBox.getParent()).getVisibility());

        game.recreate();
        Cocos2dxEditBox newEditBox = game.get().getGLSurfaceView().getCocos2dxEditText();
        Cocos2dxIMEDispatcher.openIMEKeyboard();
        assertEquals(before + "hé", newEditBox.getText().toString());
    }
}
