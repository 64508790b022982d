/*
 * Robolectric tests cover the ordering and reporting screens: target achievement with its pie
 * chart, the add-products and cart screens of Place Order, and order history with its details and
 * full-screen image views. Each test starts logged in as rahul, seeds orders straight into the
 * fake server through order() or rows into the greenDAO cart, then drives the UI through AppHost
 * and reads results from views, the cart table and server replies. The helpers col and row search
 * a view tree by id and by shown text, and click settles after each tap so assertions see the
 * updated state. The assertions imply prices of 120 for product 11, 250.5 for 12, 180 for 21 and
 * 75.25 for 22.
 */
package com.welsatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;
import com.welsatra.greendaodb.TblCartProducts;
import com.welsatra.greendaodb.TblCartProductsDao;
import com.welsatra.making.fragment.Fragment_FullScreenActivity_PlaceOrder;
import com.welsatra.making.fragment.Fragment_OrderDetails;
import com.welsatra.making.fragment.Fragment_PlaceOrder;
import com.welsatra.utils.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Runs on a 360dp-wide, 1200dp-tall screen configuration; every test shares the login done in
 * setUp and the host stopped in tearDown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1200dp")
public class SalesTest {
    private AppHost host;

    @Before
    public void setUp() throws IOException {
        host = new AppHost().launch();
        // Orders seeded with empId 1 count as rahul's, as the target and history figures below
        // show.
        host.login("rahul", "rahul123");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    // TARGET preselects this month and shows target, this user's sales, balance, % and the pie entries
    @Test
    public void targetShowsThisMonth() {
        // rahul's sales are 2 × 120 + 1 × 250.5 = 490.5; the 5 × 120 = 600 ordered under empId 2
        // is left out.
        order("1", "[{\"productId\":11,\"quantity\":2},{\"productId\":12,\"quantity\":1}]");
        order("2", "[{\"productId\":11,\"quantity\":5}]");
        host.tap("trTargetAchievement");
        assertTrue(host.waitFor(() -> host.text("tvSales").equals("490.5")));
        Spinner month = (Spinner) host.find("spMonth");
        // Position 0 is the select-month prompt, so the current month sits at position 1.
        assertEquals(1, month.getSelectedItemPosition());
        assertEquals(new SimpleDateFormat("MMMM", Locale.US).format(new Date()), month.getSelectedItem().toString());
        assertEquals("50000.0", host.text("tvTarget"));
        // Balance is 50000 - 490.5 = 49509.5 and the percentage is 490.5 / 50000 × 100 = 0.981,
        // shown as 0.98; the pie splits 100 into 99.019 for Target and 0.981 for Sales.
        assertEquals("49509.5", host.text("tvBlance"));
        assertEquals("0.98", host.text("tvSalesPercentage"));
        assertPie("Target", 99.019f, "Sales", 0.981f);
    }

    // Target branches: sales above target cap at 100.00 / 0.00; SELECT MONTH toasts; a month without sales leaves one Target slice
    @Test
    public void targetBranches() {
        // 300 × 250.5 = 75150 exceeds the 50000 target, so percentage and balance are clamped
        // instead of showing 150.3 and -25150.
        order("1", "[{\"productId\":12,\"quantity\":300}]");
        host.tap("trTargetAchievement");
        assertTrue(host.waitFor(() -> host.text("tvSales").equals("75150.0")));
        assertEquals("100.00", host.text("tvSalesPercentage"));
        assertEquals("0.00", host.text("tvBlance"));
        assertPie("Target", 0f, "Sales", 100f);
        host.pick("spMonth", 0);
        assertEquals("Please Select Month.!", AppHost.toast());
        // Index 2 is a month with no seeded orders, so sales of 0.0 leave the whole 50000 as
        // balance and a single Target slice of 100.
        host.pick("spMonth", 2);
        assertTrue(host.waitFor(() -> host.text("tvSales").equals("0.0")));
        assertEquals("50000.0", host.text("tvBlance"));
        assertEquals("0.0", host.text("tvSalesPercentage"));
        assertPie("Target", 100f);
    }

    // Dealers, tabs, search, Add and +, dealer, Confirm, Place Order -> Yes: order stored, cart emptied, home restarted
    @Test
    public void placeOrderThroughTheApp() {
        host.tap("trPlaceOrder");
        AutoCompleteTextView dealer = (AutoCompleteTextView) host.find("dealerAutocomplete");
        assertTrue(host.waitFor(() -> dealer.getAdapter() != null));
        // rahul has two dealers; the first tab, FEED SUPPLEMENTS, shows its products until another
        // tab is tapped.
        assertEquals(2, dealer.getAdapter().getCount());
        assertEquals("Patil Agro Agencies", dealer.getAdapter().getItem(0).toString());
        assertEquals(List.of("FEED SUPPLEMENTS", "TONICS"), col(host.find("recyclerViewCategories"), R.id.tvCategoryName));
        assertEquals(List.of("Calcium Gel", "Mineral Mix"), names());
        host.tap("TONICS");
        assertEquals(List.of("Liver Tonic", "Digestive Bolus"), names());
        // The search filters within the current tab regardless of case: liver matches only Liver
        // Tonic.
        host.type("productAutocomplete", "liver");
        assertTrue(host.waitFor(() -> names().equals(List.of("Liver Tonic"))));
        View row = row(host.find("recyclerView"), "Liver Tonic");
        // Add puts quantity 1 in the cart and + raises it to 2; the grand total field sums
        // quantities, not money.
        click(row, R.id.btnAddToCart);
        click(row, R.id.imgAdd);
        assertEquals("2", host.text("tvGrandTotal"));
        host.pick("dealerAutocomplete", 0);
        host.tap("btnConfirmOrder");
        // Confirm with a dealer picked switches the list to the cart lines.
        assertEquals(List.of("Liver Tonic"), col(host.find("recyclerView"), R.id.tvProductName));
        Object home = host.activity;
        host.tap("btnPlaceOrder");
        // Yes on the confirmation dialog sends the order; success empties the cart and recreates
        // home.
        host.press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(host.waitFor(() -> cart().loadAll().isEmpty() && host.activity != home));
        String history = host.server.handle("getOrderHistory", Map.of("empId", "1"));
        // The server records the Liver Tonic order as quantity 2 and amount 2 × 180 = 360.0.
        assertTrue(history, history.contains("\"fld_total_quantity\":\"2\",\"fld_total_amount\":\"360.0\""));
        assertTrue(history, history.contains("Liver Tonic"));
    }

    // Add screen: empty-cart Confirm, no-match search, search re-run on another tab, Add/+/- with amounts, - at 1 removes, item count across tabs
    @Test
    public void addProductsRules() throws IOException {
        host.tap("trPlaceOrder");
        // Confirm with an empty cart answers with a dialog that is dismissed before typing.
        host.tap("btnConfirmOrder");
        assertEquals("Yet No Products Added in Cart.!", host.dialogMessage());
        host.press(AlertDialog.BUTTON_POSITIVE);
        // No product on the first tab contains tonic, so the list empties with a toast; tapping
        // TONICS re-runs the same search there and finds only Liver Tonic.
        host.type("productAutocomplete", "tonic");
        assertTrue(host.waitFor(() -> "No Products Found.!".equals(AppHost.toast())));
        assertEquals(List.of(), names());
        host.tap("TONICS");
        assertEquals(List.of("Liver Tonic"), names());
        // Clearing the search restores the tab's two products.
        host.type("productAutocomplete", "");
        assertTrue(host.waitFor(() -> names().size() == 2));

        View bolus = row(host.find("recyclerView"), "Digestive Bolus");
        click(bolus, R.id.btnAddToCart);
        // Each cart row stores the quantity, quantity × unit price, and the category of the tab it
        // was added from: 2 for TONICS, 1 for FEED SUPPLEMENTS.
        assertCart(22, 1, 75.25f);
        assertEquals(2, cart().load(22L).getCategoryId());
        click(bolus, R.id.imgAdd);
        click(bolus, R.id.imgAdd);
        // Quantity goes 1 → 3 → 2, giving 75.25, 225.75 and 150.5, and the row's amount label
        // follows the cart.
        assertCart(22, 3, 225.75f);
        click(bolus, R.id.imgSubstract);
        assertCart(22, 2, 150.5f);
        assertEquals("Amount : \u20B9.150.5/-", ((TextView) bolus.findViewById(R.id.tvProductAmount)).getText().toString());

        host.tap("FEED SUPPLEMENTS");
        View gel = row(host.find("recyclerView"), "Calcium Gel");
        click(gel, R.id.btnAddToCart);
        assertEquals(1, cart().load(11L).getCategoryId());
        assertEquals("3", host.text("tvGrandTotal"));
        // - at quantity 1 deletes the cart row and shows Add again; the grand total drops from 3
        // to the bolus's 2.
        click(gel, R.id.imgSubstract);
        assertNull(cart().load(11L));
        assertEquals(View.VISIBLE, gel.findViewById(R.id.btnAddToCart).getVisibility());
        assertEquals("2", host.text("tvGrandTotal"));

        // with search text, a tab whose product list is null lists nothing
        host.serve("{\"status\":true,\"message\":\"ok\",\"result\":[{\"fld_category_id\":1,\"fld_category_name\":\"Gels\",\"product\":"
                + "[{\"fld_product_id\":\"11\",\"fld_product_name\":\"Gel\"}]},{\"fld_category_id\":2,\"fld_category_name\":\"Empty\"}]}");
        // The canned reply above answers the next product fetch, so reopening Place Order loads a
        // Gels tab and an Empty tab that has no product array.
        host.tap("trPlaceOrder");
        host.type("productAutocomplete", "gel");
        assertTrue(host.waitFor(() -> names().equals(List.of("Gel"))));
        host.tap("EMPTY");
        assertEquals(List.of(), names());
    }

    // Cart screen: Confirm without dealer, cart +/- and - to zero, a failed send keeps the cart, delete of the last row returns
    @Test
    public void cartRules() {
        // Two cart rows are seeded directly, with quantities 1 and 2, so the grand total reads 3
        // as soon as the screen opens.
        cart().insert(new TblCartProducts(11L, "Calcium Gel", 1, "p11.png", "", 120f, 1, 120f));
        cart().insert(new TblCartProducts(22L, "Digestive Bolus", 2, "", "", 75.25f, 2, 150.5f));
        host.tap("trPlaceOrder");
        assertEquals("3", host.text("tvGrandTotal"));
        host.tap("btnConfirmOrder");
        assertEquals("Please Select Dealer..!", AppHost.toast());
        host.pick("dealerAutocomplete", 1);
        // Picking dealer index 1 saves its id 102 under orderTypeId in the MULTIMOL preferences.
        assertEquals("102", host.app.getSharedPreferences("MULTIMOL", Context.MODE_PRIVATE).getString("orderTypeId", ""));
        host.tap("btnConfirmOrder");
        View list = host.find("recyclerView");
        assertEquals(List.of("Calcium Gel", "Digestive Bolus"), col(list, R.id.tvProductName));
        assertEquals("3", host.text("tvGrandTotal"));

        click(row(list, "Calcium Gel"), R.id.imgAdd);
        assertCart(11, 2, 240f);
        assertEquals("4", host.text("tvGrandTotal"));
        // On the cart screen imgMinus lowers the quantity; going from 1 to 0 removes the row from
        // both the table and the list.
        click(row(list, "Digestive Bolus"), R.id.imgMinus);
        assertCart(22, 1, 75.25f);
        click(row(list, "Digestive Bolus"), R.id.imgMinus);
        assertNull(cart().load(22L));
        assertEquals(List.of("Calcium Gel"), col(list, R.id.tvProductName));
        assertEquals("2", host.text("tvGrandTotal"));

        // With the server stopped the send fails: the generic error toast appears, the cart keeps
        // Calcium Gel at 2 × 120 = 240, and Fragment_PlaceOrder stays on top.
        host.server.stop();
        host.tap("btnPlaceOrder");
        host.press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(host.waitFor(() -> host.app.getString(R.string.error_message).equals(AppHost.toast())));
        assertCart(11, 2, 240f);
        assertTrue(host.top() instanceof Fragment_PlaceOrder);

        // Confirming the delete of the last row empties the cart, after which the add-products
        // screen with its Confirm button returns.
        click(row(list, "Calcium Gel"), R.id.imgDelete);
        assertEquals("Are you sure you want to delete?", host.dialogMessage());
        host.press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(cart().loadAll().isEmpty());
        assertTrue(host.waitFor(() -> host.find("btnConfirmOrder") != null));
    }

    // ORDER HISTORY lists this user's orders newest first with totals; a tap shows the lines; a line's image opens full screen
    @Test
    public void orderHistory() {
        // Orders 1 and 3 belong to empId 1 and order 2 to empId 2, so history lists 3 then 1: 2 +
        // 1 = 3 items worth 490.5, and 1 item worth 180.
        order("1", "[{\"productId\":21,\"quantity\":1}]");
        order("2", "[{\"productId\":11,\"quantity\":4}]");
        order("1", "[{\"productId\":11,\"quantity\":2},{\"productId\":12,\"quantity\":1}]");
        host.tap("trOrderHistory");
        View list = host.find("recyclerView");
        assertEquals(List.of("Order No : 3", "Order No : 1"), col(list, R.id.tvOrderNo));
        assertEquals(List.of("Quantity : 3", "Quantity : 1"), col(list, R.id.tvTotalQty));
        assertEquals(List.of("\u20B9 490.5/-", "\u20B9 180.0/-"), col(list, R.id.tvTotalAmount));
        String today = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
        assertEquals(List.of(today, today), col(list, R.id.tvOrderDate));

        host.tap("Order No : 3");
        assertTrue(host.top() instanceof Fragment_OrderDetails);
        View lines = host.top().getView();
        assertEquals(List.of("Calcium Gel", "Mineral Mix"), col(lines, R.id.tvProductName));
        assertEquals(List.of("Quantity : 2", "Quantity : 1"), col(lines, R.id.tvProductQty));
        assertEquals(List.of("\u20B9 240.0/-", "\u20B9 250.5/-"), col(lines, R.id.tvTotalAmt));
        // The line's image opens full screen with the file name p11.png passed under a products/
        // path.
        click(row(lines, "Calcium Gel"), R.id.productImg);
        assertTrue(host.top() instanceof Fragment_FullScreenActivity_PlaceOrder);
        assertEquals("products/p11.png", host.top().getArguments().getString("imagePath"));
    }

    // Order history branches: no orders toasts "No Record Found"; a line without image path opens nothing
    @Test
    public void orderHistoryBranches() {
        host.tap("trOrderHistory");
        assertTrue(host.waitFor(() -> "No Record Found".equals(AppHost.toast())));
        // The Digestive Bolus line has no image path, so tapping its picture leaves the details
        // fragment on top.
        order("1", "[{\"productId\":22,\"quantity\":2}]");
        host.tap("trOrderHistory");
        host.tap("Order No : 1");
        View lines = host.top().getView();
        assertEquals(List.of("Digestive Bolus"), col(lines, R.id.tvProductName));
        click(row(lines, "Digestive Bolus"), R.id.productImg);
        assertTrue(host.top() instanceof Fragment_OrderDetails);
    }

    private void order(String empId, String lines) {
        // Places an order straight on the fake server without the UI, and fails the test unless
        // the reply reports success.
        String answer = host.server.handle("placeOrder", Map.of("empId", empId, "productJsonString", lines));
        assertTrue(answer, answer.contains("\"status\":true"));
    }

    private TblCartProductsDao cart() {
        return ((App) host.app).getDaoSession().getTblCartProductsDao();
    }

    private void assertCart(long productId, int quantity, float amount) {
        TblCartProducts row = cart().load(productId);
        assertEquals(quantity, row.getQuantity());
        // The 0.001 tolerance absorbs float rounding in quantity × price.
        assertEquals(amount, row.getTotalAmount(), 0.001f);
    }

    private List<String> names() {
        return col(host.find("recyclerView"), R.id.tvProductName);
    }

    /** Texts of the shown TextViews with that id under root, in layout order. */
    private List<String> col(View root, int id) {
        List<String> out = new ArrayList<>();
        // A hidden view contributes nothing, so views that are INVISIBLE or GONE are skipped along
        // with all their children.
        if (root.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (root.getId() == id && root instanceof TextView) {
            out.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(col(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return out;
    }

    /** The RecyclerView row under root that shows that text. */
    private View row(View root, String text) {
        View v = host.find(root, text);
        // Climbs from the matched view to its ancestor that is a direct child of a RecyclerView,
        // which is the row's item view; the match must lie inside such a row.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private void click(View row, int id) {
        row.findViewById(id).performClick();
        // Settling after the click lets posted UI work finish before the next assertion.
        host.settle();
    }

    private void assertPie(Object... labelsAndValues) {
        PieDataSet set = ((PieChart) host.find("pieChart")).getData().getDataSet();
        // Arguments alternate label and value, so there are twice as many as pie entries; each
        // value is cast to Float, so callers pass float literals, and values are compared within
        // 0.01.
        assertEquals(labelsAndValues.length / 2, set.getEntryCount());
        for (int i = 0; i < set.getEntryCount(); i++) {
            assertEquals(labelsAndValues[2 * i], set.getEntryForIndex(i).getLabel());
            assertEquals((Float) labelsAndValues[2 * i + 1], set.getEntryForIndex(i).getValue(), 0.01f);
        }
    }
}
