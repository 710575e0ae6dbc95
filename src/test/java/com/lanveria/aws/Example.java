package com.lanveria.aws;

import java.io.File;
import java.nio.file.Files;

/**
 * Runs each job of AwsS3 on the bucket "example" of the S3 that aws.s3.endpoint names.
 */
public class Example {
    public static void main(final String[] args) throws Exception {
        File file = File.createTempFile("example", ".txt");
        Files.writeString(file.toPath(), "Hello from the example");
        AwsS3 s3 = new AwsS3();
        s3.put("example", "hello.txt", file);
        System.out.println("put " + file + " as example/hello.txt");
        File got = s3.get("example", "hello.txt");
        System.out.println("get wrote " + got + ": " + Files.readString(got.toPath()));
        s3.delete("example", "hello.txt");
        System.out.println("deleted example/hello.txt");
        // put() reuses the bucket, key and file set above.
        s3.put();
        s3.delete("example", "hello.txt", "1");
        System.out.println("put it again and deleted its version 1");
    }
}
