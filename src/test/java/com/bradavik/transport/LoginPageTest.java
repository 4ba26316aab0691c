/*
 * Tests the login page against the server started by ServerTestBase. The tests cover registration
 * through the sign-up dialog, login with known and unknown numbers, the forgot-password dialog,
 * and closing when permissions are refused. Replies arrive through background work, so checks wait
 * with waitFor for a toast, a toast count or the page finishing. Checks that no request was posted
 * instead call settle, then expect zero toasts or no started activity.
 */
package com.bradavik.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.bradavik.transport.global_class.UserDetails;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginPageTest extends ServerTestBase {

    /**
     * Each call opens a new sign-up dialog, and getLatestDialog returns that one. Returning it
     * lets callers check both cases: dismissed after success, or still showing with a field error.
     */
    private Dialog fillRegistration(LoginPage page, String name, String contact, String email) {
        tap(page.findViewById(R.id.signUpCircleButton));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.regNameEditText)).setText(name);
        ((EditText) dialog.findViewById(R.id.regContactEditText)).setText(contact);
        ((EditText) dialog.findViewById(R.id.regEmailEditText)).setText(email);
        tap(dialog.findViewById(R.id.registerButton));
        return dialog;
    }

    @Test
    public void registersANewNumberAndRefusesItTheSecondTime() {
        LoginPage page = start(LoginPage.class, null);

        Dialog dialog = fillRegistration(page, "Ravi Kumar", "9876543210", "ravi@example.com");
        // waitFor runs the main looper until the server's reply toast appears, failing after 15
        // seconds.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Registration Successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        dialog = fillRegistration(page, "Other Name", "9876543210", "other@example.com");
        // Waits on the count, because the latest toast text is already non-null from the first
        // registration.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("This number is already registered", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void registrationChecksItsFieldsAndPostsNothingUntilTheyPass() {
        LoginPage page = start(LoginPage.class, null);

        // Each call breaks one field. "Ravi 2" has a digit, "987654321" has nine digits,
        // "98765x3210" has ten characters with a letter, and "ravi@example" lacks a domain suffix.
        Dialog dialog = fillRegistration(page, "", "9876543210", "ravi@example.com");
        assertEquals("Please Enter Your Name", ((EditText) dialog.findViewById(R.id.regNameEditText)).getError().toString());
        dialog = fillRegistration(page, "Ravi 2", "9876543210", "ravi@example.com");
        assertEquals("Alphabet only", ((EditText) dialog.findViewById(R.id.regNameEditText)).getError().toString());
        dialog = fillRegistration(page, "Ravi", "987654321", "ravi@example.com");
        assertEquals("10 digit only", ((EditText) dialog.findViewById(R.id.regContactEditText)).getError().toString());
        dialog = fillRegistration(page, "Ravi", "98765x3210", "ravi@example.com");
        assertEquals("Numbers Only [0-9]", ((EditText) dialog.findViewById(R.id.regContactEditText)).getError().toString());
        dialog = fillRegistration(page, "Ravi", "9876543210", "ravi@example");
        assertEquals("please enter correct Email ID", ((EditText) dialog.findViewById(R.id.regEmailEditText)).getError().toString());

        // Half a second lets any posted request answer. Zero toasts shows that none of the five
        // attempts reached the server.
        settle();
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(dialog.isShowing());
    }

    private void logInWith(LoginPage page, String contact) {
        ((EditText) page.findViewById(R.id.contactAppCompatEditText)).setText(contact);
        tap(page.findViewById(R.id.loginAppCompatButton));
    }

    @Test
    public void aRegisteredNumberLogsInAndOpensTheMainScreenWithTheUser() throws Exception {
        // Registers by posting straight to the server, so only login goes through the page.
        register("Ravi Kumar", "9876543210");
        LoginPage page = start(LoginPage.class, null);

        logInWith(page, "9876543210");
        // The page finishes only after the server accepts the number; the stored details are read
        // after that.
        waitFor(page::isFinishing);

        UserDetails userDetails = new UserDetails(app);
        assertEquals("Ravi Kumar", userDetails.getUserDetails("name"));
        assertFalse(userDetails.getUserDetails("user_id").isEmpty());
        // The token stored for the user must be the device's current Firebase token.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), userDetails.getUserDetails("token"));
        // followStarted launches the started activity from a parcelled copy of its intent. Its
        // name and contact fields therefore show what the login passed on or stored.
        Activity main = followStarted(page);
        assertTrue(main instanceof MainActivity);
        assertEquals("Ravi Kumar", ((TextView) main.findViewById(R.id.nameTextView)).getText().toString());
        assertEquals("9876543210", ((TextView) main.findViewById(R.id.contactTextView)).getText().toString());
    }

    @Test
    public void anUnknownNumberToastsTheServersMessage() {
        LoginPage page = start(LoginPage.class, null);

        logInWith(page, "9000000000");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("This number is not registered", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        // A refused login stores no user, so user_id reads back as empty.
        assertEquals("", new UserDetails(app).getUserDetails("user_id"));
    }

    @Test
    public void loginChecksTheNumberBeforePosting() {
        LoginPage page = start(LoginPage.class, null);
        EditText contact = page.findViewById(R.id.contactAppCompatEditText);

        logInWith(page, "");
        assertEquals("Enter your contact number", contact.getError().toString());
        // "98765-3210" is ten characters, so only the digits rule fails. "987654321" is all
        // digits, so only the length rule fails.
        logInWith(page, "98765-3210");
        assertEquals("Numbers 0nly [0-9]", contact.getError().toString());
        logInWith(page, "987654321");
        assertEquals("10 digit only", contact.getError().toString());

        settle();
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void forgotPasswordChecksTheAddressSendsItAndCloses() {
        register("Ravi Kumar", "9876543210");
        LoginPage page = start(LoginPage.class, null);

        tap(page.findViewById(R.id.forgetpasswordTextView));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText email = dialog.findViewById(R.id.forgetEmailEditText);
        email.setText("not an address");
        tap(dialog.findViewById(R.id.forgetSendButton));
        assertEquals("please enter correct Email ID", email.getError().toString());
        settle();
        assertEquals(0, ShadowToast.shownToastCount());

        email.setText("nobody@example.com");
        tap(dialog.findViewById(R.id.forgetSendButton));
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("This E-mail is not registered", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        email.setText("owner@example.com");
        tap(dialog.findViewById(R.id.forgetSendButton));
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Login details sent to your E-mail", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        // Reopens the dialog to check that the close button dismisses it without sending anything.
        tap(page.findViewById(R.id.forgetpasswordTextView));
        dialog = ShadowDialog.getLatestDialog();
        tap(dialog.findViewById(R.id.closeButton));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void withoutThePermissionsTheLoginPageCloses() {
        // Denying CAMERA alone is enough for the page to ask for its permissions with request code
        // 200.
        shadowOf(app).denyPermissions(android.Manifest.permission.CAMERA);
        LoginPage page = start(LoginPage.class, null);
        assertEquals(200, shadowOf(page).getLastRequestedPermission().requestCode);

        // Empty result arrays are what Android passes when a permission request is interrupted.
        // The page answers that by finishing.
        page.onRequestPermissionsResult(200, new String[0], new int[0]);

        assertTrue(page.isFinishing());
    }
}
