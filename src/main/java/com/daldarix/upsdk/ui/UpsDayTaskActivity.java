/*
 * Shows one task handed in as the "task_object" extra and lets the user start it. onCreate fills
 * the name, steps, reward and icon views from that ZhuanTaskObject and gives the title a marker
 * that depends on the task type. For YOUMI tasks it also asks DiyOfferWallManager for the app
 * detail, which comes back through onAppDetailResult into appDetail. The open button then chooses
 * how to start the task: the loaded detail first, then the DIANJOY download, then the DOW
 * download, and otherwise a toast. DevInit reports download points back through the
 * OnAddPointsListener methods, and only a failure shows a message.
 */
package com.daldarix.upsdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.dow.android.DOW;

import com.daldarix.upsdk.R;
import com.daldarix.upsdk.entity.DianjoyObject;
import com.daldarix.upsdk.entity.DowTaskObject;
import com.daldarix.upsdk.net.NetWorkImageView;
import com.daldarix.upsdk.rice.os.df.AppDetailDataInterface;
import com.daldarix.upsdk.rice.os.df.AppDetailObject;
import com.daldarix.upsdk.rice.os.df.AppSummaryObject;
import com.daldarix.upsdk.rice.os.df.DiyOfferWallManager;
import com.daldarix.upsdk.tasks.ZhuanTaskObject;
import com.daldarix.upsdk.tasks.ZhuanTaskObject.TASK_TYPE;
import com.daldarix.upsdk.utils.common.TextStringUtils;
import com.jinglings.AdType;
import com.jinglings.DevInit;
import com.jinglings.OnAddPointsListener;

import java.io.Serializable;
import java.text.DecimalFormat;

public class UpsDayTaskActivity extends Activity implements OnClickListener, AppDetailDataInterface, OnAddPointsListener {

	private NetWorkImageView iconView;
	private TextView nameView, stepsView, pointView;
	private AppDetailObject appDetail;
	private ZhuanTaskObject taskObject;
	private AppSummaryObject appSummary;
	/**
	 * "#.##" keeps at most two decimals and drops trailing zeros, so an amount of 2.0 shows as
	 * "2", 1.5 as "1.5" and 1.256 as "1.26".
	 */
	private DecimalFormat priceFormat = new DecimalFormat("#.##");

	// Keeps the loaded detail so the open button can show it
	@Override
	public final void onAppDetailResult(AppDetailObject appDetailObject) {
		// A null result is ignored, so any detail already stored stays in place and the open
		// button keeps using it.
		if (appDetailObject != null)
			appDetail = appDetailObject;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ups_activity_day_task);
		TextView titleView = (TextView) findViewById(R.id.ups_tv_head_title);
		titleView.setText("任务详情");
		findViewById(R.id.ups_tv_head_back).setOnClickListener(this);
		iconView = (NetWorkImageView) findViewById(R.id.niv_day_task_icon);
		nameView = (TextView) findViewById(R.id.tv_day_task_name);
		stepsView = (TextView) findViewById(R.id.tv_day_task_steps);
		pointView = (TextView) findViewById(R.id.tv_day_task_point);
		findViewById(R.id.tv_day_task_openapp).setOnClickListener(this);
		// If the extra is missing or of another type, taskObject stays null and the views keep
		// their layout defaults.
		Serializable object = getIntent().getSerializableExtra("task_object");
		if (object != null && object instanceof ZhuanTaskObject) {
			taskObject = (ZhuanTaskObject) object;
			String name = "“" + TextStringUtils.toHtmlText(taskObject.getName()) + "”今日的签到任务是";
			nameView.setText(Html.fromHtml(name));
			String steps = TextStringUtils.toColoredHtml(taskObject.getTaskDesc(), "#E75735");
			stepsView.setText(Html.fromHtml(steps));
			// With an amount of 1.5 the reward text becomes "+1.5元", which is then coloured and
			// placed after the fixed prefix.
			String price = "+" + priceFormat.format(taskObject.getAmount()) + "元";
			String points = "完成当前任务" + TextStringUtils.toColoredHtml(price, "#E75735");
			pointView.setText(Html.fromHtml(points));
			iconView.loadImage(taskObject.getIconUrl());
			// Only YOUMI tasks request a detail. This activity is the callback, so the result
			// lands in onAppDetailResult, and until it arrives the open button has no detail to
			// show.
			if (taskObject.getType() == TASK_TYPE.YOUMI) {
				appSummary = taskObject.getYoumiObject();
				titleView.setText("任务详情△");
				DiyOfferWallManager.getInstance(this).requestDetail(appSummary, this);
			} else if (taskObject.getType() == TASK_TYPE.DIANJOY) {
				titleView.setText("任务详情○");
			} else {
				titleView.setText("任务详情◇");
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ups_tv_head_back) {
			finish();
		} else if (v.getId() == R.id.tv_day_task_openapp) {
			// appDetail is set only by the YOUMI detail request, so this branch is taken for YOUMI
			// tasks once their detail has arrived, whatever the other checks would pick.
			if (appDetail != null) {
				DiyOfferWallManager.getInstance(this);
				DiyOfferWallManager.showDetail(this, appDetail);
			} else if (taskObject.getType() == TASK_TYPE.DIANJOY) {
				DianjoyObject dianjoyObject = taskObject.getDianjoyObject();
				// The DIANJOY count picks the ad list type: 0 sign, 1 time, 2 install. Any other
				// count starts nothing and shows no message.
				switch (dianjoyObject.getCount()) {
				case 0:
					DevInit.download(this, dianjoyObject.getText(), AdType.ADSIGNTASKLIST, this);
					break;
				case 1:
					DevInit.download(this, dianjoyObject.getText(), AdType.ADTIMETASKLIST, this);
					break;
				case 2:
					DevInit.download(this, dianjoyObject.getText(), AdType.ADINSTALLTASKLIST, this);
					break;
				}
			} else if (taskObject.getType() == TASK_TYPE.DOW) {
				DowTaskObject dowObject = taskObject.getDowObject();
				// The DOW download needs both the task id from the DOW object and the package name
				// kept on the task itself.
				DOW.getInstance(this).download(this, dowObject.getTaskId(), taskObject.getPackName());
			} else {
				// Reached for task types other than DIANJOY and DOW, including a YOUMI task whose
				// detail has not come back yet.
				Toast.makeText(this, "没有找到下载链接，请退出重试！", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void addPointsSucceeded(String referId, String key, int amount) {
	}

	@Override
	public void addPointsFailed(String referId) {
		// Called through the listener passed to DevInit.download when adding points fails.
		Toast.makeText(this, "抱歉，积分获取失败，请稍后再试！", Toast.LENGTH_SHORT).show();
	}
}
