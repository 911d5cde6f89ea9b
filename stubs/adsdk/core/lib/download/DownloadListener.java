// Stand-in for the ad SDK's download listener (an ad service, not rebuilt).
package adsdk.core.lib.download;

public interface DownloadListener {
    void onStart();

    void onFail();

    void onComplete();

    void onProgress(int progress);
}
