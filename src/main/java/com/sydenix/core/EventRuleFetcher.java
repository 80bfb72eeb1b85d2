/*
 * Fetches event collection rules from the server. On success it saves the raw reply and rebuilds
 * the EventTracker's rule map, which maps each rule type to a {start, end} pair. It sets the
 * tracker's sending field during the request, and the finally block clears it. On a first attempt
 * it caches the resolved host IP under "surl_ip". On a failed reply carrying an "hc" value it
 * reports that value and, if an IP is cached, calls retryRule with an IP-based URL.
 */
package com.sydenix.core;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.sydenix.log.dtd.data.EventCollectRuleData;
import com.sydenix.log.dtd.result.EventCollectRuleResult;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/** 
 * @ClassName: EventRuleFetcher 
 * @Description: 从服务器请求事件采集规则task
 */
final class EventRuleFetcher implements Runnable {
	private final EventTracker sender;
	private final String retryUrl;

	EventRuleFetcher(EventTracker sender, String retryUrl) {
		this.sender = sender;
		this.retryUrl = retryUrl;
	}

	@Override
	public final void run() {
		try {
			sender.sending = true;

			String url = "http://dc.analytics.example/l/api/eventCollectRule/rule";
			String host = url.substring('\007', url.indexOf("/l/api"));
			String address;
			if (TextUtils.isEmpty(retryUrl)) {
				address = null;
			} else {
				address = host;
			}
			String response = StatisticsHttpClient.request(sender.getUseId(), retryUrl, address);
			if (DebugFlags.enabled) {
				Log.i("DF_QA", new StringBuilder().append("requestSendRule address:").append(host).toString());
			}
			// An empty reply, or one that starts like an HTML page, ends the run without touching
			// the stored rules.
			if (!(TextUtils.isEmpty(response))) {
				if (response.startsWith("<html>") || response.startsWith("<!DOCTYPE")) {
					if (!(DebugFlags.enabled)) {
						return;
					}
					Log.e("DF_QA", "requestSendRule Err");
					return;
				}
			} else {
				if (DebugFlags.enabled) {
					Log.e("DF_QA", "requestSendRule return null");
				}
				return;
			}
			EventCollectRuleResult ruleResult = EventTracker.parseRule(response);
			if (ruleResult.isSuccess()) {
				// As in the other senders, only a run without retryUrl resolves and caches the
				// host IP.
				if (TextUtils.isEmpty(retryUrl)) {
					String ip = EventUtils.resolveIp(host);
					if (DebugFlags.enabled) {
						Log.i("DF_QA", new StringBuilder().append("requestSendRule ip:").append(ip).toString());
						Log.i("DF_QA", new StringBuilder().append("requestSendRule newURL:")
								.append(url.replace(host, ip)).toString());
					}
					if (!(TextUtils.isEmpty(ip))) {
						if (sender.configFile == null) {
							StringBuilder configPathBuilder = new StringBuilder();
							configPathBuilder.append(sender.baseDir).append("/ConfigData/").append("config.ini");
							sender.configFile = new ConfigFile(configPathBuilder.toString());
						}
						sender.configFile.put("surl_ip", ip);
						sender.configFile.save();
					}
				}
				// The raw response is saved before the map is rebuilt. A fresh SparseArray
				// replaces the old map, so rules missing from this reply are dropped, and a type
				// listed twice keeps its last pair.
				EventTracker.saveRules(sender, response);
				List<EventCollectRuleData> rules = ruleResult.getRules();
				sender.ruleMap = new SparseArray();
				Iterator<EventCollectRuleData> iterator = rules.iterator();
				while (iterator.hasNext()) {
					EventCollectRuleData ruleData = iterator.next();
					int type = ruleData.getType();
					// For example, a rule of type 3 with start 10 and end 20 becomes key 3 with
					// value {10, 20}.
					int[] value = { ruleData.getStart(), ruleData.getEnd() };
					sender.ruleMap.put(type, value);
				}
			} else {
				// The hc value is reported with type "0", and retryRule is called only from a
				// first attempt with a cached "surl_ip"; this task has no callback to notify.
				HashMap<String, String> responseMap = EventUtils.parseResponse(response);
				String hc = responseMap.get("hc");
				if (!(TextUtils.isEmpty(hc))) {
					if (sender.configFile == null) {
						StringBuilder configPathBuilder = new StringBuilder();
						configPathBuilder.append(sender.baseDir).append("/ConfigData/").append("config.ini");
						sender.configFile = new ConfigFile(configPathBuilder.toString());
					}
					String savedIp = sender.configFile.get("surl_ip");
					if (TextUtils.isEmpty(retryUrl)) {
						StatisticsHttpClient.sendHcResult(sender.context, sender.getUseId(), hc, "0");
						if (!(TextUtils.isEmpty(savedIp))) {
							sender.retryRule("http://dc.analytics.example/l/api/eventCollectRule/rule".replace(host, savedIp));
						}
					}
				}
				if (DebugFlags.enabled) {
					Log.e("DF_QA", "requestSendRule Failt");
				}
			}
		} catch (Throwable throwable) {
			throwable.printStackTrace();
			return;
		} finally {
			// This runs after every return, including the early ones and the catch, so the flag
			// never stays set once run ends.
			sender.sending = false;
		}
	}

}
