/*
 * Holds the title switch and the two add buttons of a quick-add card, each found by id inside the
 * given root after the base constructor stores it, so listeners can be attached on each bind.
 */
package mic.app.gastosdiarios.holders;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;

import mic.app.gastosdiarios.R;

/**
 * Quick-add card with two buttons (layout card_buttons_add_01).
 */
public class HolderButtonsAdd01 extends HolderManager {

    public CardView cardView;
    public Switch switchTitle;
    public Button buttonAddIncome;
    public Button buttonAddExpense;

    public HolderButtonsAdd01(View view) {
        super(view);
        cardView = view.findViewById(R.id.cardView);
        // Every holder has an R.id.switchTitle; the search is scoped to this root.
        switchTitle = view.findViewById(R.id.switchTitle);
        buttonAddIncome = view.findViewById(R.id.buttonAddIncome);
        buttonAddExpense = view.findViewById(R.id.buttonAddExpense);
    }
}
