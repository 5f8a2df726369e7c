package mic.app.gastosdiarios.utils;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.util.Log;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;

/**
 * Fetches the exchange rate from one currency to another (units of toIsoCode for one unit of
 * fromIsoCode) from the free.currconv.com service. With setEditText the rate fills the converter's
 * target field from its source amount; with setAccount it is stored as the account's rate.
 */
public class ExchangeRequest extends AsyncTask<Void, Void, Double> {

    private static final String TAG = "EXCHANGE_REQUEST";
    private static final String URL_CONVERT = "https://free.currconv.com/api/v7/convert?q=";
    private String fromIsoCode;
    private String toIsoCode;
    private ImageView imageLoading;
    private Animation animation;
    private EditText editSource;
    private EditText editTarget;
    private Database database;
    private String accountName;
    private Function func;

    public ExchangeRequest(String fromIsoCode, String toIsoCode) {
        this.fromIsoCode = fromIsoCode;
        this.toIsoCode = toIsoCode;
    }

    /** The image spins with the animation while the request runs. */
    public void setImageLoading(ImageView imageLoading, Animation animation) {
        this.imageLoading = imageLoading;
        this.animation = animation;
    }

    /** Converter mode: target = source amount * rate. */
    public void setEditText(EditText editSource, EditText editTarget, Function func) {
        this.editSource = editSource;
        this.editTarget = editTarget;
        this.func = func;
    }

    /** Account mode: the rate is written to table_accounts.rate of the named account. */
    public void setAccount(Database database, String accountName, Function func) {
        this.database = database;
        this.accountName = accountName;
        this.func = func;
    }

    @Override
    protected void onPreExecute() {
        if (imageLoading != null && animation != null) imageLoading.startAnimation(animation);
    }

    @Override
    protected Double doInBackground(Void... params) {
        String key = fromIsoCode + "_" + toIsoCode;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(URL_CONVERT + key + "&compact=ultra").openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;

            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) body.append(line);
            reader.close();

            // The answer has the form {"USD_EUR":0.92}.
            return new JSONObject(body.toString()).getDouble(key);
        } catch (Exception e) {
            Log.i(TAG, "Error: " + e.getMessage());
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(Double rate) {
        if (imageLoading != null) imageLoading.clearAnimation();

        if (rate == null) {
            // Only the converter tells the user; account updates keep their previous rate.
            if (editTarget != null) func.toast(R.string.message_attention_40);
            return;
        }

        if (editTarget != null) {
            double amount = func.strToDouble(editSource.getText().toString());
            editTarget.setText(func.roundDouble(amount * rate));
        }

        if (database != null) {
            ContentValues values = new ContentValues();
            values.put("rate", rate);
            database.getSQLiteDatabase().update("table_accounts", values, "account=?", new String[]{accountName});
        }
    }
}
