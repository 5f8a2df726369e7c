/*
 * Gathers the views of a card listing recent movements into parallel lists, so binding code can
 * fill row i by index instead of naming each view. The constructor walks five id tables together,
 * one per view kind; entry i of every list belongs to the same row. layoutList and layoutEmpty are
 * plain View fields stored beside the rows.
 */
package mic.app.gastosdiarios.holders;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;

import mic.app.gastosdiarios.R;

/**
 * Card with the last ten movements (layout card_list). Row i of the card is entry i of each
 * list, ten rows in all.
 */
public class HolderLastTenRecords extends HolderManager {

    /**
     * Each table lists the row ids in row order. All five must keep the same length and order,
     * because the loop indexes every table with the same i.
     */
    private static final int[] LAYOUTS = {R.id.layout01, R.id.layout02, R.id.layout03,
            R.id.layout04, R.id.layout05, R.id.layout06, R.id.layout07, R.id.layout08,
            R.id.layout09, R.id.layout10};
    private static final int[] ICONS = {R.id.icon01, R.id.icon02, R.id.icon03, R.id.icon04,
            R.id.icon05, R.id.icon06, R.id.icon07, R.id.icon08, R.id.icon09, R.id.icon10};
    private static final int[] CATEGORIES = {R.id.category01, R.id.category02, R.id.category03,
            R.id.category04, R.id.category05, R.id.category06, R.id.category07, R.id.category08,
            R.id.category09, R.id.category10};
    private static final int[] AMOUNTS = {R.id.amount01, R.id.amount02, R.id.amount03,
            R.id.amount04, R.id.amount05, R.id.amount06, R.id.amount07, R.id.amount08,
            R.id.amount09, R.id.amount10};
    private static final int[] DETAILS = {R.id.detail01, R.id.detail02, R.id.detail03,
            R.id.detail04, R.id.detail05, R.id.detail06, R.id.detail07, R.id.detail08,
            R.id.detail09, R.id.detail10};

    public CardView cardView;
    public Switch switchTitle;
    public TextView textTitle;
    public TextView textMessage;
    public View layoutList;
    public View layoutEmpty;
    /**
     * Filled only in the constructor, so each list ends with LAYOUTS.length entries, ten.
     */
    public ArrayList<RelativeLayout> listLayouts = new ArrayList<>();
    public ArrayList<ImageView> listIcons = new ArrayList<>();
    public ArrayList<TextView> listCategories = new ArrayList<>();
    public ArrayList<TextView> listAmounts = new ArrayList<>();
    public ArrayList<TextView> listDetails = new ArrayList<>();

    public HolderLastTenRecords(View view) {
        super(view);
        cardView = view.findViewById(R.id.cardView);
        switchTitle = view.findViewById(R.id.switchTitle);
        textTitle = view.findViewById(R.id.textTitle);
        textMessage = view.findViewById(R.id.textMessage);
        layoutList = view.findViewById(R.id.layoutList);
        layoutEmpty = view.findViewById(R.id.layoutEmpty);

        // The bound comes from LAYOUTS alone, so a shorter table throws
        // ArrayIndexOutOfBoundsException. An id missing from the layout adds null at that index
        // instead of being skipped, which keeps positions aligned. Example: i = 3 pairs layout04,
        // icon04, category04, amount04 and detail04.
        for (int i = 0; i < LAYOUTS.length; i++) {
            listLayouts.add(view.findViewById(LAYOUTS[i]));
            listIcons.add(view.findViewById(ICONS[i]));
            listCategories.add(view.findViewById(CATEGORIES[i]));
            listAmounts.add(view.findViewById(AMOUNTS[i]));
            listDetails.add(view.findViewById(DETAILS[i]));
        }
    }
}
