/*
 * Exercises MoneyTransferActivity end to end against a MoneyServer run in-process on a free port.
 * Each test copies accounts.txt and money.txt into a temporary folder so the server works on
 * copies, stores the login and port in preferences, and resets the static statusCheckDisabled
 * flag. Helpers open the activity, advance the main looper in 10 ms steps while polling background
 * work, and find fragments by tag only when they are resumed. The tests cover the dated log with
 * its status icons, the input, cost, password and processing steps, status checks on demand and on
 * opening, a processing timeout, a refused login and a dropped connection.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.ContactDatabase;
import com.elvalio.mobiledialer.farid_telecom.open_express.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.function.BooleanSupplier;

import stubserver.MoneyServer;

@RunWith(RobolectricTestRunner.class)
public class MoneyTransferTest {
    /**
     * The folder and the copied files are deleted after each test, so edits made by settleAtOnce
     * never reach stubs/data.
     */
    @Rule public TemporaryFolder data = new TemporaryFolder();
    private MoneyServer server;
    private ActivityController<MoneyTransferActivity> controller;
    private MoneyTransferActivity activity;

    @Before
    public void startServer() throws Exception {
        for (String name : new String[] {"accounts.txt", "money.txt"}) {
            Files.copy(new File("stubs/data", name).toPath(), data.getRoot().toPath().resolve(name));
        }
        server = new MoneyServer(0, data.getRoot());
        server.start();
        prefs("secret1", server.getPort());
        // The flag is static and outlives a test, so it is reset here; tests assert it is set
        // while processing and cleared after.
        MoneyTransferActivity.statusCheckDisabled = false;
    }

    @After
    public void stop() throws Exception {
        // Relies on open having assigned controller; when a test reopens the screen, this tears
        // down the latest one.
        controller.pause().stop().destroy();
        server.close();
    }

    /**
     * Static so tests can point the app at another port, as the timeout test does with a silent
     * socket.
     */
    private static void prefs(String password, int port) {
        RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", 0).edit().putString("username", "1001")
                .putString("password", password).putInt("money_port", port).commit();
    }

    /** From now on the server takes no time to settle a transfer. */
    private void settleAtOnce() throws Exception {
        File money = new File(data.getRoot(), "money.txt");
        // Every "settle|30" in the copied money.txt becomes "settle|0"; if the text is absent the
        // file is rewritten unchanged.
        Files.writeString(money.toPath(), Files.readString(money.toPath()).replace("settle|30", "settle|0"));
    }

    private void open() {
        controller = Robolectric.buildActivity(MoneyTransferActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        // idleFor moves the looper clock 10 ms ahead and runs the tasks due by then, so delayed
        // posts fire only as these steps accumulate.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of a 10 ms sleep and a 10 ms idle: about 10 s of real time and 10 s of
        // looper time before the final assert fails.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private Fragment page(String tag) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // A fragment that is attached but not resumed, such as one left in the back stack, counts
        // as absent.
        return f != null && f.isResumed() ? f : null;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private ListView log() {
        return activity.findViewById(R.id.money_transfer_history);
    }

    /** The status icon of the first transfer row (list position 1, under its date header). */
    private int firstIcon() {
        // getView is called with no recycled view, so each call inflates a fresh row to inspect.
        View row = log().getAdapter().getView(1, null, log());
        return shadowOf(((android.widget.ImageView) row.findViewById(R.id.pcl_type)).getBackground()).getCreatedFromResId();
    }

    private MoneyTransferConfirmationFragment reachConfirmation() throws Exception {
        open();
        // The pause and resume cycle runs before the first request, so the later steps show that
        // each server answer still takes effect once.
        controller.pause().resume(); // answers are handled once, however often the screen resumed
        click(R.id.new_money_transfer);
        waitFor(() -> page("MoneyTransferInputFragment") != null);
        Spinner types = activity.findViewById(R.id.transaction_type);
        // Both spinners are filled from the server's answer; two entries each mark that it has
        // arrived.
        waitFor(() -> types.getCount() == 2 && ((Spinner) activity.findViewById(R.id.account_type)).getCount() == 2);
        assertEquals("Kenya", ((Spinner) activity.findViewById(R.id.country_name)).getSelectedItem());

        // The checks come in order: an empty form reports the account number first, and the amount
        // only once the number is filled in.
        click(R.id.submit_button);
        assertEquals("Please give the account number", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.transaction_number)).setText("0711");
        click(R.id.submit_button);
        assertEquals("Please give the amount", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.amount)).setText("100");
        click(R.id.submit_button);
        waitFor(() -> page("MoneyTransferConfirmFragment") != null);
        return (MoneyTransferConfirmationFragment) page("MoneyTransferConfirmFragment");
    }

    @Test
    public void logShowsTransfersUnderTheirDaysWithStatusIcons() {
        ContactDatabase db = ContactDatabase.getInstance(RuntimeEnvironment.getApplication());
        // Noon today in the local zone keeps the row an hour earlier on the same day, while the
        // row three days back (3 × 86400000 ms) falls under its own header.
        long noon = LocalDate.now().atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        db.saveTransfer(1, "0711", "100", 1, noon);
        db.saveTransfer(2, "0722", "50", 0, noon - 3600000);
        db.saveTransfer(3, "0733", "70", 1, noon - 3 * 86400000L);
        open();
        // Position 0 is today's header, 1 and 2 are today's rows newest first, 3 is the older
        // day's header and 4 its row.
        assertEquals(5, log().getAdapter().getCount()); // header, 2 rows, header, row
        assertEquals(1, log().getAdapter().getItemViewType(3));
        View row = log().getAdapter().getView(2, null, log());
        assertEquals("0722", ((TextView) row.findViewById(R.id.pcl_name)).getText().toString());
        assertEquals("Amount: 50", ((TextView) row.findViewById(R.id.pcl_duration)).getText().toString());
        assertEquals(R.drawable.ic_mtu_failure,
                shadowOf(((android.widget.ImageView) row.findViewById(R.id.pcl_type)).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.ic_mtu_success, firstIcon());
    }

    @Test
    public void newTransferIsCostedConfirmedWithTheSavedPasswordAndLogged() throws Exception {
        MoneyTransferConfirmationFragment confirm = reachConfirmation();
        // The cost 2.50 for an amount of 100 comes from the server's data.
        assertEquals("2.50", ((TextView) activity.findViewById(R.id.cost)).getText().toString());
        assertEquals("Kenya", ((TextView) activity.findViewById(R.id.country_name)).getText().toString());

        click(R.id.confirm_button);
        assertTrue(confirm.passwordDialog.isShowing());
        // A wrong password only toasts and leaves the dialog open; the accepted one is the
        // "secret1" saved in preferences.
        confirm.passwordField.setText("wrong");
        confirm.passwordDialog.findViewById(R.id.ok_button).performClick();
        assertEquals("Password is not correct", ShadowToast.getTextOfLatestToast());
        assertTrue(confirm.passwordDialog.isShowing());
        confirm.passwordField.setText("secret1");
        confirm.passwordDialog.findViewById(R.id.ok_button).performClick();
        assertTrue(MoneyTransferConfirmationFragment.progressDialog.isShowing());

        // the answer ends the processing and the refreshed log shows the transfer pending
        waitFor(() -> page("MoneyTransferReportFragment") != null && log().getAdapter() != null && log().getAdapter().getCount() == 2);
        // The static progressDialog is cleared to null once the answer has been handled.
        assertNull(MoneyTransferConfirmationFragment.progressDialog);
        assertFalse(MoneyTransferActivity.statusCheckDisabled);
        assertEquals(R.drawable.ic_mtu_pending, firstIcon());

        // once the server has settled it, a check on demand finds it done
        settleAtOnce();
        // This button asks the server for the status on demand; the icon turns to success only
        // after settleAtOnce.
        click(R.id.cancel_money_transfer);
        waitFor(() -> firstIcon() == R.drawable.ic_mtu_success);
    }

    @Test
    public void pendingTransfersAreCheckedWhenTheScreenOpens() throws Exception {
        MoneyTransferConfirmationFragment confirm = reachConfirmation();
        confirm.passwordField.setText("secret1");
        confirm.passwordDialog.findViewById(R.id.ok_button).performClick();
        waitFor(() -> log() != null && log().getAdapter() != null && log().getAdapter().getCount() == 2);
        assertEquals(R.drawable.ic_mtu_pending, firstIcon());
        // The screen is fully destroyed before the settle time is changed, so only the check made
        // on the next open can update the icon.
        controller.pause().stop().destroy();
        settleAtOnce();
        open();
        waitFor(() -> firstIcon() == R.drawable.ic_mtu_success);
    }

    @Test
    public void processingGivesUpAfterAMinuteWithoutAnAnswer() throws Exception {
        MoneyTransferConfirmationFragment confirm = reachConfirmation();
        // The socket accepts connections at the system level but never writes, so the request is
        // sent and no answer ever comes.
        try (ServerSocket silent = new ServerSocket(0)) {
            // Dropping the open session makes the next request connect again, now to the silent
            // port.
            MoneyTransferActivity.mobileMoneySession.disconnect();
            prefs("secret1", silent.getLocalPort());
            confirm.passwordField.setText("secret1");
            confirm.passwordDialog.findViewById(R.id.ok_button).performClick();
            assertTrue(MoneyTransferActivity.statusCheckDisabled);
            // Sixty seconds of looper time bring the processing to its time limit without waiting
            // in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            assertFalse(MoneyTransferConfirmationFragment.progressDialog.isShowing());
            assertEquals("Your transaction is being processed; check its status later", ShadowToast.getTextOfLatestToast());
            assertFalse(MoneyTransferActivity.statusCheckDisabled);
        }
    }

    @Test
    public void refusedLoginKeepsTheLog() throws Exception {
        // With a wrong password the login made for a new transfer is refused, and the report page
        // must stay resumed.
        prefs("wrong", server.getPort());
        open();
        click(R.id.new_money_transfer);
        waitFor(() -> "Login refused".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(MobileMoneySession.progressDialog.isShowing());
        assertTrue(page("MoneyTransferReportFragment") != null);
    }

    @Test
    public void droppedConnectionIsToldAndTheFormStays() throws Exception {
        open();
        click(R.id.new_money_transfer);
        waitFor(() -> page("MoneyTransferInputFragment") != null);
        waitFor(() -> ((Spinner) activity.findViewById(R.id.account_type)).getCount() == 2);
        server.close();
        // The closed server has to be noticed first, so the submit meets a disconnected session
        // rather than a pending read.
        waitFor(() -> !MoneyTransferActivity.mobileMoneySession.isConnected());
        ((EditText) activity.findViewById(R.id.transaction_number)).setText("0711");
        ((EditText) activity.findViewById(R.id.amount)).setText("100");
        click(R.id.submit_button);
        waitFor(() -> "The connection was closed. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(page("MoneyTransferInputFragment") != null);
    }
}
