/*
 * Uses the platform's plain spinner layouts: simple_spinner_item for the closed spinner and
 * simple_spinner_dropdown_item for the open list.
 */
package kb2.soft.carexpenses.custom;

import android.content.Context;
import android.widget.ArrayAdapter;

/** A spinner of texts: position i shows items[i]. */
public class CustomSpinnerAdapter extends ArrayAdapter<String> {

    public CustomSpinnerAdapter(Context context, String[] items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
