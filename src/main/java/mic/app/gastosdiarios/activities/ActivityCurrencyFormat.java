/*
 * Shows FragmentCurrencyFormat under a themed toolbar with a navigation icon. The toolbar's add
 * button is published through the static actionButtonAdd for other code to reach. The navigation
 * icon and the hardware back key both leave with the right-slide exit animation.
 */
package mic.app.gastosdiarios.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.fragments.FragmentCurrencyFormat;
import mic.app.gastosdiarios.utils.Theme;

public class ActivityCurrencyFormat extends AppCompatActivity {

    /**
     * Static so it can be reached without a reference to this activity. It is reassigned on every
     * onCreate and cleared in onDestroy, so a finished activity is not kept in memory.
     */
    public static ImageButton actionButtonAdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_currency_format);

        Theme theme = new Theme(this, findViewById(android.R.id.content));
        theme.setLayoutMain(R.id.layoutMain);
        Toolbar toolbar = theme.setToolbar(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is set on the Toolbar itself, and the action bar's own title is switched off
        // below.
        toolbar.setTitle(R.string.dialog_currency_format);
        toolbar.setNavigationIcon(theme.getNavigationIcon());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed(v);
            }
        });

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // Assigned before the fragment transaction is committed. The commit runs later, so the
        // field is set by the time the fragment's views exist.
        actionButtonAdd = theme.setActionButton(R.id.actionButtonAdd);

        //Establecer fragmento inicial.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameContainer, new FragmentCurrencyFormat())
                .commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        // Cleared after super.onDestroy, so any code reading the field after this sees null.
        super.onDestroy();
        actionButtonAdd = null;
    }

    /**
     * Shared by the toolbar navigation click and the back key. The view argument is not read.
     */
    public void onBackPressed(View v) {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Routes back through onBackPressed(View) for the animation. The method returns false for
        // every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed(getWindow().getDecorView().findViewById(android.R.id.content));
        }
        return false;
    }
}
