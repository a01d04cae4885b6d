/*
 * Checks the login screens: the first launch, a successful login and what it stores, a login whose
 * network fails after the screen is closed, and the refusals of the login and forgot-password
 * forms. NetworkDown replaces the JVM-wide default HTTPS socket factory for one test. It holds
 * every connection until a latch is released and then fails it.
 */
package com.ralnonix;

import android.view.View;
import android.widget.Spinner;

import com.ralnonix.Activity.ContainerActivity;
import com.ralnonix.Activity.LoginContainerActivity;
import com.ralnonix.Database.DatabaseHelper;
import com.ralnonix.Fragments.ForgotPasswordFragment;
import com.ralnonix.Fragments.LoginFragment;
import com.ralnonix.Fragments.SelectEventFargment;
import com.ralnonix.Utils.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, log in, forgot password. */
public class LoginTest extends AppTest {

    @Test
    public void startShowsLoginFormThenEventScreenOnceLoggedIn() {
        // On a fresh start the login form shows and nothing else is launched.
        LoginContainerActivity first = launch();
        assertTrue(first.getSupportFragmentManager().findFragmentById(R.id.frame_login) instanceof LoginFragment);
        assertNull(shadowOf(first).getNextStartedActivity());

        logIn();
        // After logIn has stored a session, launching again finishes at once and starts
        // ContainerActivity on the event choice.
        LoginContainerActivity again = launch();
        assertTrue(again.isFinishing());
        assertTrue(next(again, ContainerActivity.class).getSupportFragmentManager()
                .findFragmentById(R.id.frame) instanceof SelectEventFargment);
    }

    @Test
    public void logInStoresEverythingAndListsTheEvents() {
        ContainerActivity container = logIn();
        DatabaseHelper db = new DatabaseHelper(container);
        // Login fills the local tables: five bars, five single-unit barcodes and net stock for
        // sub-event 11 at bar 101.
        assertEquals(5, db.getAllBars().size());
        assertEquals(5, db.getSingleUnitBarCode().size());
        assertTrue(db.getNetStock("11", "101").size() > 0);
        // Idling lets the event spinner fill before its four entries are counted.
        idle();
        Spinner events = (Spinner) container.findViewById(R.id.spBar);
        assertEquals(4, events.getAdapter().getCount());

        String token = new SessionManager(container).getUserDetail().get("api_token");
        // The token must be non-empty, since contains with an empty string matches every line.
        // Each log line is then checked for it, with String.valueOf covering a null message.
        assertFalse(token.isEmpty());
        for (ShadowLog.LogItem line : ShadowLog.getLogs()) assertFalse(line.tag + ": " + line.msg, String.valueOf(line.msg).contains(token));
    }

    /** A network that is down: each connection waits until released, then fails. */
    private static class NetworkDown extends SSLSocketFactory {
        /**
         * A single count, so one countDown frees every waiting connection at once.
         */
        final CountDownLatch release = new CountDownLatch(1);

        /**
         * Waits at most 20 seconds and restores the interrupt flag if interrupted. In every case
         * it then throws, so no socket is ever returned.
         */
        private Socket fail() throws IOException {
            try {
                release.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            throw new IOException("network is down");
        }

        /**
         * Every createSocket form goes through fail, so no connection path gets through.
         */
        @Override public Socket createSocket() throws IOException { return fail(); }
        @Override public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException { return fail(); }
        @Override public Socket createSocket(String host, int port) throws IOException { return fail(); }
        @Override public Socket createSocket(String host, int port, InetAddress local, int localPort) throws IOException { return fail(); }
        @Override public Socket createSocket(InetAddress host, int port) throws IOException { return fail(); }
        @Override public Socket createSocket(InetAddress host, int port, InetAddress local, int localPort) throws IOException { return fail(); }
        /**
         * No cipher suites are offered; no socket is ever built that would use them.
         */
        @Override public String[] getDefaultCipherSuites() { return new String[0]; }
        @Override public String[] getSupportedCipherSuites() { return new String[0]; }
    }

    @Test
    public void aLoginThatFailsAfterTheScreenIsClosedCrashesNothing() {
        // The default factory is global to the JVM, so the previous one is saved here and put back
        // in finally.
        SSLSocketFactory saved = HttpsURLConnection.getDefaultSSLSocketFactory();
        NetworkDown network = new NetworkDown();
        HttpsURLConnection.setDefaultSSLSocketFactory(network);
        try {
            ActivityController<LoginContainerActivity> screen = Robolectric.buildActivity(LoginContainerActivity.class).setup();
            submitLogIn(screen.get(), PASSWORD);
            // The request is still held while the activity is paused, stopped and destroyed; only
            // then is the network released to fail it.
            screen.pause().stop().destroy();
            network.release.countDown();
            // A Volley log line containing Error: marks that the failure was handled; no toast
            // must follow for the closed screen.
            idleUntil(() -> ShadowLog.getLogsForTag("Volley").stream().anyMatch(line -> line.msg.contains("Error: ")));
            idle();
            assertNull(toast());
        } finally {
            // Counting down again is harmless once the count is zero, and it frees a held thread
            // if an assertion failed before the first release.
            network.release.countDown();
            HttpsURLConnection.setDefaultSSLSocketFactory(saved);
        }
    }

    @Test
    public void logInRefusesEmptyEmailAndWrongPassword() {
        LoginContainerActivity login = launch();
        View root = login.findViewById(R.id.frame_login);
        // An empty email is refused before any request is made.
        click(root, R.id.btn_login);
        assertEquals(string(R.string.pls_enter_email_id), toast());

        type(root, R.id.edt_email, EMAIL);
        type(root, R.id.edt_pwd, "wrong");
        click(root, R.id.btn_login);
        // The wrong password reaches the server, whose message is shown, and no next activity
        // starts.
        idleUntil(() -> "Wrong password.".equals(toast()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordAnswersKnownEmailAndRefusesEmptyOne() {
        LoginContainerActivity login = launch();
        // The forgot link replaces the login fragment in frame_login; send with no email is
        // refused locally.
        click(login.findViewById(R.id.frame_login), R.id.btn_forgot_pwd);
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.frame_login) instanceof ForgotPasswordFragment);
        View root = login.findViewById(R.id.frame_login);
        click(root, R.id.btn_send);
        assertEquals(string(R.string.pls_enter_email_id), toast());

        type(root, R.id.edt_email, EMAIL);
        click(root, R.id.btn_send);
        // A known email gets the server's reset message, and back returns to the login form.
        idleUntil(() -> ("A reset link has been sent to " + EMAIL).equals(toast()));
        login.onBackPressed();
        idle();
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.frame_login) instanceof LoginFragment);
    }
}
