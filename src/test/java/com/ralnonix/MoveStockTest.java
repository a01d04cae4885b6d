/*
 * Drives move in and move out from the bar menu. Codes typed, picked from suggestions, read by
 * camera or scanned open product screens, and their counts fill a stored cart. The cart screen
 * edits it, and End sends one movement to the test server. Other tests check refusals, pending
 * copies of failed sends, a refused token, the bar choice after the sub-event changes, row
 * recycling while scrolling, and a single send under repeated taps or a left app. open must run
 * first, as it sets the container and db fields the helpers read.
 */
package com.ralnonix;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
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
import com.ralnonix.Utils.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Move in and move out, from BarFragment to /api/movements. */
public class MoveStockTest extends AppTest {

    // Catalogue (stubs/data.json): Pale Lager box of 24 and sub-box of 6, Still Water sub-box of 6, Red Wine and Cola units.
    private static final String LAGER_BOX = "2000001000014", LAGER_SUB_BOX = "2000001000021",
            WATER_SUB_BOX = "2000004000028", WINE_UNIT = "2000003000036", COLA_UNIT = "2000002000037";

    /**
     * The activity opened by open; vibrating and the session check read from it, and db is built
     * on it.
     */
    private ContainerActivity container;
    private DatabaseHelper db;

    @Test
    public void moveInFromEveryEntryEditsAndSendsTheCart() {
        open(R.id.btnMoveIn, SearchBarMoveInFragment.class);
        // Before a bar is picked, even a known code is refused.
        enter(LAGER_BOX);
        assertEquals(string(R.string.select_a_bar), toast());
        assertTrue(current() instanceof SearchBarMoveInFragment);

        pickBar("Main Bar");
        // An unknown code is refused with a toast and a vibration, and the search screen stays.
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
        // The cart holds units: 2 boxes of 24 make 48, 3 sub-boxes of 6 make 18, then 5 wine units
        // and 1 sub-box of 6.
        assertEquals("[48, 18, 5, 6]", quantities(db.getMoveInCart()));

        edit();
        // After edit, row 0 is 48+1+1-1=49, row 2 is typed to 7 and row 1 is deleted, leaving [49,
        // 7, 6].
        assertEquals("[49, 7, 6]", quantities(db.getMoveInCart()));

        click(screen(), R.id.btnEnd);
        idleUntil(() -> current() instanceof BarFragment);
        assertEquals(string(R.string.product_has_been_submitted_to_move_in), toast());
        assertEquals(0, db.getMoveInCart().size());
        // The movement carries type move_in, Main Bar's place 1/11/101, and each product with id,
        // barcode and type. The lager box and sub-box share product id 1.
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
        // Picking Main Bar shows the net stock before moving: 48 of product 1 and 24 of product 2.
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
        // 2 sub-boxes of 6 make 12, followed by 3 wine units, 1 box of 24 and 4 cola units.
        assertEquals("[12, 3, 24, 4]", quantities(db.getMoveOutCart()));

        edit();
        // edit raises row 0 to 13, types 7 into the lager box row and deletes the wine row.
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
        // The lager figure 28 is 48 minus 13 and 7. The two waits cover product 1 changing before
        // product 2 is present again.
        idleUntil(() -> !"48".equals(netStock("1")));
        idleUntil(() -> netStock("2") != null);
        assertEquals("28/20", netStock("1") + "/" + netStock("2"));
    }

    @Test
    public void emptyCartsAreRefusedFailedSendsKeptPendingAndARefusedTokenKeepsTheCart() {
        open(R.id.btnMoveIn, SearchBarMoveInFragment.class);
        // Move in: an empty cart is refused, then a failed send empties the cart into one pending
        // order.
        refuseEmptyThenFail(MoveInProductDetailFragment.class, () -> db.getMoveInCart().size());
        assertEquals(1, db.getMoveInPendingOrders().size());
        assertPending(db.getMoveInPendingOrders().get(0).getPendingOrders(), "move_in");

        click(screen(), R.id.btnMoveOut);
        // Move out does the same from the bar menu; neither send was recorded by the server.
        refuseEmptyThenFail(MoveOutProductDetailFragment.class, () -> db.getMoveOutCart().size());
        assertEquals(1, db.getMoveOutPendingOrders().size());
        assertPending(db.getMoveOutPendingOrders().get(0).getPendingOrders(), "move_out");
        assertEquals(0, recorded("movement").size());

        click(screen(), R.id.btnMoveOut);
        addOne(MoveOutProductDetailFragment.class);
        server.reset();                            // the server forgets every token
        click(screen(), R.id.btnEnd);
        // With every token forgotten, End opens the login screen and leaves the cart and its one
        // pending order as they were.
        idleUntil(() -> shadowOf(container).peekNextStartedActivity() != null);
        assertEquals(LoginContainerActivity.class.getName(), shadowOf(container).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, db.getMoveOutCart().size());
        assertEquals(1, db.getMoveOutPendingOrders().size());
    }

    @Test
    public void neitherAnUnknownCodeNorTheBarOfAnotherSubEventReachesTheCart() {
        open(R.id.btnMoveIn, SearchBarMoveInFragment.class);
        pickBar("Main Bar");
        // An unknown camera code never reaches either cart.
        refuseUnknown(MoveInProductDetailFragment.class);
        assertEquals(0, db.getMoveInCart().size());
        while (!(current() instanceof BarFragment)) back();
        click(screen(), R.id.btnMoveOut);
        refuseUnknown(MoveOutProductDetailFragment.class);
        assertEquals(0, db.getMoveOutCart().size());

        // a day later the festival's next sub-event (Closing Day, Pier Bar only) is the nearest
        String yesterday = new java.text.SimpleDateFormat("dd-MM-yyyy").format(new java.util.Date(System.currentTimeMillis() - 86400000L));
        server.data().getAsJsonArray("events").get(0).getAsJsonObject().getAsJsonArray("subevent")
                .get(0).getAsJsonObject().addProperty("date", yesterday);
        while (shadowOf(container).getNextStartedActivity() != null) continue;   // the camera's permission request
        LoginContainerActivity login = Robolectric.buildActivity(LoginContainerActivity.class,
                new Intent(container, LoginContainerActivity.class)).setup().get();
        submitLogIn(login, PASSWORD);
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        // app now holds the ContainerActivity the new login started, so screen and the other
        // helpers act on it from here.
        app = started(login, ContainerActivity.class);
        // btnNext shows once the events are loaded and leads on to the bar menu that holds the
        // move buttons.
        idleUntil(() -> screen().findViewById(R.id.btnNext).getVisibility() == View.VISIBLE);
        click(screen(), R.id.btnNext);
        // In the new sub-event no bar is picked yet on either move screen, so a known scan is
        // refused.
        for (int button : new int[] {R.id.btnMoveIn, R.id.btnMoveOut}) {
            click(screen(), button);
            ShadowToast.reset();
            scan(COLA_UNIT);
            assertEquals(string(R.string.select_a_bar), toast());
            assertEquals(button == R.id.btnMoveIn ? SearchBarMoveInFragment.class : SearchBarMoveOutFragment.class, current().getClass());
            back();
        }
        click(screen(), R.id.btnMoveOut);
        pickBar("Pier Bar");
        // Picking Pier Bar stores sub-event 12 and bar 103 in the session.
        java.util.HashMap<String, String> event = new SessionManager(container).getSelectedEventDetails();
        assertEquals("12/103/Pier Bar", event.get("sub_event_id") + "/" + event.get("bar_id") + "/" + event.get("bar_name"));
    }

    /** An unknown code from the camera opens the product screen, which refuses Add more and Submit. */
    private void refuseUnknown(Class<? extends Fragment> detail) {
        // 999 matches no product, yet the camera path still opens the product screen, so both of
        // its buttons must refuse it.
        camera("searchProduct", "999");
        count(detail, "2", R.id.btnAddMore);
        assertEquals(string(R.string.product_code_does_not_exist), toast());
        count(detail, "2", R.id.btnSubmit);
        assertEquals(string(R.string.product_code_does_not_exist), toast());
    }

    private void back() {
        // Idling lets the back-stack change finish before the next check.
        app.get().onBackPressed();
        idle();
    }

    @Test
    public void scrolledRowsKeepTheirQuantities() {
        open(R.id.btnMoveIn, SearchBarMoveInFragment.class);
        // The same run for both carts; the move-in cart is sent with End before move out starts.
        scrollThrough(MoveInProductDetailFragment.class, () -> db.getMoveInCart());
        click(screen(), R.id.btnEnd);
        idleUntil(() -> current() instanceof BarFragment);
        click(screen(), R.id.btnMoveOut);
        scrollThrough(MoveOutProductDetailFragment.class, () -> db.getMoveOutCart());
    }

    /** Three rows at Main Bar; the list shows one row at a time, scrolled to the end and back; then the last row typed. */
    private void scrollThrough(Class<? extends Fragment> detail, java.util.function.Supplier<ArrayList<ModelCart>> cart) {
        pickBar("Main Bar");
        enter(LAGER_BOX);
        count(detail, "1", R.id.btnAddMore);
        enter(WINE_UNIT);
        count(detail, "3", R.id.btnAddMore);
        enter(COLA_UNIT);
        count(detail, "5", R.id.btnSubmit);
        assertEquals("[24, 3, 5]", quantities(cart.get()));
        RecyclerView list = screen().findViewById(R.id.list);
        // The row height is read before the list is laid out exactly one row high.
        int height = row(list, 0).getHeight();
        list.setItemViewCacheSize(0);              // each row scrolled out goes to the pool, to be bound to another
        // Visiting 0, 1, 2, 1, 0, 2 rebinds recycled holders to other rows. An unchanged cart
        // shows that rebinding writes no quantity into the wrong row.
        for (int p : new int[] {0, 1, 2, 1, 0, 2}) {
            list.scrollToPosition(p);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, height);
            idle();
        }
        assertEquals("[24, 3, 5]", quantities(cart.get()));
        // Typing into the holder now bound to position 2 changes only the cola row, from 5 to 8.
        type(list.findViewHolderForAdapterPosition(2).itemView, R.id.etQty, "8");
        assertEquals("[24, 3, 8]", quantities(cart.get()));
    }

    @Test
    public void aSecondTapOrALeftAppSendsTheCartOnceAndKeepsNoPendingCopy() {
        open(R.id.btnMoveIn, SearchBarMoveInFragment.class);
        // sent counts movements from earlier calls: none before move in, whose two sends make 2
        // before move out.
        sendOnce(MoveInProductDetailFragment.class, () -> db.getMoveInCart().size(), () -> db.getMoveInPendingOrders().size(), 0);
        click(screen(), R.id.btnMoveOut);
        sendOnce(MoveOutProductDetailFragment.class, () -> db.getMoveOutCart().size(), () -> db.getMoveOutPendingOrders().size(), 2);
    }

    /**
     * End tapped again while the server holds the first request: one movement. Then End, and the
     * app left (paused, stopped, state saved) before the reply: the movement is not kept pending,
     * and the bar menu shows on return.
     */
    private void sendOnce(Class<? extends Fragment> detail, java.util.function.IntSupplier cartSize,
                          java.util.function.IntSupplier pending, int sent) {
        Class<? extends Fragment> search = current().getClass();
        addOne(detail);
        View end = screen().findViewById(R.id.btnEnd);
        // Holding the server's lock keeps the first request unanswered while a second tap is
        // tried, made only if End is still enabled.
        synchronized (server) {
            click(screen(), R.id.btnEnd);
            if (end.isEnabled()) click(screen(), R.id.btnEnd);
        }
        idleUntil(() -> current() instanceof BarFragment);
        idle();
        // Exactly one new movement, whether or not End was tapped twice.
        assertEquals(sent + 1, recorded("movement").size());

        click(screen(), search == SearchBarMoveInFragment.class ? R.id.btnMoveIn : R.id.btnMoveOut);
        addOne(detail);
        synchronized (server) {
            click(screen(), R.id.btnEnd);
            // The activity is paused, stopped and its state saved while the request is held. The
            // reply then clears the cart with no pending copy, and resuming shows the bar menu.
            app.pause().stop().saveInstanceState(new Bundle());
        }
        idleUntil(() -> cartSize.getAsInt() == 0);
        idle();
        assertEquals(sent + 2, recorded("movement").size());
        assertEquals(0, pending.getAsInt());
        app.start().resume();
        idle();
        assertTrue(current() instanceof BarFragment);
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
        // The only row is deleted after the delete dialog's Yes, and End on the empty cart stays
        // on the cart screen.
        click(row(0), R.id.ibDelete);
        confirm();
        click(screen(), R.id.btnEnd);
        assertEquals(string(R.string.please_add_any_product_in_cart), toast());
        assertEquals(0, cartSize.getAsInt());
        assertNotEquals(BarFragment.class, current().getClass());

        click(screen(), R.id.btnAddStock);
        addOne(detail);
        JsonArray events = server.data().getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("events");
        // Removing the first of the user's three events makes the server refuse the movement. The
        // size check means only the first of the two calls removes one.
        if (events.size() == 3) events.remove(0);
        click(screen(), R.id.btnEnd);
        idleUntil(() -> current() instanceof BarFragment);
        assertEquals(string(R.string.failed_order), toast());
        // The failed cart is emptied; the callers find its content as a pending order.
        assertEquals(0, cartSize.getAsInt());
    }

    /** At Beach Bar: 4 units of red wine, submitted to the cart screen. */
    private void addOne(Class<? extends Fragment> detail) {
        pickBar("Beach Bar");
        // Wine at Beach Bar gives the pending row assertPending expects: product 3, type Unit,
        // quantity 4, place 1/11/102.
        enter(WINE_UNIT);
        count(detail, "4", R.id.btnSubmit);
    }

    private static void assertPending(String order, String type) {
        // The pending copy is the movement JSON itself, parsed and checked like a sent row.
        JsonObject row = new com.google.gson.JsonParser().parse(order).getAsJsonObject();
        assertEquals(type, row.get("type").getAsString());
        assertEquals("1/11/102", place(row));
        assertEquals("[3:2000003000036:Unit:4]", products(row));
    }

    // ---- helpers ----

    /** Logs in and opens the given button of the bar menu (see openBarMenu). */
    private void open(int button, Class<? extends Fragment> opened) {
        // The DatabaseHelper is built on the opened activity for all cart and stock reads.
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
        // Row 2 is typed before row 1 is deleted, so the 7 lands on the third row of the original
        // order.
        click(row(0), R.id.ibPlus);
        click(row(0), R.id.ibPlus);
        click(row(0), R.id.ibMinus);
        type(row(2), R.id.etQty, "7");
        click(row(1), R.id.ibDelete);
        confirm();
    }

    /** Yes on the delete dialog. */
    private static void confirm() {
        // The dialog must show the delete_product message before Yes is pressed.
        assertEquals(string(R.string.delete_product),
                ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    private static String quantities(ArrayList<ModelCart> cart) {
        ArrayList<String> list = new ArrayList<>();
        // Quantities in cart order and in units, for example [48, 18, 5, 6].
        for (ModelCart c : cart) list.add(c.getProductQty());
        return list.toString();
    }

    private JsonObject movement(int index) {
        return recorded("movement").get(index).getAsJsonObject();
    }

    /** The stored net stock of a product at Main Bar (sub-event 11, bar 101), or null. */
    private String netStock(String productId) {
        // Returns null when the product has no net stock row at Main Bar, which the waits after
        // login rely on.
        for (ModelNetStock n : db.getNetStock("11", "101")) if (productId.equals(n.getProductId())) return n.getNetStock();
        return null;
    }

    private boolean vibrating() {
        // isVibrating is read from the shadow of the container's vibrator.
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
