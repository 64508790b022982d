/*
 * Robolectric tests drive the field-work screens reached from Act_Home's home rows through an
 * AppHost that launches the app, logs in, taps views by id name, types into fields and answers
 * requests from a fake server reachable as host.server. Each test logs in, taps a home row, then
 * checks toasts, dialogs, list contents, the greenDAO stock table and what the fake server stored.
 * A successful submit shows up as host.activity changing to a new Act_Home instance, so tests
 * capture the previous instance before tapping. The @After hook stops whichever host the test
 * created.
 */
package com.welsatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welsatra.greendaodb.TblStockProducts;
import com.welsatra.greendaodb.TblStockProductsDao;
import com.welsatra.making.activity.Act_Home;
import com.welsatra.utils.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/** Stock, expenses, farmer registration and dealer enquiry through Act_Home. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FieldTest {
    /**
     * Created afresh by each test, either through loginAs or directly as in farmerEmptyFields;
     * tearDown stops it.
     */
    private AppHost host;

    @After
    public void tearDown() {
        // The null check covers a test that failed before any host was assigned, so teardown does
        // not replace the real failure with a NullPointerException.
        if (host != null) host.stop();
    }

    /**
     * Every test account uses its name followed by 123 as the password; the login row reading
     * LOGOUT is taken as proof that the login went through.
     */
    private void loginAs(String user) throws Exception {
        host = new AppHost().launch();
        host.login(user, user + "123");
        assertEquals("LOGOUT", host.text("tv_login"));
    }

    private void await(String toast) {
        // Polls until the latest toast equals the expected text, and passes that text as the
        // failure message so a timeout names what was awaited.
        assertTrue(toast, host.waitFor(() -> toast.equals(AppHost.toast())));
    }

    private List<String> items(String id) {
        View v = host.find(id);
        // Dealer fields are AutoCompleteTextViews while category pickers are AdapterViews such as
        // Spinner; any other view type fails here with ClassCastException.
        Adapter a = v instanceof AutoCompleteTextView ? ((AutoCompleteTextView) v).getAdapter() : ((AdapterView<?>) v).getAdapter();
        List<String> names = new ArrayList<>();
        // A view that has no adapter yet yields an empty list instead of failing.
        for (int i = 0; a != null && i < a.getCount(); i++) names.add(a.getItem(i).toString());
        return names;
    }

    private TblStockProductsDao stockTable() {
        // Reads the app's own greenDAO session, so assertions see the same stock rows the screens
        // write.
        return ((App) host.app).getDaoSession().getTblStockProductsDao();
    }

    private View row(int i) {
        // Only rows the RecyclerView has laid out have a view holder, so callers pass positions
        // that are on screen.
        return ((RecyclerView) host.find("recyclerView")).findViewHolderForAdapterPosition(i).itemView;
    }

    private EditText closing(int i) {
        return row(i).findViewById(R.id.etClosingStock);
    }

    private void selectRow(int i) {
        // Tapping a row's edit icon makes that row's closing-stock field editable; settle lets the
        // resulting UI work run before the caller checks it.
        row(i).findViewById(R.id.imgEdit).performClick();
        host.settle();
    }

    private void nextToSubmit() {
        host.tap("btnNext");
        // The submit screen appears only after the product fetch, so this waits for its button
        // instead of checking right after the tap.
        assertTrue("submit screen", host.waitFor(() -> host.find("btnSubmitStock") != null));
    }

    // Dealers and categories listed, stock fetched, closing stock sent, table emptied, home; the next round opens with it
    @Test
    public void stockRoundTrip() throws Exception {
        loginAs("rahul");
        host.tap("trStock");
        assertEquals(List.of("Patil Agro Agencies", "Shree Krishi Kendra"), items("atvDealerName"));
        assertEquals(List.of("Feed Supplements", "Tonics"), items("spCategory"));
        host.pick("atvDealerName", 0);
        host.pick("spCategory", 1);
        nextToSubmit();
        // Picking category index 1 (Tonics) fills the stock table with that category's products,
        // and a first round for a dealer starts with opening stock 0.
        List<TblStockProducts> rows = stockTable().loadAll();
        assertEquals("Liver Tonic", rows.get(0).getProductName());
        assertEquals("Digestive Bolus", rows.get(1).getProductName());
        assertEquals(0f, rows.get(0).getOpeningStock(), 0);
        // Only row 0 is editable at first, so row 1 is selected before its closing stock is typed.
        closing(0).setText("12.5");
        selectRow(1);
        closing(1).setText("7");
        // Kept so the wait below can detect home being recreated after the submit.
        Act_Home first = host.activity;
        host.tap("btnSubmitStock");
        assertTrue(host.waitFor(() -> host.activity != first));
        // A successful submit empties the local stock table.
        assertEquals(0, stockTable().count());

        host.tap("trStock");
        host.pick("atvDealerName", 0);
        host.pick("spCategory", 1);
        nextToSubmit();
        rows = stockTable().loadAll();
        // The second round for the same dealer and category takes the first round's closing
        // stocks, 12.5 and 7, as its opening stocks, and row 0 shows 12.5 as text.
        assertEquals(12.5f, rows.get(0).getOpeningStock(), 0);
        assertEquals(7f, rows.get(1).getOpeningStock(), 0);
        assertEquals("12.5", ((TextView) row(0).findViewById(R.id.tvOpeningStock)).getText().toString());
    }

    // Next needs a picked dealer; a January date passes; a missing closing stock is named; one editable row;
    // a refused submit can be sent again; the location granted and found after the screen opened is sent
    @Test
    public void stockChecks() throws Exception {
        loginAs("rahul");
        // Both location permissions stay denied until the submit screen is open; the last step
        // grants them and expects the later fix to be sent anyway.
        String[] location = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
        shadowOf(host.app).denyPermissions(location);
        host.tap("trStock");
        host.tap("btnNext");
        assertEquals("Please select dealer.!", AppHost.toast());
        host.pick("atvDealerName", 1);
        host.tap("etStockDate");
        // The date uses the current year, so the expected text 15-01-<year> holds whenever the
        // test runs; the field formats dates as dd-MM-yyyy.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        ((DatePickerDialog) host.dialog()).updateDate(year, Calendar.JANUARY, 15);
        host.press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("15-01-" + year, host.text("etStockDate"));
        nextToSubmit();

        host.tap("btnSubmitStock");
        assertEquals("Please enter closing stock for Calcium Gel", AppHost.toast());
        assertTrue(closing(0).isEnabled());
        assertFalse(closing(1).isEnabled());
        closing(0).setText("4");
        selectRow(1);
        assertTrue(closing(1).isEnabled());
        host.tap("btnSubmitStock");
        // With row 0 at 4 and row 1 selected, the check moves on to the still-empty row 1; refused
        // submits leave both stock rows in the table.
        assertEquals("Please enter closing stock for Mineral Mix", AppHost.toast());
        assertEquals(2, stockTable().count());

        shadowOf(host.app).grantPermissions(location);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(18.52);
        // The network fix with latitude 18.52 arrives after permission is granted and before the
        // submit, so the form-encoded request body is expected to carry latitude=18.52.
        shadowOf(host.locationManager).simulateLocation(fix);
        closing(1).setText("2");
        // The next server reply is a failure carrying a message; the toast shows that message and
        // the submit button is enabled again for a retry.
        host.serve("{\"status\":false,\"message\":\"Try again\"}");
        host.tap("btnSubmitStock");
        assertEquals("Try again", AppHost.toast());
        assertTrue(host.find("btnSubmitStock").isEnabled());
        assertTrue(host.fakeSent, host.fakeSent.contains("latitude=18.52&"));
    }

    // Live km and amount totals; a valid form is stored by the server and home restarts
    @Test
    public void expenseSaved() throws Exception {
        loginAs("rahul");
        host.tap("tr_expenses_master");
        // Totals are recomputed as fields change and shown rounded to whole numbers: 1250.6 - 1200
        // = 50.6 shows as 51, and 120.5 + 30.25 = 150.75 shows as 151.
        host.type("et_starting_kilometer", "1200");
        host.type("et_closing_kilometer", "1250.6");
        assertEquals("51", host.text("tv_total_kilometer"));
        host.type("et_travaling_amount", "120.5");
        host.type("et_other_expenses", "30.25");
        assertEquals("151", host.text("tv_total_amount"));
        host.type("et_visited_place", "Baramati");
        Act_Home first = host.activity;
        host.tap("bt_submit");
        assertTrue(host.waitFor(() -> host.activity != first));
        assertEquals("Record Inserted Successfully.!", AppHost.toast());
        // The server keeps each saved expense as JSON; user_id 1 is rahul's id, the stored totals
        // are the rounded texts, and the travel amount keeps its typed 120.5.
        JsonObject e = host.<List<JsonObject>>stored("expenses").get(0);
        assertEquals("1", e.get("user_id").getAsString());
        assertEquals("51", e.get("total_kilometer").getAsString());
        assertEquals("151", e.get("total_amount").getAsString());
        assertEquals("120.5", e.get("travaling_amount").getAsString());
        assertEquals("Baramati", e.get("visited_place").getAsString());
    }

    // The checks answer in order: starting km, place, closing km, closing below starting, total 0; nothing is sent;
    // then an empty travel amount is sent as 0
    @Test
    public void expenseChecks() throws Exception {
        loginAs("rahul");
        host.tap("tr_expenses_master");
        // Field values carry over between steps, so each row adds only the value that gets past
        // the previous check; closing km 1100 is later overwritten with 1250, and with no amounts
        // typed the total is 0.
        String[][] steps = {
                {null, null, "Please Enter Starting Kilometer..!"},
                {"et_starting_kilometer", "1200", "Please Enter Place visited!"},
                {"et_visited_place", "Pune", "Please Enter Closing Kilometer..!"},
                {"et_closing_kilometer", "1100", "Closing KM Cannot Be Less Than Starting KM"},
                {"et_closing_kilometer", "1250", "Total Amount Should Be Greater Than 0  ....!"}};
        submitSteps("bt_submit", steps);
        assertTrue(host.<List<JsonObject>>stored("expenses").isEmpty());
        // Other expenses of 40 make the total positive while the travel amount stays empty.
        host.type("et_other_expenses", "40");
        host.tap("bt_submit");
        await("Record Inserted Successfully.!");
        assertEquals("0", host.<List<JsonObject>>stored("expenses").get(0).get("travaling_amount").getAsString());
    }

    // No IN punch today -> IN dialog; after the punch the form opens and a full form is stored
    @Test
    public void farmerAfterPunch() throws Exception {
        loginAs("rahul");
        host.tap("tr_farmer");
        // rahul has no IN punch today, so the farmer row shows a confirmation dialog and the form
        // stays closed.
        assertEquals("Currently you don't have done IN Punch, Do it Now?", shadowOf((AlertDialog) host.dialog()).getMessage().toString());
        assertNull(host.find("et_farmer_name"));
        Act_Home first = host.activity;
        ((AlertDialog) host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.gps(18.52, 73.85);
        assertTrue(host.waitFor(() -> host.activity != first));
        // Logging in again against the fake server confirms the punch was recorded, since its
        // reply now reports inPunch true.
        assertTrue(host.server.handle("user_login", Map.of("username", "rahul", "password", "rahul123", "mobileInfo", "x"))
                .contains("\"inPunch\":\"true\""));

        host.tap("tr_farmer");
        host.type("et_farmer_name", "Ganesh Shinde");
        host.type("et_mobile_no", "9800000001");
        host.type("et_village", "Saswad");
        host.tap("btn_submit");
        await("Farmer Registered Successfully.!");
        JsonObject f = host.<List<JsonObject>>stored("farmers").get(0);
        assertEquals("Ganesh Shinde", f.get("farmer_name").getAsString());
        assertEquals("Saswad", f.get("village").getAsString());
        // The stored farmer carries the latitude of the current GPS fix, 18.52.
        assertEquals(18.52, f.get("latitude").getAsDouble(), 1e-9);
    }

    // With today's IN punch (from login) the form opens at once; each empty field toasts in turn, nothing is sent
    @Test
    public void farmerEmptyFields() throws Exception {
        host = new AppHost();
        // An IN punch for user 1 is recorded on the server before the app launches, so the login
        // reply already reports today's punch.
        host.server.handle("add_in_out_details", Map.of("user_id", "1", "in_out_status", "1", "latitude", "18.5", "longitude", "73.8"));
        host.launch().login("rahul", "rahul123");
        host.tap("tr_farmer");
        String[][] steps = {
                {null, null, "Please Enter Farmer Name..!"},
                {"et_farmer_name", "Ganesh", "Please Enter Mobile No..!"},
                {"et_mobile_no", "9800000001", "Please Enter Village..!"}};
        submitSteps("btn_submit", steps);
        assertTrue(host.<List<JsonObject>>stored("farmers").isEmpty());
    }

    // Empty user_type -> outlet form; the new outlet then shows in the user's dealer lists (Stock, Place Order)
    @Test
    public void outletAddedShowsInDealerLists() throws Exception {
        loginAs("sneha");
        host.tap("tr_dealer_enquiry");
        host.type("et_outlet_name", "Sai Agro Point");
        host.type("et_outlet_person", "Mahesh Kale");
        host.type("et_mobile_no", "9800000002");
        host.type("et_address", "Main Road, Indapur");
        Act_Home first = host.activity;
        host.tap("btn_submit");
        assertTrue(host.waitFor(() -> host.activity != first));
        assertEquals("Outlet Added Successfully.!", AppHost.toast());
        // sneha's two existing dealers come first, and the outlet added above is appended last.
        List<String> dealers = List.of("Joshi Vet Store", "Gokul Dairy Needs", "Sai Agro Point");
        host.tap("trStock");
        assertEquals(dealers, items("atvDealerName"));
        host.tap("trPlaceOrder");
        assertEquals(dealers, items("dealerAutocomplete"));
    }

    // A typed user with GPS and permission pins the current fix on a picked dealer; no dealer -> toast
    @Test
    public void pinLocation() throws Exception {
        loginAs("rahul");
        // The fix is supplied before the screen opens, and the screen shows it at once in its
        // Latitude label.
        host.gps(18.5204, 73.8567);
        host.tap("tr_dealer_enquiry");
        assertEquals("Latitude : 18.5204", host.text("tvLatitude"));
        host.tap("btnPin");
        assertEquals("Please select dealer.!", AppHost.toast());
        host.pick("atvDealerName", 1);
        host.tap("btnPin");
        await("Location Updated Successfully.!");
        JsonObject outlet = null;
        // Outlet 102 is the dealer picked at index 1; its stored coordinates must equal the pinned
        // fix.
        for (JsonElement d : host.<JsonArray>stored("outlets"))
            if (d.getAsJsonObject().get("outlet_id").getAsString().equals("102")) outlet = d.getAsJsonObject();
        assertEquals("18.5204", outlet.get("latitude").getAsString());
        assertEquals("73.8567", outlet.get("longitude").getAsString());
    }

    // GPS off -> the location settings are opened; permission denied -> the allow-permission dialog; no pin screen either way
    @Test
    public void pinLocationGuards() throws Exception {
        loginAs("rahul");
        // With the GPS provider off, the dealer-enquiry row starts the system location-settings
        // intent, checked as the last entry of host.otherIntents.
        shadowOf(host.locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        host.tap("tr_dealer_enquiry");
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, host.otherIntents.get(host.otherIntents.size() - 1).getAction());
        assertNull(host.find("btnPin"));

        shadowOf(host.locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The provider is back on but both permissions are denied, so this time a dialog asks for
        // permission instead.
        shadowOf(host.app).denyPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        host.tap("tr_dealer_enquiry");
        assertEquals("Please allow location permission from setting and try again..!",
                shadowOf((AlertDialog) host.dialog()).getMessage().toString());
        assertNull(host.find("btnPin"));
    }

    /** Each step types a field (unless null), taps the button and expects that toast. */
    private void submitSteps(String button, String[][] steps) {
        // Steps run in order and fields typed in earlier steps keep their values, so each step's
        // toast is the next check that fails.
        for (String[] s : steps) {
            if (s[0] != null) host.type(s[0], s[1]);
            host.tap(button);
            assertEquals(s[2], AppHost.toast());
        }
    }
}
