/*
 * Decides whether the installer may show an offer screen, a featured-content panel and a second
 * offer variant, and sends tracking pixels tagged with a channel id. Answers are cached in static
 * fields or in installer context variables (SPIGOT_ALLOWED, IS_SPIGOT_CC, SPIGOT33_ALLOWED), so
 * later calls reuse the first answer instead of repeating registry, shell or network checks. On
 * macOS the decision combines getCID (a hardware UUID read through a shell pipeline) and getCNID
 * into a remote config query. On Windows it uses a registry probe and OS-version rules.
 * isSpigotFCSAllowed must run before the FCS/GCS getters, which otherwise return null.
 */
package com.calremex.install4j;

import com.install4j.api.Util;
import com.install4j.api.context.Context;
import com.install4j.api.windows.RegistryRoot;
import com.install4j.api.windows.WinRegistry;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class SpigotManager {
  /**
   * Channel ids that getCNID picks by platform and by the PARTNER variable; an id from
   * mapInstallerModeToCNID takes precedence over all four.
   */
  private final static String CNID_WIN         = "994519";
  private final static String CNID_WIN_SOFTONIC	   = "134491";
  private final static String CNID_OSX         = "748931";
  private final static String CNID_OSX_SOFTONIC    = "657287";

  /**
   * Tri-state caches: null means not yet computed. Nothing in this class resets them, so the first
   * answer holds for the rest of the process.
   */
  private static Boolean _isSpigotAllowed = null;
  private static Boolean _isSpigotInstalled = null;
  private static Boolean _isSpigotFCSAllowed = null;
  private static String _CID = null;
  /** Start FCS */
  private static String _FCSImageURL = null;
  private static String _FCSTorrentURL = null;
	private static Long _FCSId = null;
  private static String _GCSImageURL = null;
  private static String _GCSTorrentURL = null;
  /** End FCS */


  private static Map<String, String> mapInstallerModeToCNID;
  static {
      // Keys are stored installer modes. A match wins over the platform and partner choice in
      // getCNID.
      mapInstallerModeToCNID = new HashMap<String, String>();
      mapInstallerModeToCNID.put("CAMP:InstallMonetizer", "357631");
      mapInstallerModeToCNID.put("CAMP:OpenCandy", "375911");
  }

  /**
   * Synchronized so concurrent callers compute once. The log line runs on every call, whether or
   * not the value was cached.
   */
  public synchronized static Boolean isSpigotOfferAllowed(final Context context) {
    if (_isSpigotAllowed == null){
      _isSpigotAllowed = computeSpigotOfferAllowed(context, false);
    }
    Util.logInfo(context, "_isSpigotAllowed: " + (_isSpigotAllowed ? "YES" : "NO"));
    return _isSpigotAllowed;
  }
  
  private static Boolean computeSpigotOfferAllowed(final Context context, boolean inForceMode) {
	  /** On OSX older than 10.6.8 Spigot is skipped */
	  if(Util.isMacOS()) {
		  // Parts that are missing or fail to parse stay 0, so an unparsable major version leads
		  // to rejection.
		  int majorOSX = 0;
		  int minorOSX = 0;
		  int releaseOSX = 0;
		  try {
			  String[] oSXVers = System.getProperty("os.version").split("\\.");
			  majorOSX = Integer.parseInt(oSXVers[0]);
			  if(oSXVers.length>1) {
				  minorOSX = Integer.parseInt(oSXVers[1]);         
			  }
			  if(oSXVers.length>2) {
				  releaseOSX = Integer.parseInt(oSXVers[2]);
			  }
		  } catch (Throwable t) {  }
		  // Only 10.6.8 or later falls through. For example, "10.6" gives 10/6/0 and returns
		  // false, "10.6.7" returns false, and "10.7" and "11.2" continue.
		  if (majorOSX > 10 || (majorOSX == 10 && (minorOSX > 6 || (minorOSX == 6 && releaseOSX >= 8)))) {}
		  else {
			  return false;
		  }
	  
		  // A server answer of o_skip true suppresses the offer. Any failure to reach or parse the
		  // server counts as not skipped, so the country check decides.
		  if(isSpigotInCupertino(context)) {
			  return false;
		  }
	  
		  return isSpigotInCC(context);
	  }
	  
	    // Non-macOS path: the offer screen must be in the project, and the product must not
	    // already be present, before version and country checks run.
	    if (!InstallUtil.offerScreenExists(context, SpigotOfferScreen.class)) {
        return false;
    }
    
    if (isSpigotInstalled(context)) {
        return false;
    }
    
    
    // Before Windows 7, only 32-bit Vista and XP continue. A 64-bit pre-7 system, or any other
    // 32-bit pre-7 release, stores false and returns.
    if (!Util.isAtLeastWindows7() && (Util.is64BitWindows() ||
        (!Util.isWindowsVista() && !Util.isWindowsXP()))) {
    		context.setVariable("SPIGOT_ALLOWED", Boolean.FALSE);
    		return false;
    }
    
    // isSpigotInCC stores its answer in IS_SPIGOT_CC, so the second call below reads that variable
    // instead of asking again.
    context.setVariable("SPIGOT_ALLOWED", isSpigotInCC(context));
    
    return isSpigotInCC(context);
  }

  /**
   * Precedence: mapped stored installer mode, then the macOS constants, then the Windows
   * constants. Any platform that is not macOS, not only Windows, gets a Windows id.
   */
  public static String getCNID(final Context context) {
    String storedInstallerMode = InstallUtil.getStoredInstallerMode(context);
    if (storedInstallerMode != null) {
        String installerModeCNID = mapInstallerModeToCNID.get(storedInstallerMode);
        if (installerModeCNID != null) return installerModeCNID;
    }

    if(Util.isMacOS()){
    	if ("vuze.softonic".equals(context.getVariable("PARTNER"))) {
    		return CNID_OSX_SOFTONIC;

    	}
    	return CNID_OSX;
    }
    
    if ("vuze.softonic".equals(context.getVariable("PARTNER"))) {
    	return CNID_WIN_SOFTONIC;

    }
    return CNID_WIN;
  }

  /**
   * Only macOS computes an id; elsewhere this returns the null cache. A failed read leaves _CID
   * null, so the next call runs the shell command again.
   */
  public static String getCID(final Context context) {
    if( _CID != null ){
      //do something
    }
    else{

      if( !Util.isMacOS() ){
        return _CID;
      }
      // ioreg prints the platform device; awk prints the third field of the IOPlatformUUID line;
      // the two tr steps strip quotes and hyphens, leaving a bare hex string.
      String awkCmd = "$3; }' | tr -d '\"' | tr -d '-'";
      String cmd = "ioreg -rd1 -c IOPlatformExpertDevice |  awk '/IOPlatformUUID/ { print " + awkCmd;
	  // Slot 0 receives the last non-empty output line. Slot 1 becomes "" once the reader reaches
	  // end of stream without an exception.
	  final String[] output = new String[] { null, null };
      
      try{
    	final Process p = Runtime.getRuntime().exec(new String[] { "/bin/sh", "-c", cmd });
    	
        // Close the stdin.
        p.getOutputStream().close();

        // Stdout is drained on its own thread so the child cannot stall on a full pipe while this
        // thread waits in waitFor.
        Thread t = new Thread(new Runnable() {
          public void run() {
            InputStream is = p.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(is));
            try {
  	          String line;
  	          while( (line = in.readLine()) != null ) {
  	        	line = line.trim();
  	        	if(line.length() > 0) {
  	        		// If several non-empty lines appear, the last one wins.
  	        		output[0] = line;
  	        		Util.logInfo(null, "CID should be: " + output[0]);
  	        	}
  	          }
  	          output[1] = "";
            }
  	        catch ( Exception e ) {
  	        	e.printStackTrace();
  	        }
  	        finally {
  	        	try { in.close(); } catch ( Exception e ) { /*ignore errors here*/ }
  	        }
            
          }
        });
        t.start();
        p.waitFor();
        // Wait for the reader thread to reach the end of the output, so its slots are seen here
        t.join();
        // stderr is not read; it is closed once the child has exited
        p.getErrorStream().close();
        
      }
      catch ( Exception e ) {
    	  Util.log(e);
      }
      // A null or empty result leaves _CID unset, so callers see null.
      if( output[0] != null && !output[0].equals("")) {
        _CID = output[0];
      } else {
    	  Util.logInfo(null, "_CID should be: " + output[0]);
      }
    }

    return _CID;
  }

  /**
   * The tb step number and channel id go into the pixel query; InstallUtil.trackURL sends the
   * request.
   */
  public static void track(Context context, int i) {
    InstallUtil.trackURL("http://www.mybrowserbar.com/images/pixel.gif?tb=" + i + "&cnid=" + getCNID(context));
  }

  public static void trackChoices(Context context, int vds, int vhp, int vtbn) {
    InstallUtil.trackURL("http://www.mybrowserbar.com/images/pixel.gif?cnid=" + getCNID(context) + "&vds=" + vds + "&vhp=" + vhp + "&vtbn=" + vtbn);
  }
  
  public static void trackTovChoices(Context context, int sds, int shp, int sbe, int tov) {
    InstallUtil.trackURL("http://www.mybrowserbar.com/images/pixel.gif?cnid=" + getCNID(context) + "&sds=" + sds + "&shp=" + shp + "&sbe=" + sbe + "&tov=" + tov);
  }

  public static void trackAskChoices(Context context, int atb, int ahp, int ads) {
    // This pixel and the one below are sent only on Windows.
    if (!Util.isWindows()) {
        return;  
    }
    InstallUtil.trackURL("http://www.mybrowserbar.com/images/pixel.gif?cnid=" + getCNID(context) + "&atb=" + atb + "&ahp=" + ahp + "&ads=" + ads);
  }

  public static void trackConduitChoices(Context context, int ctb, int chp, int cds) {
    if (!Util.isWindows()) {
        return;  
    }
    InstallUtil.trackURL("http://www.mybrowserbar.com/images/pixel.gif?cnid=" + getCNID(context) + "&ctb=" + ctb + "&chp=" + chp + "&cds=" + cds);
  }

  /**
   * Cached after the first call; always false off Windows. On 64-bit Windows the Wow6432Node view
   * of HKCR is queried. A non-null default value for the CLSID counts as installed.
   */
  public static boolean isSpigotInstalled(final Context context) {
    if (_isSpigotInstalled != null) {
      return _isSpigotInstalled;
    }
    
    if (!Util.isWindows()) {
        _isSpigotInstalled = false;
      return _isSpigotInstalled;
    }
    
    if (Util.is64BitWindows()) {
      Object registryKey = WinRegistry.getValue(RegistryRoot.HKEY_CLASSES_ROOT,
          "\\Wow6432Node\\CLSID\\{05478A66-EDB6-4A22-A870-A5987F80A7DA}", "");
      Util.logInfo(context, "Spigot registry key " +
          ((registryKey != null) ? "found" : "not found") +
          " for Win64bit");
      _isSpigotInstalled = (registryKey != null);
    }
    else {
      Object registryKey = WinRegistry.getValue(RegistryRoot.HKEY_CLASSES_ROOT,
          "CLSID\\{05478A66-EDB6-4A22-A870-A5987F80A7DA}", "");
      Util.logInfo(context, "Spigot registry key " +
          ((registryKey != null) ? "found" : "not found") +
          " for Win32bit");
      _isSpigotInstalled = (registryKey != null);
    }

    Util.logInfo(context, "_isSpigotInstalled: " + (_isSpigotInstalled ? "YES" : "NO"));
    return _isSpigotInstalled;
  }

  /**
   * IS_SPIGOT_CC acts as the cache. Any non-Boolean value, including unset, triggers the remote
   * country check with the platform-specific offer name, and the result is stored.
   */
  public static boolean isSpigotInCC(Context context) {
    Object lastSetIsActive = context.getVariable("IS_SPIGOT_CC");
    if(lastSetIsActive instanceof Boolean) {
        return ((Boolean) lastSetIsActive).booleanValue();
    }

    boolean result = false;
    if (Util.isMacOS()) {
        result = InstallUtil.isRPCOfferAllowed(context, "spigot-mac");
    }
    else{
      result = InstallUtil.isRPCOfferAllowed(context, "spigot-pc");
    }
    context.setVariable("IS_SPIGOT_CC", Boolean.valueOf(result));
    return result;
  }

  /**
   * Missing cid or cnid is sent as "unset". The result is true only when the decoded JSON has
   * o_skip equal to Boolean.TRUE, and every exception path returns false.
   */
  public static boolean isSpigotInCupertino(Context context) {

	  String response = null;

	  String cid = null;
	  String cnid = null;

	  try {
		  if(getCID(context) != null) {
			  cid = getCID(context);
		  } else {
			  cid = "unset";
		  }

		  if(getCNID(context) != null) {
			  cnid = getCNID(context);
		  } else {
			  cnid = "unset";
		  }

		  String ver = System.getProperty("os.version");
		  String vm = (String) context.getVariable("vm.code");

		  String url = "http://www.unionsoftwareonline.com/apps/mac/gise/api.cgi?" + "action=get_installer_config" + "&cnid=" + cnid + "&cid=" + cid + "&osver=" + ver + "&vm=" + vm;
		  response = InstallUtil.readStringFromUrl(url);
	  } catch (Throwable thr) {
		  Util.logInfo(context, "readStringFromUrl() has failed; isSpigotInCupertino() will return FALSE");
		  return false;
	  }

	  if( response == null || response.equals("")) {
		  Util.logInfo(context, "emtpy jsonStr; isSpigotInCupertino() will return FALSE");
		  return false;
	  }

	  try {
		  Map response_map = JSONUtils.decodeJSON(response);

		  if( response_map == null ){
			  Util.logInfo(context, "decodeJSON() has failed; isSpigotInCupertino() will return FALSE");
			  return false;
		  }
		  else if( response_map.containsKey("o_skip") == false ){
			  Util.logInfo(context, "containsKey() has failed; isSpigotInCupertino() will return FALSE");
			  return false;
		  }
		  else if( ((Boolean)response_map.get("o_skip")) == Boolean.TRUE ){
			  Util.logInfo(context, "o_skip is TRUE; isSpigotInCupertino() will return TRUE");
			  return true;
		  } 
		  else {
			  Util.logInfo(context, "o_skip is not TRUE; isSpigotInCupertino() will return FALSE");
			  return false;
		  }
	  } catch (Throwable thr) {
		  Util.logInfo(context, "exception raised; isSpigotInCupertino() will return FALSE");
		  return false;
	  }
  }

  /**
   * Gates run in order: platform, the compile-time FCS_CC country list, then the server response.
   * Failures are cached too, so a network error on the first call disables the panel for the run.
   */
  public synchronized static boolean isSpigotFCSAllowed(final Context context) {
    if (_isSpigotFCSAllowed != null) {
      return _isSpigotFCSAllowed;
    }
    
    if (!Util.isWindows() && !Util.isMacOS()) {
        _isSpigotFCSAllowed = false;
      return _isSpigotFCSAllowed;
    }
    
    String fcs_cc = (String)context.getCompilerVariable("FCS_CC");
    if (!InstallUtil.isInCountry(context, fcs_cc)) {
    	_isSpigotFCSAllowed = false;
    	return _isSpigotFCSAllowed;
    }
    

    String result = null;

    try {
      String partner = InstallUtil.calculatePartner(context);
      result = InstallUtil.readStringFromUrl("http://www.installer-host.example/installer/featured_content.php?partner=" + partner);
    }
    catch (Throwable t) {
      Util.logInfo(context, "InstallUtil.readStringFromUrl() has failed");
      _isSpigotFCSAllowed = false;
      return _isSpigotFCSAllowed;
    }
    
    if( result == null || result.equals("")) {
      _isSpigotFCSAllowed = false;
      Util.logInfo(context, "_isSpigotFCSAllowed: " + (_isSpigotFCSAllowed ? "YES" : "NO"));
      return _isSpigotFCSAllowed;
    }
    
    try {
      Map r = JSONUtils.decodeJSON(result);
      
      if( r == null ){
        _isSpigotFCSAllowed = false;
        Util.logInfo(context, "_isSpigotFCSAllowed: " + (_isSpigotFCSAllowed ? "YES" : "NO"));
        return _isSpigotFCSAllowed;
      }
      else if( !r.containsKey("image_url") || !r.containsKey( "torrent_url") || !r.containsKey("id") ){
        _isSpigotFCSAllowed = false;
        Util.logInfo(context, "_isSpigotFCSAllowed: " + (_isSpigotFCSAllowed ? "YES" : "NO"));
        return _isSpigotFCSAllowed;
      
      }
      else {
    	  // The cast assumes the decoder returns whole JSON numbers as Long; any other type
    	  // throws, which the catch below turns into false before any URL is stored.
    	  _FCSId = (Long)r.get("id");
    	  _isSpigotFCSAllowed = true;
    	  _FCSImageURL = (String)r.get("image_url");
    	  _FCSTorrentURL = (String)r.get("torrent_url");
      	  
    	  if(r.containsKey("gated_image_url")) {
    		  _GCSImageURL = (String)r.get("gated_image_url");
    		  // An empty or JSON null gated URL is stored as null so callers can test for absence
    		  // with a single null check.
    		  if("".equals(_GCSImageURL)) {
    			  _GCSImageURL = null;
    		  }
    	  }
      	  
    	  if(r.containsKey("gated_torrent_url")) {
    		  _GCSTorrentURL = (String)r.get("gated_torrent_url");
    		  if("".equals(_GCSTorrentURL)) {
    			  _GCSTorrentURL = null;
    		  }
    	  }
      }
    } catch (Throwable thr) {
      _isSpigotFCSAllowed = false;
      Util.logInfo(context, "JSONUtils.decodeJSON() has failed: " + thr.getMessage());
      return _isSpigotFCSAllowed;
    }
    
    Util.logInfo(context, "_isSpigotFCSAllowed: " + (_isSpigotFCSAllowed ? "YES" : "NO"));
    return _isSpigotFCSAllowed;
  }
  
  /**
   * Null until isSpigotFCSAllowed stores a response. These getters share its class lock, so a
   * reader never sees the fields half-written.
   */
  public synchronized static String FCSImageURL(Context context) {
    return _FCSImageURL;
  }
  
  public synchronized static String FCSTorrentURL(Context context) {
    return _FCSTorrentURL;
  }

  public synchronized static Long FCSId(Context context) {
      return _FCSId;
    }

  public synchronized static String GCSImageURL(Context context) {
    return _GCSImageURL;
  }
  
  public synchronized static String GCSTorrentURL(Context context) {
    return _GCSTorrentURL;
  }


  public static void trackIMeshChoices(Context context, int vs, int openCandy,
		int tstub) {
	
	  if (!Util.isWindows()) {
	        return;  
	    }
	    
  }

  /**
   * Cached in the SPIGOT33_ALLOWED context variable rather than a static field, so the answer
   * follows the context. A non-Boolean value there would fail the cast.
   */
  public synchronized static boolean isSpigot33OfferAllowed(final Context context) {
	  Boolean lastSetIsActive = (Boolean) context.getVariable("SPIGOT33_ALLOWED");
	  if(lastSetIsActive != null) {
		  return lastSetIsActive.booleanValue();
	  }

	  boolean res = computeSPIGOT33OfferAllowed(context, false);

	  context.setVariable("SPIGOT33_ALLOWED", Boolean.valueOf(res));
	  return res;

  }
	/**
	 * Allowed only when all four hold: the offer screen exists, the OS is Windows, the country is
	 * in SPIGOT33_CC_PC, and the partner is "client.update".
	 */
	private static boolean computeSPIGOT33OfferAllowed(Context context, boolean inForceMode) {
		if (!InstallUtil.offerScreenExists(context, SpigotOfferScreen.class)) {
			Util.logInfo(null, "SPIGOT33: No SpigotOfferScreen.class");
			return false;
		}

		if (!Util.isWindows()) {
			Util.logInfo(null, "SPIGOT33: Not Windows");
			return false;
		}
		if (!InstallUtil.isInCountry(context, (String) context.getCompilerVariable("SPIGOT33_CC_PC"))) {
			Util.logInfo(null, "SPIGOT33: Not in CC");
			return false;
		}
		
		boolean update = "client.update".equals(InstallUtil.calculatePartner(context));
		
		if (!update) {
			Util.logInfo(null, "SPIGOT33: Not Update");
		}
		return update; 
	}
}
