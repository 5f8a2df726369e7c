/*
 * Sends one mail through the Gmail API from a small dialog-styled activity, from the chosen
 * account to itself. onCreate reads the subject, body, attachment path and saved account from
 * shared preferences, then checks the network and Google Play services. On Android 6.0 and later
 * it first asks for GET_ACCOUNTS, and then either reuses the saved account or opens the account
 * picker. SendGmail builds a MIME message on a background thread and posts it as raw base64url; if
 * Google wants consent first, its intent is launched and onActivityResult sends again.
 * finishWithMessage ends each path by showing the outcome and a button, and buttonClose finishes
 * the activity.
 */
package mic.app.gastosdiarios.gmail;

import android.Manifest;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.Base64;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.GmailScopes;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Function;

// para enviar correos mediante GMail usando la Api de Google
public class GmailApi extends Activity {

    /**
     * These request codes tell apart the results of the account picker, of the permission
     * request and of Google's consent screen.
     */
    private static final int REQUEST_ACCOUNT_PICKER = 1001;
    private static final int REQUEST_ACCOUNT_PERMISSION = 1002;
    private static final int REQUEST_AUTHORIZATION = 1003;
    /**
     * Only send access is requested, so the consent screen reached through REQUEST_AUTHORIZATION
     * covers just this scope.
     */
    private static final String[] SCOPES = {
            GmailScopes.GMAIL_SEND
    };
    private static final String TAG = "SEND_MAIL";

    /**
     * Status codes kept in error. Any value other than NOT_ERROR makes finishWithMessage show
     * Close instead of OK and hide the change-account link; calls that pass a bare 2 are treated
     * the same way.
     */
    private static final int NOT_ERROR = 0;
    private static final int ERROR_OFF_LINE = 101;
    private static final int ERROR_ACCOUNT_NULL = 102;
    private static final int ERROR_NOT_PLAY_SERVICES = 103;

    /**
     * Built once in onCreate with the send scope. The account name is set on it before each
     * SendGmail run, and the Gmail service built in the background task reads it from there.
     */
    private GoogleAccountCredential credential;
    private SharedPreferences preferences;
    private CustomDialog dialog;
    private Function func;

    /**
     * Mail fields are read from preferences in onCreate. userAccount is also replaced when the
     * picker returns, and it stays null until an account is saved or picked.
     */
    private String subject, body, userAccount, attachment;
    private TextView textMessage, textChangeAccount;
    private Button buttonClose;
    private ProgressBar progressAction;

    /**
     * Last status shown. finishWithMessage overwrites it, and doInBackground reads it to decide
     * whether to send at all.
     */
    private int error = NOT_ERROR;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires the title bar to be removed before setContentView, or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_connection);

        dialog = new CustomDialog(this, this);
        func = new Function(this);
        preferences = func.getSharedPreferences();

        // A null account means none has been chosen yet, and sendMailAndVerifyAccountUser then
        // opens the picker instead of sending.
        userAccount = preferences.getString("mail_user_account", null);
        credential = getGoogleAccountCredential();

        // The subject falls back to the app name. The body and attachment default to empty, and an
        // empty attachment path makes createEmail send plain text with no file.
        subject = preferences.getString("mail_subject", func.getstr(R.string.app_name));
        body = preferences.getString("mail_body", "");
        attachment = preferences.getString("mail_attachment", "");

        progressAction = findViewById(R.id.progressAction);
        textMessage = findViewById(R.id.textMessage);
        textChangeAccount = findViewById(R.id.textChangeAccount);
        buttonClose = findViewById(R.id.buttonClose);

        // Until an outcome is known, only the progress bar and the opening message show;
        // finishWithMessage reveals the close button later.
        textMessage.setText(R.string.message_gmail_01);
        textChangeAccount.setVisibility(View.GONE);
        buttonClose.setVisibility(View.GONE);

        textChangeAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestAccountPicker();
            }
        });

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The checks run in order and stop at the first failure: first no network, then no Play
        // services. The permission and send path starts only when both pass.
        if (!isDeviceOnline()) {
            finishWithMessage(func.getstr(R.string.message_gmail_03), ERROR_OFF_LINE);
        } else if (!isGooglePlayServicesAvailable()) {
            finishWithMessage(func.getstr(R.string.message_gmail_05), ERROR_NOT_PLAY_SERVICES);
        } else {
            sendMailAndVerifyPermission();
        }
    }

    private void sendMailAndVerifyPermission() {
        Log.i(TAG, "sendMailAndVerifyPermission()");
        // GET_ACCOUNTS is a runtime permission only from Android 6.0 (API 23). Older devices hold
        // it from install, so the request is skipped there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.i(TAG, "Android is superior to 6.0");
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                // The answer arrives asynchronously in onRequestPermissionsResult under
                // REQUEST_ACCOUNT_PERMISSION.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.GET_ACCOUNTS}, REQUEST_ACCOUNT_PERMISSION);
            } else {
                Log.i(TAG, "Permission to get accounts is granted!");
                sendMailAndVerifyAccountUser();
            }
        } else {
            Log.i(TAG, "Android is lower to 6.0, no permission is required.");
            sendMailAndVerifyAccountUser();
        }
    }

    private void sendMailAndVerifyAccountUser() {
        Log.i(TAG, "sendMailAndVerifyAccountUser()");
        // A saved account is reused without asking. Otherwise the picker's result in
        // onActivityResult starts the send.
        if (userAccount != null) {
            Log.i(TAG, "Account: " + userAccount);
            credential.setSelectedAccountName(userAccount);
            new SendGmail().execute();
        } else {
            requestAccountPicker();
        }
    }

    private GoogleAccountCredential getGoogleAccountCredential() {
        // The back-off policy spaces out the credential's retries when getting a token fails.
        return GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(SCOPES))
                .setBackOff(new ExponentialBackOff());
    }

    private void requestAccountPicker() {
        Log.i(TAG, "requestAccountPicker()");
        try {
            // If no activity can show the chooser, the exception is only logged and the screen
            // stays in its progress state.
            startActivityForResult(credential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
        } catch (ActivityNotFoundException e) {
            Log.i(TAG, "Error: " + e.getMessage());
        }
    }

    private boolean isGooglePlayServicesAvailable() {
        Log.i(TAG, "isGooglePlayServicesAvailable()");
        try {
            GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
            final int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(this);
            // Any status but SUCCESS counts as unavailable. When the user can fix it, Google's own
            // error dialog is shown, and false is returned either way.
            if (connectionStatusCode != ConnectionResult.SUCCESS) {
                if (apiAvailability.isUserResolvableError(connectionStatusCode)) {
                    apiAvailability.getErrorDialog(this, connectionStatusCode, 9000).show();
                }
                return false;
            } else {
                return true;
            }
        } catch (StackOverflowError e) {
            Log.i(TAG, "Error: " + e.getMessage());
        }

        return true;
    }

    private boolean isDeviceOnline() {
        try {
            ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            // A missing active network counts as offline. A StackOverflowError instead falls
            // through to true.
            return (networkInfo != null && networkInfo.isConnected());
        } catch (StackOverflowError e) {
            Log.i(TAG, "Error: " + e.getMessage());
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the picker and consent results are handled; any other request code falls through
        // with nothing done.
        switch (requestCode) {
            case REQUEST_ACCOUNT_PICKER:
                if (resultCode == RESULT_OK) {
                    // A RESULT_OK with no data does nothing, which leaves the screen in its
                    // progress state.
                    if (data != null) {
                        userAccount = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                        // The pick is saved, so later launches skip the picker and go straight to
                        // sending.
                        preferences.edit().putString("mail_user_account", userAccount).apply();
                        credential.setSelectedAccountName(userAccount);

                        Log.i(TAG, "User has selected account: " + userAccount);
                        new SendGmail().execute();
                    }
                } else {
                    Log.i(TAG, "User has not selected any account.");
                    textChangeAccount.setText(R.string.spinner_account);
                    finishWithMessage(func.getstr(R.string.message_gmail_09), ERROR_ACCOUNT_NULL);
                }
                break;
            case REQUEST_AUTHORIZATION:
                // The user has answered Google's consent screen: send again, or stop.
                if (resultCode == RESULT_OK) {
                    new SendGmail().execute();
                } else {
                    finishWithMessage(func.getstr(R.string.message_gmail_06), 2);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ACCOUNT_PERMISSION:
                // Only an explicit denial of the first result opens the settings dialog. A grant,
                // or an empty array from an interrupted request, goes to the account picker, even
                // when an account is already saved.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    dialogPermissions();
                } else {
                    func.toast(R.string.message_gmail_08);
                    requestAccountPicker();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void dialogPermissions() {
        Log.i(TAG, "Permission to get accounts IS NOT GRANTED!");
        Log.i(TAG, "Showing message in dialogPermissions()!");

        // The dialog offers two ways out: open this app's system settings page to grant the
        // permission, or give up with the no-account message.
        final Dialog permissionsDialog = dialog.buildDialog(R.layout.dialog_permissions, true);
        TextView line1 = dialog.setTextDialog(R.id.textLine1);
        TextView line2 = dialog.setTextDialog(R.id.textLine2);

        line1.setText(R.string.message_gmail_06);
        line2.setText(R.string.message_gmail_07);

        Button resolveButton = dialog.setButtonDialog(R.id.buttonResolve);
        Button closeButton = dialog.setButtonDialog(R.id.buttonClose);

        resolveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The package URI points the settings details screen at this app.
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);

                permissionsDialog.dismiss();
                // The activity closes, so the send has to be launched again after the permission
                // is granted.
                finish();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithMessage(func.getstr(R.string.message_gmail_09), ERROR_ACCOUNT_NULL);
                permissionsDialog.dismiss();
            }
        });
    }

    /**
     * Ends each path of the flow by replacing the progress bar with the message and a button. It
     * records the error but does not finish the activity; buttonClose does that. Example:
     * NOT_ERROR shows OK plus the change-account link, while ERROR_OFF_LINE (101) shows Close and
     * hides the link.
     */
    private void finishWithMessage(final String message, final int error) {
        this.error = error;
        textMessage.setText(message);
        textChangeAccount.setVisibility(this.error == NOT_ERROR ? View.VISIBLE : View.GONE);
        buttonClose.setText(this.error == NOT_ERROR ? R.string.button_ok : R.string.button_close);
        buttonClose.setVisibility(View.VISIBLE);
        progressAction.setVisibility(View.GONE);
    }

    /**
     * Runs the network send off the UI thread, and onPostExecute reads its result fields back on
     * the UI thread. A new instance is made for every attempt because an AsyncTask runs only once.
     */
    @SuppressLint("StaticFieldLeak")
    private class SendGmail extends AsyncTask<Void, Void, Boolean> {

        /**
         * message holds an exception's text for the failure branch. authorization holds Google's
         * consent intent when access has not yet been granted.
         */
        private String message;
        private Intent authorization;

        @Override
        protected Boolean doInBackground(Void... params) {
            // Recorded before sending so that onPostExecute can clear the saved account and show
            // the no-account message.
            if (userAccount == null) {
                error = ERROR_ACCOUNT_NULL;
            }

            Log.i(TAG, "error: " + error);

            // The mail is built and sent only while no error is recorded. Any other exception from
            // building or sending is kept as the message shown in the failure branch.
            if (error == NOT_ERROR) {
                // A fresh transport and service are built on each attempt. They are tied to the
                // shared credential, whose account was set before execute.
                HttpTransport transport = AndroidHttp.newCompatibleTransport();
                JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();

                Gmail service = new Gmail.Builder(transport, jsonFactory, credential)
                        .setApplicationName(func.getstr(R.string.app_name))
                        .build();

                try {
                    // The mail goes from the account to itself, so both addresses are userAccount.
                    MimeMessage email = createEmail(userAccount, userAccount, subject, body, attachment);
                    sendMessage(service, email);
                    return true;
                } catch (UserRecoverableAuthIOException e) {
                    // First send from an account: Google asks the user to allow the access.
                    authorization = e.getIntent();
                } catch (Exception e) {
                    this.message = e.getMessage();
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean value) {
            // Nothing is touched if the activity is closing or the task was cancelled, so no view
            // is updated and no new activity is started on a closing screen.
            if (isFinishing() || isCancelled()) {
                return;
            }
            // The consent case takes priority over the boolean result. Its result goes to
            // onActivityResult, which runs a new SendGmail on RESULT_OK.
            if (authorization != null) {
                startActivityForResult(authorization, REQUEST_AUTHORIZATION);
            } else if (value) {
                this.message = func.getstr(R.string.message_gmail_02) + "\n" + userAccount;
                finishWithMessage(this.message, NOT_ERROR);
            } else {
                if (error == ERROR_ACCOUNT_NULL) {
                    // Storing null removes the saved account, so the next launch opens the picker.
                    preferences.edit().putString("mail_user_account", null).apply();
                    textChangeAccount.setText(R.string.spinner_account);
                    finishWithMessage(func.getstr(R.string.message_gmail_09), ERROR_ACCOUNT_NULL);
                } else {
                    finishWithMessage(this.message, 2);
                }
                // Only failures clear the subject, body and attachment in preferences; a success
                // or a pending consent leaves them in place.
                resetProperties();
            }
        }

        @Override
        protected void onCancelled() {
            // Cancellation clears the stored mail fields and closes the activity.
            resetProperties();
            finish();
        }

        /**
         * Empty properties are enough because the session only builds the message; sending goes
         * through the Gmail API, not SMTP. With an attachment, setContent replaces the single text
         * part with a multipart: the body as text/plain, then the file named after its last path
         * segment. For example, a path ending in /backup.csv attaches backup.csv.
         */
        private MimeMessage createEmail(String to, String from, String subject, String bodyText, String attachment) throws MessagingException {
            Properties props = new Properties();
            Session session = Session.getDefaultInstance(props, null);
            MimeMessage email = new MimeMessage(session);
            email.setFrom(new InternetAddress(from));
            email.addRecipient(javax.mail.Message.RecipientType.TO, new InternetAddress(to));
            email.setSubject(subject);
            email.setText(bodyText);

            // attachment must not be null here; the preference default of an empty string meets
            // this.
            if (!attachment.isEmpty()) {
                MimeBodyPart messageBodyPart = new MimeBodyPart();
                messageBodyPart.setContent(bodyText, "text/plain");

                Multipart multipart = new MimeMultipart();
                multipart.addBodyPart(messageBodyPart);

                // The file is opened when the message is written out in sendMessage, so a missing
                // file fails there and its text reaches the failure branch.
                File toAttach = new File(attachment);
                messageBodyPart = new MimeBodyPart();
                DataSource source = new FileDataSource(toAttach);
                messageBodyPart.setDataHandler(new DataHandler(source));
                messageBodyPart.setFileName(toAttach.getName());
                multipart.addBodyPart(messageBodyPart);

                email.setContent(multipart);
            }
            return email;
        }

        private void sendMessage(Gmail service, MimeMessage emailContent) throws IOException, MessagingException {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            // The full message, headers included, is serialised and then base64url-encoded, the
            // form that the API's raw field takes.
            emailContent.writeTo(buffer);
            byte[] bytes = buffer.toByteArray();

            @SuppressWarnings("deprecation") String encodeMail = Base64.encodeBase64URLSafeString(bytes);

            com.google.api.services.gmail.model.Message message = new com.google.api.services.gmail.model.Message();
            message.setRaw(encodeMail);
            // "me" names the authenticated user, that is, the credential's selected account. A
            // UserRecoverableAuthIOException from execute propagates to doInBackground.
            message = service.users().messages().send("me", message).execute();

            // The returned message carries the id assigned by Gmail; it is only printed.
            System.out.println("Message id: " + message.getId());
            System.out.println(message.toPrettyString());
        }

        /**
         * Empty strings are stored rather than removed, so the next onCreate reads the subject
         * back as empty instead of falling back to the app name.
         */
        private void resetProperties() {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("mail_subject", "");
            editor.putString("mail_body", "");
            editor.putString("mail_attachment", "");
            editor.apply();
        }
    }
}
