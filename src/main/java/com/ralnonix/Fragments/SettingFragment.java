/*
 * Settings screen that offers two actions: logging out and changing the password. onCreateView
 * inflates the layout, and getInitialized binds the views and registers the fragment as the click
 * listener; onClick then dispatches on the clicked view's id. Logout asks for confirmation, clears
 * the stored session, the local database and the "Position" preferences, starts the login activity
 * and ends the process. Save runs validateField, which passes to changePwdApi only when every
 * check passes. changePwdApi posts the new password with the session's bearer token, and on
 * success stores it back into the session so the next old-password check compares against it.
 */
package com.ralnonix.Fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.ralnonix.Activity.LoginContainerActivity;
import com.ralnonix.Database.DatabaseHelper;
import com.ralnonix.Model.ChangePwd;
import com.ralnonix.R;
import com.ralnonix.Utils.AppController;
import com.ralnonix.Utils.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SettingFragment extends Fragment implements View.OnClickListener {

    /**
     * View references filled in by getInitialized; they are null until onCreateView has run, and
     * both the click handlers and the network callbacks read them.
     */
    EditText etOldP, etNewP, etConfirmP;
    ImageButton tbLogout;
    Button imgSave;
    ProgressBar pBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_settings, container, false);

        // Binding and listener registration happen before the view is returned, so the buttons
        // respond as soon as the view is shown.
        getInitialized(v);

        return v;
    }

    private void getInitialized(View v) {

        etOldP = (EditText) v.findViewById(R.id.etOldP);
        etNewP = (EditText) v.findViewById(R.id.etNewP);
        etConfirmP = (EditText) v.findViewById(R.id.etConfirmP);
        tbLogout = (ImageButton) v.findViewById(R.id.tbLogout);
        imgSave = (Button) v.findViewById(R.id.imgSave);
        pBar = (ProgressBar) v.findViewById(R.id.pBar);
        // Tints the indeterminate spinner with the primary colour; SRC_IN keeps the drawable's
        // shape and replaces only its colour.
        pBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

        // The same listener serves both buttons, and onClick tells them apart by view id.
        tbLogout.setOnClickListener(this);
        imgSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.tbLogout:
                // Logout wipes local state, so it runs only from the dialog's positive button.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.yourDialog);
                builder.setMessage(R.string.logout);

                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Overwrites the stored user with empty strings and false, where the
                        // password-change success path stores true, and blanks the selected event
                        // with a null first argument and empty strings.
                        SessionManager sessionManager = new SessionManager(getActivity());
                        sessionManager.createUserDetail("", "", "", "", "", false);
                        sessionManager.selectedEventDetails(null, "", "", "", "", "", "", "", "", "", "");

                        DatabaseHelper databaseHelper=new DatabaseHelper(getActivity());
                        databaseHelper.deleteData();

                        // commit writes synchronously, so the cleared preferences reach storage
                        // before the process is killed a few lines later; an asynchronous apply
                        // could still be pending at that point.
                        SharedPreferences sharedPreferences=getActivity().getSharedPreferences("Position",Context.MODE_PRIVATE);
                        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
                        prefsEditor.clear();
                        prefsEditor.commit();

                        Intent intent = new Intent(getActivity(), LoginContainerActivity.class);
                        // CLEAR_TOP removes activities above an existing login instance, and
                        // NEW_TASK lets the login screen start in its own task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                        // Restart at the login screen in a fresh process
                        android.os.Process.killProcess(android.os.Process.myPid());

                    }
                });

                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Cancelling only dismisses the dialog and leaves the session and stored
                        // data untouched.
                        dialog.cancel();
                    }
                });
                builder.show();
                break;

            case R.id.imgSave:
                // A request is sent only if validation passes, so an empty or mismatched form
                // never reaches the network.
                validateField();
                break;


        }
    }

    /**
     * Checks run in a fixed order and the first failure stops the chain: old, new and confirm
     * empty, then new differs from confirm, then old differs from the session's stored password.
     * For example, old "a", new "b" and confirm "c" shows only the mismatch toast. If the session
     * has no "password" entry, stPwd is null, equals returns false, and the old-password error is
     * shown.
     */
    private void validateField() {
        SessionManager sessionManager = new SessionManager(getActivity());
        HashMap<String, String> user = sessionManager.getUserDetail();
        String stPwd = user.get("password");

        if (etOldP.getText().toString().length() == 0) {
            Toast.makeText(getActivity(), R.string.pls_enter_the_old_pwd, Toast.LENGTH_SHORT).show();
            etOldP.setError(getString(R.string.pls_enter_the_old_pwd));
        } else if (etNewP.getText().toString().length() == 0) {
            Toast.makeText(getActivity(), R.string.pls_enter_the_new_pwd, Toast.LENGTH_SHORT).show();
            etNewP.setError(getString(R.string.pls_enter_the_new_pwd));
        } else if (etConfirmP.getText().toString().length() == 0) {
            Toast.makeText(getActivity(), R.string.reenter_pwd, Toast.LENGTH_SHORT).show();
            etConfirmP.setError(getString(R.string.reenter_pwd));
        } else if (!etNewP.getText().toString().equals(etConfirmP.getText().toString())) {
            Toast.makeText(getActivity(), R.string.password_not_match, Toast.LENGTH_SHORT).show();
        } else if (!etOldP.getText().toString().equals(stPwd)) {
            etOldP.setError(getResources().getString(R.string.old_pwd_not_match));
        } else
            changePwdApi();
    }

    /**
     * Shows the spinner, then sends a JSON body holding only the new password. loggedUser is read
     * once here and captured by the callbacks and the header builder, so the token and profile
     * fields come from the moment of the request.
     */
    private void changePwdApi() {

        pBar.setVisibility(View.VISIBLE);

        SessionManager manager = new SessionManager(getActivity());
        HashMap<String, String> loggedUser = manager.getUserDetail();

        final HashMap<String, String> params = new HashMap<>();

        // The confirm field is used, but validateField has already made it equal to the
        // new-password field.
        params.put("password", etConfirmP.getText().toString());
        // Only the key set is logged, so the value itself is not written out.
        Log.e("TAG", "Param: " + params.keySet());

        // Change password JSON request
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.example/api/change-password", new JSONObject(params),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {


                        Log.e("change_response", response.toString());
                        Gson gson = new Gson();

                        ChangePwd changePwd = new ChangePwd();
                        // Gson's result replaces the empty ChangePwd created just above.
                        changePwd = gson.fromJson(response.toString(), ChangePwd.class);
                        // Any exception thrown while reading the parsed response or updating the
                        // session lands in the catch below and appears as a generic error toast.
                        try {

                            if (!changePwd.getError()) {
                                // The session keeps the new password, which validateField checks the old one against.
                                manager.createUserDetail(params.get("password"), loggedUser.get("runner_id"),
                                        loggedUser.get("api_token"), loggedUser.get("name"), loggedUser.get("email"), true);
                                // isAdded guards the Toast because getActivity can return null
                                // once the fragment has detached before the response arrives.
                                if (isAdded())
                                    Toast.makeText(getActivity(), R.string.password_change, Toast.LENGTH_SHORT).show();
                                etOldP.setText("");
                                etNewP.setText("");
                                etConfirmP.setText("");

                            } else if (isAdded()) {
                                // An "unauthorized" message sends the user to the login screen;
                                // any other error message only shows a toast.
                                if (changePwd.getMessage().equals("unauthorized")) {

                                    Intent intent = new Intent(getActivity(), LoginContainerActivity.class);
                                    startActivity(intent);
                                } else
                                    Toast.makeText(getActivity(), R.string.unable_to_change_password, Toast.LENGTH_SHORT).show();

                            }
                        } catch (Exception e) {
                            if (isAdded())
                                Toast.makeText(getActivity(), R.string.some_error_occured, Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }

                        // Reached after success, error message or caught exception, because the
                        // catch does not return, so the spinner always hides on this path.
                        pBar.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Covers network and HTTP failures; the toast and the spinner reset happen only
                // while the fragment is still attached to an activity.
                VolleyLog.e("Error: " + error.getMessage());

                FragmentActivity activity = getActivity();
                if (activity != null && isAdded()) {
                    Toast.makeText(activity, R.string.some_error_occured, Toast.LENGTH_LONG).show();
                    pBar.setVisibility(View.GONE);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();

                headers.put("Content-Type", "application/json; charset=UTF-8");
                headers.put("Authorization", "Bearer " + loggedUser.get("api_token"));

                return headers;
            }
        };


        // Initial timeout of 100000 ms with one retry; Volley adds timeout × multiplier on a
        // retry, so the second attempt waits 100000 + 100000 × 1.0 = 200000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                100000,
                1,
                1.0f));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest, "json_obj_req");

    }

    /**
     * Replaces whatever is in R.id.frame and adds the change to the back stack, so Back returns
     * here; it needs the fragment attached because getActivity must not be null.
     */
    public void changeFragments(Fragment fragment) {

        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.frame, fragment);

        ft.addToBackStack(null);
        ft.commit();
    }
}
