package csdk.glucentralservices.network;

/**
 * One download: its DownloadManager id, where it comes from, where the file is copied, and who is
 * told when it is done.
 */
public class DownloadInfo {
    public final long downloadID;
    public final String sourcePath;
    public final String destinationPath;
    public final Downloader.DownloadListener listener;

    /**
     * All fields are final, so source, destination and listener are fixed once the download has
     * its id.
     */
    public DownloadInfo(long downloadID, String sourcePath, String destinationPath, Downloader.DownloadListener listener) {
        this.downloadID = downloadID;
        this.sourcePath = sourcePath;
        this.destinationPath = destinationPath;
        this.listener = listener;
    }
}
