/*
 * Walks the launch path the way a driver does. It builds the launcher activity from the package's
 * launch intent and follows each started intent to the login screen. There it fills in the
 * driver's email and password, taps login, waits for the screen to finish, and opens home. At each
 * screen, show idles the main looper, prints every visible text and draws the window into a PNG;
 * native graphics mode is what makes that drawing produce real pixels.
 */
package com.obsator.taxi.driver;

import static com.obsator.taxi.driver.TestRig.app;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import dispatch.DispatchServer;

/**
 * The start, as a driver makes it, in the app's host, Robolectric: `mvn -q test -Dtest=StartExample`.
 * Not part of the test run. Prints the texts of each screen it reaches and draws it to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        DispatchServer server = TestRig.startServer();
        // The launcher class comes from the manifest's launch intent and is not named in the code.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity launcher = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        Activity login = next(launcher);
        show(login, "login");
        ((EditText) login.findViewById(R.id.email)).setText("budi@taksi.id");
        ((EditText) login.findViewById(R.id.password)).setText("rahasia");
        login.findViewById(R.id.btn_login).performClick();
        // Login is answered on the main looper, and the screen finishes only when it succeeds.
        TestRig.waitFor(login::isFinishing);
        show(next(login), "home");
        server.stop();
    }

    private static Activity next(Activity from) throws Exception {
        // Consumes the intent the screen started and builds its target with that intent, so extras
        // carry over.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    private static void show(Activity screen, String name) throws Exception {
        // Idling first runs pending posts, such as loaded answers, before the texts and picture
        // are taken.
        TestRig.idle();
        System.out.println("== " + name + " (" + screen.getClass().getSimpleName() + ")");
        View root = screen.getWindow().getDecorView();
        printTexts(root);
        // The decor view must already be laid out, because a zero width or height makes
        // createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens if it is missing; an existing directory is left as it is.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + file);
    }

    private static void printTexts(View view) {
        // Only TextViews that are on screen are printed, including buttons and edit fields, which
        // are TextViews too.
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            // An empty field with a hint prints the hint in brackets; an empty one without a hint
            // prints nothing.
            if (text.length() > 0 || text.getHint() != null) {
                System.out.println("   " + (text.length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
            }
        } else if (view instanceof ViewGroup) {
            // Walks children depth-first in layout order, so texts print top to bottom as the tree
            // is laid out.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
