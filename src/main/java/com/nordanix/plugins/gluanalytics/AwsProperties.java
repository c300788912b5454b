/*
 * Holds five strings set once by the constructor and read directly through public final fields;
 * nothing checks them, so a null argument stays null.
 */
package com.nordanix.plugins.gluanalytics;

/**
 * The Cognito identity settings that the Kinesis streams sign in with.
 */
public class AwsProperties {
    public final String accountId;
    public final String identityPoolId;
    public final String unauthenticatedRoleArn;
    public final String authenticatedRoleArn;
    public final String region;

    /**
     * All five parameters are Strings, so only the caller's argument order decides which field
     * gets which value.
     */
    public AwsProperties(String accountId, String identityPoolId, String unauthenticatedRoleArn,
            String authenticatedRoleArn, String region) {
        this.accountId = accountId;
        this.identityPoolId = identityPoolId;
        this.unauthenticatedRoleArn = unauthenticatedRoleArn;
        this.authenticatedRoleArn = authenticatedRoleArn;
        this.region = region;
    }
}
