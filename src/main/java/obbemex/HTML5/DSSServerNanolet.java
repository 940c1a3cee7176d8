package obbemex.HTML5;

import obbemex.backend.GPS;
import obbemex.util.AndroidRepCopier;
import obbemex.util.QueryInput;
import obbemex.util.SMS;
import obbemex.util.Tools;

import fi.iki.elonen.NanoHTTPD;

import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import reports.ReportBuilder;

@SuppressWarnings("boxing")
public class DSSServerNanolet extends NanoHTTPD      
{

  /**
   * The port is chosen once, when the class loads, and every instance shares it.
   */
  private static int port=Tools.findPort(9001);
  public static String contextURL=null;
  /** The server that main_ started last, so that the service can stop it. */
  public static DSSServerNanolet server;
  private ReportBuilder reports=new ReportBuilder();

  public DSSServerNanolet()
  {
    // The server binds to localhost only.
    super("localhost", port);
    contextURL="http://localhost:"+port+"/NERCH";
  }

  public static void main(String[] args)
    {
      try
      {
      	Tools.verbose=false;
        new DSSServerNanolet().start(SOCKET_READ_TIMEOUT, false);
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
    }


  /**
   * The Android hooks are installed in Backend before the server starts, so they are in place for
   * the first request. sms may be null. A server that fails to start throws, so the caller goes no further.
   */
  public static void main_(final AndroidRepCopier repCopier,final SMS sms,final GPS gps) 
  {
    try{
      Tools.verbose=false;
      obbemex.backend.Backend.repCopier=repCopier;
      obbemex.backend.Backend.sms=sms;
      obbemex.backend.Backend.gps=gps;
        
    (server=new DSSServerNanolet()).start();
   
    }
    catch(Exception e)
    {
    	throw new IllegalStateException(e);
    }
  }
	@Override
	public Response serve(IHTTPSession session) 
	{
// For PUT and POST, NanoHTTPD includes form fields in getParms only after parseBody. If parsing
// fails, null is returned.
if(Method.PUT.equals(session.getMethod())||Method.POST.equals(session.getMethod()))
{
	Map<String, String> files = new HashMap<String, String>();
	  try
	  {
		    session.parseBody(files);
		    
	  }
	  catch(Exception e)
	  {
		  return null;
	  }
}
			Response response=null;
			String uri=session.getUri();
			if(uri==null)
				return null;
			try 
			{
				// A plain /NERCH request serves the index page. The page is read from the resource
				// when getCached hands back its key "cache". The timestamp on the script link
				// makes the browser fetch it fresh.
				if(uri.equals("/NERCH") && session.getParms().isEmpty())
			{
						long n=new Date().getTime();
						String main=reports.getCached("cache");
						if(main.equals("cache"))
							main=Tools.readResource("/obbemex/HTML5/index.html");

						// cache-busting version on the script link
						response= newFixedLengthResponse(main.replace("DRYcode.js","DRYcode.js?v="+n));
					}
				else
				if(uri.contains("."))
				{
					int i=uri.lastIndexOf(".");
					if(i>=0)
						{
							{
							  String ext=uri.substring(i);
							  // For example, "/app.js" maps to "/obbemex/HTML5/webapp/app.js".
							  // Paths under /HTML5res/ map under /obbemex/util instead.
							  String path=(uri.startsWith("/HTML5res/")?"/obbemex/util":"/obbemex/HTML5/webapp")+uri;
							   InputStream stream=DSSServerNanolet.class.getResourceAsStream(path);
								
								// An unknown extension or a missing resource leaves response null, which
								// gives the empty body below.
								String mt=mimeTypes.get(ext.toLowerCase());
								  if(mt!=null&&stream!=null) 
									  response=newChunkedResponse(Response.Status.OK, mt, stream);
								   
							  }
						}
				}
				else
					if(uri.equals("/NERCH") && !session.getParms().isEmpty()){
						{
							String	res[]=
							reports.process(new QueryInput(queryOrEmpty(session.getQueryParameterString()),true));
							response=newFixedLengthResponse(res[0]);
							response.setMimeType("text/html");
							response.addHeader("Content-Type","text/html;charset=utf-8");
							// A second element in the result turns the page into a report.html
							// download.
							if(res.length>1)
								response.addHeader("Content-Disposition","attachment;filename=\"report.html\"");
							
							  return response;
					}
				}
				if(response==null)	
				response=newFixedLengthResponse("");
				
				return response;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
	}
	  /** The query string, or "" when there is none. */
	  private static String queryOrEmpty(String query)
	  {
	    return query==null?"":query;
	  }

	  /**
	   * Keys include the leading dot and are matched against the lowercased extension.
	   */
	  private static HashMap<String, String> mimeTypes = new HashMap<String, String>();
	  static{
	  mimeTypes.put(".js", "application/javascript");
	  mimeTypes.put(".svg", "image/svg+xml");
	  mimeTypes.put(".png", "image/png");
	  mimeTypes.put(".css", "text/css");
	  mimeTypes.put(".xml", "text/xml");
	  mimeTypes.put(".html", "text/html");
	  mimeTypes.put(".txt", "text/plain");
	  mimeTypes.put(".ttf","application/x-font-ttf");  
	  mimeTypes.put(".eot","application/vnd.ms-fontobject");  
	  mimeTypes.put(".woff","application/x-font-woff");
	  mimeTypes.put(".woff2","application/x-font-woff");
	  
 }
}
