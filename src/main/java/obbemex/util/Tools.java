/*
 * Static helpers for starting the server and reading its bundled files, plus a shared verbose
 * switch.
 */
package obbemex.util;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Scanner;

public class Tools
{
  public static boolean verbose=true;

  /** The first port from start up that nothing listens on. */
  public static int findPort(int start)
  {
    // Each port is bound and closed again at once; the search has no upper bound.
    for(int p=start;;p++)
      try(ServerSocket s=new ServerSocket(p))
      {
        return p;
      }
      catch(IOException e)
      {
      }
  }

  /** A text resource on the class path, read as UTF-8. */
  public static String readResource(String path)
  {
    try(Scanner s=new Scanner(Tools.class.getResourceAsStream(path),"UTF-8"))
    {
      // \A matches only at the start of input, so the single token is the whole stream; an empty
      // resource has no token and next throws.
      return s.useDelimiter("\\A").next();
    }
  }
}
