package mic.app.gastosdiarios.holders;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import mic.app.gastosdiarios.R;

/**
 * Card with the income/expense bars of the recent days; the chart view is added to frameLayout (layout card_flow_recent_days).
 */
public class HolderFlowRecentDays extends HolderManager {

    public CardView cardView;
    public Switch switchTitle;
    public TextView textTitle;
    public TextView textMessage;
    public FrameLayout frameLayout;

    public HolderFlowRecentDays(View view) {
        super(view);
        cardView = view.findViewById(R.id.cardView);
        switchTitle = view.findViewById(R.id.switchTitle);
        textTitle = view.findViewById(R.id.textTitle);
        textMessage = view.findViewById(R.id.textMessage);
        frameLayout = view.findViewById(R.id.frameLayout);
    }
}
