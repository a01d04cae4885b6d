package com.ralnonix;

import android.view.View;
import android.widget.Spinner;

import com.ralnonix.Activity.ContainerActivity;
import com.ralnonix.Activity.LoginContainerActivity;
import com.ralnonix.Database.DatabaseHelper;
import com.ralnonix.Fragments.ForgotPasswordFragment;
import com.ralnonix.Fragments.LoginFragment;
import com.ralnonix.Fragments.SelectEventFargment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 2: start, log in, forgot password. */
public class LoginTest extends AppTest {

    @Test
    public void startShowsLoginFormThenEventScreenOnceLoggedIn() {
        LoginContainerActivity first = launch();
        assertTrue(first.getSupportFragmentManager().findFragmentById(R.id.frame_login) instanceof LoginFragment);
        assertNull(shadowOf(first).getNextStartedActivity());

        logIn();
        LoginContainerActivity again = launch();
        assertTrue(again.isFinishing());
        assertTrue(next(again, ContainerActivity.class).getSupportFragmentManager()
                .findFragmentById(R.id.frame) instanceof SelectEventFargment);
    }

    @Test
    public void logInStoresEverythingAndListsTheEvents() {
        ContainerActivity container = logIn();
        DatabaseHelper db = new DatabaseHelper(container);
        assertEquals(5, db.getAllBars().size());
        assertEquals(5, db.getSingleUnitBarCode().size());
        assertTrue(db.getNetStock("11", "101").size() > 0);
        idle();
        Spinner events = (Spinner) container.findViewById(R.id.spBar);
        assertEquals(4, events.getAdapter().getCount());
    }

    @Test
    public void logInRefusesEmptyEmailAndWrongPassword() {
        LoginContainerActivity login = launch();
        View root = login.findViewById(R.id.frame_login);
        click(root, R.id.btn_login);
        assertEquals(string(R.string.pls_enter_email_id), toast());

        type(root, R.id.edt_email, EMAIL);
        type(root, R.id.edt_pwd, "wrong");
        click(root, R.id.btn_login);
        idleUntil(() -> "Wrong password.".equals(toast()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordAnswersKnownEmailAndRefusesEmptyOne() {
        LoginContainerActivity login = launch();
        click(login.findViewById(R.id.frame_login), R.id.btn_forgot_pwd);
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.frame_login) instanceof ForgotPasswordFragment);
        View root = login.findViewById(R.id.frame_login);
        click(root, R.id.btn_send);
        assertEquals(string(R.string.pls_enter_email_id), toast());

        type(root, R.id.edt_email, EMAIL);
        click(root, R.id.btn_send);
        idleUntil(() -> ("A reset link has been sent to " + EMAIL).equals(toast()));
        login.onBackPressed();
        idle();
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.frame_login) instanceof LoginFragment);
    }
}
