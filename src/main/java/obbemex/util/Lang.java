/*
 * Expands markup in one left-to-right pass. Each top-level [...] group is found by bracket depth
 * and replaced by what group makes of it. mk: and iif: groups recurse into render, so groups nest
 * to any depth. Property values are read from the Backend at render time, so results follow its
 * latest update.
 */
package obbemex.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import obbemex.backend.Backend;

/**
 * Renders markup whose [...] groups are words of /obbemex/util/words.properties, or
 * mk:T (T rendered), x:T (T as it stands), str_prop:K (property K) and iif:A:B:C:D.
 */
public class Lang
{
  private final Backend backend;
  private final Properties words=new Properties();

  public Lang(Backend backend)
  {
    this.backend=backend;
    try
    {
      // The word list is loaded once per Lang, relative to this class's package; a read error
      // stops construction.
      words.load(Lang.class.getResourceAsStream("words.properties"));
    }
    catch(IOException e)
    {
      throw new IllegalStateException(e);
    }
  }

  public String render(String text)
  {
    StringBuilder out=new StringBuilder();
    for(int i=0;i<text.length();i++)
      if(text.charAt(i)=='[')
      {
        // Every [ needs its ]. After the group, i jumps to that ] and the loop steps past it; a ]
        // with no [ is copied as text.
        int end=close(text,i);
        out.append(group(text.substring(i+1,end)));
        i=end;
      }
      else
        out.append(text.charAt(i));
    return out.toString();
  }

  /** The index of the ] that closes the [ at start. */
  private static int close(String text, int start)
  {
    // Depth counts brackets from start, so the ] returned is the one that brings depth back to
    // zero, e.g. the last ] in [a[b]c].
    int depth=0, i=start;
    for(;;i++)
      if(text.charAt(i)=='[')
        depth++;
      else if(text.charAt(i)==']'&&--depth==0)
        return i;
  }

  private String group(String g)
  {
    if(g.startsWith("mk:"))
      return render(g.substring(3));
    // x: text comes back raw, colons and brackets included, so x:a:b gives a:b.
    if(g.startsWith("x:"))
      return g.substring(2);
    if(g.startsWith("str_prop:"))
      return backend.getString(g.substring(9));
    if(g.startsWith("iif:"))
    {
      // the four parts are split at the colons outside [...]
      List<String> p=new ArrayList<String>();
      int from=4;
      // Running to i==length adds the last part, and jumping to a closing ] keeps colons in nested
      // groups out of the split. E.g. iif:[str_prop:crop_est]:[x:transplanted]:[DAT]:[DAS] gives
      // four parts; with crop_est=direct the first two render unequal, so [DAS] is rendered.
      for(int i=4;i<=g.length();i++)
        if(i==g.length()||g.charAt(i)==':')
        {
          p.add(g.substring(from,i));
          from=i+1;
        }
        else if(g.charAt(i)=='[')
          i=close(g,i);
      // Only the first four parts count, and fewer than four fail here.
      return render(p.get(0)).equals(render(p.get(1)))?render(p.get(2)):render(p.get(3));
    }
    // An unknown word comes back as its own key, so [other] renders as other.
    return words.getProperty(g,g);
  }
}
