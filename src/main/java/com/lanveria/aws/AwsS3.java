/*
 * Downloads, uploads and deletes S3 objects through one fluent object whose bucket, key, file and
 * version fields are set by chained setters and then read by the no-argument get, put and delete.
 * The overloads that take arguments just set those fields and call the no-argument forms, so the
 * values stay on the instance for later calls. Each operation builds a new client from loaded
 * credentials. Failures are printed rather than thrown: get then returns null, and put and delete
 * simply return.
 */
package com.lanveria.aws;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.DeleteObjectRequest;
import com.amazonaws.services.s3.model.DeleteVersionRequest;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectInputStream;
import com.amazonaws.util.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class AwsS3 {
    /**
     * Empty by default; an empty versionId makes delete remove the current object rather than a
     * specific version.
     */
    private String bucketName = "";
    private String key = "";
    /**
     * Null until setFile is called; put hands it unchanged to the upload request.
     */
    private File file;
    private String versionId = "";

    public AwsS3 setFile(final File file) {
        this.file = file;
        return this;
    }

    public String getBucketName() {
        return bucketName;
    }

    public AwsS3 setBucketName(String bucketName) {
        this.bucketName = bucketName;
        return this;
    }

    public AwsS3 setVersionId(final String versionId) {
        this.versionId = versionId;
        return this;
    }

    public String getKey() {
        return key;
    }

    public AwsS3 setKey(String key) {
        this.key = key;
        return this;
    }

    /**
     * Overwrites the instance's bucket and key, so a later no-argument call reuses them.
     */
    public File get(final String bucketName, final String key) {
        return setBucketName(bucketName).setKey(key).get();
    }

    /**
     * Downloads bytes 0 to 10 of the object into temp/&lt;key&gt;.
     */
    public File get() {
        // Stays null if the key check, credentials, request or copy fail.
        File f = null;

        try {
            File baseDir = new File("temp");
            File target = new File(baseDir, key);
            // Canonical paths resolve "..", so a key like "../x" lands outside temp and fails this
            // check; the trailing separator also rejects a sibling such as "temp2/x", which a bare
            // "temp" prefix would accept.
            if (!target.getCanonicalPath().startsWith(baseDir.getCanonicalPath() + File.separator)) {
                throw new IOException("Key resolves outside of temp directory: " + key);
            }

            AmazonS3 client = newClient();

            GetObjectRequest rangeObjectRequest = new GetObjectRequest(bucketName, key);
            // The byte range is inclusive at both ends, so at most 11 bytes are fetched.
            rangeObjectRequest.setRange(0, 10);

            S3Object objectPortion = client.getObject(rangeObjectRequest);
            S3ObjectInputStream objectContent = objectPortion.getObjectContent();

            // A key containing slashes, such as "a/b.txt", needs temp/a to exist before the file
            // can be opened.
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            // Both streams close, and the connection is released, even when the copy fails.
            try (objectContent; OutputStream outputStream = new FileOutputStream(target)) {
                IOUtils.copy(objectContent, outputStream);
            }
            // Assigned only after the copy completes, so a failed copy still returns null.
            f = target;
        } catch (AwsException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return f;
    }

    public void put(final String bucketName,  final String key, final File file) {
        setBucketName(bucketName).setKey(key).setFile(file).put();
    }

    public void put() {
        try {
            AmazonS3 s3client = newClient();
            s3client.putObject(new PutObjectRequest(bucketName, key, file));
        } catch (AwsException e) {
            e.printStackTrace();
        }
    }

    public void delete(final String bucketName, final String key) {
        // The empty version id sends the no-argument delete down the plain deleteObject path.
        delete(bucketName, key, "");
    }

    public void delete(final String bucketName, final String key, final String versionId) {
        setBucketName(bucketName).setKey(key).setVersionId(versionId).delete();
    }

    public void delete() {
        try {
            AmazonS3 s3client = newClient();
            // The version id stays on the instance, so one set by an earlier call still applies
            // unless it is reset to empty.
            if (versionId.isEmpty()) {
                s3client.deleteObject(new DeleteObjectRequest(bucketName, key));
            } else {
                s3client.deleteVersion(new DeleteVersionRequest(bucketName, key, versionId));
            }
        } catch (AwsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new client on every call; no client is kept between operations.
     */
    private AmazonS3 newClient() throws AwsException {
        AmazonS3 client = new AmazonS3Client(AwsCredentials.loadCredentials());
        // Lets a local S3 stand in for Amazon's; unset, the SDK's default endpoint stays.
        String endpoint = System.getProperty("aws.s3.endpoint");
        if (endpoint != null) {
            client.setEndpoint(endpoint);
        }
        return client;
    }
}
