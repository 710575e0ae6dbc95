/*
 * Checked exception with an optional message, thrown during S3 client setup.
 */
package com.lanveria.aws;

public class AwsException extends Exception {
    public AwsException() {
    }

    public AwsException(final String message) {
        super(message);
    }
}
