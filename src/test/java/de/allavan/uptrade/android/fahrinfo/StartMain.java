/*
 * Launches the app's launcher activity under Robolectric against the servers StubHosts starts,
 * prints what the screen shows and saves a picture of it. The one test resolves the launcher
 * intent, sets up MainTabActivity with it, then lets the main looper's clock and real background
 * threads run before reading anything. It prints the title, the drawer's tabs with the current one
 * in brackets, and each visible non-empty text in the window and in a still-showing dialog,
 * through the recursive printTexts. Last it lays the window out at 480 by 800 pixels and draws it
 * into target/start-screen.png.
 */
package de.allavan.uptrade.android.fahrinfo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import de.allavan.uptrade.android.fahrinfo.activity.tabs.MainTabActivity;
import de.allavan.uptrade.android.fahrinfo.activity.tabs.TabItem;
import de.allavan.uptrade.android.fahrinfo.activity.tabs.TabRegistry;

/**
 * The start command (README): starts the stand-ins, launches the app from its launcher intent under Robolectric,
 * prints the texts on screen and writes target/start-screen.png. Run with mvn -B test -Dtest=StartMain.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMain {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (StubHosts hosts = new StubHosts(context)) {
            // Resolves the activity the manifest marks as the launcher, so the run starts at the
            // same entry point a device would; if no launcher is declared the intent is null and
            // the next line throws.
            Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            System.out.println("Launching " + launcher.getComponent().getClassName());
            MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class, launcher).setup().get();
            // Forty rounds of 50 ms move the looper clock on by 2 s while the sleeps give
            // background threads the same 2 s of real time, so delayed posts and server answers
            // have both landed before the screen is read.
            for (int i = 0; i < 40; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
            }

            View screen = activity.getWindow().getDecorView();
            System.out.println("Title: " + activity.getTitle());
            StringBuilder tabs = new StringBuilder();
            for (TabItem tab : TabRegistry.getAllTabs()) {
                // Brackets mark the current tab only, so a drawer of tabs A and B with B current
                // prints "Drawer: A [B]".
                tabs.append(tab.tag.equals(activity.getCurrentTab()) ? " [" : " ").append(TabRegistry.getTitle(activity, tab))
                        .append(tab.tag.equals(activity.getCurrentTab()) ? "]" : "");
            }
            System.out.println("Drawer:" + tabs);
            System.out.println("Screen:");
            printTexts(screen, "  ");
            // Only the dialog Robolectric saw last is checked, and only while it still shows.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog:");
                printTexts(dialog.getWindow().getDecorView(), "  ");
            }

            // Exact specs give the decor view a known 480 by 800 size that matches the bitmap
            // below, so the drawing fills the whole image.
            screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 480, 800);
            // Drawing yields real pixels because the class runs in native graphics mode.
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File shot = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(shot)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + shot.getAbsolutePath());
        }
    }

    /**
     * Prints depth-first, at one indent for all levels; a view that is not VISIBLE returns before
     * its children are visited, so its whole subtree is left out.
     */
    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped so blank labels add no lines.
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
