/*
 * Decides once per run whether this offer screen may be shown, caching the answer in a static
 * field so later calls skip the registry and remote checks. The gates run in a fixed order: the
 * screen must be configured, a debug compiler variable forces a yes, Windows 7 or later is
 * required, any of the three marker key names under the listed registry roots blocks the offer,
 * and a remote check has the final say.
 */
package com.calremex.install4j;

import com.install4j.api.Util;
import com.install4j.api.context.Context;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.runtime.beans.screens.FormScreen;

import java.util.Arrays;
import java.util.List;

public class WebDiscoverScreen
  extends FormScreen
  implements InstallerScreen
{
  private static Boolean isOfferAllowed = null;
  
  /**
   * The same three key names are searched under both the native and WOW6432Node views, each with
   * and without Classes.
   */
  private static List<String> registryKeys = Arrays.asList(new String[] { "SOFTWARE", "SOFTWARE\\Classes", "SOFTWARE\\WOW6432Node", "SOFTWARE\\WOW6432Node\\Classes" });
  
  public static synchronized boolean isOfferAllowed(Context context) {
    if (isOfferAllowed != null) {
      return isOfferAllowed.booleanValue();
    }
    isOfferAllowed = Boolean.valueOf(computeOfferAllowed(context));
    return isOfferAllowed.booleanValue();
  }
  
  public static boolean isWebDiscoverDNAPresent()
  {
    for (String registryKey : registryKeys) {
      if (InstallUtil.regAnyKeyExists(registryKey, new String[] { "WebBar", "WebDiscoverBrowser", "wbappbar" }))
      {
        Util.logInfo(null, "WEBD2: DNA/reg keys are present");
        return true;
      }
    }
    return false;
  }
  
  private static boolean computeOfferAllowed(Context context)
  {
    if (!InstallUtil.offerScreenExists(context, WebDiscoverScreen.class))
    {
      return false;
    }
    if (InstallUtil.getBooleanCompilerVariable(context, "DEBUG_WEBD")) {
      return true;
    }
    if (!InstallUtil.isWindows7orHigher())
    {
      Util.logInfo(null, "WEBD2: No show; not Win7 or higher");
      return false;
    }
    for (String registryKey : registryKeys)
    {

      if (InstallUtil.regAnyKeyExists(registryKey, new String[] { "WebBar", "WebDiscoverBrowser", "wbappbar" }))
      {

        Util.logInfo(null, "WEBD2: No show; reg keys exist");
        return false;
      }
    }
    
    return InstallUtil.isRPCOfferAllowed(context, "WEBD2");
  }
}
