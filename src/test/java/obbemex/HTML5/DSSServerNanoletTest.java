/*
 * Desktop tests that start the server once through DSSServerNanolet.main and talk to it over HTTP,
 * plus direct tests of ReportBuilder and Lang. Every request repeats FORM, because Backend.update
 * replaces all properties each time, so days, crop and phone must come again. Static helpers here
 * are also used by the Android tests.
 */
package obbemex.HTML5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import obbemex.util.QueryInput;

import org.junit.BeforeClass;
import org.junit.Test;

import reports.ReportBuilder;

public class DSSServerNanoletTest
{
  /**
   * Transplanted crop, splits 1 and 3 at 10 and 40 days, Manure as the organic name and 123 as the
   * phone; splits 2 and 4 get 0 days.
   */
  public static final String FORM="/NERCH?crop_est=transplanted&days1=10&days3=40&t1dd2=Manure&phone=123";

  @BeforeClass
  public static void start()
  {
    DSSServerNanolet.main(new String[0]);
  }

  public static HttpURLConnection open(String path) throws IOException
  {
    // The path, query included, takes the place of /NERCH in the server's address.
    return (HttpURLConnection)new URL(DSSServerNanolet.contextURL.replace("/NERCH",path)).openConnection();
  }

  public static String get(String path) throws IOException
  {
    try(Scanner s=new Scanner(open(path).getInputStream(),"UTF-8"))
    {
      // hasNext guards the empty body, which the missing-file checks expect to be an empty string.
      return s.useDelimiter("\\A").hasNext()?s.next():"";
    }
  }

  /** Urea 100 and DAP 50 in split 1, MOP 30 in split 3. */
  public static void plan() throws IOException
  {
    get(FORM+"&set=1&t1dd1=Urea&t1sp5=1&t1a1=100");
    get(FORM+"&set=1&t1dd1=DAP&t1sp5=1&t1a1=50");
    get(FORM+"&set=1&t1dd1=MOP&t1sp5=3&t1a1=30");
  }

  @Test
  public void desktopStartServesIndexPage() throws IOException
  {
    // the server outlives main: its listener is no daemon
    assertTrue(Thread.getAllStackTraces().keySet().stream().anyMatch(t->t.getName().equals("NanoHttpd Main Listener")&&!t.isDaemon()));
    String page=get("/NERCH");
    // The page must load the script with a numeric version and hold the table element.
    assertTrue(page.matches("(?s).*src=\"DRYcode.js\\?v=\\d+\".*id=\"NMfertTable\".*"));
  }

  @Test
  public void staticFiles() throws IOException
  {
    assertEquals("application/javascript",open("/DRYcode.js").getContentType());
    assertTrue(get("/DRYcode.js").contains("function send"));
    assertTrue(get("/HTML5res/jquery.min.js").contains("jQuery"));
    // An unknown file or extension gives an empty body.
    assertEquals("",get("/missing.js"));
    assertEquals("",get("/DRYcode.xyz"));
  }

  @Test
  public void fertTable() throws IOException
  {
    plan();
    String table=get(FORM);
    assertTrue(table,table.startsWith("$('#NMfertTable').html('<h3>Inorganic fertilizer - Nutrient management"));
    assertTrue(table.matches(".*1st application 10 DAT.*>Urea<.*>DAP<.*3rd application 40 DAT.*>MOP<.*"));
    // Splits 2 and 4 have no items, so they get no heading.
    assertFalse(table.contains("2nd"));
    // Direct seeding turns the unit from DAT to DAS through the iif in the markup.
    table=get(FORM.replace("transplanted","direct"));
    assertTrue(table.contains("1st application 10 DAS"));
    // The previous plain request cached the index with its script, so the page now embeds that
    // very table.
    assertTrue(get("/NERCH").contains("<script>"+table+"</script>"));
  }

  @Test
  public void organicItems() throws IOException
  {
    // The table sits in a JavaScript string where / appears as \/, hence the escaped backslash in
    // the pattern.
    assertTrue(get(FORM+"&set=2&t1a2=2000").matches(".*<h3>Organic fertilizer - Nutrient management<\\\\/h3><p>Rate \\(.*>Manure<.*>2000<.*"));
    assertTrue(get(FORM+"&organicUnit=on").contains("<p>Rate per organic unit (kg\\/ha)"));
    // A blank amount removes the Manure item, leaving no organic section.
    assertFalse(get(FORM+"&set=2&t1a2=").contains("Organic"));
  }

  @Test
  public void reportDownload() throws IOException
  {
    plan();
    HttpURLConnection c=open(FORM+"&report=1");
    // The header comes from the second element that process returns.
    assertEquals("attachment;filename=\"report.html\"",c.getHeaderField("Content-Disposition"));
    String report=get(FORM+"&report=1");
    assertTrue(report.matches(".*<th>Inorganic fertilizer - Nutrient management</th><th><strong>1st application</strong></th><th>10</th>"
      +"<th><strong>DAT</strong></th></tr><tr><td>Rate</td><td>kg/ha</td><td>Urea 100</td><td>DAP 50</td></tr>"
      +"<tr><th></th><th><strong>3rd application</strong></th><th>40</th>.*<td>MOP 30</td>.*"));
  }

  @Test
  public void locationWithoutGps() throws IOException
  {
    assertEquals("$('#lat').text('---');$('#long').text('---');",get(FORM+"&gps=1"));
  }

  @Test
  public void smsWithoutTelephony() throws IOException
  {
    assertEquals("alert('SMS is not available.');",get(FORM+"&sms=1"));
  }

  @Test
  public void planRules() throws IOException
  {
    ReportBuilder reports=new ReportBuilder();
    String form="crop_est=direct&days2=5&days4=9&t1sp5=";
    reports.process(new QueryInput(form+"2&set=1&t1dd1=Urea&t1a1=7",true));
    // %20 decodes to a space, giving the name Urea N.
    String table=reports.process(new QueryInput(form+"4&set=1&t1dd1=Urea%20N&t1a1=8",true))[0];
    // empty splits are skipped but keep their number
    assertTrue(table.matches(".*2nd application 5 DAS.*>Urea<.*4th application 9 DAS.*>Urea N<.*"));
    assertFalse(table.contains("1st")||table.contains("3rd"));
    // a zero or non-numeric amount removes the item (blank: organicItems); with none left the table is empty
    assertFalse(reports.process(new QueryInput(form+"2&set=1&t1dd1=Urea&t1a1=0",true))[0].contains("2nd"));
    // Without items in any split the script sets the table to empty.
    assertEquals("$('#NMfertTable').html('');",reports.process(new QueryInput(form+"4&set=1&t1dd1=Urea%20N&t1a1=abc",true))[0]);
  }

  @Test
  public void langMarkup() throws IOException
  {
    obbemex.backend.Backend backend=new obbemex.backend.Backend();
    backend.update(new QueryInput("crop_est=direct&u=on",true));
    // [x:10] and [x:a:b] come back raw, [NoBag] is looked up as Rate, and [other] has no word so
    // stays as written.
    assertEquals("DAS 10 a:b Rate other direct x",backend.lang.render(
      "[mk:[iif:[str_prop:crop_est]:[x:transplanted]:[DAT]:[DAS]]] [x:10] [x:a:b] [NoBag] [other] [str_prop:crop_est] x"));
    // u is on, so the third part is rendered and mk:[nth1] gives 1st.
    assertEquals("1st",backend.lang.render("[iif:[str_prop:u]:[x:on]:[mk:[nth1]]:[nth2]]"));
  }
}
