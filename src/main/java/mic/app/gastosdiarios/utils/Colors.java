package mic.app.gastosdiarios.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

import mic.app.gastosdiarios.R;

/**
 * Colour palettes for the charts.
 * 1: pie chart slices. 4: summary ring, in the order of the circle_shape_01..09 counters of
 * the summary card.
 */
public class Colors {

    private static final int[] PALETTE_1 = {
            R.color.blue_500, R.color.red_500, R.color.green_500, R.color.yellow_700,
            R.color.purple_500, R.color.orange_500, R.color.pink_500, R.color.blue_grey_500,
            R.color.light_blue_300, R.color.green_900, R.color.red_900, R.color.grey_500};
    private static final int[] PALETTE_4 = {
            R.color.red_500, R.color.blue_500, R.color.green_500, R.color.yellow_700,
            R.color.purple_500, R.color.orange_500, R.color.pink_500, R.color.blue_grey_500,
            R.color.grey_500};

    private Context context;

    public Colors(Context context) {
        this.context = context;
    }

    /**
     * Resolved colours of palette 4; any other number gives palette 1.
     */
    public ArrayList<Integer> getListColors(int palette) {
        int[] resources;
        switch (palette) {
            case 4:
                resources = PALETTE_4;
                break;
            default:
                resources = PALETTE_1;
                break;
        }
        ArrayList<Integer> list = new ArrayList<>();
        for (int resource : resources) {
            list.add(ContextCompat.getColor(context, resource));
        }
        return list;
    }
}
