/*
 * Covers the event screen and what hangs off it. Picking an event fills its card and the session
 * and fetches estimations, refresh reloads the events, and settings change the password or log
 * out. Back asks before exiting, and the header and both menus open their screens. Static helpers
 * build pending rows as the JSON strings the screens store, and pending() sums all seven pending
 * tables. A test can therefore seed rows before ContainerActivity starts and wait until uploads
 * clear them, while connect() switches the emulated network to drive re-uploads. Tests that hold
 * the server's lock check replies arriving after the app is destroyed.
 */
package com.ralnonix;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralnonix.Activity.ContainerActivity;
import com.ralnonix.Activity.LoginContainerActivity;
import com.ralnonix.Database.DatabaseHelper;
import com.ralnonix.Fragments.AddNewProductFragment;
import com.ralnonix.Fragments.BarFragment;
import com.ralnonix.Fragments.DeliveryFragment;
import com.ralnonix.Fragments.EndStockFragment;
import com.ralnonix.Fragments.EventBarFragment;
import com.ralnonix.Fragments.LoginFragment;
import com.ralnonix.Fragments.ReturnProductFragment;
import com.ralnonix.Fragments.SearchBarInitialFragment;
import com.ralnonix.Fragments.SearchBarMoveInFragment;
import com.ralnonix.Fragments.SearchBarMoveOutFragment;
import com.ralnonix.Fragments.SelectEventFargment;
import com.ralnonix.Fragments.SettingFragment;
import com.ralnonix.Model.EstimationData;
import com.ralnonix.Model.ModelDeliveryPendingOrder;
import com.ralnonix.Model.ModelEndPendingOrder;
import com.ralnonix.Model.ModelInitialPendingOrders;
import com.ralnonix.Model.ModelMoveInPendingOrder;
import com.ralnonix.Model.ModelMoveOutPendingOrder;
import com.ralnonix.Model.ModelNewProductPendingOrder;
import com.ralnonix.Model.ModelReturnPendingOrder;
import com.ralnonix.Utils.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The event screen, the two menus, settings, exit and the offline upload. */
public class EventScreenTest extends AppTest {

    /**
     * Content root of the activity; the header buttons (settings, menu, logo) sit outside
     * R.id.frame, so they are looked up from here.
     */
    private static View top(ContainerActivity activity) {
        return activity.findViewById(android.R.id.content);
    }

    /**
     * First user in the server data; tests edit her event list and read back her stored password.
     */
    private JsonObject anna() {
        return server.data().getAsJsonArray("users").get(0).getAsJsonObject();
    }

    /**
     * Sets the active network as connected or not, broadcasts CONNECTIVITY_ACTION and idles, so
     * the app's receiver has run before the caller goes on. A call with false still sends the
     * broadcast.
     */
    private static void connect(boolean connected) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    /**
     * Total of pending rows across all seven kinds; 0 means every stored row has been uploaded.
     */
    private static int pending(DatabaseHelper db) {
        return db.getIntialPendingOrders().size() + db.getMoveInPendingOrders().size() + db.getMoveOutPendingOrders().size()
                + db.getEndStockPendingOrders().size() + db.getDeliveryPendingOrders().size()
                + db.getReturnPendingOrders().size() + db.getNewProductPendingOrders().size();
    }

    // Pending rows as the screens store them on a failed send: their stockObject.toString().
    private static final String AT_BAR = "\"event_id\":\"1\",\"sub_event_id\":\"11\",\"bar_id\":\"101\"";

    /**
     * One-product JSON array with a numeric product_id and a string qty. For example, item(1,
     * "2000001000014", "24") gives
     * [{"product_id":1,"product_barcode":"2000001000014","product_type":"Box","qty":"24"}].
     */
    private static String item(int productId, String barcode, String qty) {
        return "[{\"product_id\":" + productId + ",\"product_barcode\":\"" + barcode + "\",\"product_type\":\"Box\",\"qty\":\"" + qty + "\"}]";
    }

    /**
     * Bar-level movement row for product 1 at bar 101; the type field tells move_in from move_out.
     */
    private static String movement(String type, String qty) {
        return "{" + AT_BAR + ",\"type\":\"" + type + "\",\"product\":" + item(1, "2000001000014", qty) + "}";
    }

    /**
     * Event-level row with no sub-event or bar, for product 2; both deliveries and returns use it.
     */
    private static String delivery(String qty) {
        return "{\"event_id\":\"1\",\"product\":" + item(2, "2000002000013", qty) + "}";
    }

    /**
     * Wraps a row string as a pending delivery so the database can store it.
     */
    private static ModelDeliveryPendingOrder pendingDelivery(String row) {
        ModelDeliveryPendingOrder order = new ModelDeliveryPendingOrder();
        order.setPendingOrders(row);
        return order;
    }

    @Test
    public void pickingAnEventFillsTheCardStoresItAndFetchesItsEstimations() {
        // The festival's first sub-event was yesterday, so the nearest from today on is its second.
        String yesterday = new SimpleDateFormat("dd-MM-yyyy").format(new Date(System.currentTimeMillis() - 86400000L));
        // With its first sub-event moved to yesterday (now minus 86,400,000 ms, i.e. 24 hours),
        // the festival shows its second sub-event.
        server.data().getAsJsonArray("events").get(0).getAsJsonObject().getAsJsonArray("subevent")
                .get(0).getAsJsonObject().addProperty("date", yesterday);
        // the marathon's only sub-event is over
        server.data().getAsJsonArray("events").get(1).getAsJsonObject().getAsJsonArray("subevent")
                .get(0).getAsJsonObject().addProperty("date", "06-10-2020");
        ContainerActivity container = logIn();
        idle();
        View screen = container.findViewById(R.id.frame);
        DatabaseHelper db = new DatabaseHelper(container);

        // An event with no sub-event shown hides Next but still fetches its estimations, 2 rows
        // for event 3.
        pick(container.findViewById(R.id.spBar), "Autumn Gala");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txtNoSubEvent).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.btnNext).getVisibility());
        idleUntil(() -> db.getEstimationData("3").size() == 2);

        // The marathon's past sub-event is still shown with its date, and 3 estimations arrive for
        // event 2.
        pick(container.findViewById(R.id.spBar), "City Marathon");
        assertEquals("Race Day", text(screen, R.id.txtSubEvent));
        assertEquals("06-10-2020", text(screen, R.id.txtSubEventDate));
        idleUntil(() -> db.getEstimationData("2").size() == 3);

        pick(container.findViewById(R.id.spBar), "Harbour Festival");
        assertEquals("Harbour Festival", text(screen, R.id.txtEventName));
        assertEquals("+1 555 0101", text(screen, R.id.txtContactNo));
        assertEquals("Quay Road 1, Port Town", text(screen, R.id.txtAddressValue));
        assertEquals("12-06-2030", text(screen, R.id.txtEventDate));
        assertEquals("Closing Day", text(screen, R.id.txtSubEvent));
        assertEquals("14-06-2030", text(screen, R.id.txtSubEventDate));
        // The pick is also stored in the session as event 1 and sub-event 12, along with a team
        // contact that differs from the one on the card.
        HashMap<String, String> event = new SessionManager(container).getSelectedEventDetails();
        assertEquals("1", event.get("event_id"));
        assertEquals("12", event.get("sub_event_id"));
        assertEquals("+1 555 0102", event.get("team_work_contact"));
        idleUntil(() -> db.getEstimationData("1").size() == 4);
        // Estimations are keyed by product id so their order does not matter.
        HashMap<String, Integer> estimates = new HashMap<>();
        for (EstimationData row : db.getEstimationData("1")) estimates.put(row.getProductId(), row.getTotalQty());
        assertEquals(Integer.valueOf(480), estimates.get("1"));
        assertEquals(Integer.valueOf(60), estimates.get("3"));

        // Next appears only once an event with a sub-event is shown, and it leads to the bar menu.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnNext).getVisibility());
        click(screen, R.id.btnNext);
        assertTrue(current() instanceof BarFragment);
    }

    @Test
    public void refreshReloadsTheEventsFromTheServer() {
        ContainerActivity container = logIn();
        idle();
        pick(container.findViewById(R.id.spBar), "Harbour Festival");
        // Drops the chosen festival from the user's events and renames another, both only on the
        // server, so the spinner can show the change only after a refresh.
        anna().getAsJsonArray("events").remove(0);
        server.data().getAsJsonArray("events").get(1).getAsJsonObject().addProperty("event_name", "City Marathon 2031");

        View screen = container.findViewById(R.id.frame);
        click(screen, R.id.imgRefresh);
        Spinner spinner = container.findViewById(R.id.spBar);
        // Three spinner entries for two events: position 0 is not an event, and the renamed
        // marathon and the gala follow it.
        idleUntil(() -> spinner.getCount() == 3);
        assertEquals("City Marathon 2031", spinner.getItemAtPosition(1));
        assertEquals("Autumn Gala", spinner.getItemAtPosition(2));
        // the chosen event is gone from the server: its card and Next go too
        assertEquals(View.GONE, screen.findViewById(R.id.card_view).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.btnNext).getVisibility());
    }

    @Test
    public void changePasswordRefusesBadInputThenTheNewPasswordLogsIn() {
        // Settings checks its fields in order (old, new, re-entered, then whether new and
        // re-entered match), each with its own toast.
        ContainerActivity container = logIn();
        click(top(container), R.id.ib_settings);
        View screen = container.findViewById(R.id.frame);
        click(screen, R.id.imgSave);
        assertEquals(string(R.string.pls_enter_the_old_pwd), toast());
        type(screen, R.id.etOldP, PASSWORD);
        click(screen, R.id.imgSave);
        assertEquals(string(R.string.pls_enter_the_new_pwd), toast());
        type(screen, R.id.etNewP, "tide2031");
        click(screen, R.id.imgSave);
        assertEquals(string(R.string.reenter_pwd), toast());
        type(screen, R.id.etConfirmP, "tide2032");
        click(screen, R.id.imgSave);
        assertEquals(string(R.string.password_not_match), toast());

        // A wrong old password is reported as an error on the old-password field rather than as a
        // toast.
        type(screen, R.id.etOldP, "wrong");
        type(screen, R.id.etConfirmP, "tide2031");
        click(screen, R.id.imgSave);
        EditText old = screen.findViewById(R.id.etOldP);
        assertEquals(string(R.string.old_pwd_not_match), String.valueOf(old.getError()));

        // With the right old password the change is accepted: the new field is cleared and the
        // server stores the new password.
        type(screen, R.id.etOldP, PASSWORD);
        click(screen, R.id.imgSave);
        idleUntil(() -> string(R.string.password_change).equals(toast()));
        assertEquals("", text(screen, R.id.etNewP));
        assertEquals("tide2031", anna().get("password").getAsString());

        // A new login screen then refuses the old password and accepts the new one, which opens
        // ContainerActivity.
        LoginContainerActivity login = Robolectric.buildActivity(LoginContainerActivity.class).setup().get();
        submitLogIn(login, PASSWORD);
        idleUntil(() -> "Wrong password.".equals(toast()));
        submitLogIn(login, "tide2031");
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(ContainerActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logOutAfterConfirmClearsSessionAndDataAndShowsTheLoginForm() {
        ContainerActivity container = logIn();
        idle();
        pick(container.findViewById(R.id.spBar), "Harbour Festival");
        DatabaseHelper db = new DatabaseHelper(container);
        // A pending delivery is stored first so the test also proves that log-out wipes pending
        // rows.
        db.addDeliveryPendingOrders(pendingDelivery(delivery("12")));
        click(top(container), R.id.ib_settings);
        click(container.findViewById(R.id.frame), R.id.tbLogout);

        // Log-out asks first, and only the positive answer goes on.
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.logout), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Everything tied to the user is gone: login flag, token, chosen event, events, net stock,
        // estimations and all pending rows, and the login form opens.
        SessionManager session = new SessionManager(container);
        assertFalse(session.isLoggedIn());
        assertEquals("", session.getUserDetail().get("api_token"));
        assertNull(session.getSelectedEventDetails().get("event_id"));
        assertEquals(0, db.getEventsByName("").size());
        assertEquals(0, db.getCompleteNetStock().size());
        assertEquals(0, db.getEstimationData("1").size());
        assertEquals(0, pending(db));
        LoginContainerActivity login = next(container, LoginContainerActivity.class);
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.frame_login) instanceof LoginFragment);
    }

    @Test
    public void backOnTheEventScreenAsksToExitAndNoKeepsTheApp() {
        ContainerActivity container = logIn();
        // Back on the event screen opens the exit dialog instead of leaving.
        container.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(string(R.string.exit_dialog_code), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // No closes the dialog and keeps both the activity and the event screen.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertFalse(container.isFinishing());
        assertTrue(current() instanceof SelectEventFargment);
    }

    @Test
    public void headerAndMenusOpenTheirScreensAndBackReturnsToTheEventScreen() {
        ContainerActivity container = logIn();
        idle();
        pick(container.findViewById(R.id.spBar), "Harbour Festival");
        // Settings and menu sit in the header, and menu returns to the event screen.
        click(top(container), R.id.ib_settings);
        assertTrue(current() instanceof SettingFragment);
        click(top(container), R.id.ib_menu);
        assertTrue(current() instanceof SelectEventFargment);

        Object[][] eventMenu = {{R.id.btnDelivery, DeliveryFragment.class}, {R.id.btnReturn, ReturnProductFragment.class},
                {R.id.btnAddNewProduct, AddNewProductFragment.class}};
        // For each event-menu entry, the logo opens the event menu and the entry opens its screen.
        // Two Backs then return first to the event menu and then to the event screen.
        for (Object[] entry : eventMenu) {
            click(top(container), R.id.logo);
            assertTrue(current() instanceof EventBarFragment);
            click(container.findViewById(R.id.frame), (Integer) entry[0]);
            assertEquals(entry[1], current().getClass());
            container.onBackPressed();
            idle();
            assertTrue(current() instanceof EventBarFragment);
            container.onBackPressed();
            idle();
            assertTrue(current() instanceof SelectEventFargment);
        }

        Object[][] barMenu = {{R.id.btnInitialStock, SearchBarInitialFragment.class}, {R.id.btnMoveIn, SearchBarMoveInFragment.class},
                {R.id.btnMoveOut, SearchBarMoveOutFragment.class}, {R.id.btnEndStock, EndStockFragment.class}};
        // The bar menu is reached through Next, and each entry likewise backs out to the bar menu
        // and then to the event screen.
        for (Object[] entry : barMenu) {
            click(container.findViewById(R.id.frame), R.id.btnNext);
            assertTrue(current() instanceof BarFragment);
            click(container.findViewById(R.id.frame), (Integer) entry[0]);
            assertEquals(entry[1], current().getClass());
            container.onBackPressed();
            idle();
            assertTrue(current() instanceof BarFragment);
            container.onBackPressed();
            idle();
            assertTrue(current() instanceof SelectEventFargment);
        }
    }

    @Test
    public void pendingOrdersAreUploadedOnStartAndWhenTheConnectionReturns() {
        // Login data is stored before any screen uploads, so the rows seeded below wait until
        // ContainerActivity starts.
        LoginContainerActivity login = logInUntilStored();
        DatabaseHelper db = new DatabaseHelper(login);

        // one row of every kind is pending when the event screen starts connected
        ModelInitialPendingOrders initial = new ModelInitialPendingOrders();
        // Initial-stock row with an empty unknown_product list; it is recorded under stock_bar.
        initial.setPendingOrders("{" + AT_BAR + ",\"product\":" + item(3, "2000003000036", "6") + ",\"unknown_product\":[]}");
        db.addIntialPendingOrders(initial);
        ModelMoveInPendingOrder moveIn = new ModelMoveInPendingOrder();
        moveIn.setPendingOrders(movement("move_in", "24"));
        db.addMoveInPendingOrders(moveIn);
        ModelMoveOutPendingOrder moveOut = new ModelMoveOutPendingOrder();
        moveOut.setPendingOrders(movement("move_out", "6"));
        db.addMoveOutPendingOrders(moveOut);
        ModelEndPendingOrder end = new ModelEndPendingOrder();
        end.setPendingOrders("{" + AT_BAR + ",\"product\":" + item(1, "2000001000014", "30") + "}");
        db.addEndStockPendingOrders(end);
        db.addDeliveryPendingOrders(pendingDelivery(delivery("24")));
        ModelReturnPendingOrder back = new ModelReturnPendingOrder();
        back.setPendingOrders(delivery("6"));
        db.addReturnPendingOrders(back);
        ModelNewProductPendingOrder added = new ModelNewProductPendingOrder();
        added.setPendingOrders("{\"event_id\":\"1\",\"product\":[{\"product_name\":\"Lemonade 33cl\",\"product_measurement\":\"330ml\","
                + "\"unit_per_box\":\"\",\"unit_per_subbox\":\"\",\"subbox_barcode\":\"\",\"item_type\":\"can\",\"product_type\":\"unit\","
                + "\"unit_barcode\":\"2000006000033\",\"box_barcode\":\"\",\"total_qty\":\"10\"}]}");
        db.addNewProductPendingOrders(added);

        // Starting the event screen while connected uploads every kind of row. Move in and move
        // out both go to movement, hence two requests there.
        ContainerActivity container = next(login, ContainerActivity.class);
        idleUntil(() -> pending(db) == 0);
        assertEquals(string(R.string.product_has_been_submitted), toast());
        assertEquals(1, recorded("stock_bar").size());
        assertEquals(2, recorded("movement").size());
        assertEquals(1, recorded("end_stock_data").size());
        assertEquals(1, recorded("deliver_data").size());
        assertEquals(1, recorded("return_data").size());
        assertEquals(1, recorded("new_product").size());
        // The server's net stock for product 1 at bar 101 moves with the two movements: 48 + 24 in
        // - 6 out = 66.
        assertEquals(48 + 24 - 6, server.data().getAsJsonObject("netstock").getAsJsonObject("101").get("1").getAsInt());
        // The new product is appended to the catalogue as its sixth entry (index 5).
        assertEquals("Lemonade 33cl", server.data().getAsJsonArray("products").get(5).getAsJsonObject().get("product_name").getAsString());

        // offline, a new row waits; when the connection returns, only it is sent
        connect(false);
        db.addDeliveryPendingOrders(pendingDelivery(delivery("12")));
        // A second broadcast while offline must not send either, so the row stays pending.
        connect(false);
        assertEquals(1, pending(db));
        // Back online, only the new delivery goes: deliver_data reaches 2 while stock_bar and
        // movement stay as they were.
        connect(true);
        idleUntil(() -> pending(db) == 0);
        assertEquals(2, recorded("deliver_data").size());
        assertEquals(1, recorded("stock_bar").size());
        assertEquals(2, recorded("movement").size());

        // two connection changes while a row is on its way send it once; a row stored meanwhile waits for the next
        db.addDeliveryPendingOrders(pendingDelivery(delivery("3")));
        // Replies are logged under initial_response, and the count taken before the broadcasts
        // lets the test wait for this round's reply.
        int replies = ShadowLog.getLogsForTag("initial_response").size();
        Context context = RuntimeEnvironment.getApplication();
        // Broadcasts alone, without changing the network, so the two change notices arrive back to
        // back.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        db.addDeliveryPendingOrders(pendingDelivery(delivery("2")));
        idleUntil(() -> ShadowLog.getLogsForTag("initial_response").size() > replies);
        // After the reply one row is left, the one stored meanwhile. The next connect sends it,
        // making 2 + 1 + 1 = 4 delivery requests.
        assertEquals(1, pending(db));
        connect(true);
        idleUntil(() -> pending(db) == 0);
        assertEquals(4, recorded("deliver_data").size());

        // a refused token keeps the rows and opens the login screen
        db.addDeliveryPendingOrders(pendingDelivery(delivery("1")));
        server.reset();
        connect(true);
        idleUntil(() -> shadowOf(container).peekNextStartedActivity() != null);
        assertEquals(LoginContainerActivity.class.getName(), shadowOf(container).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, pending(db));
    }

    @Test
    public void aPasswordChangeAnsweredAfterTheAppIsClosedIsKeptAndCrashesNothing() {
        ContainerActivity container = logIn();
        click(top(container), R.id.ib_settings);
        View screen = container.findViewById(R.id.frame);
        type(screen, R.id.etOldP, PASSWORD);
        type(screen, R.id.etNewP, "tide2031");
        type(screen, R.id.etConfirmP, "tide2031");
        synchronized (server) {            // the server answers once the app is closed
            click(screen, R.id.imgSave);
            // Pausing, stopping and destroying inside the lock means the change reply reaches an
            // app with no screen. The test waits for the change_response log and then checks that
            // the server stored the new password.
            app.pause().stop().destroy();
        }
        idleUntil(() -> !ShadowLog.getLogsForTag("change_response").isEmpty());
        idle();
        assertEquals("tide2031", anna().get("password").getAsString());
    }

    @Test
    public void estimationsRefusedAfterTheAppIsClosedCrashNothing() {
        ContainerActivity container = logIn();
        idle();
        synchronized (server) {            // the server answers once the app is closed
            pick(container.findViewById(R.id.spBar), "Harbour Festival");
            server.reset();                // meanwhile the token has expired
            app.pause().stop().destroy();
        }
        // The estimation reply is logged under order_response. Afterwards no activity has been
        // started, so the refused token on the destroyed screen opens no login screen.
        idleUntil(() -> !ShadowLog.getLogsForTag("order_response").isEmpty());
        idle();
        assertNull(shadowOf(container).getNextStartedActivity());
    }
}
