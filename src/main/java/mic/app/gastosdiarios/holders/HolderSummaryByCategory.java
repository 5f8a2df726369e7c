/*
 * Collects the views of a per-category totals card: title texts, a message, list and empty-state
 * views, a FrameLayout slot and ten rows held as four parallel lists. The constructor walks four
 * id tables with one shared index, so entry i of each list is the same row and callers can fill
 * rows by position. The holder only stores references.
 */
package mic.app.gastosdiarios.holders;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;

import mic.app.gastosdiarios.R;

/**
 * Card with the period's totals by category (layout card_summary_by_category): a ring chart added
 * to frameLayout and ten rows, row i being entry i of each list.
 */
public class HolderSummaryByCategory extends HolderManager {

    /**
     * All four tables hold ten ids in row order. They must stay equal in length and order, since
     * the loop reads each one with the same i.
     */
    private static final int[] LAYOUTS = {R.id.layout01, R.id.layout02, R.id.layout03,
            R.id.layout04, R.id.layout05, R.id.layout06, R.id.layout07, R.id.layout08,
            R.id.layout09, R.id.layout10};
    private static final int[] COLORS = {R.id.color01, R.id.color02, R.id.color03, R.id.color04,
            R.id.color05, R.id.color06, R.id.color07, R.id.color08, R.id.color09, R.id.color10};
    private static final int[] DESCRIPTIONS = {R.id.description01, R.id.description02,
            R.id.description03, R.id.description04, R.id.description05, R.id.description06,
            R.id.description07, R.id.description08, R.id.description09, R.id.description10};
    private static final int[] AMOUNTS = {R.id.amount01, R.id.amount02, R.id.amount03,
            R.id.amount04, R.id.amount05, R.id.amount06, R.id.amount07, R.id.amount08,
            R.id.amount09, R.id.amount10};

    public CardView cardView;
    public Switch switchTitle;
    public TextView textTitle;
    public TextView textSubTitle;
    public TextView textMessage;
    public View layoutList;
    public View layoutEmpty;
    public FrameLayout frameLayout;
    public ArrayList<RelativeLayout> listLayouts = new ArrayList<>();
    /**
     * The colour swatch of each row is typed TextView. The cast is checked at assignment, so the
     * layout must use a TextView or a subclass for these ids.
     */
    public ArrayList<TextView> listColors = new ArrayList<>();
    public ArrayList<TextView> listDescriptions = new ArrayList<>();
    public ArrayList<TextView> listAmounts = new ArrayList<>();

    public HolderSummaryByCategory(View view) {
        super(view);
        cardView = view.findViewById(R.id.cardView);
        switchTitle = view.findViewById(R.id.switchTitle);
        textTitle = view.findViewById(R.id.textTitle);
        textSubTitle = view.findViewById(R.id.textSubTitle);
        textMessage = view.findViewById(R.id.textMessage);
        layoutList = view.findViewById(R.id.layoutList);
        layoutEmpty = view.findViewById(R.id.layoutEmpty);
        // FrameLayout is an empty slot found by id. Whatever is drawn there is added by the
        // caller.
        frameLayout = view.findViewById(R.id.frameLayout);

        // LAYOUTS.length, ten, sets the bound for all four tables. A missing id adds null at that
        // index, so later rows keep their positions. Example: i = 9 reads layout10, color10,
        // description10 and amount10.
        for (int i = 0; i < LAYOUTS.length; i++) {
            listLayouts.add(view.findViewById(LAYOUTS[i]));
            listColors.add(view.findViewById(COLORS[i]));
            listDescriptions.add(view.findViewById(DESCRIPTIONS[i]));
            listAmounts.add(view.findViewById(AMOUNTS[i]));
        }
    }
}
