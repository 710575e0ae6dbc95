/*
 * Tests run AwsS3 against one S3 proxy per class, backed by an in-memory jclouds blob store
 * holding the bucket "bucket", and point AwsS3 at it through the aws.s3.endpoint system property.
 * Before each test the key pair is set as system properties, the object "stored" is put again with
 * the sixteen data bytes, and any local temp/stored file is removed. Each test calls one AwsS3
 * method and then checks the blob store or the local file directly.
 */
package com.lanveria.aws;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import org.eclipse.jetty.util.component.AbstractLifeCycle;
import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStore;
import org.jclouds.blobstore.BlobStoreContext;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each job of AwsS3 against S3Proxy, a local stand-in for Amazon S3, over an in-memory store.
 */
public class AwsS3Test {
    private static final byte[] DATA = "0123456789abcdef".getBytes();
    private static BlobStore store;
    private static S3Proxy proxy;

    @BeforeClass
    public static void startProxy() throws Exception {
        store = ContextBuilder.newBuilder("transient").build(BlobStoreContext.class).getBlobStore();
        store.createContainerInLocation(null, "bucket");
        // Port 0 lets the server choose a free port, which is read back once it has started; the
        // key pair here must match the one setKeys puts in the system properties.
        proxy = S3Proxy.builder().blobStore(store).endpoint(URI.create("http://127.0.0.1:0"))
                .awsAuthentication(AuthenticationType.AWS_V2_OR_V4, "test-access", "test-secret").build();
        proxy.start();
        // The loop polls every 10 ms until the server reports STARTED, so the port read below
        // belongs to a running server.
        while (!AbstractLifeCycle.STARTED.equals(proxy.getState())) {
            Thread.sleep(10);
        }
        System.setProperty("aws.s3.endpoint", "http://127.0.0.1:" + proxy.getPort());
    }

    @AfterClass
    public static void stopProxy() throws Exception {
        proxy.stop();
    }

    @Before
    public void setKeys() throws Exception {
        System.setProperty("aws.accessKeyId", "test-access");
        System.setProperty("aws.secretKey", "test-secret");
        // Putting "stored" again undoes a delete by an earlier test, whatever order the tests run
        // in.
        store.putBlob("bucket", store.blobBuilder("stored").payload(DATA).build());
        new File("temp", "stored").delete();
    }

    @Test
    public void putStoresTheFileBytes() throws Exception {
        File file = File.createTempFile("put", ".bin");
        Files.write(file.toPath(), DATA);
        new AwsS3().put("bucket", "put", file);
        assertArrayEquals(DATA, store.getBlob("bucket", "put").getPayload().openStream().readAllBytes());
    }

    @Test
    public void getWritesTheFirstElevenBytesUnderTemp() throws Exception {
        File file = new AwsS3().get("bucket", "stored");
        assertEquals(new File("temp", "stored").getCanonicalFile(), file.getCanonicalFile());
        // DATA holds sixteen bytes, so the first eleven are "0123456789a".
        assertArrayEquals("0123456789a".getBytes(), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void deleteRemovesTheObject() {
        new AwsS3().delete("bucket", "stored");
        assertFalse(store.blobExists("bucket", "stored"));
    }

    @Test
    public void deleteOfAVersionRemovesTheObject() {
        // S3Proxy keeps no versions, so a version delete removes the object.
        new AwsS3().delete("bucket", "stored", "v1");
        assertFalse(store.blobExists("bucket", "stored"));
    }

    @Test
    public void getReturnsNullForAKeyOutsideTempMissingCredentialsOrAFailedWrite() {
        // Resolving "../stored" against temp would land beside the folder, not inside it.
        assertNull(new AwsS3().get("bucket", "../stored"));
        // An earlier get of "stored/x" leaves temp/stored a folder, so the file can't be written.
        new File("temp", "stored").mkdirs();
        assertNull(new AwsS3().get("bucket", "stored"));
        new File("temp", "stored").delete();
        System.clearProperty("aws.accessKeyId");
        // setKeys sets the access key again before the next test, so clearing it affects only this
        // call.
        assertNull(new AwsS3().get("bucket", "stored"));
    }
}
