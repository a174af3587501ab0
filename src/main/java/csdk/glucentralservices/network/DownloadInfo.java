/*
 * Tells a download listener the destination path of the finished download.
 */
package csdk.glucentralservices.network;

public class DownloadInfo {
    public final String destinationPath;

    public DownloadInfo(String destinationPath) {
        this.destinationPath = destinationPath;
    }
}
