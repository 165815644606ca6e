/*
 * Builds a "development" screen that lists contribution credits and offers three paths: open the
 * FAQ, email a free-text suggestion, or email a proposed change to one of the app's strings.
 * onAttach keeps the context, and onCreateView then creates the Function and CustomDialog helpers
 * that every dialog and sender below relies on, so no handler can run before the view exists. The
 * suggestion path first passes through a confirm dialog. Its OK leads to the email form and its
 * Cancel opens the FAQ instead. The translation path shares originalString between the list
 * picker, which sets it, and the send step, which compares the edited text with it.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.adapters.AdapterContribution;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.models.ModelContribution;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class FragmentDevelopment extends Fragment {

    /**
     * Context saved in onAttach; func and customDialog stay null until onCreateView builds them
     * from it.
     */
    private Context context;
    private CustomDialog customDialog;
    private Function func;
    /**
     * The string last picked from the translation list, empty until then. It is set only in
     * selectListString and compared with the edited text so an unchanged string is not sent.
     */
    private String originalString = "";

    /**
     * The prompt is closed before the suggestion form is built, so the form does not open on top
     * of it.
     */
    private void dismissAndShowSuggestions(Dialog dialog, View v) {

        dialog.dismiss();

        dialogSuggestions();

    }

    private void dismissAndOpenFaq(Dialog dialog, View v) {

        dialog.dismiss();

        func.openFAQ();

    }

    private void confirmSendSuggestion(EditText editBody, Dialog dialog, View v) {

        sendSuggestion(editBody, dialog);

    }

    private void openListStringsDialog(EditText editString, View v) {

        getListStrings(editString);

    }

    private void dialogReadFAQ() {

        // Reuses the generic confirm layout: OK continues to the suggestion form, while Cancel
        // opens the FAQ rather than just closing.
        final Dialog dialog = customDialog.buildDialog(
                R.layout.dialog_confirm,
                true
        );

        TextView textBody = customDialog.setTextDialog(R.id.textBody);

        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        textBody.setText(R.string.message_question_14);

        buttonOk.setOnClickListener(v -> dismissAndShowSuggestions(dialog, v));

        buttonCancel.setOnClickListener(v -> dismissAndOpenFaq(dialog, v));

    }

    private void dialogSuggestions() {

        final Dialog dialog = customDialog.buildDialog(
                R.layout.dialog_send_gmail,
                true
        );

        TextView textSendTo = customDialog.setTextDialog(R.id.textSendTo);

        // Hide the layout with the subject
        View layoutSubject = dialog.findViewById(R.id.layoutSubject);
        // No subject is needed here because sendSuggestion fills the subject from the app name and
        // version.
        layoutSubject.setVisibility(View.GONE);

        EditText editSendTo = dialog.findViewById(R.id.editSendTo);

        // Set the email address
        editSendTo.setText(R.string.support_email);
        // Disable so that it does not allow modification
        editSendTo.setEnabled(false);

        EditText editBody = dialog.findViewById(R.id.editBody);

        Button buttonSend = customDialog.setButtonDialog(R.id.buttonSend);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        // Send starts disabled; enabling it is left to the watcher from func.getWatcher, which
        // receives both the body field and this button.
        buttonSend.setEnabled(false);

        editBody.addTextChangedListener(func.getWatcher(editBody, buttonSend));

        buttonSend.setOnClickListener(v -> confirmSendSuggestion(editBody, dialog, v));

        buttonCancel.setOnClickListener(v -> dialog.dismiss());

    }

    private void dialogTranslations() {

        // Translation form: the string button opens the picker that fills editString and
        // originalString, and Send checks the text against both before mailing.
        final Dialog dialog = customDialog.buildDialog(
                R.layout.dialog_translate,
                true
        );

        TextView text1 = customDialog.setTextDialog(R.id.text1);
        TextView text2 = customDialog.setTextDialog(R.id.text2);

        Button buttonString = customDialog.setSpinnerDialog(R.id.buttonString);

        EditText editString = dialog.findViewById(R.id.editString);

        Button buttonSend = customDialog.setButtonDialog(R.id.buttonSend);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        buttonString.setOnClickListener(v -> openListStringsDialog(editString, v));

        buttonSend.setOnClickListener(v -> confirmSendTranslation(editString, dialog, v));

        buttonCancel.setOnClickListener(v -> dialog.dismiss());

    }

    private void confirmSendTranslation(EditText editString, Dialog dialog, View v) {
        sendSuggestionTranslation(editString, dialog);
    }

    private List<ModelContribution> getListContributions() {

        // Rows appear in insertion order: the collaborator entry first, then the translation
        // credits from 09 down to 01, ten rows in all.
        List<ModelContribution> rows = new ArrayList<>();

        rows.add(new ModelContribution(
                func.getstr(R.string.development_collaborator)
        ));

        rows.add(new ModelContribution(
                func.getstr(R.string.development_translation_09)
        ));

        rows.add(new ModelContribution(
                func.getstr(R.string.development_translation_08)
        ));

        rows.add(new ModelContribution(
                func.getstr(R.string.development_translation_07)
        ));

        rows.add(new ModelContribution(
                func.getstr(R.string.development_translation_06)
        ));

        rows.add(new ModelContribution(
                func.getstr(R.string.development_translation_05)
        ));

        rows.add(new ModelContribution(
                func.getstr(R.string.development_translation_04)
        ));

        rows.add(new ModelContribution(
                func.getstr(R.string.development_translation_03)
        ));

        rows.add(new ModelContribution(
                func.getstr(R.string.development_translation_02)
        ));

        rows.add(new ModelContribution(
                func.getstr(R.string.development_translation_01)
        ));

        return rows;

    }

    private void getListStrings(EditText editString) {

        final Dialog dialog = customDialog.buildDialog(
                R.layout.dialog_listview,
                true
        );

        // The same listStrings instance backs the adapter and is handed to the click handler, so
        // the clicked position indexes exactly the string that was shown.
        List<String> listStrings = func.getListStrings();

        ListView listStringsView = customDialog.setListViewDialog(R.id.listView);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                dialog.getContext(),
                android.R.layout.simple_list_item_1,
                listStrings
        );

        listStringsView.setAdapter(adapter);

        listStringsView.setOnItemClickListener((parent, v, position, id) ->
                selectListString(listStrings, editString, dialog, parent, v, position, id));

    }

    private void selectListString(List<String> listStrings, EditText editString, Dialog dialog,
            AdapterView<?> parent, View v, int position, long id) {

        // Stored before the text is set; sendSuggestionTranslation later treats an edit equal to
        // this value as no change.
        originalString = listStrings.get(position);

        editString.setText(originalString);

        // Only the list dialog closes; the translation form underneath stays open with the picked
        // text ready to edit.
        dialog.dismiss();

    }

    private void onFaqButtonClicked(View v) {
        func.openFAQ();
    }

    private void onSuggestionsButtonClicked(View v) {
        dialogReadFAQ();
    }

    private void onTranslationsButtonClicked(View v) {
        dialogTranslations();
    }

    private void sendSuggestion(EditText editBody, Dialog dialog) {

        // Device details follow the user's text after a blank line, e.g. "Crash on save" becomes
        // "Crash on save\n \n" followed by func.getDeviceInfo().
        String suggest = editBody.getText().toString()
                + "\n \n"
                + func.getDeviceInfo();

        Intent sendGmail = new Intent(Intent.ACTION_SEND);

        // EXTRA_EMAIL takes an array of addresses; here it holds the single support address that
        // the form also shows read-only.
        sendGmail.putExtra(Intent.EXTRA_EMAIL, new String[]{func.getstr(R.string.support_email)});
        sendGmail.putExtra(Intent.EXTRA_SUBJECT, func.getAppNameAndVersion());
        sendGmail.putExtra(Intent.EXTRA_TEXT, suggest);

        // The message/rfc822 type limits the chooser to apps that accept email messages.
        sendGmail.setType("message/rfc822");

        startActivity(Intent.createChooser(sendGmail, func.getstr(R.string.app_name)));

        // The form closes whether or not the user finishes sending in the chosen app.
        dialog.dismiss();

    }

    private void sendSuggestionTranslation(EditText editString, Dialog dialog) {

        // Three outcomes: empty text shows attention message 36, text equal to the picked original
        // shows message 15, and anything else is mailed. Because the empty case is checked first,
        // text typed without any pick can never match the empty originalString, and it is sent
        // with '' as the original.
        if (editString.getText().toString().isEmpty()) {

            customDialog.createDialog(
                    R.string.message_attention_36,
                    "",
                    R.layout.dialog_attention
            );

        } else if (editString.getText().toString().equals(originalString)) {

            customDialog.createDialog(
                    R.string.message_attention_15,
                    "",
                    R.layout.dialog_attention
            );

        } else {

            // Body layout, e.g. original "Save" edited to "Guardar": the language string, a
            // newline, then 'Save' \n->\n 'Guardar'.
            String suggest = func.getstr(R.string.language)
                    + "\n"
                    + "'" + originalString + "'"
                    + " \n->\n"
                    + "'" + editString.getText().toString() + "'";

            Intent sendGmail = new Intent(Intent.ACTION_SEND);

            sendGmail.putExtra(Intent.EXTRA_EMAIL, new String[]{func.getstr(R.string.support_email)});
            // Appending " translation suggestion" sets these mails apart from plain suggestions,
            // which carry only the app name and version.
            sendGmail.putExtra(Intent.EXTRA_SUBJECT,
                    func.getAppNameAndVersion()
                            + " translation suggestion");
            sendGmail.putExtra(Intent.EXTRA_TEXT, suggest);

            sendGmail.setType("message/rfc822");

            startActivity(Intent.createChooser(sendGmail, func.getstr(R.string.app_name)));

            // Only a mailed translation closes the form; both attention cases leave it open for
            // another edit.
            dialog.dismiss();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_development, container, false);

        // Created here rather than in onAttach; getListContributions below is the first code that
        // needs them.
        func = new Function(context);

        customDialog = new CustomDialog(context);

        // Theme styles views of the inflated root, and its setButton and setListView calls also
        // return the views wired below.
        Theme theme = new Theme(context, rootView);

        theme.setLayoutMain(R.id.layoutMain);

        theme.setTextView(R.id.text1);
        theme.setTextView(R.id.text2);
        theme.setTextView(R.id.text3);

        Button buttonFAQ = theme.setButton(R.id.buttonFAQ);
        Button buttonSuggestions = theme.setButton(R.id.buttonSuggestions);
        Button buttonTranslations = theme.setButton(R.id.buttonTranslations);

        theme.setHeaderText(R.id.textContributions);

        ListView listContributions = theme.setListView(R.id.listContributions);

        AdapterContribution adapterContributions =
                new AdapterContribution(context, getListContributions());

        listContributions.setAdapter(adapterContributions);

        buttonFAQ.setOnClickListener(v -> onFaqButtonClicked(v));

        buttonSuggestions.setOnClickListener(v -> onSuggestionsButtonClicked(v));

        buttonTranslations.setOnClickListener(v -> onTranslationsButtonClicked(v));

        return rootView;

    }

    @Override
    public void onResume() {

        super.onResume();

        // A SetAnalytics is built on every resume and not kept, so whatever it records happens in
        // its constructor.
        new SetAnalytics(context);

    }

}
