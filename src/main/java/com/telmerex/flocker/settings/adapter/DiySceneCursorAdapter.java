/*
 * Binds scene rows from a database cursor to grid cells sized for three per screen width. The
 * sizes, layout resource and image loader are inherited BaseCursorAdapter fields that the
 * constructor fills. initItemView prepares a cell by building its SceneHolder and sizing the
 * thumbnail. bindItem then reads cursor columns by index to set the badge, type icon, title and
 * thumbnail. The thumbnail comes from the row's URL with a local file, from a bundled asset for
 * scene 324 without a URL, or from a local file when no URL is given.
 */
package com.telmerex.flocker.settings.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.diydown.SceneDatabase;
import com.telmerex.lib.adapter.BaseCursorAdapter;
import com.telmerex.lib.graphics.DisplayOptions;
import com.telmerex.lib.widget.MyImageView;
import com.brilezo.lock.config.GlobalParam;

public class DiySceneCursorAdapter extends BaseCursorAdapter {

	/**
	 * Display options from the app's lock manager, handed to the image loader.
	 */
	public DisplayOptions displayOptions;

	/** Drawable shown while a thumbnail has no image. */
	protected int thumbDefault;

	public Context context;

	public DiySceneCursorAdapter(Activity activity) {

		super(activity);
		context = activity;
		Resources resources = activity.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Uses the full screen width, not the width of the grid's parent.
		int containerWidth = metrics.widthPixels;

		// 左右外边的空白
		int paddingLeftAndRight = resources.getDimensionPixelOffset(R.dimen.container_padding);
		// 间距
		int gap = resources.getDimensionPixelOffset(R.dimen.container_padding);
		itemLayoutRes = R.layout.diy_scene_item2;
		thumbDefault = R.drawable.scene_preview_default2;
		
		// Example with a 1080 px screen and 24 px padding (the same dimen serves as edge padding
		// and gap): thumbWidth (1080-24-48)/3 = 336 and thumbHeight int(336*1.625) = 546;
		// itemWidth (1080-24)/3 = 352 and itemHeight int(572-12.0) = 560.
		thumbWidth = (containerWidth - paddingLeftAndRight - 2 * gap) / 3; // 单位: px
		thumbHeight = (int) (thumbWidth * 1.625F);
		itemWidth = (containerWidth - paddingLeftAndRight) / 3;
		// getDimension returns a float, so this halving keeps fractions, unlike the integer
		// offsets above.
		itemHeight = (int) (1.625F * itemWidth - resources.getDimension(R.dimen.container_padding) / 2);
		displayOptions = ((FLockerApp)activity.getApplicationContext()).getLockManager();
		initImageLoader(activity,displayOptions);

	}

	@Override
	protected final void initItemView(View item) {
		SceneHolder holder = new SceneHolder();
		holder.thumb = (MyImageView) item.findViewById(R.id.thumb);
		holder.badge = (ImageView) item.findViewById(R.id.badge);
		holder.typeIcon = (ImageView) item.findViewById(R.id.type_icon);
		holder.title = (TextView) item.findViewById(R.id.title);
		item.setTag(holder);

		// size the thumbnail to the computed grid cell
		ViewGroup.LayoutParams params = holder.thumb.getLayoutParams();
		params.width = thumbWidth;
		params.height = thumbHeight;
		holder.thumb.setLayoutParams(params);
	}

	@Override
	protected void bindItem(View item, Context context, Cursor cursor) {

		// A null cursor leaves the cell as it was.
		if (null == cursor) {
			return;
		}
		SceneHolder holder = (SceneHolder) item.getTag();

		int sceneId = cursor.getInt(1);
		if (cursor.getInt(29) == 1) {
			// Visibility is written only when it differs, in each direction.
			if (holder.badge.getVisibility() == View.GONE) {
				holder.badge.setVisibility(View.VISIBLE);
			}
		} else {
			if (holder.badge.getVisibility() == View.VISIBLE) {
				holder.badge.setVisibility(View.GONE);
			}
		}
		int state = SceneDatabase.getSceneState(cursor);
		// Example: state 2 shows the local icon; state 3, or scene 1 in any state but 2, shows the
		// online icon; every other case hides it.
		if (state == 2
				|| state == 3
				|| sceneId == 1) {
			holder.typeIcon.setVisibility(View.VISIBLE);
			holder.typeIcon.setImageResource(state == 2? R.drawable.diy_local_status : R.drawable.diy_online_status);
		} else {
			holder.typeIcon.setVisibility(View.GONE);
		}

		holder.title.setText(cursor.getString(2));
		// Any exception while reading columns or loading is swallowed and leaves the thumbnail
		// unchanged.
		try {
			if (null != imageLoader) {
				// file name and URL string of preview image
				String imageName = cursor.getString(27);

				// An empty file name skips both URL and file lookups and shows thumbDefault.
				if (!TextUtils.isEmpty(imageName)) {

					//local path
					String filePath = GlobalParam.getStoragePath()
							+ "/DockLock_Full/scene_thumb/"
							+ imageName;
					
					String httpPath = cursor.getString(4);
					// Scene 324 without a URL loads a bundled asset and gets no file path; with a
					// URL it takes the same route as other scenes.
					if (sceneId == 324) {
						if (TextUtils.isEmpty(httpPath)) {
							imageLoader.loadImage("asset:Scene/IMAGE/microSceneIcon.jg", holder.thumb);
						} else {
							imageLoader.loadImage(httpPath, holder.thumb,filePath);
						}

					} else if (!TextUtils.isEmpty(httpPath)) {
						imageLoader.loadImage(httpPath, holder.thumb,filePath);
					} else { //无网络图，加载本地文件
						// A name equal to the bundled asset's name is looked up in that scene's
						// own IMAGE folder, named Scene plus the scene id, instead of the shared
						// thumbnail folder.
						if( "microSceneIcon.jg".equals(imageName)){
							String defaultMicroFilePath = GlobalParam.getStoragePath()
									+ "/DockLock_Full/Scene" + sceneId + "/IMAGE/"
									+ imageName;
							filePath = 	defaultMicroFilePath;
						}

						imageLoader.loadImage(Uri.parse("file://"+filePath), holder.thumb,filePath);
					}
				} else {
					holder.thumb.setImageResource(thumbDefault);
				}
			}
		} catch (Exception ignore) {
		}

	}


}
