/*
 * Shows a full-screen survey popup. The main window offers like and dislike; dislike switches to a
 * sub window, while like, confirm and cancel close the popup. Each choice is reported through
 * EventUtils.trackEvent, with the typed text sent as the content of the submit event. Like and
 * confirm also show a thank-you toast. One onClick method handles all five views by switching on
 * the view id.
 */
package app.popup;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.obtetro.coloringbynumber.tools.EventUtils;

public class FeedbackPopup extends PopupWindow implements View.OnClickListener {

    public Context context;
    public EditText feedbackInput;
    /**
     * Only one of the two is visible at a time. initView shows mainWindow, and dislike switches to
     * subWindow.
     */
    public LinearLayout mainWindow, subWindow;

    public FeedbackPopup(Context context) {
        this.context = context;
        initView();
    }

    private void initView() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_version_feedback, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setClippingEnabled(false);

        contentView.findViewById(R.id.version_feedback_cancel_btn).setOnClickListener(this);
        contentView.findViewById(R.id.version_feedback_confirm_btn).setOnClickListener(this);
        contentView.findViewById(R.id.like_tv).setOnClickListener(this);
        contentView.findViewById(R.id.dislike_tv).setOnClickListener(this);
        feedbackInput = contentView.findViewById(R.id.version_feedback_et);
        feedbackInput.setOnClickListener(this);
        mainWindow = contentView.findViewById(R.id.survey_main_window);
        subWindow = contentView.findViewById(R.id.survey_sub_window);


        mainWindow.setVisibility(View.VISIBLE);
        subWindow.setVisibility(View.GONE);

        // The popup must be focusable so the EditText inside it can take input and the soft
        // keyboard.
        setFocusable(true); // 获取焦点
        setAnimationStyle(R.style.anim_popupWindow);
    }

    /**
     * Logs the show event first, then places the popup at offset 0,0 with no gravity in the
     * parent's window.
     */
    public void showAt(View view) {
        EventUtils.trackEvent(context, "survey_show");
        showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
    }

    public void showKeyboard(EditText editText) {
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, 2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.version_feedback_cancel_btn:
                dismiss();
                break;
            case R.id.version_feedback_confirm_btn:
                // The popup is dismissed first, but the text can still be read afterwards because
                // the view is kept.
                dismiss();
                Editable editable = feedbackInput.getText();
                // A null Editable is reported as an empty string.
                String feedback = editable == null ? "" : feedbackInput.getText().toString();
                EventUtils.trackEvent(context, "survey_submit", "content", TextUtils.isEmpty(feedback) ? "" : feedback);
                Toast.makeText(context, "谢谢您的支持", Toast.LENGTH_SHORT).show();
                break;
            // Tapping the field asks the input method manager to show the soft keyboard for it.
            case R.id.version_feedback_et:
                showKeyboard(feedbackInput);
                break;
            case R.id.like_tv:
                dismiss();
                EventUtils.trackEvent(context, "survey_like");
                Toast.makeText(context, "谢谢您的支持", Toast.LENGTH_SHORT).show();
                break;
            // Dislike leaves the popup open and only switches which window is visible.
            case R.id.dislike_tv:
                EventUtils.trackEvent(context, "survey_dislike");
                mainWindow.setVisibility(View.GONE);
                subWindow.setVisibility(View.VISIBLE);
                break;
        }
    }
}
