package org.cocos2dx.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import kr.ixralio.epic7.AppActivity;
import kr.ixralio.epic7.ProcessStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Cocos2dxInstallPackageTest {
    @Test
    public void downloadsThePackageAndOpensTheInstaller() throws Exception {
        byte[] apk = "PK\u0003\u0004 epic7 update".getBytes(StandardCharsets.ISO_8859_1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/update/epic7.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        server.start();
        try {
            // as on a device, the public folders sit in the external storage
            ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
            ProcessStart.createProviders(RuntimeEnvironment.getApplication());
            AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
            new Cocos2dxInstallPackage(game).doInBackground("http://127.0.0.1:" + server.getAddress().getPort() + "/update/epic7.apk");

            File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "epic7.apk");
            assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
            Intent installer = shadowOf(game).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, installer.getAction());
            // the installer reads the package through the app's FileProvider, as Android 7 and later require
            assertEquals(Uri.parse("content://" + game.getPackageName() + ".provider/downloads/epic7.apk"), installer.getData());
            assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            assertEquals("application/vnd.android.package-archive", installer.getType());
        } finally {
            server.stop(0);
        }
    }
}
