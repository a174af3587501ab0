package com.valvizo.SexyAppFramework.cloud;

/**
 * Receives the server auth code asked for with Cloud.Cloud_RequestAuthCode; null when none could be had.
 */
public interface AuthCodeRequestCallback
{
	/**
	 * Called on the UI thread when the code is requested through
	 * SexyAppFrameworkActivity.requestAuthCode.
	 */
	void onAuthCode(String authCode);
}
