/*
 * Drives the app end to end under Robolectric with native graphics. It starts Backend, sets up the
 * home activity and takes the login intent that home starts for a result. It fills and submits the
 * login form, hands the result back to home, and waits until the selected team's name appears in
 * the window. Backend.start must come before any activity is built, and Backend.stop runs after
 * the test, so the server lives for this one test only. Both screenshots are drawn at a fixed
 * 1080x1920 size.
 */
package com.beldarix.beldarix2015;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.activity.BeldaRixUser;
import com.beldarix.beldarix2015.data.NavigationData;
import com.beldarix.beldarix2015.data.UserData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The program's start (the README's start command): the stand-in server, then the launcher
 * activity; without a session it opens the login, where the seed user (-Demail, -Dpassword) logs
 * in, and the dashboard shows. Prints the texts on screen and writes target/screenshots/*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * JUnit runs this even when an assertion or wait fails, so Backend is always stopped after the
     * test.
     */
    @After
    public void tearDown() {
        Backend.stop();
    }

    @Test
    public void launcherLogsInAndShowsTheDashboard() throws Exception {
        Backend.start();
        // setup() takes home through create, start and resume and makes it visible; without a
        // valid session, home starts the login screen for a result during this call.
        ActivityController<BeldaRixHome> controller = Robolectric.buildActivity(BeldaRixHome.class).setup();
        BeldaRixHome home = controller.get();

        // Pops the intent that home started for a result; this same Intent object is later passed
        // to receiveResult, which ties the result to that request.
        Intent login = shadowOf(home).getNextStartedActivityForResult().intent;
        assertTrue(login.getComponent().getClassName().endsWith("BeldaRixUser"));
        // The login activity is built from that intent, so it sees whatever extras home put in it.
        BeldaRixUser user = Robolectric.buildActivity(BeldaRixUser.class, login).setup().get();
        screenshot(user, "login");
        user.goToLoginEmail();
        // Backend.idle lets pending work run so the email form's views are in place before they
        // are filled; the credentials default to the seed user unless -Demail or -Dpassword are
        // set on the JVM.
        Backend.idle();
        ((EditText) user.findViewById(R.id.login_email)).setText(System.getProperty("email", "mario@example.org"));
        ((EditText) user.findViewById(R.id.login_password)).setText(System.getProperty("password", "forza123"));
        // The wait below needs both a valid session in UserData and the login activity finishing;
        // either alone could let the result reach home before login is complete.
        user.findViewById(R.id.log_in).performClick();
        Backend.await(() -> UserData.getInstance(home).isValidSession() && user.isFinishing());

        // The login activity runs on its own controller, so its result is handed to home by hand,
        // with RESULT_OK and no data.
        shadowOf(home).receiveResult(login, Activity.RESULT_OK, null);
        // the dashboard of the user's team
        Backend.await(() -> NavigationData.getInstance().mSquadra != null
                && Backend.texts(home.getWindow().getDecorView()).contains(NavigationData.getInstance().mSquadra.name));
        // The decor view covers the whole window, so the collected text includes everything
        // visible on the dashboard.
        String texts = Backend.texts(home.getWindow().getDecorView());
        System.out.println("---- on screen ----\n" + texts + "-------------------");
        screenshot(home, "home");
    }

    /**
     * Lays out the whole window at exactly 1080x1920 pixels, draws it into an ARGB_8888 bitmap and
     * saves it as PNG under target/screenshots, relative to the working directory; a file with the
     * same name is overwritten.
     */
    private static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Measure and layout at a fixed size come before draw, so each image has the same size
        // whatever size the window had before.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/" + name + ".png");
        // The result of mkdirs is ignored; if the folder cannot be made, the FileOutputStream
        // below throws instead.
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // compress returns false when encoding fails, and the assertion turns that into a test
            // failure; PNG is lossless, so the quality value 100 has no effect.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos));
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }
}
