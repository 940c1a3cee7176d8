/*
 * ReportBuilder calls getLatitude before getLongitude, and answers --- for both when Backend.gps
 * is null.
 */
package obbemex.backend;

/** Android hands one in; getLatitude reads the location, so it comes first. */
public interface GPS
{
  String getLatitude();

  String getLongitude();
}
