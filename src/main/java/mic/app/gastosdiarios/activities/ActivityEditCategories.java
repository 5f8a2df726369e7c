/*
 * Lets the user pick, add or delete the categories of one account and one sign, and passes the
 * result back to the add forms through shared preferences. onCreate reads the sign and the tab
 * flag, builds the toolbar, tabs, account spinner, icon picker and list, and then loads the list
 * once through updateList. The fields sign and account are the shared state that every query,
 * insert, delete and hand-back uses, so the tab and spinner listeners change them first and then
 * reload. listCategories must stay the list the adapter shows, because the click and long-click
 * handlers index it by position.
 */
package mic.app.gastosdiarios.activities;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterCategoriesSelection;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.models.ModelCategories;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.IconFactory;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Lists, adds and deletes the categories of one account and sign. The sign comes from the pref
 * "fragment_categories_list" (0 income, 1 expense); "hide_tab_layout" hides the income/expense
 * tabs when the caller fixed the sign. A tapped category is handed back to the add forms through
 * the prefs "new_category" and "icon_category" (drawable id) and the screen closes; a new category
 * is handed back the same way. Deleting a category hands back "delete_category" so a form that
 * showed it clears its selector.
 */
public class ActivityEditCategories extends AppCompatActivity {

    /**
     * Values of the pref "fragment_categories_list" and also tab positions: the income tab is
     * added first, so position 0 matches CATEGORIES_FOR_INCOME.
     */
    private static final int CATEGORIES_FOR_INCOME = 0;
    private static final int CATEGORIES_FOR_EXPENSE = 1;
    /**
     * Number of category icons; iconNumber cycles through 1 to ICONS.
     */
    private static final int ICONS = 12;

    private Function func;
    private SharedPreferences preferences;
    private Database database;
    private CustomDialog dialog;
    private IconFactory iconFactory;

    private String sign;
    private String account;
    /**
     * Starts on the tenth icon; each tap of imageIcon keeps it within 1 to ICONS.
     */
    private int iconNumber = 10;
    /**
     * Replaced on every updateList together with a new adapter, so a position from the list
     * listeners always indexes the rows on screen.
     */
    private List<ModelCategories> listCategories;

    private TextView textTitle;
    private ListView listView;
    private EditText editCategory;
    private ImageView imageIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_categories);

        func = new Function(this);
        preferences = func.getSharedPreferences();
        database = new Database(this);
        dialog = new CustomDialog(this, this);
        iconFactory = new IconFactory(this);

        // With no stored value the screen opens on the expense list.
        int list = preferences.getInt("fragment_categories_list", CATEGORIES_FOR_EXPENSE);
        sign = (list == CATEGORIES_FOR_INCOME) ? "+" : "-";
        boolean hideTabs = preferences.getBoolean("hide_tab_layout", false);
        // One-shot: the next caller that does not fix the sign gets the tabs.
        preferences.edit().putBoolean("hide_tab_layout", false).apply();

        Theme theme = new Theme(this, findViewById(android.R.id.content));
        theme.setLayoutMain(R.id.layoutMain);
        Toolbar toolbar = theme.setToolbar(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(theme.getNavigationIcon());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed(v);
            }
        });
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        textTitle = findViewById(R.id.textTitle);

        TabLayout tabLayout = theme.setTabLayout(R.id.tabLayout);
        // The second argument selects the tab, so exactly one of the two starts selected, the one
        // that matches sign.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.income), sign.equals("+"));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.expense), sign.equals("-"));
        tabLayout.setVisibility(hideTabs ? View.GONE : View.VISIBLE);
        // The listener is added after the tabs, so the initial selection does not reload; the list
        // is loaded once at the end of onCreate.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 is the income tab and 1 the expense tab, the same values as the pref.
                sign = (tab.getPosition() == CATEGORIES_FOR_INCOME) ? "+" : "-";
                updateList();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Sets account, which updateList at the end of onCreate needs for its query.
        setAccountSpinner((Spinner) findViewById(R.id.spinnerAccount));

        imageIcon = findViewById(R.id.imageIcon);
        editCategory = theme.setEditText(R.id.editCategory);
        Button buttonAdd = theme.setButton(R.id.buttonAdd);
        listView = theme.setListView(R.id.listCategories);

        // Each tap shows the next category icon.
        imageIcon.setImageResource(iconFactory.getCategoryResource(getIconName()));
        imageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps from the last icon to the first: from 12, 12 % 12 + 1 = 1; from 10 it
                // moves to 11.
                iconNumber = iconNumber % ICONS + 1;
                imageIcon.setImageResource(iconFactory.getCategoryResource(getIconName()));
            }
        });

        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCategory();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes listCategories, the same list that updateList gave the adapter.
                ModelCategories category = listCategories.get(position);
                // The prefs are written before the screen closes, so the form finds them when it
                // resumes.
                handBack(category.getCategory(), category.getResource());
                finishScreen();
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so the item click, which would hand back
                // and close the screen, does not also fire.
                confirmDelete(listCategories.get(position).getCategory());
                return true;
            }
        });

        updateList();
    }

    /**
     * Accounts to choose from; the extra "account" or else the selected account comes first.
     */
    private void setAccountSpinner(Spinner spinner) {
        // Order of choice: the "account" extra, then the first selected account, then the first
        // listed account, then the cash label.
        final List<String> accounts = database.getListAccounts();
        account = getIntent().getStringExtra("account");
        if (account == null) account = database.getFirstSelectedAccount();
        // Also catches a null from both sources, since the list's contains() is false for it; the
        // fallback is the first account or, with no accounts, the cash label.
        if (!accounts.contains(account)) {
            account = accounts.isEmpty() ? func.getstr(R.string.cash) : accounts.get(0);
        }
        // With no accounts the spinner still shows the one fallback name.
        if (accounts.isEmpty()) accounts.add(account);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, accounts);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // indexOf cannot return -1 here: every branch above leaves account inside the list.
        spinner.setSelection(accounts.indexOf(account));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner also reports the selection set above once it is laid out; this check
                // skips a reload when the account did not change.
                if (!accounts.get(position).equals(account)) {
                    account = accounts.get(position);
                    updateList();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private String getIconName() {
        // The same name is stored in the icon column by addCategory and resolved to a drawable by
        // IconFactory for the picker and the hand-back.
        return "cat_symbol_" + func.doubleDigit(iconNumber);
    }

    private void updateList() {
        // The title follows sign, so it changes with the tabs.
        textTitle.setText(sign.equals("+") ? R.string.categories_title_income : R.string.categories_title_expense);
        // Rows are filtered by sign and account, the same pair the insert and delete use.
        listCategories = database.getListRowCategories("", sign, account, false);
        // A new adapter is set because listCategories is a new list; notifying the old adapter
        // would keep showing the old rows.
        listView.setAdapter(new AdapterCategoriesSelection(this, func.isTablet(), listCategories));
    }

    private void addCategory() {
        // Trimmed, so a name of only spaces is rejected as empty.
        String name = editCategory.getText().toString().trim();
        if (name.isEmpty()) {
            func.toast(R.string.categories_name_empty);
            return;
        }
        SQLiteDatabase db = database.getSQLiteDatabase();
        String[] args = new String[]{name, sign, account};
        // The duplicate check is per name, sign and account, so the same name may exist under the
        // other sign or another account.
        if (DatabaseUtils.queryNumEntries(db, "table_categories", "category=? AND sign=? AND account=?", args) > 0) {
            func.toast(R.string.categories_exists);
            return;
        }
        ContentValues values = new ContentValues();
        values.put("category", name);
        values.put("sign", sign);
        values.put("account", account);
        // Stores the icon shown in the picker at the moment Add is pressed.
        values.put("icon", getIconName());
        db.insert("table_categories", null, values);

        // The new category becomes the form's selection.
        handBack(name, iconFactory.getCategoryResource(getIconName()));
        // Cleared so the next add starts empty; the chosen icon stays.
        editCategory.setText("");
        func.toast(R.string.message_toast_01);
        // Reloads so the new row appears in the list.
        updateList();
    }

    /**
     * name is final so the Yes handler can use it; sign and account are read when Yes is pressed.
     */
    private void confirmDelete(final String name) {
        final Dialog confirm = dialog.buildDialog(R.layout.dialog_confirm, true);
        TextView textBody = dialog.setTextDialog(R.id.textBody);
        Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);
        textBody.setText(func.getstr(R.string.categories_delete_question) + "\n" + name);
        buttonOk.setText(R.string.button_yes);
        buttonCancel.setText(R.string.button_no);

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes by name, sign and account, the same key the duplicate check in
                // addCategory uses, so only this list's row goes.
                database.getSQLiteDatabase().delete("table_categories", "category=? AND sign=? AND account=?",
                        new String[]{name, sign, account});
                // The form of this list may be showing the deleted category.
                preferences.edit().putString("new_category", "delete_category").putInt("fragment_categories_list", getList()).apply();
                confirm.dismiss();
                func.toast(R.string.message_toast_02);
                // Reloads the list, which replaces listCategories before any further click can
                // index it.
                updateList();
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm.dismiss();
            }
        });
    }

    /**
     * Read by FragmentAddExpense / FragmentAddIncome in onResume, each for its own list.
     */
    private void handBack(String category, int icon) {
        // One apply writes the name, the drawable id and the list together, so a reader sees a
        // matching set.
        preferences.edit().putString("new_category", category).putInt("icon_category", icon)
                .putInt("fragment_categories_list", getList()).apply();
    }

    /** The list shown, which tells the add forms whose category is handed back. */
    private int getList() {
        return sign.equals("+") ? CATEGORIES_FOR_INCOME : CATEGORIES_FOR_EXPENSE;
    }

    private void finishScreen() {
        // The transition is set right after finish so it applies to this screen's exit.
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    /**
     * Shared by the toolbar arrow and onKeyDown; the view is not used, and the right_* slide is
     * played on the way out.
     */
    public void onBackPressed(View v) {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key takes the same path as the toolbar arrow, so both play the same slide.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed(getWindow().getDecorView().findViewById(android.R.id.content));
        }
        return false;
    }
}
