/*
 * Decides once per run whether this offer screen may appear: a debug compiler variable forces it,
 * Windows before XP rules it out, and an InstallLocation value under the listed registry keys
 * rules it out and is logged as an install event. Otherwise the remote offer check decides.
 */
package com.calremex.install4j;

import com.install4j.api.Util;
import com.install4j.api.context.Context;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.runtime.beans.screens.FormScreen;

import java.util.Arrays;
import java.util.List;

public class YandexOfferScreen
  extends FormScreen
  implements InstallerScreen
{
  private static Boolean isOfferAllowed = null;
  
  private static List<String> registryKeys =  Arrays.asList(new String[] { "" });
  
  public static boolean isYandexDNAPresent()
  {
    for (String registryKey : registryKeys)
    {
      if (InstallUtil.regKeyExists(registryKey, "InstallLocation")) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Synchronized so concurrent callers compute the answer only once; because only null triggers a
   * computation, the first result, true or false, is kept for the rest of the run.
   */
  public static synchronized boolean isOfferAllowed(Context context) {
    if (isOfferAllowed != null) {
      return isOfferAllowed.booleanValue();
    }
    isOfferAllowed = Boolean.valueOf(computeOfferAllowed(context));
    return isOfferAllowed.booleanValue();
  }
  
  private static boolean computeOfferAllowed(Context context)
  {
    if (InstallUtil.getBooleanCompilerVariable(context, "DEBUG_YANDEX")) {
      return true;
    }
    boolean isAtLeastXP = InstallUtil.isWindowsXPorHigher();
    if (!isAtLeastXP)
    {
      Util.logInfo(null, "Is at least WinXP: " + isAtLeastXP);
      return false;
    }
    if (isYandexDNAPresent())
    {
      Util.logInfo(null, "Found YANDEX DNA! - Not showing offer.");
      InstallUtil.logInstallEvent(context, "YANDEX_DNA_EXISTS_REG");
      return false;
    }
    return InstallUtil.isRPCOfferAllowed(context, "yandex");
  }
}
