/*
 * Launches ContainerActivity through AppDriver with nobody logged in, follows it to LoginActivity
 * and checks the email, password and sign-in views are shown. It then draws the login window into
 * a PNG, which native graphics mode fills with real pixels.
 */
package com.telbevex.cloudz;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.telbevex.cloudz.activity.ContainerActivity;
import com.telbevex.cloudz.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertTrue;

/** The app's start: launches the launcher activity and saves what the window shows. */
@RunWith(CloudzTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void startWithNobodyLoggedInShowsTheLoginScreen() throws Exception {
        ContainerActivity container = AppDriver.launch();
        LoginActivity login = AppDriver.startNext(container, LoginActivity.class);
        assertTrue(login.findViewById(R.id.email).isShown());
        assertTrue(login.findViewById(R.id.password).isShown());
        assertTrue(login.findViewById(R.id.sign_in_button).isShown());
        // The path is relative to the working directory the tests run in.
        screenshot(login, new File("target/start.png"));
    }

    static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Sized to the whole decor view; createBitmap throws if the view has not been laid out and
        // is still 0 by 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect; try-with-resources closes the
            // file even if compression fails.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
