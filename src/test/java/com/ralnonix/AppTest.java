package com.ralnonix;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.ralnonix.Activity.ContainerActivity;
import com.ralnonix.Activity.LoginContainerActivity;
import com.ralnonix.Activity.ScanActivity;
import com.ralnonix.Fragments.BarFragment;
import com.ralnonix.Fragments.EventBarFragment;
import com.ralnonix.Fragments.SelectEventFargment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stub.StockServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app in Robolectric against the stand-in server, as a user would from the launcher. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final String EMAIL = "anna@stock.example", PASSWORD = "harbour2030";

    protected StockServer server;

    /** The ContainerActivity that logIn() built, kept so the camera round trip can pause and resume it. */
    protected ActivityController<ContainerActivity> app;

    @Before
    public void startServer() {
        server = StockServer.start();
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
    }

    /** Lets the main looper run until the condition holds (Volley replies arrive on it). */
    protected static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static LoginContainerActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName("com.ralnonix", LoginContainerActivity.class.getName());
        return Robolectric.buildActivity(LoginContainerActivity.class, intent).setup().get();
    }

    /** Starts the activity the given one started last, as Android would. */
    protected static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type) {
        return started(from, type).get();
    }

    /** As next(), keeping the started activity's controller. */
    protected static <T extends android.app.Activity> ActivityController<T> started(android.app.Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    protected static void click(View root, int id) {
        assertTrue(root.findViewById(id).performClick());
        idle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String string(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    /** Fills the login form with the given password and presses the login button. */
    protected static void submitLogIn(LoginContainerActivity login, String password) {
        View root = login.findViewById(R.id.frame_login);
        type(root, R.id.edt_email, EMAIL);
        type(root, R.id.edt_pwd, password);
        click(root, R.id.btn_login);
    }

    /**
     * Logs in through the form and waits until the catalogue and net stock are stored; returns the
     * login screen, which has started the ContainerActivity (not built yet).
     */
    protected static LoginContainerActivity logInUntilStored() {
        LoginContainerActivity login = launch();
        submitLogIn(login, PASSWORD);
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        com.ralnonix.Database.DatabaseHelper db = new com.ralnonix.Database.DatabaseHelper(login);
        idleUntil(() -> db.getCompleteNetStock().size() > 0 && db.getSingleUnitBarCode().size() > 0);
        return login;
    }

    /** Logs in through the form and builds the ContainerActivity it starts (its controller kept in app). */
    protected ContainerActivity logIn() {
        app = started(logInUntilStored(), ContainerActivity.class);
        return app.get();
    }

    /** The fragment shown in the container's frame. */
    protected Fragment current() {
        return app.get().getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /** The view of the fragment shown in the container's frame. */
    protected View screen() {
        return current().getView();
    }

    /** Logs in, picks the Harbour Festival on the event screen, Next, then the given button of the bar menu. */
    protected ContainerActivity openBarMenu(int button, Class<? extends Fragment> opened) {
        ContainerActivity container = logIn();
        idle();
        assertTrue(current() instanceof SelectEventFargment);
        pick(screen().findViewById(R.id.spBar), "Harbour Festival");
        idleUntil(() -> screen().findViewById(R.id.pBar).getVisibility() == View.GONE
                && screen().findViewById(R.id.btnNext).getVisibility() == View.VISIBLE);
        click(screen(), R.id.btnNext);
        assertTrue(current() instanceof BarFragment);
        click(screen(), button);
        assertTrue(opened.isInstance(current()));
        return container;
    }

    /** Header logo, then the given button of the event-level menu. */
    protected void openEventMenu(int button, Class<? extends Fragment> opened) {
        click(app.get().getWindow().getDecorView(), R.id.logo);
        assertTrue(current() instanceof EventBarFragment);
        click(screen(), button);
        assertTrue(opened.isInstance(current()));
    }

    /** Picks the item in the spinner as a user does in its dropdown; returns its position. */
    protected static int pick(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (item.equals(spinner.getAdapter().getItem(i))) {
                // Robolectric's own spinner shadow would call the listener at once as well as on layout.
                System.setProperty("robolectric.useRealSpinnerSelection", "true");
                try {
                    spinner.setSelection(i);
                    idle();
                } finally {
                    System.clearProperty("robolectric.useRealSpinnerSelection");
                }
                return i;
            }
        }
        throw new AssertionError(item + " is not offered");
    }

    /** Types a code into the search box of the screen shown and presses Done. */
    protected void enter(String code) {
        AutoCompleteTextView search = screen().findViewById(R.id.actSearchCode);
        search.setText(code);
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
    }

    /** Types the first characters of a code into the search box, opens the suggestions and clicks the code in them. */
    protected void suggest(String code, int typed) {
        AutoCompleteTextView search = screen().findViewById(R.id.actSearchCode);
        String start = code.substring(0, typed);
        search.requestFocus();
        search.setText(start);
        idleUntil(() -> {                                  // the suggestions are filtered to what was typed
            ListAdapter offered = search.getAdapter();
            for (int i = 0; i < offered.getCount(); i++) if (!String.valueOf(offered.getItem(i)).startsWith(start)) return false;
            return offered.getCount() > 0;
        });
        if (!search.isPopupShowing()) search.showDropDown();   // Robolectric's window has no focus to show it itself
        idle();
        ListView list = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (code.equals(list.getItemAtPosition(i))) {
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
                idle();
                return;
            }
        }
        throw new AssertionError(code + " is not suggested");
    }

    /** The handheld scanner's broadcast of a code. */
    protected void scan(String code) {
        scan(code.getBytes(), code.length());
    }

    /** The handheld scanner's broadcast: its buffer and the length of the code in it. */
    protected void scan(byte[] buffer, int length) {
        app.get().sendBroadcast(new Intent("scan.rcv.message").putExtra("barocode", buffer)
                .putExtra("length", length).putExtra("barcodeType", (byte) 0));
        idle();
    }

    /**
     * The camera: the screen's ibScan opens ScanActivity (told which screen asks by switchFrom), which
     * reads the code and finishes; the container is paused meanwhile and then resumes.
     */
    protected void camera(String switchFrom, String code) {
        click(screen(), R.id.ibScan);
        Intent intent = shadowOf(app.get()).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(switchFrom, intent.getStringExtra("switchFrom"));
        app.pause();
        ScanActivity scanner = Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
        scanner.onCode(code);
        idle();
        assertTrue(scanner.isFinishing());
        app.resume();
        idle();
    }

    /** On a product screen (the given detail fragment): the quantity, then the given button. */
    protected void count(Class<? extends Fragment> detail, String quantity, int button) {
        assertEquals(detail, current().getClass());
        type(screen(), R.id.etEnterItem, quantity);
        click(screen(), button);
    }

    /** The list's row at the position, scrolled to and laid out. */
    protected static View row(RecyclerView list, int position) {
        idle();
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Presses the given button of the latest dialog (an AlertDialog). */
    protected static void answer(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    /** What the stand-in server recorded of the given kind. */
    protected JsonArray recorded(String kind) {
        return server.data().getAsJsonObject("recorded").getAsJsonArray(kind);
    }
}
