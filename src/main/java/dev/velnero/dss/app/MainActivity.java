/*
 * Finishes at once after one step: an initiated MyServ gets the browser opened on it, a MyServ
 * neither initiated nor running gets started, and otherwise nothing happens.
 */
package dev.velnero.dss.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher: opens the browser on a server that is up, else starts MyServ once.
 */
public class MainActivity extends Activity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    if(MyServ.isinitiated)
      startActivity(MyServ.createBrowserIntent());
    else if(!MyServ.isrunning)
      startService(new Intent(this, MyServ.class));
    finish();
  }
}
