/*
 * Shows one recommended-app card over a blurred background, for the package given at construction.
 * onLoad loads the panel and button textures, registers with TaskScheduler for position results,
 * and either parses a saved JSON result or requests a fresh one. applyPositionResult then builds a
 * PopAppItem only for an uninstalled app whose package equals targetPackage. Drawing, touch and
 * release calls go to that item, which reads this panel's package-private geometry and textures
 * directly.
 */
package com.brilezo.lock.object.functional;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.google.gson.Gson;
import com.brilezo.lock.blur.GaussBlur;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.element.LockElement;
import com.brilezo.lock.prefs.ReappStore;
import com.brilezo.lock.sync.PositionCallback;
import com.brilezo.lock.sync.TaskScheduler;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.PackageUtils;
import com.telmerex.locker.api.dtd.app.AppPositionData;
import com.telmerex.locker.api.dtd.app.AppPositionResult;
import com.taltenia.loader.TextureLoader;
import com.taltenia.NinePatchTexture;
import com.taltenia.Sprite;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

@SuppressLint("WrongCall")
public final class PopAppPanel extends LockElement implements PositionCallback
{
	/**
	 * Written by PopAppItem's constructor and read by its touch test.
	 */
	float		hitX, hitY;
	float		panelWidth, panelHeight;
	float		panelX, panelY;
	float		bottomX, bottomY, bottomWidth, bottomHeight;
	/**
	 * Width one card takes: the panel width plus a 30 design-pixel gap, rounded to the nearest
	 * pixel.
	 */
	int			stripWidth;
	private String	targetPackage;
	NinePatchTexture	panelOutTexture;
	NinePatchTexture	panelBottomTexture;
	Sprite		downTexture, downSelectedTexture, downedTexture;
	private Sprite		noDataTexture, noNetTexture;
	private PopAppItem	item;

	public PopAppPanel(String targetPackage)
	{
		super(null);
		setEditable(false);
		setCanTouch(true);
		setCanMove(false);
		setDensity(GlobalParam.widthScale);
		setSizeUnit(GlobalParam.heightScale);
		setDepth(9888025);
		this.setObjType(9023);

		// The panel is 364 by 676 design pixels, centred horizontally on minScreenSize and
		// vertically on usableHeight, with a 60-pixel bar along its bottom edge. Example at
		// widthScale 1.5: panelWidth 546, stripWidth (int)(546 + 45 + 0.5) = 591.
		panelWidth = 364 * GlobalParam.widthScale;
		panelHeight = 676 * GlobalParam.widthScale;
		panelX = (GlobalParam.minScreenSize - panelWidth) / 2;
		panelY = (GlobalParam.usableHeight - panelHeight) / 2;
		bottomX = panelX;
		bottomY = panelY + panelHeight - 60 * GlobalParam.widthScale;
		bottomWidth = panelWidth;
		bottomHeight = 60 * GlobalParam.widthScale;
		stripWidth = (int) (panelWidth + 30 * GlobalParam.widthScale + 0.5f);
		this.targetPackage = targetPackage;
	}

	@Override
	public final void onInit()
	{

	}

	@Override
	public final void move(float dx, float dy)
	{
		super.move(dx, dy);
	}

	@Override
	public final void onBundle(Bundle bundle)
	{

	}

	@Override
	public final void onLoad(GL10 gl)
	{
		super.onLoad(gl);
		try
		{
			panelOutTexture = TextureLoader.loadNinePatch("ui_popapp_panel_out.png",
					R.drawable.ui_popapp_panel_out);
			panelBottomTexture = TextureLoader.loadNinePatch("ui_popapp_panel_bottom.png",
					R.drawable.ui_popapp_panel_bottom);
			String imagePath = "ui_mdpi/";
			// Screens whose short side is over 480 use the hdpi button images.
			if (GlobalParam.minScreenSize > 480)
			{
				imagePath = "ui_hdpi/";
			}
			downTexture = TextureLoader.loadTexture(imagePath + "ui_popapp_down.png");
			downSelectedTexture = TextureLoader.loadTexture(imagePath
					+ "ui_popapp_down_s.png");
			downedTexture = TextureLoader.loadTexture(imagePath + "ui_popapp_downed.png");
			noDataTexture = TextureLoader.loadTexture(imagePath + "ui_pop_nodata.png");
			noNetTexture = TextureLoader.loadTexture(imagePath + "ui_pop_nonet.png");
			// Registered before any request, so a network result reaches onPositionResult.
			TaskScheduler.setPositionCallback(this);
			ReappStore store = new ReappStore(FLockerApp.appContext);
			String jstr = store.getSavedJson();
			FileLogger.info("http", "Re jstr:" + jstr);
			store.flush();
			// An empty saved JSON starts a network request; otherwise the stored result is applied
			// at once.
			if (TextUtils.isEmpty(jstr))
			{
				TaskScheduler.requestPosition();
			}
			else
			{
				Gson gson = new Gson();
				applyPositionResult(gson.fromJson(jstr, AppPositionResult.class));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public final void onDraw(GL10 gl, GlCanvas canvas)
	{
		// Nothing is drawn, not even the blur, until an item has been built.
		if (item != null)
		{
			try
			{
				GaussBlur.drawWithSource(gl, canvas, this);
				GaussBlur.fadeIn(gl, canvas);
			}
			catch (Exception e)
			{

			}
			try
			{
				item.drawItem(gl, canvas);
			}
			catch (Exception e)
			{
				FileLogger.error(e);
				e.printStackTrace();
			}
		}
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public final boolean onTouch(TouchTracker touchTracker)
	{
		// Only the move-locked and disabled phases reach the item, and false is always returned,
		// so the touch is never consumed here.
		if (touchTracker.isMoveLocked())
		{
			if (item != null)
			{
				item.handleTouch(touchTracker);
			}
		}
		else if (touchTracker.isDisabled())
		{
			if (item != null)
			{
				item.handleTouch(touchTracker);
			}
		}
		else
		{
			touchTracker.isDragging();
		}
		return false;
	}

	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public final void onTransformChanged()
	{

	}

	@Override
	public final void onShow()
	{
		// Images are dropped on show and reloaded by onPostDraw, so they are re-read from the
		// cache each time the panel appears.
		if (item != null)
		{
			item.releaseImages();
		}
	}

	@Override
	public final void onPostDraw()
	{
		try
		{
			// After the blur reset, refreshImages reloads any image slot that is still null and
			// re-checks the installed state.
			GaussBlur.reset();
			if (item != null)
			{
				item.refreshImages();
			}
		}
		catch (Exception e)
		{

		}
	}

	@Override
	public final void releaseAll()
	{
		// Releases panel, button and status textures, the shared blur and the item; the first
		// exception stops the remaining releases and is only printed.
		try
		{
			super.releaseAll();
			if (panelBottomTexture != null)
			{
				panelBottomTexture.release();
			}
			if (panelOutTexture != null)
			{
				panelOutTexture.release();
			}
			panelBottomTexture = null;
			panelOutTexture = null;
			GaussBlur.release();
			if (noNetTexture != null)
			{
				noNetTexture.release();
			}
			noNetTexture = null;
			if (noDataTexture != null)
			{
				noDataTexture.release();
				noDataTexture = null;
			}
			if (downTexture != null)
			{
				downTexture.release();
				downTexture = null;
			}
			if (downSelectedTexture != null)
			{
				downSelectedTexture.release();
				downSelectedTexture = null;
			}
			if (downedTexture != null)
			{
				downedTexture.release();
				downedTexture = null;
			}
			if (item != null)
			{
				item.release();
				item = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * It and applyPositionResult lock this panel, so two results cannot replace the item at the
	 * same time. A failed request keeps the current item.
	 */
	@Override
	public final synchronized void onPositionResult(boolean succeeded, AppPositionResult results)
	{
		if (succeeded)
		{
			applyPositionResult(results);
		}
	}

	private synchronized void applyPositionResult(AppPositionResult results)
	{
		// The previous item is released first, so a result with no match leaves no card. Example:
		// if targetPackage is listed but installed, its package info is found, it is skipped, and
		// item stays null.
		if (item != null)
		{
			item.release();
			item = null;
		}
		if (results != null)
		{
			List<AppPositionData> list = results.getAppPositionList();
			FileLogger.info("Zero", "appName:" + targetPackage);
			for (int i = 0; i < list.size(); i++)
			{
				AppPositionData appdata = list.get(i);
				PackageInfo pi = PackageUtils.getPackageInfo(FLockerApp.appContext,
						appdata.getPackageName());
				// only apps that are not installed yet are offered
				if (pi == null)
				{
					FileLogger.info("Zero", "appdata.getPackageName():" + appdata.getPackageName());
					// The first uninstalled entry that matches targetPackage wins; later entries
					// are not examined.
					if(targetPackage.equals(appdata.getPackageName()))
					{
						item = new PopAppItem(this);
						item.bindData(appdata);
						break;
					}
				}
			}
		}
		onTransformChanged();
	}
}
