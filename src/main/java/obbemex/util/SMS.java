/*
 * ReportBuilder treats a null hook or a false result as SMS not available.
 */
package obbemex.util;

/** Android hands one in when the phone has telephony. */
public interface SMS
{
  boolean sendSMS(String phone, String text);
}
