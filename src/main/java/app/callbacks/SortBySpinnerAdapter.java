/*
 * Shows sort options in a spinner as a label with an optional icon. The closed spinner and its
 * drop-down both go through getCustomView. That method inflates a new row on every call and fills
 * it from the option at that position.
 */
package app.callbacks;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.db.SortOption;
import com.ixlatra.malayalambengalitranslator.R;

import java.util.ArrayList;

public final class SortBySpinnerAdapter extends ArrayAdapter<String> {
    public LayoutInflater inflater;
    /**
     * Must hold SortOption objects. getCustomView casts each item, so any other type throws
     * ClassCastException.
     */
    public ArrayList items;
    /**
     * Overwritten each time a row is built, so it holds whichever option was drawn last, which
     * need not be the one the user picked.
     */
    public SortOption selectedItem = null;

    public SortBySpinnerAdapter(final Activity context, final ArrayList objects) {
        super(context, R.layout.sortby_spinner_item, objects);

        this.items = objects;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
     }

    @Override
    public  View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
         return getCustomView(prnt, position);
     }
    @Override
    public  View getView(int pos, View cnvtView, ViewGroup prnt) {
          return getCustomView(prnt, pos);
     }
    public View getCustomView(ViewGroup parent, int position) {

        View row = inflater.inflate(R.layout.sortby_spinner_item, parent, false);
        this.selectedItem = null;
        // The item is cast to SortOption even though the adapter is declared for String items.
        this.selectedItem = (SortOption)items.get(position);
        TextView main_text = (TextView) row.findViewById(R.id.sort_by);
        ImageView main_image = (ImageView) row.findViewById(R.id.sort_image);

        main_text.setText(this.selectedItem.label);
        // An icon id of 0 means no icon; the image view then keeps whatever the layout gives it.
        if (this.selectedItem.iconResId != 0) {
            main_image.setImageResource(this.selectedItem.iconResId);
        }


        return row;
    }

 }
