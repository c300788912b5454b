package csdk.glucentralservices.network;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class is helper for downloading files
 */
public class Downloader {
    /**
     * The download completion listener
     */
    public interface DownloadListener {
        /**
         * Called with isSuccess true only after the file was copied to info.destinationPath; false
         * covers failed, missing or uncopyable downloads and downloads that could not be enqueued.
         */
        void onDownloadComplete(boolean isSuccess, DownloadInfo info);
    }

    /**
     * Keyed by DownloadManager id and filled by startDownload, or by download for a download
     * still running; the receiver removes each entry, so a listener is notified at most once.
     */
    private final Map<Long, DownloadInfo> mDownloadInfoMap;
    private final DownloadManager mDownloadManager;
    private final Context mContext;
    private BroadcastReceiver mReceiver;

    public Downloader(Context context) {
        this.mContext = context;
        this.mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        this.mDownloadInfoMap = new ConcurrentHashMap<>();
    }

    /**
     * Initializes the downloader
     */
    public void init() {
        // Must run before any download completes, otherwise the completion broadcast is missed and
        // the listener in mDownloadInfoMap is never called.
        mReceiver = new DownloadReceiver();
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            this.mContext.registerReceiver(mReceiver, filter);
        } else {
            // The completion broadcast is sent by the system download provider, so the receiver is exported
            this.mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
        }
    }

    /**
     * Destroys the downloader
     */
    public void destroy() {
        // Safe to call without init; calling it twice after one init would unregister an already
        // removed receiver.
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
        }
    }

    /**
     * Downloads a file.
     *
     * @param sourcePath Source path for the download.
     * @param destPath Path where the file should be copied after download.
     * @param listener callback listener
     */
    public void download(final String sourcePath, String destPath, final DownloadListener listener) {
        Uri downloadUri = Uri.parse(sourcePath);
        // Reuses the newest system download with the same source uri, so a download that survived
        // a restart is picked up instead of fetched again.
        long downloadId = getDownloadID(downloadUri);
        DownloadInfo downloadInfo = new DownloadInfo(downloadId, sourcePath, destPath, listener);

        // The downloadId carried by downloadInfo is only used for the copy; a fresh download gets
        // a new id in startDownload.
        if (downloadId >= 0) {
            int status = downloadStatus(downloadId);
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                boolean success = copyToDestination(downloadInfo);
                // The system download is removed even when the copy fails, so the next step starts
                // a fresh download instead of reusing a bad file.
                deleteDownload(downloadId);
                if (success) {
                    onDownloadComplete(true, downloadInfo);
                    return;
                }
            } else if (status == DownloadManager.STATUS_PENDING ||
                    status == DownloadManager.STATUS_RUNNING) {
                // Waiting for the download to finish; if another caller already waits on it, a
                // separate download is started below for this caller.
                if (mDownloadInfoMap.putIfAbsent(downloadId, downloadInfo) == null) {
                    return;
                }
            }
        }

        if (!startDownload(downloadInfo)) {
            onDownloadComplete(false, downloadInfo);
        }
    }

    /**
     * Runs on the caller's thread or on the receiver's thread, depending on whether the file was
     * already downloaded.
     */
    private static void onDownloadComplete(boolean isSuccess, DownloadInfo info) throws SecurityException {
        if (info.listener != null) {
            info.listener.onDownloadComplete(isSuccess, info);
        }
    }

    /**
     * Copies the downloaded file to the destinations.
     *
     * @param downloadInfo Information needed for copying the file.
     *
     * @return flag whether the file was copied successfully.
     */
    @SuppressLint("Range")
    private boolean copyToDestination(DownloadInfo downloadInfo) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadInfo.downloadID);
        Cursor cursor = mDownloadManager.query(query);
        if (cursor == null) {
            return false;
        }

        Uri downloadLocalFileUri;
        // Stays null when the filename column cannot be read, in which case the fallback open
        // below fails and the copy returns false.
        String downloadLocalFileName = null;
        try {
            if (!cursor.moveToFirst()) {
                return false;
            }

            String uriString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            // A null local uri (download not written yet) makes the open below throw, which ends
            // in false.
            downloadLocalFileUri = Uri.parse(uriString);
            try {
                downloadLocalFileName = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
            }catch (Exception e){}
        } finally {
            cursor.close();
        }

        InputStream downloadedFile = null;
        ContentResolver resolver = mContext.getContentResolver();
        try {
            try {
                downloadedFile = resolver.openInputStream(downloadLocalFileUri);
            }catch (SecurityException securityEx) {
                // Fallback when the content uri cannot be opened through the resolver, using the
                // plain file path instead.
                downloadedFile = new FileInputStream(downloadLocalFileName);
            }
            // Creates missing parent folders; a destination without a parent throws here and the
            // copy reports false.
            new File(downloadInfo.destinationPath).getParentFile().mkdirs();
            NetworkUtils.copyIntoFile(downloadedFile, new File(downloadInfo.destinationPath));
            return true;
        } catch (IOException e) {
            return false;
        } catch (Exception e){
            return false;
        } finally {
            try {
                if (downloadedFile != null) {
                    downloadedFile.close();
                }
            } catch (IOException e) {}
        }
    }

    /**
     * Starts the download.
     *
     * @param downloadInfo Information about the download.
     *
     * @return flag whether the download started successfully.
     */
    private boolean startDownload(DownloadInfo downloadInfo) {
        Uri uri = Uri.parse(downloadInfo.sourcePath);

        try {
            // Hidden from the system downloads list; the file stays in the download manager's
            // default location until copied and removed.
            DownloadManager.Request request = new DownloadManager.Request(uri)
                    .setVisibleInDownloadsUi(false);

            long downloadId = mDownloadManager.enqueue(request);
            this.mDownloadInfoMap.put(downloadId, new DownloadInfo(
                    downloadId, downloadInfo.sourcePath, downloadInfo.destinationPath, downloadInfo.listener));
            return true;
        } catch (IllegalArgumentException ex) {
            // Thrown by DownloadManager for uris it cannot handle, such as non-http schemes.
            return false;
        }
    }

    /**
     * Finds the latest download for the given source uri.
     *
     * @param downloadUri Source uri of the download.
     *
     * @return the highest id of a download with this uri or -1 when there is not such download.
     */
    @SuppressLint("Range")
    private long getDownloadID(Uri downloadUri) {
        DownloadManager.Query query = new DownloadManager.Query();
        // Unfiltered query over all of this app's downloads; cost grows with the number of
        // downloads kept by the system.
        Cursor cursor = mDownloadManager.query(query);
        if (cursor == null) {
            return -1;
        }

        long downloadId = -1;
        try {
            if (!cursor.moveToFirst()) {
                return -1;
            }

            String downloadUriString = downloadUri.toString();
            int uriColumn = cursor.getColumnIndex(DownloadManager.COLUMN_URI);
            int idColumn = cursor.getColumnIndex(DownloadManager.COLUMN_ID);
            do {
                String curURIString = cursor.getString(uriColumn);
                if (TextUtils.equals(downloadUriString, curURIString)) {
                    long curId = cursor.getLong(idColumn);
                    // Keeps the largest id, so with ids 3 and 7 for the same uri the result is 7.
                    downloadId = Math.max(curId, downloadId);
                }
            } while (cursor.moveToNext());
        } finally {
            cursor.close();
        }

        return downloadId;
    }

    /**
     * Gets the status of the download.
     *
     * @param downloadId Id of the download for which to check the status.
     *
     * @return status of the download.
     */
    @SuppressLint("Range")
    private int downloadStatus(long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = mDownloadManager.query(query);
        if (cursor == null) {
            // A missing or vanished download is treated as failed, which makes download start a
            // new one.
            return DownloadManager.STATUS_FAILED;
        }

        try {
            if (!cursor.moveToFirst()) {
                return DownloadManager.STATUS_FAILED;
            }

            return cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
        } finally {
            cursor.close();
        }
    }

    /**
     * Deletes a specific download.
     *
     * @param downloadId Id of the download that should be deleted.
     */
    private void deleteDownload(long downloadId) {
        mDownloadManager.remove(downloadId);
    }

    /**
     * Broadcast receiver that copies the file and notifies the listener after finishing the download.
     */
    public class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                long downloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (downloadID < 0) {
                    return;
                }

                // Removing before checking the status guarantees a second broadcast for the same
                // id is ignored.
                DownloadInfo info = mDownloadInfoMap.remove(downloadID);
                if (info == null) {
                    return;
                }

                boolean isSuccess = false;
                if (downloadStatus(downloadID) == DownloadManager.STATUS_SUCCESSFUL) {
                    isSuccess = copyToDestination(info);
                    if (isSuccess) {
                        // Unlike download, a failed copy here keeps the system file; the next
                        // download call with the same source sees it as successful and tries the
                        // copy again.
                        deleteDownload(downloadID);
                    }
                }

                onDownloadComplete(isSuccess, info);
            }
        }
    }
}
