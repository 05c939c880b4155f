package org.cocos2dx.lib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Cocos2dxInstallPackage extends AsyncTask<String, Void, Void> {

    private Context context;

    public Cocos2dxInstallPackage(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(String... places) {
        try {
            String urlString = places[0];
            URL url = new URL(urlString);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
            urlConnection.setRequestProperty("Accept", "*/*");
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(15000);
            urlConnection.setDoOutput(false);
            urlConnection.connect();

            File filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File outputFile = new File(filePath, new File(url.getFile()).getName());
            if (outputFile.exists()) {
                outputFile.delete();
            }
            FileOutputStream fos = new FileOutputStream(outputFile);

            try {
                InputStream is = new BufferedInputStream(urlConnection.getInputStream());

                try {
                    byte[] buffer = new byte[8192];

                    int len1;
                    while ((len1 = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len1);
                    }
                } finally {
                    is.close();
                }
            } finally {
                fos.close();
            }

            outputFile.setReadable(true, false);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // From Android 7 a file:// URI may not leave the app: the installer reads the package
            // through the app's "<package>.provider" FileProvider.
            Uri packageUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? FileProvider.getUriForFile(this.context, this.context.getPackageName() + ".provider", outputFile)
                    : Uri.fromFile(outputFile);
            intent.setDataAndType(packageUri, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            this.context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
