/*
 * Runs one upload of collected error data. It first checks that the shared sending flag is clear,
 * that Wi-Fi is connected and that a user id exists. It then writes the error text to a .txt file,
 * zips it, posts the zip bytes and reads the reply. The result goes to the optional SendCallback
 * as an int: 0 busy, 1 no Wi-Fi, 2 no user id, 6 save failed, 3 zip missing, 4 success, 5 any
 * other failure. It shares the EventTracker's sending flag, config file, base directory and time
 * offset with the other senders. On a first attempt it caches the host's IP so that a later
 * rejected reply can be handed to retrySend with an IP-based URL.
 */
package com.sydenix.core;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.HashMap;

/** 
 * @ClassName: ErrorDataSender 
 * @Description: 发送异常信息task
 */
final class ErrorDataSender implements Runnable {
	private final SendCallback callback;
	private final EventTracker sender;
	private final String retryUrl;

	ErrorDataSender(EventTracker sender, SendCallback callback, String retryUrl) {
		this.sender = sender;
		this.callback = callback;
		this.retryUrl = retryUrl;
	}

	@Override
	public final void run() {
		try {
			// The sending flag is set only further down, so the three early exits for codes 0, 1
			// and 2 leave it as it is.
			if (sender.isSending()) {
				if (DebugFlags.enabled) {
					Log.i("DF_QA", "发送异常数据9 isSend:" + sender.isSending());
				}
				Statistics.getInstance().onSendFailed();
				if ((callback != null)) {
					callback.onResult(0);
				}
				return;
			}
			if (EventUtils.isWifiConnected(sender.context) == false) {
				if (DebugFlags.enabled) {
					Log.i("DF_QA", "发送异常数据9 isWifi:" + EventUtils.isWifiConnected(sender.context));
				}
				Statistics.getInstance().onSendFailed();
				if ((callback != null)) {
					callback.onResult(1);
				}
				return;
			}
			if ((TextUtils.isEmpty(sender.getUseId()))) {
				if (DebugFlags.enabled) {
					Log.i("DF_QA", "发送异常数据9 getUseId:" + sender.getUseId());
				}
				Statistics.getInstance().onSendFailed();
				if ((callback != null)) {
					callback.onResult(2);
				}
				return;
			}
			// From here on every exit, including the catch block, clears the flag again before
			// returning.
			EventTracker.setSendingState(sender, true);
			StringBuilder prefixBuilder = new StringBuilder();
			// The prefix is the first two and the last four characters of the user id, e.g.
			// "abcdef123" gives "ab" + "f123" = "abf123". An id shorter than four characters
			// throws here and ends in the catch block with code 5.
			prefixBuilder.append(sender.getUseId().substring(0, 2));
			prefixBuilder.append(sender.getUseId().substring(-4 + sender.getUseId().length(),
					sender.getUseId().length()));
			String prefix = prefixBuilder.toString();
			// 同一时间戳用于txt与zip文件名
			long now = System.currentTimeMillis();
			StringBuilder txtNameBuilder = new StringBuilder();
			txtNameBuilder.append(prefix).append(now);
			txtNameBuilder.append(".txt");
			String txtName = txtNameBuilder.toString();
			String errData = EventTracker.buildErrData(sender);
			if (DebugFlags.enabled) {
				Log.i("DF_QA", "发送异常数据9 data:" + errData);
			}
			if (!(sender.saveToFile(errData, txtName, true))) {
				Statistics.getInstance().onSendFailed();
				EventTracker.setSendingState(sender, false);
				if ((callback != null)) {
					callback.onResult(6);
				}
				return;
			}
			StringBuilder txtPathBuilder = new StringBuilder();
			txtPathBuilder.append(sender.baseDir).append("/").append(txtName);
			StringBuilder zipPathBuilder = new StringBuilder();
			zipPathBuilder.append(sender.baseDir).append(prefix).append(now);
			zipPathBuilder.append(".zip");
			// The archive goes to baseDir + prefix + timestamp + ".zip", and the same path is
			// built again below to check that compressFile really produced it; if it did not, the
			// result is code 3.
			EventUtils.compressFile(txtPathBuilder.toString(), zipPathBuilder.toString(), "java zip");
			StringBuilder filePathBuilder = new StringBuilder();
			filePathBuilder.append(sender.baseDir).append(prefix).append(now);
			filePathBuilder.append(".zip");
			File zipFile = new File(filePathBuilder.toString());
			if (zipFile.exists() == false) {
				Statistics.getInstance().onSendFailed();
				EventTracker.setSendingState(sender, false);
				if ((callback != null)) {
					callback.onResult(3);
				}
				return;
			}
			byte[] zipBytes = EventUtils.readFileBytes(zipFile);
			String url = "http://de.analytics.example/l/api/log/err/write";
			String host = url.substring('\007', url.indexOf("/l/api"));
			String address;
			// A first attempt passes null as the address; a run with a non-empty retryUrl passes
			// the host name along with that URL.
			if (TextUtils.isEmpty(retryUrl)) {
				address = null;
			} else {
				address = host;
			}
			String response = StatisticsHttpClient.send(sender.getUseId(), zipBytes, retryUrl, address);
			if (DebugFlags.enabled) {
				Log.i("DF_QA", new StringBuilder().append("sendFileErrData address:").append(host).toString());
			}
			// The zip is deleted right after the request, whatever the reply.
			zipFile.delete();
			HashMap<String, String> responseMap = EventUtils.parseResponse(response);
			// Only a parsed, non-empty reply whose "content" is "ok" counts as success.
			if ((responseMap != null) && (responseMap.size() > 0) && "ok".equals(responseMap.get("content"))) {
				// Only a first attempt resolves the host and stores its IP under "eurl_ip" in
				// baseDir/ConfigData/config.ini; the ConfigFile is created the first time it is
				// needed.
				if (TextUtils.isEmpty(retryUrl)) {
					String ip = EventUtils.resolveIp(host);
					if (DebugFlags.enabled) {
						Log.i("DF_QA", new StringBuilder().append("sendFileErrData ip:").append(ip).toString());
						Log.i("DF_QA", new StringBuilder().append("sendFileErrData newURL:")
								.append(url.replace(host, ip)).toString());
					}
					if (!(TextUtils.isEmpty(ip))) {
						if (sender.configFile == null) {
							StringBuilder configPathBuilder = new StringBuilder();
							configPathBuilder.append(sender.baseDir).append("/ConfigData/")
									.append("config.ini");
							sender.configFile = new ConfigFile(configPathBuilder.toString());
						}
						sender.configFile.put("eurl_ip", ip);
						sender.configFile.save();
					}
				}
				Statistics.getInstance().onErrSent();
				Statistics.getInstance().save();
				// The offset is server time minus local time, e.g. 1,000,500 ms from the server
				// against a local 1,000,000 ms stores 500. A result of 0 from parseServerDate
				// leaves the offset unchanged.
				long serverTime = EventUtils.parseServerDate(responseMap.get("date"));
				if (serverTime != 0L) {
					sender.timeOffset = (serverTime - System.currentTimeMillis());
				}
				if ((callback != null)) {
					callback.onResult(4);
				}
				EventTracker.setSendingState(sender, false);
				return;
			}
			Statistics.getInstance().onSendFailed();
			EventTracker.setSendingState(sender, false);
			// A parsed reply that is not "error" and carries an "hc" value is handled here. On a
			// first attempt the value is reported with type "3", and if an "eurl_ip" is cached,
			// retrySend gets the URL with the host swapped for that IP, with no callback here. A
			// retry run, or a missing IP, ends with code 5.
			if ((responseMap != null) && ("error".equals(responseMap.get("content")) == false)) {
				String hc = responseMap.get("hc");
				if (!(TextUtils.isEmpty(hc))) {
					if (sender.configFile == null) {
						StringBuilder configPathBuilder = new StringBuilder();
						configPathBuilder.append(sender.baseDir).append("/ConfigData/")
								.append("config.ini");
						sender.configFile = new ConfigFile(configPathBuilder.toString());
					}
					String savedIp = sender.configFile.get("eurl_ip");
					if (TextUtils.isEmpty(retryUrl)) {
						StatisticsHttpClient.sendHcResult(sender.context, sender.getUseId(), hc, "3");
						if (!(TextUtils.isEmpty(savedIp))) {
							sender.retrySend(callback, url.replace(host, savedIp));
							return;
						}
						if ((callback != null)) {
							callback.onResult(5);
						}
						return;
					}
					if ((callback != null)) {
						callback.onResult(5);
					}
					return;
				}
			}
			if ((callback != null)) {
				callback.onResult(5);
			}
		} catch (Throwable throwable) {
			// Any throwable, such as one from a short user id, clears the sending flag and reports
			// code 5.
			throwable.printStackTrace();
			Statistics.getInstance().onSendFailed();
			EventTracker.setSendingState(sender, false);
			if ((callback != null)) {
				callback.onResult(5);
			}
		}
	}
}
