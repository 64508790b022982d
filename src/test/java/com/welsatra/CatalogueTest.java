package com.welsatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.MapView;
import com.welsatra.making.fragment.Fragment_FullScreenActivity_PlaceOrder;
import com.welsatra.making.fragment.Fragment_FullScreenViewActivity;
import com.welsatra.making.fragment.Fragment_ImageDisplayZoom;
import com.welsatra.making.fragment.Fragment_Notifications;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/** Catalogue, contact us, about us, notifications and the image viewers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class CatalogueTest {
    private static final List<String> CATEGORIES = List.of("Feed Supplements", "Tonics");
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost().launch();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    // PRODUCTS -> category grid -> product list -> pager on the tapped product -> full-screen image
    @Test
    public void catalogueFromGridToFullScreenImage() {
        host.tap("tr_products");
        assertEquals(CATEGORIES, rows(recycler()));
        host.tap("Feed Supplements");
        assertEquals(List.of("Calcium Gel | Calcium and vitamin D3", "Mineral Mix | Chelated mineral mixture"), rows(recycler()));
        host.tap("Mineral Mix");
        View page = page();
        assertEquals("Mineral Mix", ((TextView) page.findViewById(R.id.tv_product_name)).getText().toString());
        assertEquals("<p><b>Mineral Mix</b></p><p>Chelated minerals for growth and fertility.</p>",
                shadowOf((WebView) page.findViewById(R.id.webViewProductDetails)).getLastLoadData().data);
        page.findViewById(R.id.imgDisplay).performClick();
        host.settle();
        assertTrue(host.top() instanceof Fragment_FullScreenViewActivity);
        ImageView full = host.top().getView().findViewById(R.id.imgDisplay);
        // p12.png is not on the server; product 0 (p11.png) would load a bitmap instead
        assertTrue(waitImage(() -> placeholder(full)));
        // the system re-creates the screens without their list setters
        host.controller.recreate();
        host.activity = host.controller.get();
        host.settle();
        assertTrue(host.top() instanceof Fragment_FullScreenViewActivity);
    }

    // The answer is cached; a changed catalogue date makes the next visit fetch; offline the cache shows
    @Test
    public void catalogueCachedAndRefreshedOnNewDate() {
        SharedPreferences prefs = host.app.getSharedPreferences("MULTIMOL", Context.MODE_PRIVATE);
        host.tap("tr_products");
        assertTrue(host.waitFor(() -> "2026-12-01 10:00:00".equals(prefs.getString("productUpdatedDate", ""))));
        host.tap("tr_products");
        assertTrue(host.waitFor(() -> !prefs.getBoolean("isGetProduct", true)));

        prefs.edit().putString("productUpdatedDate", "2026-11-01 10:00:00").commit();
        int dialogs = ShadowDialog.getShownDialogs().size();
        host.tap("tr_products");
        assertEquals("served from the cache", dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(CATEGORIES, rows(recycler()));
        assertTrue(host.waitFor(() -> prefs.getBoolean("isGetProduct", false)));
        host.tap("tr_products");
        assertEquals("fetched again", dialogs + 1, ShadowDialog.getShownDialogs().size());
        assertTrue(host.waitFor(() -> !prefs.getBoolean("isGetProduct", true)));

        host.server.stop();
        host.tap("tr_products");
        assertEquals(CATEGORIES, rows(recycler()));
    }

    // A body that does not parse is not cached, so the next visit fetches again; an answer after the screen left is dropped
    @Test
    public void catalogueBadBodyOrScreenLeft() throws Exception {
        SharedPreferences prefs = host.app.getSharedPreferences("MULTIMOL", Context.MODE_PRIVATE);
        prefs.edit().putString("productUpdatedDate", "not json").commit();
        host.serve("not json");
        host.tap("tr_products");
        assertTrue(prefs.getBoolean("isGetProduct", true));
        host.find("tr_products").performClick();
        host.activity.getSupportFragmentManager().popBackStackImmediate();
        host.settle();
    }

    // Images: a served file shows a bitmap; a missing file or an empty path shows noimage
    @Test
    public void catalogueImagesFallBackToPlaceholder() {
        host.tap("tr_products");
        RecyclerView grid = recycler();
        assertTrue(waitImage(() -> loaded(icon(grid, 0)) && placeholder(icon(grid, 1))));
        host.tap("Tonics");
        RecyclerView products = recycler();
        assertTrue(waitImage(() -> placeholder(icon(products, 0)) && placeholder(icon(products, 1))));
        host.tap("Digestive Bolus");
        ImageView pageImage = page().findViewById(R.id.imgDisplay);
        assertTrue(placeholder(pageImage));
        pageImage.performClick();
        host.settle();
        assertTrue(placeholder(host.top().getView().findViewById(R.id.imgDisplay)));
    }

    // CONTACT US shows four numbers and the map; each tap calls its own number
    @Test
    public void contactUsCallsEachNumber() {
        host.tap("tr_contactus");
        assertTrue(host.find("mapView") instanceof MapView);
        for (int i = 1; i <= 4; i++) {
            host.tap("982200000" + i);
            Intent call = host.otherIntents.get(host.otherIntents.size() - 1);
            assertEquals(Intent.ACTION_CALL, call.getAction());
            assertEquals("tel:982200000" + i, call.getDataString());
        }
        assertEquals(4, host.otherIntents.size());
    }

    // Without CALL_PHONE a tap only toasts
    @Test
    public void contactUsWithoutCallPermissionToasts() {
        shadowOf(host.app).denyPermissions(Manifest.permission.CALL_PHONE);
        host.tap("tr_contactus");
        int before = host.otherIntents.size();
        host.tap("9822000001");
        assertEquals("Unable to call..", AppHost.toast());
        assertEquals(before, host.otherIntents.size());
    }

    // ABOUT US and READ MORE both open the about text
    @Test
    public void aboutUsFromMenuAndReadMore() {
        String about = host.app.getString(R.string.about_us);
        host.tap("tr_about_us");
        assertNotNull(host.find(about));
        host.back();
        assertNull(host.find(about));
        host.tap("btn_read_more");
        assertNotNull(host.find(about));
    }

    // NOTIFICATIONS lists the general ones; logged in, the user's own too
    @Test
    public void notificationsListedAndOwnWhenLoggedIn() {
        host.tap("tr_notifications");
        assertEquals(List.of("1 | 01-12-2026 10:00 AM | New price list | Prices are revised from 1 December.",
                "2 | 02-12-2026 09:30 AM | Dealer meet | Dealer meet on 15 December at the head office."), rows(recycler()));
        host.login("rahul", "rahul123");
        host.tap("tr_notifications");
        List<String> rows = rows(recycler());
        assertEquals(3, rows.size());
        assertEquals("3 | 03-12-2026 11:15 AM | Target revised | Your monthly target is now 50000.", rows.get(2));
    }

    // An empty list, a body that is no list, and an unreachable server each toast; none once the screen is left
    @Test
    public void notificationsEmptyBadOrFailed() throws Exception {
        host.serve("[]");
        // the answer reaching a screen already left (no activity) closes its dialog and shows nothing
        Fragment left = new Fragment_Notifications();
        host.activity.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, left).commitNow();
        host.activity.getSupportFragmentManager().beginTransaction().remove(left).commitNow();
        host.settle();
        assertNull(host.dialog());
        assertNull(AppHost.toast());
        host.tap("tr_notifications");
        assertEquals("No notifications found..!", AppHost.toast());
        host.fakeBody = "{\"status\":false}";
        host.tap("tr_notifications");
        assertEquals("Internal Server Error.!\nPlease Try Later.!", AppHost.toast());
        host.fake.stop(0);
        host.tap("tr_notifications");
        assertTrue(host.waitFor(() -> "Internal server error..\nPlease try again..".equals(AppHost.toast())));
    }

    // Both viewers show IMAGE_URL + imagePath, and noimage for an empty path or a failed load
    @Test
    public void imageViewersShowImageOrPlaceholder() {
        List<Supplier<Fragment>> viewers = List.of(Fragment_ImageDisplayZoom::new, Fragment_FullScreenActivity_PlaceOrder::new);
        for (Supplier<Fragment> viewer : viewers) {
            ImageView good = show(viewer.get(), "products/p11.png");
            assertTrue(waitImage(() -> loaded(good)));
            assertTrue(placeholder(show(viewer.get(), "")));
            ImageView missing = show(viewer.get(), "products/none.png");
            assertTrue(waitImage(() -> placeholder(missing)));
        }
    }

    private ImageView show(Fragment f, String path) {
        Bundle args = new Bundle();
        args.putString("imagePath", path);
        f.setArguments(args);
        host.activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, f).commitNow();
        return f.getView().findViewById(R.id.imgDisplay);
    }

    /** Waits for Picasso, moving the main looper's clock (its dispatcher batches results with a delay). */
    private boolean waitImage(BooleanSupplier condition) {
        return host.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return condition.getAsBoolean();
        });
    }

    private RecyclerView recycler() {
        return (RecyclerView) ((ViewGroup) host.top().getView()).getChildAt(0);
    }

    /** The pager page in view. */
    private View page() {
        ViewPager pager = host.top().getView().findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getWidth() > 0 && pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        throw new AssertionError("no page in view");
    }

    private static ImageView icon(RecyclerView rv, int position) {
        View row = rv.getLayoutManager().findViewByPosition(position);
        return row == null ? null : row.findViewById(R.id.iv_product);
    }

    private static boolean placeholder(ImageView iv) {
        Drawable d = iv == null ? null : iv.getDrawable();
        return d != null && shadowOf(d).getCreatedFromResId() == R.mipmap.noimage;
    }

    private static boolean loaded(ImageView iv) {
        Drawable d = iv == null ? null : iv.getDrawable();
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null && !placeholder(iv);
    }

    private static List<String> rows(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) out.add(texts(rv.getChildAt(i)));
        return out;
    }

    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringJoiner j = new StringJoiner(" | ");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String t = texts(((ViewGroup) v).getChildAt(i));
            if (!t.isEmpty()) j.add(t);
        }
        return j.toString();
    }
}
