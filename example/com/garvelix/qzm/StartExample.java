/*
 * The start. Robolectric is this app's host; this does the host's part and no more: it starts the
 * backend stand-in (stubs/server) and points the app at it, gives Robolectric's media player the
 * length of the sounds, launches StartActivity, lets the 4 s splash pass and follows the screen
 * that the splash opens, printing each screen's name and saving a picture of it in target/.
 * Run it with: mvn -q test -Dtest=StartExample
 */
package com.garvelix.qzm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.garvelix.qzm.server.Http;
import com.garvelix.qzm.ui.StartActivity;
import com.garvelix.qzm.utils.SharedPreferencesManage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty(Http.SERVER, new StubServer(0).start().url());
    }

    @Test
    public void loggedOut() throws Exception {
        start("logged-out");
    }

    @Test
    public void loggedIn() throws Exception {
        // A device on which a user logged in before keeps that login in the app's settings.
        SharedPreferencesManage prefs = SharedPreferencesManage.getInstance(RuntimeEnvironment.getApplication());
        prefs.setUserId("1000");
        prefs.setLoginToken("example");
        prefs.setUserPhone("13800138000");
        start("logged-in");
    }

    private static void start(String run) throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Activity start = Robolectric.setupActivity(StartActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        show(start, run);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(start).getNextStartedActivity();
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        show(activity, run);
    }

    private static void show(Activity activity, String run) throws Exception {
        String name = activity.getClass().getSimpleName();
        View decor = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(picture));
        String file = "target/" + run + "-" + name + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + name + " (" + file + ")");
    }
}
