/*
 * Keeps the stored preferences, the currency list and the on-screen summary in step. Each change
 * writes a preference first and then rebuilds what depends on it: updateList reloads the table
 * rows, and showCurrent reformats the example from a fresh Currency. listCurrencies is the list
 * the adapter was built from, so a tapped position maps straight to its ISO code.
 */
package mic.app.gastosdiarios.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityCurrencyFormat;
import mic.app.gastosdiarios.adapters.AdapterCurrencies;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.models.ModelCurrency;
import mic.app.gastosdiarios.utils.AddNewCurrencies;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Hosted by ActivityCurrencyFormat: the app currency is chosen from the currencies table and a
 * switch shows or hides its symbol. Both are stored in the preferences utils.Currency reads
 * ("currency_iso_code", "currency_hidden"). The host's add button looks for currencies that the
 * table does not hold yet.
 */
public class FragmentCurrencyFormat extends Fragment {

    private static final String KEY_ISO_CODE = "currency_iso_code";
    private static final String KEY_HIDDEN = "currency_hidden";
    /**
     * Sample amount passed to Currency.format for the preview text.
     */
    private static final double EXAMPLE_AMOUNT = 1234.56;

    private Context context;
    private SharedPreferences preferences;
    private Database database;
    private List<ModelCurrency> listCurrencies;

    private TextView textCurrency;
    private TextView textExample;
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_currency_format, container, false);
        context = getActivity();
        preferences = new Function(context).getSharedPreferences();
        database = new Database(context);

        Theme theme = new Theme(context, rootView);
        textCurrency = theme.setTextView(R.id.textCurrency);
        textExample = theme.setTextView(R.id.textExample);
        Switch switchSymbol = theme.setSwitch(R.id.switchShowSymbol);
        listView = theme.setListView(R.id.listCurrencies);

        // The switch shows the opposite of the stored flag: checked means the symbol is shown. A
        // missing key (false, not hidden) starts it checked, and the listener stores the negation
        // back.
        switchSymbol.setChecked(!preferences.getBoolean(KEY_HIDDEN, false));
        switchSymbol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.edit().putBoolean(KEY_HIDDEN, !isChecked).apply();
                showCurrent();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The choice is stored before updateList runs, because updateList reads the ISO
                // code back through Currency rather than from the tapped row.
                preferences.edit().putString(KEY_ISO_CODE, listCurrencies.get(position).getIsoCode()).apply();
                updateList();
            }
        });

        // The add button belongs to the host and is static there; when it is null, no add action
        // is wired.
        if (ActivityCurrencyFormat.actionButtonAdd != null) {
            ActivityCurrencyFormat.actionButtonAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AddNewCurrencies(context);
                    // Reloads the list from the table after AddNewCurrencies has run.
                    updateList();
                }
            });
        }

        updateList();
        return rootView;
    }

    private void updateList() {
        String isoCode = new Currency(context).getIsoCode();
        // listCurrencies is replaced before the adapter is made from it, so click positions and
        // rows stay aligned.
        listCurrencies = database.getListRowCurrencies(isoCode);
        listView.setAdapter(new AdapterCurrencies(context, listCurrencies));
        // Scrolls to the row of the current ISO code; if no row matches, the list keeps its
        // default position.
        for (int i = 0; i < listCurrencies.size(); i++) {
            if (listCurrencies.get(i).getIsoCode().equals(isoCode)) {
                listView.setSelection(i);
                break;
            }
        }
        showCurrent();
    }

    /**
     * A new Currency reads the stored settings, so the example shows what the app will show.
     */
    private void showCurrent() {
        Currency currency = new Currency(context);
        textCurrency.setText(context.getString(R.string.currency_used) + " " + currency.getIsoCode());
        textExample.setText(currency.format(EXAMPLE_AMOUNT));
    }
}
