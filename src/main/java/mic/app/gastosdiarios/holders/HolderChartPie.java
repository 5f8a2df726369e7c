/*
 * Caches the views of a pie chart card: titles, a message, an empty-state view and the chart
 * itself, all found by id once in the constructor. Callers fill the chart and choose whether the
 * chart or layoutEmpty shows; this class only stores references.
 */
package mic.app.gastosdiarios.holders;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;

import mic.app.gastosdiarios.R;

/**
 * Card with the pie chart of the period by category (layout card_chart).
 */
public class HolderChartPie extends HolderManager {

    public CardView cardView;
    public Switch switchTitle;
    public TextView textTitle;
    public TextView textSubTitle;
    public TextView textMessage;
    /**
     * Typed as plain View, so any view kind carrying this id in the layout fits.
     */
    public View layoutEmpty;
    /**
     * PieChart comes from the MPAndroidChart library. A different view type under this id fails
     * with ClassCastException at construction.
     */
    public PieChart chartView;

    public HolderChartPie(View view) {
        super(view);
        cardView = view.findViewById(R.id.cardView);
        switchTitle = view.findViewById(R.id.switchTitle);
        textTitle = view.findViewById(R.id.textTitle);
        textSubTitle = view.findViewById(R.id.textSubTitle);
        textMessage = view.findViewById(R.id.textMessage);
        layoutEmpty = view.findViewById(R.id.layoutEmpty);
        chartView = view.findViewById(R.id.chartView);
    }
}
