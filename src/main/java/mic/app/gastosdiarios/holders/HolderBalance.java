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
    public TextView text1;
    public TextView text2;
    public TextView text3;
    public TextView textIncome;
    public TextView textExpense;
    public TextView textBalance;
    public TextView textCurrencyUsed;

    public HolderBalance(View view) {
        super(view);
        cardView = (CardView) view.findViewById(R.id.cardView);
        switchTitle = (Switch) view.findViewById(R.id.switchTitle);
        textTitle = (TextView) view.findViewById(R.id.textTitle);
        textSubTitle = (TextView) view.findViewById(R.id.textSubTitle);
        text1 = (TextView) view.findViewById(R.id.text1);
        text2 = (TextView) view.findViewById(R.id.text2);
        text3 = (TextView) view.findViewById(R.id.text3);
        textIncome = (TextView) view.findViewById(R.id.textIncome);
        textExpense = (TextView) view.findViewById(R.id.textExpense);
        textBalance = (TextView) view.findViewById(R.id.textBalance);
        textCurrencyUsed = (TextView) view.findViewById(R.id.textCurrencyUsed);
    }
}
