package com.bradavik.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpServer;

import com.bradavik.transport.getset_package.PostDataGetSet;
import com.bradavik.transport.global_class.GlobalClass;
import com.bradavik.transport.global_class.PermissionsClass;
import com.bradavik.transport.global_class.UserDetails;

import org.json.JSONArray;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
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
    private HttpServer troubledServer;
    private int port;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(new PermissionsClass(app).permissionsArray());
        globalClass = new GlobalClass(app);
        port = Uri.parse(app.getString(R.string.server_url)).getPort();
        server = TransportServer.start(port, temporaryFolder.newFolder("uploads"));
        Robolectric.setupContentProvider(GalleryProvider.class, "test.gallery");
        // FileProvider caches its roots, and each test has its own storage folders
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The phone's gallery: the DATA column of a picked image is the path in its content URI. */
    public static class GalleryProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{uri.getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Answers the gallery the activity opened last with the given images: one comes back as the
     * result's data, several as its ClipData.
     */
    protected static void pickFromGallery(Activity activity, File... images) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent result = new Intent().setData(Uri.parse("content://test.gallery" + images[0].getPath()));
        if (images.length > 1) {
            ClipData clipData = ClipData.newRawUri("", result.getData());
            for (int i = 1; i < images.length; i++) {
                clipData.addItem(new ClipData.Item(Uri.parse("content://test.gallery" + images[i].getPath())));
            }
            result = new Intent();
            result.setClipData(clipData);
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the camera the activity opened last: the photo is written where it asked. */
    protected void takePhoto(Activity activity, File photo) throws Exception {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            Files.copy(photo.toPath(), out);
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a date field's picker and sets the date (month from 1). */
    protected static void pickDate(View field, int year, int month, int day) {
        tap(field);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month - 1, day);
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Opens a list picker and chooses the item with the text. */
    protected static void choose(View field, String item) {
        tap(field);
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView text = row(list, i).findViewById(R.id.textView);
            if (text.getText().toString().equals(item)) {
                tap(text);
                return;
            }
        }
        throw new AssertionError("no " + item);
    }

    @After
    public void stopServer() {
        server.stop();
        if (troubledServer != null) {
            troubledServer.stop(0);
        }
    }

    /** Stops the stand-in and answers every request with the one reply, as a server in trouble. */
    protected void answerEverythingWith(String reply) throws Exception {
        server.stop();
        troubledServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        troubledServer.createContext("/", exchange -> {
            byte[] body = reply.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        troubledServer.start();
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

    /**
     * Starts the activity that the given one started last, as the system would: the new activity
     * gets its own copy of the intent's extras.
     */
    protected static Activity followStarted(Activity from) throws ClassNotFoundException {
        Intent started = shadowOf(from).getNextStartedActivity();
        Parcel parcel = Parcel.obtain();
        started.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent next = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        next.setExtrasClassLoader(from.getClassLoader());
        return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    protected static void tap(View view) {
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pulls a list down as a user does: the spinner shows and the page's listener runs. */
    protected static void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** Picks an item of the main screen's drawer, and lets its page load. */
    protected static void pickInDrawer(Activity main, int itemId) {
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(itemId, 0);
        settle();
    }

    /** Taps a button that offers the camera and the gallery, then one of the two. */
    protected static void addCopy(Activity activity, int buttonId, int sourceId) {
        tap(activity.findViewById(buttonId));
        tap(ShadowDialog.getLatestDialog().findViewById(sourceId));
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

    /** Taps a list row's share button, then Document or Image; returns what the chooser got. */
    protected static Intent share(Activity activity, View row, int buttonId) {
        tap(row.findViewById(R.id.shareImageView));
        tap(ShadowDialog.getLatestDialog().findViewById(buttonId));
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Removes an uploaded image from the stand-in's folder, given its URL. */
    protected void removeUpload(String imageUrl) {
        assertTrue(new File(temporaryFolder.getRoot(), "uploads/" + Uri.parse(imageUrl).getLastPathSegment()).delete());
    }

    /** The stored user's vehicles as the stand-in lists them. */
    protected JSONArray listVehicles() throws Exception {
        return new JSONObject(post(globalClass.vehiclePagePHP, "option", "ListVehiclesUserWise",
                "user_id", new UserDetails(app).getUserDetails("user_id"),
                "vehicle_type", app.getString(R.string.all_type))).getJSONArray("ListVehicles");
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
