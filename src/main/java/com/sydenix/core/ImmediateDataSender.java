/*
 * Sends the pending timely event data as text and drives a short resend loop. After the user id
 * and network checks it reads getTimelyData(); if there is nothing to send, it resets the timely
 * flags and retry state and notifies the tracker's callback. On success it caches the host IP
 * under "iurl_ip", clears the first three send flags and calls remove on a DataStore. It then
 * updates statistics and the time offset, and either sends again or resets and notifies. On
 * failure it resets state and may report an "hc" value and resend through a cached IP.
 */
package com.sydenix.core;

import android.text.TextUtils;
import android.util.Log;

import com.sydenix.core.store.DataStore;

import java.util.HashMap;

/** 
 * @ClassName: ImmediateDataSender 
 * @Description: 发送普通事件task
 */
final class ImmediateDataSender implements Runnable {
	private final EventTracker sender;
	private final String retryUrl;

	ImmediateDataSender(EventTracker sender, String retryUrl) {
		this.sender = sender;
		this.retryUrl = retryUrl;
	}

	@Override
	public final void run() {
		try {
			// A missing user id or no network info returns quietly, with no flag reset and no
			// callback.
			if (TextUtils.isEmpty(sender.getUseId())) {
				if (DebugFlags.enabled) {
					Log.i("DF_QA", "发送普通事件0~2 getUseId:" + sender.getUseId());
				}
				return;
			} else {

				if (EventUtils.getNetworkInfo(sender.context) == null) {
					if (DebugFlags.enabled) {
						Log.i("DF_QA", "无网络..........");
					}
					return;
				}
				String timelyData = sender.getTimelyData();
				if (TextUtils.isEmpty(timelyData)) {
					EventTracker.resetTimelyFlags(sender);
					EventTracker.resetRetryState(sender);
					EventTracker.notifyCallback(sender, null);
					return;
				}

				String url = "http://dr.analytics.example/l/api/log/timely/write";
				String host = url.substring('\007', url.indexOf("/l/api"));
				String address;
				if (TextUtils.isEmpty(retryUrl)) {
					address = null;
				} else {
					address = host;
				}
				// As in the other senders, address is null on a first attempt and the host name
				// when retryUrl is set.
				String response = StatisticsHttpClient.send(sender.getUseId(), timelyData, retryUrl, address);
				if (DebugFlags.enabled) {
					Log.i("DF_QA", new StringBuilder().append("sendImmediateData() address:").append(host).toString());
				}
				HashMap<String, String> responseMap = EventUtils.parseResponse(response);

				if ((responseMap != null) && (responseMap.size() > 0) && "ok".equals(responseMap.get("content"))) {
					if (TextUtils.isEmpty(retryUrl)) {
						String ip = EventUtils.resolveIp(host);
						if (DebugFlags.enabled) {
							Log.i("DF_QA", new StringBuilder().append("sendImmediateData() ip:").append(ip)
									.toString());
							Log.i("DF_QA", new StringBuilder().append("sendImmediateData() newURL:")
									.append(url.replace(host, ip)).toString());
						}
						if (!(TextUtils.isEmpty(ip))) {
							if (sender.configFile == null) {
								StringBuilder configPathBuilder = new StringBuilder();
								configPathBuilder.append(sender.baseDir).append("/ConfigData/").append("config.ini");
								sender.configFile = new ConfigFile(configPathBuilder.toString());
							}
							sender.configFile.put("iurl_ip", ip);
							sender.configFile.save();
						}
					}

					DataStore dataStore = new DataStore(sender.context);
					// Each of the first three send flags is cleared if the array exists. The array
					// needs at least three entries, or the index error ends in the catch block.
					if ((sender.sendFlags != null) && (sender.sendFlags[0]))
						sender.sendFlags[0] = false;
					if ((sender.sendFlags != null) && (sender.sendFlags[1]))
						sender.sendFlags[1] = false;
					if ((sender.sendFlags != null) && (sender.sendFlags[2]))
						sender.sendFlags[2] = false;
					// remove() on a new DataStore for the context is called only after a
					// successful reply.
					dataStore.remove();
					Statistics.getInstance().onTimelySent();
					Statistics.getInstance().save();

					long serverTime = EventUtils.parseServerDate(responseMap.get("date"));
					if (serverTime != 0L) {
						EventTracker.getInstance().timeOffset = (serverTime - System.currentTimeMillis());
					}

					// The counter is pre-incremented, and only when retryEnabled is true. Starting
					// from 0 it reaches 1, 2 and 3 for three further rounds, and 4 ends the loop
					// with a reset and callback. sendImmediate(null) gives the next round no retry
					// URL.
					if ((sender.retryEnabled) && (++sender.retryCount <= 3)) {

						sender.sendImmediate(null);
						return;
					} else {
						EventTracker.resetTimelyFlags(sender);
						EventTracker.resetRetryState(sender);
						EventTracker.notifyCallback(sender, null);
					}
				} else {
					if ((sender.sendFlags != null) && (sender.sendFlags[0]))
						sender.sendFlags[0] = false;
					if ((sender.sendFlags != null) && (sender.sendFlags[1]))
						sender.sendFlags[1] = false;
					if ((sender.sendFlags != null) && (sender.sendFlags[2]))
						sender.sendFlags[2] = false;

					Statistics.getInstance().onSendFailed();
					// A null reply map gives 0, which leaves timeOffset unchanged.
					long serverTime = (responseMap == null) ? 0L : EventUtils.parseServerDate(responseMap.get("date"));
					if (serverTime != 0L) {
						sender.timeOffset = (serverTime - System.currentTimeMillis());
					}

					// Flags and retry state are reset before the hc branch, so every exit below
					// leaves them reset.
					EventTracker.resetTimelyFlags(sender);
					EventTracker.resetRetryState(sender);
					// On a first attempt the hc value is reported with type "1". If an "iurl_ip"
					// is cached, the data is resent to the IP-based URL without notifying here;
					// every other path notifies the callback with null.
					if ((responseMap != null) && ("error".equals(responseMap.get("content")) == false)) {
						String hc = responseMap.get("hc");
						if (!(TextUtils.isEmpty(hc))) {
							if (sender.configFile == null) {
								StringBuilder configPathBuilder = new StringBuilder();
								configPathBuilder.append(sender.baseDir).append("/ConfigData/").append("config.ini");
								sender.configFile = new ConfigFile(configPathBuilder.toString());
							}
							String savedIp = sender.configFile.get("iurl_ip");
							if (TextUtils.isEmpty(retryUrl)) {
								StatisticsHttpClient.sendHcResult(sender.context, sender.getUseId(), hc, "1");

								if (!(TextUtils.isEmpty(savedIp))) {
									sender.sendImmediate("http://dr.analytics.example/l/api/log/timely/write".replace(host,
											savedIp));
									return;
								}
								EventTracker.notifyCallback(sender, null);
								return;
							}
							EventTracker.notifyCallback(sender, null);
							return;
						}
					}
					EventTracker.notifyCallback(sender, null);
					return;
				}
			}
		} catch (Throwable throwable) {
			// An exception resets the flags and retry state but does not notify the callback.
			if (DebugFlags.enabled) {
				Log.w("system.err", throwable);
			}
			throwable.printStackTrace();
			EventTracker.resetTimelyFlags(sender);
			EventTracker.resetRetryState(sender);
		}
	}

}
