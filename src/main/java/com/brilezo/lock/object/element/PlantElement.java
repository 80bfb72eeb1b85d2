package com.brilezo.lock.object.element;

import android.annotation.SuppressLint;

import com.taltenia.sprite.anim.Sprite;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.prefs.PlantPrefs;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.locker.object.json.BaseDecorationElementBean;
import com.telmerex.lib.locker.object.json.PlantBean;
import com.telmerex.lib.log.FileLogger;

import java.util.Date;

import javax.microedition.khronos.opengles.GL10;

@SuppressLint("WrongCall")
public final class PlantElement extends DecorationElement {

    private boolean clicked;
    private int clickLimit;
    private String wateringName;
    private int level;
    private int stage;
    private Sprite wateringSprite;
    private boolean growing;
    private boolean levelRaised;

    public PlantElement(String name) {
        super(name);
    }

    /**
     * Stamps the watering time, starts the watering animation and advances the count. When the
     * count reaches clickLimit it resets to 0 and the level rises, but only while level + 1 stays
     * below half the frame count, because each level uses two frames. Example: 8 frames allow
     * levels 0 to 3. At the top level levelRaised keeps its previous value.
     */
    private void growPlant(float x, float y, PlantPrefs plantPrefs) {
        plantPrefs.setLastWaterTime(System.currentTimeMillis());
        growing = true;
        if (wateringSprite != null) {
			wateringSprite.setPosition(x, y);
		}
        stage = plantPrefs.getWaterCount() + 1;
        if (stage >= clickLimit) {
            plantPrefs.setWaterCount(0);
            int currentLevel = plantPrefs.getLevel();
            if (currentLevel + 1 < spriteNode.getFrameCount() / 2) {
                levelRaised = true;
                plantPrefs.setLevel(currentLevel + 1);
                currentLevel++;
                level = currentLevel;
            }
        } else {
            plantPrefs.setWaterCount(stage);
            levelRaised = false;
        }
    }

    @Override
    protected final void loadFromBean(BaseDecorationElementBean baseDecorationElementBean) {
		try {
			super.loadFromBean(baseDecorationElementBean);
			if (baseDecorationElementBean instanceof PlantBean) {
				PlantBean plantBean = (PlantBean) baseDecorationElementBean;
				clickLimit = plantBean.getClickCount();
				wateringName = plantBean.getPlantWateringName();
				PlantPrefs plantPrefs = new PlantPrefs(FLockerApp.appContext, positiveFileName);
				level = plantPrefs.getLevel();
				stage = plantPrefs.getWaterCount();
				plantPrefs.flush();
				if (spriteNode != null) {
					spriteNode.setFrame(level * 2);
				}
				if (wateringSprite == null) {
					wateringSprite = loadSound(wateringName);
				}
			}
		} catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onLoad(GL10 gl) {
        // Bean state is applied before the plant fields, and the bean is destroyed afterwards.
        // Failures are logged, not rethrown.
        super.onLoad(gl);
		try {
			PlantBean plantBean = loadBin(PlantBean.class);
			if (plantBean != null) {
				loadBeanState(plantBean);
				loadFromBean(plantBean);
				plantBean.onDestroy();
			}
		} catch (Exception e) {
            FileLogger.logError("loadRootBin failed,type:" + getObjType());
            FileLogger.logError("loadRootBin failed,name:" + getName());
			FileLogger.logError("loadRootBin failed, bin:" + getBinFile());
			FileLogger.logError("loadRootBin failed to runLoad MElePlant");
            FileLogger.error(e);
		}
    }

    @Override
    public final void onDraw(GL10 gl, GlCanvas glCanvas) {
		try {
			if (spriteNode != null) {
				if (isReady()) {
					spriteNode.setAlpha(getAlpha());
				} else {
					spriteNode.setAlpha(1.0f);
				}
				spriteNode.drawAt(gl, glCanvas, getOffsetX(), getOffsetY());
				spriteNode.update();
			}
			if (growing && wateringSprite != null) {
				if (wateringSprite.isFinished()) {
					growing = false;
					wateringSprite.setTick(0);
				} else {
					wateringSprite.draw(gl, glCanvas);
					wateringSprite.update();
				}
			}
			// Once the click frame set in onTouch finishes, step back one frame. After a level-up,
			// jump to the new level's even frame and recompute bounds.
			if (clicked && spriteNode.isFinished()) {
				clicked = false;
				spriteNode.setFrame(spriteNode.getFrame() - 1);
				if (levelRaised) {
					spriteNode.setFrame(level * 2);
					onTransformChanged();
				}
			}
		} catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final boolean onTouch(TouchTracker touchTracker) {
        boolean superTouch = super.onTouch(touchTracker);
        if (superTouch) {
            // Only a released tap that was not a drag counts, outside the ready state and with no
            // watering animation running.
            if (!isReady() && !growing && touchTracker.isDisabled() && !touchTracker.isDragging()) {
                float x = touchTracker.getStartPos().x;
                float y = touchTracker.getStartPos().y;
				try {
					if (!clicked) {
						clicked = true;
						if (spriteNode != null) {
							spriteNode.setFrame(spriteNode.getFrame() + 1);
							spriteNode.setTick(0);
						}
					}
					PlantPrefs plantPrefs = new PlantPrefs(FLockerApp.appContext, this.positiveFileName);
					Date date = new Date(System.currentTimeMillis());
					Date date1 = new Date(plantPrefs.getLastWaterTime());
					// A different year, month or day of the month always counts as a new watering.
					if (date.getYear() != date1.getYear() || date.getMonth() != date1.getMonth() || date.getDate() != date1.getDate()) {
						growPlant(x, y, plantPrefs);
					} else {
						// On the same day, only a morning watering followed by an afternoon one counts.
						boolean latestAM = date1.getHours() - 12 < 0;
						// Hours 0 to 11 count as morning. Example: last watering at 11:59 and a
						// tap at 12:00 grows the plant; two morning or two afternoon taps do not.
						boolean currentAM = date.getHours() - 12 < 0;
						if (!latestAM || currentAM) {
						} else {
							growPlant(x, y, plantPrefs);
						}
					}
					plantPrefs.flush();
				} catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs for every qualifying tap, whether or not the watering counted.
                super.performAction();
            }
        }
        return superTouch;
    }

    @Override
    public final void onTransformChanged() {
        // Width and height are scaled by density only after GlobalParam is initialised. Bounds
        // hang from the offset at bottom centre, using the unscaled sprite size. Example: a 100x80
        // sprite at (200, 500) gives left 150 and top 420.
        // The decoration's own pass sets the touch bounds that its hit test reads.
        super.onTransformChanged();
        if (spriteNode != null) {
            spriteNode.setPosition(getOffsetX(), getOffsetY());
            float width = spriteNode.getWidth();
            float height = spriteNode.getHeight();
            if (GlobalParam.hasInit) {
                width *= getDensity();
                height *= getDensity();
            }
            setWidth(width);
            setHeight(height);
            float halfWidth = spriteNode.getWidth()/2;
            float height1 = spriteNode.getHeight();
            setLeft(getOffsetX()- halfWidth);
            setTop(getOffsetY() - height1);
        }
    }

    @Override
    public final void releaseAll() {
        super.releaseAll();
        if (wateringSprite != null) {
			wateringSprite.release();
		}
        wateringSprite = null;
    }
}
