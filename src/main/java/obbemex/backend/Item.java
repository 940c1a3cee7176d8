/*
 * Item arrays are treated as values: put never changes the array it gets, builds a new one, drops
 * any item of the same name and appends the new one last.
 */
package obbemex.backend;

import java.util.ArrayList;
import java.util.List;

/** A fertilizer and its amount in kg/ha. */
public class Item
{
  public final String name, amount;

  public Item(String name, String amount)
  {
    this.name=name;
    this.amount=amount;
  }

  /** items with name set to amount; a blank, zero or non-numeric amount removes it. */
  public static Item[] put(Item[] items, String name, String amount)
  {
    List<Item> list=new ArrayList<Item>();
    for(Item item:items)
      if(!item.name.equals(name))
        list.add(item);
    try
    {
      // parseDouble throws on blank or non-numeric text, which skips the add; e.g. putting Urea
      // with 0 into [Urea 100, DAP 50] gives [DAP 50].
      if(Double.parseDouble(amount)!=0)
        list.add(new Item(name,amount.trim()));
    }
    catch(NumberFormatException e)
    {
    }
    return list.toArray(new Item[0]);
  }
}
