/*
 * Shows a full-screen consent notice whose body text carries two tappable links, one to the
 * privacy policy page and one to the service agreement page. The constructor sets the window
 * behaviour and builds the view once. The allow and reject buttons only forward to a Listener set
 * later through setListener. The popup never dismisses itself, so closing it is left to that
 * listener.
 */
package app.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

public class PrivacyPolicyPopup extends PopupWindow {

    // 布局根View
    public View rootView;
    public Context context;
    public Listener listener;

    public PrivacyPolicyPopup(Context context) {
        this.context = context;

        setOutsideTouchable(false);
        // With clipping disabled the window may extend beyond the screen bounds.
        setClippingEnabled(false);

        setAnimationStyle(R.style.anim_popupWindow);

        initView();
    }

    /**
     * Static accessor that the anonymous spans use to reach the popup's context.
     */
    public static Context getContext(PrivacyPolicyPopup popup) {
        return popup.context;
    }

    private void applyPolicyLinks(TextView tv){
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        SpannableString tip = new SpannableString("欢迎使用欢乐填色！我们非常重视您的个人隐私和隐私保护，在您使用我们的产品前，请务必阅读并理解《隐私政策》和《服务协议》。我们将严格按照经您同意的各项条款使用您的个人信息，以便更好的为您服务。\n\n" +
                "另外欢乐填色需要您授权以下权限来保证您的体验：部分手机需要获取设备信息权限，用于为您推荐更适合的内容。\n\n");
        // The offsets are character positions in tip with an exclusive end. 46 to 52 covers the
        // six characters 《隐私政策》 and 53 to 59 covers 《服务协议》, so editing any text before them means
        // recomputing both pairs, including the colour spans.
        tip.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Not calling super skips the default link colour and underline; the
                // ForegroundColorSpan on the same range supplies the colour.
                ds.setUnderlineText(false);
            }
            @Override
            public void onClick(@NonNull View widget) {
                // Any exception from parsing or startActivity, such as no app being able to show
                // the page, is caught and only printed.
                try {
                    Uri uri = Uri.parse("http://cdn.example/app/privacy-policy.html");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    if(getContext(PrivacyPolicyPopup.this) != null){
                        getContext(PrivacyPolicyPopup.this).startActivity(intent);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, 46, 52, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tip.setSpan(new ForegroundColorSpan(Color.parseColor("#3F77FD")), 46, 52, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tip.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
            @Override
            public void onClick(@NonNull View widget) {
                try {
                    Uri uri = Uri.parse("http://cdn.example/app/service-policy.html");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    if(getContext(PrivacyPolicyPopup.this) != null){
                        getContext(PrivacyPolicyPopup.this).startActivity(intent);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, 53, 59, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tip.setSpan(new ForegroundColorSpan(Color.parseColor("#3F77FD")), 53, 59, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableStringBuilder.append(tip);
        tv.setText(spannableStringBuilder);
        // Without LinkMovementMethod the ClickableSpans would be drawn but would ignore taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 初始化布局
     */
    private void initView() {
        // 获取布局View
        @SuppressLint("InflateParams") View view = View.inflate(context, R.layout.pop_permission_access_splash, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Kept so callers can reach it through getRootView.
        rootView = view.findViewById(R.id.root_pop);

        Button btnAllow = (Button) view.findViewById(R.id.btn_allow);
        Button btnReject = (Button) view.findViewById(R.id.btn_reject);
        TextView contentTv = view.findViewById(R.id.upgrade_content_tv);
        applyPolicyLinks(contentTv);

        // With no listener set, both buttons do nothing.
        btnAllow.setOnClickListener(v->{
            if(listener != null){
                listener.onAllow();
            }
        });

        btnReject.setOnClickListener(v->{
            if(listener != null){
                listener.onReject();
            }
        });
    }

    public View getRootView() {
        return rootView;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for the two buttons; the implementation decides what happens next, including
     * dismissing the popup.
     */
    public interface Listener {

        void onReject();

        void onAllow();
    }
}
