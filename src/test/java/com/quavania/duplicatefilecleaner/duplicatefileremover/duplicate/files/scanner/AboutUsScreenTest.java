/*
 * Robolectric tests of the about screen's share action and its rate dialog, driven through the
 * AppTest helpers. openRateDialog reaches the about screen from home the way a user would and
 * leaves it in the about field, which the tests then use. The tests cover the share chooser, how
 * the chosen face changes the yes button, feedback upload to Firestore with validation and offline
 * handling, and the double-tap guard on the privacy link.
 */
package com.quavania.duplicatefilecleaner.duplicatefileremover.duplicate.files.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class AboutUsScreenTest extends AppTest {
    private AboutUsScreen about;

    /**
     * Storage is granted so that home starts normally; the rate dialog is the newest dialog after
     * the tap.
     */
    private Dialog openRateDialog() {
        startHome(true);
        tap(home.settingsView);
        about = startNext(home, AboutUsScreen.class);
        tap(about.findViewById(R.id.tv_rate_us));
        return latestDialog();
    }

    @Test
    public void shareApp() {
        openRateDialog().dismiss();
        tap(about.findViewById(R.id.tv_share_app));
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        // The share text must end with the app's web store page address.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                "https://play.google.com/store/apps/details?id=" + about.getPackageName()));
    }

    @Test
    public void starsDecideWhatYesDoes() {
        Dialog dialog = openRateDialog();
        View yes = dialog.findViewById(R.id.ll_yes_txt);
        // With no face chosen, yes neither closes the dialog nor opens the feedback form.
        tap(yes);
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.findViewById(R.id.feedback_view).getVisibility());

        // With face 4, yes opens the feedback form and hides the rate button without storing
        // RATED2.
        tap(dialog.findViewById(R.id.face4));
        assertEquals(about.getString(R.string.str_rate_option_1), text(dialog.findViewById(R.id.face_txt)));
        tap(yes);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.feedback_view).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_rateus_btn).getVisibility());
        assertFalse(preferences().getBoolean("RATED2"));

        // With face 5, yes goes to the store: the dialog closes, RATED2 is stored, and the market
        // URI for this package is started.
        tap(dialog.findViewById(R.id.face5));
        assertEquals(about.getString(R.string.str_rate_option_5), text(dialog.findViewById(R.id.face_txt)));
        tap(yes);
        assertFalse(dialog.isShowing());
        assertTrue(preferences().getBoolean("RATED2"));
        assertEquals("market://details?id=" + about.getPackageName(), shadowOf(about).getNextStartedActivity().getDataString());
    }

    @Test
    public void sendFeedback() {
        Dialog dialog = openRateDialog();
        // A first note with the same message is sent here, so two matching documents exist after
        // the second submit.
        sendNote(dialog, "other@example.com");
        tap(about.findViewById(R.id.tv_rate_us));
        dialog = latestDialog();
        tap(dialog.findViewById(R.id.face2));
        tap(dialog.findViewById(R.id.ll_yes_txt));
        View submit = dialog.findViewById(R.id.btn_submit_feedback);
        // Submit stays disabled until the message box has text.
        assertFalse(submit.isEnabled());
        ((EditText) dialog.findViewById(R.id.tv_feedback_mesg)).setText("Found my copies");
        assertTrue(submit.isEnabled());
        EditText email = dialog.findViewById(R.id.tv_feedback_email);
        email.setText("not an address");
        tap(submit);
        // A malformed email only shows the hint toast and keeps the dialog open.
        assertEquals(about.getString(R.string.feedback_email_hint), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        email.setText("user@example.com");
        tap(submit);
        assertFalse(dialog.isShowing());
        View toast = ShadowToast.getLatestToast().getView();
        assertEquals(about.getString(R.string.feedback_submit_success), text(toast.findViewById(R.id.text)));
        Map<String, Object> sent = null;
        int sentInTheSameMinute = 0;
        // sent ends as the last matching document in iteration order, which must be the second
        // note for the email and rating checks to pass.
        for (Map<String, Object> document : FirebaseFirestore.getInstance().collection("feedback").getDocuments().values()) {
            if ("Found my copies".equals(document.get("message"))) {
                sent = document;
                sentInTheSameMinute++;
            }
        }
        assertEquals(2, sentInTheSameMinute);
        assertEquals("user@example.com", sent.get("email"));
        // Face 2 gives rating 2.
        assertEquals(2, sent.get("rating"));
    }

    /**
     * Picks face 3, opens the feedback form, fills it in and submits; the dialog must then close.
     */
    private void sendNote(Dialog dialog, String email) {
        tap(dialog.findViewById(R.id.face3));
        tap(dialog.findViewById(R.id.ll_yes_txt));
        ((EditText) dialog.findViewById(R.id.tv_feedback_mesg)).setText("Found my copies");
        ((EditText) dialog.findViewById(R.id.tv_feedback_email)).setText(email);
        tap(dialog.findViewById(R.id.btn_submit_feedback));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void feedbackOffline() {
        Dialog dialog = openRateDialog();
        tap(dialog.findViewById(R.id.face1));
        tap(dialog.findViewById(R.id.ll_yes_txt));
        ((EditText) dialog.findViewById(R.id.tv_feedback_mesg)).setText("Offline");
        ((EditText) dialog.findViewById(R.id.tv_feedback_email)).setText("user@example.com");
        // The active network is removed just before submitting, so the connectivity check runs at
        // submit time.
        shadowOf((ConnectivityManager) about.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(dialog.findViewById(R.id.btn_submit_feedback));
        assertEquals(about.getString(R.string.no_intenet), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void privacyLinkOpensOnceForADoubleTap() {
        View link = openRateDialog().findViewById(R.id.tv_pp);
        tap(link);
        // performClick skips the two-second advance that tap makes, so this second click lands
        // less than a second after the first and must start nothing.
        link.performClick();
        assertEquals("https://policy.example/privacy-policy", shadowOf(about).getNextStartedActivity().getDataString());
        assertNull(shadowOf(about).getNextStartedActivity());
    }
}
