/*
 * Lets the user pick an event from a spinner filled from the local database, shows that event's
 * details and the sub-event dated nearest to today, and moves on to BarFragment. The chosen event
 * is kept through SessionManager. getInitialized and onResume read it back, and when a stored
 * event still exists locally the spinner is fixed on it. Picking an event writes the session,
 * calls fillShopDetails and then orderApi, which caches estimation rows for that event. The
 * refresh icon runs callEventsApi, which clears local event data, stores the server's events,
 * products, sub-events and bars, and rebuilds the spinner.
 */
package com.ralnonix.Fragments;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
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
import com.ralnonix.Model.EstimationData;
import com.ralnonix.Model.EventBar;
import com.ralnonix.Model.EventData;
import com.ralnonix.Model.EventProduct;
import com.ralnonix.Model.ModelEstimation;
import com.ralnonix.Model.ModelEvent;
import com.ralnonix.Model.Subevent;
import com.ralnonix.R;
import com.ralnonix.Utils.AppController;
import com.ralnonix.Utils.SessionManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fields are shared between lifecycle methods, spinner listeners and network callbacks.
 * fillShopDetails writes event_id, and orderApi posts it afterwards, so the two must be called in
 * that order.
 */
public class SelectEventFargment extends Fragment implements View.OnClickListener {
    AutoCompleteTextView actSearchCode;
    TextView txtEventName, txtContactNo, txtAddressValue, txtEventDate, txtNoData;
    TextView txtSubEvent, txtSubEventDate,txtNoSubEvent;
    ImageView imgRefresh,imgClose,imgSourceClose;
    Button btnNext;
    Spinner spBar,spBarSub;
    ArrayAdapter<String> spinAdapter;
    /**
     * eventId holds the session's selected event id, or null when none is stored. It is reassigned
     * when an event is picked and after a refresh.
     */
    String eventId, product_name, barcode, product_type, unit_barcode;
    /**
     * Filled by fillShopDetails: the event fields from the last row matching the chosen name, and
     * the sub-event fields from the last sub-event row it walked.
     */
    String event_id, event_name, event_contact, event_address, event_date, sub_ev_name, sub_ev_date,
            sub_ev_id;
    ProgressBar pBar;
    DatabaseHelper databaseHelper;
    /**
     * event is the name picked in the spinner (empty until a pick), eventName is the name read
     * from the session, and deviceName holds Build.MODEL.
     */
    String event = "", eventName,deviceName;
    int spinnerValue;
    String subEventId,subEventName;
    ArrayList<EventData> selectedEventArrayList;
    ArrayList<Subevent> selectedSubEventArrayList = new ArrayList<>();
    ArrayList<EventData> getSelectedEventArrayList = new ArrayList<>();
    List<String> subEventList, eventDetailsList;
    ArrayAdapter<String> spinnerAdapter;
    /**
     * date is the last sub-event date parsed in fillShopDetails. currentDate is today with its
     * time dropped by a format and parse round trip.
     */
    Date date, currentDate;
    /**
     * Rebuilt on each fillShopDetails call and passed to getNearestDate.
     */
    List<Date> subEventDates;
    /**
     * Written by beforeDate: true when the given day lies before today.
     */
    Boolean isPrev = false;
    CardView card_view;
    int count = 0;
    SessionManager session;
    String event_name_entered;
    ArrayList<EventData> modelEventDetailsArrayList;
    ArrayList<Subevent> modelSubEventDetailsArrayList;
    /**
     * oldArrayList holds the rows found for the stored eventId; an empty list is treated as "no
     * valid selection".
     */
    ArrayList<Subevent> oldSubEventArrayList;
    ArrayList<EventData> oldArrayList;
    ArrayList<EventData> modelEventNameArrayList;
    ArrayList<EstimationData> modelEstimationArrayList;
    LinearLayout layoutSubEvent;
    protected TextWatcher textWatcher;
    String team_work_contact;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_select_event, container, false);
        // Must run before the view is returned, since every later method uses the views and lists
        // it sets up.
        getInitialized(view);
        return view;
    }

    /**
     * Binds the views, restores the stored selection and builds the event spinner. The card and
     * the Next button are shown only when the stored event id still matches a local row.
     */
    private void getInitialized(View view) {
        actSearchCode = view.findViewById(R.id.actSearchCode);
        txtEventName = view.findViewById(R.id.txtEventName);
        txtContactNo = view.findViewById(R.id.txtContactNo);
        txtAddressValue = view.findViewById(R.id.txtAddressValue);
        txtEventDate = view.findViewById(R.id.txtEventDate);
        txtNoData = view.findViewById(R.id.txtNoData);
        txtSubEvent = view.findViewById(R.id.txtSubEvent);
        txtSubEventDate = view.findViewById(R.id.txtSubEventDate);
        txtNoSubEvent = view.findViewById(R.id.txtNoSubEvent);
        card_view = view.findViewById(R.id.card_view);
        pBar = view.findViewById(R.id.pBar);
        spBar = view.findViewById(R.id.spBar);
        imgRefresh = view.findViewById(R.id.imgRefresh);
        // These lists are created before the fillShopDetails call below, which clears
        // subEventDates and reassigns oldArrayList.
        subEventDates = new ArrayList<>();
        oldArrayList = new ArrayList<>();
        oldSubEventArrayList = new ArrayList<>();
        // Tints the indeterminate progress drawable with the primary colour; SRC_IN keeps the
        // drawable's shape and replaces its colour.
        pBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        imgClose = view.findViewById(R.id.imgClose);
        btnNext = view.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);
        imgRefresh.setOnClickListener(this);
        databaseHelper = new DatabaseHelper(getActivity());
        selectedEventArrayList = new ArrayList<>();
        session = new SessionManager(getActivity());
        // The session map supplies event_name, event_id, sub_event_id and sub_event_name. Missing
        // keys come back as null, and a null eventId drives the branches below.
        HashMap<String, String> event_details = session.getSelectedEventDetails();
        eventName = event_details.get("event_name");
        eventId = event_details.get("event_id");
        subEventId = event_details.get("sub_event_id");
        subEventName = event_details.get("sub_event_name");
        String eventDate = event_details.get("event_date");
        if (eventId != null) {
            selectedEventArrayList = databaseHelper.getEventsByName(eventName);
        }

        // With no stored selection, the details card and the Next button stay hidden until the
        // user picks an event.
        if (eventId == null) {

            card_view.setVisibility(View.GONE);
            btnNext.setVisibility(View.GONE);

        } else {
            // A stored id that no longer matches any local row is handled like no selection at
            // all.
            oldArrayList = databaseHelper.getEventsByID(eventId);
            Log.e("tag", "oldArrayList" + eventId + "" + oldArrayList.size());
            if(oldArrayList.size() == 0){
                card_view.setVisibility(View.GONE);
                btnNext.setVisibility(View.GONE);
            }else{
                card_view.setVisibility(View.VISIBLE);
                btnNext.setVisibility(View.VISIBLE);
                // Fills the card by the stored name; fillShopDetails also reads the event id from
                // the session for the sub-event lookup.
                fillShopDetails(eventName);
            }

        }

        Log.e("tag", "event_ids" + eventId + "" + eventName + "" + subEventName + "" + subEventId);

        modelEventNameArrayList = new ArrayList<>();
        // Called with an empty name to get the rows whose names feed the spinner.
        modelEventNameArrayList = databaseHelper.getEventsByName("");
        Log.e("TAG", "shopdetails: " + modelEventNameArrayList.size());
        eventDetailsList = new ArrayList<>();
        // Index 0 holds the placeholder text. For events A and B the list is [placeholder, A, B],
        // so picking B reports position 2, and position 0 is disabled in the adapter and ignored
        // by the listener.
        eventDetailsList.add(0, getResources().getString(R.string.select_event));
        for (int i = 0; i < modelEventNameArrayList.size(); i++) {
            eventDetailsList.add(modelEventNameArrayList.get(i).getEventName());
        }
        if (modelEventNameArrayList.size() > 0) {
            txtNoData.setVisibility(View.GONE);
            spinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_code, eventDetailsList) {
                @Override
                public boolean isEnabled(int position) {
                    // Returning false greys out the placeholder row in the dropdown so it cannot
                    // be chosen.
                    if (position == 0) {
                        return false;
                    } else {
                        return true;
                    }
                }
            };
            spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
            spBar.setAdapter(spinnerAdapter);
            Log.e("tag", "barnameselected" + event_id+")))"+eventName+"***");

            deviceName = Build.MODEL;

            Log.e("TAG", "setDataToSpinner:del "+event_id+""+event);
            if(deviceName == "IPDA018"){

                // When the stored event exists, the spinner is set to its name and disabled, so
                // the selection cannot change here. Otherwise it stays enabled and a listener
                // handles each pick.
                if (oldArrayList.size() == 0) {
                    spBar.setEnabled(true);
                    spBar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                            if (position != 0) {
                                // The picked row's text is the event name, which is then used to
                                // look up the event in the database.
                                event = adapterView.getItemAtPosition(position).toString();

                                SessionManager   session = new SessionManager(getActivity());
                                HashMap<String, String> event_details = session.getSelectedEventDetails();

                                // The loop leaves eventId at the id of the last row with this
                                // name, so if two events share a name, the last one wins.
                                selectedEventArrayList = databaseHelper.getEventsByName(event);

                                int pos = spBar.getSelectedItemPosition();
                                for (EventData eventData : selectedEventArrayList) {
                                    eventId = String.valueOf(eventData.getEventId());
                                    Log.e("tag", "barnameselected" + event + ")))" + eventId + "***");

                                }

                                // Stores the new id and name and blanks every other session field.
                                // This has to happen before fillShopDetails, which reads the event
                                // id back from the session and then rewrites the full details.
                                session.selectedEventDetails(eventId, event, "", "", "", "", "", "", "", "","");
                                fillShopDetails(event);
                                // Runs after fillShopDetails because the request body uses the
                                // event_id field that fillShopDetails just set.
                                orderApi();

                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                } else {
                    // Shows the stored event's name and locks the spinner on it.
                    spBar.setSelection(spinnerAdapter.getPosition(eventName));
                    spBar.setEnabled(false);

                }

            }else{

                // Same rules as the branch above: pick freely when no valid stored event exists,
                // otherwise show it and lock the spinner.
                if (oldArrayList.size() == 0) {
                    spBar.setEnabled(true);
                    spBar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                            if (position != 0) {
                                // The name from the chosen row is the key for the database lookup
                                // and the session write below.
                                event = adapterView.getItemAtPosition(position).toString();

                                SessionManager   session = new SessionManager(getActivity());
                                HashMap<String, String> event_details = session.getSelectedEventDetails();

                                selectedEventArrayList = databaseHelper.getEventsByName(event);

                                int pos = spBar.getSelectedItemPosition();
                                for (EventData eventData : selectedEventArrayList) {
                                    eventId = String.valueOf(eventData.getEventId());
                                    Log.e("tag", "barnameselected" + event + ")))" + eventId + "***");

                                }

                                // The blanked fields are refilled by fillShopDetails on the next
                                // line, which needs the id stored here first.
                                session.selectedEventDetails(eventId, event, "", "", "", "", "", "", "", "","");
                                fillShopDetails(event);
                                orderApi();

                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                } else {
                    spBar.setSelection(spinnerAdapter.getPosition(eventName));
                    spBar.setEnabled(false);
                }

            }

        } else if (modelEventNameArrayList.size() <= 0) {
            // With no local events, the no-data text is shown and the spinner gets no adapter.
            txtNoData.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        if (eventId != null) {

            oldArrayList = databaseHelper.getEventsByID(eventId);
            if (oldArrayList.size() == 0) {
                card_view.setVisibility(View.GONE);
                btnNext.setVisibility(View.GONE);
            } else {
                card_view.setVisibility(View.VISIBLE);
                btnNext.setVisibility(View.VISIBLE);

                Log.e("tag", "resume" + eventName);
                // Refreshes the card and the nearest sub-event, since a new day can change which
                // sub-event is closest.
                fillShopDetails(eventName);
            }

        }



    }

    /**
     * Shows the details of the event with the given name, then picks the sub-event whose date is
     * today or the nearest after, and writes the full selection to the session. The sub-event
     * lookup uses the session's event id, not the name passed in.
     */
    private void fillShopDetails(String name_event) {
        // Each matching row overwrites the event_* fields and the card texts, so the last match is
        // what stays shown and stored.
        modelEventDetailsArrayList = databaseHelper.getEventsByName(name_event);
        for (EventData eventData : modelEventDetailsArrayList) {
            event_id = String.valueOf(eventData.getEventId());
            event_name = eventData.getEventName();
            event_contact = eventData.getEventContact();
            event_date = eventData.getEventDate();
            event_address = eventData.getAddress();
            team_work_contact = eventData.getTeamWorkContact();
            Log.e("tag", "event_id_responsse" + event_id);

            // current date
            Date now = Calendar.getInstance().getTime();
            System.out.println("Current time => " + now);
            // Formatting today with a day-level pattern and parsing it back gives midnight. If it
            // is 15:30 on day 10, currentDate becomes day 10 at 00:00, the same instant as a
            // sub-event parsed for day 10, so that sub-event does not count as earlier.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
            String currentTime = sdf.format(now);

            try {
                currentDate = sdf.parse(currentTime);
                System.out.println(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            card_view.setVisibility(View.VISIBLE);
            btnNext.setVisibility(View.VISIBLE);

            // Each field falls back to dashes when its text is empty or the literal word "null".
            if (!eventData.getEventName().equals("") && !eventData.getEventName().equals(null) &&
                    !eventData.getEventName().equals("null")) {
                txtEventName.setText(event_name);
            } else {
                txtEventName.setText("-----");
            }
            if (!eventData.getEventContact().equals("") && !eventData.getEventContact().equals(null) &&
                    !eventData.getEventContact().equals("null")) {
                txtContactNo.setText(event_contact);
            } else {
                txtContactNo.setText("-----");
            }
            if (!eventData.getAddress().equals("") && !eventData.getAddress().equals(null) &&
                    !eventData.getAddress().equals("null")) {
                txtAddressValue.setText(event_address);
            } else {
                txtAddressValue.setText("-----");
            }
            if (!eventData.getEventDate().equals("") && !eventData.getEventDate().equals(null) &&
                    !eventData.getEventDate().equals("null")) {
                txtEventDate.setText(event_date);
            } else {
                txtEventDate.setText("-----");
            }


        }

        // selected event from the session
        HashMap<String, String> eid = new SessionManager(getActivity()).getSelectedEventDetails();

        // The session's event_id must be numeric. A missing or non-numeric value makes parseInt
        // throw.
        modelSubEventDetailsArrayList = databaseHelper.getSubEvents(Integer.parseInt(eid.get("event_id")));
        // Cleared so that dates of a previously shown event are not compared with this one.
        subEventDates.clear();
        if (modelSubEventDetailsArrayList.size()>0) {

            txtNoSubEvent.setVisibility(View.GONE);

            txtSubEvent.setVisibility(View.VISIBLE);
            txtSubEventDate.setVisibility(View.VISIBLE);
            btnNext.setVisibility(View.VISIBLE);
            for (Subevent subevent : modelSubEventDetailsArrayList) {
                sub_ev_id = String.valueOf(subevent.getId());
                sub_ev_name = subevent.getName();
                sub_ev_date = subevent.getDate();

                // Sub-event dates are parsed with dd-MM-yyyy. If parsing fails, date keeps its
                // previous value and that value is added to the list.
                SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
                try {
                    date = formatter.parse(sub_ev_date);
                    System.out.println(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Log.e("TAG", "subEventDates: " + currentDate + "(((" + sub_ev_date);
                subEventDates.add(date);
            }
            // Returns the chosen date as dd-MM-yyyy, the same text form that is then matched in
            // the database. For today on day 10 and sub-events on days 9 and 12 of the same month,
            // the day-12 string is returned.
            String givenDateString = getNearestDate(subEventDates, currentDate);
            Log.e("TAG", "currentdate: " + givenDateString+"fg"+subEventDates.size());
            // Looks up the sub-events of this event on exactly that date string.
            selectedSubEventArrayList = databaseHelper.getSubEventByDate(Integer.parseInt(eid.get("event_id")), givenDateString);
            Log.e("tag", "selectedSubEventArrayList.size" + selectedSubEventArrayList.size() + eid.get("event_id"));
            // If several sub-events share the date, each one overwrites the texts, and the last
            // one stays shown and in the sub_ev_* fields.
            if (selectedSubEventArrayList.size() > 0) {
                for (Subevent subevent : selectedSubEventArrayList) {
                    sub_ev_id = String.valueOf(subevent.getId());
                    sub_ev_name = subevent.getName();
                    sub_ev_date = subevent.getDate();
                    if (!sub_ev_name.equals("") && !sub_ev_name.equals(null) &&
                            !sub_ev_name.equals("null")) {
                        txtSubEvent.setText(sub_ev_name);
                    } else {
                        txtSubEvent.setText("-----");
                    }
                    Log.e("tag", "sub_event" + sub_ev_name + "   " + event_id + "  " + sub_ev_date);
                    if (!sub_ev_date.equals("") && !sub_ev_date.equals(null) &&
                            !sub_ev_date.equals("null")) {
                        txtSubEventDate.setText(sub_ev_date);
                    } else {
                        txtSubEventDate.setText("-----");
                    }
                }
            }

            // Writes the full selection to the session, which BarFragment can then read. If the
            // date lookup found nothing, sub_ev_* still hold the last row from the parsing loop
            // above.
            session.selectedEventDetails(eid.get("event_id"), eid.get("event_name"), event_date,
                    event_address, event_contact, team_work_contact,sub_ev_id, sub_ev_name, sub_ev_date,"","");

        } else {
            // Without sub-events the Next button is hidden, so the user cannot go on, and the
            // session is not updated.
            txtNoSubEvent.setVisibility(View.VISIBLE);
            txtSubEvent.setVisibility(View.GONE);
            txtSubEventDate.setVisibility(View.GONE);
            btnNext.setVisibility(View.GONE);
        }
    }




    //getting data of estimations
    private void orderApi() {

            // Shown here and hidden at the end of onResponse, or in the error listener when the
            // fragment is still attached.
            pBar.setVisibility(View.VISIBLE);

            SessionManager shp = new SessionManager(getActivity());
            // The user's api_token from this map goes into the Authorization header built in
            // getHeaders.
            final HashMap<String, String> logged_details = shp.getUserDetail();
            SessionManager session = new SessionManager(getActivity());
            HashMap<String, String> event_details = session.getSelectedEventDetails();

            final JSONObject jsonObject = new JSONObject();
            try {
                // The body is a single field, {"event_id": event_id}, using the id last set by
                // fillShopDetails.
                jsonObject.put("event_id", event_id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("TAG", "Param: " + jsonObject);
            String url = "https://stock.backend.example/api/order";
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    url, jsonObject, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {

                    Log.e("order_response", response.toString());
                    Gson gson = new Gson();
                    ModelEstimation estimationModel = new ModelEstimation();
                    // Parsed only to read the error flag and message; the items are read from the
                    // raw data array below.
                    estimationModel = gson.fromJson(response.toString(), ModelEstimation.class);
                    try {

                        // When error is false, the data array is cached. A message of
                        // "unauthorized" opens the login screen while this screen is shown, and any
                        // other error only hides the progress bar.
                        if (!estimationModel.getError()) {

                            JSONArray estimationData = response.getJSONArray("data");

                            ArrayList<EstimationData> estimationModelArrayList = new ArrayList<>();
                            estimationModelArrayList = new ArrayList<>();
                            // The data array is parsed in one step into an EstimationData array
                            // and wrapped as a fixed-size list.
                            List<EstimationData> estimation_details = Arrays.asList(gson.fromJson(estimationData.toString(), EstimationData[].class));

                            Log.e("TAG", "position:unrecognised12 " + estimation_details.size());
                            for (EstimationData estimationData1 : estimation_details) {

                                Log.e("TAG", "position:unrecognised13 " + estimationData1.getProductId());
                                // A non-numeric product id throws here. The outer catch then shows
                                // a toast, and rows already added stay stored.
                                int product_id = Integer.parseInt(estimationData1.getProductId());

                                product_name = estimationData1.getProductName();
                                barcode = estimationData1.getBarcode();
                                product_type = estimationData1.getType();
                                String total_qty = String.valueOf(estimationData1.getTotalQty());

                                // Each stored row copies the server item's fields and adds the
                                // current event_id, which the server item does not set here.
                                EstimationData estimationData2 = new EstimationData();
                                estimationData2.setEventId(event_id);
                                estimationData2.setProductId(String.valueOf(product_id));
                                estimationData2.setProductName(product_name);
                                estimationData2.setBarcode(barcode);
                                estimationData2.setType(product_type);
                                // The quantity goes through a string and back to Integer before
                                // being stored.
                                estimationData2.setTotalQty(Integer.valueOf(total_qty));
                                databaseHelper.addEstimationData(estimationData2);
                                databaseHelper.close();

                            }
                            modelEstimationArrayList = new ArrayList<>();
                            // Reads back every cached estimation row for this event after the
                            // inserts.
                            modelEstimationArrayList = databaseHelper.getEstimationData(event_id);
                            Log.e("TAG","position:unrecognised1 "+modelEstimationArrayList.size() );



                        } else if (estimationModel.getMessage().equals("unauthorized") && isAdded()) {
                            Intent intent = new Intent(getActivity(), LoginContainerActivity.class);
                            startActivity(intent);

                    }
                } catch (Exception e) {
                    // The user may have left the screen before the reply arrived.
                    if (isAdded())
                        Toast.makeText(getActivity(), R.string.some_error_occured, Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
                // Runs after the try and catch, so the bar is hidden on success, on an error flag
                // and on a parsing failure.
                pBar.setVisibility(View.GONE);
            }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network or HTTP failure: the toast and the hiding of the bar happen only
                    // while the fragment is attached.
                    VolleyLog.e("Error: " + error.getMessage());
                    FragmentActivity activity = getActivity();
                    if (activity != null && isAdded()) {
                        Toast.makeText(getActivity(), R.string.some_error_occured, Toast.LENGTH_LONG).show();
                        pBar.setVisibility(View.GONE);
                    }
                }
            }) {

                /**
                 * Passing some request headers
                 */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Sends JSON as the content type and the stored token as a Bearer credential
                    // on every attempt of this request.
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json; charset=UTF-8");
                    headers.put("Authorization", "Bearer " + logged_details.get("api_token"));
                    return headers;
                }
            };
            // A 100 000 ms (100 s) timeout per attempt, with Volley's default retry count and
            // backoff multiplier.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(100000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonObjReq, "json_obj_req");

        }


    //getting data of events
    private void callEventsApi() {

        SessionManager shp = new SessionManager(getActivity());
        final HashMap<String, String> logged_details = shp.getUserDetail();
        // Read once here and captured by getHeaders, so every attempt of this request sends the
        // same token.
        final String api_token = logged_details.get("api_token");

        pBar.setVisibility(View.VISIBLE);

        final JSONObject jsonObject = new JSONObject();

        String url = "https://stock.backend.example/api/events";
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, jsonObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                Log.e("event_response", response.toString());
                Gson gson = new Gson();
                try {
                    // Local event data is cleared only once the error flag is known to be unset,
                    // so a response with the error flag set, or one that fails to parse, keeps
                    // the local events.
                    ModelEvent eventModel = gson.fromJson(response.toString(), ModelEvent.class);
                if (!eventModel.getError()) {
                    databaseHelper.deleteeventData();
                    // getString throws if the status key is missing, which sends control to the
                    // catch below.
                    String success = response.getString("status");
                    //creating a new array to store all the objects from backend
                    JSONArray eventData = response.getJSONArray("data");
                    Log.e("tag", "instatus: " + eventData);


                    ArrayList<EventData> eventArrayList = new ArrayList<>();
                    eventArrayList = new ArrayList<>();
                    // The whole data array is mapped into EventData objects, including their
                    // nested products, sub-events and bars.
                    List<EventData> eventDetails = Arrays.asList(gson.fromJson(eventData.toString(), EventData[].class));


                    Log.e("TAG", "onResponse:size " + eventDetails.size());
                    //iterate through the above list and copy it in local db
                    for (EventData eventdetail : eventDetails) {
                        // The event rows are stored first, then three more passes store the nested
                        // products, sub-events and bars.
                        databaseHelper.addEventsDetails(eventdetail);

                        Log.e("tag", "onResponse56: " + eventDetails.size());

                    }
                    for (int x = 0; x < eventDetails.size(); x++) {
                        for (EventProduct eventProduct : eventDetails.get(x).getProducts()) {

                            // Products carry no event id of their own in this pass, so each row is
                            // tagged with its parent event's id.
                            Integer ev_id = eventDetails.get(x).getEventId();
                            Integer id = eventProduct.getId();
                            String product_name = eventProduct.getProductName();
                            EventProduct productRow = new EventProduct();
                            productRow.setEventId(ev_id);
                            productRow.setId(id);
                            productRow.setProductName(product_name);
                            databaseHelper.addEventProducts(productRow);
                        }

                    }

                    for (int x = 0; x < eventDetails.size(); x++) {
                        for (Subevent subeventData1 : eventDetails.get(x).getSubevent()) {
                            Log.e("tag", "onResponse13: " + subeventData1.getDate() + "&&"+subeventData1.getId()+"**"+eventDetails.get(x).getEventId()+"))"+eventDetails.get(x).getEventName());
                            // Each sub-event row is tagged with its parent event id;
                            // fillShopDetails later queries sub-events by that id.
                            Integer ev_id = eventDetails.get(x).getEventId();
                            Integer id = subeventData1.getId();

                            String name = subeventData1.getName();
                            String date = subeventData1.getDate();

                            Subevent subeventData2 = new Subevent();
                            subeventData2.setEventId(ev_id);
                            subeventData2.setId(id);
                            subeventData2.setName(name);
                            subeventData2.setDate(date);
                            databaseHelper.addSubEvents(subeventData2);
                        }
                    }
                    for (int x = 0; x < eventDetails.size(); x++) {
                        for (Subevent subeventData1 : eventDetails.get(x).getSubevent()) {

                            for (EventBar eventBar : subeventData1.getBars()) {
                                Log.e("tag", "onResponse14: " + eventBar.getName() + "&&"+eventBar.getId()+"**"+subeventData1.getId()+"))");

                                // setSubEventId stores the sub-event id, so bars are keyed by
                                // sub-event.
                                Integer sub_event_id = subeventData1.getId();
                                Integer id = eventBar.getId();

                                String name = eventBar.getName();

                                EventBar barRow = new EventBar();
                                barRow.setSubEventId(sub_event_id);
                                barRow.setId(id);
                                barRow.setName(name);
                                databaseHelper.addSeBars(barRow);
                            }
                        }

                    }

                    ArrayList<EventBar> barArrayList = new ArrayList<>();
                    // Read back only to log each bar's sub-event id and id.
                    barArrayList = databaseHelper.getAllBars();
                    for (EventBar bar: barArrayList) {
                        Log.e("TAG", "onResponse:barhgt "+bar.getSubEventId()+"))"+bar.getId());
                    }

                    // Re-reads the stored selection, since the new data may no longer contain the
                    // stored event.
                    HashMap<String, String> event_details = new SessionManager(getActivity()).getSelectedEventDetails();
                    eventName = event_details.get("event_name");

                    eventId = event_details.get("event_id");
                    subEventId = event_details.get("sub_event_id");
                    subEventName = event_details.get("sub_event_name");
                    if (eventId != null) {

                        oldArrayList = databaseHelper.getEventsByID(eventId);
                        Log.e("tag", "oldArrayList" + eventName + "" + oldArrayList.size()+eventId);
                        if (oldArrayList.size() != 0) {
                            card_view.setVisibility(View.VISIBLE);
                            btnNext.setVisibility(View.VISIBLE);
                        } else {
                            card_view.setVisibility(View.GONE);
                            btnNext.setVisibility(View.GONE);
                        }

                    }

                    // Rebuilds the spinner list from the freshly stored events, with the same
                    // placeholder at index 0 as in getInitialized.
                    modelEventNameArrayList = new ArrayList<>();
                    modelEventNameArrayList = databaseHelper.getEventsByName("");
                    Log.e("TAG", "shopdetails12334232: " + modelEventNameArrayList.size());
                    eventDetailsList = new ArrayList<>();
                    eventDetailsList.add(0, getResources().getString(R.string.select_event));
                    for (int i = 0; i < modelEventNameArrayList.size(); i++) {
                        eventDetailsList.add(modelEventNameArrayList.get(i).getEventName());
                    }
                    Log.e("TAG", "eventDetailsList: " + eventDetailsList.size());
                    if (modelEventNameArrayList.size() > 0) {
                        txtNoData.setVisibility(View.GONE);
                        // Same adapter as in getInitialized: position 0 is disabled.
                        spinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_code, eventDetailsList) {
                            @Override
                            public boolean isEnabled(int position) {
                                if (position == 0) {
                                    return false;
                                } else {
                                    return true;
                                }
                            }
                        };
                        spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
                        spBar.setAdapter(spinnerAdapter);
                        Log.e("tag", "barnameselected" + event_id+")))"+eventName+"***");

                        deviceName = Build.MODEL;

                        Log.e("TAG", "setDataToSpinner:del "+event_id+""+event);
                        if(deviceName == "IPDA018"){

                            // When no valid stored event exists, the spinner is enabled and picks
                            // are handled as in getInitialized.
                            if (oldArrayList.size() == 0) {
                                spBar.setEnabled(true);
                                spBar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                                        if (position != 0) {
                                            // The picked name drives the lookup, the session
                                            // write, fillShopDetails and orderApi, in that order.
                                            event = adapterView.getItemAtPosition(position).toString();

                                            SessionManager   session = new SessionManager(getActivity());
                                            HashMap<String, String> event_details = session.getSelectedEventDetails();

                                            selectedEventArrayList = databaseHelper.getEventsByName(event);

                                            int pos = spBar.getSelectedItemPosition();
                                            for (EventData eventData : selectedEventArrayList) {
                                                eventId = String.valueOf(eventData.getEventId());
                                                Log.e("tag", "barnameselected" + event + ")))" + eventId + "***");

                                            }

                                            // Must come before fillShopDetails, which reads this
                                            // event id back from the session.
                                            session.selectedEventDetails(eventId, event, "", "", "", "", "", "", "", "","");
                                            fillShopDetails(event);
                                            orderApi();

                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {

                                    }
                                });

                            } else {
                                // Unlike getInitialized, this branch does not disable the spinner.
                                // It reloads the card from the new rows, so the enabled state
                                // stays as it was.
                                spBar.setSelection(spinnerAdapter.getPosition(eventName));
                                fillShopDetails(eventName);

                            }

                        }else{

                            // The same two cases as the branch above, handled the same way.
                            if (oldArrayList.size() == 0) {
                                spBar.setEnabled(true);
                                spBar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                                        if (position != 0) {
                                            // Name of the picked row; position 0 is skipped by the
                                            // check above.
                                            event = adapterView.getItemAtPosition(position).toString();

                                            SessionManager   session = new SessionManager(getActivity());
                                            HashMap<String, String> event_details = session.getSelectedEventDetails();

                                            selectedEventArrayList = databaseHelper.getEventsByName(event);

                                            int pos = spBar.getSelectedItemPosition();
                                            for (EventData eventData : selectedEventArrayList) {
                                                eventId = String.valueOf(eventData.getEventId());
                                                Log.e("tag", "barnameselected" + event + ")))" + eventId + "***");

                                            }

                                            // The session write comes before fillShopDetails,
                                            // which needs the id, and orderApi follows once
                                            // event_id is set.
                                            session.selectedEventDetails(eventId, event, "", "", "", "", "", "", "", "","");
                                            fillShopDetails(event);
                                            orderApi();

                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {

                                    }
                                });

                            } else {
                                // Re-selects the stored name and refreshes the card from the newly
                                // stored rows.
                                spBar.setSelection(spinnerAdapter.getPosition(eventName));
                                fillShopDetails(eventName);

                            }

                        }


                    } else if (modelEventNameArrayList.size() <= 0) {
                        // With no events after a refresh, the list is emptied and the no-data text
                        // is shown. The spinner keeps its previous adapter.
                        eventDetailsList.clear();
                        txtNoData.setVisibility(View.VISIBLE);
                    }
                    pBar.setVisibility(View.GONE);
                } else {
                    // An error flag with the message "unauthorized" opens the login screen; any
                    // other error only hides the bar.
                    if (eventModel.getMessage().equals("unauthorized")) {
                        Intent intent = new Intent(getActivity(), LoginContainerActivity.class);
                        startActivity(intent);

                    }
                    pBar.setVisibility(View.GONE);
                }
                } catch (Exception e) {
                    e.printStackTrace();
                    pBar.setVisibility(View.GONE);
                }
                // Hides the bar on every path through onResponse.
                pBar.setVisibility(View.GONE);

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: " + error.getMessage());
                // On a network or HTTP failure only the progress bar is hidden; no message is
                // shown.
                pBar.setVisibility(View.GONE);
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=UTF-8");
                // Uses the token captured when the request was built.
                headers.put("Authorization", "Bearer " + api_token);
                return headers;
            }
        };
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(100000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "json_obj_req");

    }


    /**
     * Returns the whole days from startDate to endDate, truncated toward zero; it is negative when
     * endDate comes first. For example, from day 1 00:00 to day 3 06:00 is 194 400 000 ms, which
     * gives 2 days with 6 hours left over.
     */
    public long printDifference(Date startDate, Date endDate) {

        //milliseconds
        long different = endDate.getTime() - startDate.getTime();

        System.out.println("startDate : " + startDate);
        System.out.println("endDate : " + endDate);
        System.out.println("different : " + different);

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        // Integer division drops the remainder, and each following step takes the remainder of the
        // larger unit, so hours, minutes and seconds are what is left after the whole days.
        long elapsedDays = different / daysInMilli;
        different = different % daysInMilli;

        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;

        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;

        long elapsedSeconds = different / secondsInMilli;

        System.out.printf("%d days", elapsedDays);
        Log.e("printDifference", "printDifference:" + elapsedDays);


        return elapsedDays;

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btnNext:
                Log.e("tag", "checking" + modelSubEventDetailsArrayList.size());
                // Locks the event choice while moving on to BarFragment.
                spBar.setEnabled(false);
                changeFragments(new BarFragment());

                break;
            case R.id.imgRefresh:
                // Starts the full event refresh, which clears the local event data only once the
                // server reports no error.
                callEventsApi();
                break;
        }
    }

    /**
     * Replaces the content of R.id.frame with the given fragment and adds the change to the back
     * stack, so Back returns to this screen. It needs the fragment to be attached, since
     * getActivity is used.
     */
    public void changeFragments(Fragment fragment) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Returns, as dd-MM-yyyy, the closest date in dates that is not before date. Earlier dates are
     * skipped, so only today or later can win, and a date equal to date counts. On a tie the first
     * one is kept. For example, with a given day 10 and days 8, 12 and 20 of the same month, 8 is
     * skipped and 12 wins with a difference of 2 days. When every date lies before date (the
     * event is over), the latest of them is returned.
     */
    public String getNearestDate(List<Date> dates, Date date) {
        // -1 means no candidate yet, so the first date that is not earlier is always accepted.
        long minDiff = -1;
        Date minDate = null;
        long currentTime = date.getTime();
        int nearestIndex = 0;
        for (int i = 0; i < dates.size(); i++) {
            // The absolute difference is used, but earlier dates are skipped below, so only today
            // or later dates become candidates.
            long diff = Math.abs(dates.get(i).getTime() - currentTime);
            Log.e("TAG", "getNearestDate: " + diff + "(((" + diff / (1000 * 60 * 60 * 24));
            // A strict less-than keeps the first of equally distant dates.
            if (minDiff == -1 || diff < minDiff) {
                // skip dates before the given date
                if (dates.get(i).before(date)) {
                    continue;
                } else {
                    minDiff = diff;
                    minDate = dates.get(i);
                    nearestIndex = i;
                }
            }
        }

        // Reached when every date is earlier: the latest date is then used instead.
        if (minDate == null && !dates.isEmpty()) {
            minDate = Collections.max(dates);
        }

//Nearest date in future
        String nearestFutureDate = "";
        System.out.println("Nearest Date: " + minDate);
        Log.e("TAG", "Nearest Date: " + minDate);
        System.out.println("Index: " + nearestIndex);

        // An empty list leaves minDate null, and formatting it throws. fillShopDetails calls this
        // only when at least one sub-event exists.
        Date givenDate = minDate;
        SimpleDateFormat sdtf = new SimpleDateFormat("dd-MM-yyyy");
        nearestFutureDate = sdtf.format(givenDate);
        return nearestFutureDate;
    }

    /**
     * Sets isPrev to true when a dd-MM-yyyy date string is before today and to false otherwise.
     * The time fields are zeroed before the day is set, so both sides are midnight, and a string
     * for today's date gives false.
     */
    private void beforeDate(String dateString) {

        Calendar prevCal = Calendar.getInstance();
        // Set the hour, minutes & seconds value to zero, otherwise time
        // factor is also used in the comparison of the two dates.
        prevCal.set(Calendar.HOUR_OF_DAY, 0);
        prevCal.set(Calendar.MINUTE, 0);
        prevCal.set(Calendar.SECOND, 0);
        prevCal.set(Calendar.MILLISECOND, 0);
        Date date = prevCal.getTime();
        // toDate keeps today's midnight in milliseconds, taken before the calendar is moved to the
        // parsed day.
        long toDate = prevCal.getTimeInMillis();
        // using split() method to split date in day, month and year
        String[] strSplit = dateString.split("-");
        // Expects exactly day-month-year order. Fewer than three parts throws an index error, and
        // a non-numeric part throws NumberFormatException.
        int year = Integer.parseInt(strSplit[2]);
        int month = Integer.parseInt(strSplit[1]);
        int day = Integer.parseInt(strSplit[0]);
        // use setter methods for update the calendar with new date
        prevCal.set(Calendar.YEAR, year);
        // Calendar months are zero-based
        prevCal.set(Calendar.MONTH, month - 1);
        // Only year, month and day change, so fromDate keeps the zeroed time. For today on day 10,
        // a string for day 9 gives isPrev true, and one for day 10 gives false.
        prevCal.set(Calendar.DAY_OF_MONTH, day);

        // get the date object from Calendar
        Date fromDate = prevCal.getTime();
        Log.e("TAG", "beforeDate: " + fromDate + "))" + date + "**" + year + "))");
        if (fromDate.before(date)) {
            isPrev = true;
            Log.e("TAG", "beforeDate: ");

        } else {
            isPrev = false;
            Log.e("TAG", "beforeDate:after ");

        }
    }
}
