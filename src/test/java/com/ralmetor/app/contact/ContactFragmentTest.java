/*
 * Checks the contact form opened from the drawer. Two cases answer at once and are read through
 * submit: a blank field, and no network. Two cases go through send, which posts the form to a
 * local HTTPS server. After a reply of status success, the sent dialog appears and closing it
 * clears the fields. After any other reply, the error dialog appears, the fields stay filled, and
 * Cancel clears them. Each test starts a fresh activity in setUp.
 */
package com.ralmetor.app.contact;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import br.com.ralmetor.R;

import com.ralmetor.app.AppHost;
import com.ralmetor.app.main.MainActivity;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactFragmentTest {

    private MainActivity activity;
    private View form;

    @Before
    public void setUp() {
        activity = AppHost.start().get();
        // Drawer position 3 is the contact screen, in the order MainActivityTest checks; the
        // fragment's root view holds the form.
        form = AppHost.open(activity, 3).getView();
    }

    private void fill(String name, String email, String message) {
        ((EditText) form.findViewById(R.id.edit_text_contact_name)).setText(name);
        ((EditText) form.findViewById(R.id.edit_text_contact_email)).setText(email);
        ((EditText) form.findViewById(R.id.edit_text_contact_message)).setText(message);
    }

    private String field(int id) {
        return ((EditText) form.findViewById(id)).getText().toString();
    }

    /**
     * Reads the newest dialog straight after the click with no idling, so it only suits checks
     * that are decided before any network call.
     */
    private String submit() {
        form.findViewById(R.id.button_contact_submit).performClick();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Sends the filled form to a local contact server answering body; returns the dialog shown. */
    private AlertDialog send(String body, RecordedRequest[] received) throws Exception {
        MockWebServer server = AppHost.httpsServer(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().equals("/form-submit-email-app/")) {
                    received[0] = request;
                }
                return new MockResponse().setBody(body);
            }
        });
        try {
            form.findViewById(R.id.button_contact_submit).performClick();
            // Waits until the newest dialog is no longer a ProgressDialog, so the dialog returned
            // is the answer rather than the wait indicator.
            AppHost.idleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
            return ShadowAlertDialog.getLatestAlertDialog();
        } finally {
            // The server is shut down in finally so a failed wait does not leave it listening for
            // the next test.
            server.shutdown();
        }
    }

    @Test
    public void aBlankFieldOrBeingOfflineGivesAnError() {
        // An email of one space counts as blank, so whitespace-only input is rejected like empty
        // input.
        fill("Ana", " ", "Olá");
        assertEquals(activity.getString(R.string.all_fields_must_be_filled), submit());

        fill("Ana", "ana@example.com", "Olá");
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means offline; the fields are valid now, so the offline message is
        // the only error left to show.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(activity.getString(R.string.must_be_online), submit());
    }

    @Test
    public void aSentFormShowsTheSentDialogWhoseCloseClearsTheFields() throws Exception {
        fill("Ana", "ana@example.com", "Olá, programa");
        RecordedRequest[] received = new RecordedRequest[1];
        AlertDialog dialog = send("{\"status\":\"success\"}", received);

        assertEquals("POST", received[0].getMethod());
        // The form-encoded body escapes '@' as %40, 'á' as its UTF-8 bytes %C3%A1, ',' as %2C, and
        // a space as %20 rather than '+'.
        assertEquals("txt_name=Ana&txt_email=ana%40example.com&txt_message=Ol%C3%A1%2C%20programa",
                received[0].getBody().readUtf8());
        assertEquals(activity.getString(R.string.message_sent), shadowOf(dialog).getMessage().toString());
        // The negative button closes the sent dialog, and idle lets the clearing it triggers run
        // before the fields are read.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        assertEquals("", field(R.id.edit_text_contact_name));
        assertEquals("", field(R.id.edit_text_contact_message));
    }

    @Test
    public void anyOtherAnswerShowsTheErrorDialogAndCancelClears() throws Exception {
        fill("Ana", "ana@example.com", "Olá");
        // Any status other than success, such as fail here, leads to the error dialog.
        AlertDialog dialog = send("{\"status\":\"fail\"}", new RecordedRequest[1]);
        assertEquals(activity.getString(R.string.error_message_sent), shadowOf(dialog).getMessage().toString());
        // After an error the typed fields are kept so the user can retry.
        assertEquals("Ana", field(R.id.edit_text_contact_name));

        form.findViewById(R.id.button_contact_cancel).performClick();
        assertEquals("", field(R.id.edit_text_contact_name));
        assertEquals("", field(R.id.edit_text_contact_email));
        assertEquals("", field(R.id.edit_text_contact_message));
    }
}
