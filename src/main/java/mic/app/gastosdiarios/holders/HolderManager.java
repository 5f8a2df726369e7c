package mic.app.gastosdiarios.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Common base of the dashboard card holders, so one RecyclerView adapter can hold every card
 * type.
 */
public class HolderManager extends RecyclerView.ViewHolder {

    public HolderManager(View itemView) {
        super(itemView);
    }
}
