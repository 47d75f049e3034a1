// Stand-in for the country picker library (not served here): a dialog listing the countries with
// their dialing codes; picking one calls OnPick and closes it.
package com.sahooz.library;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

public class CountryPicker extends DialogFragment {
    private OnPick onPick;

    public static CountryPicker newInstance(Bundle args, OnPick onPick) {
        CountryPicker picker = new CountryPicker();
        picker.setArguments(args);
        picker.onPick = onPick;
        return picker;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        List<String> rows = new ArrayList<>();
        for (Country c : Country.ALL) {
            rows.add(c.name + "  +" + c.code);
        }
        ListView list = new ListView(requireContext());
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (onPick != null) {
                onPick.onPick(Country.ALL.get(position));
            }
            dismiss();
        });
        return new AlertDialog.Builder(requireContext()).setView(list).create();
    }
}
