/*
 * Shared base for cloud save handlers, holding the last loaded id and the Cloud used to reach
 * native code. Subclasses do the storage work and call doLoad with each value they write or read.
 */
package com.valvizo.SexyAppFramework.cloud;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

abstract class CloudSaveHandler
{
	/**
	 * Empty until the first doLoad for key 1, so callers can get "" before any sync.
	 */
	private String mPcpId = "";

	private Cloud mCloudInstance = null;

	public CloudSaveHandler(Cloud iCloudInstance)
	{
		mCloudInstance = iCloudInstance;
	}

	public String getPCPID()
	{
		return mPcpId;
	}

	/**
	 * Ignores every key except 1. With null data it keeps the previous id but still notifies
	 * native code with that id.
	 */
	protected void doLoad(final int iKey, String iData)
	{
		if( iKey == 1 )
		{
			if( iData != null )
			{
				mPcpId = iData;
				Log.d("CloudSaveHandler", "Loaded pcpid: " + mPcpId);
			}

			if ( mCloudInstance == null )
			{
				FirebaseCrashlytics.getInstance().log("CloudSaveGameSaveHandler::doLoad: mCloudInstance is NULL");
			}
			else
			{
				mCloudInstance.Native_CloudStateLoaded(mPcpId);
			}
		}
	}

	public abstract void storeDataInCloud(final GoogleApiClient iClient, final int iKey, final String iData);
	public abstract void attemptSilentSync(final GoogleApiClient iClient);

}
