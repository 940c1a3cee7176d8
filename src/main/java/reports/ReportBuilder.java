/*
 * Each request goes through process. The query first updates the Backend; then the first of
 * report, gps or sms that is present chooses a one-off answer, and otherwise the fertilizer table
 * script is rebuilt. That script is also injected into the index page, which is kept under the key
 * cache, so later page loads show the latest plan.
 */
package reports;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import app.lanterex.FertTableView;
import obbemex.backend.Backend;
import obbemex.util.QueryInput;
import obbemex.util.Tools;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Answers the page's requests on one Backend. The answer is a script for the page, or, with a
 * second element, the report page as a download.
 */
public class ReportBuilder
{
  private final Backend backend=new Backend();
  private final FertTableView view=new FertTableView(backend);
  /**
   * Holds one entry, cache, which every plain request replaces.
   */
  private final Map<String, String> cache=new HashMap<String, String>();
  /**
   * Read once at construction; every plain request injects a fresh script into a copy of it.
   */
  private final String index=Tools.readResource("/obbemex/HTML5/index.html");

  /** The cached text, or key itself when there is none. */
  public String getCached(String key)
  {
    String text=cache.get(key);
    return text==null?key:text;
  }

  public String[] process(QueryInput query) throws IOException
  {
    // Runs before any branch, so set edits and days apply to report, gps and sms requests as well.
    backend.update(query);
    if(query.containsKey("report"))
    {
      String page=backend.lang.render("<html><head><meta charset=\"utf-8\"></head><body><h3>[NM]</h3><table>"
        +view.buildSplitsHtml()+"</table></body></html>");
      if(Backend.repCopier!=null)
      {
        // A temporary file is written only when the Android hook is present, and it holds the same
        // page that is returned.
        File file=File.createTempFile("report",".html");
        try(Writer w=new OutputStreamWriter(new FileOutputStream(file),"UTF-8"))
        {
          w.write(page);
        }
        Backend.repCopier.toastAndOpenAndroid(file.getPath(),"html");
      }
      // The second element names the download.
      return new String[]{page,"report.html"};
    }
    if(query.containsKey("gps"))
    {
      String lat=Backend.gps==null?"---":Backend.gps.getLatitude();
      String lng=Backend.gps==null?"---":Backend.gps.getLongitude();
      // The values are escaped because they sit inside quoted jQuery calls.
      return new String[]{"$('#lat').text('"+StringEscapeUtils.escapeJavaScript(lat)+"');$('#long').text('"
        +StringEscapeUtils.escapeJavaScript(lng)+"');"};
    }
    if(query.containsKey("sms"))
    {
      // Flattens the rendered splits: each row end becomes a newline, tags become spaces, runs of
      // spaces collapse and spaces next to newlines go, so a rate row ends up as Rate kg/ha Urea
      // 100 DAP 50.
      String text=backend.lang.render(view.buildSplitsHtml()).replace("</tr>","\n").replaceAll("<[^>]*>"," ")
        .replaceAll(" +"," ").replace(" \n","\n").replace("\n ","\n").trim();
      boolean sent=Backend.sms!=null&&Backend.sms.sendSMS(backend.getString("phone"),text);
      return new String[]{"alert('"+(sent?"The message is in the messaging app.":"SMS is not available.")+"');"};
    }
    String script=view.buildFertTableScript();
    // The script goes just before </body>, so it runs after the page's own markup is in place.
    cache.put("cache",index.replace("</body>","<script>"+script+"</script></body>"));
    return new String[]{script};
  }
}
