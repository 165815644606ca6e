/*
 * Runs a simple two-operand calculator inside a dialog and writes the final figure into an
 * EditText. The whole expression is kept as one string, such as "12+3": digits are appended to it,
 * an operator key appends the operator symbol, and the pending operation is held in action. The
 * two amounts are split around that symbol and combined when equals, OK or a second operator is
 * pressed. Chaining therefore folds the running result into the text first. The visible text
 * always mirrors the string.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import mic.app.gastosdiarios_clasico.R;

public class Calculator {

    private static final String TAG      = "CALCULATOR";
    /**
     * Sentinel for "no operator pending"; getOperator maps it to an empty symbol.
     */
    private static final int NO_ACTION   = -2;
    private static final int ADDITION    = 1;
    private static final int SUBTRACTION = 2;
    private static final int MULTIPLICATION = 3;
    private static final int DIVISION       = 4;

    /**
     * Expression text: a first amount, optionally followed by one operator symbol and a second
     * amount. After each calculation it holds only the rounded result.
     */
    private String value;
    private int    action;
    private double amount1;
    private double amount2;
    /**
     * Last computed value; getAmount1 falls back to it when the operator symbol cannot be found in
     * the text.
     */
    private double result;

    private Function func;
    private Dialog   dlg;
    private TextView textResult;
    private TextView textOperator;

    /**
     * Binds the keys of R.layout.dialog_calculator inside dlg and starts from amount; OK writes the
     * result into output and closes dlg.
     */
    public Calculator(Function func, Dialog dlg, String amount, EditText output) {
        this.func = func;
        this.dlg = dlg;
        textResult = dlg.findViewById(R.id.textResult);
        textOperator = dlg.findViewById(R.id.textOperator);
        // Resets every field and the display, so the starting amount that follows is the only
        // state left from construction.
        setClear();
        value = amount;
        textResult.setText(value);
        dlg.findViewById(R.id.buttonClear).setOnClickListener(this::onClearClick);
        dlg.findViewById(R.id.buttonBackspace).setOnClickListener(this::onBackspaceClick);
        dlg.findViewById(R.id.button0).setOnClickListener(this::onZeroClick);
        dlg.findViewById(R.id.button1).setOnClickListener(this::onOneClick);
        dlg.findViewById(R.id.button2).setOnClickListener(this::onTwoClick);
        dlg.findViewById(R.id.button3).setOnClickListener(this::onThreeClick);
        dlg.findViewById(R.id.button4).setOnClickListener(this::onFourClick);
        dlg.findViewById(R.id.button5).setOnClickListener(this::onFiveClick);
        dlg.findViewById(R.id.button6).setOnClickListener(this::onSixClick);
        dlg.findViewById(R.id.button7).setOnClickListener(this::onSevenClick);
        dlg.findViewById(R.id.button8).setOnClickListener(this::onEightClick);
        dlg.findViewById(R.id.button9).setOnClickListener(this::onNineClick);
        dlg.findViewById(R.id.buttonDecimal).setOnClickListener(this::onDecimalClick);
        dlg.findViewById(R.id.buttonNegate).setOnClickListener(this::onNegateClick);
        dlg.findViewById(R.id.buttonDivide).setOnClickListener(this::onDivideClick);
        dlg.findViewById(R.id.buttonMultiply).setOnClickListener(this::onMultiplyClick);
        dlg.findViewById(R.id.buttonAdd).setOnClickListener(this::onAddClick);
        dlg.findViewById(R.id.buttonSubtract).setOnClickListener(this::onSubtractClick);
        dlg.findViewById(R.id.buttonEquals).setOnClickListener(this::onEqualsClick);
        dlg.findViewById(R.id.buttonCancel).setOnClickListener(this::onCancelClick);
        dlg.findViewById(R.id.buttonOk).setOnClickListener(view -> onOkClick(output, view));
    }


    /**
     * With an empty expression the key is ignored. Otherwise any pending operation is evaluated
     * first. Example: "12+3" then x computes 15, the text becomes the rounded 15 plus "x", and
     * MULTIPLICATION becomes pending.
     */
    private void addAction(int action) {
        if (!value.isEmpty()) {
            Log.i(TAG,"addAction() > this action: " + getOperator(action));

            if (this.action == ADDITION || this.action == SUBTRACTION
                    || this.action == MULTIPLICATION || this.action == DIVISION) {
                // Hay que procesar el resultado de la operación pendiente
                Log.i(TAG,"addAction() > last action: " + getOperator(this.action));
                setCalculation();
            }

            this.action = action;
            value = value + getOperator(this.action);
            textResult.setText(value);
            textOperator.setText(getOperator(this.action));
        }
    }

    private void addNumber(String number) {
        // A decimal point as the first character only clears the display and is not stored.
        if (value.isEmpty() && number.equals(".")) {
            textResult.setText("");
        } else {
            value = value + number;
            textResult.setText(value);
        }
    }

    private double getAmount1() {
        if (!value.isEmpty()) {
            // Example: value "12+3" under ADDITION gives index 2 and amount "12". The search starts
            // after the first character, so a leading minus sign is part of the amount: "-5-3"
            // gives "-5". No operator found falls back to the previous result.
            int index = value.indexOf(getOperator(action), 1);
            if (index > 0) {
                String amount = value.substring(0, index);
                return func.strToDouble(amount);
            } else {
                Log.i(TAG,"getAmount1() > value: " + value + ", index: " + index);
                return result;
            }
        } else {
            return 0;
        }
    }

    /**
     * Takes everything after the first operator symbol found from index 1. Example: "12+3" gives
     * start 2 and amount "3"; "-5-3" gives start 2 and "3". With no symbol found the amount is 0.
     */
    private double getAmount2() {
        String amount = "";
        if (!value.isEmpty()) {
            int start = value.indexOf(getOperator(action), 1);
            int end   = value.length();
            if (start > 0 && end > 0) {
                amount = value.substring(start + 1, end);
                return func.strToDouble(amount);
            } else {
                Log.i(TAG,"getAmount2() > value: " + value + ", index: " + start);
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * The four symbols checked here must match those returned by getOperator.
     */
    private boolean isEndOperator() {
        if (!value.isEmpty()) {
            int length = value.length();
            String lastCharacter = value.substring(length-1, length);
            return (lastCharacter.equals("+") || lastCharacter.equals("-")
                    || lastCharacter.equals("x") || lastCharacter.equals("÷"));
        } else {
            return false;
        }
    }


    private void onClearClick (View view) {
        setClear();
    }

    private void onBackspaceClick (View view) {
        // Removes the last character, whether digit, point or operator; removing the operator
        // leaves no operation pending.
        if (!value.isEmpty()) {
            if (isEndOperator()) action = NO_ACTION;
            value = value.substring(0, value.length() - 1);
            textResult.setText(value);
        }
    }

    private void onOneClick (View view) {
        addNumber("1");
    }

    private void onTwoClick (View view) {
        addNumber("2");
    }

    private void onThreeClick (View view) {
        addNumber("3");
    }

    private void onFourClick (View view) {
        addNumber("4");
    }

    private void onFiveClick (View view) {
        addNumber("5");
    }

    private void onSixClick (View view) {
        addNumber("6");
    }

    private void onSevenClick (View view) {
        addNumber("7");
    }

    private void onEightClick (View view) {
        addNumber("8");
    }

    private void onNineClick (View view) {
        addNumber("9");
    }

    private void onOkClick (EditText editText, View view) {
        // A pending operation is evaluated before the text is copied, so "12+3" writes the result
        // and not the expression.
        if (action != NO_ACTION) {
            setCalculation();
        }

        editText.setText(textResult.getText().toString());
        dlg.dismiss();
    }

    private void onNegateClick (View view) {
        if (!value.isEmpty()) {
            // Parses the whole text as one number and stores its negation; action is left
            // unchanged.
            amount1 = (func.strToDouble(value) * -1);
            value = func.roundDouble(amount1);
            textResult.setText(value);
            textOperator.setText("±");
        }
    }

    private void onCancelClick (View view) {
        dlg.dismiss();
    }

    private void onDivideClick (View view) {
        addAction(DIVISION);
    }

    private void onMultiplyClick (View view) {
        addAction(MULTIPLICATION);
    }

    private void onAddClick (View view) {
        addAction(ADDITION);
    }

    private void onSubtractClick (View view) {
        addAction(SUBTRACTION);
    }

    private void onEqualsClick (View view) {
        // With no operator pending the typed number stays as it is.
        if (action != NO_ACTION) {
            setCalculation();
        }
        action = NO_ACTION;
    }

    private void onDecimalClick (View view) {
        // A point directly after an operator is refused.
        if (!isEndOperator()) {
            addNumber(".");
        }
    }

    private void onZeroClick (View view) {
        addNumber("0");
    }

    /**
     * Computes result from the two amounts under the pending action and replaces the expression
     * with its rounded text. action itself is not reset here: callers such as addAction overwrite
     * it right after.
     */
    private void setCalculation() {
        if (!value.isEmpty()) {
            amount1 = getAmount1();
            amount2 = getAmount2();

            switch (action) {
                case ADDITION:
                    result = (amount1 + amount2);
                    break;
                case SUBTRACTION:
                    result = (amount1 - amount2);
                    break;
                case MULTIPLICATION:
                    result = (amount1 * amount2);
                    break;
                case DIVISION:
                    // These are double operations, so a second amount of 0 gives Infinity, or NaN
                    // for 0÷0, instead of an exception.
                    result = (amount1 / amount2);
                    break;
            }

            Log.i(TAG,"setCalculation(): " + amount1
                    + " " + getOperator(action) + " "
                    + amount2 + " = " + result);

            value = func.roundDouble(result);
            textResult.setText(value);
            textOperator.setText("=");
        }
    }

    /**
     * Used by the clear key and at construction; afterwards no operation is pending and the
     * expression is empty.
     */
    private void setClear() {
        Log.i(TAG,"setClear() > Clear all!");
        action = NO_ACTION;
        amount1 = 0;
        amount2 = 0;
        result = 0;

        value = "";
        textResult.setText("");
        textOperator.setText("");
    }

    /**
     * Any code other than the four operations yields "". With NO_ACTION, a search for that empty
     * symbol in getAmount1 or getAmount2 matches at index 1.
     */
    private String getOperator(int action) {
        switch (action) {
            case ADDITION:
                return "+";
            case SUBTRACTION:
                return "-";
            case MULTIPLICATION:
                return "x";
            case DIVISION:
                return "÷";
        }

        return "";
    }
}
