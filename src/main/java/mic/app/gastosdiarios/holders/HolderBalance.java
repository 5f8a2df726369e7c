/*
 * Finds the views of the income, expense and balance card once, when the holder is built, so
 * binding code can fill texts and attach listeners through public fields without searching the
 * view tree on each bind. The root goes to HolderManager, a RecyclerView.ViewHolder, and every
 * child is then looked up by id inside it.
 */
package mic.app.gastosdiarios.holders;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import mic.app.gastosdiarios.R;

/**
 * Card with income, expense and balance of the period (layout card_balance).
 */
public class HolderBalance extends HolderManager {

    public CardView cardView;
    public Switch switchTitle;
    public TextView textTitle;
    public TextView textSubTitle;
    /**
     * text1 to text3 are known here only by their ids. A lookup returns null when the inflated
     * layout lacks the id, so any field can be null if the holder gets the wrong layout.
     */
    public TextView text1;
    public TextView text2;
    public TextView text3;
    public TextView textIncome;
    public TextView textExpense;
    public TextView textBalance;
    public TextView textCurrencyUsed;

    public HolderBalance(View view) {
        super(view);
        cardView = view.findViewById(R.id.cardView);
        switchTitle = view.findViewById(R.id.switchTitle);
        textTitle = view.findViewById(R.id.textTitle);
        textSubTitle = view.findViewById(R.id.textSubTitle);
        text1 = view.findViewById(R.id.text1);
        text2 = view.findViewById(R.id.text2);
        text3 = view.findViewById(R.id.text3);
        textIncome = view.findViewById(R.id.textIncome);
        textExpense = view.findViewById(R.id.textExpense);
        textBalance = view.findViewById(R.id.textBalance);
        textCurrencyUsed = view.findViewById(R.id.textCurrencyUsed);
    }
}
