/*
 * Host stand-in: plays the device's part for the start command and the tests. It starts the server
 * stand-ins, launches the manifest's launcher activity as Android would (Robolectric has already made
 * the Application), follows the activities the app starts, lets the main looper and the background work
 * run, reads a screen's texts and draws it into a PNG.
 */
package host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;
import chat.sdk.core.util.FileHelper;
import chat.sdk.core.util.SentFiles;
import chatserver.ChatServer;
import com.android.billingclient.api.BillingClient;
import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.classroom.utils.ClassRoomDataHolder;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.enums.ProfileScopes;
import com.application.xeropan.net.WebServerService_;
import com.facebook.login.LoginManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public final class AppHost {

    private AppHost() {
    }

    public static void startServers() {
        BackendServer.ensureStarted();
        ChatServer.ensureStarted();
    }

    /**
     * A fresh device for each test: Robolectric makes a new Application and empty preferences, but
     * static state lives on in the JVM: the backend's data, the bean singletons (holding the last
     * Application), the default EventBus (holding the last activities), the classroom holder, the
     * billing stand-in's purchases and the sign-in settings.
     */
    public static void reset() throws Exception {
        startServers();
        BackendServer.reset();
        ChatServer.reset();
        Field sent = SentFiles.class.getDeclaredField("sent");
        sent.setAccessible(true);
        ((Set<?>) sent.get(FileHelper.INSTANCE.getChecker())).clear();
        System.clearProperty("signin.facebook");
        System.clearProperty("signin.google");
        try (Stream<Path> files = Files.walk(Paths.get("target/classes/com/application"))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String name = Paths.get("target/classes").relativize(file).toString();
                if (name.endsWith("_.class")) {
                    clear(Class.forName(name.substring(0, name.length() - 6).replace('/', '.')), "instance_");
                }
            }
        }
        clear(EventBus.class, "defaultInstance");
        clear(LoginManager.class, "instance");
        ClassRoomDataHolder.clear();
        BillingClient.setNextPurchasePaidForTest(false);
        Field owned = BillingClient.class.getDeclaredField("owned");
        owned.setAccessible(true);
        ((List<?>) owned.get(null)).clear();
    }

    private static void clear(Class<?> type, String staticField) throws IllegalAccessException {
        try {
            Field field = type.getDeclaredField(staticField);
            field.setAccessible(true);
            field.set(null, null);
        } catch (NoSuchFieldException ignored) {
            // not a singleton
        }
    }

    /** Runs the main looper (and so the app's callbacks) until the condition holds; false on timeout. */
    public static boolean waitUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Lets the app work for the given time (main looper and clock advance with it). */
    public static void settle(long ms) {
        waitUntil(() -> false, ms);
    }

    /** Stores a user as a previous sign-in would have: the token, then the profile the server gives for it. */
    public static void storeUser(String token) {
        XeropanApplication app = XeropanApplication_.getInstance();
        app.setAccessToken(token);
        WebServerService_.getInstance_(app).getProfileWithScopes(ProfileScopes.getForSimpleUser(), new Callback<ProfileDTO>() {
            @Override
            public void success(ProfileDTO profile, Response response) {
                app.setUser(profile.getUser());
            }

            @Override
            public void failure(RetrofitError error) {
                throw new IllegalStateException("no profile for " + token, error);
            }
        });
        if (!waitUntil(() -> app.getUser() != null, 10000)) {
            throw new IllegalStateException("no profile for " + token);
        }
    }

    /** Starts the manifest's launcher activity. */
    public static Activity launch() {
        XeropanApplication app = XeropanApplication_.getInstance();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the next activity the app asked for, waiting up to timeoutMs for the request; null if none. */
    public static Activity followStarted(long timeoutMs) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, timeoutMs);
        return next[0] == null || next[0].getComponent() == null ? null : start(next[0]);
    }

    /** The texts of the visible text views under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window at 480x800 into a PNG. */
    public static void screenshot(Activity activity, File png) throws IOException {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
