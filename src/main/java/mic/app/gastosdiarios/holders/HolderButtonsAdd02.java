/*
 * Holds the title switch and three clickable text views of a quick-add card, found once by id in
 * the constructor so binding code can attach click listeners without repeated lookups.
 */
package mic.app.gastosdiarios.holders;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import mic.app.gastosdiarios.R;

/**
 * Quick-add card with three text links (layout card_buttons_add_02).
 */
public class HolderButtonsAdd02 extends HolderManager {

    public CardView cardView;
    public Switch switchTitle;
    public TextView textAddIncome;
    public TextView textAddExpense;
    public TextView textTransfer;

    public HolderButtonsAdd02(View view) {
        super(view);
        cardView = view.findViewById(R.id.cardView);
        switchTitle = view.findViewById(R.id.switchTitle);
        // Income, expense and transfer are plain TextViews, not buttons. Any click handling has to
        // be set on them by the caller.
        textAddIncome = view.findViewById(R.id.textAddIncome);
        textAddExpense = view.findViewById(R.id.textAddExpense);
        textTransfer = view.findViewById(R.id.textTransfer);
    }
}
