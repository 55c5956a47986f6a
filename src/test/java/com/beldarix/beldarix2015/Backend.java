package com.beldarix.beldarix2015;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.activity.BeldaRixUser;
import com.beldarix.beldarix2015.data.UserData;
import com.beldarix.stub.StubServer;
import com.facebook.internal.FacebookInitProvider;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/** Test helper: the stand-in server on a free port with beldarix.api pointing at it, and waiting for AsyncTasks. */
public final class Backend {

    /** Also forgets the session singleton of an earlier test, whose context belongs to an earlier application. */
    public static void start() throws Exception {
        // what Android does at the app's start and Robolectric doesn't: the libraries' init providers
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.beldarix.beldarix2015.FacebookInitProvider");
        Robolectric.setupContentProvider(PicassoProvider.class, "com.beldarix.beldarix2015.com.squareup.picasso");
        java.lang.reflect.Field f = UserData.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        StubServer.start(0);
        System.setProperty("beldarix.api", StubServer.baseUrl());
    }

    public static void stop() {
        System.clearProperty("beldarix.api");
        StubServer.stop();
    }

    /** Runs the main looper until the condition holds (AsyncTasks work on real threads). */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) return;
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    /** The texts of the dialog shown last, joined. */
    public static String latestDialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        StringBuilder sb = new StringBuilder();
        if (d != null && d.getWindow() != null) collect(d.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /**
     * Logs the user in through the login screen's email form, then starts the launcher activity and
     * waits until its dashboard shows; the caller closes the controller.
     */
    public static ActivityController<BeldaRixHome> homeAs(String email, String password) throws Exception {
        BeldaRixUser user = Robolectric.buildActivity(BeldaRixUser.class).create(new Bundle()).start().resume().visible().get();
        user.goToLoginEmail();
        idle();
        ((EditText) user.findViewById(R.id.login_email)).setText(email);
        ((EditText) user.findViewById(R.id.login_password)).setText(password);
        user.findViewById(R.id.log_in).performClick();
        await(() -> UserData.getInstance(user).isValidSession());
        ActivityController<BeldaRixHome> home = Robolectric.buildActivity(BeldaRixHome.class).setup();
        await(() -> home.get().getSupportFragmentManager().findFragmentById(R.id.content) != null);
        return home;
    }

    /** Runs what is queued on the main looper. */
    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** The texts of the shown views under v, one a line. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
    }
}
