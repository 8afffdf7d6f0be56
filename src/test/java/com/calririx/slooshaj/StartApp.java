/*
 * Starts the app and switches the pager to the Stations tab. After a second of idling, it draws
 * the decor view into a bitmap saved as target/start.png, then prints each shown, non-empty text
 * under the Stations tab's list. NATIVE graphics mode makes the drawing produce real pixels.
 */
package com.calririx.slooshaj;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calririx.slooshaj.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (see README): the stub server, MainActivity with the first-run download, a
 * screenshot of the Stations tab in target/, and the station titles printed as they show.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = AppTesting.startApp();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        AppTesting.idleFor(1000);
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and target/ must already exist there for
        // the stream to open.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png\nStations on screen:");
        print(activity.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.stations_list));
    }

    /**
     * Walks the tree depth first, printing shown TextViews that have text and descending only into
     * view groups, so rows print in child order.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
