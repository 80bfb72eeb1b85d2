/* Stand-in for the Domob "DOW" offer-wall SDK's download callback (an ad service). */
package cn.dow.android.listener;

public interface DownloadListener {
	void onDownloadFailed(int adId, String message);

	void onDownloadStart(int adId);

	void onDownloadSuccess(int adId);

	void onInstallSuccess(int adId);

	void onProgressChange(int adId, long done, long total);
}
