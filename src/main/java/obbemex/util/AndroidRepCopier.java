/*
 * ReportBuilder passes toastAndOpenAndroid the path of the report file it wrote, with html as the
 * extension.
 */
package obbemex.util;

/** Android hands one in to show messages and the saved report. */
public interface AndroidRepCopier
{
  void toastMes(String message);

  void toastAndOpenAndroid(String report, String ext);
}
