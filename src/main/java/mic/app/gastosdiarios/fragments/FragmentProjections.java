/*
 * Works out how many saving periods it takes to reach a target amount and on what dates each one
 * falls. Average income and expense per period are read from preferences, or are computed from the
 * database when the stored value is 0. The main save button and the period picker both call
 * updateAverage, which builds the projection rows in fillList, shows them, and writes the inputs
 * back to preferences. The graph and export buttons reuse those same rows: the graph copies them
 * into static lists exposed by getListLabels and getListSubtotal, and export turns them into CSV
 * and export rows.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityGraph;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.adapters.AdapterProjections;
import mic.app.gastosdiarios.analytics.SetAnalytics;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.files.FileShare;
import mic.app.gastosdiarios.models.ModelExport;
import mic.app.gastosdiarios.models.ModelProjections;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

public class FragmentProjections extends Fragment {

	private static final String TAG = "INFORMATION";
	private static final int AVERAGE_DAILY = 0;
	private static final int AVERAGE_WEEKLY = 1;
	private static final int AVERAGE_BIWEEKLY = 2;
	private static final int AVERAGE_MONTHLY = 3;
	private static final int AVERAGE_BIMONTHLY = 4;
	private static final int AVERAGE_QUARTERLY = 5;
	private static final int AVERAGE_SEMIANNUAL = 6;
	private static final int AVERAGE_ANNUAL = 7;
	/**
	 * These lists are static, so every instance shares them. setLists refills them from the
	 * current rows before the graph screen is started.
	 */
	private static List<String> listCount = new ArrayList<>();
	private static List<String> listDate = new ArrayList<>();
	private static List<Double> listSubtotal = new ArrayList<>();
	private EditText editIncome;
	private EditText editExpense;
	private EditText editTarget;
	private TextView spinnerAverage;
	private ListView listProjection;
	private ImageButton buttonGraph;
    private ImageButton buttonExport;
	private Function func;
	private SharedPreferences pref;
	private CustomDialog dialog;
	private Context context;
	private Activity activity;
	private Database database;
	/**
	 * Stays null until updateAverage runs. The graph and export buttons start invisible and only
	 * become visible inside updateAverage, so their handlers run after this list has been
	 * assigned.
	 */
	private List<ModelProjections> list;
	private List<String[]> listCSV = new ArrayList<>();
	private List<ModelExport> listExport = new ArrayList<>();
	private double averageIncome;
	private double averageExpense;
	private double target;
	/**
	 * Holds one of the AVERAGE_* values. getListPeriods sets it to the position picked in
	 * R.array.periods, so that array's order must match these constants.
	 */
	private int average;
	private String averageSelection;
	private String titleGraph;

	@Override public void onAttach(Context context) {
		super.onAttach(context);
		// Kept for CustomDialog and SetAnalytics. The context, by contrast, is only set in
		// onCreateView.
		activity = getActivity();
	}

	@Override public void onResume() {
		super.onResume();
		new SetAnalytics(context, activity, getClass().getSimpleName());
	}

	@Override public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setRetainInstance(true);

		View rootView = inflater.inflate(R.layout.fragment_projections, container, false);

		context = container.getContext();
		func = new Function(context);
		dialog = new CustomDialog(context, activity);
		database = new Database(context);
		Theme theme = new Theme(context, rootView);

		// The save button belongs to the activity, and its listener is replaced each time this
		// view is created. It passes false so the values the user typed in all three fields are
		// used.
		ActivityMain.actionButtonSave.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				updateAverage(false);
			}
		});

		titleGraph = func.getstr(R.string.title_projections);
		pref = func.getSharedPreferences();
		// If nothing is stored yet, the period defaults to daily and the target to 5000. The
		// stored amounts are rounded strings written by saveChanges.
		average = pref.getInt("projections_option", AVERAGE_DAILY);
		averageSelection = pref.getString("projections_average", func.getstr(R.string.daily));
		averageIncome = func.strToDouble(pref.getString("projections_income", "0"));
		averageExpense = func.strToDouble(pref.getString("projections_expense", "0"));
		target = func.strToDouble(pref.getString("projections_target", "5000"));

		theme.setTextView(R.id.textSelectedAccount).setText(func.getSelectedAccounts(database));

		// A stored income of 0, or a missing one, is treated as unset and recomputed from the
		// database for the stored period. The same applies to expense below.
		if (averageIncome == 0) {
			averageIncome = getAverage("+");
		}

		if (averageExpense == 0) {
			averageExpense = getAverage("-");
		}

		theme.setRelativeLayout(R.id.relativeLayoutMain);
		rootView.findViewById(R.id.layoutTop).setBackgroundResource(theme.getRowBackgroundResource());

		theme.setTextView(R.id.text1);
		theme.setTextView(R.id.text2);
		theme.setTextView(R.id.text3);
		theme.setTextView(R.id.text4);

		spinnerAverage = theme.setSpinner(R.id.spinnerAverage);
		editIncome = theme.setEditText(R.id.editIncome);
		editExpense = theme.setEditText(R.id.editExpense);
		editTarget = theme.setEditText(R.id.editTarget);
		listProjection = theme.setListView(R.id.listTrends, 5);
		buttonGraph = theme.setImageButton(R.id.buttonGraph);
        buttonExport = theme.setImageButton(R.id.buttonExport);

		spinnerAverage.setText(averageSelection);
		buttonGraph.setVisibility(View.INVISIBLE);
        buttonExport.setVisibility(View.INVISIBLE);
		editIncome.setText(func.roundDouble(averageIncome));
		editExpense.setText(func.roundDouble(averageExpense));
		editTarget.setText(func.roundDouble(target));

		spinnerAverage.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				getListPeriods();
			}
		});

		buttonGraph.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				// The static lists must be refilled before the graph activity starts. The title
				// and the graph type are handed over through preferences.
				setLists();
				pref.edit().putString("title_graph", titleGraph).apply();
				pref.edit().putString("type_graph", "projections").apply();
				startActivity(new Intent(context, ActivityGraph.class));
				getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
			}
		});

		buttonExport.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				// Fills listCSV and listExport from the current rows, and FileShare receives both.
				createListToExport();
				FileShare share = new FileShare(context, activity);
				share.setFileExcelFromProjections(listCSV, listExport);
			}
		});

		return rootView;
	}

	/**
	 * With update true (the period changed), both averages are recomputed from the database and
	 * the current target is kept. With update false, all three values are read from the fields. A
	 * target of 0 or less hides the buttons. A net saving of 0 or less shows a dialog and leaves
	 * the list empty, so the final check hides both buttons again.
	 */
	private void updateAverage(boolean update) {
		// I create list and fill
		list = new ArrayList<>();
		if (!update) {
			target = func.strToDouble(editTarget.getText().toString());
		}

		if (target > 0) {
			if (update) {
				averageIncome = getAverage("+");
				averageExpense = getAverage("-");
				editIncome.setText(func.roundDouble(averageIncome));
				editExpense.setText(func.roundDouble(averageExpense));
				editTarget.setText(func.roundDouble(target));
			} else {
				averageIncome = func.strToDouble(editIncome.getText().toString());
				averageExpense = func.strToDouble(editExpense.getText().toString());
			}

			// Net amount saved per period, for example income 2000 minus expense 800 gives 1200.
			double subtotal = averageIncome - averageExpense;

			if (subtotal > 0) {
				fillList(subtotal);
			} else {
				dialog.createDialog(R.string.message_attention_28, "", R.layout.dialog_attention);
			}

			buttonGraph.setVisibility(View.VISIBLE);
            buttonExport.setVisibility(View.VISIBLE);
			saveChanges();
		} else {
			buttonGraph.setVisibility(View.INVISIBLE);
            buttonExport.setVisibility(View.INVISIBLE);
			func.toast(R.string.message_toast_13);
		}

		if (list.isEmpty()) {
			buttonGraph.setVisibility(View.INVISIBLE);
            buttonExport.setVisibility(View.INVISIBLE);
			func.toast(R.string.message_attention_23);
		}
	}

	private void fillList(double subtotal) {
		Calendar c = Calendar.getInstance();
		int fortnight = 1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		int month = c.get(Calendar.MONTH) + 1; // I sum 1 because January = 0
		int year = c.get(Calendar.YEAR);

		// Since target and subtotal are both positive, count is at least 1. For example, target
		// 5000 with subtotal 1200 gives 4 + 1 = 5 periods of 1000 each. An exact fit also adds
		// one: 5000 / 1000 gives 6 periods of about 833.33.
		int count = (int) (target / subtotal) + 1;
		double amount = target / count;

		// For biweekly steps, a start after the 15th makes the first row the last day of this
		// month. Otherwise, month-- makes the first step (fortnight 1) land on the 15th of this
		// month. In January the month becomes 0; the lenient Calendar accepts -1, and the
		// following increment brings it back to 1.
		if (average == AVERAGE_BIWEEKLY) {

			if (day > 15) {
				fortnight = 2;
			} else {
				month--;
			}
		}

		// At 1000 periods or more, no rows are built and an information dialog is shown instead. A
		// huge quotient cast to int saturates and still lands in that branch.
		if (count > 0 && count < 1000) {
			// j is the 1-based row number, and j * amount is the running total, so the last row
			// reaches the target up to rounding.
			for (int i = 0, j = 1; i < count; i++, j++) {
				// Points the calendar at the 1st of the month currently reached, so maxDayMonth is
				// that month's length before stepping.
				c.set(year, month -1, 1);
				int maxDayMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);

				switch (average) {
					case AVERAGE_DAILY:
						// The day is increased by 1
						if (day < maxDayMonth) {
							day++;
							// If it's the last day of the month, the day takes the value of the first day...
						} else {
							day = 1;
							// If it's the last month, then the month takes the value of the first month...
							if (month >= 12) {
								month = 1;
								year++;
								// Otherwise, the month is increased by 1 and the day remains in the first...
							} else {
								month++;
							}
						}
						break;

					case AVERAGE_WEEKLY:
						// Overflow carries into the next month. For example, day 28 of a 31-day
						// month plus 7 is 35, which becomes day 4 of the following month.
						day += 7;
						if (day > maxDayMonth) {
							day -= maxDayMonth;
							if (month >= 12) {
								month = 1;
								year++;
							} else {
								month++;
							}
						}
						break;

					case AVERAGE_BIWEEKLY:
						// Alternates between the 15th of the next month and the last day of the
						// month reached.
						if (fortnight == 1) {
							fortnight = 2;
							day = 15;
							if (month >= 12) {
								month = 1;
								year++;
							} else {
								month++;
							}
						} else {
							fortnight = 1;
							day = maxDayMonth;
						}
						break;

					case AVERAGE_MONTHLY:
						if (day > maxDayMonth) {
							day = maxDayMonth;
						}
						if (month >= 12) {
							month = 1;
							year++;
						} else {
							month++;
						}
						break;

					case AVERAGE_BIMONTHLY:
						// sum is declared once in the switch block; the quarterly and semiannual
						// cases only reassign it.
						int sum = 2;
						if (day > maxDayMonth) {
							day = maxDayMonth;
						}
						// Wraps past December. For example, month 11 plus 2 is 13, which becomes
						// month 1 of the next year.
						if (month + sum > 12) {
							month = month - 12 + sum;
							year++;
						} else {
							month += sum;
						}
						break;

					case AVERAGE_QUARTERLY:
						sum = 3;
						if (day > maxDayMonth) {
							day = maxDayMonth;
						}
						if (month + sum > 12) {
							month = month - 12 + sum;
							year++;
						} else {
							month += sum;
						}
						break;

					case AVERAGE_SEMIANNUAL:
						sum = 6;
						if (day > maxDayMonth) {
							day = maxDayMonth;
						}
						if (month + sum > 12) {
							month = month - 12 + sum;
							year++;
						} else {
							month += sum;
						}
						break;

					case AVERAGE_ANNUAL:
						// Day and month stay the same; only the year moves.
						year++;
						break;
				}

				// The day is kept inside the month reached: 31/01 plus one month gives the last day
				// of February, not 31/02, and 29/02 plus one year gives 28/02.
				c.set(year, month - 1, 1);
				day = Math.min(day, c.getActualMaximum(Calendar.DAY_OF_MONTH));

				String date = getDate(day, month, year);

				// Save list
				list.add(new ModelProjections(String.valueOf(j), date, func.roundDouble(amount), func.roundDouble(j * amount)));
			}
		} else if (count >= 1000) {
			dialog.createDialog(R.string.message_information_06, "", R.layout.dialog_information);
		}

		listProjection.setAdapter(new AdapterProjections(context, func, list));
	}

	/**
	 * Divides the signed sum over the selected accounts by the number of distinct period values
	 * found in the data for the current period type. The result stays 0 when there is no data.
	 */
	private double getAverage(String sign) {
		String sqlAccounts = database.getSqlAccounts();
		double avg = 0;
		double divisor = 0;

		try {
			switch (average) {
				case AVERAGE_DAILY:
					divisor = database.getDistinctField("date", sqlAccounts);
					break;
				case AVERAGE_WEEKLY:
					divisor = database.getDistinctField("week", sqlAccounts);
					break;
				case AVERAGE_BIWEEKLY:
					divisor = database.getDistinctField("fortnight", sqlAccounts);
					break;
				case AVERAGE_MONTHLY:
					divisor = database.getDistinctField("month", sqlAccounts);
					break;
				case AVERAGE_BIMONTHLY:
					// Months count as a fraction of the period: 3 months are 1.5 periods.
					divisor = database.getDistinctField("month", sqlAccounts) / 2.0;
					break;
				case AVERAGE_QUARTERLY:
					// For example, 6 distinct months gives 2 quarters, so a sum of 900 averages
					// 450.
					divisor = database.getDistinctField("month", sqlAccounts) / 3.0;
					break;
				case AVERAGE_SEMIANNUAL:
					divisor = database.getDistinctField("month", sqlAccounts) / 6.0;
					break;
				case AVERAGE_ANNUAL:
					// The annual case counts distinct years instead of dividing months by 12.
					divisor = database.getDistinctYears(sqlAccounts);
					break;
			}

			// A zero divisor means no records, so avg stays 0. The caller treats 0 as unset.
			if (divisor > 0) {
				avg = getSum(sign) / divisor;
			}
		} catch (NumberFormatException e) {
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
			Log.e(TAG, e.getMessage());
		}

		return avg;
	}

	// Formats the date as dd/mm/yyyy
	private String getDate(int day, int month, int year) {
		return func.doubleDigit(day) + "/" + func.doubleDigit(month) + "/" + year;
	}

	private double getSum(String sign) {
		String sqlAccounts = database.getSqlAccounts();
		// sign "+" sums income and "-" sums expense, as the two calls in this class show.
		return database.getSumMultiCurrency(sign, sqlAccounts, getClass().getSimpleName() + " (296)");
	}

	private void getListPeriods() {
		final Dialog cd = dialog.buildDialog(R.layout.dialog_listview, true);
		final List<String> periods = func.getListFromResource(R.array.periods);
		// The current label is passed so the chooser can mark the selected entry.
		String sel = spinnerAverage.getText().toString();

		ListView listView = func.createListToChoose(cd, sel, periods);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The picked position becomes the period type. updateAverage(true) then recomputes
				// both averages for that period before the dialog closes.
				average = position;
				averageSelection = periods.get(average);
				spinnerAverage.setText(averageSelection);
				updateAverage(true);
				cd.dismiss();
			}
		});
	}

	/**
	 * Values are stored as rounded strings and parsed back with strToDouble in onCreateView.
	 */
	private void saveChanges() {
		SharedPreferences.Editor editor = pref.edit();

		editor.putInt("projections_option", average);
		editor.putString("projections_average", averageSelection);
		editor.putString("projections_income", func.roundDouble(averageIncome));
		editor.putString("projections_expense", func.roundDouble(averageExpense));
		editor.putString("projections_target", func.roundDouble(target));

		editor.apply();
	}

	@SuppressWarnings("UnusedDeclaration")
	public static List<String> getListLabels(int index) {
		switch (index) {
			case 1:
				return listCount;
			case 2:
				return listDate;
		}

		return new ArrayList<>();
	}

	@SuppressWarnings("UnusedDeclaration")
	public static List<Double> getListSubtotal() {
		return listSubtotal;
	}

	/**
	 * Also clears the export lists, so opening the graph discards any earlier export data until
	 * createListToExport rebuilds it.
	 */
	private void setLists() {
		listExport.clear();
		listCSV.clear();
		listCount.clear();
		listDate.clear();
		listSubtotal.clear();

		for (int i = 0; i < list.size(); i++) {
			ModelProjections projections = list.get(i);
			double subtotal = func.strToDouble(projections.getSubtotal());

			listCount.add(projections.getCount());
			listDate.add(projections.getDate());
			listSubtotal.add(subtotal);
		}
	}

    @SuppressWarnings("Convert2streamapi")
    private void createListToExport() {
        setLists();

        if (!list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                ModelProjections projections = list.get(i);
                double amount = func.strToDouble(projections.getAmount());
                double subtotal = func.strToDouble(projections.getSubtotal());

                String[] txt = new String[] {
                    projections.getCount(),
                    projections.getDate(),
                    projections.getAmount(),
                    projections.getSubtotal()
                };
                listCSV.add(txt);

                int id = i + 1;
                // Every exported row gets this same fixed time.
                String time = "10:00 am";
                listExport.add(new ModelExport(id, projections.getDate(), time, amount, subtotal));
            }
        }
    }

}
