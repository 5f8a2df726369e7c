/*
 * Works a pop-up calculator on one EditText: the constructor builds the dialog, seeds the
 * expression from the field and wires every key. Each key only edits the shared expression text
 * and then calls showExpression. Equal and OK both go through evaluate; OK then writes the rounded
 * value back and closes. The expression holds only digits, dots and the ASCII operators + - * /,
 * so isOperator, addDot and evaluate can all scan it.
 */
package mic.app.gastosdiarios.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;

/**
 * Pop-up calculator. Creating it opens the dialog, seeded with the amount of the edit text;
 * OK writes the result back into the edit text, rounded to two decimals.
 * Multiplication and division are worked out before addition and subtraction.
 */
public class Calculator {

    /**
     * Index i is the key for digit i; the constructor loop relies on this order to give each
     * button its digit.
     */
    private static final int[] NUMBER_KEYS = {
            R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
            R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};

    private EditText editText;
    private Function func;
    private Dialog dialog;
    private TextView textResult;
    /**
     * The only state the keys share: every listener edits it, and both the display and evaluate
     * read it.
     */
    private StringBuilder expression = new StringBuilder();

    public Calculator(EditText editText, Context context, Activity activity) {
        this.editText = editText;
        func = new Function(context);

        CustomDialog customDialog = new CustomDialog(context, activity);
        dialog = customDialog.buildDialog(R.layout.dialog_calculator, true);
        Theme theme = new Theme(context, dialog.getWindow().getDecorView());
        theme.setDialogLayout(R.id.layoutCalculator);
        textResult = theme.setCalculatorTextResult(R.id.textResult);
        ImageView imageDelete = theme.setCalculatorImageDelete(R.id.imageDelete);

        // Start from the amount already typed
        String amount = editText.getText().toString();
        // Zero or unparsable text leaves the expression empty, so the display shows the "0"
        // placeholder rather than a typed zero.
        if (func.isValidDouble(amount) && func.strToDouble(amount) != 0) {
            expression.append(toPlainText(func.strToDouble(amount)));
        }
        showExpression();

        for (int i = 0; i < NUMBER_KEYS.length; i++) {
            // Made final per iteration so each anonymous listener keeps its own digit.
            final String digit = String.valueOf(i);
            theme.setCalculatorButtonNumber(NUMBER_KEYS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    expression.append(digit);
                    showExpression();
                }
            });
        }

        theme.setCalculatorButtonNumber(R.id.buttonDot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDot();
            }
        });

        setOperator(theme, R.id.buttonPlus, '+');
        setOperator(theme, R.id.buttonMinus, '-');
        setOperator(theme, R.id.buttonMultiply, '*');
        setOperator(theme, R.id.buttonDivide, '/');

        theme.setCalculatorButtonOperator(R.id.buttonEqual).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double result = evaluate();
                // A division by zero leaves the expression as typed so it can be corrected; a zero
                // result leaves it empty, which shows as "0".
                if (!Double.isInfinite(result) && !Double.isNaN(result)) {
                    expression.setLength(0);
                    // toPlainText keeps floating noise out of the next calculation: 0.1+0.2 gives
                    // 0.30000000000000004, which becomes "0.3".
                    if (result != 0) expression.append(toPlainText(result));
                }
                showExpression();
            }
        });

        theme.setCalculatorButtonOperator(R.id.buttonClear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expression.setLength(0);
                showExpression();
            }
        });

        imageDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting from an empty expression does nothing and just redraws "0".
                if (expression.length() > 0) expression.deleteCharAt(expression.length() - 1);
                showExpression();
            }
        });

        Button buttonOk = theme.setButton(R.id.buttonOk);
        Button buttonCancel = theme.setButton(R.id.buttonCancel);

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeResult();
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Shared wiring for the four operator keys, so each stores its ASCII symbol and not the
     * display glyph.
     */
    private void setOperator(Theme theme, int id, final char operator) {
        theme.setCalculatorButtonOperator(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addOperator(operator);
            }
        });
    }

    /**
     * An operator replaces a previous one; only "-" may start the expression.
     */
    private void addOperator(char operator) {
        int length = expression.length();
        if (length == 0) {
            // A leading '+', '*' or '/' would have no left operand, so it is dropped.
            if (operator == '-') expression.append(operator);
        } else if (isOperator(expression.charAt(length - 1))) {
            // When the last character is the lone leading "-", it cannot be swapped for another
            // operator. Swapping also means "5*" then "-" gives "5-", so a negative second operand
            // cannot be typed.
            if (length > 1) expression.setCharAt(length - 1, operator);
        } else {
            expression.append(operator);
        }
        showExpression();
    }

    /**
     * One decimal point per number; "." alone becomes "0.".
     */
    private void addDot() {
        // Scans back to the character after the last operator to isolate the number being typed:
        // for "12+3.4" that number is "3.4", which already has its dot.
        int start = expression.length();
        while (start > 0 && !isOperator(expression.charAt(start - 1))) start--;
        String number = expression.substring(start);
        if (!number.contains(".")) {
            // For "12+" the current number is empty, so the result is "12+0.".
            if (number.isEmpty()) expression.append('0');
            expression.append('.');
        }
        showExpression();
    }

    /**
     * Writes the result into the edit text and closes; a division by zero keeps the dialog open.
     */
    private void writeResult() {
        // An empty expression leaves the edit text untouched and only closes the dialog.
        if (expression.length() > 0) {
            double result = evaluate();
            if (Double.isInfinite(result) || Double.isNaN(result)) {
                // Shows the infinity sign in place of a result and returns before dismissing.
                textResult.setText("\u221e");
                return;
            }
            String value = func.roundDouble(result);
            editText.setText(value);
            // Puts the cursor after the written value.
            editText.setSelection(value.length());
        }
        dialog.dismiss();
    }

    /**
     * Value of the expression; a trailing operator is ignored and an empty one is 0.
     */
    private double evaluate() {
        List<Double> numbers = new ArrayList<>();
        List<Character> operators = new ArrayList<>();
        String text = expression.toString();
        // A leading minus is removed before splitting so it is not read as a binary operator, then
        // applied to the first number.
        boolean negative = text.startsWith("-");
        if (negative) text = text.substring(1);

        StringBuilder number = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (isOperator(c)) {
                numbers.add(func.strToDouble(number.toString()));
                operators.add(c);
                number.setLength(0);
            } else {
                number.append(c);
            }
        }
        // "5+" ends without a number, so the dangling "+" is removed to keep one more number than
        // operators.
        if (number.length() > 0) {
            numbers.add(func.strToDouble(number.toString()));
        } else if (!operators.isEmpty()) {
            operators.remove(operators.size() - 1);
        }
        // Happens when the expression is empty or only "-".
        if (numbers.isEmpty()) return 0;
        if (negative) numbers.set(0, -numbers.get(0));

        // Products and quotients first, collapsing into the number on their left
        List<Double> terms = new ArrayList<>();
        List<Character> signs = new ArrayList<>();
        double current = numbers.get(0);
        // Trace for "2+3*4-6/2": numbers 2,3,4,6,2 and operators + * - /. "*" turns current 3 into
        // 12 and "/" turns 6 into 3, giving terms 2,12,3 with signs + and -.
        for (int i = 0; i < operators.size(); i++) {
            char operator = operators.get(i);
            double next = numbers.get(i + 1);
            if (operator == '*') {
                current *= next;
            } else if (operator == '/') {
                current /= next;
            } else {
                terms.add(current);
                signs.add(operator);
                current = next;
            }
        }
        terms.add(current);

        // Left to right over the collapsed terms: 2 + 12 - 3 = 11.
        double result = terms.get(0);
        for (int i = 0; i < signs.size(); i++) {
            result = signs.get(i) == '+' ? result + terms.get(i + 1) : result - terms.get(i + 1);
        }
        return result;
    }

    private void showExpression() {
        if (expression.length() == 0) {
            textResult.setText("0");
        } else {
            // The display glyphs (×, ÷, −) are used on screen only; the stored text keeps ASCII so
            // it can still be parsed.
            textResult.setText(expression.toString().replace('*', '\u00d7').replace('/', '\u00f7')
                    .replace('-', '\u2212'));
        }
    }

    private boolean isOperator(char c) {
        return c == '+' || c == '-' || c == '*' || c == '/';
    }

    /**
     * A result as expression text, at most ten decimals and no trailing zeros: 12.50 gives "12.5".
     */
    private String toPlainText(double value) {
        // Double.toString gives BigDecimal the short decimal form, so 12.5 stays exactly 12.5
        // before scaling and stripping.
        return new BigDecimal(Double.toString(value)).setScale(10, RoundingMode.HALF_UP)
                .stripTrailingZeros().toPlainString();
    }
}
