package com.lanveria.aws;

import com.amazonaws.SdkClientException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProviderChain;
import com.amazonaws.auth.EnvironmentVariableCredentialsProvider;
import com.amazonaws.auth.SystemPropertiesCredentialsProvider;

/**
 * Key pair for the AWS helpers: the environment first, then the Java system properties.
 */
public class AwsCredentials {
    public static AWSCredentials loadCredentials() throws AwsException {
        // No instance-profile or container provider: those call a fixed link-local address.
        try {
            return new AWSCredentialsProviderChain(new EnvironmentVariableCredentialsProvider(),
                    new SystemPropertiesCredentialsProvider()).getCredentials();
        } catch (SdkClientException e) {
            throw new AwsException(e.getMessage());
        }
    }
}
