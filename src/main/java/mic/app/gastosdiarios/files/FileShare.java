package mic.app.gastosdiarios.files;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

import mic.app.gastosdiarios.models.ModelExport;
import mic.app.gastosdiarios.utils.Function;

/**
 * Writes exported tables to a spreadsheet-readable file in the app folder and shares it.
 */
public class FileShare {

    private static final String TAG = "FILE_SHARE";
    private static final String FILE_PROJECTIONS = "projections.csv";
    private static final String[] HEADER_PROJECTIONS = {"No.", "Date", "Amount", "Subtotal"};

    private Context context;
    private Activity activity;
    private Function func;

    public FileShare(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        func = new Function(context);
    }

    /**
     * Writes the projection rows (count, date, amount, subtotal) as CSV to
     * "<app folder>/projections.csv" and offers it to the apps that accept a file. listExport
     * holds the same rows as typed values; the CSV is written from the text rows.
     */
    public void setFileExcelFromProjections(List<String[]> listCSV, List<ModelExport> listExport) {
        File file = new File(func.createAppDirectory(), FILE_PROJECTIONS);
        try {
            Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            writeRow(writer, HEADER_PROJECTIONS);
            for (String[] row : listCSV) writeRow(writer, row);
            writer.close();
        } catch (IOException e) {
            Log.e(TAG, "Cannot write " + file.getAbsolutePath() + ": " + e.getMessage());
            return;
        }
        shareFile(file, "text/csv");
    }

    /**
     * One CSV line; a field holding a comma, quote or line break is quoted.
     */
    private void writeRow(Writer writer, String[] row) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < row.length; i++) {
            String field = row[i] == null ? "" : row[i];
            if (field.contains(",") || field.contains("\"") || field.contains("\n") || field.contains("\r")) {
                field = "\"" + field.replace("\"", "\"\"") + "\"";
            }
            if (i > 0) line.append(',');
            line.append(field);
        }
        writer.write(line.append("\r\n").toString());
    }

    /**
     * ACTION_SEND with a chooser; from Android 7 the file goes through the app's FileProvider.
     */
    private void shareFile(File file, String type) {
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file)
                : Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_SUBJECT, file.getName());
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, file.getName()));
    }
}
