/*
 * Drives the add-records screen under Robolectric to check its rejection rules: each bad input
 * must raise one specific toast or dialog message and leave table_movements empty. The tests reach
 * the screen only through the helpers of AddRecordsBase. open picks the starting tab through the
 * pager_index preference, choose and edit fill a form, and save presses the save button. Results
 * are read back from the latest toast, the latest dialog, preferences and the movements table. The
 * two private helpers tell the converter and the rate prompt apart by a view that only each of
 * them contains.
 */
package mic.app.gastosdiarios;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import mic.app.gastosdiarios.activities.ActivityAddRecords;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.fragments.FragmentAddExpense;
import mic.app.gastosdiarios.fragments.FragmentAddIncome;
import mic.app.gastosdiarios.fragments.FragmentTransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static mic.app.gastosdiarios.activities.ActivityAddRecords.FRAGMENT_ADD_EXPENSE;
import static mic.app.gastosdiarios.activities.ActivityAddRecords.FRAGMENT_ADD_INCOME;
import static mic.app.gastosdiarios.activities.ActivityAddRecords.FRAGMENT_TRANSFER;
import static org.robolectric.Shadows.shadowOf;

/** The checks, branches and mended slips of the add-records screen. */
@RunWith(RobolectricTestRunner.class)
public class AddRecordsRulesTest extends AddRecordsBase {

    /**
     * Runs the income and expense tabs through the same ladder of checks. An empty or zero amount
     * gets one message, a positive amount with no category another, and a malformed number such as
     * 1.2.3 gets a dialog message. The dialog is dismissed each round so the next tab starts
     * without it.
     */
    @Test
    public void incomeAndExpenseChecksShowTheirMessageAndSaveNothing() {
        ActivityAddRecords activity = open(FRAGMENT_ADD_INCOME);
        for (int tab : new int[]{FRAGMENT_ADD_INCOME, FRAGMENT_ADD_EXPENSE}) {
            ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(tab).select();
            idle();
            // Selecting a tab must also store it, which is what lets open return to the same tab
            // later.
            assertEquals(tab, prefs().getInt("pager_index", -1));
            // Index 0 is taken as the income form, so this line relies on FRAGMENT_ADD_INCOME
            // being 0.
            Fragment form = tab == 0 ? fragment(FragmentAddIncome.class) : fragment(FragmentAddExpense.class);
            assertToast(form, "", R.string.message_attention_01);
            assertToast(form, "0", R.string.message_attention_01);
            assertToast(form, "5", R.string.message_attention_11);
            choose(form, R.id.spinnerCategory, tab == 0 ? "Salary" : "Food");
            // The category is chosen first so that the number format is the only check left to
            // fail.
            edit(form, R.id.editAmount).setText("1.2.3");
            save();
            assertEquals(str(R.string.message_attention_46), latestText(R.id.textLine2));
            ShadowDialog.getLatestDialog().dismiss();
        }
        // No rejected save on either tab may have written a row.
        assertTrue(movements().isEmpty());

        // No account: a nameless account, with a category handed back by the editor.
        new Database(app).getSQLiteDatabase().execSQL("UPDATE table_accounts SET account=''");
        // Stands in for the category editor's handoff: new_category carries the chosen name and
        // fragment_categories_list is set to 0, the index the income form is checked under here.
        prefs().edit().putString("new_category", "Salary").putInt("fragment_categories_list", 0).apply();
        open(FRAGMENT_ADD_INCOME);
        Fragment income = fragment(FragmentAddIncome.class);
        // The reopened income form must show the handed-back category even though no account is
        // usable.
        assertEquals("Salary", text(income, R.id.spinnerCategory));
        // With amount and category both valid, the missing account is the only check left to fire.
        assertToast(income, "5", R.string.message_attention_24);
        assertTrue(movements().isEmpty());
    }

    /**
     * Date choices belong to each form. A date picked on the income tab must not reach the expense
     * form, and the income form must still save its own date after switching tabs.
     */
    @Test
    public void eachFormSavesTheDateItsLabelShows() {
        ActivityAddRecords activity = open(FRAGMENT_ADD_INCOME);
        Fragment income = fragment(FragmentAddIncome.class);
        // The month is zero-based, as in DatePickerDialog.updateDate, so 1 is February and 29 is
        // the leap day of 2024.
        pickDate(income, 2024, 1, 29);
        // The expense tab (and the transfer page the pager then creates) keep today.
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        tabs.getTabAt(FRAGMENT_ADD_EXPENSE).select();
        idle();
        saveForm(fragment(FragmentAddExpense.class), "Food", "1");
        tabs.getTabAt(FRAGMENT_ADD_INCOME).select();
        idle();
        saveForm(income, "Salary", "2");

        // Rows are read in _id order, so row 0 is the expense saved first with today's date and
        // row 1 is the income with the picked date.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date()),
                movements().get(0).getAsString("date"));
        assertEquals("29/02/2024", movements().get(1).getAsString("date"));
    }

    /**
     * Checks transfer validation step by step: no amount, then nothing chosen, then a source whose
     * currency differs from the unset target, then the same account on both sides, then a
     * malformed amount. A rejected transfer must never bring up the currency converter.
     */
    @Test
    public void transferChecksShowTheirMessageAndNeverOpenTheConverter() {
        addAccount("Euros", "EUR");
        open(FRAGMENT_TRANSFER);
        Fragment transfer = fragment(FragmentTransfer.class);
        assertToast(transfer, "", R.string.message_attention_01);
        assertToast(transfer, "10", R.string.message_attention_16);
        choose(transfer, R.id.spinnerSource, "Euros");
        // The target placeholder counts as the app currency: still no converter (slip S-3).
        assertToast(transfer, "10", R.string.message_attention_17);
        // converter() returns null unless the last dialog is a showing converter, so this proves
        // the placeholder target did not open one.
        assertNull(converter());
        choose(transfer, R.id.spinnerTarget, "Euros");
        assertToast(transfer, "10", R.string.message_attention_18);
        // Euros to Cash crosses currencies, yet the malformed amount must be rejected before any
        // converter opens.
        choose(transfer, R.id.spinnerTarget, "Cash");
        edit(transfer, R.id.editAmount).setText("1.2.3");
        save();
        assertNull(converter());
        assertEquals(str(R.string.message_attention_46), latestText(R.id.textLine2));
        assertTrue(movements().isEmpty());
    }

    /**
     * First checks that a denied camera permission shows its message. Then checks that photos
     * attached to a saved income are cleared and not carried into the next income.
     */
    @Test
    public void photosNeedPermissionAndLeaveWithTheSavedIncome() throws Exception {
        ActivityAddRecords activity = open(FRAGMENT_ADD_INCOME);
        Fragment income = fragment(FragmentAddIncome.class);
        click(income, R.id.imageCamera);
        // The support library packs the fragment's index into the upper bits of the request code,
        // so only the low 16 bits are compared with the fragment's own code.
        assertEquals(1003, shadowOf(activity).getLastRequestedPermission().requestCode & 0xffff);
        // Delivers the denial directly to the fragment, the way the system would answer the
        // permission dialog.
        income.onRequestPermissionsResult(1003, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(str(R.string.message_permission_camera), latestText(R.id.textLine1));
        // Drains every recorded for-result launch so that cameraPhoto later reads only the launch
        // it triggers itself.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            // Robolectric answers a request with no results, which goes on to the camera.
        }

        // Slip S-2: the photos of a saved income are not attached to the next one.
        grantStorageAndCamera();
        String photo = cameraPhoto(activity, income);
        click(income, R.id.imagePhoto01);
        // While a photo is attached, tapping its thumbnail opens a viewer that offers deletion;
        // closing it keeps the photo.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.buttonDelete));
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonClose).performClick();
        saveForm(income, "Salary", "10");
        click(income, R.id.imagePhoto01);
        // After the save, the same thumbnail must open nothing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // no photo left to show
        saveForm(income, "Salary", "20");
        // Only the first income carries the photo name; the second stores an empty picture.
        assertEquals(photo, movements().get(0).getAsString("picture"));
        assertEquals("", movements().get(1).getAsString("picture"));
    }

    /**
     * An account with no categories makes the category selector offer to create them. Confirming
     * copies the Cash categories to it. A category deleted in the editor is dropped from the form.
     */
    @Test
    public void accountWithoutCategoriesOffersToCreateThem() {
        addAccount("Bank", "USD");
        open(FRAGMENT_ADD_EXPENSE);
        Fragment expense = fragment(FragmentAddExpense.class);
        choose(expense, R.id.spinnerAccount, "Bank");
        // Bank has no categories of its own, so the tap shows the create prompt instead of a list.
        click(expense, R.id.spinnerCategory);
        assertEquals(str(R.string.message_create_categories), latestText(R.id.textBody));
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        // Confirming gives Bank the same number of category rows as Cash.
        assertEquals(count("table_categories", "account='Cash'"), count("table_categories", "account='Bank'"));
        choose(expense, R.id.spinnerCategory, "Food");

        // The editor deleted the chosen category: the form drops it on resume.
        prefs().edit().putString("new_category", "delete_category").apply();
        // Pause then resume replays the return from the editor, which is when the form reads the
        // preference.
        controller.pause().resume();
        idle();
        assertEquals(str(R.string.spinner_category), text(expense, R.id.spinnerCategory));
    }

    /**
     * Checks when the rate prompt appears, that Cancel pushes the goal further out, and that
     * ticking the box stops the prompt.
     */
    @Test
    public void ratePromptCountsSavesAndRespectsCancelAndDontShow() {
        // Starting at 19, the first save brings the count to 20, which is not yet enough to
        // prompt.
        prefs().edit().putInt("saved_expenses", 19).apply();
        open(FRAGMENT_ADD_EXPENSE);
        Fragment expense = fragment(FragmentAddExpense.class);
        saveForm(expense, "Food", "1");
        assertNull(rateDialog());
        assertEquals(20, prefs().getInt("saved_expenses", 0));
        saveForm(expense, "Food", "2");
        // The save that passes 20 shows the prompt, and Cancel raises goal_to_ask to 40.
        rateDialog().findViewById(R.id.buttonCancel).performClick();
        assertEquals(40, prefs().getInt("goal_to_ask", 0));
        saveForm(expense, "Food", "3");
        assertNull(rateDialog()); // 21 of 40

        // Jumping the count to 40 makes the next save reach the new goal.
        prefs().edit().putInt("saved_expenses", 40).apply();
        saveForm(expense, "Food", "4");
        ((CheckBox) rateDialog().findViewById(R.id.checkDontShow)).setChecked(true);
        assertFalse(prefs().getBoolean("ask_rate", true));
        // All four saves wrote their rows, whether or not the prompt appeared.
        assertEquals(4, movements().size());
    }

    private void assertToast(Fragment form, String amount, int message) {
        // Resets the toast record so that a toast from an earlier step cannot satisfy the check.
        ShadowToast.reset();
        edit(form, R.id.editAmount).setText(amount);
        save();
        assertEquals(str(message), ShadowToast.getTextOfLatestToast());
    }

    /** The converter dialog if it is the one shown last. */
    private static Dialog converter() {
        // Only the latest dialog is examined, so a converter covered by a later dialog reads as
        // null. The editTargetAmount view identifies a converter.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.editTargetAmount) != null
                ? dialog : null;
    }

    /** The rate prompt if one is showing. */
    private static Dialog rateDialog() {
        // Searches every dialog shown so far, not only the latest, because others may open after
        // the prompt. The imageHeart view identifies a prompt, and only one still showing counts.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.imageHeart) != null) return dialog;
        }
        return null;
    }
}
