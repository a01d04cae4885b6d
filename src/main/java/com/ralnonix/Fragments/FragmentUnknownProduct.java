/*
 * Lists the unrecognised codes stored in the local database and deletes one on request by its
 * position. One list instance is created with the fragment and handed to UnknownProductAdapter.
 * loadList refills that list from DatabaseHelper and shows txtNoData when it is empty.
 * deleteUnrecognisedCode removes a row and then reloads the whole list.
 */
package com.ralnonix.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnonix.Adapter.UnknownProductAdapter;
import com.ralnonix.Database.DatabaseHelper;
import com.ralnonix.Model.ModelUnrecognisedCode;
import com.ralnonix.R;

import java.util.ArrayList;

public class FragmentUnknownProduct extends Fragment {

    RecyclerView list;
    TextView txtNoData;
    DatabaseHelper databaseHelper;
    ArrayList<ModelUnrecognisedCode> modelUnrecognisedCodeArrayList = new ArrayList<>();
    UnknownProductAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_unknown_product, container, false);
        list = (RecyclerView) v.findViewById(R.id.list);
        txtNoData = (TextView) v.findViewById(R.id.txtNoData);
        // Needs to exist before loadList runs at the end of onCreateView.
        databaseHelper = new DatabaseHelper(getActivity());

        adapter = new UnknownProductAdapter(getActivity(), modelUnrecognisedCodeArrayList, this);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(adapter);
        loadList();
        return v;
    }

    // The adapter holds this list by reference, so it is refilled in place.
    private void loadList() {
        modelUnrecognisedCodeArrayList.clear();
        modelUnrecognisedCodeArrayList.addAll(databaseHelper.getUnrecognisedCode());
        adapter.notifyDataSetChanged();
        // An empty result shows the no-data text over an empty RecyclerView; any rows hide it
        // again.
        txtNoData.setVisibility(modelUnrecognisedCodeArrayList.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * position must be a valid index into the list as last loaded, or get throws
     * IndexOutOfBoundsException. After the delete the full table is queried again instead of
     * removing a single item.
     */
    public void deleteUnrecognisedCode(int position) {
        databaseHelper.deleteUnrecognisedCode(modelUnrecognisedCodeArrayList.get(position));
        loadList();
    }
}
