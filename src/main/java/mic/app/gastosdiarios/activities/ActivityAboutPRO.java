/*
 * Hosts a single FragmentAboutPRO inside the themed layout. The hardware back key and the
 * view-based back handler leave the same way, with the right-slide exit animation.
 */
package mic.app.gastosdiarios.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.fragments.FragmentAboutPRO;
import mic.app.gastosdiarios.utils.Theme;

public class ActivityAboutPRO extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_pro);

        // findViewById(android.R.id.content) only returns the inflated layout after
        // setContentView, so this line has to stay below it.
        new Theme(this, findViewById(android.R.id.content)).setLayoutMain(R.id.layoutMain);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameContainer, new FragmentAboutPRO())
                .commitAllowingStateLoss();
    }

    /**
     * Takes a View so it can be bound as a click handler; the argument is never read. The
     * animation override runs after the default back handling.
     */
    public void onBackPressed(View v) {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses go through onBackPressed(View) so the exit animation is applied. The method
        // returns false for every key, including back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed(getWindow().getDecorView().findViewById(android.R.id.content));
        }
        return false;
    }
}
