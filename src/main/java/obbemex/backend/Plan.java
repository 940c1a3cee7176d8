/*
 * Always four splits, which Backend.update indexes by t1sp5 and fills from days1 to days4; the
 * getters hand out the arrays themselves.
 */
package obbemex.backend;

/** The fertilizer plan: 4 splits of inorganic items, and the organic items. */
public class Plan
{
  public Split[] splits={new Split(),new Split(),new Split(),new Split()};
  public Item[] organic=new Item[0];

  public Split[] getSplits()
  {
    return splits;
  }

  public Item[] getOrganic()
  {
    return organic;
  }
}
