package com.bradavik.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bradavik.transport.fragment_page.HomePageFragment;
import com.bradavik.transport.global_class.UserDetails;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.Objects;

public class VehicleListTest extends ServerTestBase {

    private MainActivity main;
    private String four;
    private String gcv;

    @Before
    public void addTwoVehicles() throws Exception {
        logIn();
        four = app.getString(R.string.four_wheelers);
        gcv = app.getString(R.string.gcv);
        addVehicle(four, "KA01AB1234", "2099-01-31", "2098-06-30", "2097-03-31", "2096-09-30");
        addVehicle(gcv, "KA02CD5678", "2099-12-31", "", "", "");
    }

    private RecyclerView openList() {
        main = start(MainActivity.class, null);
        settle();
        pickInDrawer(main, R.id.vehicleList);
        waitFor(() -> main.findViewById(R.id.vehicleListRecyclerView) != null);
        RecyclerView list = main.findViewById(R.id.vehicleListRecyclerView);
        waitFor(() -> list.getAdapter() != null || main.findViewById(R.id.empty_vehicle).isShown());
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsEveryFieldAndCountHidesUnsetDatesAndRefreshes() throws Exception {
        RecyclerView list = openList();
        assertEquals(2, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals(four, text(first, R.id.vehicleType));
        assertEquals("KA01AB1234", text(first, R.id.vehicleNo));
        assertEquals("P-KA01AB1234", text(first, R.id.policyNo));
        assertEquals("Oriental Insurance", text(first, R.id.companyName));
        assertEquals("Model KA01AB1234", text(first, R.id.VehicleModel));
        assertEquals("2099-01-31", text(first, R.id.endDate));
        assertEquals("2096-09-30", text(first, R.id.taxEndTextView));
        assertEquals(app.getString(R.string.policyCopy) + " (1)", text(first, R.id.policyCopyTextView));
        assertEquals(app.getString(R.string.rcCopy) + " (1)", text(first, R.id.rcCopyTextView));
        assertEquals(View.VISIBLE, first.findViewById(R.id.fcEndLinearLayout).getVisibility());

        RecyclerView.ViewHolder second = list.findViewHolderForAdapterPosition(1);
        assertEquals(View.GONE, second.itemView.findViewById(R.id.fcEndLinearLayout).getVisibility());
        assertEquals(View.GONE, second.itemView.findViewById(R.id.taxStartLinearLayout).getVisibility());
        // a recycled row shows the dates of the vehicle it is bound to next
        list.getAdapter().bindViewHolder(second, 0);
        assertEquals(View.VISIBLE, second.itemView.findViewById(R.id.fcEndLinearLayout).getVisibility());
        assertEquals(View.VISIBLE, second.itemView.findViewById(R.id.taxStartLinearLayout).getVisibility());

        addVehicle(four, "KA03EF9012", "2099-05-31", "", "", "");
        SwipeRefreshLayout swipe = main.findViewById(R.id.listVehicleSwipeRefreshLayout);
        pullToRefresh(swipe);
        waitFor(() -> list.getAdapter().getItemCount() == 3 && !swipe.isRefreshing());
    }

    @Test
    public void theMainScreenIsRecreatedWhileTheListIsOpen() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        pickInDrawer(controller.get(), R.id.vehicleList);
        controller.recreate();
        settle();
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof HomePageFragment);
    }

    @Test
    public void aUserWithoutVehiclesSeesTheEmptyText() throws Exception {
        new UserDetails(app).setUserDetails("999", "", "", "", "");
        openList();
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_vehicle).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.vehicleListRecyclerView).getVisibility());
    }

    private SearchView openSearch() {
        RoboMenuItem item = new RoboMenuItem(R.id.searchVehicleList);
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        return (SearchView) item.getActionView();
    }

    @Test
    public void searchFiltersOnEveryFieldIgnoringCaseAndSharesTheRowFound() throws Exception {
        RecyclerView list = openList();
        SearchView search = openSearch();

        search.setQuery("ka02cd", false);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("KA02CD5678", text(row(list, 0), R.id.vehicleNo));
        search.setQuery("MODEL ka01", false);
        assertEquals("KA01AB1234", text(row(list, 0), R.id.vehicleNo));
        search.setQuery("2096-09", false);
        assertEquals("KA01AB1234", text(row(list, 0), R.id.vehicleNo));
        search.setQuery(gcv.toLowerCase(), false);
        assertEquals(1, list.getAdapter().getItemCount());

        String shared = share(main, row(list, 0), R.id.documentButton).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.contains("Vehicle No : KA02CD5678"));

        search.setQuery("", false);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void sharesDetailsAsTextWithTheCopyUrls() throws Exception {
        RecyclerView list = openList();
        JSONObject vehicle = listVehicles().getJSONObject(0);

        Intent share = share(main, row(list, 0), R.id.documentButton);

        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Vehicle Type : " + four + "\nVehicle No : KA01AB1234\nPolicy No : P-KA01AB1234"));
        assertTrue(text, text.contains("\nTax End Date: 2096-09-30"));
        assertTrue(text, text.contains("Policy Copy : " + vehicle.getJSONArray("pcImageArrayList").getJSONObject(0).getString("image")));
        assertTrue(text, text.contains("RC Copy : " + vehicle.getJSONArray("rcImageArrayList").getJSONObject(0).getString("image")));
    }

    @Test
    public void sharesTheCopyImagesOfOneVehicleAndSkipsOneThatFails() throws Exception {
        RecyclerView list = openList();

        ArrayList<Uri> streams = share(main, row(list, 0), R.id.imageButton).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        assertNotEquals(streams.get(0), streams.get(1));
        assertTrue(streams.stream().allMatch(uri -> Objects.equals(uri.getAuthority(), "media")));

        // the second vehicle's policy copy is gone from the server
        String policyUrl = listVehicles().getJSONObject(1).getJSONArray("pcImageArrayList").getJSONObject(0).getString("image");
        removeUpload(policyUrl);
        streams = share(main, row(list, 1), R.id.imageButton).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, streams.size());
    }
}
