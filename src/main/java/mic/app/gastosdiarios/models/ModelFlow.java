package mic.app.gastosdiarios.models;

/**
 * Income and expense of one day for the flow chart.
 */
public class ModelFlow {

    private String date;
    private double income;
    private double expense;

    /**
     * @param date label drawn under the bar, e.g. "5-Mar"
     */
    public ModelFlow(String date, double income, double expense) {
        this.date = date;
        this.income = income;
        this.expense = expense;
    }

    public String getDate() {
        return date;
    }

    public double getIncome() {
        return income;
    }

    public void setIncome(double income) {
        this.income = income;
    }

    public double getExpense() {
        return expense;
    }

    public void setExpense(double expense) {
        this.expense = expense;
    }
}
