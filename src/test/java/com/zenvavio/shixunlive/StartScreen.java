/*
 * Builds the launcher activity with native graphics and follows the one activity it starts, if
 * any. It then runs queued main-looper work and prints the visible texts and the latest toast.
 * Finally it lays the decor view out at 480x800 and draws it into a PNG.
 */
package com.zenvavio.shixunlive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvavio.shixunlive.activity.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/**
 * The README's start command: the backend from stubs/, then the launcher activity as Android
 * starts it; prints what the screen holds and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {
    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void show() throws Exception {
        // Android starts and resumes no activity that finished in onCreate.
        ActivityController<HomeActivity> launcher = Robolectric.buildActivity(HomeActivity.class).create();
        // If onCreate already finished the activity, that instance is kept as created; otherwise
        // it is driven through to visible.
        Activity screen = launcher.get().isFinishing() ? launcher.get() : launcher.start().postCreate(null).resume().visible().get();
        Intent next = shadowOf(screen).getNextStartedActivity();
        // Only the first activity started is followed. setup() creates, starts and resumes it with
        // the Intent it was sent.
        if (next != null) {
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        // Runs the main looper once. It does not wait for requests; the rule's after() settles
        // them.
        BackendRule.until(() -> true);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        View root = screen.getWindow().getDecorView();
        print(root);
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        // Exact specs fix the size, so the picture does not depend on the configured screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/screen.png");
    }

    /**
     * A view that is not VISIBLE is skipped along with its whole subtree. A TextView prints its
     * text, or its hint in brackets when the text is empty; with neither it prints nothing.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0 || text.getHint() != null) {
                System.out.println("  " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
