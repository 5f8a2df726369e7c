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
        cardView = (CardView) view.findViewById(R.id.cardView);
        switchTitle = (Switch) view.findViewById(R.id.switchTitle);
        buttonAddIncome = (Button) view.findViewById(R.id.buttonAddIncome);
        buttonAddExpense = (Button) view.findViewById(R.id.buttonAddExpense);
    }
}
