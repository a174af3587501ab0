/*
 * Reads and writes game-service snapshots on a background AsyncTask, because the await calls
 * block. A write opens the snapshot named from its key, replaces its contents with the UTF-8 bytes
 * and commits it. Only after that commit succeeds does it call doLoad with the written string. A
 * silent sync opens the key 1 snapshot in the background. It then moves to the UI thread to read
 * the contents, pass them to doLoad and discard the snapshot without committing. Failures are
 * logged to Crashlytics as non-fatal errors and are never thrown to the caller.
 */
package com.valvizo.SexyAppFramework.cloud;

import android.os.AsyncTask;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.valvizo.SexyAppFramework.CrashlyticsNonFatalErrorLogger;
import com.valvizo.SexyAppFramework.SexyAppFrameworkActivity;

class CloudSaveGameSaveHandler extends CloudSaveHandler
{
	/**
	 * A snapshot name is prefix, decimal key and postfix, so key 1 gives CLOUD_SAVE_PREFIX + "1" +
	 * CLOUD_SAVE_POSTFIX.
	 */
	static final String CLOUD_SAVE_PREFIX = "PvZ2-";
	static final String CLOUD_SAVE_POSTFIX = ".pvz2";

	public CloudSaveGameSaveHandler(Cloud iCloudInstance)
	{
		super(iCloudInstance);
	}

	@Override
	public void storeDataInCloud(final GoogleApiClient iClient, final int iKey, final String iData)
	{
		// When the client is not connected, the write is dropped with no retry and no log.
		if( iClient.isConnected() )
		{
			FirebaseCrashlytics.getInstance().log("D/CloudSaveGameSaveHandler: storeDataInCloud");

			//The snapshot calls block, so this needs to be done off the UI thread.
			new AsyncTask<Void, Void, Boolean>() {
				@Override protected Boolean doInBackground(Void... params) {
					return storeDataInCloudInternal(iClient, iKey, iData);
				}}.execute();
		}
	}

	@Override
	public void attemptSilentSync(final GoogleApiClient iClient)
	{
		if( iClient.isConnected() )
		{
			FirebaseCrashlytics.getInstance().log("D/CloudSaveGameSaveHandler: attemptSilentSync");

			//The snapshot calls block, so this needs to be done off the UI thread.
			new AsyncTask<Void, Void, Boolean>() {
				// Sync always uses key 1, and the task's result is not used.
				@Override protected Boolean doInBackground(Void... params) { attemptSilentSyncInternal(iClient, 1); return true; }}.execute();
		}
	}




	/**
	 * Turns any exception from the blocking snapshot calls into a logged false result, so the
	 * background task never fails with an exception.
	 */
	private boolean storeDataInCloudInternal(final GoogleApiClient iClient, final int iKey, final String iData)
	{
		try
		{
			return storeDataInSnapshotAndPushToCloud(iClient, iKey, iData);
		}

		catch( Exception e )
		{
			FirebaseCrashlytics.getInstance().log("E/CloudSaveGameSaveHandler: unhandled exception: " + e.toString());
			CrashlyticsNonFatalErrorLogger.LogNonFatalError(e);
			return false;
		}
	}

	private boolean storeDataInSnapshotAndPushToCloud(final GoogleApiClient iClient, final int iKey, final String iData)
	{
		final String lSnapshotName = CLOUD_SAVE_PREFIX + iKey + CLOUD_SAVE_POSTFIX;
		// await() blocks this worker thread, and passing true creates the snapshot when none
		// exists under this name.
		final Snapshots.OpenSnapshotResult lResult = Games.Snapshots.open(iClient, lSnapshotName, true, 2).await();

		FirebaseCrashlytics.getInstance().log("D/CloudSaveGameSaveHandler: snapshotRetrieved");

		if (!lResult.getStatus().isSuccess())
		{
			final String lErrorMessage = "Error while preparing for write: " + lResult.getStatus().getStatusCode();
			FirebaseCrashlytics.getInstance().log("E/CloudSaveGameSaveHandler: " + lErrorMessage);
			CrashlyticsNonFatalErrorLogger.LogNonFatalError(lErrorMessage);
			return false;
		}

		final Snapshot lSnapshot = lResult.getSnapshot();
		// The write replaces the snapshot's contents with the string's UTF-8 bytes and does not
		// append to them.
		lSnapshot.getSnapshotContents().writeBytes(iData.getBytes(CloudStorageConstants.UTF8));

		// EMPTY_CHANGE commits the new contents and leaves the snapshot metadata unchanged.
		if (!Games.Snapshots.commitAndClose(iClient, lSnapshot, SnapshotMetadataChange.EMPTY_CHANGE).await().getStatus().isSuccess())
		{
			FirebaseCrashlytics.getInstance().log("E/CloudSaveGameSaveHandler: Failed to commit Snapshot.");
			CrashlyticsNonFatalErrorLogger.LogNonFatalError("Failed to commit Snapshot.");
			return false;
		}

		// The cache and the native callback are updated only here, so a failed open or commit
		// leaves the previous id in place.
		doLoad(iKey, iData);
		return true;
	}

	private void attemptSilentSyncInternal(final GoogleApiClient iClient, final int iKey)
	{
		try
		{
			FirebaseCrashlytics.getInstance().log("D/CloudSaveGameSaveHandler: attemptSilentSyncInternal");

			String lSnapshotName = CLOUD_SAVE_PREFIX + iKey + CLOUD_SAVE_POSTFIX;
			// The snapshot is opened as for a write, so a read also creates an empty snapshot when
			// none exists.
			final Snapshots.OpenSnapshotResult lResult = Games.Snapshots.open(iClient, lSnapshotName, true, 2).await();

			FirebaseCrashlytics.getInstance().log("D/CloudSaveGameSaveHandler: snapshotTaken");

			if (!lResult.getStatus().isSuccess())
			{
				final String lErrorMessage = "Error while preparing for read: " + lResult.getStatus().getStatusCode();
				FirebaseCrashlytics.getInstance().log("E/CloudSaveGameSaveHandler: " + lErrorMessage);
				CrashlyticsNonFatalErrorLogger.LogNonFatalError(lErrorMessage);
				return;
			}

			// Only a successful open gets here, so the snapshot that processOnResult later
			// discards is valid.
			processOnResult(iClient, iKey, lResult);
		}
		catch (Exception e)
		{
			FirebaseCrashlytics.getInstance().log("E/CloudSaveGameSaveHandler: unhandled exception: " + e.toString());
			CrashlyticsNonFatalErrorLogger.LogNonFatalError(e);
		}
	}

	private void processOnResult(final GoogleApiClient iClient, final int iKey, final Snapshots.OpenSnapshotResult openSnapshotResult)
	{
		// The contents are read and doLoad runs on the UI thread, so Native_CloudStateLoaded is
		// called from the UI thread for a sync but from the worker thread for a write.
		SexyAppFrameworkActivity.instance().runOnUiThread(new Runnable() { public void run() {
			if( !tryToProcessOpenSnapshotResult(iKey, openSnapshotResult) )
			{
				if (openSnapshotResult.getStatus().getStatusCode() != CommonStatusCodes.SUCCESS)
				{
					final String lErrorMessage = "Error while attempting to read: " + openSnapshotResult.getStatus().getStatusCode();
					FirebaseCrashlytics.getInstance().log("E/CloudSaveGameSaveHandler: " + lErrorMessage);
					CrashlyticsNonFatalErrorLogger.LogNonFatalError(lErrorMessage);
				}
			}

			// The snapshot was only read, so it is closed without a commit.
			if (openSnapshotResult.getStatus().isSuccess())
			{
				Games.Snapshots.discardAndClose(iClient, openSnapshotResult.getSnapshot());
			}
		}});
	}

	private boolean tryToProcessOpenSnapshotResult(final int iKey, Snapshots.OpenSnapshotResult openSnapshotResult)
	{
		if( openSnapshotResult.getStatus().isSuccess())
		{
			return tryToOpenSnapshot(iKey, openSnapshotResult);
		}

		return false;
	}

	/**
	 * Returns true only when the contents could be read and decoded, and it has then already
	 * reported them through doLoad.
	 */
	private boolean tryToOpenSnapshot(final int iKey, Snapshots.OpenSnapshotResult openSnapshotResult)
	{
		String outgoingData = "";

		try
		{
			// An empty snapshot gives a zero-length array, so doLoad receives "" and the cached id
			// is set to empty.
			byte[] data = openSnapshotResult.getSnapshot().getSnapshotContents().readFully();
			outgoingData = new String(data, CloudStorageConstants.UTF8);
		}
		catch( Exception e )
		{
			FirebaseCrashlytics.getInstance().log("E/CloudSaveGameSaveHandler: error while reading Snapshot: " + e.toString());
			CrashlyticsNonFatalErrorLogger.LogNonFatalError(e);
			return false;
		}

		FirebaseCrashlytics.getInstance().log("D/CloudSaveGameSaveHandler: opening saved key: " + iKey);
		doLoad(iKey, outgoingData);
		return true;
	}

}
