/*
 * Drives the delivery and return screens opened from the event-level menu the way a user does,
 * using AppTest's helpers for login, spinners, search, suggestions, scanner broadcasts and the
 * camera, against the test server started before each test. Each test checks what the lists show,
 * the toasts, what the server recorded, and what DatabaseHelper keeps in its carts and pending
 * orders. describe, rows and products flatten rows and recorded JSON into strings, so a whole list
 * is compared in one assertion. Tests that act inside synchronized (server) hold back the server's
 * reply until the block ends, letting the app move on first.
 */
package com.ralnonix;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralnonix.Activity.ContainerActivity;
import com.ralnonix.Activity.LoginContainerActivity;
import com.ralnonix.Database.DatabaseHelper;
import com.ralnonix.Fragments.DeliveryFragment;
import com.ralnonix.Fragments.EventBarFragment;
import com.ralnonix.Fragments.ReturnProductFragment;
import com.ralnonix.Fragments.SearchDeliveryProductFragment;
import com.ralnonix.Fragments.SearchReturnProductFragment;
import com.ralnonix.Utils.SessionManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Delivery and return from the event-level menu. */
public class DeliveryAndReturnTest extends AppTest {

    /**
     * Worked example of the counts: Harbour Festival lists four products whose count starts at the
     * ordered amount, and the added Tonic Water starts at 0. Pale Lager plus once gives 481, Cola
     * minus once 239, Red Wine typed 55, Still Water untouched 360 and Tonic plus twice 2. That is
     * exactly what the server records, in list order with the added product last.
     */
    @Test
    public void deliveryLoadsTheOrderEditsCountsAddsAProductAndSubmits() {
        ContainerActivity container = logIn();
        openEventMenu(R.id.btnDelivery, DeliveryFragment.class);
        View screen = screen();
        // Nothing listed yet: submit is hidden, and refused if pressed.
        assertEquals(View.GONE, screen.findViewById(R.id.btnSubmit).getVisibility());
        // performClick still runs the listener of a hidden view, so this checks the screen's own
        // empty-list guard rather than just its visibility.
        click(screen, R.id.btnSubmit);
        assertEquals(string(R.string.please_add_any_product_in_cart), toast());

        pickEvent(container, "Harbour Festival");
        RecyclerView list = container.findViewById(R.id.list);
        // The order list arrives from the server asynchronously, so the test waits for the adapter
        // and its four rows before reading them.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        assertEquals("[Pale Lager 33cl 480 480, Cola 50cl 240 240, Red Wine 75cl 60 60, Still Water 50cl 360 360]",
                describe(list, R.id.txtOrderedValue).toString());

        click(screen, R.id.btnAddMore);
        assertTrue(current() instanceof SearchDeliveryProductFragment);
        // A code that is in the catalogue but not yet listed leads back to the delivery screen
        // with the product appended, shown with --- as its ordered value.
        enter("2000005000010");
        RecyclerView longer = screen().findViewById(R.id.list);
        assertEquals("Tonic Water 20cl --- 0", describe(longer, R.id.txtOrderedValue).get(4));
        // The event stays pinned after Add more: the spinner is disabled.
        assertFalse(screen().findViewById(R.id.spBar).isEnabled());

        List<View> rows = rows(longer);
        click(rows.get(0), R.id.ibPlus);
        click(rows.get(1), R.id.ibMinus);
        type(rows.get(2), R.id.etQty, "55");
        click(rows.get(4), R.id.ibPlus);
        click(rows.get(4), R.id.ibPlus);
        click(screen(), R.id.btnSubmit);
        idleUntil(() -> current() instanceof EventBarFragment);
        assertEquals(string(R.string.product_has_been_delivered), toast());

        JsonArray sent = recorded("deliver_data");
        assertEquals(1, sent.size());
        JsonObject row = sent.get(0).getAsJsonObject();
        // Event id 1 is the Harbour Festival picked above, and a successful send also empties the
        // local delivery cart.
        assertEquals("1", row.get("event_id").getAsString());
        assertEquals("[1:2000001000014:481, 2:2000002000013:239, 3:2000003000036:55, 4:2000004000011:360, 5:2000005000010:2]",
                products(row).toString());
        assertEquals(0, new DatabaseHelper(container).getDeliveryCart("").size());
    }

    /**
     * Unlike delivery, every return count starts at 0 whatever was delivered. Traced: Cola plus
     * twice gives 2, Still Water minus at 0 stays 0 so the count does not go negative, Tonic Water
     * typed gives 7, and the suggested Pale Lager plus once gives 1. This matches the recorded row
     * for event 2.
     */
    @Test
    public void returnStartsCountsAtZeroAddsASuggestedProductAndSubmits() {
        ContainerActivity container = logIn();
        openEventMenu(R.id.btnReturn, ReturnProductFragment.class);
        assertEquals(View.GONE, screen().findViewById(R.id.btnSubmit).getVisibility());
        click(screen(), R.id.btnSubmit);
        assertEquals(string(R.string.please_add_any_product_in_cart), toast());

        pickEvent(container, "City Marathon");
        RecyclerView list = container.findViewById(R.id.listReturn);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        assertEquals("[Cola 50cl 120 0, Still Water 50cl 720 0, Tonic Water 20cl 48 0]",
                describe(list, R.id.txtDelieveredValue).toString());

        click(screen(), R.id.btnAddMore);
        assertTrue(current() instanceof SearchReturnProductFragment);
        // All thirteen characters are typed, so the suggestions narrow to this one code, a
        // different Pale Lager barcode from the delivery test's; the recorded row carries the code
        // chosen here.
        suggest("2000001000021", 13);
        assertTrue(current() instanceof ReturnProductFragment);
        RecyclerView longer = screen().findViewById(R.id.listReturn);
        assertEquals("Pale Lager 33cl --- 0", describe(longer, R.id.txtDelieveredValue).get(3));

        List<View> rows = rows(longer);
        click(rows.get(0), R.id.ibPlus);
        click(rows.get(0), R.id.ibPlus);
        click(rows.get(1), R.id.ibMinus);
        type(rows.get(2), R.id.etQty, "7");
        click(rows.get(3), R.id.ibPlus);
        click(screen(), R.id.btnSubmit);
        idleUntil(() -> current() instanceof EventBarFragment);
        assertEquals(string(R.string.product_has_been_submitted), toast());

        JsonArray sent = recorded("return_data");
        assertEquals(1, sent.size());
        JsonObject row = sent.get(0).getAsJsonObject();
        assertEquals("2", row.get("event_id").getAsString());
        assertEquals("[2:2000002000013:2, 4:2000004000011:0, 5:2000005000010:7, 1:2000001000021:1]",
                products(row).toString());
        assertEquals(0, new DatabaseHelper(container).getReturnCart("").size());
    }

    /**
     * Picking Autumn Gala on the first screen stores its two-product estimate as event 3 and pins
     * both screens to it. Search rejects a code already listed and one not in the catalogue,
     * staying on the search screen. A new known code from the camera or the scanner is appended at
     * the end of the list.
     */
    @Test
    public void eventChosenFirstPinsTheListsAndSearchScreensTakeOnlyNewKnownCodes() {
        ContainerActivity container = logIn();
        pickEvent(container, "Autumn Gala");
        idleUntil(() -> new DatabaseHelper(container).getEstimationData("3").size() == 2);
        openEventMenu(R.id.btnDelivery, DeliveryFragment.class);
        assertFalse(screen().findViewById(R.id.spBar).isEnabled());
        assertEquals("[Red Wine 75cl 90 90, Tonic Water 20cl 96 96]",
                describe(screen().findViewById(R.id.list), R.id.txtOrderedValue).toString());

        click(screen(), R.id.btnAddMore);
        enter("2000003000036");
        assertEquals(string(R.string.product_code__exist), toast());
        enter("9999999999999");
        assertEquals(string(R.string.product_code_does_not_exist), toast());
        assertTrue(current() instanceof SearchDeliveryProductFragment);
        // switchFrom tells ScanActivity which screen asked, and the code it reads returns to the
        // delivery list with Pale Lager as the third row.
        camera("searchProduct", "2000001000038");
        assertTrue(current() instanceof DeliveryFragment);
        assertEquals("Pale Lager 33cl --- 0", describe(screen().findViewById(R.id.list), R.id.txtOrderedValue).get(2));

        openEventMenu(R.id.btnReturn, ReturnProductFragment.class);
        assertEquals("[Red Wine 75cl 90 0, Tonic Water 20cl 96 0]",
                describe(screen().findViewById(R.id.listReturn), R.id.txtDelieveredValue).toString());
        click(screen(), R.id.btnAddMore);
        scan("2000005000010");
        assertEquals(string(R.string.product_code__exist), toast());
        scan("2000004000028");
        assertTrue(current() instanceof ReturnProductFragment);
        assertEquals("Still Water 50cl --- 0", describe(screen().findViewById(R.id.listReturn), R.id.txtDelieveredValue).get(2));
        // The scan was for the return list only: the delivery search left earlier takes no part.
        assertEquals(3, new DatabaseHelper(container).getDeliveryCart("").size());
        // Back from the return list leads to the return search screen, the step before it.
        container.onBackPressed();
        idle();
        assertTrue(current() instanceof SearchReturnProductFragment);
    }

    /**
     * A delivery the server refuses leaves the screen, empties the cart and is saved as one
     * pending order. Its JSON holds the event id and each product's id, barcode, type and count;
     * the untouched counts equal the ordered 120, 720 and 48. A return sent after server.reset(),
     * which the test treats as an expired login, must open the login screen, keep all three return
     * rows and queue no pending return.
     */
    @Test
    public void refusedDeliveryIsKeptForLaterAndReturnWithExpiredLoginOpensLoginScreen() {
        ContainerActivity container = logIn();
        openEventMenu(R.id.btnDelivery, DeliveryFragment.class);
        pickEvent(container, "City Marathon");
        RecyclerView list = container.findViewById(R.id.list);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // The server drops Tonic Water from its catalogue before the delivery is sent.
        server.data().getAsJsonArray("products").remove(4);
        click(screen(), R.id.btnSubmit);
        idleUntil(() -> current() instanceof EventBarFragment);
        assertEquals(string(R.string.failed_order), toast());
        DatabaseHelper db = new DatabaseHelper(container);
        assertEquals(0, db.getDeliveryCart("").size());
        assertEquals(1, db.getDeliveryPendingOrders().size());
        assertEquals("{\"event_id\":\"2\",\"product\":[{\"product_id\":\"2\",\"product_barcode\":\"2000002000013\",\"product_type\":\"Box\",\"qty\":\"120\"},"
                        + "{\"product_id\":\"4\",\"product_barcode\":\"2000004000011\",\"product_type\":\"Box\",\"qty\":\"720\"},"
                        + "{\"product_id\":\"5\",\"product_barcode\":\"2000005000010\",\"product_type\":\"Box\",\"qty\":\"48\"}]}",
                db.getDeliveryPendingOrders().get(0).getPendingOrders());
        assertEquals(0, recorded("deliver_data").size());

        // Back on the event-level menu, the return list is already filled with City Marathon's
        // three rows without picking the event again.
        click(screen(), R.id.btnReturn);
        RecyclerView returns = container.findViewById(R.id.listReturn);
        assertEquals(3, returns.getAdapter().getItemCount());
        server.reset();
        click(screen(), R.id.btnSubmit);
        idleUntil(() -> shadowOf(container).peekNextStartedActivity() != null);
        assertEquals(LoginContainerActivity.class.getName(), shadowOf(container).getNextStartedActivity().getComponent().getClassName());
        assertEquals(3, db.getReturnCart("").size());
        assertEquals(0, db.getReturnPendingOrders().size());
    }

    /**
     * Counts survive a trip to search and back and a pause and resume: Cola plus once is 121 and
     * the added Pale Lager typed is 5. The submit is sent, then the activity is paused and stopped
     * before the reply arrives. After a restart it shows the menu, the cart is empty and no
     * pending order remains.
     */
    @Test
    public void deliveryKeepsCountsThroughAddMoreAndABreakAndIsNotKeptAsPendingOnceAccepted() {
        ContainerActivity container = logIn();
        DatabaseHelper db = new DatabaseHelper(container);
        openEventMenu(R.id.btnDelivery, DeliveryFragment.class);
        pickEvent(container, "City Marathon");
        RecyclerView list = container.findViewById(R.id.list);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        click(row(list, 0), R.id.ibPlus);
        click(screen(), R.id.btnAddMore);
        enter("2000001000014");
        RecyclerView longer = screen().findViewById(R.id.list);
        assertEquals("[Cola 50cl 120 121, Still Water 50cl 720 720, Tonic Water 20cl 48 48, Pale Lager 33cl --- 0]",
                describe(longer, R.id.txtOrderedValue).toString());
        type(row(longer, 3), R.id.etQty, "5");
        app.pause().resume();                                  // the app goes to the background and back
        idle();
        assertEquals("[Cola 50cl 120 121, Still Water 50cl 720 720, Tonic Water 20cl 48 48, Pale Lager 33cl --- 5]",
                describe(longer, R.id.txtOrderedValue).toString());

        synchronized (server) {                                // the server answers only after the app has gone
            click(screen(), R.id.btnSubmit);
            app.pause().stop();
        }
        // Waits for both effects of the late reply, the server's record and the cleared cart,
        // since the reply is handled while the activity is stopped.
        idleUntil(() -> recorded("deliver_data").size() == 1 && db.getDeliveryCart("").isEmpty());
        app.restart().resume();
        idle();
        assertTrue(current() instanceof EventBarFragment);
        assertEquals(0, db.getDeliveryPendingOrders().size());
        assertEquals("[2:2000002000013:121, 4:2000004000011:720, 5:2000005000010:48, 1:2000001000014:5]",
                products(recorded("deliver_data").get(0).getAsJsonObject()).toString());
    }

    /**
     * The return counterpart: Cola gets plus three times, is cleared and typed as 3, and the added
     * Pale Lager is typed as 2. These are recorded as 3, 0, 0 and 2.
     */
    @Test
    public void returnKeepsCountsThroughAddMoreAndABreakAndIsNotKeptAsPendingOnceAccepted() {
        ContainerActivity container = logIn();
        DatabaseHelper db = new DatabaseHelper(container);
        openEventMenu(R.id.btnReturn, ReturnProductFragment.class);
        pickEvent(container, "City Marathon");
        RecyclerView list = container.findViewById(R.id.listReturn);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        for (int i = 0; i < 3; i++) click(row(list, 0), R.id.ibPlus);     // each press rebinds every row
        int toasts = ShadowToast.shownToastCount();
        // Toasts are counted before clearing the field, so if earlier rebinds had left several
        // text watchers on the row, clearing would show more than one warning.
        type(row(list, 0), R.id.etQty, "");
        assertEquals(toasts + 1, ShadowToast.shownToastCount());           // one warning, from the row's one watcher
        type(row(list, 0), R.id.etQty, "3");
        click(screen(), R.id.btnAddMore);
        enter("2000001000014");
        RecyclerView longer = screen().findViewById(R.id.listReturn);
        assertEquals("[Cola 50cl 120 3, Still Water 50cl 720 0, Tonic Water 20cl 48 0, Pale Lager 33cl --- 0]",
                describe(longer, R.id.txtDelieveredValue).toString());
        type(row(longer, 3), R.id.etQty, "2");
        app.pause().resume();
        idle();
        assertEquals("[Cola 50cl 120 3, Still Water 50cl 720 0, Tonic Water 20cl 48 0, Pale Lager 33cl --- 2]",
                describe(longer, R.id.txtDelieveredValue).toString());

        synchronized (server) {
            click(screen(), R.id.btnSubmit);
            app.pause().stop();
        }
        idleUntil(() -> recorded("return_data").size() == 1 && db.getReturnCart("").isEmpty());
        app.restart().resume();
        idle();
        assertTrue(current() instanceof EventBarFragment);
        assertEquals(0, db.getReturnPendingOrders().size());
        assertEquals("[2:2000002000013:3, 4:2000004000011:0, 5:2000005000010:0, 1:2000001000014:2]",
                products(recorded("return_data").get(0).getAsJsonObject()).toString());
    }

    @Test
    public void deliveryOrderListArrivingAfterTheUserWentBackIsStillStored() {
        orderListArrivesAfterLeaving(R.id.btnDelivery, DeliveryFragment.class);
    }

    @Test
    public void returnOrderListArrivingAfterTheUserWentBackIsStillStored() {
        orderListArrivesAfterLeaving(R.id.btnReturn, ReturnProductFragment.class);
    }

    /** Picks City Marathon on the screen and goes back before the slow server sends its order list. */
    private void orderListArrivesAfterLeaving(int button, Class<? extends android.support.v4.app.Fragment> screen) {
        // Shared by both tests: picks City Marathon and goes straight back while the server is
        // held. It then checks that the late order list is still written to the database as event
        // 2's three rows and that the menu stays shown.
        ContainerActivity container = logIn();
        DatabaseHelper db = new DatabaseHelper(container);
        openEventMenu(button, screen);
        synchronized (server) {
            pickEvent(container, "City Marathon");
            container.onBackPressed();
            idle();
        }
        idleUntil(() -> db.getEstimationData("2").size() == 3);
        idle();
        assertTrue(current() instanceof EventBarFragment);
    }

    /**
     * On the scanner model, a stored event whose fields are all empty does not pin the screens.
     * Each spinner stays enabled and the picked event's list loads: City Marathon with three rows
     * for delivery and Autumn Gala with two for return.
     */
    @Test
    public void onTheScannerModelAnEmptyStoredEventLeavesTheEventToPick() {
        ShadowBuild.setModel(new String("IPDA018"));          // read from the device at run time, as on the handheld
        ContainerActivity container = logIn();
        SessionManager session = new SessionManager(container);
        session.selectedEventDetails("", "", "", "", "", "", "", "", "", "", "");
        openEventMenu(R.id.btnDelivery, DeliveryFragment.class);
        assertTrue(screen().findViewById(R.id.spBar).isEnabled());
        pickEvent(container, "City Marathon");
        RecyclerView list = container.findViewById(R.id.list);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);

        // Cleared again before the return screen, so it also starts from a blank stored event.
        session.selectedEventDetails("", "", "", "", "", "", "", "", "", "", "");
        openEventMenu(R.id.btnReturn, ReturnProductFragment.class);
        assertTrue(screen().findViewById(R.id.spBar).isEnabled());
        pickEvent(container, "Autumn Gala");
        RecyclerView returns = container.findViewById(R.id.listReturn);
        idleUntil(() -> returns.getAdapter() != null && returns.getAdapter().getItemCount() == 2);
    }

    /** Picks an event in the screen's spinner, past its first entry. */
    private static void pickEvent(ContainerActivity container, String name) {
        // A position above 0 keeps the pick off the spinner's first entry, and pick itself fails
        // if the name is not offered.
        assertTrue(pick(container.findViewById(R.id.spBar), name) > 0);
    }

    /** Each row as "name ordered count". */
    private static List<String> describe(RecyclerView list, int ordered) {
        // ordered is the id of the column shown between name and count: txtOrderedValue on the
        // delivery list and txtDelieveredValue on the return list.
        List<String> out = new ArrayList<>();
        for (View row : rows(list)) {
            out.add(text(row, R.id.txtProductName) + " " + text(row, ordered) + " " + text(row, R.id.etQty));
        }
        return out;
    }

    /** The list's rows in order, all laid out. */
    private static List<View> rows(RecyclerView list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // row() scrolls to and lays out each position, so rows past the visible area exist to
            // be read or clicked.
            rows.add(row(list, i));
        }
        return rows;
    }

    /** A recorded row's products as "id:barcode:qty". */
    private static List<String> products(JsonObject row) {
        List<String> out = new ArrayList<>();
        // Products come out in the order the app sent them, so the joined string also checks the
        // list order.
        for (com.google.gson.JsonElement p : row.getAsJsonArray("product")) {
            JsonObject o = p.getAsJsonObject();
            out.add(o.get("product_id").getAsString() + ":" + o.get("product_barcode").getAsString() + ":" + o.get("qty").getAsString());
        }
        return out;
    }
}
