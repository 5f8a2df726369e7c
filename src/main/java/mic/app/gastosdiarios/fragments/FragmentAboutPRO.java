/*
 * Inflates the screen, styles its views through Theme, and wires the back arrow and the buy
 * button. showStatus decides from Function.isPRO() which status text appears and whether the buy
 * button is visible, and it runs again after a purchase reports success.
 */
package mic.app.gastosdiarios.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.billing.PlayBilling;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityAboutPRO;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Hosted by ActivityAboutPRO: lists what the PRO version adds and offers the purchase of the
 * product "pro_version" through Play billing. The licence itself is only read through
 * Function.isPRO(); this screen never grants it.
 */
public class FragmentAboutPRO extends Fragment {

    /**
     * Product id passed to PlayBilling.purchase when the buy button is tapped.
     */
    private static final String PRODUCT_PRO = "pro_version";

    private Function func;
    private TextView textStatus;
    private Button buttonBuy;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_about_pro, container, false);
        Context context = getActivity();
        func = new Function(context);

        Theme theme = new Theme(context, rootView);
        theme.setTextView(R.id.textTitlePRO);
        theme.setTextView(R.id.textFeatures);
        textStatus = theme.setTextView(R.id.textStatus);
        buttonBuy = theme.setButton(R.id.buttonBuy);

        // This screen has no toolbar: the arrow leaves through the host's animated back.
        theme.setImageView(R.id.imageBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The instanceof test keeps the arrow from casting a host of another type; in such
                // a host the tap does nothing.
                if (getActivity() instanceof ActivityAboutPRO) {
                    ((ActivityAboutPRO) getActivity()).onBackPressed(v);
                }
            }
        });

        buttonBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy();
            }
        });

        // Runs once on creation so the button's visibility already matches the licence before the
        // user can tap it.
        showStatus();
        return rootView;
    }

    private void showStatus() {
        // With PRO the button is GONE, so it takes no space and cannot start a second purchase.
        if (func.isPRO()) {
            textStatus.setText(R.string.pro_status_active);
            buttonBuy.setVisibility(View.GONE);
        } else {
            textStatus.setText(R.string.pro_status_free);
            buttonBuy.setVisibility(View.VISIBLE);
        }
    }

    private void buy() {
        boolean purchased = PlayBilling.purchase(getActivity(), PRODUCT_PRO);
        // A true result only leads to a re-read of isPRO(): the status turns active only if that
        // now returns true, otherwise the free text is shown again. A false result keeps the
        // button visible for another try.
        if (purchased) {
            showStatus();
        } else {
            textStatus.setText(R.string.pro_purchase_not_completed);
        }
    }
}
