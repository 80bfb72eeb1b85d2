package com.telmerex.flocker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The program's start under Robolectric (README: {@code mvn -q test -Dtest=Start}): starts the server
 * stand-in, starts the launcher activity that the manifest names, follows each activity it starts, then
 * prints the texts of each screen that stays and saves it as {@code target/start-N.png} (N from 1, in the
 * order they started). With
 * {@code -Dstart.agree=true} taps the agreement on the way.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        StubServer.start();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.brilezo.lock", "com.telmerex.flocker.settings.MainActivity");
        java.util.List<Activity> stayed = new java.util.ArrayList<>();
        java.util.Deque<Intent> queue = new java.util.ArrayDeque<>();
        queue.add(launch);
        for (int i = 0; !queue.isEmpty() && i < 10; i++) {
            Intent next = queue.poll();
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, next).setup();
            ShadowLooper.idleMainLooper();
            Activity activity = controller.get();
            System.out.println("started " + cls.getName() + (activity.isFinishing() ? " (finished)" : ""));
            if (!activity.isFinishing()) {
                stayed.add(activity);
            }
            if ("true".equals(System.getProperty("start.agree"))
                    && activity.getClass().getSimpleName().equals("AgreementActivity")) {
                activity.findViewById(com.brilezo.lock.R.id.agree_button).performClick();
            }
            for (Intent started; (started = Shadows.shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (started.getComponent() == null) {
                    System.out.println("  sent " + started);
                } else {
                    queue.add(started);
                }
            }
        }
        if (stayed.isEmpty()) {
            System.out.println("no screen stayed");
        }
        for (int n = 1; n <= stayed.size(); n++) {
            Activity current = stayed.get(n - 1);
            View root = current.getWindow().getDecorView();
            System.out.println("screen " + n + ": " + current.getClass().getName());
            printTexts(root, "  ");
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File out = new File("target/start-" + n + ".png");
            out.getParentFile().mkdirs();
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("  saved " + out.getAbsolutePath());
        }
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
