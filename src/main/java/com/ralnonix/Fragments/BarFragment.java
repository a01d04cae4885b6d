/*
 * Shows four stock-flow buttons and, on a click, swaps the matching search or end-stock fragment
 * into the host activity's frame container. The switch maps each button id to one new fragment
 * instance, and changeFragments does the transaction.
 */
package com.ralnonix.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnonix.R;

public class BarFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_bar, container, false);
        v.findViewById(R.id.btnInitialStock).setOnClickListener(this);
        v.findViewById(R.id.btnMoveIn).setOnClickListener(this);
        v.findViewById(R.id.btnMoveOut).setOnClickListener(this);
        v.findViewById(R.id.btnEndStock).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        // A click on any id other than the four listed does nothing.
        switch (v.getId()) {
            case R.id.btnInitialStock:
                changeFragments(new SearchBarInitialFragment());
                break;
            case R.id.btnMoveIn:
                changeFragments(new SearchBarMoveInFragment());
                break;
            case R.id.btnMoveOut:
                changeFragments(new SearchBarMoveOutFragment());
                break;
            case R.id.btnEndStock:
                changeFragments(new EndStockFragment());
                break;
        }
    }

    public void changeFragments(Fragment fragment) {
        // The host activity must have a view with id frame, and getActivity() must be non-null, so
        // this works only while the fragment is attached.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame, fragment);
        // replace removes this menu's view; the back-stack entry lets the Back button restore it.
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
