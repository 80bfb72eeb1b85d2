/*
 * Shows the locally saved DIY scenes in a grid and lets the user pick, add or delete one.
 * reloadScenes rebuilds the shared sceneItems list from ScapeDiyController on every onResume, adds
 * an "add" tile of type 1 when fewer than 20 entries exist, and marks the entry matching the
 * current DIY scene as selected. Tapping a scene saves it as the current DIY scene, broadcasts a
 * replace request and switches the stored scene type to 1. Tapping the add tile opens
 * PictureScreenActivity. Delete goes through a confirmation dialog whose listener gets this
 * activity after selectedIndex is recorded. The static instance field points at the live activity
 * from onCreate until onDestroy.
 */
package com.telmerex.flocker.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.brilezo.lock.R;
import com.brilezo.lock.bean.SaveScapeElementBean;
import com.brilezo.lock.n.AppPrefs;
import com.brilezo.lock.n.ScenePicSettings;
import com.brilezo.lock.object.json.ScapeDiyController;
import com.telmerex.lib.log.PackageUtils;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.ThumbnailLoader;
import com.telmerex.flocker.settings.a.SceneListAdapter;
import com.telmerex.flocker.settings.adapter.SceneViewHolder;
import com.telmerex.flocker.settings.b.SceneItem;
import com.telmerex.flocker.settings.d.SceneDataHelper;
import com.telmerex.flocker.settings.function.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class LocalSceneScreenActivity extends BaseActivity implements android.view.View.OnClickListener, AdapterView.OnItemClickListener{
	private GridView gridView;
	/**
	 * The adapter wraps sceneItems directly, so clearing or refilling the list followed by
	 * notifyDataSetChanged updates the grid.
	 */
	SceneListAdapter sceneAdapter;
	List<SceneItem> sceneItems;
	public static LocalSceneScreenActivity instance;
	public ThumbnailLoader imageLoader;
	/**
	 * Position in the adapter's item list of the scene the delete dialog was opened for.
	 */
	public int selectedIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.brilezo_localscene_screen_layout);
        instance = this;
        findViewById(R.id.item_back).setOnClickListener(this);
        findViewById(R.id.item_diytime).setOnClickListener(this);
        
        imageLoader = new ThumbnailLoader(this,
                (int)getResources().getDimension(R.dimen.scene_thumbnail_width),
                (int)getResources().getDimension(R.dimen.scene_thumbnail_height));
        imageLoader.setLoadingImage(R.drawable.sceneloadingsmallcon);
        // Thumbnails share the application's bitmap cache with other screens.
        imageLoader.setBitmapCache(((FLockerApp)getApplication()).getLockManager());
        
        gridView = (GridView) findViewById(R.id.localscene_gridview);
        if(sceneItems == null){
          sceneItems = new ArrayList<SceneItem>();
        }
        if(sceneAdapter == null){
          sceneAdapter = new SceneListAdapter(this, sceneItems);
        }
        gridView.setAdapter(sceneAdapter);
        gridView.setOnItemClickListener(this);
        gridView.setVisibility(View.VISIBLE);
        findViewById(R.id.localscene_notconn_layout).setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the grid scene screen's thumbnail loader. Any exception is swallowed, for
        // example when that activity's static instance is null.
        try{GridSceneScreenActivity.instance.imageLoader.setPaused(false);}catch(Exception e){}
        reloadScenes();
    }
    
    final void reloadScenes(){
    	if(sceneAdapter == null){
            sceneAdapter = new SceneListAdapter(this, sceneItems);
        }else{
            // The same list object is cleared rather than replaced, so the adapter keeps its
            // reference to it.
            sceneItems.clear();
        }
        List<String[]> list = ScapeDiyController.getScapeDiyAllBean(this);
        if (list!=null) {
            for (String[] files : list) {
                if (files!=null) {
                    SceneItem item = new SceneItem();
                    // Each entry from ScapeDiyController holds the scene path at index 0 and the
                    // icon file name at index 1.
                    item.iconFileName = files[1];
                    item.path = files[0];
                    sceneItems.add(item);
                }
            }
        }
        // The add tile is appended only below 20 entries. For example, 19 saved scenes become 20
        // items including the tile, while 20 saved scenes get no tile.
        if(sceneItems.size()<20){
            SceneItem item = new SceneItem();    
            item.type = 1;
            sceneItems.add(item);
        }
        if (sceneItems!=null) {
            SaveScapeElementBean elementBean = ScapeDiyController.getCurPath(this, 1);
            if (elementBean!=null) {
            	 // Selection is decided by icon file name. The add tile has no icon name, so it
            	 // never matches.
            	 for (SceneItem sceneItem : sceneItems) {
            		 if(sceneItem!=null)
            	     sceneItem.selected = elementBean.getIconFileName().equals(sceneItem.iconFileName);
            	 }
            }
        }
        sceneAdapter.notifyDataSetChanged();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the grid scene screen's thumbnail loader while this screen is in the background,
        // ignoring any failure.
        try{GridSceneScreenActivity.instance.imageLoader.setPaused(true);}catch(Exception e){}
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // instance is cleared only inside this check, i.e. only when the list still exists.
        if (sceneItems != null) {
            sceneItems.clear();
            sceneItems=null;
            instance = null;
        }
        gridView = null;
        sceneAdapter = null;
    }

    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		List<SceneItem> items = sceneAdapter.getItems();
		if (items != null) {
			// Positions outside the item list are ignored.
			if(items!=null&&position<items.size()){
			 SceneItem item = items.get(position);
			 // Type 1 is the add tile, which opens the picture picker instead of selecting a
			 // scene.
			 if (item.type==1) {
	              Intent intent = new Intent(LocalSceneScreenActivity.this, PictureScreenActivity.class);
	              startActivity(intent);
	          }else if (PackageUtils.isStorageAvailable()) {
	              // Saves the tapped scene's path into DIY slot 1 and broadcasts so the current
	              // DIY scene is replaced.
	              ScapeDiyController.saveDiyScape(this, 1, items.get(position).path);
	              sendBroadcast(new Intent("com.brilezo.lock.scence.diy.replace"));
	              // All items are deselected first, so exactly one item ends up selected.
	              for(SceneItem item2:items){
		        	  item2.selected = false;
		          }
	              items.get(position).selected=true;
	              sceneAdapter.notifyDataSetChanged();
	              AppPrefs fappPrefs = new AppPrefs(this);
	              // The lock screen start broadcast is sent only when both the stored scene type
	              // and SceneDataHelper's static copy were not already 1.
	              if(fappPrefs.getSceneType()!=1){
	                fappPrefs.setSceneType(1);
	                if(SceneDataHelper.sceneType!=1){
	                SceneDataHelper.sceneType = 1;
	                sendBroadcast(new Intent("com.telmerex.flocker.start.lock.screen"));
	                }
	              }
	              // AppPrefs is closed after use on this path.
	              fappPrefs.close();
	        }
		}
		}
	}

    public void OnItemDeleteClick(View view) {
        List<SceneItem> editDatas = sceneAdapter.getItems();
        if (editDatas == null) {
            return;
        }
        // The tapped view's parent RelativeLayout carries the SceneViewHolder as its tag. Items
        // are matched on icon file name.
        SceneViewHolder holder = (SceneViewHolder)((RelativeLayout)view.getParent()).getTag();
        if (holder != null && !TextUtils.isEmpty(holder.iconFileName)) {
            for (int i=0; i<editDatas.size(); i++) {
                SceneItem item = editDatas.get(i);
                if (item != null && !TextUtils.isEmpty(item.iconFileName) && holder.iconFileName.equals(item.iconFileName)){
                    selectedIndex = i;
                    try {
                        DialogHelper.showDialog(LocalSceneScreenActivity.this, LocalSceneScreenActivity.this.getString(R.string.setting_dialog_tishi),
                                LocalSceneScreenActivity.this.getString(R.string.localscene_dialog_delete),
                                LocalSceneScreenActivity.this.getString(R.string.setting_dialog_confirm),
                                LocalSceneScreenActivity.this.getString(R.string.setting_dialog_cancel), null,
                                new DeleteConfirmListener(this), false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Stops at the first match, so duplicate icon names open the dialog only for
                    // the earliest one.
                    break;
                }
            }
        }
    }
    
	@Override
	public void onClick(View v) {
		try{
			if (v.getId()==R.id.item_diytime) {
				ScenePicSettings brilezoPicSettings = new  ScenePicSettings(getApplicationContext(), 1);
				// The current change mode is passed as the checked index of the three-option
				// dialog. The settings object is closed before the dialog opens.
				int frequency = brilezoPicSettings.getChangeMode();
				brilezoPicSettings.close();
				String[] items = new String[]{getString(R.string.scene_choose_notchange), getString(R.string.scene_choose_changebyday),getString(R.string.scene_choose_changebylock)};
				DialogHelper.showListDialog(this, getString(R.string.scene_choose_picautochange), items, null, frequency, new PicChangeListener(this));
			}else if(v.getId()==R.id.item_back){
				finish();
			}else if(v.getId()==R.id.gridscene_notcnon_regetbutton){
				// Rebuilds the list from storage, the same as in onResume.
				reloadScenes();
			}
		}catch(Exception e){e.printStackTrace();}
	}
}
