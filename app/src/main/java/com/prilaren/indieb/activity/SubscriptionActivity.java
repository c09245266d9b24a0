/*
 * Shows an explanation page with four collapsible sections, each opened or closed by tapping its
 * arrow icon or its heading text. In onCreate, after binding, showCancellationNotice fills the
 * cancel section with a notice whose trailing URL is a tappable, coloured link. It also flips the
 * selected state of all four arrows. From then on each tap shows or hides the section text
 * according to the arrow's state and then flips it.
 */
package com.prilaren.indieb.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.changpeng.instafilter.R;

public class SubscriptionActivity extends AppCompatActivity {
    @BindView(R.id.btn_back)
    ImageView btnBack;

    @BindView(R.id.btn_cpp_service)
    ImageView btnCppService;
    @BindView(R.id.btn_cpp_price)
    ImageView btnCppPrice;
    @BindView(R.id.btn_cpp_restore)
    ImageView btnCppRestore;
    @BindView(R.id.btn_cpp_cancel)
    ImageView btnCppCancel;

    @BindView(R.id.about_service)
    TextView aboutService;
    @BindView(R.id.about_price)
    TextView aboutPrice;
    @BindView(R.id.about_restore)
    TextView aboutRestore;
    @BindView(R.id.about_cancel)
    TextView aboutCancel;

    /**
     * Arrow and heading ids share a case, so either one toggles the same section.
     */
    @OnClick({R.id.btn_back, R.id.btn_cpp_service, R.id.service_text, R.id.btn_cpp_price,
            R.id.price_text, R.id.btn_cpp_restore, R.id.restore_text,
            R.id.btn_cpp_cancel, R.id.cancel_text})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;

            case R.id.btn_cpp_service:
            case R.id.service_text:
                // A selected arrow means the text is hidden and the next tap opens it. Tapping a
                // selected arrow shows the text and clears the selection, and the following tap
                // hides it and selects the arrow again.
                if (btnCppService.isSelected()) {
                    aboutService.setVisibility(View.VISIBLE);
                } else {
                    aboutService.setVisibility(View.GONE);
                }
                btnCppService.setSelected(!btnCppService.isSelected());
                break;

            case R.id.btn_cpp_price:
            case R.id.price_text:
                if (btnCppPrice.isSelected()) {
                    aboutPrice.setVisibility(View.VISIBLE);
                } else {
                    aboutPrice.setVisibility(View.GONE);
                }
                btnCppPrice.setSelected(!btnCppPrice.isSelected());
                break;

            case R.id.btn_cpp_restore:
            case R.id.restore_text:
                if (btnCppRestore.isSelected()) {
                    aboutRestore.setVisibility(View.VISIBLE);
                } else {
                    aboutRestore.setVisibility(View.GONE);
                }
                btnCppRestore.setSelected(!btnCppRestore.isSelected());
                break;

            case R.id.btn_cpp_cancel:
            case R.id.cancel_text:
                if (btnCppCancel.isSelected()) {
                    aboutCancel.setVisibility(View.VISIBLE);
                } else {
                    aboutCancel.setVisibility(View.GONE);
                }
                btnCppCancel.setSelected(!btnCppCancel.isSelected());
                break;
        }
    }

    private void showCancellationNotice() {
        String notice = "You can cancel your subscription at any time in the subscription sections in Google Play. When you cancel your subscription, you’ll lose access to the subscription at the end of the current billing period. \n" +
                "Besides, you will not receive a refund for the current billing period but will continue to receive your subscription content for the remainder of the current billing period.\n" +
                "Find out how to manage your subscription here:\n" +
                "https://support.google.com/googleplay/answer/7018481";
        // Kept separate for the click handler; the spans below locate the URL by counting from the
        // end of the notice, not by searching for it.
        String link = "https://support.google.com/googleplay/answer/7018481";
        SpannableString spannableString = new SpannableString(notice);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens the URL with ACTION_VIEW, leaving the choice of handler to the system.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(link);
                intent.setData(uri);
                startActivity(intent);
            }

        };
        // The trailing URL (with its preceding line break) is made clickable.
        spannableString.setSpan(clickableSpan, spannableString.length() - 53, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Opaque ARGB value, top byte 0xff.
        int linkColor = 0xff1bb3d7;
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(linkColor);
        // The URL is 52 characters long and ends the notice, so length - 52 colours exactly the
        // URL, while the clickable range starts one character earlier at the line break. Changing
        // either text means recounting these offsets.
        spannableString.setSpan(foregroundColorSpan, spannableString.length() - 52, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        aboutCancel.setText(spannableString);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        aboutCancel.setMovementMethod(LinkMovementMethod.getInstance());

        // Each arrow's selected state is inverted from whatever the layout set, which fixes the
        // starting state that the click handler's show-or-hide test depends on.
        btnCppCancel.setSelected(!btnCppCancel.isSelected());
        btnCppRestore.setSelected(!btnCppRestore.isSelected());
        btnCppPrice.setSelected(!btnCppPrice.isSelected());
        btnCppService.setSelected(!btnCppService.isSelected());
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        // Must run before showCancellationNotice, which writes to the bound aboutCancel and arrow
        // fields.
        ButterKnife.bind(this);

        showCancellationNotice();
    }
}
