/*
 * Connects native code to cloud saves on a shared Google API client taken from the activity.
 * Cloud_Connect registers this object for connection callbacks, and connection changes are passed
 * to native code as a boolean. Stores and syncs go to the handler, which does nothing unless the
 * client is connected. The handler caches the id that Cloud_GetPcpId returns and calls
 * Native_CloudStateLoaded after each successful write or read.
 */
package com.valvizo.SexyAppFramework.cloud;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.valvizo.SexyAppFramework.SexyAppFrameworkActivity;

public class Cloud implements GoogleApiClient.ConnectionCallbacks {
	/**
	 * The handler keeps this instance so its doLoad can call Native_CloudStateLoaded.
	 */
	private CloudSaveHandler mCloudSaveGameSaver = new CloudSaveGameSaveHandler(this);

	// Signs in; connection changes reach native code through Native_AuthStatusChanged.
	public void Cloud_Connect() {
		// Registering before connect() means an immediate onConnected still reaches this instance.
		getApiClient().registerConnectionCallbacks(this);
		getApiClient().connect();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Native_AuthStatusChanged(true);
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Native_AuthStatusChanged(false);
	}

	public void Cloud_SetPcpId(String playerId){
		// Key 1 is the only key that doLoad caches and reports to native code.
		storeDataInCloud(1, playerId);
	}

	public String Cloud_GetPcpId(){
		return mCloudSaveGameSaver.getPCPID();
	}

	public void Cloud_RequestAuthCode(final String serverClientId, final AuthCodeRequestCallback callback)
	{
		SexyAppFrameworkActivity.instance().requestAuthCode(serverClientId, callback);
	}

	public void Cloud_attemptSilentSync() {
		mCloudSaveGameSaver.attemptSilentSync(getApiClient());
	}


	public native void Native_AuthStatusChanged(boolean isAuthenticated);
	public native void Native_CloudStateLoaded(String pcpId);


	private GoogleApiClient getApiClient() {
		return SexyAppFrameworkActivity.instance().getApiClient();
	}

	private void storeDataInCloud(final int iKey, final String iData) {
		mCloudSaveGameSaver.storeDataInCloud(getApiClient(), iKey, iData);
	}

}
