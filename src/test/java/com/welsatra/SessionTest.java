/*
 * Robolectric tests that drive the home activity through an AppHost (launch, tap by id name, type,
 * GPS fixes, Back, dialog buttons) against its stub server. They check drawer rows, labels, the
 * "MULTIMOL" preferences, the local route table and what the server stored. Server state is read
 * in two ways: by calling an endpoint directly through host.server.handle, or by copying a named
 * store via host.stored while holding the server's monitor. Each test gets a new host in setUp.
 * tearDown puts back the default ProxySelector, which one test replaces, before stopping the host.
 */
package com.welsatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.welsatra.greendaodb.TblLocationRouteDao;
import com.welsatra.making.activity.Act_Home;
import com.welsatra.making.fragment.Fragment_Login;
import com.welsatra.utils.App;
import com.welsatra.utils.GetLocationUsingGoogleApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Home and drawer, login, logout, IN/OUT punch, screen refresh, mobile info. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SessionTest {
    /**
     * Drawer rows expected VISIBLE whether or not a user is logged in; LOGGED_IN_ROWS below must
     * be GONE when logged out and VISIBLE after a login.
     */
    private static final int[] ALWAYS_ROWS = {R.id.tr_home, R.id.tr_products, R.id.tr_notifications, R.id.tr_contactus,
            R.id.tr_about_us, R.id.tr_login};
    private static final int[] LOGGED_IN_ROWS = {R.id.tr_in_out, R.id.tr_farmer, R.id.tr_dealer_enquiry, R.id.tr_expenses_master,
            R.id.trPlaceOrder, R.id.trOrderHistory, R.id.trStock, R.id.trTargetAchievement};
    /**
     * Created anew in setUp, so no activity, preferences or server state carries from one test
     * into the next.
     */
    private AppHost host;
    /**
     * Message of the last punch confirmation dialog, recorded by confirmPunch before Yes closes
     * it.
     */
    private String lastMessage;
    /**
     * Read when JUnit builds the instance for each test, so it is the default as it stood before
     * any test replaced it.
     */
    private final ProxySelector proxySelector = ProxySelector.getDefault();

    @Before
    public void setUp() throws IOException {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        // Restored before stopping, so a selector that records paths cannot outlive
        // mobileInfoOnlyWhenLoggedIn and see another test's connections.
        ProxySelector.setDefault(proxySelector);
        host.stop();
    }

    // A logged-out start finds every drawer row, hides the logged-in ones; HOME restarts; Back asks to exit
    @Test
    public void homeScreenLoggedOut() throws Exception {
        host.launch();
        Act_Home home = host.activity;
        for (int id : ALWAYS_ROWS) assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        for (int id : LOGGED_IN_ROWS) assertEquals(View.GONE, home.findViewById(id).getVisibility());
        assertEquals("LOGIN", text(R.id.tv_login));
        assertEquals(View.GONE, home.findViewById(R.id.tv_navUserName).getVisibility());
        String versionName = host.app.getPackageManager().getPackageInfo(host.app.getPackageName(), 0).versionName;
        assertNotNull(versionName);
        // The footer label is "V " followed by the installed package's versionName, read here from
        // the package manager rather than hard-coded.
        assertEquals("V " + versionName, text(R.id.tvVersion));

        host.tap("tr_home");
        // HOME starts a fresh Act_Home and finishes the current one, so the host's activity
        // changes identity.
        assertNotSame(home, host.activity);
        assertTrue(home.isFinishing());

        // With no fragment stacked and the drawer closed, Back falls through to the exit question.
        host.back();
        assertEquals("Are you sure to exit?", host.dialogMessage());
        host.press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(host.activity.isFinishing());
    }

    // Back branches: with one screen stacked Back pops it without asking; with the menu open Back closes it; No on the exit question keeps the app
    @Test
    public void backPopsScreenThenExitNoStays() {
        host.launch();
        host.tap("tr_about_us");
        assertNotNull(host.activity.getSupportFragmentManager().findFragmentById(R.id.content_frame));
        host.back();
        // Back with a fragment in content_frame pops it without showing any dialog.
        assertNull(host.dialog());
        assertNull(host.activity.getSupportFragmentManager().findFragmentById(R.id.content_frame));
        host.tap("ll_menu");
        DrawerLayout drawer = host.activity.findViewById(R.id.drawer_layout);
        // The menu button opens the drawer from the right edge, so the checks use Gravity.RIGHT.
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
        host.back();
        // This Back only closes the drawer; the activity stays.
        assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));
        host.press(AlertDialog.BUTTON_NEGATIVE);
        assertNull(host.dialog());
        assertFalse(host.activity.isFinishing());
    }

    // LOGIN row -> right credentials -> prefs filled, home shows LOGOUT, the name and every logged-in row
    @Test
    public void loginFillsPrefsAndShowsLoggedInRows() {
        host.launch();
        host.login("rahul", "rahul123");
        SharedPreferences p = prefs();
        assertEquals("yes", p.getString("is_login", ""));
        assertEquals("1", p.getString("user_id", ""));
        assertEquals("Rahul Patil", p.getString("user_name", ""));
        // A default of null and the defaults on the next lines make each assertion prove the key
        // was written by the login, not just defaulted.
        assertEquals("1", p.getString("user_type", null));
        assertEquals(50, p.getInt("minLocationRadius", 0));
        assertEquals(3, p.getInt("minLocationCheckCount", 0));
        assertEquals(300, p.getInt("locationTryTimeout", 0));
        // The default is true, so reading false shows the login stored isAttend as false for a
        // user with no IN today.
        assertFalse(p.getBoolean("isAttend", true));
        // The static radius is updated from the same login answer as the stored preference, so
        // both read 50.
        assertEquals(50, GetLocationUsingGoogleApi.MIN_LOCATION_RADIUS);
        assertEquals("LOGOUT", text(R.id.tv_login));
        assertEquals("Rahul Patil", text(R.id.tv_navUserName));
        assertEquals(View.VISIBLE, host.activity.findViewById(R.id.tv_navUserName).getVisibility());
        for (int id : LOGGED_IN_ROWS) assertEquals(View.VISIBLE, host.activity.findViewById(id).getVisibility());
        assertEquals("IN PUNCH", text(R.id.tv_in_out));
    }

    // Login branches: validation order, wrong password, inactive user stay on the form; a user punched in today logs in attended
    @Test
    public void loginRejectionsThenPunchedInUser() {
        host.launch();
        host.tap("tr_login");
        host.type("et_password", "rahul123");
        // The password is already filled, so this shows the username is checked first.
        host.tap("btn_sign_up");
        assertEquals("Please Enter Username", AppHost.toast());
        host.type("et_username", "rahul");
        // A password of only spaces is rejected like an empty one.
        host.type("et_password", "   ");
        host.tap("btn_sign_up");
        assertEquals("Please Enter Password", AppHost.toast());
        host.type("et_password", "wrong");
        host.tap("btn_sign_up");
        assertEquals("Invalid Username or password..!!", AppHost.toast());
        host.type("et_username", "amit");
        host.type("et_password", "amit123");
        host.tap("btn_sign_up");
        assertEquals("Account Activation is required by Admin.!!", AppHost.toast());
        // Every rejection leaves the login fragment in content_frame and stores no is_login.
        assertTrue(host.activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof Fragment_Login);
        assertFalse(prefs().contains("is_login"));

        // Records an IN for user 1 directly at the server, at 18.52/73.85, so the next login
        // answer reports that user as punched in.
        host.server.handle("add_in_out_details", Map.of("user_id", "1", "in_out_status", "1", "latitude", "18.52", "longitude", "73.85"));
        host.type("et_username", "rahul");
        host.type("et_password", "rahul123");
        host.tap("btn_sign_up");
        // The login answer arrives asynchronously, so the label is polled rather than read once.
        assertTrue(host.waitFor(() -> text(R.id.tv_login).equals("LOGOUT")));
        assertTrue(prefs().getBoolean("isAttend", false));
        assertEquals(today(), prefs().getString("attend_date", ""));
        // lastLatitude is stored as a float, so 18.52 is compared as 18.52f.
        assertEquals(18.52f, prefs().getFloat("lastLatitude", 0), 0);
        assertEquals("OUT PUNCH", text(R.id.tv_in_out));
    }

    // The answer reaching a login screen already left (no activity) closes the dialog and stores nothing
    @Test
    public void loginAnswerAfterScreenLeft() {
        host.launch();
        host.tap("tr_login");
        host.type("et_username", "rahul");
        host.type("et_password", "rahul123");
        // performClick is used instead of tap, and the fragment is popped right away; only then
        // does settle let the pending answer arrive, after the screen has gone.
        host.find("btn_sign_up").performClick();
        host.activity.getSupportFragmentManager().popBackStackImmediate();
        host.settle();
        assertNull(host.dialog());
        assertFalse(prefs().contains("is_login"));
    }

    // LOGOUT asks first; No keeps the session, Yes clears the prefs and shows LOGIN again
    @Test
    public void logoutClearsPrefs() {
        host.launch();
        host.login("rahul", "rahul123");
        host.tap("tr_login");
        assertEquals("Are you sure to logout?", host.dialogMessage());
        // No on the logout question leaves is_login and the LOGOUT label untouched.
        host.press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("yes", prefs().getString("is_login", ""));
        assertEquals("LOGOUT", text(R.id.tv_login));

        host.tap("tr_login");
        host.press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(host.waitFor(() -> text(R.id.tv_login).equals("LOGIN")));
        for (String key : new String[]{"is_login", "user_id", "user_name", "user_type", "minLocationRadius", "locationTryTimeout"})
            assertFalse(key, prefs().contains(key));
        for (int id : LOGGED_IN_ROWS) assertEquals(View.GONE, host.activity.findViewById(id).getVisibility());
        assertEquals(View.GONE, host.activity.findViewById(R.id.tv_navUserName).getVisibility());
    }

    // IN PUNCH -> Yes + fix records an IN with the stored route, then OUT PUNCH records an OUT
    @Test
    public void punchInThenOut() throws Exception {
        host.launch();
        host.login("rahul", "rahul123");
        // A fix before Yes goes into the route table and becomes the first route point.
        host.gps(18.5204, 73.8567);
        confirmPunch();
        assertEquals("Are you sure you want to In?", lastMessage);
        // The fix after Yes is the punch position (server lastLatitude 18.5310) and the second
        // route point (longitude 73.8440), giving a route of 2.
        host.gps(18.5310, 73.8440);
        assertTrue(host.waitFor(() -> text(R.id.tv_in_out).equals("OUT PUNCH")));
        assertEquals("Record Submitted Successfully.!", AppHost.toast());
        JsonObject login = serverLogin();
        assertEquals("true", login.get("inPunch").getAsString());
        assertEquals(18.5310, login.get("lastLatitude").getAsDouble(), 1e-9);
        JsonObject punch = lastPunch();
        assertEquals("1", punch.get("in_out_status").getAsString());
        JsonArray route = json(punch.get("locationHistoryString").getAsString()).getAsJsonArray();
        assertEquals(2, route.size());
        assertEquals(18.5204, route.get(0).getAsJsonObject().get("latitude").getAsDouble(), 1e-9);
        assertEquals(73.8440, route.get(1).getAsJsonObject().get("longitude").getAsDouble(), 1e-9);
        // A successful punch empties the local route table.
        assertEquals(0, routeDao().count());
        assertTrue(prefs().getBoolean("isAttend", false));
        assertEquals(today(), prefs().getString("attend_date", ""));

        confirmPunch();
        assertEquals("Are you sure you want to Out?", lastMessage);
        host.gps(18.5400, 73.8300);
        assertTrue(host.waitFor(() -> text(R.id.tv_in_out).equals("IN PUNCH")));
        login = serverLogin();
        assertEquals("false", login.get("inPunch").getAsString());
        assertEquals(18.5400, login.get("lastLatitude").getAsDouble(), 1e-9);
        assertEquals("2", lastPunch().get("in_out_status").getAsString());
        // The OUT route has one point, 18.5400, because the IN emptied the table.
        assertEquals(1, json(lastPunch().get("locationHistoryString").getAsString()).getAsJsonArray().size());
        assertFalse(prefs().getBoolean("isAttend", true));
    }

    // Punch timeout: with no fix the punch is posted only once locationTryTimeout*10 ms of looper time have passed
    @Test
    public void punchWithoutFixPostsAfterTimeout() throws Exception {
        host.launch();
        host.login("rahul", "rahul123");
        // With the stub's locationTryTimeout of 300 this is 300 * 10 = 3000 ms.
        long timeoutMs = prefs().getInt("locationTryTimeout", 0) * 10L;
        confirmPunch();
        // the looper clock also moves a little with drawn frames: check half way, then just past the timeout
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(timeoutMs / 2));
        // At 1500 ms the location progress dialog is still up and nothing has been posted.
        assertEquals("Getting your current location..!", shadowOf((ProgressDialog) host.dialog()).getMessage().toString());
        assertEquals(0, punches().size());
        // A further 1600 ms brings the clock to 3100 ms, past the 3000 ms timeout, so the punch is
        // posted without a fix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(timeoutMs / 2 + 100));
        assertTrue(host.waitFor(() -> text(R.id.tv_in_out).equals("OUT PUNCH")));
        assertEquals("true", serverLogin().get("inPunch").getAsString());
        assertEquals(1, punches().size());
    }

    // Punch failures: an IN from another day reads IN PUNCH; a refused punch and an unreachable server keep isAttend and the route
    @Test
    public void punchFailuresKeepAttendance() throws Exception {
        // Seeds a logged-in user 99 with isAttend true but a past attend_date. The launch below
        // must reset isAttend to false and show IN PUNCH, since the IN is not from today.
        prefs().edit().putString("is_login", "yes").putString("user_id", "99").putString("user_type", "1")
                .putInt("minLocationRadius", 50).putInt("locationTryTimeout", 300).putBoolean("isAttend", true).putString("attend_date", "01-01-2000").commit();
        host.launch();
        assertEquals("IN PUNCH", text(R.id.tv_in_out));
        assertFalse(prefs().getBoolean("isAttend", true));
        Act_Home home = host.activity;

        confirmPunch();
        // The punch for this user is refused: the toast starts with "Internal Server Error" and no
        // punch is stored.
        host.gps(18.5310, 73.8440);
        assertTrue(host.waitFor(() -> ShadowToast.shownToastCount() == 1));
        assertTrue(AppHost.toast().startsWith("Internal Server Error"));

        // With the server stopped, the second punch fails on the connection, yet shows a toast
        // with the same prefix.
        host.server.stop();
        confirmPunch();
        host.gps(18.5400, 73.8300);
        assertTrue(host.waitFor(() -> ShadowToast.shownToastCount() == 2));
        assertTrue(AppHost.toast().startsWith("Internal Server Error"));
        assertSame(home, host.activity);
        assertFalse(prefs().getBoolean("isAttend", true));
        assertEquals("IN PUNCH", text(R.id.tv_in_out));
        // One route point per failed punch is kept, 2 in all, because only a successful punch
        // empties the table.
        assertEquals(2, routeDao().count());
        assertEquals(0, punches().size());
    }

    // refMinutes comes from getRefreshmentData; resuming after a pause of that long restarts Act_Home
    @Test
    public void longPauseRestartsHome() {
        // Reads the refresh interval straight from the server, so the test does not depend on a
        // fixed number.
        int minutes = json(host.server.handle("getRefreshmentData", Map.of())).getAsJsonObject()
                .getAsJsonArray("result").get(0).getAsJsonObject().get("fld_screen_refresh_mobile").getAsInt();
        // refMinutes is static; setting it to 0 first makes the wait below prove that this launch
        // fetched the value.
        Act_Home.refMinutes = 0;
        host.launch();
        assertTrue(host.waitFor(() -> Act_Home.refMinutes == minutes));
        Act_Home home = host.activity;
        host.controller.pause();
        // Advances the looper clock by the full interval while the activity is paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
        host.controller.resume();
        assertTrue(host.waitFor(() -> host.activity != home));
        assertTrue(home.isFinishing());
    }

    // Refresh branches: a shorter pause, or any pause while refMinutes is unknown (0), keeps the screen
    @Test
    public void shortPauseKeepsHome() {
        host.launch();
        assertTrue(host.waitFor(() -> Act_Home.refMinutes > 0));
        Act_Home home = host.activity;
        host.controller.pause();
        // One second short of refMinutes, so the restart threshold is not reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(Act_Home.refMinutes).minusSeconds(1));
        host.controller.resume();
        host.settle();
        assertSame(home, host.activity);
        assertFalse(home.isFinishing());

        // 0 means the interval is unknown, and then even a two-hour pause keeps the screen.
        Act_Home.refMinutes = 0;
        host.controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
        host.controller.resume();
        host.settle();
        assertSame(home, host.activity);
        assertFalse(home.isFinishing());
    }

    // A logged-out start posts no update_mobile_info; a logged-in start posts it with the stored user id
    @Test
    public void mobileInfoOnlyWhenLoggedIn() throws Exception {
        List<String> paths = new CopyOnWriteArrayList<>();
        // Volley (HttpURLConnection) asks the default ProxySelector before each connection: it sees every Volley call
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                paths.add(uri.getPath());
                return List.of(Proxy.NO_PROXY);
            }

            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        host.launch();
        // A logged-out launch makes no update_mobile_info request.
        assertFalse(paths.contains("/api/update_mobile_info"));

        // Seeds a login for user 2 directly in the preferences, without going through the login
        // screen.
        prefs().edit().putString("is_login", "yes").putString("user_id", "2").putString("user_type", "").commit();
        host.launch();
        assertTrue(host.waitFor(() -> serverUser(1).has("mobileInfo")));
        // Only the second stored user gains mobileInfo, and across both launches the path was
        // requested exactly once.
        assertTrue(serverUser(1).get("mobileInfo").getAsString().startsWith("MODEL_"));
        assertFalse(serverUser(0).has("mobileInfo"));
        assertEquals(1, paths.stream().filter("/api/update_mobile_info"::equals).count());
    }

    /** Taps the punch row and Yes, without letting the looper clock run (the fix or the timeout comes next). */
    private void confirmPunch() {
        host.tap("tr_in_out");
        lastMessage = host.dialogMessage();
        ((AlertDialog) host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle() runs only tasks already due and does not advance the clock, so neither a fix nor
        // the location timeout happens here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) host.activity.findViewById(id)).getText().toString();
    }

    private SharedPreferences prefs() {
        // The same preferences file the app writes its login and punch keys to.
        return host.app.getSharedPreferences("MULTIMOL", Context.MODE_PRIVATE);
    }

    private TblLocationRouteDao routeDao() {
        return ((App) host.app).getDaoSession().getTblLocationRouteDao();
    }

    private static String today() {
        // Same dd-MM-yyyy form as the stored attend_date.
        return new SimpleDateFormat("dd-MM-yyyy").format(new Date());
    }

    private static JsonElement json(String s) {
        return new Gson().fromJson(s, JsonElement.class);
    }

    /**
     * Calls the login endpoint directly to read inPunch and lastLatitude as the server now reports
     * them for rahul.
     */
    private JsonObject serverLogin() {
        return json(host.server.handle("user_login",
                Map.of("username", "rahul", "password", "rahul123", "mobileInfo", "test"))).getAsJsonObject();
    }

    private List<JsonObject> punches() throws Exception {
        synchronized (host.server) {
            // Copied while holding the server's monitor, so the assertions work on a snapshot that
            // later server writes cannot change.
            return List.copyOf(host.<List<JsonObject>>stored("punches"));
        }
    }

    private JsonObject lastPunch() throws Exception {
        List<JsonObject> all = punches();
        // The most recently stored punch; throws if none has been stored.
        return all.get(all.size() - 1);
    }

    private JsonObject serverUser(int index) {
        try {
            synchronized (host.server) {
                // deepCopy detaches the result from the server's live JSON, so it can be read
                // after the lock is released.
                return host.<JsonArray>stored("users").get(index).getAsJsonObject().deepCopy();
            }
        } catch (Exception e) {
            // Any failure becomes an unchecked AssertionError, so callers, including the waitFor
            // lambdas, need not handle a checked exception.
            throw new AssertionError(e);
        }
    }
}
