/*
 * Builds one set of Cognito-backed AWS credentials and a region from an AwsProperties config, and
 * hands both out through getters to code that talks to Kinesis or Firehose. All the work happens
 * in the constructor, which prefers a caching provider and falls back to a plain one if that
 * cannot be created.
 */
package com.nordanix.plugins.gluanalytics;

import android.content.Context;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.regions.Regions;
import com.nordanix.plugins.gluanalytics.util.YLogger;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Simple helper class shared by all things that might want to use Kinesis/Firehose
 */
public class KinesisSharedCognito {

	private AWSCredentialsProvider mCognitoCredentialsProvider;
	private Regions mRegion;

	private final YLogger mLog;

	public KinesisSharedCognito(final Context ctx, final AwsProperties config) {
		// Silences java.util.logging output for the whole com.amazonaws logger tree before any SDK
		// object is built.
		Logger.getLogger("com.amazonaws").setLevel(Level.OFF);
		this.mLog = YLogger.create("SharedCognito");
		// The region is resolved outside the try, so a failure here leaves the constructor instead
		// of reaching the fallback below.
		this.mRegion = Regions.fromName(config.region);
		try{
			this.mCognitoCredentialsProvider = new CognitoCachingCredentialsProvider(
					ctx,
					config.accountId,
					config.identityPoolId,
					config.unauthenticatedRoleArn,
					config.authenticatedRoleArn,
					mRegion
			);
		}catch (Exception e){
			// Any exception from the caching provider, which needs the Context, is logged and
			// replaced by a provider built from the same identifiers and region but without the
			// Context.
			this.mLog.e("INIT.ERROR", "e", e);
			this.mCognitoCredentialsProvider = new CognitoCredentialsProvider(
					config.accountId,
					config.identityPoolId,
					config.unauthenticatedRoleArn,
					config.authenticatedRoleArn,
					mRegion
			);
		}
	}

	public Regions getRegion(){
		return this.mRegion;
	}

	public AWSCredentialsProvider getAWSCredentialsProvider(){
		return this.mCognitoCredentialsProvider;
	}

}
