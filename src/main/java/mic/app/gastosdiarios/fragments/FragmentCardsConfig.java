/*
 * Builds a styled list whose adapter is given the database, a Function and the main activity's
 * static icon factory. It also logs the screen to analytics each time the fragment resumes.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.adapters.AdapterCardsConfig;
import mic.app.gastosdiarios.analytics.SetAnalytics;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Cards configuration: every home card with a switch that shows or hides it on the home screen
 * (table_cardviews.show, written by AdapterCardsConfig).
 */
public class FragmentCardsConfig extends Fragment {

    private Activity activity;
    private Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only the activity is kept here; the context field is set from the container in
        // onCreateView, which runs before onResume uses it.
        activity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so each return to the screen is logged again.
        new SetAnalytics(context, activity, getClass().getSimpleName());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cards_config, container, false);
        context = container.getContext();
        Theme theme = new Theme(context, view);
        theme.setLayoutMain(R.id.layoutMain);

        RecyclerView recyclerView = theme.setRecyclerView(R.id.recyclerView);
        // ActivityMain.iconFactory is a static field, read once when the view is created.
        recyclerView.setAdapter(new AdapterCardsConfig(context, new Database(context), new Function(context),
                ActivityMain.iconFactory));
        return view;
    }
}
