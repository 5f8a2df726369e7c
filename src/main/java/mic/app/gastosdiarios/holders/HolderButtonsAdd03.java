/*
 * Holds the title switch and three image views of a quick-add card, each found by id inside the
 * given root once, when the holder is created, so listeners can be reattached cheaply on every
 * bind.
 */
package mic.app.gastosdiarios.holders;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;

import mic.app.gastosdiarios.R;

/**
 * Quick-add card with three images (layout card_buttons_add_03).
 */
public class HolderButtonsAdd03 extends HolderManager {

    public CardView cardView;
    public Switch switchTitle;
    public ImageView imageAddIncome;
    public ImageView imageAddExpense;
    public ImageView imageTransfer;

    public HolderButtonsAdd03(View view) {
        super(view);
        cardView = view.findViewById(R.id.cardView);
        switchTitle = view.findViewById(R.id.switchTitle);
        // The generic findViewById casts to ImageView at assignment, so a different view type
        // under this id throws ClassCastException here.
        imageAddIncome = view.findViewById(R.id.imageAddIncome);
        imageAddExpense = view.findViewById(R.id.imageAddExpense);
        imageTransfer = view.findViewById(R.id.imageTransfer);
    }
}
