/*
 * Robolectric tests of the projections screen reached through the drawer, covering several
 * behaviours. Averages are computed from seeded movements for each period choice, and the list
 * projects the periods needed to reach a target. The graph activity draws that list, and a CSV
 * export shares it. Values typed into income, expense and target are submitted with ActivityMain's
 * shared save button. Results are read from the listTrends adapter as ModelProjections and from
 * the default SharedPreferences, which also carry the values between openings of the screen.
 * seed() writes a fixed data set whose span per period is known, so each expected average is a
 * plain division.
 */
package mic.app.gastosdiarios;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import mic.app.gastosdiarios.activities.ActivityGraph;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.graphics.ViewGraphics;
import mic.app.gastosdiarios.models.ModelProjections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 6: FragmentProjections (J22), its graph (J23) and its export (J24).
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectionsTest {

    /**
     * Index of the projections entry in the drawer ListView.
     */
    private static final int DRAWER_PROJECTIONS = 3;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The store where the screen keeps its option, income, target and period name, and where the
     * graph title and type are set before the graph starts.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private ActivityMain activity;

    // ------------------------------------------------------------------ jobs

    @Test
    public void periodChoiceComputesAveragesAndListsThePeriodsToTheTarget() {
        seed();
        open();
        // 5040 income over 9 distinct dates gives 560.00.
        assertEquals("560.00", text(R.id.editIncome)); // daily, computed on opening
        // Hidden until a projection list exists.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.buttonGraph).getVisibility());

        // Position 3 of the period list is Monthly.
        choosePeriod(3); // monthly: 5040 and 2520 over 6 months

        assertEquals("Monthly", text(R.id.spinnerAverage));
        assertEquals("840.00", text(R.id.editIncome));
        assertEquals("420.00", text(R.id.editExpense));
        List<ModelProjections> rows = rows();
        assertEquals(12, rows.size()); // 5000 / 420 = 11, plus one
        // Each row shows the target split over the row count: 5000 / 12 = 416.67.
        assertEquals("416.67", rows.get(0).getAmount());
        // The last subtotal reaches the target exactly.
        assertEquals("5000.00", rows.get(11).getSubtotal());
        Calendar next = Calendar.getInstance();
        next.set(Calendar.DAY_OF_MONTH, 1);
        next.add(Calendar.MONTH, 1);
        // substring(3) drops the dd/ part, so only the month and year of the first row are
        // compared with next month.
        assertEquals(new SimpleDateFormat("MM/yyyy", Locale.US).format(next.getTime()), rows.get(0).getDate().substring(3));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonGraph).getVisibility());
        assertEquals(3, prefs.getInt("projections_option", -1));
        assertEquals("840.00", prefs.getString("projections_income", ""));
        assertEquals("5000.00", prefs.getString("projections_target", ""));
    }

    @Test
    public void graphDrawsTheDatesAndSubtotals() {
        open();
        // Daily by default: 300 - 100 = 200 per period, and 500 / 200 = 2.5 rounds down to 2, plus
        // one, gives 3 rows.
        typeAndSave("300", "100", "500");
        activity.findViewById(R.id.buttonGraph).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityGraph.class.getName(), intent.getComponent().getClassName());
        // The title and type reach the graph through preferences, set before the intent starts.
        assertEquals(app.getString(R.string.title_projections), prefs.getString("title_graph", ""));
        assertEquals("projections", prefs.getString("type_graph", ""));

        // Builds the graph activity from the captured intent, as the system would.
        ActivityGraph graph = Robolectric.buildActivity(ActivityGraph.class, intent).setup().get();
        // The first child of the content frame is the graph view.
        View view = ((ViewGroup) graph.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(view instanceof ViewGraphics);
        // Measuring and laying out at a fixed size gives the view dimensions to draw with.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // The shadow of the bitmap canvas records each drawText and drawRect call made during
        // draw().
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) texts.add(drawn.getDrawnTextEvent(i).text);
        assertTrue(texts.toString(), texts.contains("Projections"));
        // Every projected date appears as drawn text.
        for (ModelProjections row : rows()) assertTrue(texts.toString(), texts.contains(row.getDate()));
        assertEquals(3, drawn.getRectPaintHistoryCount()); // one bar per period
    }

    @Test
    public void exportWritesTheCsvAndSharesIt() throws Exception {
        // Grants the storage permission to the application before the export runs.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open();
        typeAndSave("300", "100", "500");
        List<ModelProjections> rows = rows();

        activity.findViewById(R.id.buttonExport).performClick();

        // The export writes into the app folder under external storage.
        File file = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_folder) + "/projections.csv");
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        // A header and one line per row, three rows in all.
        assertEquals(4, lines.size());
        assertEquals("No.,Date,Amount,Subtotal", lines.get(0));
        // Each amount is 500 / 3 = 166.67, and the subtotal grows by that amount each row.
        assertEquals("1," + rows.get(0).getDate() + ",166.67,166.67", lines.get(1));
        // The third subtotal lands on the 500.00 target.
        assertEquals("3," + rows.get(2).getDate() + ",166.67,500.00", lines.get(3));
        // The share opens as a chooser that wraps an ACTION_SEND intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/csv", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream points at the exported file.
        assertTrue(uri.toString(), uri.toString().endsWith("projections.csv"));
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void eachPeriodDividesByItsOwnCountAndListsValidDates() throws Exception {
        seed();
        open();
        // daily 9 dates, weekly 8 weeks, fortnightly 7, monthly 6 months, every two months 6/2,
        // quarterly 6/3 (mended slip: not 6/4), every six months 6/6, annual 2 years
        String[] names = {"Daily", "Weekly", "Fortnightly", "Monthly", "Every two months", "Quarterly",
                "Every six months", "Annual"};
        // Divisor for each period position, from the seeded spans in the comment above.
        int[] divisors = {9, 8, 7, 6, 3, 2, 1, 2};
        SimpleDateFormat strict = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        // Non-lenient, so parse rejects a date such as 31/02 instead of rolling it over.
        strict.setLenient(false);
        for (int period = 0; period < 8; period++) {
            choosePeriod(period);
            assertEquals(names[period], text(R.id.spinnerAverage));
            // For example, weekly gives 5040 / 8 = 630.00.
            assertEquals(names[period], String.format(Locale.US, "%.2f", 5040.0 / divisors[period]), text(R.id.editIncome));
            assertEquals(names[period], String.format(Locale.US, "%.2f", 2520.0 / divisors[period]), text(R.id.editExpense));
            // The chosen index and the period name are both stored.
            assertEquals(period, prefs.getInt("projections_option", -1));
            assertEquals(names[period], prefs.getString("projections_average", ""));
            String previous = null;
            for (ModelProjections row : rows()) {
                // a real day of the calendar, later than the row before
                String date = strict.format(strict.parse(row.getDate()));
                assertEquals(names[period], row.getDate(), date);
                // Each date must be strictly later than the one before it.
                if (previous != null) assertTrue(names[period] + " " + date, strict.parse(date).after(strict.parse(previous)));
                previous = date;
            }
        }

        // a 7th month: 3.5 two-month and 7/6 six-month periods, not 3 and 1
        new Database(app).writeMovement(0, app.getString(R.string.cash), "Food", "0", "-", "", "15/02/2023", "10:00:00", "", true, false);
        // A zero expense on 15/02/2023 adds a seventh month without changing any sum.
        choosePeriod(4);
        // Every two months: 5040 / 3.5 = 1440.00.
        assertEquals("1440.00", text(R.id.editIncome));
        choosePeriod(6);
        // Every six months: 5040 / (7/6) = 4320.00, and 2520 / (7/6) = 2160.00.
        assertEquals("4320.00", text(R.id.editIncome));
        assertEquals("2160.00", text(R.id.editExpense));
    }

    @Test
    public void saveButtonChecksTheTypedValuesAndKeepsThem() {
        open();
        typeAndSave("300", "100", "500");
        // Same 3 rows as 200 per period towards 500.
        assertEquals(3, rows().size());

        // a typed target of 0 is refused, the stored one stays (mended slip)
        typeAndSave("300", "100", "0");
        // A zero target is refused with a toast.
        assertTrue(ShadowToast.showedToast(app.getString(R.string.message_toast_13)));
        // The last accepted target, 500.00, is kept.
        assertEquals("500.00", prefs.getString("projections_target", ""));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.buttonExport).getVisibility());

        // income not above expense: attention, nothing to list
        ShadowToast.reset();
        // Equal income and expense leave nothing to save per period.
        typeAndSave("100", "100", "500");
        assertEquals(app.getString(R.string.message_attention_28), dialogText());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.message_attention_23)));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.buttonGraph).getVisibility());

        // a thousand periods or more: information, nothing to list
        typeAndSave("101", "100", "999");
        assertEquals(app.getString(R.string.message_information_06), dialogText());
        assertEquals(0, rows().size());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.buttonGraph).getVisibility());

        // 250 - 50 = 200, and 1000 / 200 = 5, plus one, gives 6 rows.
        typeAndSave("250", "50", "1000");
        assertEquals(6, rows().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonGraph).getVisibility());

        // the values come back when the screen is opened again
        activity.changeFragment(0);
        idle();
        clickItem((ListView) activity.findViewById(R.id.listDrawer), DRAWER_PROJECTIONS);
        idle();
        assertEquals("250.00", text(R.id.editIncome));
        assertEquals("50.00", text(R.id.editExpense));
        assertEquals("1000.00", text(R.id.editTarget));
        assertEquals("Daily", text(R.id.spinnerAverage));
    }

    // ------------------------------------------------------------------ helpers

    /** Income 5040 and expense 2520 over 9 dates, 8 weeks, 7 fortnights, 6 months and 2 years. */
    private void seed() {
        // Income is 5000 + 40 = 5040; expense is 2500 + 10 + 4 × 2 = 2520.
        Database db = new Database(app);
        String cash = app.getString(R.string.cash);
        String[][] records = {{"02/01/2023", "+", "5000"}, {"03/01/2023", "-", "2500"},
                {"10/01/2023", "+", "40"}, {"20/01/2023", "-", "10"}, {"15/04/2023", "-", "2"},
                {"15/07/2023", "-", "2"}, {"15/10/2023", "-", "2"}, {"15/12/2023", "-", "2"},
                {"15/01/2024", "-", "2"}};
        for (String[] r : records) {
            // Every record goes to cash and Food at the same time of day, so only dates, signs and
            // amounts vary.
            db.writeMovement(0, cash, "Food", r[2], r[1], "", r[0], "10:00:00", "", true, false);
        }
    }

    private void open() {
        activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        idle();
        // Opening the screen makes ActivityMain's static save button visible; typeAndSave clicks
        // it.
        clickItem((ListView) activity.findViewById(R.id.listDrawer), DRAWER_PROJECTIONS);
        idle();
        assertTrue(ActivityMain.actionButtonSave.getVisibility() == View.VISIBLE);
    }

    private void choosePeriod(int position) {
        activity.findViewById(R.id.spinnerAverage).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Clicks the entry at that position in the period dialog's list.
        clickItem((ListView) dialog.findViewById(R.id.listView), position);
        idle();
        // Selecting a period closes the dialog.
        assertFalse(dialog.isShowing());
    }

    private void typeAndSave(String income, String expense, String target) {
        ((EditText) activity.findViewById(R.id.editIncome)).setText(income);
        ((EditText) activity.findViewById(R.id.editExpense)).setText(expense);
        ((EditText) activity.findViewById(R.id.editTarget)).setText(target);
        // Save reads all three fields at once, so they are filled first.
        ActivityMain.actionButtonSave.performClick();
        idle();
    }

    private List<ModelProjections> rows() {
        ListView list = (ListView) activity.findViewById(R.id.listTrends);
        List<ModelProjections> rows = new ArrayList<>();
        // Before any projection the list has no adapter, and the method then returns an empty
        // list.
        if (list.getAdapter() == null) return rows;
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add((ModelProjections) list.getAdapter().getItem(i));
        return rows;
    }

    private String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(R.id.textLine1)).getText().toString();
        // Dismissed after reading so it does not stay open over the next steps.
        dialog.dismiss();
        return text;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void clickItem(ListView lv, int position) {
        // Builds the row through the adapter and fires the item click with its position and id.
        View row = lv.getAdapter().getView(position, null, lv);
        lv.performItemClick(row, position, lv.getAdapter().getItemId(position));
    }

    private static void idle() {
        // Runs the tasks already due on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
