/*
 * Shows a contact form with name, email and message fields and posts it to a form endpoint in the
 * background. Submitting first checks connectivity through the host MainActivity and checks that
 * all three trimmed fields are non-empty, then shows a progress dialog and starts SubmitFormTask.
 * The task sends the fields as form data and reduces the reply to a status string. On the main
 * thread it shows a success or error dialog and dismisses the progress dialog. The fragment and
 * the task share the task and dialog references, and both are cleared when the view is destroyed.
 */
package com.ralmetor.app.contact;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import br.com.ralmetor.R;

import com.ralmetor.app.analytics.AnalyticsTracker;
import com.ralmetor.app.main.MainActivity;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class ContactFragment extends Fragment {

    private AnalyticsTracker analyticsTracker;
    /**
     * Non-null only while a submission is in flight; onPostExecute and onDestroyView reset it.
     */
    private SubmitFormTask submitFormTask;
    private ProgressDialog progressDialog;

    private EditText edt_name;
    private EditText edt_email;
    private EditText edt_message;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        analyticsTracker = new AnalyticsTracker();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        edt_name = view.findViewById(R.id.edit_text_contact_name);
        edt_email = view.findViewById(R.id.edit_text_contact_email);
        edt_message = view.findViewById(R.id.edit_text_contact_message);

        View cancel = view.findViewById(R.id.button_contact_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFields();
            }
        });

        View submit = view.findViewById(R.id.button_contact_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendForm();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // cancel(false) lets the request finish, but AsyncTask then calls onCancelled instead of
        // onPostExecute, so no dialog is built for a view that is gone.
        if(submitFormTask != null) {
            submitFormTask.cancel(false);
            submitFormTask = null;
        }
        //Verificando progressDialog
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sent on every resume, so returning to this screen counts as a new view.
        analyticsTracker.sendView(getActivity(), getString(R.string.tracker_participe));
    }

    private void showErrorMessage(int stringID) {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.error)
                .setNegativeButton(R.string.close, null)
                .setMessage(stringID)
                .create().show();
    }

    private void sendForm(){
        //Verifica se está online
        boolean isOnline = ((MainActivity) getActivity()).isOnline();

        if(!isOnline){
            //Se não tiver conexão, avisa o usuário para colocar o aparelho online e encerra a função
            showErrorMessage(R.string.must_be_online);
            return;
        }

        // Trimming makes whitespace-only input count as empty; for example "   " becomes "" and
        // fails the check below.
        String str_nome = edt_name.getText().toString().trim();
        String str_email = edt_email.getText().toString().trim();
        String  str_message = edt_message.getText().toString().trim();

        //Validando campos
        if(str_nome.isEmpty() || str_email.isEmpty() || str_message.isEmpty()){
            showErrorMessage(R.string.all_fields_must_be_filled);
            return;
        }

        progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.sending));

        submitFormTask = new SubmitFormTask();
        // Argument order must match the params indices read in doInBackground: 0 name, 1 email, 2
        // message.
        submitFormTask.execute(str_nome, str_email, str_message);
    }

    private void clearFields(){
        edt_name.setText("");
        edt_email.setText("");
        edt_message.setText("");
    }

    private class SubmitFormTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            FormBody body = new FormBody.Builder()
                    .add("txt_name", params[0])
                    .add("txt_email", params[1])
                    .add("txt_message", params[2])
                    .build();

            Request request = new Request.Builder()
                    .url("https://contact.example/form-submit-email-app/")
                    .post(body)
                    .build();

            OkHttpClient client = new OkHttpClient();
            String response = null;

            // try-with-resources closes the response and its body on every path, including
            // exceptions.
            try (Response resp = client.newCall(request).execute()) {
                if(resp.isSuccessful())
                    response = new JSONObject(resp.body().string()).optString("status", "fail");
                else
                    response = "fail";
            } catch (Exception e){
                e.printStackTrace();
                return "fail";
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            // getActivity and getString need the fragment to be attached, so a detached fragment
            // only drops the task reference.
            if (!isAdded()) {
                submitFormTask = null;
                return;
            }

            // Only the exact string "success" counts; any other status, including "fail", shows
            // the error dialog.
            if (result.equals("success")) {
                new AlertDialog.Builder(getActivity())
                        .setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Fields are cleared only when the user closes the success dialog,
                                // so a failed send keeps the typed text for a retry.
                                clearFields();
                            }
                        })
                        .setTitle("Contato enviado")
                        .setMessage(getString(R.string.message_sent)).show();
            } else {
                new AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.error_message_sent)).show();
            }

            //Verificando progressDialog
            if ((progressDialog != null) && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            submitFormTask = null;
        }
    }

}
