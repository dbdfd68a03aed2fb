package com.prinelia.agency.ui;

import android.content.Context;

import java.util.Vector;

/**
 * The store names as a dropdown under the store name: ChooseChips rows without a colour dot.
 */
public class StoreChips extends ChooseChips {

    public StoreChips(Context context, Vector<String> names) {
        super(context, toChips(names));
    }

    private static Vector<ChipsEntity> toChips(Vector<String> names) {
        Vector<ChipsEntity> chips = new Vector<>();
        for (String name : names) {
            chips.add(new ChipsEntity(0, name));
        }
        return chips;
    }
}
