/*
 * Shows the delivery, return and add-product buttons and puts the chosen fragment in the host
 * activity's frame container, keeping this menu on the back stack. Each click builds a fresh
 * fragment instance.
 */
package com.ralnonix.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnonix.R;

public class EventBarFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_event_bar, container, false);
        v.findViewById(R.id.btnDelivery).setOnClickListener(this);
        v.findViewById(R.id.btnReturn).setOnClickListener(this);
        v.findViewById(R.id.btnAddNewProduct).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        // Ids that are not among the three buttons are ignored.
        switch (v.getId()) {
            case R.id.btnDelivery:
                changeFragments(new DeliveryFragment());
                break;
            case R.id.btnReturn:
                changeFragments(new ReturnProductFragment());
                break;
            case R.id.btnAddNewProduct:
                changeFragments(new AddNewProductFragment());
                break;
        }
    }

    public void changeFragments(Fragment fragment) {
        // Needs an attached fragment, because getActivity() returns null once it is detached.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame, fragment);
        // With a null name, Back pops just this one replace and brings the menu back.
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
