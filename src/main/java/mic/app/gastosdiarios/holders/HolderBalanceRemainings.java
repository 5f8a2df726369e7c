/*
 * Finds the views of the balance card variant that adds a remaining-amount row, once, in the
 * constructor, after the root is handed to HolderManager. Compared with HolderBalance it has a
 * fourth numbered label and textRemaining. Binding code must pair this holder with the matching
 * layout, since an id that is not found leaves its field null.
 */
package mic.app.gastosdiarios.holders;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import mic.app.gastosdiarios.R;

/**
 * Card with income, carried-over remainder, expense and balance of the period (layout card_balance_remainings).
 */
public class HolderBalanceRemainings extends HolderManager {

    public CardView cardView;
    public Switch switchTitle;
    public TextView textTitle;
    public TextView textSubTitle;
    public TextView text1;
    public TextView text2;
    public TextView text3;
    public TextView text4;
    public TextView textIncome;
    public TextView textRemaining;
    public TextView textExpense;
    public TextView textBalance;
    public TextView textCurrencyUsed;

    public HolderBalanceRemainings(View view) {
        // The root passed to super becomes itemView. Every lookup below searches only inside it,
        // so ids repeated on other cards never clash.
        super(view);
        cardView = view.findViewById(R.id.cardView);
        switchTitle = view.findViewById(R.id.switchTitle);
        textTitle = view.findViewById(R.id.textTitle);
        textSubTitle = view.findViewById(R.id.textSubTitle);
        text1 = view.findViewById(R.id.text1);
        text2 = view.findViewById(R.id.text2);
        text3 = view.findViewById(R.id.text3);
        text4 = view.findViewById(R.id.text4);
        textIncome = view.findViewById(R.id.textIncome);
        textRemaining = view.findViewById(R.id.textRemaining);
        textExpense = view.findViewById(R.id.textExpense);
        textBalance = view.findViewById(R.id.textBalance);
        textCurrencyUsed = view.findViewById(R.id.textCurrencyUsed);
    }
}
