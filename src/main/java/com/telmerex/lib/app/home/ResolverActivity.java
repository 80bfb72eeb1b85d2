package com.telmerex.lib.app.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.telmerex.lib.R;
import com.telmerex.lib.device.DeviceUtils;
import com.telmerex.lib.log.PackageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's own home chooser, laid out like the system one: a dialog listing every home activity
 * with the default home (HomeResetActivity.defaultHomeComponent) checked and highlighted, and the
 * "always" and "just once" buttons below. Once it is laid out, the places of the checked row and
 * of the button panel are kept, so that when the user goes on to the system chooser
 * (onChooserResult), HomeSelectionOverlay can point at the same places there.
 */
public final class ResolverActivity extends Activity implements DialogInterface.OnClickListener,
		DialogInterface.OnCancelListener {

	static Context appContext;

	/**
	 * Height of one row, screen top of the checked row and screen bottom of the list, in pixels,
	 * from the last layout.
	 */
	static int itemHeight;
	static int selectedTop;
	static int listBottom;

	/**
	 * Screen position and size of the button panel from the last layout.
	 */
	private static int[] panelPosition = new int[2];
	private static int panelWidth;
	private static int panelHeight;
	private static int itemWidth;
	private static int itemLeft;

	/**
	 * Holds the view of the dialog's button panel once it exists.
	 */
	static final class Panel {
		View mView;
	}

	/**
	 * Rows of the targets: icon, label and the package name below it.
	 */
	final class TargetAdapter extends BaseAdapter {
		@Override
		public final int getCount() {
			return targets.size();
		}

		@Override
		public final Object getItem(int position) {
			return targets.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(ResolverActivity.this).inflate(R.layout.resolve_list_item, parent, false);
				view.setTag(new TwoLineViewHolder(view));
			}
			final TwoLineViewHolder holder = (TwoLineViewHolder) view.getTag();
			final TargetInfo ti = targets.get(position);
			holder.title.setText(ti.label);
			holder.subtitle.setText(ti.extendedInfo);
			if (ti.icon == null) {
				new IconLoadTask(ResolverActivity.this).execute((Object[]) new TargetInfo[] {ti});
			}
			holder.icon.setImageDrawable(ti.icon);
			view.setBackgroundDrawable(position == selectedIndex ? overlay : null);
			return view;
		}
	}

	final List<TargetInfo> targets = new ArrayList<TargetInfo>();
	BaseAdapter adapter;
	AlertDialog mAlert;
	final Panel resolverPanel = new Panel();
	View listContainer;
	ListView resolverList;
	ListView listView;
	Drawable overlay;
	int selectedIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = getApplicationContext();
		final PackageManager pm = getPackageManager();
		final List<ResolveInfo> homes = pm.queryIntentActivities(PackageUtils.createHomeIntent(),
				PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo ri : homes) {
			targets.add(new TargetInfo(this, ri, ri.loadLabel(pm), ri.activityInfo.packageName));
			final ComponentName cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
			if (cn.equals(HomeResetActivity.defaultHomeComponent)) {
				selectedIndex = targets.size() - 1;
			}
		}
		if (HomeResetActivity.DEBUG) {
			Log.v(HomeResetActivity.TAG, "Resolver: " + targets.size() + " homes, checked " + selectedIndex);
		}
		if (targets.isEmpty()) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		adapter = new TargetAdapter();
		overlay = new ColorDrawable(getResources().getColor(R.color.resolver_highlight));
		mAlert = new AlertDialog.Builder(this)
				.setTitle(R.string.resolver_title)
				.setSingleChoiceItems(adapter, selectedIndex, this)
				.setPositiveButton(R.string.resolver_always, this)
				.setNegativeButton(R.string.resolver_once, this)
				.setOnCancelListener(this)
				.create();
		mAlert.show();
		resolverList = mAlert.getListView();
		listView = resolverList;
		listContainer = (View) resolverList.getParent();
		resolverPanel.mView = (View) mAlert.getButton(DialogInterface.BUTTON_POSITIVE).getParent();
		resolverPanel.mView.getViewTreeObserver().addOnGlobalLayoutListener(new ResolverLayoutListener(this));
	}

	@Override
	protected void onDestroy() {
		if (mAlert != null && mAlert.isShowing()) {
			mAlert.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Never null, so a row asks for its icon once: a missing icon gives the default one.
	 */
	final Drawable loadIcon(ResolveInfo ri) {
		Drawable icon = null;
		try {
			icon = ri.loadIcon(getPackageManager());
		} catch (Exception e) {
		}
		return icon != null ? icon : getPackageManager().getDefaultActivityIcon();
	}

	/**
	 * A row (which is its position) moves the check and the highlight; the buttons end the
	 * chooser with the checked home.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (which >= 0) {
			selectedIndex = which;
			adapter.notifyDataSetChanged();
			return;
		}
		final ResolveInfo ri = targets.get(selectedIndex).resolveInfo;
		final Intent data = new Intent().setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
		// "Just once" opens the home without making it the default
		data.putExtra("always", which == DialogInterface.BUTTON_POSITIVE);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Lays the highlight under the row once it is on screen.
	 */
	static void placeOverlay(ResolverActivity activity, View row, Drawable overlay) {
		if (row != null) {
			row.setBackgroundDrawable(overlay);
		}
	}

	/**
	 * Keeps where the checked row and the button panel are on screen. The HTC Velocity's values
	 * were worked out by ResolverLayoutListener already. A checked row out of view is scrolled
	 * in first.
	 */
	static void onLayoutReady(ResolverActivity activity, View panelView, View selectedRow) {
		final int[] pos = new int[2];
		panelView.getLocationOnScreen(panelPosition);
		panelWidth = panelView.getWidth();
		panelHeight = panelView.getHeight();
		if (selectedRow == null) {
			activity.listView.post(new ResolverCallback(activity));
			return;
		}
		selectedRow.getLocationOnScreen(pos);
		itemHeight = selectedRow.getHeight();
		itemWidth = selectedRow.getWidth();
		itemLeft = pos[0];
		if (!DeviceUtils.isHtcVelocity()) {
			selectedTop = pos[1];
			activity.listContainer.getLocationOnScreen(pos);
			listBottom = pos[1] + activity.listContainer.getHeight();
		}
		placeOverlay(activity, selectedRow, activity.overlay);
	}

	/**
	 * Result of the chooser started by CustomActionDispatchActivity. "Always" on the default home
	 * goes on to the system chooser, where the overlay points at the checked row and the button
	 * panel as they were laid out here; any other choice simply opens that home.
	 */
	static void onChooserResult(Activity activity, int resultCode, Intent data) {
		if (resultCode != RESULT_OK || data == null || data.getComponent() == null) {
			return;
		}
		final ComponentName chosen = data.getComponent();
		if (data.getBooleanExtra("always", false) && chosen.equals(HomeResetActivity.defaultHomeComponent)) {
			final HomeSelectionOverlay homeOverlay = new HomeSelectionOverlay();
			homeOverlay.show(activity.getApplicationContext(), itemWidth, itemHeight,
					new int[] {itemLeft, selectedTop}, panelWidth, panelHeight,
					new int[] {panelPosition[0], panelPosition[1]}, 0,
					PackageUtils.getAppName(activity, chosen));
			homeOverlay.registerHideReceiver();
			HomeResetActivity.showResolverActivity(activity, false);
		} else {
			try {
				activity.startActivity(PackageUtils.createLaunchIntent(chosen.getPackageName(), chosen.getClassName())
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			} catch (Exception e) {
				Log.w(HomeResetActivity.TAG, "Cannot open home " + chosen, e);
			}
		}
	}
}
