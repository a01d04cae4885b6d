/*
 * Takes an email address and posts it as JSON to a password-reset endpoint through the shared
 * Volley queue. A progress bar is shown while the request is pending. The click handler checks
 * only that the field is non-empty, then forgotPasswordApi builds the body and queues the request.
 * The two listeners hide the bar and show either the server's message or a generic error.
 */
package com.ralnonix.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralnonix.R;
import com.ralnonix.Utils.AppController;

import org.json.JSONObject;

public class ForgotPasswordFragment extends Fragment implements View.OnClickListener {

    EditText edt_email;
    Button btn_send;
    ProgressBar pBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        edt_email = (EditText) rootView.findViewById(R.id.edt_email);
        btn_send = (Button) rootView.findViewById(R.id.btn_send);
        pBar = (ProgressBar) rootView.findViewById(R.id.pBar);
        btn_send.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Only an empty field is rejected; spaces or a malformed address go on to the server
        // unchanged.
        if (edt_email.getText().toString().length() == 0) {
            Toast.makeText(getActivity(), R.string.pls_enter_email_id, Toast.LENGTH_SHORT).show();
            edt_email.setError(getString(R.string.pls_enter_email_id));
        } else {
            forgotPasswordApi();
        }
    }

    private void forgotPasswordApi() {
        pBar.setVisibility(View.VISIBLE);

        JSONObject param = new JSONObject();
        // JSONObject.put throws only for a null key or a non-finite number, so with a fixed key
        // and a String value the catch is not expected to run.
        try {
            param.put("email", edt_email.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://stock.example/api/forgot-password", param, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("forgot_response", response.toString());
                // Skips the UI updates when the fragment is no longer attached, since pBar and
                // getActivity() would belong to a screen that is gone.
                if (getActivity() != null && isAdded()) {
                    pBar.setVisibility(View.GONE);
                    // optString gives an empty string when the reply has no message key, so the
                    // toast can be blank.
                    Toast.makeText(getActivity(), response.optString("message"), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: " + error.getMessage());
                if (getActivity() != null && isAdded()) {
                    pBar.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), R.string.some_error_occured, Toast.LENGTH_LONG).show();
                }
            }
        });

        // The first attempt may wait 100000 ms; with Volley's defaults of one retry and multiplier
        // 1, the retry may wait 200000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(100000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The tag goes on the request so that it can be cancelled by tag through the queue.
        AppController.getInstance().addToRequestQueue(jsonObjectRequest, "json_obj_req");
    }
}
