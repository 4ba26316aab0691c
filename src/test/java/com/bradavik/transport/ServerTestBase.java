package com.bradavik.transport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bradavik.transport.getset_package.PostDataGetSet;
import com.bradavik.transport.global_class.GlobalClass;
import com.bradavik.transport.global_class.PermissionsClass;
import com.bradavik.transport.global_class.UserDetails;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import stubserver.TransportServer;

/**
 * Runs each test against a fresh server stand-in on the port the app's server_url names, with the
 * app's permissions granted.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder();

    protected Application app;
    protected GlobalClass globalClass;
    private TransportServer server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(new PermissionsClass(app).permissionsArray());
        globalClass = new GlobalClass(app);
        int port = Uri.parse(app.getString(R.string.server_url)).getPort();
        server = TransportServer.start(port, temporaryFolder.newFolder("uploads"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, letting background tasks work, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets pending tasks finish for a moment, for checks that nothing happens. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    protected static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup().visible();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Starts the activity that the given one started last, as the system would. */
    protected static Activity followStarted(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    protected static void tap(View view) {
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays out a list so that its rows exist, and returns the row at the position. */
    protected static View row(RecyclerView recyclerView, int position) {
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 20000);
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    protected String post(String page, String... pairs) {
        ArrayList<PostDataGetSet> list = new ArrayList<>();
        for (int i = 0; i < pairs.length; i += 2) {
            list.add(new PostDataGetSet(pairs[i], pairs[i + 1]));
        }
        return globalClass.postPhpResult(page, list);
    }

    protected void register(String name, String contact) {
        post(globalClass.userPagePHP, "option", "UserRegistration", "regName", name,
                "regContact", contact, "regEmail", "owner@example.com", "token", "t");
    }

    /** Registers a user with the stand-in and stores it as the logged-in user; returns its id. */
    protected String logIn() throws Exception {
        register("Ravi Kumar", "9876543210");
        JSONObject user = new JSONObject(post(globalClass.userPagePHP, "option", "UserLogin", "contact", "9876543210", "token", "t"));
        new UserDetails(app).setUserDetails(user.getString("user_id"), user.getString("name"),
                user.getString("contact"), user.getString("email_id"), user.getString("token"));
        return user.getString("user_id");
    }

    /** A small JPEG file in one colour. */
    protected File image(String name, int color) throws Exception {
        File file = temporaryFolder.newFile(name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Adds a vehicle for the stored user through the vehicle page, with one policy and one RC copy;
     * dates are policy end, FC end, permit end and tax end ("" for not set).
     */
    protected String addVehicle(String type, String number, String end, String fcEnd, String permitEnd, String taxEnd) throws Exception {
        String userId = new UserDetails(app).getUserDetails("user_id");
        return post(globalClass.vehiclePagePHP, "option", "insert", "vehicle_id", "", "user_id", userId,
                "vehicle_type", type, "vehicle_no", number, "policy_no", "P-" + number,
                "company_name", "Oriental Insurance", "vehicle_model", "Model " + number,
                "start_date", "2024-01-01", "end_date", end,
                "start_fc_date", fcEnd.isEmpty() ? "" : "2024-01-01", "end_fc_date", fcEnd,
                "perimiteStartDate", permitEnd.isEmpty() ? "" : "2024-01-01", "perimiteEndDate", permitEnd,
                "taxStartDate", taxEnd.isEmpty() ? "" : "2024-01-01", "taxEndDate", taxEnd,
                "Policy Copy_0", image(number + "-pc.jpg", Color.BLUE).getPath(),
                "RC Copy_0", image(number + "-rc.jpg", Color.GREEN).getPath());
    }
}
