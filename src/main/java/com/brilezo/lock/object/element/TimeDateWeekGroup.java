/*
 * Shows a group of clock and date widgets on a GL canvas, keeping their values in step with the
 * system clock and outlining the group while it is touched. Loading reads a binary config into
 * text and icon elements plus align containers, then counts frames in loadState before onDraw
 * prepares and lays them out. The constructor registers for time broadcasts and 12/24-hour setting
 * changes, and releaseAll undoes both. Bounds are measured again through requestRefresh, which
 * runs a LayoutRunner on a lazily made worker pool, while needsLayout has onDraw call updateBounds
 * on the next frame.
 */
package com.brilezo.lock.object.element;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.text.format.Time;

import com.brilezo.lock.prefs.LockSettings;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.locker.object.json.TimeDateWeekContainerBean;
import com.telmerex.lib.locker.object.json.TimeDateWeekDiyEleExpBean;
import com.telmerex.lib.locker.object.json.TimeDateWeekDiyGroupBean;
import com.telmerex.lib.log.FileLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * 时间日期组
 */
@SuppressLint("WrongCall")
public final class TimeDateWeekGroup extends LockElement {
	/**
	 * requestRefresh adds one here for each request made while refreshing is set; onLayoutStart
	 * and reload reset it, and onInit starts a new pass when it is above zero and no pass is
	 * running.
	 */
	int pendingUpdates;                                                                     // 待处理的刷新次数
	boolean refreshing;                                                                     // 刷新任务是否正在执行
	Time currentTime = new Time();                                                          // 当前时间实例
	String fontName = null;                                                                 // 字体名称
	float scale = 1.0F;                                                                      // 缩放比例
	int colorIndex = -1;                                                                    // 颜色索引
	float spacing = 0.0F;                                                                   // 间距
	int gravity = -1;                                                                        // 对齐方式
    /**
     * Counted down once per drawn frame while positive; as it goes from 1 to 0, onDraw resumes the
     * hud of the edit scene if that scene is a LockScene.
     */
    int blinkCount;
	ArrayList<WidgetElement> elements;                                                      // 子元素列表
	ArrayList<AlignGroup> containers;                                                         // 容器列表
	boolean use12Hour;                                                                       // 是否使用12小时制
	/**
	 * Hour of the last Time rebuild; updateTimeValues makes a fresh Time when the current hour no
	 * longer matches it.
	 */
	private int lastHour;                                                                    // 上一小时
	private float anchorX;                                                                  // 锚点X坐标
	private float anchorY;                                                                  // 锚点Y坐标
	private int alignMode;                                                                  // 对齐模式
	private boolean pressed;                                                                // 按下状态
	private boolean wasPressed;                                                             // 是否被按下过
	private boolean touchEnabled;                                                           // 触摸是否启用
	private boolean needsLayout;                                                            // 是否需要布局
	private boolean needsReposition;                                                        // 是否需要重新定位
	/**
	 * Made on the first startRefresh and shut down and cleared in releaseAll.
	 */
	private com.brilezo.lock.daemon.DaemonPool refreshTask;                                  // 刷新任务
	/**
	 * onInit raises it while below 100 and updates the time values on every multiple of five;
	 * onPostDraw sets it to -1 so counting starts again.
	 */
	int refreshCounter;                                                                    // 刷新计数器
	private RectF bounds = new RectF();                                                     // 边界区域
	/**
	 * Created on first use inside requestRefresh.
	 */
	Object lock = null;                                                                     // 同步锁
	/**
	 * Frames onDraw still waits before its first layout: loadRootBin sets 50 while loading and 5
	 * afterwards. With 5, frames one to four only count down to 4, 3, 2 and 1, and the fifth
	 * reaches 0, lays out and draws.
	 */
	private byte loadState = 0;                                                            // 加载状态

	/**
	 * 时间变化广播接收器
	 */
	private BroadcastReceiver timeChangeReceiver = new ConfigReceiver(this);
	/**
	 * 时间格式监听器
	 */
	private TimeFormatObserver timeFormatObserver = null;

	public TimeDateWeekGroup(String name) {
		super(name);
		try {
			// The filter covers timezone, per-minute tick, manual time set and date change; a
			// failure here is only printed, so the group may then get no clock updates.
			IntentFilter filter = new IntentFilter("android.intent.action.TIMEZONE_CHANGED");
			filter.addAction("android.intent.action.TIME_TICK");
			filter.addAction("android.intent.action.TIME_SET");
			filter.addAction("android.intent.action.DATE_CHANGED");
			FLockerApp.appContext.registerReceiver(this.timeChangeReceiver, filter);
			// 注册时间格式监听器
			this.timeFormatObserver = new TimeFormatObserver(this, new Handler(Looper.getMainLooper()));
			FLockerApp.appContext.getContentResolver().registerContentObserver(Settings.System.getUriFor("time_12_24"), false, this.timeFormatObserver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按编号查找子元素
	 */
	WidgetElement findElementById(int id) {
		// Linear search that returns the first match when ids repeat, and null when none matches
		// or nothing is loaded yet.
		if (this.elements != null) {
			for (WidgetElement element : this.elements) {
				if (element.id == id) {
					return element;
				}
			}
		}
		return null;
	}

	/**
	 * 按编号查找容器
	 */
	AlignGroup findContainerById(int id) {
		// Same search over containers by groupId, with the same first-match and null behaviour.
		if (this.containers != null) {
			for (AlignGroup container : this.containers) {
				if (container.groupId == id) {
					return container;
				}
			}
		}
		return null;
	}

	/**
	 * 布局所有子元素
	 */
	final void layoutElements() {
		// Expects elements to be non-null. A sized element gets its position scaled from its base
		// coordinates, for example baseX 40 at scale 1.5 gives posX 60, unless that axis is
		// aligned or the position is fixed; an element with zero width or height is measured
		// instead.
		Iterator<WidgetElement> iterator = this.elements.iterator();
		while (iterator.hasNext()) {
			WidgetElement element = iterator.next();
			if (element.width != 0.0F && element.height != 0.0F) {
				if ((!element.alignX) && (!element.positionFixed)) {
					element.posX = (element.baseX * this.scale);
				}
				if ((!element.alignY) && (!element.positionFixed)) {
					element.posY = (element.baseY * this.scale);
				}
			} else {
				element.measure();
			}
		}
		if (this.containers != null) {
			for (Iterator<AlignGroup> containerIterator = this.containers.iterator(); containerIterator.hasNext(); ) {
				AlignGroup container = containerIterator.next();
				// Containers follow the same rule without the fixed check; an unsized container
				// lays out its children instead.
				if (container.contentWidth != 0.0F && container.contentHeight != 0.0F) {
					if (!container.alignX) {
						container.posX = (container.baseX * this.scale);
					}
					if (!container.alignY) {
						container.posY = (container.baseY * this.scale);
					}
				} else {
					container.layoutChildren();
				}
			}
		}
	}

	/**
	 * 从屏幕锁设置加载配置
	 */
	final void loadSettings() {
		// Every value is read for this object's type, and the settings object is closed once all
		// five are taken.
		LockSettings settings = new LockSettings();
		this.fontName = settings.getTimeFontName(this.getObjType());
		this.colorIndex = settings.getTimeFontColor(this.getObjType());
		this.scale = settings.getTimeFontZoom(this.getObjType());
		this.gravity = settings.getTimeFontLightColor(this.getObjType());
		this.spacing = settings.getTimeFontLightSize(this.getObjType());
		settings.close();
	}

	/**
	 * 加载二进制配置文件
	 */
	private void loadRootBin(String bin) {
		this.setBinFile(bin);
		try {
			// Set before loading so onDraw keeps waiting; if an exception is thrown below, it
			// stays at 50.
			this.loadState = 50;
			TimeDateWeekDiyGroupBean bean = this.loadBin(TimeDateWeekDiyGroupBean.class);
			if (bean != null) {
				this.applyBean(bean);

				// Bean sizes are multiplied by the screen density to get pixels.
				this.setWidth(bean.getWidth() * this.getDensity());
				this.setHeight(bean.getHeight() * this.getDensity());
				this.onTransformChanged();
				this.loadSettings();
				this.use12Hour = (!DateFormat.is24HourFormat(FLockerApp.appContext));
				List<TimeDateWeekDiyEleExpBean> elementBeans = bean.getmEleList();
				elements = new ArrayList<WidgetElement>(4);

				WidgetElement element;
				// 加载容器
				if(bean.getmContainerList() != null){
					containers = new ArrayList<AlignGroup>(bean.getmContainerList().size());
					Iterator<TimeDateWeekContainerBean> iterator = bean.getmContainerList().iterator();
					while (iterator.hasNext()) {
						TimeDateWeekContainerBean containerBean = iterator.next();
						// Each container bean is converted and then destroyed; the list is then
						// cleared on the bean even when it was null.
						AlignGroup container = new AlignGroup(this, (byte) 0);
						this.containers.add(container);
						container.loadConfig(containerBean);
						containerBean.onDestroy();
					}
				}
				bean.setmContainerList(null);

				// 加载子元素
				for (int j = 0; j < elementBeans.size(); ++j) {
					element = null;
					TimeDateWeekDiyEleExpBean elementBean = elementBeans.get(j);
					// Type codes 1 to 6 and 10 become text elements and 9 an icon; any other code
					// is skipped, but its bean is still destroyed below.
					switch (elementBean.getType()) {
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
						case 6:
						case 10:
							element = new TextElement(this, (byte) 0);
							element.loadConfig(elementBeans.get(j));
							break;
						case 9:
							element = new IconElement(this, (byte) 0);
							element.loadConfig(elementBeans.get(j));
							break;
					}
					if (element != null) {
						this.elements.add(element);
					}
					elementBeans.get(j).onDestroy();
				}
				if (elementBeans != null) {
					elementBeans.clear();
				}
				// Runs after the element loop, so every element is already in the list when
				// containers resolve their children.
				if(containers != null){
					Iterator<AlignGroup> iterator = containers.iterator();
					while (iterator.hasNext()) 
						iterator.next().resolveChildren();
				}
				this.onInit();
				bean.setmEleList(null);
				// Fills the initial clock values right after the elements exist.
				this.updateTimeValues();
			}
			// Reached also when the bean is null, so onDraw still counts five frames.
			this.loadState = 5;
		} catch (Exception e) {
			// On failure the state stays 50 and the lists may be partly filled.
			FileLogger.logError("loadRootBin failed,type:" + getObjType());
			FileLogger.logError("loadRootBin failed,name:" + this.getName());
			FileLogger.logError("loadRootBin failed, bin:" + getBinFile());
			FileLogger.logError("loadRootBin failed to runLoad MEleTimeDateWeekGroup");
			FileLogger.error(e);
		}
	}

	private boolean containsPoint(float x, float y) {
		return this.bounds.contains(x, y);
	}

	/**
	 * 更新时间相关的显示值
	 */
	void updateTimeValues() {
		// currentTime starts as a field value, so the first call rebuilds only when the hour
		// differs from lastHour, which starts at 0.
		if ((this.currentTime == null) || (this.lastHour != this.currentTime.hour)) {
			this.currentTime = null;
			this.currentTime = new Time();
			this.currentTime.setToNow();
			this.lastHour = this.currentTime.hour;
		}
		this.currentTime.setToNow();
		int hour = this.currentTime.hour;
		int minute = this.currentTime.minute;
		int weekDay = this.currentTime.weekDay;
		int year = this.currentTime.year;
		// Time counts months from 0, so adding one gives 1 to 12.
		int month = 1 + this.currentTime.month;
		int monthDay = this.currentTime.monthDay;

		// Each element is set only when its value differs, so unchanged fields are not updated
		// again.
		for (int index = 0; index < this.elements.size(); ++index) {
			WidgetElement element = this.elements.get(index);
			switch (element.type) {
				case 1:
					TextElement hourElement = (TextElement) element;
					if (this.use12Hour) {
						// 12-hour mapping: 13 becomes 1, 0 becomes 12, and 1 to 12 stay as they
						// are.
						if (hour > 12) {
							if (hour - 12 != hourElement.value) {
								hourElement.setValue(hour - 12);
							}
						} else {
							if (hour == 0) {
								if (hourElement.value != 12)
									hourElement.setValue(12);
							} else {
								if (hourElement.value != hour)
									hourElement.setValue(hour);
							}
						}
					} else {
						if (hourElement.value != hour) {
							hourElement.setValue(hour);
						}
					}
					break;
				case 2:
					TextElement minuteElement = (TextElement) element;
					if (minuteElement.value != minute) {
						minuteElement.setValue(minute);
					}
					break;
				case 3:
					TextElement dayElement = (TextElement) element;
					if (dayElement.value != monthDay) {
						dayElement.setValue(monthDay);
					}
					break;
				case 4:
					TextElement monthElement = (TextElement) element;
					if (monthElement.value != month) {
						monthElement.setValue(month);
					}
					break;
				case 5:
					TextElement yearElement = (TextElement) element;
					if (yearElement.value != year) {
						yearElement.setValue(year);
					}
					break;
				case 6:
					TextElement weekElement = (TextElement) element;
					// Time.weekDay runs 0 to 6, with 0 for Sunday.
					if (weekElement.value != weekDay) {
						weekElement.setValue(weekDay);
					}
					break;
				case 10:
					// Gives 0 before noon and 1 from noon on; in 24-hour mode this element keeps
					// its old value.
					if (this.use12Hour) {
						TextElement amPmElement = (TextElement) element;
						int amPm = hour < 12 ? 0 : 1;
						if (amPmElement.value != amPm) {
							amPmElement.setValue(amPm);
						}
					}
					break;
			}
		}
	}

	/**
	 * 更新边界区域
	 */
	final void updateBounds() {
		if (this.elements != null) {
			// Large starting values are replaced by the first sized element.
			float minX = 100000000.0F;
			float minY = 100000000.0F;
			float maxX = -1.0E9F;
			float maxY = -100000000.0F;
			for (Iterator<WidgetElement> iterator = this.elements.iterator(); iterator.hasNext(); ) {
				WidgetElement element = iterator.next();
				// An unsized element, except an AM/PM element in 24-hour mode, stops the measure:
				// it is marked dirty and needsLayout makes the next frame try again, leaving the
				// bounds as they were.
				if (element.width != 0.0F && element.height != 0.0F) {
					if (minX > getOffsetX() + element.getLeft()) {
						minX = getOffsetX() + element.getLeft();
					}
					if (maxX < getOffsetX() + element.getLeft() + element.width) {
						maxX = getOffsetX() + element.getLeft() + element.width;
					}
					if (minY > getOffsetY() + element.getTop()) {
						minY = getOffsetY() + element.getTop();
					}
					if (maxY < getOffsetY() + element.getTop() + element.height) {
						maxY = getOffsetY() + element.getTop() + element.height;
					}
				} else {
					// 24小时制下上午/下午元素不显示，跳过
					if ((!this.use12Hour) && (element.type == 10))
						continue;
					element.dirty = true;
					this.needsLayout = true;
					return;
				}
			}
			this.bounds.left = minX;
			this.bounds.top = minY;
			// Equals maxX and maxY, since minX and minY are subtracted and then added back.
			this.bounds.right = (maxX - minX + this.bounds.left);
			this.bounds.bottom = (maxY - minY + this.bounds.top);

			// Done once after onLoadStart: for example, if the anchored point is (100, 200) and
			// bounds start at (80, 150), the group moves by (20, 50).
			if (this.needsReposition) {
				PointF point = this.computeAnchoredPoint(this.anchorX, this.anchorY, this.alignMode, this.bounds.width(), this.bounds.height());
				this.move(point.x - this.bounds.left, point.y - this.bounds.top);
				this.needsReposition = false;
			}
			// Keeps left and top in step with the offsets after a move or a new measure.
			this.onTransformChanged();
		}
	}

	private void startRefresh() {
		if (this.refreshTask == null) {
			this.refreshTask = new com.brilezo.lock.daemon.DaemonPool(1, 12);
		}
		// Each call queues a new LayoutRunner for this group.
		this.refreshTask.submit(null, null, new LayoutRunner(this));
	}

	@Override
	public final void onInit() {
		try {
			if (this.elements != null) {
				// Picks up refreshes counted while a pass was running; any exception here is
				// ignored.
				if ((this.pendingUpdates > 0) && (!this.refreshing)) {
					this.startRefresh();
				}
				if ((this.refreshCounter) < 100) {
					++this.refreshCounter;
					if (this.refreshCounter % 5 == 0) {
						this.updateTimeValues();
					}
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public final void move(float dx, float dy) {
		// The override keeps left and top matching the offsets after each move.
		super.move(dx, dy);
		this.onTransformChanged();
	}

	public final void reload(String binFile) {
		// The last position becomes the offset before the elements are rebuilt.
		float lastX = this.getLastX();
		float lastY = this.getLastY();
		this.setOffsetX(lastX);
		this.setOffsetY(lastY);

		this.pendingUpdates = 0;
		this.bounds = new RectF();

		try {
			if (this.elements != null) {
				for (int i = 0; i < this.elements.size(); ++i) {
					this.elements.get(i).release();
				}
				this.elements = null;
			}
			if (this.containers != null) {
				Iterator<AlignGroup> iterator = this.containers.iterator();
				while (iterator.hasNext()) {
					AlignGroup container = iterator.next();
					container.release();
				}
				this.containers = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Kept across loading and onDetach and then restored, so a repositioning that was asked
		// for still happens after the reload.
		boolean reposition = this.needsReposition;
		this.loadRootBin(binFile);
		this.onDetach();
		this.needsReposition = reposition;
		this.requestRefresh();
	}

	@Override
	public final void onLoad(GL10 gl10) {
		super.onLoad(gl10);
		// Loading starts once the base element has loaded with the GL context.
		this.loadRootBin(this.getBinFile());
	}

    @Override
    public final void onDraw(GL10 gl, GlCanvas glCanvas) {
        super.onDraw(gl, glCanvas);
        try {
            // 加载后延迟若干帧再初始化并布局
            if (loadState > 0) {
                // Drawing is skipped until the countdown reaches zero; the zero frame prepares,
                // lays out and marks every element dirty, then draws.
                if (--loadState == 0) {
                    try {
                        for (int i = 0; i < this.elements.size(); ++i) {
                            this.elements.get(i).prepare();
                        }
                        this.layoutElements();
                        for (Iterator<WidgetElement> iterator = this.elements.iterator(); iterator.hasNext(); ) {
                            iterator.next().dirty = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    return;
                }
            }
            if (this.elements != null) {
                for (int j = 0; j < this.elements.size(); ++j) {
                    this.elements.get(j).draw(gl, glCanvas);
                }
            }
            // 计数归零前通知编辑场景刷新
            if (blinkCount > 0) {
                // Runs only on the frame where the count goes from 1 to 0; errors from the scene
                // lookup are printed.
                if (blinkCount == 1) {
                    try {
                        if ((com.brilezo.lock.scene.LockViewController.getInstance().editController != null)
                                && ((com.brilezo.lock.scene.LockViewController.getInstance().editController instanceof com.brilezo.lock.scene.LockScene))) {
                            com.brilezo.lock.scene.LockScene lockScene = (com.brilezo.lock.scene.LockScene) com.brilezo.lock.scene.LockViewController.getInstance().editController;
                            if (lockScene.hud != null) {
                                lockScene.hud.onResume();
                            }
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
                blinkCount--;
            }
            if (this.isReady() && ((this.pressed) || (this.wasPressed))) {
                // The fill color depends on whether the touch is still down, and the outline is
                // two density units wide.
                glCanvas.fillRect(gl, this.bounds, this.pressed ? 704643072 : 721420287);
                RectF rectF = this.bounds;
                float strokeWidth = 2.0F * this.getDensity();
                glCanvas.strokeRect(gl, rectF.left, rectF.right, rectF.bottom, rectF.top, strokeWidth,
                        -2130706433);
            }
            // Cleared before updateBounds, which may set it again when an element is still
            // unsized, so measuring repeats each frame until all are sized.
            if (this.needsLayout) {
                this.needsLayout = false;
                this.updateBounds();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	@Override
	public final boolean onTouch(TouchTracker touchState) {
		boolean result = false;
		if (isReady()) {
			if (touchState.isMoveLocked()) {
				this.wasPressed = false;
				this.pressed = this.containsPoint(touchState.getStartPos().x, touchState.getStartPos().y);
				this.setControlsVisible(this.pressed);
				result = this.pressed;
			} else {
				if ((touchState.isDisabled()) && (this.pressed)) {
					if (this.touchEnabled) {
						this.wasPressed = this.pressed;
					}
					this.pressed = false;
					if ((!touchState.isDragging()) && (this.containsPoint(touchState.getLastTouchPos().x, touchState.getLastTouchPos().y))) {
						return true;
					}
				}
				result = this.pressed;
			}
		}
		return result;
	}

	@Override
	public final void onTransformChanged() {
		super.onTransformChanged();
		// Left and top always track the current offsets.
		this.setLeft(this.getOffsetX());
		this.setTop(this.getOffsetY());
	}
	
	@Override
	public final void onShow() {
		super.onShow();
	}

	@Override
	public final void onPostDraw() {
		// Reads the 12/24-hour setting again; with the counter at -1, the next onInit raises it to
		// 0, a multiple of five, so the values update at once.
		this.use12Hour = (!DateFormat.is24HourFormat(FLockerApp.appContext));
		this.refreshCounter = -1;
	}

	public final void onLoadStart() {
		// Has the next updateBounds move the group to its anchored point.
		this.needsReposition = true;
	}

	public final void setAnchorX(float anchorX) {
		this.anchorX = anchorX;
	}

	public final void setAnchorY(float anchorY) {
		this.anchorY = anchorY;
	}

	@Override
	public final void releaseAll() {
		super.releaseAll();
		try {
			int i;
			if (this.elements != null) {
				i = 0;
				while (i < this.elements.size()) {
					this.elements.get(i).release();
					++i;
				}
				this.elements = null;
			}
			if (this.containers != null) {
				Iterator<AlignGroup> iterator = this.containers.iterator();
				while (iterator.hasNext()) {
					AlignGroup container = iterator.next();
					container.release();
				}
				this.containers = null;
			}
			try {
				FLockerApp.appContext.unregisterReceiver(this.timeChangeReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
			FLockerApp.appContext.getContentResolver().unregisterContentObserver(this.timeFormatObserver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (this.refreshTask != null) {
				this.refreshTask.shutdown();
				this.refreshTask = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void setAlignMode() {
		// Sets the align mode that updateBounds passes to computeAnchoredPoint.
		this.alignMode = 3;
	}

	/** Has the bounds measured again on the next frame (after a layout pass). */
	final void refresh() {
		this.needsLayout = true;
	}

	/** LayoutRunner calls this as a pass starts: the pass covers every refresh asked for so far. */
	static void onLayoutStart(TimeDateWeekGroup group) {
		group.pendingUpdates = 0;
	}

	/** LayoutRunner calls this as a pass ends: the bounds are measured again on the next frame. */
	static void onLayoutEnd(TimeDateWeekGroup group) {
		group.refresh();
	}

	/** True once the screen density this group scales by is known. */
	final boolean isScaleReady() {
		return this.getDensity() > 0;
	}

	public final RectF getBounds() {
		return this.bounds;
	}

	public final synchronized void requestRefresh() {
		// Both this method's monitor and the lock object guard the check and the count.
		if (this.lock == null) {
			this.lock = new Object();
		}
		synchronized (this.lock) {
			// 刷新进行中时只记录次数，稍后再执行
			if (!this.refreshing) {
				startRefresh();
			} else {
				pendingUpdates++;
			}
		}
	}
}
