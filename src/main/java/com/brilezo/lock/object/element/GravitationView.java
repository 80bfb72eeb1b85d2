/*
 * Builds one ElementAnimator per layer of a GravitationBean and steps those animators from
 * accelerometer input. onLoad fills the particle list and sets fixed base values; setHost, onInit
 * and the lifecycle callbacks each walk the list and call a different animator step.
 * SensorListener writes clamped tilt readings, the upright flag and rotationAngle into this
 * object's package-private fields, and calls onLoadStart on each accepted change. onLoadStart sets
 * sensorActive until releaseGravitationRes or resetParticles clears it. onDetach and onPostDraw
 * register that listener at game rate, and onShow unregisters it.
 */
package com.brilezo.lock.object.element;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.brilezo.lock.scene.LockSceneMode;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.locker.object.json.GravitationBean;
import com.telmerex.lib.log.FileLogger;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public final class GravitationView extends LockElement {
	LockSceneMode host;

	float baseAngle;

	/**
	 * Written only by SensorListener from tiltY and upright; it ranges from 0 to 180 when upright
	 * and from 180 to 360 otherwise.
	 */
	float rotationAngle;

	float baseSpeed;

	boolean upright;

	/**
	 * tiltZ, tiltX and tiltY hold the last accepted accelerometer value for each axis, clamped to
	 * [-10, 10] and starting at 0.
	 */
	float tiltZ;

	float tiltX;

	float tiltY;

	float offsetX5;

	float offsetY5;

	/**
	 * Set by onLoadStart and cleared by resetParticles or releaseGravitationRes; while it is set,
	 * SensorListener accepts axis changes above 0.1 instead of only those above 0.2.
	 */
	boolean sensorActive;

	private Sensor accelerometer;

	private SensorManager sensorManager;

	private List<ElementAnimator> particles;

	/**
	 * The sensor manager, the accelerometer and the particle list are created only when
	 * FLockerApp.appContext is non-null; otherwise they stay null, and the registering and
	 * list-walking methods skip their work.
	 */
	public GravitationView(final String tmpName) {
		super(tmpName);
		if (FLockerApp.appContext != null) {
			sensorManager = (SensorManager) FLockerApp.appContext
					.getSystemService(Context.SENSOR_SERVICE);
			accelerometer = sensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			particles = new ArrayList<ElementAnimator>();
		}
	}

	private SensorEventListener sensorListener = new SensorListener(this);

	/**
	 * Runs on each accepted sensor change: it marks the sensor active, then has every non-null
	 * animator recompute its targets. Any exception is swallowed without logging.
	 */
	final synchronized void onLoadStart() {
		try {
			sensorActive = true;
			if (particles != null && particles.size() > 0) {
				for (ElementAnimator animator : particles) {
					if (animator != null) {
						animator.computeTargets();
					}
				}
			}
		} catch (Exception e) {
		}

	}

	/** Called by an animator after its last step: the listener returns to the coarser threshold. */
	final void releaseGravitationRes() {
		sensorActive = false;
	}

	/**
	 * Clears sensorActive, then for each animator applies positions, recomputes targets and moves
	 * to them, in that order; exceptions are printed.
	 */
	private void resetParticles() {
		try {
			sensorActive = false;
			if (particles != null && particles.size() > 0) {
				for (ElementAnimator animator : particles) {
					if (animator != null) {
						animator.applyPositions();
						animator.computeTargets();
						animator.moveToTargets();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onInit() {
		try {
			if (particles != null && particles.size() > 0) {
				for (ElementAnimator animator : particles) {
					if (animator != null) {
						animator.animate();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void setHost(final LockSceneMode scene) {
		try {
			host = scene;
			if (particles != null && particles.size() > 0) {
				for (ElementAnimator animator : particles) {
					if (animator != null) {
						animator.collectElements();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onLoad(final GL10 params) {
		try {
			GravitationBean bean = loadBin(GravitationBean.class);
			if (bean != null) {
				int layerSize = bean.getmLayer().length;
				for (int i = 0; i < layerSize; i++) {
					Integer[] types = bean.getmTypeList().get(i);
					Integer[] idList = bean.getmIdList().get(i);
					ElementAnimator animator = new ElementAnimator(this);
					animator.scaleX = bean.getmRadiusX()[i] * getDensity();
					animator.scaleY = bean.getmRadiusY()[i] * getSizeUnit();
					animator.xDirection = bean.getmDirX()[i];
					animator.yDirection = bean.getmDirY()[i];
					animator.setTypes(types);
					animator.setIndexes(idList);
					particles.add(animator);
				}

				applyBean(bean);
				baseAngle = 135.0F;
				baseSpeed = 75.0F;
				offsetX5 = 0.0F;
				offsetY5 = 5.0F;

				bean.onDestroy();
			}
		} catch (Exception e) {
			FileLogger.logError("loadRootBin failed," + "type:" + getObjType());
			FileLogger.logError("loadRootBin failed," + "name:" + getName());
			FileLogger.logError("loadRootBin failed, bin:" + getBinFile());
			FileLogger.logError("loadRootBin failed to runLoad MGravitation");
			FileLogger.error(e);
		}
	}

	@Override
	public final void onDraw(final GL10 gl, final GlCanvas canvas) {

	}

	@Override
	public final boolean onTouch(final TouchTracker tracker) {
		return super.onTouch(tracker);
	}

	@Override
	public final void onTransformChanged() {
	}

	@Override
	public final void onDetach() {
		if (sensorManager != null) {
			sensorManager.registerListener(sensorListener, accelerometer,
					SensorManager.SENSOR_DELAY_GAME);
		}
		resetParticles();
	}

	@Override
	public final void onShow() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(sensorListener);
		}
	}

	@Override
	public final void onPostDraw() {
		if (sensorManager != null) {
			sensorManager.registerListener(sensorListener, accelerometer,
					SensorManager.SENSOR_DELAY_GAME);
		}
		resetParticles();
	}

	@Override
	public final void releaseAll() {
		try {
			if (particles != null && particles.size() > 0) {
				for (ElementAnimator animator : particles) {
					if (animator != null) {
						animator.release();
					}
				}
				particles.clear();
				particles = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
