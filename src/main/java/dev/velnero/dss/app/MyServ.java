/*
 * Runs the local HTML5 server inside an Android service and points the user at it. onCreate starts
 * a background thread that installs toast, SMS and GPS hooks through DSSServerNanolet.main_ and
 * starts the server. The same thread then opens the server URL in a browser and posts a foreground
 * notification linking to it. The static flags isrunning and isinitiated expose the service state,
 * and onDestroy stops the server and clears both.
 */
package dev.velnero.dss.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import dev.velnero.nerch.app.R;

import obbemex.HTML5.DSSServerNanolet;
import obbemex.backend.GPS;
import obbemex.util.AndroidRepCopier;
import obbemex.util.SMS;

public class MyServ extends Service{
    /**
     * isrunning is set in onCreate and cleared in onDestroy. isinitiated is set only after the
     * server started, the browser opened and the notification was posted, and cleared in onDestroy,
     * which stops the server.
     */
    public static boolean isrunning=false;
    public static boolean isinitiated=false;
    /**
     * Shown as a long toast as soon as onCreate runs, before the server is up.
     */
    public static String waitingText="Nutrient Expert®"+" is starting. Please wait";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) 
    {
      
       // START_STICKY asks the system to recreate the service after it is killed; all startup work
       // happens in onCreate, not here.
       return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
       
       // Binding is not supported, so the service can only be started.
       throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() 
    {
       isrunning=true;
       Toast.makeText(this, waitingText, Toast.LENGTH_LONG).show();
       // Server startup runs on its own thread, so onCreate returns at once while isrunning is
       // already true and isinitiated is still false.
       Runnable rn=new Runnable()
       {
    	   public void run()
    	   {
    		    try {
    		    			DSSServerNanolet.main_(new AndroidRepCopier()
    		    					{
    		    						// A finished report is only announced by its name; nothing
    		    						// is opened.
    		    						public void toastAndOpenAndroid(String report,String ext) {
    		    							toastMes("report file:"+report);
    		    						}
    		    
    		    						@Override
    		    						public void toastMes(final String message) {
    		    	
    		    			  // Need handler for callbacks to the UI thread
    		    			  Handler mHandler = new Handler(Looper.getMainLooper());

    		    			  mHandler.post(new Runnable() {

    		    			    // This is the run method that will execute on
    		    			    // the UI thread
    		    			    public void run() {

    		    			      // Display a Toast message
    		    			      Toast.makeText(MyServ.this, message, Toast.LENGTH_LONG).show();
    		    			    }
    		    			  });
    		    		}
    		    
    		    	}
    		    			, getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)?new SMS()
    		    			{
    		    				// Opens the messaging app with number and text filled in rather
    		    				// than sending directly; returns true once the activity starts,
    		    				// false if any step throws.
    		    				public boolean sendSMS(String phone, String text)
    		    	            {
    		    					
    		    		            //Sending SMS via sms app (requires confirmation)
    		    	                boolean started = false;
    		    	                try
    		    	                {
    		    	                    String address = phone + ";";
    		    	                    Intent in = new Intent(Intent.ACTION_VIEW);
    		    	                    in.setData(Uri.parse("smsto:"));
    		    	                    in.setType("vnd.android-dir/mms-sms");
    		    	                    in.putExtra("address", address);
    		    	                    in.putExtra("sms_body", text);
    		    	                    // Starting an activity from a Service context needs
    		    	                    // FLAG_ACTIVITY_NEW_TASK.
    		    	                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		    	                    startActivity(in);
    		    	                    
    		    	                   started=true;
    		    	                }
    		    	            catch(Exception err)
    		    	            {}
    		    				return started;    
    		    				
    		    			}
    		    			}
    		    	:null, new GPS()
    		    			{
    		    

							LocationManager locMan;
							String provider;
							// Both values start as "---" and keep the last coordinates found;
							// getLongitude only returns what getLatitude stored, so getLatitude
							// must run first.
							protected String lat_="---";
						    protected String long_="---";

    		    			public String getLatitude() 
    		    	        {
    		    	        	this.locMan = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	    								// With empty Criteria and enabledOnly false, the chosen
	    								// provider may be disabled.
	    								this.provider = this.locMan.getBestProvider(new Criteria(), false);
	    								System.out.println("obtaining android coords");
	    								System.out.println("provider is:"+provider);
	    								   // requestSingleUpdate delivers its callbacks through a
	    								   // looper, so one is prepared on the calling thread unless it has one.
	    								   if(Looper.myLooper()==null)
	    								   Looper.prepare();
	    								locMan.requestSingleUpdate(provider,new MyLoc(), Looper.myLooper());
	    								
	    								// The coordinates come from the last known fix; when it is
	    								// null the previous values stay.
	    								Location loc = locMan.getLastKnownLocation(provider);
	    								if(loc!=null)
	    								{
	    									System.out.println("android coords obtained!");
	    									this.long_=loc.getLongitude()+"";
	    									this.lat_=loc.getLatitude()+"";
	    									
	    								}
	    								else
	    									System.out.println("android coords not obtained");
	    							 
    		    	            return this.lat_;  
    		    	        }
    		    	
    		    			
    		    	        public String getLongitude() 
    		    	        {  
    		    	            return this.long_;  
    		    	        }
    		    	        
    		    	// Every callback is empty; the class only supplies the listener that
    		    	// requestSingleUpdate requires.
    		    	private class MyLoc implements LocationListener {
    		    				@Override
    		    				public void onLocationChanged(Location location) {
    		    				}
    		    				@Override
    		    				public void onProviderDisabled(String provider) {
    		    				}
    		    				@Override
    		    				public void onProviderEnabled(String provider) {
    		    				}
    		    				@Override
    		    				public void onStatusChanged(String provider, int status, Bundle extras) {
    		    				}
    		    				
    		    			}
    		    			
    		    			}
    		    			
    		    			);
    	    		  
    	    		  // These run only once main_ has started the server. Both rely on contextURL, which the
    	    		  // server constructor sets.
    	    		  openLink();
    	    		  setContent();
    	    		  isinitiated=true;
    		    } catch (Exception e) {
    		      e.printStackTrace();
    		    }
    	   }
       };
       // If main_ throws, the browser and notification steps are skipped and isinitiated stays
       // false.
       Thread th=new Thread(rn);
       th.start();
       
       System.out.println("created service");
    }


	  public void setContent()
	  {
	        // The notification shows the server URL, and tapping it opens that URL in a browser.
	        notice=new Notification.Builder(this)
	        .setSmallIcon(R.drawable.ic_stat_logosmall)
	        .setContentTitle("Nutrient Expert ®")
	        .setContentText(DSSServerNanolet.contextURL)
	        .setContentIntent(PendingIntent.getActivity(this, 0, createBrowserIntent(), 0))
	        .build();
	        // Id 1 makes this a foreground service with this notification.
	        startForeground(1, notice);
	  }  
	  @Override
	    public void onStart(Intent intent, int startid) {
	        Toast.makeText(this, " Service Started", Toast.LENGTH_LONG).show();
	    }

	    @Override
	    public void onDestroy() {
	        Toast.makeText(this, "Service Destroyed", Toast.LENGTH_LONG).show();
	        isrunning=false;
	        // server is null when no DSSServerNanolet was constructed.
	        if(DSSServerNanolet.server!=null)
	        	DSSServerNanolet.server.stop();
	        isinitiated=false;
	    }
	    
	    public void openLink()
	    {
	    	 startActivity(createBrowserIntent());
	    }
	/**
	 * contextURL is read at call time and is null until a DSSServerNanolet has been constructed.
	 */
	public static Intent createBrowserIntent()
	{
		        String url =DSSServerNanolet.contextURL;
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return browserIntent;
	}

	/**
	 * Set by setContent; kept as the notification passed to startForeground.
	 */
	Notification notice;

}
