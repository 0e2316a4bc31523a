/*
 * Maps the phone's current mobile network type code from TelephonyManager to a display label.
 */
package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;

public class NetworkTypeHelper
{
  private static String lastNetworkType = "";
  public static boolean loggingEnabled = false;
  
  public static String getNetworkTypeName(Context context)
  {
    // "phone" is the value of Context.TELEPHONY_SERVICE.
    TelephonyManager tm = (TelephonyManager)context.getSystemService("phone");
    // The cases are TelephonyManager NETWORK_TYPE_* numbers; 5 and 6 share a label, as do 8 and 3,
    // and any other code gets the fixed fallback label.
    switch (tm.getNetworkType())
    {
    case 1:
      return "GPRS";
    case 4:
    	return "CDMA";
    case 0:
      return "TD-SCDMA";
    case 5:
      return "CDMA2000";
    case 6:
    	return "CDMA2000";
    case 8:
      return "WCDMA";
    case 3:
    	return "WCDMA";
    }
    return "不能识别";
  }
}
