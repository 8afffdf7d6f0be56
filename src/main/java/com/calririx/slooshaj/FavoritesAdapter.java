/*
 * Shows each RadioStation of the given list as one row inflated from favorite_row, displaying only
 * its name. getView reuses a recycled row when one is supplied and inflates a fresh one otherwise.
 */
package com.calririx.slooshaj;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class FavoritesAdapter extends ArrayAdapter<RadioStation> {

    /**
     * Holds the same list passed to the superclass; getView reads entries from it by position.
     */
    private List<RadioStation> items;
    private Resources _rsr;
    private Context _context;
    LayoutInflater vi; 
    
    public FavoritesAdapter(Context context, int textViewResourceId,
    List<RadioStation> objects, Resources rsr) {
            super(context, textViewResourceId, objects);
            this.items = objects;
	vi = 
                (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    _rsr = rsr;
	    this._context = context;
    }
    
    public View getView(final int position,View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                
                v = vi.inflate(R.layout.favorite_row, null);
            }
            RadioStation rs = items.get(position);
            // For a null entry the row is returned as is, so a recycled row keeps the name it
            // showed before.
            if (rs != null) {
            		
                    TextView txtFavoriteName = v.findViewById(R.id.txtFavoriteName);

                    txtFavoriteName.setText(rs.getName());
                   
            }
            return v;
    }
}
