/*
 * Keeps an in-memory log: each logAndRecord writes to the Android error log and appends a
 * timestamped line to a static buffer, and saveLog writes that whole buffer out; nothing here
 * clears it.
 */
package unnamed;

import android.util.Log;

import java.text.SimpleDateFormat;

public class LogHelper
{
  // No-op
  public static void logDebug(String msg)
  {
  }
  
  private static String logBuffer = "";
  
  public static void logAndRecord(String msg)
  {
    Log.e("Log", msg);
    
    long time = System.currentTimeMillis();
    SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss:SSS");
    // DateFormat formats a Number as milliseconds since the epoch, giving local time such as
    // 14:03:07:125.
    String d = format.format(Double.valueOf(time));
    
    logBuffer += d + "    ";
    logBuffer += msg + "\n";
  }
  
  public static void saveLog(String path)
  {
    FileUtil.writeText(path, logBuffer);
  }
}
