/*
 * Builds a contact form whose send button opens a mail composer. onCreateView styles the layout
 * through Theme and keeps the message field and the Function helper in fields, because sendMail
 * runs later from the click listener, after onCreateView has returned.
 */
package mic.app.gastosdiarios.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Contact screen hosted by ActivityDevelopment: the user types a message and the send button hands
 * it to the device's mail app, addressed to the developer (ACTION_SENDTO with a mailto: address).
 */
public class FragmentDevelopment extends Fragment {

    private Function func;
    private EditText editMessage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_development, container, false);
        // The fragment is attached while its view is created, so getActivity() gives a usable
        // context here.
        Context context = getActivity();
        func = new Function(context);

        Theme theme = new Theme(context, rootView);
        theme.setLayoutMain(R.id.layoutDevelopment);
        theme.setTextView(R.id.textDevelopment);
        // Theme styles the field and returns it; the reference is kept so sendMail can read the
        // text at tap time.
        editMessage = theme.setEditText(R.id.editMessage);
        Button buttonSend = theme.setButton(R.id.buttonSend);

        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMail();
            }
        });

        return rootView;
    }

    private void sendMail() {
        // ACTION_SENDTO with a mailto: URI is resolved only by apps that handle that scheme.
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + func.getstr(R.string.developer_mail)));
        intent.putExtra(Intent.EXTRA_SUBJECT, func.getstr(R.string.app_name));
        // The text is read when the button is tapped, so the body holds what is typed then; an
        // empty field gives an empty body.
        intent.putExtra(Intent.EXTRA_TEXT, editMessage.getText().toString());
        try {
            // startActivity throws ActivityNotFoundException when no activity resolves the intent,
            // which the catch turns into a toast.
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No mail app on the device.
            func.toast(R.string.message_no_mail_app);
        }
    }
}
