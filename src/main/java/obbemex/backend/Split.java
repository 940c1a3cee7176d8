/*
 * Backend.update sets days on every query and replaces items through Item.put.
 */
package obbemex.backend;

/** One application of inorganic fertilizer, days after transplanting or sowing. */
public class Split
{
  public int days;
  public Item[] items=new Item[0];

  public Item[] getItems()
  {
    return items;
  }
}
