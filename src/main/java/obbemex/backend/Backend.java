/*
 * Holds the state behind each request. update takes a decoded query as the current properties,
 * applies the one plan edit chosen by set, and copies the days of all four splits from days1 to
 * days4. The accessors read those properties with fallbacks, and the static hooks are filled in
 * from outside when a phone provides them.
 */
package obbemex.backend;

import java.util.HashMap;
import java.util.Map;

import obbemex.util.AndroidRepCopier;
import obbemex.util.Lang;
import obbemex.util.SMS;

/**
 * The plan and the properties of the latest query. The Android hooks are null on the desktop.
 */
public class Backend
{
  public static AndroidRepCopier repCopier;
  public static SMS sms;
  public static GPS gps;

  public Plan plan=new Plan();
  public Lang lang=new Lang(this);
  private Map<String, String> props=new HashMap<String, String>();

  public boolean isOn(String name)
  {
    return "on".equals(props.get(name));
  }

  public int getInt(String name)
  {
    try
    {
      return Integer.parseInt(getString(name).trim());
    }
    catch(NumberFormatException e)
    {
      return 0;
    }
  }

  public String getString(String name)
  {
    String value=props.get(name);
    return value==null?"":value;
  }

  /** set=1 puts t1dd1/t1a1 into split t1sp5, set=2 puts t1dd2/t1a2 into organic. */
  public void update(Map<String, String> query)
  {
    // The given map becomes the property map itself, so the currentNM_splits entry written below
    // also lands in the caller's map.
    props=query;
    if(getInt("set")==1)
    {
      // t1sp5 must be a split number from 1 to 4; a missing or non-numeric value reads as 0, which
      // gives index -1.
      Split split=plan.splits[getInt("t1sp5")-1];
      split.items=Item.put(split.items,getString("t1dd1"),getString("t1a1"));
    }
    if(getInt("set")==2)
      plan.organic=Item.put(plan.organic,getString("t1dd2"),getString("t1a2"));
    int used=0;
    for(int k=0;k<plan.splits.length;k++)
    {
      // A missing daysN reads as 0 through getInt, so days1=10 with no days2 gives days 10 and 0.
      plan.splits[k].days=getInt("days"+(k+1));
      if(plan.splits[k].items.length!=0)
        used++;
    }
    props.put("currentNM_splits",used+"");
  }
}
