package com.ralnonix;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralnonix.Activity.ContainerActivity;
import com.ralnonix.Activity.LoginContainerActivity;
import com.ralnonix.Database.DatabaseHelper;
import com.ralnonix.Fragments.AddStockToLocationFragment;
import com.ralnonix.Fragments.BarFragment;
import com.ralnonix.Fragments.MoveInProductDetailFragment;
import com.ralnonix.Fragments.MoveOutProductDetailFragment;
import com.ralnonix.Fragments.MoveStockFromLocationFragment;
import com.ralnonix.Fragments.SearchBarMoveInFragment;
import com.ralnonix.Fragments.SearchBarMoveOutFragment;
import com.ralnonix.Model.ModelCart;
import com.ralnonix.Model.ModelNetStock;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5: move in and move out, from BarFragment to /api/movements. */
public class MoveStockTest extends AppTest {

    // Catalogue (stubs/data.json): Pale Lager box of 24 and sub-box of 6, Still Water sub-box of 6, Red Wine and Cola units.
    private static final String LAGER_BOX = "2000001000014", LAGER_SUB_BOX = "2000001000021",
            WATER_SUB_BOX = "2000004000028", WINE_UNIT = "2000003000036", COLA_UNIT = "2000002000037";

    private ContainerActivity container;
    private DatabaseHelper db;

    @Test
    public void moveInFromEveryEntryEditsAndSendsTheCart() {
        open(R.id.btnMoveIn, SearchBarMoveInFragment.class);
        enter(LAGER_BOX);
        assertEquals(string(R.string.select_a_bar), toast());
        assertTrue(current() instanceof SearchBarMoveInFragment);

        pickBar("Main Bar");
        enter("999");
        assertEquals(string(R.string.product_code_does_not_exist), toast());
        assertTrue(vibrating());
        assertTrue(current() instanceof SearchBarMoveInFragment);

        enter(LAGER_BOX);                          // typed: 2 boxes of 24
        count(MoveInProductDetailFragment.class, "2", R.id.btnAddMore);
        suggest(WATER_SUB_BOX, 11);                // suggestion: 3 sub-boxes of 6
        count(MoveInProductDetailFragment.class, "3", R.id.btnAddMore);
        camera("searchProduct", WINE_UNIT);        // camera: 5 units
        count(MoveInProductDetailFragment.class, "5", R.id.btnAddMore);
        scan(LAGER_SUB_BOX);                       // scanner: 1 sub-box of 6
        count(MoveInProductDetailFragment.class, "1", R.id.btnSubmit);
        assertTrue(current() instanceof AddStockToLocationFragment);
        assertEquals("[48, 18, 5, 6]", quantities(db.getMoveInCart()));

        edit();
        assertEquals("[49, 7, 6]", quantities(db.getMoveInCart()));

        click(screen(), R.id.btnEnd);
        idleUntil(() -> current() instanceof BarFragment);
        assertEquals(string(R.string.product_has_been_submitted_to_move_in), toast());
        assertEquals(0, db.getMoveInCart().size());
        JsonObject row = movement(0);
        assertEquals("move_in", row.get("type").getAsString());
        assertEquals("1/11/101", place(row));
        assertEquals("[1:2000001000014:Box:49, 3:2000003000036:Unit:7, 1:2000001000021:Box:6]", products(row));
    }

    @Test
    public void moveOutFromEveryEntryLowersTheNextNetStock() {
        open(R.id.btnMoveOut, SearchBarMoveOutFragment.class);
        scan(LAGER_BOX);
        assertEquals(string(R.string.select_a_bar), toast());

        pickBar("Main Bar");
        assertEquals("48/24", netStock("1") + "/" + netStock("2"));
        scan("999");
        assertEquals(string(R.string.product_code_does_not_exist), toast());
        assertTrue(vibrating());
        assertTrue(current() instanceof SearchBarMoveOutFragment);

        enter(LAGER_SUB_BOX);                      // typed: 2 sub-boxes of 6
        count(MoveOutProductDetailFragment.class, "2", R.id.btnAddMore);
        suggest(WINE_UNIT, 11);                    // suggestion: 3 units
        count(MoveOutProductDetailFragment.class, "3", R.id.btnAddMore);
        scan(LAGER_BOX);                           // scanner: 1 box of 24
        count(MoveOutProductDetailFragment.class, "1", R.id.btnAddMore);
        camera("searchProduct", COLA_UNIT);        // camera: 4 units
        count(MoveOutProductDetailFragment.class, "4", R.id.btnSubmit);
        assertTrue(current() instanceof MoveStockFromLocationFragment);
        assertEquals("[12, 3, 24, 4]", quantities(db.getMoveOutCart()));

        edit();
        assertEquals("[13, 7, 4]", quantities(db.getMoveOutCart()));

        click(screen(), R.id.btnEnd);
        idleUntil(() -> current() instanceof BarFragment);
        assertEquals(string(R.string.product_has_been_submitted_to_move_out), toast());
        assertEquals(0, db.getMoveOutCart().size());
        JsonObject row = movement(0);
        assertEquals("move_out", row.get("type").getAsString());
        assertEquals("1/11/101", place(row));
        assertEquals("[1:2000001000021:Box:13, 1:2000001000014:Box:7, 2:2000002000037:Box:4]", products(row));

        // the next login's net stock: 48 - 20 lager, 24 - 4 cola
        LoginContainerActivity login = Robolectric.buildActivity(LoginContainerActivity.class,
                new Intent(container, LoginContainerActivity.class)).setup().get();
        submitLogIn(login, PASSWORD);
        idleUntil(() -> !"48".equals(netStock("1")));
        idleUntil(() -> netStock("2") != null);
        assertEquals("28/20", netStock("1") + "/" + netStock("2"));
    }

    @Test
    public void emptyCartsAreRefusedFailedSendsKeptPendingAndARefusedTokenKeepsTheCart() {
        open(R.id.btnMoveIn, SearchBarMoveInFragment.class);
        refuseEmptyThenFail(MoveInProductDetailFragment.class, () -> db.getMoveInCart().size());
        assertEquals(1, db.getMoveInPendingOrders().size());
        assertPending(db.getMoveInPendingOrders().get(0).getPendingOrders(), "move_in");

        click(screen(), R.id.btnMoveOut);
        refuseEmptyThenFail(MoveOutProductDetailFragment.class, () -> db.getMoveOutCart().size());
        assertEquals(1, db.getMoveOutPendingOrders().size());
        assertPending(db.getMoveOutPendingOrders().get(0).getPendingOrders(), "move_out");
        assertEquals(0, recorded("movement").size());

        click(screen(), R.id.btnMoveOut);
        addOne(MoveOutProductDetailFragment.class);
        server.reset();                            // the server forgets every token
        click(screen(), R.id.btnEnd);
        idleUntil(() -> shadowOf(container).peekNextStartedActivity() != null);
        assertEquals(LoginContainerActivity.class.getName(), shadowOf(container).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, db.getMoveOutCart().size());
        assertEquals(1, db.getMoveOutPendingOrders().size());
    }

    /**
     * On a search screen: the quantity is required; one product to the cart, deleted there, submit
     * refused; then added again and sent while the server no longer lists the event for the user,
     * so it refuses the movement.
     */
    private void refuseEmptyThenFail(Class<? extends Fragment> detail, java.util.function.IntSupplier cartSize) {
        pickBar("Beach Bar");
        enter(WINE_UNIT);
        click(screen(), R.id.btnAddMore);
        assertEquals(string(R.string.select_quantity), toast());
        count(detail, "4", R.id.btnSubmit);
        click(row(0), R.id.ibDelete);
        confirm();
        click(screen(), R.id.btnEnd);
        assertEquals(string(R.string.please_add_any_product_in_cart), toast());
        assertEquals(0, cartSize.getAsInt());
        assertNotEquals(BarFragment.class, current().getClass());

        click(screen(), R.id.btnAddStock);
        addOne(detail);
        JsonArray events = server.data().getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("events");
        if (events.size() == 3) events.remove(0);
        click(screen(), R.id.btnEnd);
        idleUntil(() -> current() instanceof BarFragment);
        assertEquals(string(R.string.failed_order), toast());
        assertEquals(0, cartSize.getAsInt());
    }

    /** At Beach Bar: 4 units of red wine, submitted to the cart screen. */
    private void addOne(Class<? extends Fragment> detail) {
        pickBar("Beach Bar");
        enter(WINE_UNIT);
        count(detail, "4", R.id.btnSubmit);
    }

    private static void assertPending(String order, String type) {
        JsonObject row = new com.google.gson.JsonParser().parse(order).getAsJsonObject();
        assertEquals(type, row.get("type").getAsString());
        assertEquals("1/11/102", place(row));
        assertEquals("[3:2000003000036:Unit:4]", products(row));
    }

    // ---- helpers ----

    /** Logs in and opens the given button of the bar menu (see openBarMenu). */
    private void open(int button, Class<? extends Fragment> opened) {
        container = openBarMenu(button, opened);
        db = new DatabaseHelper(container);
    }

    private void pickBar(String bar) {
        pick(screen().findViewById(R.id.spBar), bar);
    }

    private View row(int position) {
        return row(screen().findViewById(R.id.list), position);
    }

    /** On the cart screen: + twice and − once on row 0, 7 typed on row 2, row 1 deleted (Yes). */
    private void edit() {
        click(row(0), R.id.ibPlus);
        click(row(0), R.id.ibPlus);
        click(row(0), R.id.ibMinus);
        type(row(2), R.id.etQty, "7");
        click(row(1), R.id.ibDelete);
        confirm();
    }

    /** Yes on the delete dialog. */
    private static void confirm() {
        assertEquals(string(R.string.delete_product),
                ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    private static String quantities(ArrayList<ModelCart> cart) {
        ArrayList<String> list = new ArrayList<>();
        for (ModelCart c : cart) list.add(c.getProductQty());
        return list.toString();
    }

    private JsonObject movement(int index) {
        return recorded("movement").get(index).getAsJsonObject();
    }

    /** The stored net stock of a product at Main Bar (sub-event 11, bar 101), or null. */
    private String netStock(String productId) {
        for (ModelNetStock n : db.getNetStock("11", "101")) if (productId.equals(n.getProductId())) return n.getNetStock();
        return null;
    }

    private boolean vibrating() {
        return shadowOf((Vibrator) container.getSystemService(android.content.Context.VIBRATOR_SERVICE)).isVibrating();
    }

    /** event_id/sub_event_id/bar_id of a movement row. */
    private static String place(JsonObject row) {
        return row.get("event_id").getAsString() + "/" + row.get("sub_event_id").getAsString() + "/" + row.get("bar_id").getAsString();
    }

    /** product_id:product_barcode:product_type:qty of each product of a movement row ("-" for no type). */
    private static String products(JsonObject row) {
        ArrayList<String> list = new ArrayList<>();
        for (com.google.gson.JsonElement e : row.getAsJsonArray("product")) {
            JsonObject p = e.getAsJsonObject();
            list.add(p.get("product_id").getAsString() + ":" + p.get("product_barcode").getAsString() + ":"
                    + (p.has("product_type") ? p.get("product_type").getAsString() : "-") + ":" + p.get("qty").getAsString());
        }
        return list.toString();
    }
}
