/*
 * Shows a four-row settings list: 3G and WiFi usage read from the slooshajPrefs preferences, a
 * reset button, and a 3G/Edge checkbox. onCreate binds an adapter to an empty list, then a
 * background thread runs getRows, which reads the preferences into the shared settings field and
 * builds a new m_rows. returnRes, posted to the UI thread, copies those rows into the adapter and
 * dismisses the progress dialog. getView depends on settings having been set by getRows, which
 * holds because rows reach the adapter only through returnRes. The reset button and the checkbox
 * commit their preference changes, then refresh the list or the icon.
 */
package com.calririx.slooshaj;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

public class Postavke extends ListActivity {

	private ProgressDialog m_ProgressDialog = null;
	/**
	 * Its backing list is the one created in onCreate; rows from later m_rows lists reach it only
	 * through add.
	 */
	private SettingsRowAdapter m_adapter;     
	
	Resources rsr;
	private Runnable viewRows;
	public static final String PREFS_NAME = "slooshajPrefs";
    /**
     * Assigned in getRows, resetirajPromet and koristi3G; getView reads it, so getRows must have
     * run before the checkbox row is drawn.
     */
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    private AlertDialog.Builder alertbox;
    /**
     * Cached from the preferences in getRows; the checkbox code reads the preference directly
     * instead of this field.
     */
    int koristi3G;
	@Override 
	public void onCreate(Bundle savedInstanceState) { 
	    super.onCreate(savedInstanceState); 
	    
	    // This list becomes the adapter's backing list; getRows later points m_rows at a new list,
	    // so rows are copied into the adapter rather than shared.
	    m_rows = new ArrayList<SettingsRow>();
        this.m_adapter = new SettingsRowAdapter(this, R.layout.postavke_row, m_rows);
	    rsr = getResources();                                       
	    // One builder for the about box, handed to the options menu; its neutral button has no
	    // listener and simply closes the dialog.
	    alertbox = new AlertDialog.Builder(this).setTitle(R.string.alert_title).setMessage(R.string.app_about).setIcon(R.drawable.icon).setNeutralButton(R.string.back, null);
	    setTitle(rsr.getString(R.string.postavke));
	    setListAdapter(this.m_adapter); 
	    
	    // settings rows are built on a background thread and handed back via returnRes
	    viewRows = new Runnable(){
	        public void run() {
	            getRows();
	        }
	    };
	    // The thread only builds data; the dialog shown below stays up until returnRes dismisses
	    // it on the UI thread.
	    Thread thread =  new Thread(null, viewRows, "MagentoBackground");
        thread.start();
        m_ProgressDialog = ProgressDialog.show(Postavke.this,
              "Molimo pričekajte...", "Dohvaćam podatke ...", true);
	} 
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is built by MainMenuCreator from the inflater and the about-box builder.
		MainMenuCreator mmc = new MainMenuCreator();
		MenuInflater inflater = getMenuInflater();
		mmc.create(menu, inflater, alertbox);
		return super.onCreateOptionsMenu(menu);
	}
	
	private ArrayList<SettingsRow> m_rows = null;
	private class SettingsRowAdapter extends ArrayAdapter<SettingsRow> {

        private ArrayList<SettingsRow> items;

        public SettingsRowAdapter(Context context, int textViewResourceId, ArrayList<SettingsRow> items) {
                super(context, textViewResourceId, items);
                this.items = items;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Reuses a recycled row view when one is given; otherwise inflates postavke_row.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.postavke_row, null);
            }
            SettingsRow o = items.get(position);
            if (o != null) {
                    TextView tt = v.findViewById(R.id.toptext);
                    TextView bt = v.findViewById(R.id.bottomtext);
                    Button btn = v.findViewById(R.id.button);
                    ImageButton ib = v.findViewById(R.id.ImageButton01);
                    if (tt != null) {
                          tt.setText(""+o.getName());                            }
                    // Only rows without a button show their status with an M suffix, e.g. status
                    // 12.3 shows as 12.3 M.
                    if(bt != null && o.getButton() == null){
                          bt.setText(o.getStatus()+" M");                      
                    }
                    
                    if(btn != null){
                    	// The reset row is the only one with a button set; it shows OK and clears
                    	// the status text, while the other rows hide the button.
                    	if(o.getButton() != null)
                		{
                    		btn.setText("OK");
                    		// The width is also set to 0 when hidden so the text keeps the room.
                    		btn.setVisibility(View.VISIBLE);
                    		bt.setText("");
                    		btn.setOnClickListener(new View.OnClickListener() {
           					 
           					   public void onClick(View v) {
           						   	  resetirajPromet();
           					   }
           					  });
                    		btn.setWidth(45);
                		}
                		else
                		{
                			btn.setVisibility(View.INVISIBLE);
                			btn.setWidth(0);
                		}
                    }
                          
                    // the fourth row carries the 3G/Edge checkbox
                    if(ib != null)
                          {
                          // The icon mirrors the koristi3G preference, 1 meaning checked; this
                          // read needs settings, which getRows assigns before any row is added.
                          if(position == 3)
                          {
                        	  bt.setText("");
                        	  ib.setVisibility(View.VISIBLE);   
                        	  if(settings.getInt("koristi3G", 0) == 1) 
                        	  {
                        		  ib.setImageDrawable(getResources().getDrawable(android.R.drawable.checkbox_on_background)) ;
                              }
                        	  else
                        	  {
                        		  ib.setImageDrawable(getResources().getDrawable(android.R.drawable.checkbox_off_background));        
                              }
                    	  
                          ib.setOnClickListener(new View.OnClickListener() {
                              
                              public void onClick(View v) {
                            	  koristi3G(v);
                              }
                             });
                          }
                          else
                                ib.setVisibility(View.INVISIBLE);
                          }  
            }
            return v;
        }
	}
	    /**
	     * Builds a fresh m_rows and always posts returnRes afterwards, even when building fails,
	     * so the progress dialog is dismissed either way.
	     */
	    private void getRows() {  
	    	
	            try{
	            	settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	            	                     
	            	float potrosnja3G = settings.getFloat("potrosnja3g", 0);
	                float potrosnjaWifi = settings.getFloat("potrosnjaWifi", 0);
	                koristi3G = settings.getInt("koristi3G", 0);
	                  
	                  // Truncates toward zero to one decimal place, e.g. 12.37 becomes 123.7, then
	                  // 123, then 12.3.
	                  potrosnja3G = (int) (potrosnja3G * 10) / 10f;  
	                  potrosnjaWifi = (int) (potrosnjaWifi * 10) / 10f; 
	             
	                // A new list is built on each call, so returnRes adds exactly these four rows;
	                // the adapter must be emptied first to avoid duplicates, as resetirajPromet
	                // does.
	                m_rows = new ArrayList<SettingsRow>();
	                SettingsRow o1 = new SettingsRow();
	                o1.setName("Potrošnja 3G");
	                o1.setStatus(""+potrosnja3G);
	                SettingsRow o2 = new SettingsRow();
	                o2.setName("Potrošnja WiFi");
	                o2.setStatus(""+potrosnjaWifi);
	                SettingsRow o3 = new SettingsRow();
	                o3.setName("Poništi potrošnju");           
	                o3.setStatus("");
	                // Setting a button is what marks this row as the reset row in getView.
	                o3.setButton("OK");
	                SettingsRow o4 = new SettingsRow();
	                o4.setName("Koristi 3G/Edge?");             
	                // This row ends up at position 3, the index getView draws the checkbox for, so
	                // the add order below matters.
	                o4.setStatus("");
	                
	                m_rows.add(o1);
	                m_rows.add(o2);
	                m_rows.add(o3);
	                m_rows.add(o4);
	                Glog.i("ARRAY", ""+m_rows.size());
	            } catch (Exception e) 
	            {
	                    // If the exception comes before the new list is made, m_rows keeps its
	                    // earlier list, which returnRes then copies in.
	                    Glog.e("BACKGROUND_PROC", e.getMessage());
	            }
	            runOnUiThread(returnRes);
	    }
	    
	    private void resetirajPromet()
	    {
	    	// Zeroes both usage totals and commits synchronously before rebuilding, so getRows
	    	// reads the zeros.
	    	settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	        editor = settings.edit();
	        editor.putFloat("potrosnjaWifi", 0f);
	        editor.putFloat("potrosnja3g", 0f);
	        editor.commit();
	        
	        // Clearing first keeps the rebuilt rows from being appended after the old ones;
	        // getRows runs here on the UI thread, so its runOnUiThread call runs returnRes at
	        // once.
	        m_adapter.clear();
            getRows();
            m_adapter.notifyDataSetChanged();
	    }
	    
	    private void koristi3G(View v)
	    {
	    	ImageButton ib;
	    	// v is the clicked ImageButton, and findViewById on it returns the view itself because
	    	// the id matches.
	    	ib = v.findViewById(R.id.ImageButton01);
	    	
	    	settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	        editor = settings.edit();
	    	
	    	// Flips the stored flag and the icon together; any value other than 0 counts as on and
	    	// is set to 0.
	    	if(settings.getInt("koristi3G", 0) == 0)
	    	{
	    		editor.putInt("koristi3G", 1); 
	    		ib.setImageDrawable(getResources().getDrawable(android.R.drawable.checkbox_on_background));		   
	    	}
		    else
		    {
		    	editor.putInt("koristi3G", 0); 
		    	ib.setImageDrawable(getResources().getDrawable(android.R.drawable.checkbox_off_background));        
		    }
	    	editor.commit();
	    	// Re-reads the preference after the commit and logs it, where -1 would show the key is
	    	// missing.
	    	settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		    Glog.i("Koristi 3G", ""+settings.getInt("koristi3G", -1));
	    }
	    
	    private Runnable returnRes = new Runnable() 
	    {
	        public void run() 
	        {
	            // A null or empty m_rows leaves the list unchanged; the dialog is dismissed in
	            // every case.
	            if(m_rows != null && m_rows.size() > 0)
	            {
	                m_adapter.notifyDataSetChanged();
	                for(int i=0;i<m_rows.size();i++)
	                m_adapter.add(m_rows.get(i));
	            }
	            m_ProgressDialog.dismiss();
	            m_adapter.notifyDataSetChanged();
	        }
	    };
}
