/*
 * Drives the end-stock screen and the add-new-product form in Robolectric against the test server.
 * Each test checks three things side by side: what the screen shows, what the DatabaseHelper end
 * cart or pending tables hold, and the JSON bodies the server recorded under end_stock_data or
 * new_product. Each test first reaches its screen through openEndStock or openAddNewProduct. Those
 * helpers also set the container field that every later view and database lookup reads, so they
 * must run before frame(), rows() or endCart(). Failure paths reset the server or hold its lock,
 * to cover refused tokens, pending rows and replies that arrive after the app has stopped.
 */
package com.ralnonix;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralnonix.Activity.ContainerActivity;
import com.ralnonix.Activity.LoginContainerActivity;
import com.ralnonix.Database.DatabaseHelper;
import com.ralnonix.Fragments.AddNewProductFragment;
import com.ralnonix.Fragments.BarFragment;
import com.ralnonix.Fragments.EndStockFragment;
import com.ralnonix.Fragments.EventBarFragment;
import com.ralnonix.Fragments.SearchProductFragment;
import com.ralnonix.Model.ModelEndStock;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** End stock and add new product. */
public class EndStockAndNewProductTest extends AppTest {

    // Main Bar (101) of Opening Night (11) holds products 1 (Box), 2 (Box) and 3 (Unit).
    private static final String LAGER_BOX = "2000001000014", COLA_BOX = "2000002000013", WINE_UNIT = "2000003000036",
            WATER_BOX = "2000004000011", LAGER_SUBBOX = "2000001000021", WATER_SUBBOX = "2000004000028", TONIC_UNIT = "2000005000034";

    /**
     * Activity that hosts the screen under test; only openEndStock and openAddNewProduct set it,
     * and the view and database helpers below read it.
     */
    private ContainerActivity container;

    @Test
    public void endStockListsTheBarsNetStockEditsCountsAndSubmits() {
        // With no bar picked the list is empty, so the no-data text shows and Submit stays hidden.
        openEndStock();
        assertEquals(View.VISIBLE, view(R.id.txtNoData).getVisibility());
        assertEquals(View.GONE, view(R.id.btnSubmit).getVisibility());
        pick((Spinner) view(R.id.spBar), "Main Bar");
        // Main Bar's three products fill the list, with the lager box at row 0 and the wine unit
        // at row 2.
        assertEquals(3, rows().getAdapter().getItemCount());
        assertEquals("Pale Lager 33cl", text(row(0), R.id.txtProductName));
        assertEquals(LAGER_BOX, text(row(0), R.id.txtCodeValue));
        // The net stock column shows the bar's current stock of 48 lager boxes, apart from the end
        // count edited below.
        assertEquals("48", text(row(0), R.id.txtNetStockValue));
        assertEquals(WINE_UNIT, text(row(2), R.id.txtCodeValue));

        // Plus, plus, minus from an empty count gives 0 + 1 + 1 - 1 = 1, which the end cart stores
        // as the string "1".
        click(row(0), R.id.ibPlus);
        click(row(0), R.id.ibPlus);
        click(row(0), R.id.ibMinus);
        // A typed count goes straight into the end cart without any button press, so cola reads
        // "20".
        type(row(1), R.id.etQty, "20");
        // Delete asks first; only the positive answer removes the wine row, leaving 2 rows.
        click(row(2), R.id.ibDelete);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, rows().getAdapter().getItemCount());
        assertEquals("1", endCart().get(LAGER_BOX));
        assertEquals("20", endCart().get(COLA_BOX));

        // Submit sends the cart and returns to the bar menu, and the end cart is emptied once the
        // server accepts.
        click(frame(), R.id.btnSubmit);
        idleUntil(() -> current() instanceof BarFragment);
        assertEquals(string(R.string.product_has_been_submitted), toast());
        assertTrue(endCart().isEmpty());
        JsonArray sent = recorded("end_stock_data");
        // One request covers the whole bar, identified by event 1, sub-event 11 and bar 101.
        assertEquals(1, sent.size());
        JsonObject row = sent.get(0).getAsJsonObject();
        assertEquals("1 11 101", row.get("event_id").getAsString() + " " + row.get("sub_event_id").getAsString()
                + " " + row.get("bar_id").getAsString());
        // Products are keyed by barcode so their order in the array does not matter; the deleted
        // wine row is not sent, so exactly two remain.
        Map<String, String> qty = new HashMap<>();
        for (JsonElement p : row.getAsJsonArray("product")) {
            qty.put(p.getAsJsonObject().get("product_barcode").getAsString(), p.getAsJsonObject().get("qty").getAsString());
        }
        assertEquals(2, qty.size());
        assertEquals("1", qty.get(LAGER_BOX));
        assertEquals("20", qty.get(COLA_BOX));
    }

    @Test
    public void addMoreFindsACodeByTypingSuggestionScannerAndCameraAndRefusesListedOrUnknownOnes() {
        openEndStock();
        pick((Spinner) view(R.id.spBar), "Main Bar");

        // Add More opens the product search. A code already listed is refused with
        // product_code__exist and an unknown one with product_code_does_not_exist, and both leave
        // the search open.
        click(frame(), R.id.btnAddMore);
        assertTrue(current() instanceof SearchProductFragment);
        enter(COLA_BOX);
        assertEquals(string(R.string.product_code__exist), toast());
        enter("123");
        assertEquals(string(R.string.product_code_does_not_exist), toast());
        assertTrue(current() instanceof SearchProductFragment);
        // A known code that is not yet listed brings the screen back to end stock with it as a
        // fourth row.
        enter(WATER_BOX);
        assertAdded(WATER_BOX, "Still Water 50cl", 4);

        click(frame(), R.id.btnAddMore);
        // A picked suggestion follows the same rules: the listed wine unit is refused and the
        // tonic unit becomes row 5.
        suggest(WINE_UNIT, 7);
        assertEquals(string(R.string.product_code__exist), toast());
        suggest(TONIC_UNIT, 7);
        assertAdded(TONIC_UNIT, "Tonic Water 20cl", 5);

        click(frame(), R.id.btnAddMore);
        // Key 301 is pressed before the scan bytes arrive. The buffer holds a newline and two zero
        // bytes past the given length, yet the added row must show only the code.
        container.onKeyDown(301, new KeyEvent(KeyEvent.ACTION_DOWN, 301));
        scan((WATER_SUBBOX + "\n\0\0").getBytes(), WATER_SUBBOX.length());
        assertAdded(WATER_SUBBOX, "Still Water 50cl", 6);

        click(frame(), R.id.btnAddMore);
        // A camera result for searchProduct adds the lager sub-box code although the lager box is
        // listed, so the check is made per code, not per product.
        camera("searchProduct", LAGER_SUBBOX);
        assertAdded(LAGER_SUBBOX, "Pale Lager 33cl", 7);
    }

    @Test
    public void endStockRefusesAnEmptyListAndKeepsTheCartWhenTheTokenIsRefused() {
        openEndStock();
        // Beach Bar holds two products; deleting both leaves nothing to submit.
        pick((Spinner) view(R.id.spBar), "Beach Bar");
        assertEquals(2, rows().getAdapter().getItemCount());
        for (int i = 0; i < 2; i++) {
            click(row(0), R.id.ibDelete);
            answer(DialogInterface.BUTTON_POSITIVE);
        }
        // An empty list is refused with a toast, and the screen stays on end stock.
        click(frame(), R.id.btnSubmit);
        assertEquals(string(R.string.please_add_any_product_in_cart), toast());
        assertTrue(current() instanceof EndStockFragment);

        click(frame(), R.id.btnAddMore);
        enter(WATER_BOX);
        // After server.reset() the stored token is refused, so Submit opens the login screen
        // instead of returning to the bar menu.
        server.reset();
        click(frame(), R.id.btnSubmit);
        idleUntil(() -> shadowOf(container).peekNextStartedActivity() != null);
        assertEquals(LoginContainerActivity.class.getName(),
                shadowOf(container).getNextStartedActivity().getComponent().getClassName());
        // The refused submit keeps the water row in the end cart and leaves nothing recorded on
        // the server.
        assertTrue(endCart().containsKey(WATER_BOX));
        assertEquals(0, recorded("end_stock_data").size());
    }

    @Test
    public void addNewProductRefusesEachMissingFieldWithItsMessage() {
        openAddNewProduct();
        // Each save names only the first missing field, in form order: code, then name, then the
        // box or unit choice.
        save(R.string.pls_enter_product_code);
        type(frame(), R.id.etProCode, "2000010000011");
        save(R.string.pls_enter_product_name);
        type(frame(), R.id.etProName, "Lemonade 33cl");
        save(R.string.boxnit);

        // Choosing unit with the bottle sign brings in the measurement checks: amount, its unit,
        // item type, then item count.
        click(frame(), R.id.rbBottleSign);
        save(R.string.pls_enter_measurement);
        type(frame(), R.id.etContent, "330");
        save(R.string.pls_enter_measurement_unit);
        pick((Spinner) view(R.id.spinner), "ml");
        save(R.string.pls_select_product_type);
        click(frame(), R.id.rbCan);
        save(R.string.pls_enter_item);

        type(frame(), R.id.etEnterItem, "5");
        // Switching to box keeps the earlier entries and asks next for units per box and the unit
        // code. With the sub-box ticked, it then asks for the sub-box code and units per sub-box.
        click(frame(), R.id.rbBoxSign);
        save(R.string.pls_enter_of_unit);
        type(frame(), R.id.etUnitPerBox, "24");
        // The unit code is cleared explicitly so the check meets an empty field whatever it held.
        type(frame(), R.id.etUnitCode, "");
        save(R.string.pls_enter_unit_code);
        type(frame(), R.id.etUnitCode, "2000010000035");
        click(frame(), R.id.rdbSubbox);
        save(R.string.pls_enter_of_subbox_code);
        type(frame(), R.id.etSubBoxCode, "2000010000028");
        save(R.string.pls_enter_of_sub_unit);
        // No refused save reaches the server.
        assertEquals(0, recorded("new_product").size());
    }

    @Test
    public void addNewProductSendsABoxAndAUnitProductThatTheNextCatalogueLists() {
        openAddNewProduct();
        type(frame(), R.id.etProCode, "2000010000011");
        type(frame(), R.id.etProName, "Lemonade 33cl");
        // A box with a sub-box of 6 units, where 5 boxes of 24 units are sent as total_qty 5 × 24
        // = 120.
        click(frame(), R.id.rbBoxSign);
        click(frame(), R.id.rbCan);
        type(frame(), R.id.etEnterItem, "5");
        type(frame(), R.id.etUnitPerBox, "24");
        type(frame(), R.id.etUnitCode, "2000010000035");
        click(frame(), R.id.rdbSubbox);
        type(frame(), R.id.etSubBoxCode, "2000010000028");
        type(frame(), R.id.etUnitPerSubBox, "6");
        click(frame(), R.id.ibSave);
        // A successful save returns to the event menu, whose Add New Product button opens a fresh
        // form for the second product.
        idleUntil(() -> current() instanceof EventBarFragment);
        assertEquals(string(R.string.product_has_been_submitted), toast());

        click(frame(), R.id.btnAddNewProduct);
        type(frame(), R.id.etProCode, "2000011000034");
        type(frame(), R.id.etProName, "Rose Wine 75cl");
        click(frame(), R.id.rbBottleSign);
        // For a unit, total_qty is the item count as typed (12), and product_measurement joins
        // amount and unit, so 75 and cl give 75cl.
        type(frame(), R.id.etContent, "75");
        pick((Spinner) view(R.id.spinner), "cl");
        click(frame(), R.id.rbBottle);
        type(frame(), R.id.etEnterItem, "12");
        click(frame(), R.id.ibSave);
        idleUntil(() -> current() instanceof EventBarFragment);

        JsonArray sent = recorded("new_product");
        assertEquals(2, sent.size());
        // The first request carries the box and the second the unit; each body holds the event id
        // and a one-product array.
        JsonObject box = sent.get(0).getAsJsonObject().getAsJsonArray("product").get(0).getAsJsonObject();
        assertEquals("1", sent.get(0).getAsJsonObject().get("event_id").getAsString());
        assertEquals("box/can/120", box.get("product_type").getAsString() + "/" + box.get("item_type").getAsString()
                + "/" + box.get("total_qty").getAsString());
        JsonObject unit = sent.get(1).getAsJsonObject().getAsJsonArray("product").get(0).getAsJsonObject();
        assertEquals("unit/bottle/12/75cl", unit.get("product_type").getAsString() + "/" + unit.get("item_type").getAsString()
                + "/" + unit.get("total_qty").getAsString() + "/" + unit.get("product_measurement").getAsString());

        // The next log-in loads the catalogue from /api/products: both products are found by their codes.
        LoginContainerActivity login = Robolectric.buildActivity(LoginContainerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginContainerActivity.class)).setup().get();
        // A fresh log-in loads the catalogue, and the test waits until the rose wine unit is found
        // before reading the rest.
        submitLogIn(login, PASSWORD);
        DatabaseHelper db = new DatabaseHelper(login);
        idleUntil(() -> db.getSingleUnitByCode("2000011000034").size() > 0);
        // The box product is found by its box code, its sub-box by the sub-box code with 6 units,
        // and its unit code as a single unit. The unit-only rose wine is a single unit but no box
        // product.
        assertEquals("Lemonade 33cl", db.getProductByEANCode("2000010000011").get(0).getProductName());
        assertEquals("6", db.getSubBoxByCode("2000010000028").get(0).getSubboxUnit());
        assertEquals("Lemonade 33cl", db.getSingleUnitByCode("2000010000035").get(0).getProductName());
        assertEquals("Rose Wine 75cl", db.getSingleUnitByCode("2000011000034").get(0).getProductName());
        assertEquals(0, db.getProductByEANCode("2000011000034").size());
    }

    @Test
    public void addNewProductRefusedByTheServerIsKeptAsPending() {
        openAddNewProduct();
        // Reusing the wine unit code that is already listed gets the new product refused by the
        // server.
        type(frame(), R.id.etProCode, WINE_UNIT);
        type(frame(), R.id.etProName, "Red Wine again");
        click(frame(), R.id.rbBottleSign);
        type(frame(), R.id.etContent, "75");
        pick((Spinner) view(R.id.spinner), "cl");
        click(frame(), R.id.rbBottle);
        type(frame(), R.id.etEnterItem, "6");
        click(frame(), R.id.ibSave);
        idleUntil(() -> current() instanceof EventBarFragment);
        // A refused save still returns to the event menu, but it shows failed_order and stores the
        // body as one pending new-product row, with no new_product request recorded.
        assertEquals(string(R.string.failed_order), toast());
        assertEquals(1, new DatabaseHelper(container).getNewProductPendingOrders().size());
        assertEquals(0, recorded("new_product").size());
    }

    @Test
    public void addNewProductSendsAUnitAfterTheSubBoxWasTickedForABox() {
        openAddNewProduct();
        type(frame(), R.id.etProCode, "2000012000017");
        type(frame(), R.id.etProName, "Cider 33cl");
        click(frame(), R.id.rbBoxSign);
        click(frame(), R.id.rdbSubbox);                          // ticked for a box, then it is a unit after all
        click(frame(), R.id.rbBottleSign);
        type(frame(), R.id.etContent, "33");
        pick((Spinner) view(R.id.spinner), "cl");
        click(frame(), R.id.rbCan);
        type(frame(), R.id.etEnterItem, "24");
        click(frame(), R.id.ibSave);
        idleUntil(() -> current() instanceof EventBarFragment);
        // Choosing unit after ticking the sub-box must drop the tick. The body goes out as a unit,
        // with the product code as unit_barcode and total_qty 24, the item count as typed.
        JsonObject unit = recorded("new_product").get(0).getAsJsonObject().getAsJsonArray("product").get(0).getAsJsonObject();
        assertEquals("unit/2000012000017/24", unit.get("product_type").getAsString() + "/"
                + unit.get("unit_barcode").getAsString() + "/" + unit.get("total_qty").getAsString());
    }

    @Test
    public void endStockKeepsCountsThroughAddMoreAndABreakAndIsNotKeptAsPendingOnceAccepted() {
        openEndStock();
        pick((Spinner) view(R.id.spBar), "Main Bar");
        // Row 0's 12 must survive the trip to Add More and back; the list returns with the water
        // box as row 4 and still shows 12.
        type(row(0), R.id.etQty, "12");
        click(frame(), R.id.btnAddMore);
        enter(WATER_BOX);
        assertAdded(WATER_BOX, "Still Water 50cl", 4);
        assertEquals("12", endCart().get(LAGER_BOX));
        assertEquals("12", text(row(0), R.id.etQty));
        // Row 3 is the new water row, and its 7 must survive a pause and resume both in the end
        // cart and on screen.
        type(row(3), R.id.etQty, "7");
        app.pause().resume();                                  // the app goes to the background and back
        idle();
        assertEquals("7", endCart().get(WATER_BOX));
        assertEquals("7", text(row(3), R.id.etQty));

        synchronized (server) {                                // the server answers only after the app has gone
            click(frame(), R.id.btnSubmit);
            // Pausing and stopping while the server's lock is held makes the reply arrive after
            // the activity has stopped.
            app.pause().stop();
        }
        // The send still completes: one request is recorded, and the end cart is emptied even
        // though the screen was gone.
        idleUntil(() -> recorded("end_stock_data").size() == 1 && endCart().isEmpty());
        app.restart().resume();
        idle();
        assertTrue(current() instanceof BarFragment);
        // An accepted send leaves no pending end-stock row behind.
        assertEquals(0, new DatabaseHelper(container).getEndStockPendingOrders().size());
        Map<String, String> qty = new HashMap<>();
        for (JsonElement p : recorded("end_stock_data").get(0).getAsJsonObject().getAsJsonArray("product")) {
            qty.put(p.getAsJsonObject().get("product_barcode").getAsString(), p.getAsJsonObject().get("qty").getAsString());
        }
        // Listed rows that were never edited go out as 0, so the body reads 12 lager, 0 cola, 0
        // wine and 7 water.
        assertEquals("12 0 0 7", qty.get(LAGER_BOX) + " " + qty.get(COLA_BOX) + " " + qty.get(WINE_UNIT) + " " + qty.get(WATER_BOX));
    }

    @Test
    public void endStockRowsShowTheirCountsAfterADeleteAndTheListComesBackForAnotherBar() {
        openEndStock();
        pick((Spinner) view(R.id.spBar), "Main Bar");
        for (int i = 0; i < 3; i++) click(row(0), R.id.ibPlus);             // each press rebinds every row
        // The toast count is taken after the presses, so only the toasts caused by clearing the
        // field are compared.
        int toasts = ShadowToast.shownToastCount();
        type(row(0), R.id.etQty, "");
        assertEquals(toasts + 1, ShadowToast.shownToastCount());           // one warning, from the row's one watcher
        type(row(1), R.id.etQty, "20");
        // Deleting row 2 rebinds the list. The cola row must still show its 20, and a plus then
        // gives 20 + 1 = 21.
        click(row(2), R.id.ibDelete);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("20", text(row(1), R.id.etQty));
        click(row(1), R.id.ibPlus);
        assertEquals("21", endCart().get(COLA_BOX));

        // Deleting the last two rows empties Main Bar. Picking Beach Bar must then show the list
        // again with its two rows rather than keep the empty state.
        for (int i = 0; i < 2; i++) {
            click(row(0), R.id.ibDelete);
            answer(DialogInterface.BUTTON_POSITIVE);
        }
        pick((Spinner) view(R.id.spBar), "Beach Bar");
        assertEquals(View.VISIBLE, rows().getVisibility());
        assertEquals(2, rows().getAdapter().getItemCount());
    }

    // ---- helpers ----

    private void openAddNewProduct() {
        // Logs in, waits for the events, picks Harbour Festival and opens the add-new-product
        // screen from the event menu.
        container = logIn();
        idle();
        pick((Spinner) view(R.id.spBar), "Harbour Festival");
        openEventMenu(R.id.btnAddNewProduct, AddNewProductFragment.class);
    }

    /**
     * Presses save and expects the given refusal toast, with the form still open.
     */
    private void save(int message) {
        click(frame(), R.id.ibSave);
        assertEquals(string(message), toast());
        assertTrue(current() instanceof AddNewProductFragment);
    }

    private void openEndStock() {
        // Opens end stock from the bar menu and keeps the activity that hosts it.
        container = openBarMenu(R.id.btnEndStock, EndStockFragment.class);
    }

    private View frame() {
        // Every screen is swapped into R.id.frame, so lookups start there.
        return container.findViewById(R.id.frame);
    }

    private View view(int id) {
        return frame().findViewById(id);
    }

    private RecyclerView rows() {
        return (RecyclerView) view(R.id.list);
    }

    /**
     * Row view at that adapter position in the end-stock list.
     */
    private View row(int position) {
        return row(rows(), position);
    }

    /** The end cart: barcode -> end count. */
    private Map<String, String> endCart() {
        // Builds a map of barcode to end count from the end cart in the database; a repeated
        // barcode keeps its last count.
        Map<String, String> cart = new HashMap<>();
        for (ModelEndStock s : new DatabaseHelper(container).getEndCart("")) cart.put(s.getProduct_barcode(), s.getProduct_endStock());
        return cart;
    }

    /**
     * Checks that the screen is back on end stock with rowsNow rows, and that the new last row
     * shows the code and name. Rows added this way show --- as net stock.
     */
    private void assertAdded(String code, String name, int rowsNow) {
        assertTrue(current() instanceof EndStockFragment);
        assertEquals(rowsNow, rows().getAdapter().getItemCount());
        View last = row(rowsNow - 1);
        assertEquals(code, text(last, R.id.txtCodeValue));
        assertEquals(name, text(last, R.id.txtProductName));
        assertEquals("---", text(last, R.id.txtNetStockValue));
    }
}
