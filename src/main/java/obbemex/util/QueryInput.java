/*
 * Splits at & and then at the first =, so a=b=c gives name a with value b=c, and a pair without =
 * gets an empty value. Empty names, as from an empty query, are dropped, and a repeated name keeps
 * its last value.
 */
package obbemex.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

/** The name/value pairs of a query such as a=1&amp;b=x. */
@SuppressWarnings("serial")
public class QueryInput extends HashMap<String, String>
{
  public QueryInput(String query, boolean decode) throws UnsupportedEncodingException
  {
    for(String pair:query.split("&"))
    {
      int i=pair.indexOf('=');
      String name=i<0?pair:pair.substring(0,i), value=i<0?"":pair.substring(i+1);
      if(decode)
      {
        // URLDecoder turns %20 and + into spaces, as in Urea%20N.
        name=URLDecoder.decode(name,"UTF-8");
        value=URLDecoder.decode(value,"UTF-8");
      }
      if(!name.isEmpty())
        put(name,value);
    }
  }
}
