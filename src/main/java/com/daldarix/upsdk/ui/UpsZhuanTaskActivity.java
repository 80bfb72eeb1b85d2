/*
 * Shows a two-tab task list: a ViewPager holds two ZhuanTaskFragment instances with
 * "key_task_type" 1 and 2, switched by swiping or by tapping either tab header. An indicator line
 * half the screen wide follows the swipe in onPageScrolled, and onPageSelected recolors the tab
 * labels and records currentPage. Creation also starts a ThreadPoolManager and a PointTask fed
 * through a PointTaskList on that pool, and the pool is stopped in onDestroy. The intent may
 * supply a "title" and a starting page "current".
 */
package com.daldarix.upsdk.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldarix.upsdk.R;
import com.daldarix.upsdk.net.pool.PointTask;
import com.daldarix.upsdk.net.pool.PointTaskList;
import com.daldarix.upsdk.net.pool.ThreadPoolManager;
import com.daldarix.upsdk.ui.fragment.FragmentAdapter;
import com.daldarix.upsdk.ui.fragment.ZhuanTaskFragment;
import com.daldarix.upsdk.utils.common.TextStringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 转装首页任务列表
 */
public class UpsZhuanTaskActivity extends FragmentActivity implements
		OnPageChangeListener {
	private TextView normalTab, extendTab;
	private ImageView tabLine;
	/**
	 * Display width in pixels, measured once in onCreate; it sets the indicator's width and left
	 * margins.
	 */
	private int screenWidth;
	/**
	 * Last page passed to onPageSelected; onPageScrolled uses it to decide which way the indicator
	 * moves.
	 */
	private int currentPage;

	/** 一般任务列表 */
	private ZhuanTaskFragment normalFragment = new ZhuanTaskFragment();
	/** 扩展任务列表 */
	private ZhuanTaskFragment extendFragment = new ZhuanTaskFragment();

	private List<ZhuanTaskFragment> fragments = new ArrayList<ZhuanTaskFragment>();
	ViewPager viewPager;
	private FragmentAdapter pagerAdapter;
	/** 线程池管理器 */
	private ThreadPoolManager threadPool;
	private PointTask pointTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ups_activity_zhuan_task);
		// 启动线程池并开始积分任务
		this.threadPool = new ThreadPoolManager();
		this.threadPool.start();
				
		if(pointTask == null){
			// The task list is bound to the pool started just above, so the pool is running before
			// PointTask starts.
			PointTaskList pointTaskList = new PointTaskList(this.threadPool);
			pointTask = new PointTask(pointTaskList, this);
			pointTask.start();
		}
		TextView title = (TextView) findViewById(R.id.ups_tv_head_title);
		String titleStr = getIntent().getStringExtra("title");
		// An empty or missing "title" extra falls back to the default list title.
		if(!TextStringUtils.isEmpty(titleStr)){
			title.setText(titleStr);
		}else{
			title.setText(getString(R.string.ups_title_task_list));
		}
		
		findViewById(R.id.ups_tv_head_back).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		normalTab = (TextView) findViewById(R.id.tv_ups_ztm_normal);
		extendTab = (TextView) findViewById(R.id.tv_ups_ztm_extend);
		tabLine = (ImageView) findViewById(R.id.id_tab_line_iv);

		viewPager = (ViewPager) findViewById(R.id.id_page_vp);

		// Insertion order fixes page indexes: page 0 is type 1, page 1 is type 2, which the tab
		// clicks and onPageSelected's cases rely on.
		Bundle args1 = new Bundle();
		args1.putInt("key_task_type", 1);
		normalFragment.setArguments(args1);
		fragments.add(normalFragment);

		Bundle args2 = new Bundle();
		args2.putInt("key_task_type", 2);
		extendFragment.setArguments(args2);
		fragments.add(extendFragment);

		pagerAdapter = new FragmentAdapter(getSupportFragmentManager(),
				fragments);
		viewPager.setAdapter(pagerAdapter);

		/**
		 * 页面改变事件
		 */
		viewPager.setOnPageChangeListener(this);
		findViewById(R.id.ll_ups_ztm_normal).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						viewPager.setCurrentItem(0);
					}
				});
		findViewById(R.id.ll_ups_ztm_extend).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						viewPager.setCurrentItem(1);
					}
				});
		DisplayMetrics dpMetrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay()
				.getMetrics(dpMetrics);
		screenWidth = dpMetrics.widthPixels;
		android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) tabLine
				.getLayoutParams();
		// The indicator covers one of the two tabs, so it is half the screen wide.
		lp.width = screenWidth / 2;
		tabLine.setLayoutParams(lp);

		int startPage = getIntent().getIntExtra("current", 0);
		// Called directly so the tab colors and the pager's current page match the requested
		// start; values other than 0 or 1 leave both labels black.
		this.onPageSelected(startPage);
		// Any nonzero start moves the indicator to the right half, since onPageScrolled will not
		// position it before a swipe.
		if (startPage != 0) {
			android.widget.LinearLayout.LayoutParams defineLp = (android.widget.LinearLayout.LayoutParams) tabLine
					.getLayoutParams();
			defineLp.leftMargin = screenWidth/2;
			tabLine.setLayoutParams(defineLp);
		}
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(threadPool != null){
			threadPool.stop();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) tabLine
				.getLayoutParams();
		// Swiping right from page 0: e.g. width 1080, offset 0.3 gives 0.3 × 540 + 0 = 162 px.
		if (currentPage == 0 && position == 0) {
			lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 2) + currentPage
					* (screenWidth / 2));
		} else if (currentPage == 1 && position == 0) {
			lp.leftMargin = (int) (-(1 - positionOffset)
					* (screenWidth * 1.0 / 2) + currentPage * (screenWidth / 2));
		}

		tabLine.setLayoutParams(lp);
	}

	@Override
	public void onPageSelected(int position) {
		normalTab.setTextColor(Color.BLACK);
		extendTab.setTextColor(Color.BLACK);

		switch (position) {
		case 0:
			normalTab.setTextColor(getResources().getColor(
					R.color.ups_main_bg_color));
			findViewById(R.id.ll_ups_ztm_normal).setSelected(true);
			findViewById(R.id.ll_ups_ztm_extend).setSelected(false);
			break;
		case 1:
			extendTab.setTextColor(getResources().getColor(
					R.color.ups_main_bg_color));
			findViewById(R.id.ll_ups_ztm_normal).setSelected(false);
			findViewById(R.id.ll_ups_ztm_extend).setSelected(true);
			break;
		default:
			break;
		}
		currentPage = position;
		// Lets the direct call in onCreate move the pager; when the pager itself reports the
		// change this re-selects the page it is already on.
		viewPager.setCurrentItem(position);
	}
}
