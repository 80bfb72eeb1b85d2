/*
 * Shows the detail page for one task: it reads a ZhuanTaskObject from the launching intent's
 * "task_object" extra, fills in the icon, name, size, steps, amount and description, and fetches a
 * banner ad whose title and url open UpsBrowserActivity when tapped. Where the extra detail comes
 * from depends on the task type. YOUMI tasks request an AppDetailObject that comes back through
 * onAppDetailResult, which posts message 1 so that loadDescription runs on the handler. DOW tasks
 * turn a fetched map's "tasks" JSON into the step list, and other types populate at once. Download
 * callbacks from both listener interfaces drive the DownloadProgress button's text and progress
 * bar.
 */
package com.daldarix.upsdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dow.android.DOW;
import cn.dow.android.listener.DataListener;
import cn.dow.android.listener.DownloadListener;

import com.daldarix.upsdk.R;
import com.daldarix.upsdk.adapter.UpsZhuanTaskAdapter;
import com.daldarix.upsdk.net.NetWorkImageView;
import com.daldarix.upsdk.net.UpsHttpManager;
import com.daldarix.upsdk.net.request.UpsHttpRunnableTask;
import com.daldarix.upsdk.net.task.ImageLoadTask;
import com.daldarix.upsdk.rice.os.df.AppDetailDataInterface;
import com.daldarix.upsdk.rice.os.df.AppDetailObject;
import com.daldarix.upsdk.rice.os.df.AppSummaryObject;
import com.daldarix.upsdk.rice.os.df.DiyAppNotify;
import com.daldarix.upsdk.rice.os.df.DiyOfferWallManager;
import com.daldarix.upsdk.tasks.ZhuanTaskExtend;
import com.daldarix.upsdk.tasks.ZhuanTaskObject;
import com.daldarix.upsdk.tasks.ZhuanTaskObject.TASK_TYPE;
import com.daldarix.upsdk.utils.UPSUtils;
import com.daldarix.upsdk.utils.UpsLogger;
import com.daldarix.upsdk.utils.cache.Proxy_Common_CacheManager;
import com.daldarix.upsdk.utils.common.TextStringUtils;
import com.daldarix.upsdk.utils.view.DownloadProgress;
import com.daldarix.upsdk.utils.view.LoadingDialog;
import com.daldarix.upsdk.utils.view.NoScrollListView;
import com.jinglings.AdType;
import com.jinglings.DevInit;
import com.jinglings.OnAddPointsListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转装首页任务详情
 */
public class UpsTaskDetailActivity extends Activity implements OnClickListener,
		DownloadListener, AppDetailDataInterface,DiyAppNotify {
	/**
	 * Set only when the intent extra is a ZhuanTaskObject, and every view field below is bound
	 * only in that case, so without the extra the page keeps just the header and the loading
	 * dialog.
	 */
	ZhuanTaskObject taskObject;

	NetWorkImageView adImageView;// 广告位图片

	/**
	 * 显示任务应用的图片 、 应用名字、 应用大小、 任务步骤、 下载显示下载进度和提示安装及重试操作
	 * */
	private NetWorkImageView iconImageView;
	private TextView pkgNameView, pkgSizeView;
	private TextView stepsView, pointsView;
	private DownloadProgress downloadProgress;

	private NoScrollListView stepsListView;
	private TextView descriptionView;

	/**
	 * Non-null only for YOUMI tasks, after a non-null detail arrives; onClick and
	 * onDownloadProgress both branch on it.
	 */
	private AppDetailObject appDetail;

	private AppSummaryObject appSummary;
	/**
	 * Detail map from the DOW callback, read for "id", "pack_name", "tasks" and "description"; it
	 * is null until that response arrives, so until then a DOW click falls through to the toast.
	 */
	Map<String, Object> taskData;
	/** 刷新应用明细 */
	private UiRefreshHandler refreshHandler;
	ScrollView scrollView;

	private Dialog loadingDialog;
	private boolean detailShown = false;
	
	/**
	 * Built with the activity, so this Handler is tied to the looper of the constructing thread,
	 * and its handleMessage writes adTitle/adUrl and loads the banner there.
	 */
	private AdTaskDetail adTaskHandler = new AdTaskDetail(UpsTaskDetailActivity.this);

	/** 动态填充界面 */
	final void populateViews() {
		// Reads only taskObject, so for YOUMI tasks the description set just before by
		// loadDescription survives only when taskObject's own description is empty.
		iconImageView.loadImage(taskObject.getIconUrl());
		pkgNameView.setText(taskObject.getName());
		pkgSizeView.setText(taskObject.getSize());
		stepsView.setText(Html.fromHtml(taskObject.getTaskDesc()));
		// The amount is wrapped as "+" then the rounded value then "元", e.g. a rounded "1.5" shows
		// "+1.5元".
		pointsView.setText("+" + UPSUtils.roundAmount(taskObject.getAmount()) + "元");

		ArrayList<ZhuanTaskExtend> steps = taskObject.getExtends();

		stepsListView.setAdapter(new UpsZhuanTaskAdapter(steps, this));

		String desc = taskObject.getDescription();
		if (!TextStringUtils.isEmpty(desc)) {
			descriptionView.setText(Html.fromHtml(desc));
		}

		downloadProgress.setButtonText("打开体验");
		// This call and the failure path in loadDescription are the places the loading dialog
		// opened in onCreate is dismissed.
		loadingDialog.dismiss();
		// Posted so the scroll runs after the new step list and description have been laid out,
		// leaving the page at its top.
		scrollView.post(new Runnable() {
			public void run() {
				scrollView.scrollTo(0, 0);
			}
		});
	}

	/** 显示应用明细描述，并刷新界面 */
	final synchronized void loadDescription() {
		// Runs from UiRefreshHandler after a detail result; any exception is logged and the dialog
		// is still dismissed so it cannot stay on screen.
		try {
			if (appDetail != null) {
				String desc = appDetail.getDescription();
				if (desc != null) {
					descriptionView.setText(Html.fromHtml(desc));
				}
			}
			populateViews();
		} catch (Exception e) {
			UpsLogger.log("task_detail", String.valueOf(e));
			loadingDialog.dismiss();
		}
	}

	public final void onAppDownloadFailed() {
		if (downloadProgress != null) {
			downloadProgress.setStatus(0);
			downloadProgress.setButtonText("下载失败,请稍候重试!");
		}
	}

	@Override
	public final void onDownloadProgress(int adid, int progress) {

		// Only progress for the app whose id matches appDetail is shown; DOW tasks have no
		// appDetail and report through onProgressChange instead.
		if (appDetail != null && adid == appDetail.getAppId()) {
			downloadProgress.setStatus(1);
			downloadProgress.setProgressText("正在下载，", progress);
			// The fill level is half the view height scaled by percent, e.g. progress 40 with
			// height 200 gives 40 / 100 × 200 / 2 = 40.
			downloadProgress.setProgressLevel(progress
					/ 100f * downloadProgress.getHeight() / 2);
			downloadProgress.postInvalidate();
		}
	}

	@Override
	public final void onAppDetailResult(AppDetailObject obj) {

		// A null result keeps any earlier detail but still triggers the refresh, so the dialog is
		// dismissed even when the request fails.
		if (obj != null) {
			appDetail = obj;
		}
		this.refreshHandler.sendEmptyMessage(1);
	}

	@Override
	public void onClick(View v) {
		// Ad taps do nothing until a successful ad response has set adTitle.
		if (v.getId() == R.id.ups_nwiv_td_ads && adTitle != null) {
			Intent intent = new Intent(UpsTaskDetailActivity.this,
					UpsBrowserActivity.class);
			intent.putExtra("title", adTitle);
			intent.putExtra("url", adUrl);
			startActivity(intent);
		} else if (v.getId() == R.id.dp_task_detail_download
				|| v.getId() == R.id.ups_tv_td_points) {
			// Checked in order: offer-wall detail if one was loaded, then a DIANJOY download, then
			// a DOW download once its data arrived, else a toast.
			if (appDetail != null) {
				DiyOfferWallManager.getInstance(this).showDetail(this,
						appDetail);
			} else if(taskObject.getType() == TASK_TYPE.DIANJOY){
				DevInit.download(UpsTaskDetailActivity.this, taskObject.getName(),
						AdType.ADLIST, new OnAddPointsListener() {
	
							@Override
							public void addPointsSucceeded(String arg0,
									String arg1, int arg2) {
							}
	
							@Override
							public void addPointsFailed(String arg0) {
								UpsLogger.log("test_dianjoy", arg0);
							}
						});
			} else if (taskObject.getType() == TASK_TYPE.DOW && taskData != null) {
				// Unboxing assumes the map stores "id" as an Integer; onProgressChange compares
				// against the same boxed value.
				int id = (Integer) taskData.get("id");
				DOW.getInstance(UpsTaskDetailActivity.this)
						.download(UpsTaskDetailActivity.this, id, taskData.get("pack_name").toString());
			} else {
				Toast.makeText(UpsTaskDetailActivity.this, "正在为您寻找下载链接！", Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ups_activity_task_detail);

		loadingDialog = LoadingDialog.createLoadingDialog(this,
				getString(R.string.ups_net_request_data));
		// Shown before anything else; it stays up until populateViews or the loadDescription
		// failure path dismisses it.
		loadingDialog.show();

		TextView title = (TextView) findViewById(R.id.ups_tv_head_title);
		title.setText(getString(R.string.ups_title_task_detail));
		findViewById(R.id.ups_tv_head_back).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		Intent intent = getIntent();
		Serializable obj = intent.getSerializableExtra("task_object");
		if (obj != null && obj instanceof ZhuanTaskObject) {
			taskObject = (ZhuanTaskObject) obj;

			adImageView = (NetWorkImageView) findViewById(R.id.ups_nwiv_td_ads);
			iconImageView = (NetWorkImageView) findViewById(R.id.ups_iv_td_icon);
			pkgNameView = (TextView) findViewById(R.id.ups_tv_td_pkgname);
			pkgSizeView = (TextView) findViewById(R.id.ups_tv_td_pkgsize);
			stepsView = (TextView) findViewById(R.id.ups_tv_td_steps);
			pointsView = (TextView) findViewById(R.id.ups_tv_td_points);
			pointsView.setOnClickListener(this);

			stepsListView = (NoScrollListView) findViewById(R.id.nslv_task_detail_steps_extra);
			descriptionView = (TextView) findViewById(R.id.tv_task_detail_description);

			downloadProgress = (DownloadProgress) findViewById(R.id.dp_task_detail_download);
			downloadProgress.setOnClickListener(this);

			findViewById(R.id.ups_nwiv_td_ads).setOnClickListener(this);

			scrollView = (ScrollView) this.findViewById(R.id.ups_sv_task_detail);
			
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			UpsHttpRunnableTask task = new UpsHttpRunnableTask(this, "http://api.taskservice.example/ad/taskdetail", paramsMap, adTaskHandler);
			UpsHttpManager.getInstance(this).execute(task);
			
			
			// The title gets a marker per source: △ for YOUMI, ◇ for DOW, ○ for all other types.
			if (taskObject.getType() == TASK_TYPE.YOUMI) {
				appSummary = taskObject.getYoumiObject();

				DiyOfferWallManager.getInstance(this).requestDetail(
						this.appSummary, this);
				// Paired with unregisterNotify in onDestroy, which is called whatever the task
				// type.
				DiyOfferWallManager.getInstance(this).registerNotify(this);
				this.refreshHandler = new UiRefreshHandler(this);

				title.setText(getString(R.string.ups_title_task_detail) + "△");
			} else if (taskObject.getType() == TASK_TYPE.DOW) {
				title.setText(getString(R.string.ups_title_task_detail) + "◇");
				
				final int id = taskObject.getDowObject().getTaskId();
				DOW.getInstance(UpsTaskDetailActivity.this).getAdDetail(UpsTaskDetailActivity.this, id,
						new DataListener() {

							@Override
							public void onResponse(Object... data) {
								if (data != null && data.length > 0) {
									// The first response element is taken as the detail map; the
									// cast is unchecked.
									taskData = (Map<String, Object>) data[0];
									if (taskData != null) {
										try {
											JSONArray array = new JSONArray(
													taskData.get("tasks").toString());
											int len = array.length();
											ArrayList<ZhuanTaskExtend> itemsList = new ArrayList<ZhuanTaskExtend>();
											// Step amounts are scaled by a cached ratio defaulting
											// to "1.0", e.g. a step "number" of 2 with ratio 0.5
											// gives roundAmount(1.0).
											double ratio = Double.valueOf(Proxy_Common_CacheManager
													.getString(UpsTaskDetailActivity.this,
															"ups_wallratio_domob",
															"1.0"));
											for (int i = 0; i < len; i++) {
												JSONObject stepObj = array
														.optJSONObject(i);
												ZhuanTaskExtend item = new ZhuanTaskExtend();
												item.setName(stepObj
														.optString("desc"));
												item.setAmount(UPSUtils
														.roundAmount(stepObj
																.optDouble("number")
																* ratio));
												itemsList.add(item);
											}
											taskObject.setExtends(itemsList);
										} catch (Exception ex) { }
										Object description = taskData.get("description");
										if (description != null) {
											taskObject.setDescription(description.toString());
										}
										populateViews();
									}
								}
							}

							@Override
							public void onError(String message) {
								Toast.makeText(getApplicationContext(), message,
										Toast.LENGTH_SHORT).show();
							}
						});
				// Registers this activity so onDownloadStart, onProgressChange, onDownloadSuccess
				// and onInstallSuccess update the button for DOW downloads.
				DOW.getInstance(UpsTaskDetailActivity.this).registerDownLoadListener(
						this);
			} else {
				title.setText(getString(R.string.ups_title_task_detail) + "○");
				populateViews();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DiyOfferWallManager.getInstance(this).unregisterNotify(this);
	}

	@Override
	public void onDownloadFailed(int resultID, String message) {
	}

	@Override
	public void onDownloadStart(int resultID) {
		if (downloadProgress != null) {
			downloadProgress.setStatus(0);
			downloadProgress.setButtonText("即将开始下载......");
		}
	}

	@Override
	public void onDownloadSuccess(int resultID) {
		if (downloadProgress != null) {
			downloadProgress.setStatus(0);
			downloadProgress.setButtonText("下载成功,请安装!");
		}
	}

	@Override
	public void onInstallSuccess(int resultID) {
		if (downloadProgress != null) {
			downloadProgress.setStatus(0);
			downloadProgress.setButtonText("已安装成功,打开");
		}
	}

	/** The offer list was reloaded: nothing on this page depends on it. */
	@Override
	public void onAdsReload() {
	}

	@Override
	public void onProgressChange(int resultID, long current, long total) {
		// total > 0 keeps the percentage from dividing by zero, and resultID must equal the boxed
		// "id" from taskData; e.g. 512 of 2048 bytes is 25%, and with height 120 the level is 25 /
		// 100 × 120 / 2 = 15.
		if (downloadProgress != null && total > 0 && taskData != null
				&& Integer.valueOf(resultID).equals(taskData.get("id"))) {
			downloadProgress.setStatus(1);
			downloadProgress.setProgressText("正在下载，", current * 100f / total);
			downloadProgress.setProgressLevel(current * 100f / total
					* downloadProgress.getHeight() / 2);
			downloadProgress.postInvalidate();
		}
	}

	/** UI线程Handler程序，刷新和更新UI上的显示数据的真实内容 */
	final static class UiRefreshHandler extends Handler {
		/**
		 * Holds the activity strongly; it exists only for YOUMI tasks, the only path that sends it
		 * a message.
		 */
		final UpsTaskDetailActivity activity;

		UiRefreshHandler(UpsTaskDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// What value 1 is the only code handled, sent by onAppDetailResult.
			case 1:
				activity.loadDescription();
				break;
			}
			super.handleMessage(msg);
		}
	}
	
	/**
	 * Written by AdTaskDetail only when the ad response has code 0 and a data object; both stay
	 * null otherwise.
	 */
	String adTitle;
	String adUrl;
	
	final static class AdTaskDetail extends Handler {
		final UpsTaskDetailActivity activity;

		AdTaskDetail(UpsTaskDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only what value 200 is handled; the JSON body arrives in msg.obj as text.
			case 200:
				try {
					final String json = msg.obj.toString();
					JSONObject rootObj = new JSONObject(json);
					final int code = rootObj.optInt("code");
					
					JSONObject dataObj = rootObj.optJSONObject("data");
					
					// Success requires code 0 plus a "data" object; otherwise the text in
					// "err"."msg" is toasted when present.
					if (code == 0 && dataObj != null) {
						activity.adTitle = dataObj.optString("title");
						activity.adUrl = dataObj.optString("url");
						
						String img = dataObj.optString("icon");
						// The banner image is loaded asynchronously into adImageView from the
						// "icon" URL.
						new ImageLoadTask(img, activity.adImageView).execute();
						
					} else {
						JSONObject errObj = rootObj.optJSONObject("err");
						if (errObj != null) {
							final String errMsg = errObj.optString("msg");
							Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT)
									.show();
						}
					}

				} catch (JSONException e) {
				}
				break;
			}
		}
	}

}
