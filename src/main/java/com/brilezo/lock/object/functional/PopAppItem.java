/*
 * Renders one recommended-app card inside a PopAppPanel and turns a tap on its download button
 * into opening the app's URL. bindData copies an AppPositionData into text labels and URLs, then
 * refreshImages loads the icon and two screenshots from a local cache, queuing downloads through
 * TaskScheduler for any that are missing. Finished downloads come back through onResult, keyed by
 * job numbers 1 to 3. drawItem paints the card at the owner's panel geometry plus a scroll offset
 * and dims it by its distance from the screen centre, while handleTouch keeps the pressed state.
 * The owner's textures and layout fields are shared, and the constructor writes the owner's hit
 * position.
 */
package com.brilezo.lock.object.functional;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.RectF;

import com.taltenia.text.TextLabel;
import com.taltenia.loader.TextureLoader;
import com.brilezo.lock.daemon.Task;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.music.DrawUtil;
import com.brilezo.lock.prefs.SceneCodeSettings;
import com.brilezo.lock.scene.LockViewController;
import com.brilezo.lock.sync.DownloadResultCallback;
import com.brilezo.lock.sync.TaskScheduler;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.GlRenderable;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.log.PackageUtils;
import com.telmerex.locker.api.dtd.app.AppPositionData;
import com.taltenia.Sprite;

import java.io.File;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

final class PopAppItem implements DownloadResultCallback
{
	final PopAppPanel owner;

	private String		packageName;
	private String		versionName;
	private String		appName, appUrl;
	/**
	 * True when the package manager finds packageName; it switches the button to the downed
	 * texture and stops it from being pressed.
	 */
	private boolean		installed;

	private Sprite		iconTexture, imageTexture1, imageTexture2;
	private String		iconUrl, imageUrl1, imageUrl2;
	private TextLabel	nameText, titleText, sizeText, introText;
	private boolean		pressed;
	/**
	 * Added to every drawn and hit-tested coordinate, so the whole card moves as one.
	 */
	private float			scrollX, scrollY;
	private float			alpha;

	private float				nameX, titleY, introY, titleHeight;
	private float				iconX, iconY, iconWidth, iconHeight;
	private float				nameTextX, nameTextY, textWidth;
	private float				sizeX, sizeY;
	private float				image1X, image1Y, image1Width, image1Height;
	private float				image2X, image2Y, image2Width, image2Height;
	/**
	 * When set, release removes this task from GlobalParam.mainPool.
	 */
	public Task	registration;
	private RectF	hitRect;

	public PopAppItem(PopAppPanel owner)
	{
		super();
		this.owner = owner;

		// Positions are design pixels times widthScale, offset by the owner's panel origin, so the
		// owner's panel fields must be set before an item is built.
		nameX = 26 * GlobalParam.widthScale + owner.panelX;
		titleY = 476 * GlobalParam.widthScale + owner.panelY;
		introY = 526 * GlobalParam.widthScale + owner.panelY;
		titleHeight = 50 * GlobalParam.widthScale;
		iconX = 26 * GlobalParam.widthScale + owner.panelX;
		iconY = 26 * GlobalParam.widthScale + owner.panelY;
		iconWidth = 94 * GlobalParam.widthScale;
		iconHeight = 94 * GlobalParam.widthScale;
		nameTextX = 146 * GlobalParam.widthScale + owner.panelX;
		nameTextY = 43 * GlobalParam.widthScale + owner.panelY;
		sizeX = 146 * GlobalParam.widthScale + owner.panelX;
		sizeY = 76 * GlobalParam.widthScale + owner.panelY;
		image1X = 0 * GlobalParam.widthScale + owner.panelX;
		image1Y = 146 * GlobalParam.widthScale + owner.panelY;
		image1Width = 182 * GlobalParam.widthScale;
		image1Height = 304 * GlobalParam.widthScale;
		textWidth = 192 * GlobalParam.widthScale;
		image2X = 182 * GlobalParam.widthScale + owner.panelX;
		image2Y = image1Y;
		image2Width = image1Width;
		image2Height = image1Height;
		float downButtonWidth = 205 * GlobalParam.widthScale;
		float downButtonHeight = 56 * GlobalParam.widthScale;
		// Centres the download button within the strip width and the bottom bar height. hitRect
		// keeps only the button size and is moved to hitX/hitY plus scroll in handleTouch. Example
		// at widthScale 1: stripWidth 394 and a 205-wide button give hitX 94.5.
		owner.hitX = (owner.stripWidth - downButtonWidth) / 2;
		owner.hitY = owner.bottomY + (owner.bottomHeight - downButtonHeight) / 2;
		hitRect = new RectF(0, 0, downButtonWidth, downButtonHeight);
	}

	final void refreshImages()
	{
		// Re-checks installation on each call, so the button changes to downed once the app is
		// installed while the card is showing.
		if (packageName != null)
		{
			PackageInfo info = PackageUtils
					.getPackageInfo(FLockerApp.appContext, packageName);
			installed = info != null;
		}
		// Textures load only when the cache directory exists and only into slots that are still
		// null, so repeated calls do not reload images already held.
		File cacheDir = FlockerUtils.getOrCreateDir("/DockLock_Full/PopAppImage/");
		if (cacheDir.exists())
		{
			if (iconUrl != null && iconTexture == null)
			{
				iconTexture = loadPopImage(cacheDir, iconUrl, 1);
			}
			if (imageUrl1 != null && imageTexture1 == null)
			{
				imageTexture1 = loadPopImage(cacheDir, imageUrl1, 2);
			}
			if (imageUrl2 != null && imageTexture2 == null)
			{
				imageTexture2 = loadPopImage(cacheDir, imageUrl2, 3);
			}
		}
	}

	/**
	 * Returns a texture when the cached file is complete and decodes. Otherwise it queues a
	 * download to the same path, tagged with job and the key packageName-job, and returns null so
	 * the image arrives later through onResult. The file name is the URL's last path segment, e.g.
	 * .../img/shot.png gives shot.png, and the temp name drops its last four characters, giving
	 * shot.tmp.
	 */
	private Sprite loadPopImage(File cacheDir, String imageUrl, int job)
	{
		Sprite texture = null;
		int pos = imageUrl.lastIndexOf("/");
		String name = imageUrl.substring(pos + 1);
		File file = new File(cacheDir, name);
		// a leftover .tmp file means the download did not finish
		File temp = new File(cacheDir, name.substring(0, name.length() - 4) + ".tmp");
		if (!file.exists() || temp.exists())
		{
			TaskScheduler.enqueueRequest(imageUrl, file.getAbsolutePath(), job, packageName
					+ "-" + job, this);
		}
		else
		{
			texture = TextureLoader.loadTexture(file.getAbsolutePath());
			// A file that exists but fails to decode is downloaded again over the same path.
			if (texture == null)
			{
				TaskScheduler.enqueueRequest(imageUrl, file.getAbsolutePath(), job, packageName
						+ "-" + job, this);
			}
		}
		return texture;
	}

	/**
	 * Must run before any text is drawn. Title and intro wrap at 312 design pixels, name and size
	 * at textWidth. Only the first two image URLs are used; with one entry imageUrl2 stays null
	 * and no second screenshot is drawn. It ends with refreshImages, which starts loading or
	 * downloading.
	 */
	final void bindData(AppPositionData appdata)
	{
		nameText = new TextLabel();
		nameText.setWrappedText(appdata.getAppName(),
				DrawUtil.createDefaultPaint(Color.BLACK, 18, false, false), textWidth);
		sizeText = new TextLabel();
		sizeText.setWrappedText(appdata.getAppSize(),
				DrawUtil.createDefaultPaint(Color.BLACK, 16, false, false), textWidth);
		titleText = new TextLabel();
		titleText.setWrappedText(appdata.getTitle(),
				DrawUtil.createDefaultPaint(Color.BLACK, 18, false, false),
				312 * GlobalParam.widthScale);
		introText = new TextLabel();
		introText.setWrappedText(appdata.getIntroduction(),
				DrawUtil.createDefaultPaint(0xCC000000, 16, false, false),
				312 * GlobalParam.widthScale);
		packageName = appdata.getPackageName();
		appName = appdata.getAppName();
		appUrl = appdata.getAppUrl();
		versionName = appdata.getVersionName();
		iconUrl = appdata.getIcon();
		List<String> images = appdata.getImages();
		if (images != null && images.size() > 0)
		{
			imageUrl1 = images.get(0);
			if (images.size() > 1)
			{
				imageUrl2 = images.get(1);
			}
		}
		refreshImages();
	}

	@SuppressLint("WrongCall")
	final void drawItem(GL10 gl, GlCanvas canvas)
	{
		// Skips drawing when the strip lies wholly more than half a screen left of zero, or starts
		// more than one and a half screens to the right.
		if (scrollX + owner.stripWidth < -GlobalParam.minScreenSize / 2
				|| scrollX > GlobalParam.minScreenSize + GlobalParam.minScreenSize / 2)
		{
			return;
		}
		// dist is how far the strip centre lies from the screen centre. Example: minScreenSize
		// 720, stripWidth 394 and scrollX 0 give slot 197, half 360, pos 197 and dist 163.
		int slot = owner.stripWidth / 2;
		int half = GlobalParam.minScreenSize / 2;
		float pos = scrollX + slot;
		float dist = Math.abs(pos - half);
		try
		{
			if (owner.panelOutTexture != null)
			{
				// Near the centre, a half-alpha filled rect is painted under the panel texture as
				// a backdrop.
				if (dist < slot)
				{
					alpha = 0.5f;
					canvas.setAlpha(alpha);
					canvas.drawFilledRect(gl, owner.panelX + scrollX, owner.panelX + scrollX
							+ owner.panelWidth, owner.panelY + scrollY, owner.panelY
							+ scrollY + owner.panelHeight);
				}
				canvas.drawTexture(gl, owner.panelOutTexture, owner.panelX + scrollX,
						owner.panelY + scrollY, owner.panelWidth, owner.panelHeight);
			}
			if (owner.panelBottomTexture != null)
			{
				canvas
						.drawTexture(gl, owner.panelBottomTexture, owner.bottomX + scrollX,
								owner.bottomY + scrollY, owner.bottomWidth,
								owner.bottomHeight, pressed ? 0.5f : 1);
			}
			// Installed apps show the downed image whatever pressed is; otherwise pressed picks
			// the selected image. The button is drawn centred in the bottom bar.
			GlRenderable buttonTexture = installed ? owner.downedTexture
					: (pressed ? owner.downSelectedTexture : owner.downTexture);
			float buttonLeft = owner.bottomX + scrollX;
			float buttonCenterLeft = owner.bottomWidth / 2 + buttonLeft;
			float buttonTop = owner.bottomY + scrollY;
			float buttonCenterTop = owner.bottomHeight / 2 + buttonTop;
			if (buttonTexture != null)
			{
				// render is called on a texture that is not loaded before its id is used.
				if (!buttonTexture.isLoaded())
					buttonTexture.render(gl);
				canvas.drawTextureAligned2(gl,
						buttonTexture.getTextureId(), buttonCenterLeft,
						buttonCenterTop, buttonTexture.getWidth(),
						buttonTexture.getHeight(), 3, 1);
			}
			if (titleText != null)
			{
				titleText.draw(gl, canvas, nameX + scrollX, titleY + scrollY + titleHeight / 2,
						6);
			}
			if (introText != null)
			{
				introText.draw(gl, canvas, nameX + scrollX, introY + scrollY,
						20);
			}
			if (iconTexture != null)
			{
				canvas.drawTexture(gl, iconTexture, iconX + scrollX, iconY + scrollY,
						iconWidth, iconHeight);
			}
			if (nameText != null)
			{
				nameText.draw(gl, canvas, nameTextX + scrollX, nameTextY + scrollY);
			}
			if (sizeText != null)
			{
				sizeText.draw(gl, canvas, sizeX + scrollX, sizeY + scrollY);
			}
			if (imageTexture1 != null)
			{
				canvas.drawTexture(gl, imageTexture1, image1X + scrollX, image1Y + scrollY,
						image1Width, image1Height);
				canvas.strokeRect(gl, image1X + scrollX, image1X + scrollX
						+ image1Width, image1Y + scrollY, image1Y + scrollY + image1Height,
						1, Color.BLACK);
			}
			if (imageTexture2 != null)
			{
				canvas.drawTexture(gl, imageTexture2, image2X + scrollX, image2Y + scrollY,
						image2Width, image2Height);
				canvas.strokeRect(gl, image2X + scrollX, image2X + scrollX
						+ image2Width, image2Y + scrollY, image2Y + scrollY + image2Height,
						1, Color.BLACK);
			}
		}
		catch (Exception e)
		{

		}
		// dim the panel the further it is from the screen centre
		if (dist >= slot)
		{
			alpha = 0.5f;
			canvas.setAlpha(alpha);
			canvas.drawFilledRect(gl, owner.panelX + scrollX, owner.panelX + scrollX
					+ owner.panelWidth, owner.panelY + scrollY, owner.panelY + scrollY
					+ owner.panelHeight);
		}
		else
		{
			// Inside slot, the first third stays undimmed; past it, alpha rises linearly and
			// reaches 0.5 at dist == slot, matching the branch above. Continuing the example:
			// subSlot 65, editSlot 132, alpha (163 - 65) / 264 ≈ 0.37.
			int subSlot = slot / 3;
			int editSlot = slot - subSlot;
			if (dist > subSlot)
			{
				alpha = (dist - subSlot) / (float) (2 * editSlot);
				canvas.setAlpha(alpha);
				canvas.drawFilledRect(gl, owner.panelX + scrollX, owner.panelX + scrollX
						+ owner.panelWidth, owner.panelY + scrollY, owner.panelY + scrollY
						+ owner.panelHeight);
			}
		}
	}

	/**
	 * Job 1 is the icon and jobs 2 and 3 are the screenshots, as queued by refreshImages. The old
	 * texture is released before it is replaced. Failed downloads and other job numbers change
	 * nothing, and a null load leaves the slot null, so refreshImages queues it again.
	 */
	@Override
	public final void onResult(boolean succeeded, int whatJob, String saveTo)
	{
		if (succeeded)
		{
			switch (whatJob)
			{
				case 1:
					if (iconTexture != null)
					{
						iconTexture.release();
					}
					iconTexture = TextureLoader.loadTexture(saveTo);
					break;
				case 2:
					if (imageTexture1 != null)
					{
						imageTexture1.release();
					}
					imageTexture1 = TextureLoader.loadTexture(saveTo);
					break;
				case 3:
					if (imageTexture2 != null)
					{
						imageTexture2.release();
					}
					imageTexture2 = TextureLoader.loadTexture(saveTo);
					break;
			}
		}
	}

	/**
	 * In the move-locked phase it places hitRect at the button and sets pressed if the gesture
	 * started on it. In the disabled phase it clears pressed and opens the app when it is not
	 * installed, the gesture was not a drag and the last point lies inside the button. Touch y is
	 * reduced by navBarHeight before testing. Returns the new pressed state.
	 */
	final boolean handleTouch(TouchTracker tracker)
	{
		if (tracker.isMoveLocked())
		{
			// hitRect is positioned only here, so the later disabled-phase test reuses this
			// position.
			hitRect.offsetTo(owner.hitX + scrollX, owner.hitY + scrollY);
			pressed = false;
			if (!installed
					&& hitRect.contains(tracker.getStartPos().x, tracker.getStartPos().y
							- GlobalParam.navBarHeight))
			{
				pressed = true;
			}
		}
		else if (tracker.isDisabled())
		{
			pressed = false;
			if (!installed
					&& !tracker.isDragging()
					&& hitRect.contains(tracker.getLastTouchPos().x, tracker
							.getLastTouchPos().y
							- GlobalParam.navBarHeight))
			{
				try
				{
					SceneCodeSettings store = new SceneCodeSettings(FLockerApp.appContext);
					// Code type 0 opens appUrl directly. Any other code passes the URL, name,
					// package and version to the lock view's overlay for that code.
					int code = SceneCodeSettings.getCodeType();
					if(code == 0)
					{
						PackageUtils.openUrl(FLockerApp.appContext, appUrl);
					}
					else
					{
						Intent intent = new Intent();
						intent.putExtra("openpopappurl", true);
						intent.putExtra("url", appUrl);
						intent.putExtra("appname", appName);
						intent.putExtra("packname", packageName);
						intent.putExtra("appvername", versionName);
						LockViewController.getInstance().showOverlay(code, intent);
					}
					store.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		return pressed;
	}

	/**
	 * Frees the three image textures and nulls them, so the next refreshImages loads them again
	 * from cache or queues downloads.
	 */
	final void releaseImages()
	{
		if (iconTexture != null)
		{
			iconTexture.release();
		}
		if (imageTexture1 != null)
		{
			imageTexture1.release();
		}
		if (imageTexture2 != null)
		{
			imageTexture2.release();
		}
		iconTexture = imageTexture1 = imageTexture2 = null;
	}

	/**
	 * Frees images and text labels and removes registration from the main pool if one is set.
	 * After this, drawItem draws only the backgrounds and the button.
	 */
	final void release()
	{
		releaseImages();
		if (nameText != null)
		{
			nameText.release();
		}
		nameText = null;
		if (titleText != null)
		{
			titleText.release();
		}
		titleText = null;
		if (introText != null)
		{
			introText.release();
			introText = null;
		}
		if (sizeText != null)
		{
			sizeText.release();
		}
		sizeText = null;
		if (registration != null)
		{
			if(GlobalParam.mainPool != null)GlobalParam.mainPool.removeTask(registration);
			registration = null;
		}
	}

}
