/*
 * Displays a record's photos one at a time, stepped with previous and next buttons. onCreate turns
 * the "photos" extra into a list of trimmed, non-empty names and shows the first one. showPhoto
 * clamps the asked position, stores it in index, updates the counter and the buttons, and loads
 * the file with Picasso, or a placeholder when there are no names or the file is missing. index is
 * the only state the two buttons share.
 */
package mic.app.gastosdiarios.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.FileManager;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Shows the photos of one record. The extra "photos" holds the record's "picture" column, the
 * photo file names joined by Function.listToString; the files live in the app's images folder.
 * The previous and next buttons step through them.
 */
public class ActivityShowPhotos extends AppCompatActivity {

    private Function func;
    private FileManager fileManager;
    /**
     * Starts empty, so a missing extra leads to the no-photos state.
     */
    private List<String> photos = new ArrayList<>();
    /**
     * Position of the photo on screen, always kept within the list by showPhoto.
     */
    private int index = 0;

    private PhotoView photoView;
    private TextView textTitle;
    private ImageButton buttonPrevious;
    private ImageButton buttonNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_photos);

        func = new Function(this);
        fileManager = new FileManager(this, this);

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
        photoView = findViewById(R.id.photoView);
        buttonPrevious = theme.setImageButton(R.id.buttonPrevious);
        buttonNext = theme.setImageButton(R.id.buttonNext);

        Bundle extras = getIntent().getExtras();
        // No extras or no such key gives an empty string, which leaves the list empty.
        String strPhotos = (extras != null) ? extras.getString("photos", "") : "";
        if (strPhotos != null && !strPhotos.isEmpty()) {
            for (String name : func.stringToList(strPhotos)) {
                // Blank names are dropped and the rest trimmed, so the counter and the file lookup
                // see only real names.
                if (!name.trim().isEmpty()) photos.add(name.trim());
            }
        }

        buttonPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps past an end are clamped in showPhoto, even though the buttons are hidden
                // there.
                showPhoto(index - 1);
            }
        });
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhoto(index + 1);
            }
        });

        showPhoto(0);
    }

    private void showPhoto(int position) {
        // With no names the counter shows a message, both buttons hide and the placeholder is
        // shown.
        if (photos.isEmpty()) {
            textTitle.setText(R.string.show_photos_none);
            buttonPrevious.setVisibility(View.INVISIBLE);
            buttonNext.setVisibility(View.INVISIBLE);
            Picasso.with(this).load(R.drawable.image_not_found).into(photoView);
            return;
        }
        // Clamps to the list: with 3 photos, -1 becomes 0 and 3 becomes 2.
        index = Math.max(0, Math.min(photos.size() - 1, position));
        // One-based for the user, e.g. index 1 of 3 shows "2 / 3".
        textTitle.setText((index + 1) + " / " + photos.size());
        // INVISIBLE keeps the buttons' space, so the layout does not shift at the first and last
        // photo.
        buttonPrevious.setVisibility(index > 0 ? View.VISIBLE : View.INVISIBLE);
        buttonNext.setVisibility(index < photos.size() - 1 ? View.VISIBLE : View.INVISIBLE);

        // Looks up the named photo in the app's "images" folder.
        File file = fileManager.getFileJPG(photos.get(index), "images");
        if (file.exists()) {
            // The photo keeps its EXIF orientation and is scaled to the view once it is laid out.
            Picasso.with(this).load(file).fit().centerInside()
                    .rotate(func.getRotation(file.getAbsolutePath())).into(photoView);
        } else {
            // A missing file shows the placeholder while the counter still counts it.
            Picasso.with(this).load(R.drawable.image_not_found).into(photoView);
        }
    }

    /**
     * Plays the right_* slide on the way out, for the toolbar arrow and the back key alike.
     */
    public void onBackPressed(View v) {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key takes the same path as the toolbar arrow.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed(getWindow().getDecorView().findViewById(android.R.id.content));
        }
        return false;
    }
}
