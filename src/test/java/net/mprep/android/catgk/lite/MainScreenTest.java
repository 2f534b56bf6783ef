/*
 * Native graphics mode makes drawing the decor view produce real pixels rather than a blank
 * bitmap. The test checks that the header text is not blank after trimming, prints the texts under
 * the main layout, writes the image, and then drives the controller through the rest of the
 * lifecycle.
 */
package net.mprep.android.catgk.lite;

import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import app.analytics.R;

/**
 * The start: runs the launcher through its lifecycle, prints what the main screen shows and saves
 * it as target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

    @Test
    public void launcherShowsHeaderText() throws Exception {
        final ActivityController<MprepMainActivity> controller = Robolectric.buildActivity(MprepMainActivity.class).setup();
        final MprepMainActivity activity = controller.get();
        final TextView header = (TextView) activity.findViewById(R.id.text_header_mprep);
        assertFalse(header.getText().toString().trim().isEmpty());
        print((ViewGroup) activity.findViewById(R.id.main));
        final View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap throws if either size is zero, so the decor view must already be
        // laid out after setup().
        final Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder does not exist.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        controller.pause().stop().destroy();
    }

    /**
     * Walks the tree depth first, printing each TextView, including subclasses such as buttons, in
     * the order the children appear. Other views print nothing.
     */
    private static void print(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            final View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                print((ViewGroup) child);
            } else if (child instanceof TextView) {
                System.out.println("[" + ((TextView) child).getText() + "]");
            }
        }
    }
}
