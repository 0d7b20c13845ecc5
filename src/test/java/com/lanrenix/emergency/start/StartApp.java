/*
 * Starts the stub server and builds MainActivity, then idles the main looper so posted work such
 * as location reports runs. It prints the application and activity classes, the saved position and
 * every visible text. Last, it draws the decor view into a bitmap with the native graphics mode
 * and writes it as a PNG.
 */
package com.lanrenix.emergency.start;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrenix.emergency.ui.MainActivity;
import com.lanrenix.emergency.utils.SPUtils;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * Starts the app as Android would, with Robolectric as its host (mvn -Pstart test): the server
 * replacement, then the manifest's Application and the launcher activity. It prints the texts
 * on the screen and writes target/start.png. No checks: the job tests are elsewhere.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server replacement starts first, so requests made while the activity is set up have
        // an answer.
        StubServer.start();
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Activity: " + main.getClass().getName());
        System.out.println("Position saved: xAxis=" + SPUtils.getFloat(main, "xAxis", 0) + " yAxis=" + SPUtils.getFloat(main, "yAxis", 0));
        View screen = main.getWindow().getDecorView();
        printTexts(screen);
        // The bitmap takes the laid-out size of the decor view; createBitmap throws if either side
        // is zero.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The target directory must already exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/start.png");
    }

    /**
     * Walks the tree depth first and skips any view that is not VISIBLE, together with all its
     * children.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println("Screen shows: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
