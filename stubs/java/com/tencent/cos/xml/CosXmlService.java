/*
 * Stand-in for the Tencent COS SDK's CosXmlService (com.tencent.cos.xml), which is not served. A
 * small working replacement of the storage: an object is kept as a file under the directory named
 * by the setting (system property) "cos.standin.dir", or the app's files/cos, at
 * <bucket>/<region>/<cosPath>; its access URL is that file's URL. Each put checks the region, the
 * bucket, the path and the credentials (valid at this time) first.
 */
package com.tencent.cos.xml;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.model.object.PutObjectRequest;
import com.tencent.qcloud.core.auth.QCloudCredentialProvider;
import com.tencent.qcloud.core.common.QCloudClientException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CosXmlService {
    public static final String STORAGE_DIR_SETTING = "cos.standin.dir";

    private final Context context;
    private final CosXmlServiceConfig config;
    private final QCloudCredentialProvider credentialProvider;

    public CosXmlService(Context context, CosXmlServiceConfig config, QCloudCredentialProvider credentialProvider) {
        this.context = context;
        this.config = config;
        this.credentialProvider = credentialProvider;
    }

    /** Stores the object and returns its access URL. */
    public String putObject(PutObjectRequest request) throws CosXmlClientException {
        if (TextUtils.isEmpty(config.region)) {
            throw new CosXmlClientException("region is empty");
        }
        if (TextUtils.isEmpty(request.getBucket()) || TextUtils.isEmpty(request.getCosPath())) {
            throw new CosXmlClientException("bucket or object path is empty");
        }
        try {
            credentialProvider.getCredentials();
        } catch (QCloudClientException e) {
            throw new CosXmlClientException("credentials: " + e.getMessage());
        }
        String dir = System.getProperty(STORAGE_DIR_SETTING);
        File root = dir != null ? new File(dir) : new File(context.getFilesDir(), "cos");
        File target = new File(new File(new File(root, request.getBucket()), config.region), request.getCosPath());
        if (!target.getAbsolutePath().startsWith(root.getAbsolutePath() + File.separator) || request.getCosPath().contains("..")) {
            throw new CosXmlClientException("object path leaves the bucket");
        }
        target.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(target)) {
            if (request.getData() != null) {
                out.write(request.getData());
            } else {
                File source = new File(request.getSrcPath() == null ? "" : request.getSrcPath());
                if (!source.isFile()) {
                    throw new CosXmlClientException("source file not found: " + request.getSrcPath());
                }
                try (InputStream in = new FileInputStream(source)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        } catch (IOException e) {
            target.delete();
            throw new CosXmlClientException("write failed: " + e.getMessage());
        } catch (CosXmlClientException e) {
            target.delete();
            throw e;
        }
        return target.toURI().toString();
    }
}
