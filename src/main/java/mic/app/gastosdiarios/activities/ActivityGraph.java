/*
 * Full-screen chart screen. It removes the window title, flashes a short semi-transparent image
 * toast, then uses a new ViewGraphics as the whole content view.
 */
package mic.app.gastosdiarios.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.graphics.ViewGraphics;

/**
 * Graph
 */
public class ActivityGraph extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is set, which is why this comes
        // ahead of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Mensaje
        ImageView image = new ImageView(this);
        image.setImageResource(R.drawable.zoom_drag_pinch);
        // An alpha of 127 out of 255 shows the image at about half opacity.
        image.setAlpha(127);

        // The toast uses the image as a custom view instead of text, so no message string is
        // needed.
        Toast toast = new Toast(this);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(image);

        toast.show();

        setContentView(new ViewGraphics(this, this));
    }

    /**
     * Handles back from the hardware key. The view argument is not read.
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
