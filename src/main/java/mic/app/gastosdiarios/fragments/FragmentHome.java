package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterCardViews;
import mic.app.gastosdiarios.adapters.recyclerview.ItemTouchHelperAdapter;
import mic.app.gastosdiarios.analytics.SetAnalytics;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Home screen: the dashboard cards. A swipe moves the period of every card, a long press drags a
 * card to another place.
 */
public class FragmentHome extends Fragment {

    /**
     * View type of the trailing spacer card of AdapterCardViews; it is neither dragged nor swiped.
     */
    private static final int CARD_EMPTY = 99;

    private static AdapterCardViews adapterCardViews;

    private AdapterCardViews adapter;
    private Activity activity;
    private Context context;
    private boolean resumed = false;

    /**
     * The live dashboard adapter, or null when the home screen is not shown.
     */
    public static AdapterCardViews getAdapterCardviews() {
        return adapterCardViews;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // AdapterCardViews needs the host activity, which implements OnChangeFragmentListener.
        activity = getActivity();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        context = container.getContext();
        Function func = new Function(context);
        Theme theme = new Theme(context, view);
        theme.setLayoutMain(R.id.layoutMain);

        RecyclerView recyclerView = theme.setRecyclerView(R.id.recyclerView);
        adapter = new AdapterCardViews(activity, context, new Database(context), func);
        adapterCardViews = adapter;
        recyclerView.setAdapter(adapter);

        ItemTouchHelper touchHelper = new ItemTouchHelper(new TouchCallback(adapter));
        touchHelper.attachToRecyclerView(recyclerView);
        resumed = false;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        new SetAnalytics(context, activity, getClass().getSimpleName());
        // Records added from the quick-add cards are shown on return; the first resume follows the
        // adapter's own load.
        if (resumed) adapter.update();
        resumed = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Another home screen may already have replaced this one's adapter.
        if (adapterCardViews == adapter) adapterCardViews = null;
    }

    /**
     * Hands drags (up/down) to onItemMove and swipes to onItemSwiped with the relative direction:
     * START (16) from right to left, END (32) from left to right.
     */
    private static class TouchCallback extends ItemTouchHelper.Callback {

        private ItemTouchHelperAdapter adapter;

        TouchCallback(ItemTouchHelperAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            if (viewHolder.getItemViewType() == CARD_EMPTY) return makeMovementFlags(0, 0);
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source,
                              @NonNull RecyclerView.ViewHolder target) {
            // The spacer stays last.
            if (target.getItemViewType() == CARD_EMPTY) return false;
            return adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            // The adapter reloads every card for the new period, which also brings the swiped
            // card back.
            adapter.onItemSwiped(viewHolder.getAdapterPosition(), direction);
        }
    }
}
