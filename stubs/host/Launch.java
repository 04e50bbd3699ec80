/*
 * The start command's device stand-in (README): starts the server stand-ins, then the app from its
 * launcher under Robolectric, follows it to its first screen, prints that screen's texts and writes
 * target/screen.png. -Dlaunch.token=<token> starts as that stored user (the seed has token-anna);
 * without it the app starts as a new user.
 */
import android.app.Activity;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        AppHost.startServers();
        String token = System.getProperty("launch.token", "");
        if (!token.isEmpty()) {
            AppHost.storeUser(token);
        }
        Activity screen = AppHost.launch();
        Activity next;
        while ((next = AppHost.followStarted(3000)) != null) {
            screen = next;
        }
        AppHost.settle(3000);
        System.out.println("== first screen: " + screen.getClass().getSimpleName());
        for (String text : AppHost.texts(screen.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        AppHost.screenshot(screen, new File("target/screen.png"));
        System.out.println("== target/screen.png");
    }
}
