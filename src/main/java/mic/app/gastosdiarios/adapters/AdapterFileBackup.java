/*
 * Lists backup files on top of AdapterRows. A location code fixed at construction decides, for
 * every row, whether the row image shows the Dropbox logo or is hidden. getView inflates and
 * styles a row only when there is no recycled view, then fills the name, format, date and size
 * text from the ModelFileBackup at that position.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.models.ModelFileBackup;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Backup file rows: name, label, date and size. Files kept on Dropbox show its logo.
 */
public class AdapterFileBackup extends AdapterRows<ModelFileBackup> {

    /** Location code of files listed from Dropbox (as passed by GetFileListFromDropbox). */
    private static final int LOCATION_DROPBOX = 2;

    /**
     * Read only when a row is inflated. Because it never changes after construction, recycled rows
     * already have the right image.
     */
    private int location;

    /**
     * @param location where the files are kept: 0 app folder, 1 downloads folder, 2 Dropbox
     */
    public AdapterFileBackup(Context context, List<ModelFileBackup> list, int location) {
        super(context, list);
        this.location = location;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.row_file_backup, parent, false);
            Theme theme = new Theme(context, view);
            theme.setRowLayout(R.id.rowLayout);
            theme.setRowText(R.id.textFileName);
            theme.setRowTextDiscrete(R.id.textFileFormat);
            theme.setRowTextDiscrete(R.id.textFileDate);
            theme.setRowTextDiscrete(R.id.textFileSize);
            ImageView image = view.findViewById(R.id.rowImage);
            // Any code other than 2 hides the image, so codes 0 and 1 look alike. The image is set
            // at inflation rather than per bind because it depends on the adapter, not on the
            // item.
            if (location == LOCATION_DROPBOX) {
                image.setImageResource(R.drawable.dropbox);
            } else {
                image.setVisibility(View.GONE);
            }
        }

        ModelFileBackup item = list.get(position);
        ((TextView) view.findViewById(R.id.textFileName)).setText(item.getFileName());
        ((TextView) view.findViewById(R.id.textFileFormat)).setText(item.getFileFormat());
        ((TextView) view.findViewById(R.id.textFileDate)).setText(item.getFileDate());
        ((TextView) view.findViewById(R.id.textFileSize)).setText(item.getFileSize());
        return view;
    }
}
