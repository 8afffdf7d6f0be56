/*
 * Shows the radio stations kept in a local database as a list, and a tap on a row toggles that
 * station's favorite flag. On start it counts the stored stations: if there are any it loads them,
 * otherwise it starts a refresh that downloads the station feed. The refresh runs in an AsyncTask:
 * it saves the current favorites, replaces every station with the parsed feed, marks favorites
 * again, and drops favorites whose names no longer appear. It then posts mUpdateResults to the UI
 * thread, which reloads the list and closes the progress dialog. The shared DBAdapter field da is
 * opened and closed around each use, and onPause closes it if it is still open.
 */
package com.calririx.slooshaj;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.calririx.db.DBAdapter;

import java.util.ArrayList;
import java.util.List;

public class Main 
  extends ListActivity
  implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

	/**
	 * Rebuilt by getRadioStationsFromDB on every reload; onListItemClick only notifies it after
	 * changing a favorite flag in radioStations.
	 */
	private RadioStationsAdapter adapter;
	private String context_menu_title="";
	private Button btnRefresh;
	private AlertDialog.Builder alertbox;
	Resources rsr;
	/**
	 * Backs the list adapter, so list positions index into it; each reload from the database
	 * replaces it with a new list.
	 */
	private List<RadioStation> radioStations;
	/**
	 * Favorites read at the start of a refresh, before the station table is emptied; later steps
	 * use it to star stations again and to prune favorites.
	 */
	private List<RadioStation> favorites;

    /**
     * Shared database adapter, opened and closed separately by onCreate, onListItemClick and
     * getRadioStationsFromDB; loadStations replaces it with a new instance.
     */
    private DBAdapter da;
    private Cursor radioStationListCursor;
    private Cursor favoriteListCursor;

    private RadioStation radioStationSelected;
    Context c;
    // Need handler for callbacks to the UI thread
    final Handler mHandler = new Handler();
    
    // Create runnable for posting
    Runnable mUpdateResults;
    /**
     * Created in onCreate on the UI thread, so the runnables the refresh posts to it run there.
     */
    private Handler uiHandler;
    
    /**
     * Created by onCreateDialog(0); it is dismissed by mUpdateResults after a successful refresh,
     * or by the error runnable in refreshStations after a failure.
     */
    ProgressDialog pd;
    Bundle extras;
    
    
    @Override
	protected void onResume()
    {
    	// Clearing this flag lets the next MyAlarmService start open alarm playback again; the
    	// service sets it once it has launched playback.
    	AlarmCreator.started=false;   	
    	super.onResume();
    }
    @Override
    protected void onPause(){
    // Closes only while the database is still open, since most paths already close it right after
    // use.
    if (da.db.isOpen())
      da.close();
    super.onPause();
    }
    @Override
    public void startManagingCursor(Cursor c)
    {
        // On Honeycomb and later the call is skipped and the activity does not manage the cursor;
        // both callers close their cursors themselves once the rows are read.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
        {
            super.startManagingCursor(c);
        }
    }
    
     @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        // Id 0 is the refresh progress dialog; refreshStations opens it in onPreExecute and
        // mUpdateResults dismisses it.
        case 0: //
            pd = new ProgressDialog(this);
            pd.setMessage( "Osvježavanje liste, molimo pričekajte" );
            pd.setIndeterminate(false);
            // The maximum of 100 is a placeholder; refreshStations replaces it with the station
            // count once the feed is parsed.
            pd.setMax(100);
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pd.setCancelable(true);
            pd.show();
            return pd;
        default:
            return null;
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiHandler = new Handler();
        extras = getIntent().getExtras();         

        setContentView(R.layout.main); 
        btnRefresh=this.findViewById(R.id.btnRefresh);
        this.rsr= getResources();
        da= new DBAdapter(this);
        da.open();
        // The count decides whether to show the stored stations or to download them; e.g. with 150
        // rows the title reads "Slooshaj! 150 HR radio stanica!".
        int totalStation= da.getTotalRadioStations();
        da.close();
        c=this;
        if (totalStation>0){
        	  this.setTitle("Slooshaj! "+totalStation +" HR radio stanica!");
        	  loadStations();
        } else   {  	              
        	  Toast.makeText(getApplicationContext(),"Osvježavam radio stanice...", Toast.LENGTH_SHORT).show();
        	  // Refresh stays disabled until the refresh ends or fails, so a second refresh cannot
        	  // start while one is in progress.
        	  btnRefresh.setEnabled(false);
    		  refreshStations();
        }
        // The builder must exist before the options menu is created, because onCreateOptionsMenu
        // hands it to MainMenuCreator for the info item.
        setAlert();

        this.registerForContextMenu(this.getListView());
        btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Toast.makeText(getApplicationContext(),"Osvježavam radio stanice...", Toast.LENGTH_SHORT).show();
				btnRefresh.setEnabled(false);
				refreshStations();			
			}
		});
        
        // Runs on the UI thread after a successful refresh; it reads the rebuilt table into a new
        // adapter before it closes the dialog.
        mUpdateResults = new Runnable() {
            @Override
			public void run() {
                Glog.i("mUpdateResults", "tu sam!");
                btnRefresh.setEnabled(true);
                getRadioStationsFromDB();                
                pd.dismiss();
                Toast.makeText(getApplicationContext(),"Osvježena lista radio stanica!", Toast.LENGTH_SHORT).show();
            }
        };

    }
   


   
    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
    	 // Copies name, type, bit rate and the three links of the tapped station; its current
    	 // favorite flag is read from the list entry.
    	 long stationIndex = getListAdapter().getItemId(position);
    	 radioStationSelected=new RadioStation();
    	 radioStationSelected.setName(radioStations.get((int)stationIndex).getName());
    	 radioStationSelected.setType(radioStations.get((int)stationIndex).getType());
    	 radioStationSelected.setBitRate(radioStations.get((int)stationIndex).getBitRate());
    	 radioStationSelected.setLink1(radioStations.get((int)stationIndex).getLink1());
    	 radioStationSelected.setLink2(radioStations.get((int)stationIndex).getLink2());
    	 radioStationSelected.setLink3(radioStations.get((int)stationIndex).getLink3());
    	 da.open();
    	 Glog.i("Menu: ",id + " " +radioStations.get((int)stationIndex).getIsFavorite());
			   
			   // Flag 1 removes the station from favorites and rewrites its row as not favorite;
			   // any other value adds it. The in-memory flag is flipped and the adapter notified,
			   // so the star redraws without a reload from the database.
			   if  (radioStations.get((int)stationIndex).getIsFavorite()==1){
				   da.insertRemoveFavorite(radioStationSelected,false);
				   da.insertRemoveRadioStation(radioStationSelected,false);
				   radioStations.get(position).setIsFavorite(0);
			   } else {
				   da.insertRemoveFavorite(radioStationSelected,true);
				   da.insertRemoveRadioStation(radioStationSelected,true);
				   radioStations.get(position).setIsFavorite(1);
			   }
			   da.close(); 
		       adapter.notifyDataSetChanged();
    	   
	
    	
	}
    

    private void setAlert(){
    	// getText keeps any styling in the resource, and the SpannableString carries it into the
    	// dialog message.
    	SpannableString s = new SpannableString(this.getText(R.string.app_about));
  	  	
  	  alertbox = new AlertDialog.Builder(this);
    alertbox.setTitle(R.string.alert_title);
    alertbox.setMessage(s);
    alertbox.setIcon(R.drawable.icon);
    // The empty listener is enough, because clicking a dialog button closes the dialog.
    alertbox.setNeutralButton(rsr.getString(R.string.back), new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface arg0, int arg1) {}
    });	
    }
    @Override
	protected void onDestroy() {  
    	super.onDestroy();  
	  }
    

    
    @Override
	public boolean onCreateOptionsMenu(Menu menu)  {
    	// MainMenuCreator inflates the menu, sets the navigation intents and wires alertbox to the
    	// info item.
    	MainMenuCreator mmc = new MainMenuCreator();
    	MenuInflater inflater = getMenuInflater();
    	mmc.create(menu, inflater, alertbox);
    	return super.onCreateOptionsMenu(menu);
    }

	@Override
	public void onPrepared(MediaPlayer mp) {
		Glog.i("MediaPlayeronPrepared","onPrepared?");
	}
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
    Glog.i("MediaPlayerOnError","Greska?");
 		// Returning false reports the error as unhandled to MediaPlayer.
 		return false;
	}
  @Override
  protected void onStop() {
   super.onStop();
	 }

    private void loadStations()
    {
    	// Replaces the shared adapter field with a fresh instance that the runnable below opens.
    	da= new DBAdapter(this);
    	Runnable r = new Runnable()
        {
            @Override
			public void run()
            {  
            	da.open();
            	// The feed is downloaded only when the table is empty. Since onCreate calls this
            	// only after counting more than zero stations, that path normally just reads from
            	// the database.
            	if (da.getTotalRadioStations()==0) {
            	Glog.i("loadStations","NEMA STANICA!");
            		try {
        				BaseFeedParser parser = new BaseFeedParser(rsr.getString(R.string.radio_stations_list_url));
        				  radioStations = parser.parse();
        				  da.checkFavoritPolje();
        				  int i=0;
        				  // Each station is first stored as not favorite; the second pass below
        				  // marks favorites only after every row exists.
        				  for (i=0;i<radioStations.size();i++) {
        					  da.insertRemoveRadioStation(radioStations.get(i),false) ;
        				  }
        				  //Sada stanice koje su zapravo favoriti oznaci sa isFavorites =1
        				  for (i=0;i<radioStations.size();i++) {
        					    da.updateFavorite(radioStations.get(i)) ;
        					    
        				  }
        				  
        			} catch (Throwable t) {
        				// On a parse or database failure the error is only logged, and the list is
        				// still loaded from whatever the table holds.
        				Glog.e("loadStations()",t.getMessage());     				       				
        			}
    	        	
            	}
            	da.close(); 
            	        	
        	    getRadioStationsFromDB();     	   	        	
            }
        };
        // Calling run() rather than start() executes r on the calling thread, so the list adapter
        // is set before onCreate goes on.
        new Thread(r).run();
    }
    
    private void refreshStations()
    {
        // onPreExecute runs on the UI thread and shows dialog 0; doInBackground does the download
        // and all database writes.
        new AsyncTask<Object, Object, Object>() {      	
            @Override
            protected void onPreExecute() {
            	  super.onPreExecute();
            	  showDialog( 0 );
              }
              @Override
              protected Object doInBackground(Object... params)
              {
            	    // A new adapter is kept in a local for this task because other paths close the
            	    // shared one.
            	    DBAdapter da= new DBAdapter(c);
                  	da.open();
            	  try {
            		    
            		  	favorites= new ArrayList<RadioStation>();
              	        // Favorites come from their own query and are read before
              	        // removeAllRadioStations, so the stars can be restored after the table is
              	        // rebuilt.
              	        favoriteListCursor=da.getAllFavoriteItemsCursor();
              	        startManagingCursor(favoriteListCursor);
              	        int totalRows= favoriteListCursor.getCount();
              	        favoriteListCursor.moveToFirst();
              	        // moveToFirst already positions row 0, and later rows are reached with
              	        // moveToPosition(i). Columns 1, 3, 4 and 5 to 7 hold name, type, bit rate
              	        // and the three links, the same mapping getRadioStationsFromDB uses.
              	        for (int i=0;i<totalRows;i++){
              	        	if (i>0)
              	    	     favoriteListCursor.moveToPosition(i);
              	    	     RadioStation favorite= new RadioStation();
              	    	     favorite.setName(favoriteListCursor.getString(1));
              	    	     favorite.setType(favoriteListCursor.getString(3));
              	    	     favorite.setBitRate(favoriteListCursor.getString(4));
              	    	     favorite.setLink1(favoriteListCursor.getString(5));
              	    	     favorite.setLink2(favoriteListCursor.getString(6));
              	    	     favorite.setLink3(favoriteListCursor.getString(7));      	    	     
              	    	     favorites.add(favorite);
              	    	     
              	        }    
              	        favoriteListCursor.close();
              	        Glog.i("refreshStations","Ukupno favorita u bazi "+favorites.size());
              	        
              	     // Reopens the database if it is no longer open before the writes below.
              	     if (!da.db.isOpen()) { 
              	    	 da.open();
              	     }
          	          BaseFeedParser parser = new BaseFeedParser(rsr.getString(R.string.radio_stations_list_url));
    				  List<RadioStation> radioStations = parser.parse();
    				  da.removeAllRadioStations();
    				  da.checkFavoritPolje();
    				  // The maximum is the last index, because progress runs from 0 to size-1;
    				  // e.g. 120 stations give a maximum of 119, and the last stored index 119
    				  // fills the bar.
    				  pd.setMax(radioStations.size()-1);
    				  
    				  final int rsCount=radioStations.size()-1;
    				  // The same maximum is also set from the UI thread through uiHandler.
    				  uiHandler.post(new Runnable() {
    		                @Override
							public void run() {
    		                	pd.setMax(rsCount);
    		                }
    		            });
    		           
    		            
    				  int i=0;
    				  for (i=0;i<radioStations.size();i++) {
    					  String[] progress= {"" + i};
    					  // Called directly for each station index before that station is stored.
    					  onProgressUpdate(progress);
    					  Glog.i("refreshStations","pobrini se da se ujedno puni i baza "+ i );
    					  da.insertRemoveRadioStation(radioStations.get(i),false) ;
    				  }
    				  
    				  
    				  // A second pass, after all stations are inserted, updates the favorite state
    				  // of each station.
    				  for (i=0;i<radioStations.size();i++) {
    					Glog.i("refreshStations","kao i da se radi update favorita ako treba "+ i + ", " +radioStations.get(i).getName()  );
    					  da.updateFavorite(radioStations.get(i)) ;
    				  }
    				  
    				  
    				  // Every favorite saved before the refresh is written again as favorite, so
    				  // its star returns in the rebuilt list.
    				  for (i=0; i<favorites.size();i++) {
    					 Glog.i("refreshStations","oznaci zvijezdicom one stanice na Main.java koji vec jesu u favotizima: "  + favorites.get(i).getName() );
    					  da.insertRemoveRadioStation(favorites.get(i),true);
    				  }
    				  
    				  //Ako postoji isti naziv stanice u favotizima a ne postoji u cjelokupnoj listi, treba ju obrisati 
    				  //iz favorita.
    				  ArrayList<String> al=new ArrayList<String> ();   
    				  // Favorite names missing from the feed are collected; e.g. favorites "A" and
    				  // "B" with only "A" in the feed give al = ["B"], and only "B" is removed
    				  // below.
    				  for (i=0; i<favorites.size();i++) {    											  
    					  if (!dalPostojiURadioStations(favorites.get(i),radioStations)){
    						  Glog.i("refreshStations","Dodan za brisanje index "+ i);
    						   al.add(favorites.get(i).getName());
    					  }
    				  }
    				  if (al.size()>0) {
    					  Glog.i("refreshStations","al.size()>0");
    					  for (i=0; i<al.size();i++) {    					 
    						  da.removeFavorite(al.get(i));
    						  Glog.i("refreshStations","Brisem favorit naziva " + al.get(i));
    						  
    					  }
	    				  
    				  } else	
    					  Glog.i("refreshStations","Nemam nista za brisanje iz favorita!");
    				    // The names are removed from the favorites table before the list is
    				    // cleared.
    				    al.clear();
    				  
    				  Glog.i("refreshStations","Radio stanica: " + radioStations.size());
    				  // Closed before mUpdateResults is posted, because that runnable reopens the
    				  // shared adapter to read the rebuilt table.
    				  da.close();
                    //callback to UI thread for update
                    mHandler.post(mUpdateResults);
                    		
            	  } catch (Throwable e) {
    				  // On failure mUpdateResults is not posted, so the dialog is closed and refresh
    				  // enabled again here, on the UI thread.
    				  Glog.e("refreshStations",e.getMessage());
    				  da.close();
    				  mHandler.post(new Runnable() {
    					  @Override
    					  public void run() {
    						  btnRefresh.setEnabled(true);
    						  pd.dismiss();
    					  }
    				  });
    			   }
            	  return null;
              }
              
              protected void onProgressUpdate(String... progress) {
                  // progress[0] holds the index of the station being stored
                  pd.setProgress(Integer.parseInt(progress[0]));
              }

              protected void onPostExecute(String file_url) {
                  dismissDialog(0);
                  
              }
            }.execute(null, null, null);
        
    }

    
    /**
     * Linear search by exact, case-sensitive name equality: it stops at the first match and
     * returns true, and it returns false for an empty list.
     */
    private boolean dalPostojiURadioStations(RadioStation rs,  List<RadioStation> rss) {
    	int i=0;
    	boolean res=false;
    	
    	for (i=0; i<rss.size();i++) {
    		  Glog.i("refreshStations","dalPostojiURadioStations " + rs.getName() + " Vs. "+ rss.get(i).getName()   );
    		if (rss.get(i).getName().equals(rs.getName())) {
    			res=true;
    			break;
    		}
    	}
    	
    	return res;
    }
    

    
    private void getRadioStationsFromDB() {
    	 // Reads every station row into a new list, with column 8 as the favorite flag. It must
    	 // run on the UI thread because it sets the list adapter; mUpdateResults calls it there,
    	 // and loadStations calls it on the thread that runs onCreate.
    	 da.open();
	        radioStations=new ArrayList<RadioStation> ();
	        radioStationListCursor = da.getAllRadioStationsItemsCursor();
	        startManagingCursor(radioStationListCursor);
	        int totalRows= radioStationListCursor.getCount();
	        radioStationListCursor.moveToFirst();
	        for (int i=0;i<totalRows;i++){
	        	if (i>0)
	    	     radioStationListCursor.moveToPosition(i);
	    	     RadioStation  rs=new RadioStation(); 
	    	     rs.setName(radioStationListCursor.getString(1));
	    	     rs.setType(radioStationListCursor.getString(3));
	    	     rs.setBitRate(radioStationListCursor.getString(4));
	    	     rs.setLink1(radioStationListCursor.getString(5));
	    	     rs.setLink2(radioStationListCursor.getString(6));
	    	     rs.setLink3(radioStationListCursor.getString(7));
	    	     rs.setIsFavorite(radioStationListCursor.getInt(8));
	    	     radioStations.add(rs);
	        }
        radioStationListCursor.close();
        da.close(); 
        // A new adapter is built on every reload over the new list, replacing the previous one.
        adapter = new RadioStationsAdapter(this, R.layout.radio_station_row,radioStations);
        this.setListAdapter(adapter);         	        
        Glog.i("getRadioStationsFromDB","radioStations count = "+radioStations.size());
        Glog.i("getRadioStationsFromDB","done!");

    	
    }
  
}
