/*
 * Collects a feedback text and an optional contact and hands them, with the device details, to a
 * mail app. submit checks the text, fills the email body resource and closes the form straight
 * after the hand-off.
 */
package com.obtetro.coloringbynumber.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.obtetro.coloringbynumber.tools.EventUtils;

import app.util.AppUtils;
import app.util.FileShareUtils;

/**
 * Feedback form: what happened and how to reach the user. It is sent as an email with the app
 * version and the device, through the mail app the user picks.
 */
public class FeedbackActivity extends AppCompatActivity {

    public EditText contentInput;
    public EditText contactInput;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, FeedbackActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        contentInput = findViewById(R.id.feedback_content_et);
        contactInput = findViewById(R.id.feedback_contact_et);
        findViewById(R.id.feedback_back_iv).setOnClickListener(v -> finish());
        findViewById(R.id.feedback_submit_tv).setOnClickListener(v -> submit());
    }

    private void submit() {
        String content = contentInput.getText().toString().trim();
        // Whitespace-only text counts as empty: the form stays open and shows a toast.
        if (TextUtils.isEmpty(content)) {
            AppUtils.showShortToast(R.string.feedback_content_empty);
            return;
        }
        // Both inputs are HTML-escaped before going into the body, so characters such as < or &
        // arrive as typed; the contact may be empty and is sent as it is.
        String contact = contactInput.getText().toString().trim();
        // The version is the same fixed string the settings page sends
        String body = getString(R.string.feedback_email_body, TextUtils.htmlEncode(content),
                TextUtils.htmlEncode(contact), "1.0.2", Build.VERSION.RELEASE, Build.MODEL);
        // The event is logged before the hand-off, whether or not the mail is then sent.
        EventUtils.trackEvent(this, "feedback_submit");
        FileShareUtils.sendEmail(this, getString(R.string.feedback_title), body,
                getString(R.string.feedback_email), null);
        // The form closes right after the mail app is asked, so coming back lands on the previous
        // screen.
        finish();
    }
}
