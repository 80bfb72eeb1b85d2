package com.brilezo.lock.scene;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.telmerex.lib.locker.object.json.BaseElementBean;
import com.telmerex.lib.locker.object.json.NewBatteryBean;
import com.telmerex.lib.locker.object.json.NewTimeBean;
import com.telmerex.lib.locker.object.json.NewWeatherMsgBean;
import com.telmerex.lib.locker.object.json.SenceBackBean;
import com.telmerex.lib.locker.object.json.SenceRootBean;
import com.telmerex.lib.locker.object.json.UnLockRootBean;
import com.telmerex.lib.locker.object.json.UnLockScapeSlideBean;

import org.junit.Test;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The built-in scene in src/main/assets/Scene, read the way the scene code reads it: each bin is one
 * DataInputStream UTF string of JSON (DrawUtil.readObject) parsed into the bean the element's onLoad
 * asks for (LockSceneMode: SenceRootBean, UnLockRootBean; SceneBackElement: SenceBackBean;
 * TimeWidget: NewTimeBean; BatteryObject: NewBatteryBean; DateWeatherObject: NewWeatherMsgBean;
 * SlideUnlockView: UnLockScapeSlideBean), and every picture it names is there and decodes.
 */
public class DefaultSceneDataTest {
    private static final File SCENE = new File("src/main/assets/Scene");
    private static final File SCRIPT = new File(SCENE, "SCRIPT");
    private static final File IMAGE = new File(SCENE, "IMAGE");

    private static <T> T read(String bin, Class<T> type) throws IOException {
        File f = new File(SCRIPT, bin);
        assertTrue("missing " + f, f.isFile());
        try (DataInputStream in = new DataInputStream(new FileInputStream(f))) {
            T bean = new Gson().fromJson(in.readUTF(), type);
            assertNotNull(bin, bean);
            return bean;
        }
    }

    private static void assertImage(String name, int w, int h) throws IOException {
        File f = new File(IMAGE, name);
        assertTrue("missing picture " + f, f.isFile());
        java.awt.image.BufferedImage img = ImageIO.read(f);
        assertNotNull("not a picture: " + f, img);
        if (w > 0) {
            assertEquals(name + " width", w, img.getWidth());
            assertEquals(name + " height", h, img.getHeight());
        }
    }

    @Test
    public void rootListsWallpaperClockBatteryDateWeatherAndUnlock() throws IOException {
        SenceRootBean root = read("root.bin", SenceRootBean.class);
        assertEquals("MEleBack.bin", root.getSenceBackFileName());
        assertEquals(1500, root.getSenceBackType());
        assertArrayEquals(new String[] {"MEleTime.bin", "MEleBattery.bin", "MEleDateWeather.bin"}, root.getLoadNewFile());
        // Factory codes (LockSceneMode.createElement): 9502 TimeWidget, 9505 BatteryObject,
        // 9507 DateWeatherObject.
        assertArrayEquals(new int[] {9502, 9505, 9507}, root.getLoadNewType());
        assertEquals("MUnlockRoot.bin", root.getNewUnLockFileName());
    }

    @Test
    public void eachElementBinCarriesItsTypeAndLayer() throws IOException {
        String[] bins = {"MEleBack.bin", "MEleTime.bin", "MEleBattery.bin", "MEleDateWeather.bin"};
        Class<?>[] beans = {SenceBackBean.class, NewTimeBean.class, NewBatteryBean.class, NewWeatherMsgBean.class};
        int[] types = {1500, 9502, 9505, 9507};
        List<Integer> layers = new ArrayList<Integer>();
        for (int i = 0; i < bins.length; i++) {
            Object bean = read(bins[i], beans[i]);
            if (bean instanceof BaseElementBean) {
                BaseElementBean b = (BaseElementBean) bean;
                assertEquals(bins[i], types[i], b.getObjType());
                assertTrue(bins[i] + " layer", !layers.contains(b.getLayer()));
                layers.add(b.getLayer());
            }
        }
    }

    @Test
    public void wallpaperIsAFullScreenPicture() throws IOException {
        SenceBackBean back = read("MEleBack.bin", SenceBackBean.class);
        assertEquals(0, back.getDefaultIndex());
        assertEquals("wallpaper.png", back.getFileName().get(back.getDefaultIndex()));
        assertImage("wallpaper.png", 480, 800);
    }

    @Test
    public void clockAndDateWeatherHaveOneStyleEach() throws IOException {
        NewTimeBean time = read("MEleTime.bin", NewTimeBean.class);
        assertEquals(1, time.getTimeStyle().length);
        NewWeatherMsgBean dw = read("MEleDateWeather.bin", NewWeatherMsgBean.class);
        assertEquals(1, dw.getDateStyle().length);
        assertEquals(1, dw.getWeatherMsgBean().length);
    }

    @Test
    public void batteryPicturesArePresent() throws IOException {
        NewBatteryBean b = read("MEleBattery.bin", NewBatteryBean.class);
        for (String[] names : new String[][] {b.getFileName_Color_Green(), b.getFileName_Color_Yellow(),
                b.getFileName_Color_Red(), b.getFileName_Bottom_Green(), b.getFileName_Bottom_Red(),
                b.getFileName_BatteryLightning()}) {
            assertNotNull(names);
            assertEquals(1, names.length);
            assertImage(names[0], -1, -1);
        }
    }

    @Test
    public void unlockIsTheSlideWithAPositiveLength() throws IOException {
        UnLockRootBean root = read("MUnlockRoot.bin", UnLockRootBean.class);
        // Mode 2 is the slide unlock (SlideUnlockView) in LockSceneMode's unlock switch.
        assertEquals(2, root.getMode());
        assertEquals("MUnlockSlide.bin", root.getBean());
        UnLockScapeSlideBean slide = read(root.getBean(), UnLockScapeSlideBean.class);
        assertEquals(120, slide.getSlideLen());
        for (String[] row : slide.getImgFileName()) {
            for (String name : row) {
                assertImage(name, -1, -1);
            }
        }
    }
}
