/*
 * Supplies the pieces that subclasses assemble into the fertilizer table script and the splits
 * markup. The output is input for Lang.render rather than final text, so words stay as [...]
 * groups and are looked up only when rendered. Item names and amounts go in as they stand.
 */
package obbemex.util;

import obbemex.backend.Backend;
import obbemex.backend.Item;

/**
 * Builds the page's markup for a Backend. Strings starting mk: or x: are Lang markup and go
 * into a [...] group; a null gives an empty cell.
 */
public abstract class HtmlView
{
  protected final Backend backend;

  public HtmlView(Backend backend)
  {
    this.backend=backend;
  }

  public abstract String buildFertTableScript();

  public abstract String buildSplitsHtml();

  private static String markup(String s)
  {
    // Text without one of the two prefixes passes through unchanged, so it can be plain text or
    // already hold its own [...] groups.
    return s==null?"":s.startsWith("mk:")||s.startsWith("x:")?"["+s+"]":s;
  }

  protected String heading(String text)
  {
    return "<h3>"+markup(text)+"</h3>";
  }

  protected String section(String head, String body)
  {
    return "<div>"+head+body+"</div>";
  }

  protected String appHeading(String label, String days, String unit)
  {
    return "<h4>"+markup(label)+" "+markup(days)+" "+markup(unit)+"</h4>";
  }

  /** unitKey is a word of the word list. */
  protected String unitTable(String title, String unitKey, String unit, String table)
  {
    // unitKey is bracketed so that it is looked up, while unit stays literal inside the
    // parentheses.
    return markup(title)+"<p>["+unitKey+"] ("+unit+")</p>"+table;
  }

  /** A row an item; a click loads it into the editor dd, sp (unless empty) and amount. */
  protected String fertTable(Item[] items, String dd, String sp, String split, String amount)
  {
    String t="<table>";
    for(Item i:items)
      t+="<tr onclick=\"$('"+dd+"').val('"+i.name+"');"+(sp.isEmpty()?"":"$('"+sp+"').val('"+split+"');")
        +"$('"+amount+"').val('"+i.amount+"')\"><td>"+i.name+"</td><td>"+i.amount+"</td></tr>";
    return t+"</table>";
  }

  protected String headerRow(String... cells)
  {
    String r="<tr>";
    for(String c:cells)
      r+="<th>"+markup(c)+"</th>";
    return r+"</tr>";
  }

  /** unitKey is a word of the word list. */
  protected String valueRow(String unitKey, String unit, String cells)
  {
    // As in unitTable, the first cell is looked up when rendered and the unit cell is not.
    return "<tr><td>["+unitKey+"]</td><td>"+unit+"</td>"+cells+"</tr>";
  }

  protected String valueCells(Item[] items, boolean bold, boolean names)
  {
    String c="";
    for(Item i:items)
      c+="<td>"+(names?i.name+" ":"")+(bold?"<strong>"+i.amount+"</strong>":i.amount)+"</td>";
    return c;
  }
}
