/*
 * Binds a list of RadioStation objects to radio_station_row views, showing each name and marking
 * favourites. The constructor keeps the list and gets a LayoutInflater once, so getView can reuse
 * a recycled view or inflate a new row. It then fills that row from the station at the given
 * position.
 */
package com.calririx.slooshaj;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class RadioStationsAdapter extends ArrayAdapter<RadioStation> {

    /**
     * This is the list handed to ArrayAdapter, so getView reads the stations the adapter holds.
     */
    private List<RadioStation> items;
    

    LayoutInflater vi;



    public RadioStationsAdapter(Context context, int textViewResourceId, List<RadioStation> objects) {

            super(context, textViewResourceId, objects);

            this.items = objects;

            vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;

            if (v == null) 
            {

                    v = vi.inflate(R.layout.radio_station_row, null);

            }

            RadioStation o = items.get(position);                           

            if (o != null) 
            {

                    TextView txtName = v.findViewById(R.id.txtName);
                    ImageView btn = v.findViewById(R.id.ImageView01);
                    txtName.setText(o.getName());
                    
                    // favourites get the star icon and a yellow name
                    if(btn != null)
                    {
                    	// Only an isFavorite value of exactly 1 counts; the else branch also
                    	// resets the icon and colour, which recycled views need.
                    	if(o.getIsFavorite() == 1)
                    	{
                    		btn.setVisibility(View.VISIBLE);  
                    		txtName.setTextColor(Color.rgb(255, 204, 0));
                    	}
                    	else
                    	{
                    		btn.setVisibility(View.INVISIBLE); 
                    		txtName.setTextColor(Color.rgb(255, 255, 255));
                    	}
                    }
                    
                    // Logs on every row bind, so scrolling repeats these entries.
                    Glog.i("Row", o.getName()+" "+o.getIsFavorite());

            }

            return v;

    }
}
