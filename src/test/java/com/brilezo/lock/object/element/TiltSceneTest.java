package com.brilezo.lock.object.element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.brilezo.lock.Wait;
import com.brilezo.lock.object.functional.SideBarFunctionsTest;
import com.brilezo.lock.scene.LockSceneMode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/**
 * The store's scene 1019, downloaded and applied: its gravitation (type 9602) moves a picture and
 * a frame animation (9603) as the phone tilts, and the animation shows the frame of the tilt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TiltSceneTest {

    @After
    public void stopLockScreen() {
        SideBarFunctionsTest.endProcess();
    }

    private static void tilt(SensorManager sensors, Sensor accelerometer, float x) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {x, 0, 9.8f}).setTimestamp(System.nanoTime()).build());
    }

    private static int frame(GravitationAnimScene anim) {
        return ((com.taltenia.sprite.anim.Sprite) ReflectionHelpers.getField(anim, "animation")).getFrame();
    }

    @Test
    public void tiltingThePhoneMovesTheElementsAndPicksTheFrame() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device has an accelerometer.
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);

        LockSceneMode scene = SideBarFunctionsTest.showStoreScene(app, 1019);
        LockElement picture = scene.findElementByTypeAndId(1000, 3);
        GravitationAnimScene anim = (GravitationAnimScene) scene.findElementByType(9603);
        float pictureX = picture.getOffsetX();
        float animX = anim.getOffsetX();
        // Its animation has a frame of its own colour for each of five tilts.
        int frames = ((com.taltenia.sprite.anim.Sprite) ReflectionHelpers.getField(anim, "animation")).getFrameCount();
        assertEquals(5, frames);

        // Tilted to the right as far as it goes: both move right by their radius (30), the
        // animation turns to its last frame.
        float radius = 30 * picture.getDensity();
        tilt(sensors, accelerometer, 8);
        Wait.waitUntil(() -> Math.abs(picture.getOffsetX() - (pictureX + radius)) < 0.5f
                && Math.abs(anim.getOffsetX() - (animX + radius)) < 0.5f && frame(anim) == frames - 1);

        // And to the left: they move as far left, the animation back to its first frame.
        tilt(sensors, accelerometer, -8);
        Wait.waitUntil(() -> Math.abs(picture.getOffsetX() - (pictureX - radius)) < 0.5f
                && Math.abs(anim.getOffsetX() - (animX - radius)) < 0.5f && frame(anim) == 0);
        assertEquals(animX - radius, anim.getOffsetX(), 0.5f);
    }
}
