package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.net.Uri;

import androidx.media3.common.C;
import androidx.media3.datasource.DataSpec;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import kr.ixralio.epic7.AppActivity;
import kr.ixralio.epic7.ProcessStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileIODataSourceTest {
    private AppActivity game;

    @Before
    public void startGame() throws Exception {
        ProcessStart.createProviders(RuntimeEnvironment.getApplication());
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Test
    public void readsAVideoFileFromTheRequestedPosition() throws Exception {
        File video = new File(game.getFilesDir(), "intro.mp4");
        Files.write(video.toPath(), "0123456789".getBytes(StandardCharsets.US_ASCII));
        FileIODataSource source = new FileIODataSource();

        assertEquals(7, source.open(new DataSpec.Builder().setUri(Uri.fromFile(video)).setPosition(3).build()));
        byte[] buffer = new byte[16];
        assertEquals(7, source.read(buffer, 0, buffer.length));
        assertEquals("3456789", new String(buffer, 0, 7, StandardCharsets.US_ASCII));
        assertEquals(C.RESULT_END_OF_INPUT, source.read(buffer, 0, buffer.length));
        source.close();
    }

    @Test
    public void opensAFileWhoseNameHasASpace() throws Exception {
        File video = new File(game.getFilesDir(), "intro video.mp4");
        Files.write(video.toPath(), "0123456789".getBytes(StandardCharsets.US_ASCII));
        FileIODataSource source = new FileIODataSource();

        assertEquals(10, source.open(new DataSpec(Uri.fromFile(video))));
        source.close();
    }

    @Test
    public void missingFileFailsToOpen() {
        FileIODataSource source = new FileIODataSource();
        Uri missing = Uri.fromFile(new File(game.getFilesDir(), "missing.mp4"));
        assertThrows(IOException.class, () -> source.open(new DataSpec(missing)));
        source.close();
    }
}
