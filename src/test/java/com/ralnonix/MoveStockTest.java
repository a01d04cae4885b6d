package com.ralnonix;

import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralnonix.Activity.ContainerActivity;
import com.ralnonix.Activity.LoginContainerActivity;
import com.ralnonix.Activity.ScanActivity;
import com.ralnonix.Database.DatabaseHelper;
import com.ralnonix.Fragments.AddStockToLocationFragment;
import com.ralnonix.Fragments.BarFragment;
import com.ralnonix.Fragments.MoveInProductDetailFragment;
import com.ralnonix.Fragments.MoveOutProductDetailFragment;
import com.ralnonix.Fragments.MoveStockFromLocationFragment;
import com.ralnonix.Fragments.SearchBarMoveInFragment;
import com.ralnonix.Fragments.SearchBarMoveOutFragment;
import com.ralnonix.Fragments.SelectEventFargment;
import com.ralnonix.Model.ModelCart;
import com.ralnonix.Model.ModelNetStock;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.lang.reflect.Method;
import java.util.ArrayList;

import androidx.test.platform.app.InstrumentationRegistry;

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
        open(R.id.btnMoveIn);
        assertTrue(current() instanceof SearchBarMoveInFragment);
        search(LAGER_BOX);
        assertEquals(string(R.string.select_a_bar), toast());
        assertTrue(current() instanceof SearchBarMoveInFragment);

        pickBar("Main Bar");
        search("999");
        assertEquals(string(R.string.product_code_does_not_exist), toast());
        assertTrue(vibrating());
        assertTrue(current() instanceof SearchBarMoveInFragment);

        search(LAGER_BOX);                         // typed: 2 boxes of 24
        addMore(MoveInProductDetailFragment.class, "2");
        suggest(WATER_SUB_BOX);                    // suggestion: 3 sub-boxes of 6
        addMore(MoveInProductDetailFragment.class, "3");
        camera(WINE_UNIT);                         // camera: 5 units
        addMore(MoveInProductDetailFragment.class, "5");
        scan(LAGER_SUB_BOX);                       // scanner: 1 sub-box of 6
        submit(MoveInProductDetailFragment.class, "1");
        assertTrue(current() instanceof AddStockToLocationFragment);
        assertEquals("[48, 18, 5, 6]", quantities(db.getMoveInCart()));

        edit();
        assertEquals("[49, 7, 6]", quantities(db.getMoveInCart()));

        click(view(), R.id.btnEnd);
        idleUntil(() -> current() instanceof BarFragment);
        assertEquals(string(R.string.product_has_been_submitted_to_move_in), toast());
        assertEquals(0, db.getMoveInCart().size());
        JsonObject row = recorded(0);
        assertEquals("move_in", row.get("type").getAsString());
        assertEquals("1/11/101", place(row));
        assertEquals("[1:2000001000014:Box:49, 3:2000003000036:Unit:7, 1:2000001000021:Box:6]", products(row));
    }

    @Test
    public void moveOutFromEveryEntryLowersTheNextNetStock() {
        open(R.id.btnMoveOut);
        assertTrue(current() instanceof SearchBarMoveOutFragment);
        scan(LAGER_BOX);
        assertEquals(string(R.string.select_a_bar), toast());

        pickBar("Main Bar");
        assertEquals("48/24", netStock("1") + "/" + netStock("2"));
        scan("999");
        assertEquals(string(R.string.product_code_does_not_exist), toast());
        assertTrue(vibrating());
        assertTrue(current() instanceof SearchBarMoveOutFragment);

        search(LAGER_SUB_BOX);                     // typed: 2 sub-boxes of 6
        addMore(MoveOutProductDetailFragment.class, "2");
        suggest(WINE_UNIT);                        // suggestion: 3 units
        addMore(MoveOutProductDetailFragment.class, "3");
        scan(LAGER_BOX);                           // scanner: 1 box of 24
        addMore(MoveOutProductDetailFragment.class, "1");
        camera(COLA_UNIT);                         // camera: 4 units
        submit(MoveOutProductDetailFragment.class, "4");
        assertTrue(current() instanceof MoveStockFromLocationFragment);
        assertEquals("[12, 3, 24, 4]", quantities(db.getMoveOutCart()));

        edit();
        assertEquals("[13, 7, 4]", quantities(db.getMoveOutCart()));

        click(view(), R.id.btnEnd);
        idleUntil(() -> current() instanceof BarFragment);
        assertEquals(string(R.string.product_has_been_submitted_to_move_out), toast());
        assertEquals(0, db.getMoveOutCart().size());
        JsonObject row = recorded(0);
        assertEquals("move_out", row.get("type").getAsString());
        assertEquals("1/11/101", place(row));
        assertEquals("[1:2000001000021:Box:13, 1:2000001000014:Box:7, 2:2000002000037:Box:4]", products(row));

        // the next login's net stock: 48 - 20 lager, 24 - 4 cola
        LoginContainerActivity login = Robolectric.buildActivity(LoginContainerActivity.class,
                new Intent(container, LoginContainerActivity.class)).setup().get();
        View form = login.findViewById(R.id.frame_login);
        type(form, R.id.edt_email, EMAIL);
        type(form, R.id.edt_pwd, PASSWORD);
        click(form, R.id.btn_login);
        idleUntil(() -> !"48".equals(netStock("1")));
        idleUntil(() -> netStock("2") != null);
        assertEquals("28/20", netStock("1") + "/" + netStock("2"));
    }

    @Test
    public void emptyCartsAreRefusedFailedSendsKeptPendingAndARefusedTokenKeepsTheCart() {
        open(R.id.btnMoveIn);
        refuseEmptyThenFail(MoveInProductDetailFragment.class, () -> db.getMoveInCart().size());
        assertEquals(1, db.getMoveInPendingOrders().size());
        assertPending(db.getMoveInPendingOrders().get(0).getPendingOrders(), "move_in");

        click(view(), R.id.btnMoveOut);
        refuseEmptyThenFail(MoveOutProductDetailFragment.class, () -> db.getMoveOutCart().size());
        assertEquals(1, db.getMoveOutPendingOrders().size());
        assertPending(db.getMoveOutPendingOrders().get(0).getPendingOrders(), "move_out");
        assertEquals(0, movements().size());

        click(view(), R.id.btnMoveOut);
        addOne(MoveOutProductDetailFragment.class);
        server.reset();                            // the server forgets every token
        click(view(), R.id.btnEnd);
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
        search(WINE_UNIT);
        click(view(), R.id.btnAddMore);
        assertEquals(string(R.string.select_quantity), toast());
        submit(detail, "4");
        click(row(0), R.id.ibDelete);
        confirm();
        click(view(), R.id.btnEnd);
        assertEquals(string(R.string.please_add_any_product_in_cart), toast());
        assertEquals(0, cartSize.getAsInt());
        assertNotEquals(BarFragment.class, current().getClass());

        click(view(), R.id.btnAddStock);
        addOne(detail);
        JsonArray events = server.data().getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("events");
        if (events.size() == 3) events.remove(0);
        click(view(), R.id.btnEnd);
        idleUntil(() -> current() instanceof BarFragment);
        assertEquals(string(R.string.failed_order), toast());
        assertEquals(0, cartSize.getAsInt());
    }

    /** At Beach Bar: 4 units of red wine, submitted to the cart screen. */
    private void addOne(Class<? extends Fragment> detail) {
        pickBar("Beach Bar");
        search(WINE_UNIT);
        submit(detail, "4");
    }

    private static void assertPending(String order, String type) {
        JsonObject row = new com.google.gson.JsonParser().parse(order).getAsJsonObject();
        assertEquals(type, row.get("type").getAsString());
        assertEquals("1/11/102", place(row));
        assertEquals("[3:2000003000036:Unit:4]", products(row));
    }

    // ---- helpers ----

    /** Logs in, picks the Harbour Festival on the event screen, Next, then the given BarFragment button. */
    private void open(int button) {
        container = logIn();
        db = new DatabaseHelper(container);
        idle();
        assertTrue(current() instanceof SelectEventFargment);
        Spinner events = (Spinner) container.findViewById(R.id.spBar);
        select(events, "Harbour Festival");
        idleUntil(() -> view().findViewById(R.id.pBar).getVisibility() == View.GONE
                && view().findViewById(R.id.btnNext).getVisibility() == View.VISIBLE);
        click(view(), R.id.btnNext);
        assertTrue(current() instanceof BarFragment);
        click(view(), button);
    }

    private static void select(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (item.equals(spinner.getAdapter().getItem(i))) {
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        throw new AssertionError(item + " is not offered");
    }

    private Fragment current() {
        return container.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    private View view() {
        return current().getView();
    }

    private void pickBar(String bar) {
        select((Spinner) view().findViewById(R.id.spBar), bar);
    }

    /** Types a code in the search field and presses Done. */
    private void search(String code) {
        AutoCompleteTextView field = (AutoCompleteTextView) view().findViewById(R.id.actSearchCode);
        field.setText(code);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
    }

    /** Types the start of a code and picks the code from the suggestions. */
    private void suggest(String code) {
        AutoCompleteTextView field = (AutoCompleteTextView) view().findViewById(R.id.actSearchCode);
        String start = code.substring(0, code.length() - 2);
        field.requestFocus();
        field.setText(start);
        idleUntil(() -> field.getAdapter().getCount() > 0 && String.valueOf(field.getAdapter().getItem(0)).startsWith(start));
        if (!field.isPopupShowing()) field.showDropDown();   // Robolectric's window has no focus to show it itself
        idle();
        android.widget.ListView list = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (code.equals(list.getItemAtPosition(i))) {
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
                idle();
                return;
            }
        }
        throw new AssertionError(code + " is not suggested");
    }

    /** The handheld scanner's broadcast. */
    private void scan(String code) {
        Intent intent = new Intent("scan.rcv.message");
        intent.putExtra("barocode", code.getBytes());
        intent.putExtra("length", code.length());
        intent.putExtra("barcodeType", (byte) 0);
        container.sendBroadcast(intent);
        idle();
    }

    /** The camera: ibScan opens ScanActivity, which reads the code and finishes; the search screen resumes. */
    private void camera(String code) {
        click(view(), R.id.ibScan);
        Intent intent = shadowOf(container).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("searchProduct", intent.getStringExtra("switchFrom"));
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(container);
        ScanActivity scanner = Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
        try {
            Method onCode = ScanActivity.class.getDeclaredMethod("onCode", String.class);
            onCode.setAccessible(true);
            onCode.invoke(scanner, code);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        assertTrue(scanner.isFinishing());
        instrumentation.callActivityOnResume(container);
        idle();
    }

    private void addMore(Class<? extends Fragment> detail, String count) {
        assertEquals(detail, current().getClass());
        type(view(), R.id.etEnterItem, count);
        click(view(), R.id.btnAddMore);
    }

    private void submit(Class<? extends Fragment> detail, String count) {
        assertEquals(detail, current().getClass());
        type(view(), R.id.etEnterItem, count);
        click(view(), R.id.btnSubmit);
    }

    private View row(int position) {
        RecyclerView list = (RecyclerView) view().findViewById(R.id.list);
        return list.findViewHolderForAdapterPosition(position).itemView;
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
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.delete_product), ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String quantities(ArrayList<ModelCart> cart) {
        ArrayList<String> list = new ArrayList<>();
        for (ModelCart c : cart) list.add(c.getProductQty());
        return list.toString();
    }

    private JsonArray movements() {
        return server.data().getAsJsonObject("recorded").getAsJsonArray("movement");
    }

    private JsonObject recorded(int index) {
        return movements().get(index).getAsJsonObject();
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
