/*
 * Drives the initial-stock screens and the unrecognised-code dialog through the running app, using
 * the shared helpers of AppTest to pick bars, enter codes and read toasts. It then checks both the
 * local database and what the test server recorded. The first two tests count stock from each way
 * a code can arrive, edit the overview list, and then send it or fail to send it. The middle three
 * cover unknown codes, from the lookup dialog to the upload, and the last opens the product screen
 * directly. The private helpers at the end pair each step with the screen or toast it must lead
 * to.
 */
package com.ralnonix;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralnonix.Activity.LoginContainerActivity;
import com.ralnonix.Database.DatabaseHelper;
import com.ralnonix.Fragments.BarFragment;
import com.ralnonix.Fragments.FragmentUnknownProduct;
import com.ralnonix.Fragments.InitialProductDetailFragment;
import com.ralnonix.Fragments.InitialStockOverviewFragment;
import com.ralnonix.Fragments.SearchBarInitialFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Initial stock and unrecognised codes. */
public class InitialStockTest extends AppTest {

    @Test
    public void initialStockFromEveryCodeSourceIsEditedAndConfirmed() {
        openBarMenu(R.id.btnInitialStock, SearchBarInitialFragment.class);
        // Before a bar is picked, even a known code is refused with a toast and the search screen
        // stays open.
        assertEquals(string(R.string.select_a_bar), toastOf(() -> enter("2000001000014")));
        assertTrue(current() instanceof SearchBarInitialFragment);

        // Main Bar is the bar whose id, 101, the sent row and the net stock are checked against
        // further down.
        pick(screen().findViewById(R.id.spBar), "Main Bar");
        enter("2000001000014");                                  // box of 24, typed
        // Typing the lager box code leads to the product screen named for that product.
        assertEquals("Pale Lager 33cl", text(screen(), R.id.txtProductName));
        count("2", R.id.btnAddMore);
        suggest("2000002000013", 10);                            // box of 12, picked
        count("1", R.id.btnAddMore);
        scan("2000004000028");                                   // sub-box of 6, handheld scanner
        assertEquals("Still Water 50cl", text(screen(), R.id.txtProductName));
        count("3", R.id.btnAddMore);
        camera("InitialProduct", "2000003000036");               // unit, camera
        count("5", R.id.btnSubmit);

        assertTrue(current() instanceof InitialStockOverviewFragment);
        RecyclerView list = screen().findViewById(R.id.list);
        // The overview rows hold units, not packs: 2 boxes of 24 give 48, 1 box of 12 gives 12, 3
        // sub-boxes of 6 give 18, and 5 single units give 5.
        assertEquals("48", text(row(list, 0), R.id.etQty));
        assertEquals("12", text(row(list, 1), R.id.etQty));
        assertEquals("18", text(row(list, 2), R.id.etQty));
        assertEquals("5", text(row(list, 3), R.id.etQty));
        // Plus and minus step by one unit, not one pack, so row 0 goes from 48 to 49 and row 1
        // from 12 to 11. Row 2 is typed to 20 and row 3 is deleted after Yes, leaving three rows
        // in the stored cart.
        click(row(list, 0), R.id.ibPlus);
        click(row(list, 1), R.id.ibMinus);
        type(row(list, 2), R.id.etQty, "20");
        click(row(list, 3), R.id.ibDelete);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, new DatabaseHelper(app.get()).getInitialCart().size());

        // End and Yes send the cart; on success the app returns to the bar menu, shows the
        // submitted toast and empties the stored cart.
        submit();
        idleUntil(() -> current() instanceof BarFragment);
        assertEquals(string(R.string.intial_stock_submitted), toast());
        assertTrue(new DatabaseHelper(app.get()).getInitialCart().isEmpty());
        // One stock_bar request went out, for event 1, sub-event 11 and bar 101, carrying the
        // edited quantities by product id; the deleted unit row is absent.
        JsonArray sent = recorded("stock_bar");
        assertEquals(1, sent.size());
        JsonObject row = sent.get(0).getAsJsonObject();
        assertEquals("1", row.get("event_id").getAsString());
        assertEquals("11", row.get("sub_event_id").getAsString());
        assertEquals("101", row.get("bar_id").getAsString());
        assertEquals("[1:49:Box, 2:11:Box, 4:20:Box]", products(row.getAsJsonArray("product")));
        // The server's net stock for bar 101 adds the 49 sent to the 48 lager already held, while
        // product 4 stands at the 20 sent.
        JsonObject stock = server.data().getAsJsonObject("netstock").getAsJsonObject("101");
        assertEquals(48 + 49, stock.get("1").getAsInt());
        assertEquals(20, stock.get("4").getAsInt());
    }

    @Test
    public void initialStockNeedsABarAndAProductAndKeepsWhatFailsToSend() {
        openBarMenu(R.id.btnInitialStock, SearchBarInitialFragment.class);
        // The scanner, the scan button and a key press with code 301 each get the same refusal
        // while no bar is picked, and none of them starts an activity or leaves the search screen.
        assertEquals(string(R.string.select_a_bar), toastOf(() -> scan("2000001000014")));
        assertEquals(string(R.string.select_a_bar), toastOf(() -> click(screen(), R.id.ibScan)));
        assertEquals(string(R.string.select_a_bar), toastOf(() -> app.get().onKeyDown(301, new KeyEvent(KeyEvent.ACTION_DOWN, 301))));
        assertNull(shadowOf(app.get()).getNextStartedActivity());
        assertTrue(current() instanceof SearchBarInitialFragment);

        // A cola unit row is added at Beach Bar and then deleted from the overview, so End with
        // the empty cart is refused.
        colaUnitsAtBeachBar("7");
        RecyclerView list = screen().findViewById(R.id.list);
        click(row(list, 0), R.id.ibDelete);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(string(R.string.please_add_any_product_in_cart), toastOf(this::submit));

        click(screen(), R.id.btnAddStock);                       // End forgot the bar: it is picked again
        colaUnitsAtBeachBar("7");
        // the server no longer lets this user count for the event: the send fails
        server.data().getAsJsonArray("users").get(0).getAsJsonObject().add("events", new JsonArray());
        submit();
        idleUntil(() -> current() instanceof BarFragment);
        // With the events removed from the user, the send fails. The bar menu shows a failure
        // toast, and the cart is emptied into one pending order for bar 102 with quantity 7. The
        // server records nothing.
        assertEquals(string(R.string.failed_order), toast());
        DatabaseHelper db = new DatabaseHelper(app.get());
        assertTrue(db.getInitialCart().isEmpty());
        assertEquals(1, db.getIntialPendingOrders().size());
        String pending = db.getIntialPendingOrders().get(0).getPendingOrders();
        assertTrue(pending, pending.contains("\"bar_id\":\"102\"") && pending.contains("\"qty\":\"7\""));
        assertEquals(0, recorded("stock_bar").size());

        // A second count of 2 units is sent after the reset. The app opens the login screen
        // instead, keeping the unsent row in the cart and leaving the earlier pending order as the
        // only one.
        click(screen(), R.id.btnInitialStock);
        colaUnitsAtBeachBar("2");
        server.reset();                                          // the server forgets the session
        submit();
        idleUntil(() -> shadowOf(app.get()).peekNextStartedActivity() != null);
        assertEquals(LoginContainerActivity.class.getName(),
                shadowOf(app.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, db.getInitialCart().size());
        assertEquals(1, db.getIntialPendingOrders().size());
    }

    @Test
    public void unrecognisedCodeIsLookedUpRecordedListedDeletedAndSent() {
        List<Object> sounds = new ArrayList<>();
        // Every media source a MediaPlayer is given is collected, so one entry after the code is
        // entered means one sound was played for the unknown code, alongside a 1000 ms vibration.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sounds.add(source);
            return new ShadowMediaPlayer.MediaInfo();
        });
        openBarMenu(R.id.btnInitialStock, SearchBarInitialFragment.class);
        pick(screen().findViewById(R.id.spBar), "Main Bar");
        enter("2000009000016");
        assertEquals(1, sounds.size());
        Vibrator vibrator = (Vibrator) app.get().getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(1000, shadowOf(vibrator).getMilliseconds());
        // awaitDialog returns the unrecognised-code dialog once it shows, prefilled with the code
        // and with the name the lookup found.
        Dialog dialog = awaitDialog();
        assertEquals("2000009000016", text(dialog, R.id.etProCode));
        assertEquals("Ginger Beer 33cl", text(dialog, R.id.etProName));

        // Each Save shows the message for the first field still missing. The boxnit message shows
        // until the bottle sign is ticked, then come the measurement unit, measurement, product
        // type and item count. Only with all of them filled is the code added to the cart.
        save(dialog, string(R.string.boxnit));
        click(dialog, R.id.rbBottleSign);
        save(dialog, string(R.string.pls_enter_measurement_unit));
        pick(dialog.findViewById(R.id.spinner), "cl");
        save(dialog, string(R.string.pls_enter_measurement));
        type(dialog, R.id.etContent, "33");
        save(dialog, string(R.string.pls_select_product_type));
        click(dialog, R.id.rbCan);
        save(dialog, string(R.string.pls_enter_item));
        type(dialog, R.id.etEnterItem, "24");
        save(dialog, string(R.string.unrecognised_code_has_been_added_in_cart));
        // Saving leads to the overview, where the txtUnknown link shows once an unrecognised code
        // is held.
        assertTrue(current() instanceof InitialStockOverviewFragment);
        assertEquals(View.VISIBLE, screen().findViewById(R.id.txtUnknown).getVisibility());

        click(screen(), R.id.btnAddStock);
        // Scanning the same code again is refused as already added, no dialog opens, and the
        // search screen stays.
        assertEquals(string(R.string.unrecognised_code_has_been_added), toastOf(() -> scan("2000009000016")));
        assertTrue(current() instanceof SearchBarInitialFragment);

        camera("InitialProduct", "4000000000001");               // unknown to the lookup too
        dialog = awaitDialog();
        // For a code the lookup does not know, the name field stays empty and must be typed.
        assertEquals("4000000000001", text(dialog, R.id.etProCode));
        assertEquals("", text(dialog, R.id.etProName));
        type(dialog, R.id.etProName, "House Lemonade");
        // The box path asks for more than the bottle path: after the item count it wants the units
        // per box, 12 here, and then the unit's barcode before Save succeeds.
        click(dialog, R.id.rbBoxSign);
        click(dialog, R.id.rbOther);
        type(dialog, R.id.etEnterItem, "2");
        save(dialog, string(R.string.pls_enter_of_unit));
        type(dialog, R.id.etUnitPerBox, "12");
        save(dialog, string(R.string.please_specify_unit_barcode));
        type(dialog, R.id.etUnitCode, "4000000000002");
        save(dialog, string(R.string.unrecognised_code_has_been_added_in_cart));

        // txtUnknown opens the list of held codes; deleting the second one, House Lemonade, after
        // Yes leaves only Ginger Beer.
        click(screen(), R.id.txtUnknown);
        assertTrue(current() instanceof FragmentUnknownProduct);
        RecyclerView list = screen().findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("House Lemonade", text(row(list, 1), R.id.txtProductName));
        click(row(list, 1), R.id.ibDelete);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Ginger Beer 33cl", text(row(list, 0), R.id.txtProductName));

        // Back to the overview, then End and Yes; the send ends in a dialog whose Exit button
        // returns to the bar menu.
        app.get().onBackPressed();
        idle();
        submit();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btnExit) != null);
        click(ShadowDialog.getLatestDialog(), R.id.btnExit);
        assertTrue(current() instanceof BarFragment);
        // The held codes are cleared and one unknown_product row was sent. Its measurement joins
        // content and unit, so 33 and cl give 33cl, with the item count 24 as total_qty and Main
        // Bar's id 101.
        assertTrue(new DatabaseHelper(app.get()).getUnrecognisedCode().isEmpty());
        JsonArray unknown = recorded("unknown_product");
        assertEquals(1, unknown.size());
        JsonObject sent = unknown.get(0).getAsJsonObject();
        assertEquals("2000009000016", sent.get("product_code").getAsString());
        assertEquals("Ginger Beer 33cl", sent.get("product_name").getAsString());
        assertEquals("33cl", sent.get("product_measurment").getAsString());
        assertEquals("24", sent.get("total_qty").getAsString());
        assertEquals("101", sent.get("bar_id").getAsString());
    }

    @Test
    public void unrecognisedCodeKeepsItsLeadingZerosAndAHiddenSubBoxAsksForNothing() {
        openBarMenu(R.id.btnInitialStock, SearchBarInitialFragment.class);
        pick(screen().findViewById(R.id.spBar), "Main Bar");
        // A code with a leading zero goes to the dialog like any unknown one.
        enter("0123456");
        Dialog dialog = awaitDialog();
        type(dialog, R.id.etProName, "Club Soda");
        click(dialog, R.id.rbBoxSign);
        click(dialog, R.id.rdbSubbox);                           // ticked for a box, then it is a unit after all
        click(dialog, R.id.rbBottleSign);
        pick(dialog.findViewById(R.id.spinner), "cl");
        type(dialog, R.id.etContent, "20");
        click(dialog, R.id.rbCan);
        type(dialog, R.id.etEnterItem, "6");
        // Save succeeds with no units-per-box or unit-barcode step, so the sub-box tick left from
        // the box choice asks for nothing once bottle is chosen. The stored code keeps its leading
        // zero.
        save(dialog, string(R.string.unrecognised_code_has_been_added_in_cart));
        assertEquals("0123456", new DatabaseHelper(app.get()).getUnrecognisedCode().get(0).getProductCode());

        click(screen(), R.id.btnAddStock);
        enter("00123456");                                       // another code: looked up, not "already added"
        // The dialog shows the new code exactly as typed, with both zeros.
        assertEquals("00123456", text(awaitDialog(), R.id.etProCode));
    }

    @Test
    public void lookupAnsweredAfterTheUserLeftShowsNoDialogAndNoError() {
        openBarMenu(R.id.btnInitialStock, SearchBarInitialFragment.class);
        pick(screen().findViewById(R.id.spBar), "Main Bar");
        // The progress bar is looked up before leaving, since its hiding marks the end of the
        // lookup after the search screen is gone.
        View progress = screen().findViewById(R.id.pBar);
        // Earlier toasts are cleared so the final check sees only what the late answer might show.
        ShadowToast.reset();
        synchronized (server) {                                  // the lookup answers once the user has gone back
            enter("2000009000016");
            app.get().onBackPressed();
            idle();
        }
        // Once the late answer arrives, the bar menu is still showing, no dialog is open and no
        // toast appeared.
        idleUntil(() -> progress.getVisibility() == View.GONE);
        assertTrue(current() instanceof BarFragment);
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        assertNull(toast());
    }

    @Test
    public void productScreenForACodeNoTableKnowsAddsNothing() {
        openBarMenu(R.id.btnInitialStock, SearchBarInitialFragment.class);
        pick(screen().findViewById(R.id.spBar), "Main Bar");
        Bundle code = new Bundle();
        code.putString("product_ean", "2000009000016");
        // The product screen is opened straight from a bundle holding product_ean, skipping the
        // search, for a code with no product row.
        Fragment detail = new InitialProductDetailFragment();
        detail.setArguments(code);
        app.get().getSupportFragmentManager().beginTransaction().replace(R.id.frame, detail).addToBackStack(null).commit();
        idle();
        // Add more and Submit are both refused with the same toast, and nothing reaches the cart.
        for (int button : new int[] {R.id.btnAddMore, R.id.btnSubmit})
            assertEquals(string(R.string.product_code_does_not_exist),
                    toastOf(() -> count(InitialProductDetailFragment.class, "3", button)));
        assertTrue(new DatabaseHelper(app.get()).getInitialCart().isEmpty());
    }

    // ---- the way there ----

    /** On the product screen: the number of packs, then Add more or Submit. */
    private void count(String packs, int button) {
        count(InitialProductDetailFragment.class, packs, button);
        // Add more must lead back to the search screen and Submit on to the overview.
        assertEquals(button == R.id.btnAddMore ? SearchBarInitialFragment.class : InitialStockOverviewFragment.class,
                current().getClass());
    }

    /** Single cola units (a unit code counts as 1) counted at the Beach Bar, then the overview. */
    private void colaUnitsAtBeachBar(String units) {
        pick(screen().findViewById(R.id.spBar), "Beach Bar");
        // Beach Bar is the bar with id 102 seen in the pending order, where 7 units are sent as
        // qty 7.
        enter("2000002000037");
        count(units, R.id.btnSubmit);
    }

    /** End, then Yes in the confirm dialog. */
    private void submit() {
        // Yes is looked up on the latest dialog, so End must have opened its confirm dialog first.
        click(screen(), R.id.btnEnd);
        click(ShadowDialog.getLatestDialog(), R.id.btnYes);
    }

    private Dialog awaitDialog() {
        // Waits until the newest dialog is showing and holds etProCode, which tells the
        // unrecognised-code dialog apart from others such as the confirm dialog.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.etProCode) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static void save(Dialog dialog, String expected) {
        // Clicks Save and asserts the toast it leads to.
        assertEquals(expected, toastOf(() -> click(dialog, R.id.ibSave)));
    }

    /** The message of the toast the action shows (null for none). */
    private static String toastOf(Runnable action) {
        // Clearing first keeps a toast from an earlier step from being returned; idling lets the
        // action's posted work run before the toast is read.
        ShadowToast.reset();
        action.run();
        idle();
        return toast();
    }

    private static void click(Dialog dialog, int id) {
        // Dialog views sit in their own window, so the id is found in the dialog and its root view
        // is passed to the View-based helper.
        click(dialog.findViewById(id).getRootView(), id);
    }

    private static void type(Dialog dialog, int id, String value) {
        // Same root-view lookup as the dialog click.
        type(dialog.findViewById(id).getRootView(), id, value);
    }

    private static String text(Dialog dialog, int id) {
        return text(dialog.findViewById(id).getRootView(), id);
    }

    /**
     * Renders each sent product as id:qty:type, with - where product_type is missing, giving for
     * example [1:49:Box, 2:11:Box, 4:20:Box].
     */
    private static String products(JsonArray products) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < products.size(); i++) {
            JsonObject p = products.get(i).getAsJsonObject();
            out.add(p.get("product_id").getAsString() + ":" + p.get("qty").getAsString() + ":"
                    + (p.has("product_type") ? p.get("product_type").getAsString() : "-"));
        }
        return out.toString();
    }
}
