package com.zalrorix.ptransport.utils;

import android.widget.Spinner;

import com.zalrorix.ptransport.dbentities.DriverEntity;

public class SpinnerUtils {
    /**
     * Position of the item matching value, 0 when none does. Drivers match by id, as the crew
     * spinners show names but callers pass the stored id; other items match by their text.
     */
    public static int getIndex(Spinner spinner, String value) {
        for (int i = 0; i < spinner.getCount(); i++) {
            Object item = spinner.getItemAtPosition(i);
            String itemValue = item instanceof DriverEntity ? String.valueOf(((DriverEntity) item).getId()) : String.valueOf(item);
            if (itemValue.equals(value)) {
                return i;
            }
        }
        return 0;
    }
}
