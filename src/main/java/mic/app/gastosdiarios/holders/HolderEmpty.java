/*
 * Keeps only the card view of a spacer row, so that row shares HolderManager's base type with the
 * other cards.
 */
package mic.app.gastosdiarios.holders;

import android.support.v7.widget.CardView;
import android.view.View;

import mic.app.gastosdiarios.R;

/**
 * Trailing spacer card (layout card_empty).
 */
public class HolderEmpty extends HolderManager {

    public CardView cardView;

    public HolderEmpty(View view) {
        super(view);
        cardView = view.findViewById(R.id.cardView);
    }
}
