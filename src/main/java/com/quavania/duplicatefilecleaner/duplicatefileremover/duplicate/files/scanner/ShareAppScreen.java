/*
 * An activity screen, built on FullAdScreen, that shares the app's store link, runs a five-star
 * rate dialog and sends written feedback to a Firestore collection named feedback. Star taps write
 * the shared fields selectedRating and ratingValue together. The rate button then uses
 * selectedRating to choose between the store page and the in-dialog feedback form. Submitting the
 * form checks the network and email, then stores ratingValue with the message, email and device
 * details. Preference keys RATED_PAUSE and RATED2 record when the dialog was shown and whether the
 * user counts as having rated.
 */
package com.quavania.duplicatefilecleaner.duplicatefileremover.duplicate.files.scanner;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavania.duplicatefilecleaner.duplicatefileremover.duplicate.files.scanner.helper.AppUtils;
import com.quavania.duplicatefilecleaner.duplicatefileremover.duplicate.files.scanner.helper.AppPreferences;
import com.quavania.duplicatefilecleaner.duplicatefileremover.duplicate.files.scanner.utility.FullAdScreen;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.FirebaseFirestore;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class ShareAppScreen extends FullAdScreen {
    public static final Pattern EMAIL_PATTERN = Pattern.compile(
            "^[a-zA-Z][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$");

    /**
     * Rating chosen in the open dialog, 1 to 5 after a star tap. It is reset to 0 each time the
     * dialog is built, and 0 makes the rate button do nothing.
     */
    public int selectedRating = 0;
    /**
     * Rating copy that goes into the Firestore record. It is written only through setRatingValue,
     * always next to setSelectedRating, so both hold the same number.
     */
    public int ratingValue;

    public int getSelectedRating() {
        return selectedRating;
    }

    public void setSelectedRating(int selectedRating) {
        this.selectedRating = selectedRating;
    }


    /**
     * Shows a long toast at the bottom of the screen using the custom toast_layout view, with the
     * message put into its text view.
     */
    public void showToast(String mesg) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_layout, findViewById(R.id.toast_layout_root));

        TextView text = layout.findViewById(R.id.text);
        text.setText(mesg);

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }


    /**
     * Sends a plain-text share through the system chooser. The body is the pcl_whtsapp_line string
     * followed by the Play Store listing URL built from this package name, and the same string is
     * the subject.
     */
    public void shareApp() {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        String app_link = "https://play.google.com/store/apps/details?id=" + getPackageName();
        String shareBody = getString(R.string.pcl_whtsapp_line) + " " + app_link;
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.pcl_whtsapp_line));
        startActivity(Intent.createChooser(sendIntent, "Share"));
    }

    // Enables and styles the button only while the text field holds some text.
    public final void watchTextToEnableButton(EditText editText, Button button) {
        // The watcher runs on every edit, so deleting the last character disables the button again
        // straight away.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e("-------", "onTextChanged : " + s.length());
                if (s.length() > 0) {
                    button.setEnabled(true);
                    button.setFocusable(true);
                    button.setClickable(true);
                    button.setBackground(getResources().getDrawable(R.drawable.rounded_drawable_primary));
                    button.setTextColor(getResources().getColor(R.color.white));
                } else {
                    button.setEnabled(false);
                    button.setFocusable(false);
                    button.setClickable(false);
                    button.setBackground(getResources().getDrawable(R.drawable.rounded_drawable_rate));
                    button.setTextColor(getResources().getColor(R.color.black));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * TextUtils.isEmpty makes null and "" return false before the pattern runs, so matcher never
     * receives null.
     */
    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && EMAIL_PATTERN.matcher(email).matches();
    }

    /**
     * Builds and shows the rate dialog anew on each call, so every listener below captures this
     * dialog's views and a fresh AppPreferences.
     */
    public void showRateUsDialog() {
        AppPreferences prefHelper = new AppPreferences(this);
        // Records the show time in milliseconds. The same key is written again just before the
        // dialog is shown.
        prefHelper.putString("RATED_PAUSE", "" + System.currentTimeMillis());
        final Dialog dialog = new Dialog(ShareAppScreen.this);
        // Removing the title and making the window background transparent lets the layout's own
        // background fill the screen-sized window set below.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_rate_us);
        dialog.setCancelable(true);
        // Back can still close the dialog, but a tap outside cannot.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setGravity(Gravity.CENTER);

        ImageView fv1 = dialog.findViewById(R.id.face1);
        ImageView fv2 = dialog.findViewById(R.id.face2);
        ImageView fv3 = dialog.findViewById(R.id.face3);
        ImageView fv4 = dialog.findViewById(R.id.face4);
        ImageView fv5 = dialog.findViewById(R.id.face5);
        TextView faceTxt = dialog.findViewById(R.id.face_txt);
        EditText edtxtFeedback = dialog.findViewById(R.id.tv_feedback_mesg);
        EditText emailFeedBack = dialog.findViewById(R.id.tv_feedback_email);
        Button submitBtn = dialog.findViewById(R.id.btn_submit_feedback);
        // Submit stays disabled until the feedback message has text. The email field is not
        // watched and is checked only when submit is pressed.
        watchTextToEnableButton(edtxtFeedback, submitBtn);

        dialog.findViewById(R.id.iv_cancel).setOnClickListener(v -> dialog.dismiss());

        dialog.findViewById(R.id.tv_later).setOnClickListener(v -> dialog.dismiss());

        // Low ratings open the feedback form, a five-star rating opens the store page.
        dialog.findViewById(R.id.ll_yes_txt).setOnClickListener(v -> {
            if (isClickBlocked()) {
                return;
            }
            switch (getSelectedRating()) {
                case 1:
                case 2:
                case 3:
                case 4:
                    // A rating from 1 to 4 clears RATED2 and swaps the rate button for the
                    // feedback form without closing the dialog.
                    prefHelper.putBoolean("RATED2", false);
                    dialog.findViewById(R.id.ll_rateus_btn).setVisibility(View.GONE);
                    dialog.findViewById(R.id.feedback_view).setVisibility(View.VISIBLE);
                    break;
                case 5:
                    dialog.dismiss();
                    prefHelper.putBoolean("RATED2", true);
                    AppUtils.openStorePage(ShareAppScreen.this, getPackageName());
                    break;
            }
        });

        // Clears any rating left over from a dialog shown earlier on this activity, so the rate
        // button needs a fresh star tap.
        setSelectedRating(0);
        // Each star handler colors stars 1 through n and resets the rest. For example, tapping fv3
        // colors fv1 to fv3 and leaves fv4 and fv5 plain. It also shows the rate button and hides
        // the feedback form, so changing the rating after the form appeared goes back to the
        // button.
        fv1.setOnClickListener(v -> {
            setSelectedRating(1);
            setRatingValue(ShareAppScreen.this, 1);
            fv1.setImageDrawable(getDrawableCompat(R.drawable.star_color));
            fv2.setImageDrawable(getDrawableCompat(R.drawable.star));
            fv3.setImageDrawable(getDrawableCompat(R.drawable.star));
            fv4.setImageDrawable(getDrawableCompat(R.drawable.star));
            fv5.setImageDrawable(getDrawableCompat(R.drawable.star));
            dialog.findViewById(R.id.ll_rateus_btn).setVisibility(View.VISIBLE);
            faceTxt.setVisibility(View.VISIBLE);
            // Ratings 1 to 4 all show str_rate_option_1, and only the fifth star shows
            // str_rate_option_5.
            faceTxt.setText(getString(R.string.str_rate_option_1));
            dialog.findViewById(R.id.ll_rateus_btn).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.feedback_view).setVisibility(View.GONE);
        });
        fv2.setOnClickListener(v -> {
            setSelectedRating(2);
            setRatingValue(ShareAppScreen.this, 2);
            fv1.setImageDrawable(getDrawableCompat(R.drawable.star_color));
            fv2.setImageDrawable(getDrawableCompat(R.drawable.star_color));
            fv3.setImageDrawable(getDrawableCompat(R.drawable.star));
            fv4.setImageDrawable(getDrawableCompat(R.drawable.star));
            fv5.setImageDrawable(getDrawableCompat(R.drawable.star));
            dialog.findViewById(R.id.ll_rateus_btn).setVisibility(View.VISIBLE);
            faceTxt.setVisibility(View.VISIBLE);
            faceTxt.setText(getString(R.string.str_rate_option_1));
            dialog.findViewById(R.id.ll_rateus_btn).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.feedback_view).setVisibility(View.GONE);
        });
        fv3.setOnClickListener(v -> {
            setSelectedRating(3);
            setRatingValue(ShareAppScreen.this, 3);
            fv1.setImageDrawable(getDrawableCompat(R.drawable.star_color));
            fv2.setImageDrawable(getDrawableCompat(R.drawable.star_color));
            fv3.setImageDrawable(getDrawableCompat(R.drawable.star_color));
            fv4.setImageDrawable(getDrawableCompat(R.drawable.star));
            fv5.setImageDrawable(getDrawableCompat(R.drawable.star));
            dialog.findViewById(R.id.ll_rateus_btn).setVisibility(View.VISIBLE);
            faceTxt.setVisibility(View.VISIBLE);
            faceTxt.setText(getString(R.string.str_rate_option_1));
            dialog.findViewById(R.id.ll_rateus_btn).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.feedback_view).setVisibility(View.GONE);
        });
        fv4.setOnClickListener(v -> {
            setSelectedRating(4);
            setRatingValue(ShareAppScreen.this, 4);
            fv1.setImageDrawable(getDrawableCompat(R.drawable.star_color));
            fv2.setImageDrawable(getDrawableCompat(R.drawable.star_color));
            fv3.setImageDrawable(getDrawableCompat(R.drawable.star_color));
            fv4.setImageDrawable(getDrawableCompat(R.drawable.star_color));
            fv5.setImageDrawable(getDrawableCompat(R.drawable.star));
            dialog.findViewById(R.id.ll_rateus_btn).setVisibility(View.VISIBLE);
            faceTxt.setVisibility(View.VISIBLE);
            faceTxt.setText(getString(R.string.str_rate_option_1));
            dialog.findViewById(R.id.ll_rateus_btn).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.feedback_view).setVisibility(View.GONE);
        });
        fv5.setOnClickListener(v -> {
            setSelectedRating(5);
            setRatingValue(ShareAppScreen.this, 5);
            fv1.setImageDrawable(getDrawableCompat(R.drawable.star_color));
            fv2.setImageDrawable(getDrawableCompat(R.drawable.star_color));
            fv3.setImageDrawable(getDrawableCompat(R.drawable.star_color));
            fv4.setImageDrawable(getDrawableCompat(R.drawable.star_color));
            fv5.setImageDrawable(getDrawableCompat(R.drawable.star_color));
            dialog.findViewById(R.id.ll_rateus_btn).setVisibility(View.VISIBLE);
            faceTxt.setVisibility(View.VISIBLE);
            faceTxt.setText(getString(R.string.str_rate_option_5));
            dialog.findViewById(R.id.ll_rateus_btn).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.feedback_view).setVisibility(View.GONE);
        });

        // Submit is reachable only after a rating from 1 to 4 has revealed the feedback form and a
        // message has been typed.
        submitBtn.setOnClickListener(v -> {
            if (isClickBlocked()) {
                return;
            }
            // RATED2 becomes true before any check, so it stays true even when the email is
            // rejected or there is no network.
            prefHelper.putBoolean("RATED2", true);
            if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                Log.e("-----", "btn_user_feedback APi Calling");
                int rating = getSelectedRating();
                String message = edtxtFeedback.getText().toString();
                String email = emailFeedBack.getText().toString();

                // An invalid email returns before the dismiss at the end, so the dialog stays open
                // for correction with the typed text kept.
                if (TextUtils.isEmpty(email) || !isValidEmail(email)) {
                    Toast.makeText(ShareAppScreen.this, getString(R.string.feedback_email_hint), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Network is checked again here, so the else branch runs only if connectivity
                // dropped between the two calls.
                if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                    FirebaseFirestore db = FirebaseFirestore.getInstance();
                    ProgressDialog pd = new ProgressDialog(ShareAppScreen.this);
                    pd.setMessage(getString(R.string.sending));
                    pd.show();

                    // The submission time is stored with the feedback; the store gives each document its own id.
                    String currentDateandTime = new SimpleDateFormat("MMM dd,yyyy, hh:mm aaa").format(Calendar.getInstance().getTime());
                    // Concatenating with "" turns a null ANDROID_ID result into the text "null"
                    // instead of storing a null.
                    String androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                    Map<String, Object> user = new HashMap<>();
                    user.put("email", email);
                    user.put("message", message);
                    // Uses ratingValue rather than selectedRating. Both were set by the same star
                    // tap.
                    user.put("rating", getRatingValue(ShareAppScreen.this));
                    user.put("Order Date", currentDateandTime);
                    // Stores the display name of the default locale's language, in that locale,
                    // rather than an ISO code.
                    user.put("Lang Code", "" + Locale.getDefault().getDisplayLanguage());
                    user.put("Devices ID", androidId);
                    user.put("Model", Build.BRAND + " " + Build.MODEL);
                    user.put("VISIT_FROM", PhoneCleaner.getInstance().visitFrom);
                    // SDK_INT is stored as a number, while the other device fields are strings.
                    user.put("OS", Build.VERSION.SDK_INT);
                    user.put("VersionName", "1.0.8");
                    user.put("App", getString(R.string.app_name));

                    // document() with no path makes a new auto-id document, so each submission
                    // adds a record and never overwrites one. Both callbacks close the progress
                    // dialog, and the rate dialog as well.
                    db.collection("feedback").document().set(user).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            dialog.dismiss();
                            pd.dismiss();
                            showToast(getString(R.string.feedback_submit_success));
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            dialog.dismiss();
                            pd.dismiss();
                            Toast.makeText(ShareAppScreen.this, getString(R.string.msg_error_sending_email), Toast.LENGTH_SHORT).show();
                            Log.w("TAG", "Error adding document", e);
                        }
                    });
                } else {
                    // Closes the dialog without writing anything and reports the send error.
                    dialog.dismiss();
                    Toast.makeText(ShareAppScreen.this, getString(R.string.msg_error_sending_email), Toast.LENGTH_SHORT).show();

                }
            } else {
                // With no network nothing is sent, but RATED2 was already set to true above.
                Toast.makeText(ShareAppScreen.this, getString(R.string.no_intenet), Toast.LENGTH_SHORT).show();
            }
            // Runs on every path that gets past the email check, including right after the
            // Firestore write starts. The rate dialog therefore closes before the result arrives,
            // while the progress dialog stays until a callback dismisses it.
            dialog.dismiss();
        });

        String privacyPolicyText = getString(R.string.pp_);
        SpannableString underlinedPrivacyPolicy = new SpannableString(privacyPolicyText);
        // Underlines the whole privacy policy label by spanning index 0 through its length.
        underlinedPrivacyPolicy.setSpan(new UnderlineSpan(), 0, privacyPolicyText.length(), 0);
        TextView privacyPolicyURL = dialog.findViewById(R.id.tv_pp);
        privacyPolicyURL.setText(underlinedPrivacyPolicy);

        String laterText = getString(R.string.later);
        SpannableString underlinedLater = new SpannableString(laterText);
        underlinedLater.setSpan(new UnderlineSpan(), 0, laterText.length(), 0);
        TextView noTxt = dialog.findViewById(R.id.tv_later);
        noTxt.setText(underlinedLater);

        // Opens the privacy policy page in whatever app handles ACTION_VIEW for the URL. Like the
        // other buttons, it does nothing while isClickBlocked reports true.
        privacyPolicyURL.setOnClickListener(v -> {
            if (isClickBlocked()) {
                return;
            }
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse("https://policy.example/privacy-policy"));
            startActivity(browserIntent);
        });

        prefHelper.putString("RATED_PAUSE", "" + System.currentTimeMillis());
        // The dialog is shown only while the activity is not finishing, and any exception from
        // show is printed instead of crashing the screen.
        try {
            if (!isFinishing()) {
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static accessor that takes the screen as an argument and reads its ratingValue field.
     */
    public static int getRatingValue(ShareAppScreen shareAppScreen) {
        return shareAppScreen.ratingValue;
    }

    /**
     * Stores the rating on the given screen and returns the same number. Star handlers ignore the
     * return value.
     */
    public static int setRatingValue(ShareAppScreen shareAppScreen, int i) {
        shareAppScreen.ratingValue = i;
        return i;
    }
}
