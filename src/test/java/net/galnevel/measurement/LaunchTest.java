/*
 * Starts the app from its launcher entry, follows it to the main menu and renders that screen to a
 * PNG file. The launcher activity is found by resolving a MAIN/LAUNCHER intent for the package.
 * The splash screen gets three simulated seconds to hand over, and the intent it starts is used to
 * build MainActivity. NATIVE graphics mode makes drawing produce real pixels for the saved image.
 */
package net.galnevel.measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app from its launcher entry, as a user does, and saves the screen that comes up. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

    @Test
    public void launcherReachesMainMenu() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // The first match must be the splash screen; any other launcher entry listed first would
        // fail this.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        assertEquals(SplashScreen.class.getName(), info.activityInfo.name);

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        assertEquals(R.drawable.intro_image, shadowOf(((android.widget.ImageView) splash.findViewById(R.id.cashtag_intro)).getDrawable()).getCreatedFromResId());
        // Advances the main looper's clock by three seconds so the splash's delayed hand-over runs
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Each of the four menu buttons must exist and carry a non-empty label.
        for (int id : new int[] {R.id.menu01_btn, R.id.menu02_btn, R.id.menu03_btn, R.id.menu04_btn}) {
            Button button = main.findViewById(id);
            assertNotNull(button);
            assertTrue(button.getText().length() > 0);
        }
        System.out.println("screen: " + saveScreen(main, "main").getAbsolutePath());
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    static File saveScreen(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Exact 1080 by 1920 specs give the window a fixed size, whatever the emulated device, so
        // every saved image has the same dimensions.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // Runs pre-draw listeners so views that finish their setup there are drawn in their final
        // state.
        root.getViewTreeObserver().dispatchOnPreDraw();
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the directory the tests run in; mkdirs creates the folder on
        // first use, and an earlier image of the same name is overwritten.
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
