/*
 * Checks activation codes against a remote license service and keeps accepted codes in a text file
 * in the installation, one per line. validateLicense sends the trimmed, URL-encoded key and
 * accepts only a reply of "ok" in any case. writeVuzeLicense appends a key only when
 * getVuzeLicenses does not already list it, and getFirstValidVuzeLicense checks the stored keys in
 * order without showing dialogs.
 */
package com.calremex.install4j;

import com.install4j.api.Util;
import com.install4j.api.context.InstallerContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class VuzePlus
{
  public static boolean validateLicense(InstallerContext context, String key) { return validateLicense(context, key, true); }
  
  public static boolean validateLicense(InstallerContext context, String key, boolean show_user_error)
  {
    String res_str = InstallUtil.readStringFromUrl("https://license.product.example/licence/web/isValid?key=" + encodeParam(clean(key, false)) + "&feature=core");
    // A null or empty reply counts as a connection failure, kept apart from a rejected key; any
    // other reply is shown to the user as the reason for the rejection.
    if ((res_str == null) || (res_str.equals("")))
    {
      InstallUtil.logInstallEvent(context, "INSTALL_LIC_CONN_ERR_" + clean(key, true));
      if (show_user_error) {
        Util.showErrorMessage("Unable to contact Plus License Server, please try again.");
      }
      return false;
    }
    if (res_str.equalsIgnoreCase("ok")) {
      return true;
    }
    InstallUtil.logInstallEvent(context, "INSTALL_LICENSE_INVALID_" + clean(key, true));
    if (show_user_error) {
      Util.showErrorMessage("The Activation Code you entered is invalid, please try again.\n: " + res_str);
    }
    return false;
  }
  
  // Keeps a user-entered key from adding its own query parameters
  private static String encodeParam(String value)
  {
    try
    {
      return URLEncoder.encode(value, "UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      return value;
    }
  }
  
  /**
   * Trims surrounding whitespace; with truncate set it keeps at most five characters, e.g. "
   * ABCDEFG " becomes "ABCDE", so logged events carry only a prefix of the key.
   */
  public static String clean(String key, boolean truncate)
  {
    key = key.trim();
    if ((truncate) && (key.length() > 5)) {
      key = key.substring(0, 5);
    }
    return key;
  }
  
  public static void writeVuzeLicense(InstallerContext context, String key)
  {
    try
    {
      File vuze_license_file = getVuzeLicenseFile(context);
      
      String[] keys = getVuzeLicenses(context);
      
      // Matching ignores case, so "abc" is not appended when "ABC" is already stored.
      boolean already_there = false;
      for (String existing_key : keys) {
        if ((existing_key != null) && 
          (existing_key.equalsIgnoreCase(key)))
        {
          already_there = true;
          break;
        }
      }
      if (!already_there)
      {
        vuze_license_file.getParentFile().mkdirs();
        
        // Append mode keeps earlier keys, and the newline keeps one key per line for the reader.
        FileWriter fw = new FileWriter(vuze_license_file, true);
        fw.write(key);
        fw.write("\n");
        fw.close();
      }
    }
    catch (Exception e)
    {
      Util.showErrorMessage(e.getMessage());
      e.printStackTrace();
    }
  }
  
  public static synchronized String[] getVuzeLicenses(InstallerContext context)
  {
    return getVuzeLicensesInternal(context);
  }
  
  /**
   * Returns every line as read, blank ones included, or an empty array when the file is missing or
   * reading fails, so callers can loop without a null check.
   */
  private static String[] getVuzeLicensesInternal(InstallerContext context)
  {
    File vuze_license_file = getVuzeLicenseFile(context);
    if ((vuze_license_file != null) && (vuze_license_file.exists())) {
      try
      {
        BufferedReader br = new BufferedReader(new FileReader(vuze_license_file));
        List<String> list = new ArrayList();
        String line;
        while ((line = br.readLine()) != null) {
          list.add(line);
        }
        br.close();
        
        return (String[])(String[])list.toArray(new String[list.size()]);
      }
      catch (Exception e) {}
    }
    return new String[0];
  }
  
  public static String getFirstValidVuzeLicense(InstallerContext context)
  {
    // Each stored key costs one request to the license service; null means the file held no key
    // that was accepted.
    for (String vuze_key : getVuzeLicenses(context))
    {
      boolean valid = validateLicense(context, vuze_key, false);
      if (valid) {
        return vuze_key;
      }
    }
    return null;
  }
  
  private static File getVuzeLicenseFile(InstallerContext context) {
    return InstallUtil.getInstalledFile(context, "licences.dat");
  }
}
