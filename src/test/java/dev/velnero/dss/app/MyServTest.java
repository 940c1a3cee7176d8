/*
 * Robolectric tests of the Android side: the launcher activity, and a real MyServ whose server is
 * driven over HTTP with the form and helpers of DSSServerNanoletTest. They check side effects on
 * the shadowed application, such as started intents, toasts and the foreground notification.
 * Static flags on MyServ outlive each test, so tests reset them, and destroy frees the server
 * after every test.
 */
package dev.velnero.dss.app;

import static obbemex.HTML5.DSSServerNanoletTest.FORM;
import static obbemex.HTML5.DSSServerNanoletTest.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.io.File;
import java.util.Scanner;

import obbemex.HTML5.DSSServerNanolet;
import obbemex.HTML5.DSSServerNanoletTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyServTest
{
  private final Application app=RuntimeEnvironment.getApplication();
  private MyServ serv;

  /** Creates MyServ and waits until its thread has started everything. */
  private MyServ create() throws InterruptedException
  {
    // Reset so that the wait below waits for this service and not for a flag left by an earlier
    // one.
    MyServ.isinitiated=false;
    serv=Robolectric.setupService(MyServ.class);
    // Polls up to 100 times every 100 ms, about ten seconds, and returns even if never initiated;
    // later asserts catch that.
    for(int i=0;i<100&&!MyServ.isinitiated;i++)
      Thread.sleep(100);
    return serv;
  }

  /** The next test's service binds the same port again. */
  @After
  public void destroy()
  {
    if(serv!=null)
      serv.onDestroy();
  }

  @Test
  public void launcherStartsService()
  {
    // Both flags are false so MainActivity takes the startService branch instead of opening the
    // browser.
    MyServ.isinitiated=MyServ.isrunning=false;
    Robolectric.buildActivity(MainActivity.class).create();
    assertEquals(MyServ.class.getName(),shadowOf(app).getNextStartedService().getComponent().getClassName());
  }

  @Test
  public void serviceStartsServerBrowserAndNotification() throws Exception
  {
    MyServ serv=create();
    // The waiting toast is shown while the service starts.
    assertEquals(MyServ.waitingText,ShadowToast.getTextOfLatestToast());
    assertTrue(MyServ.isinitiated);
    Intent browser=shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW,browser.getAction());
    assertEquals(DSSServerNanolet.contextURL,browser.getDataString());
    assertEquals(dev.velnero.nerch.app.R.drawable.ic_stat_logosmall,
      shadowOf(serv).getLastForegroundNotification().getSmallIcon().getResId());
    // The served page must already hold the fertilizer table element.
    assertTrue(get("/NERCH").contains("NMfertTable"));
  }

  @Test
  public void locationFromGps() throws Exception
  {
    create();
    // The permission is granted before the location is set, and the answer must come from the GPS
    // provider's last known location.
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    Location location=new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(14.5);
    location.setLongitude(121.25);
    shadowOf((LocationManager)app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER,location);
    // the second request comes on the same kept-alive connection
    for(int i=0;i<2;i++)
      assertEquals("$('#lat').text('14.5');$('#long').text('121.25');",get(FORM+"&gps=1"));
  }

  @Test
  public void smsToMessagingApp() throws Exception
  {
    // Without this feature the service offers no SMS hook, as smsWithoutTelephony shows.
    shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY,true);
    create();
    // Drops the browser intent from startup so that the next started activity is the one for SMS.
    shadowOf(app).getNextStartedActivity();
    DSSServerNanoletTest.plan();
    assertEquals("alert('The message is in the messaging app.');",get(FORM+"&sms=1"));
    Intent sms=shadowOf(app).getNextStartedActivity();
    assertEquals("vnd.android-dir/mms-sms",sms.getType());
    assertEquals("123;",sms.getStringExtra("address"));
    // The body is the flattened table: heading and split title on the first line, then the rate
    // row with names and amounts.
    assertTrue(sms.getStringExtra("sms_body"),sms.getStringExtra("sms_body").startsWith(
      "Inorganic fertilizer - Nutrient management 1st application 10 DAT\nRate kg/ha Urea 100 DAP 50\n3rd application 40 DAT\n"));
  }

  @Test
  public void smsWithoutTelephony() throws Exception
  {
    create();
    assertEquals("alert('SMS is not available.');",get(FORM+"&sms=1"));
  }

  @Test
  public void reportFile() throws Exception
  {
    create();
    DSSServerNanoletTest.plan();
    String report=get(FORM+"&report=1");
    // The toast is posted to the main looper, so it is run before being read.
    shadowOf(Looper.getMainLooper()).idle();
    String toast=ShadowToast.getTextOfLatestToast();
    assertTrue(toast,toast.startsWith("report file:"));
    // Strips the 12-character prefix report file: to get the path.
    try(Scanner s=new Scanner(new File(toast.substring(12)),"UTF-8"))
    {
      // The file must equal the download, because ReportBuilder writes the same page string it
      // returns.
      assertEquals(report,s.useDelimiter("\\A").next());
    }
  }
}
