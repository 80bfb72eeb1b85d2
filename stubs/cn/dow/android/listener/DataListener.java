/* Stand-in for the Domob "DOW" offer-wall SDK's data callback (an ad service). */
package cn.dow.android.listener;

public interface DataListener {
	void onResponse(Object... data);

	void onError(String message);
}
