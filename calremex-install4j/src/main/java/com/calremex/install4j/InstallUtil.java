package com.calremex.install4j;

import com.install4j.api.Util;
import com.install4j.api.context.Context;
import com.install4j.api.windows.RegistryRoot;
import com.install4j.api.windows.WinRegistry;
import com.install4j.runtime.installer.helper.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Static helpers that the screens, actions and the installer's condition expressions call. Every
 * method that takes a context also accepts null, as TuneUpOfferScreen.main runs without one.
 */
public class
InstallUtil
implements CalculateOfferAllowed
{
	private static final String OFFER_URL = "http://www.installer-host.example/installer/offer.php";
	
	/**
	 * Single instance through which the static helpers reach calculateOfferAllowed, which is an
	 * instance method.
	 */
	private static final CalculateOfferAllowed offer_check = new InstallUtil();
	
	/**
	 * Asks the installer server whether the partner's offer may be shown; false without a reply.
	 */
	public boolean
	calculateOfferAllowed(
		Context		context,
		String		partner,
		boolean		isNeverOffer )
	{
		// A missing key, a JSON null or a non-Boolean value such as the string "true" all give
		// false.
		return( Boolean.TRUE.equals( requestOffer( partner, isNeverOffer ).get( "allowed" )));
	}
	
	private static Map
	requestOffer(
		String		partner,
		boolean		isNeverOffer )
	{
		// Each call is a fresh blocking request, waiting up to 30 seconds to connect and 30
		// seconds per read.
		String reply = readStringFromUrl( OFFER_URL + "?partner=" + partner + "&never_offer=" + isNeverOffer );
		
		// A reply that is not a JSON object decodes to null and ends up as an empty map.
		Map map = reply == null ? null : JSONUtils.decodeJSON( reply );
		
		return( map == null ? new HashMap() : map );
	}
	
	public static boolean
	isRPCOfferAllowed(
		Context		context,
		String		partner )
	{
		return( offer_check.calculateOfferAllowed( context, partner, false ));
	}
	
	public static boolean
	isOfferAllowed2(
		Context		context,
		String		partner,
		boolean		isNeverOffer )
	{
		return( offer_check.calculateOfferAllowed( context, partner, isNeverOffer ));
	}
	
	/**
	 * The decoded reply of the partner's offer request; empty, never null, without a reply.
	 */
	public static Map
	getOfferParams(
		Context		context,
		String		partner )
	{
		return( requestOffer( partner, false ));
	}
	
	public static boolean
	getBooleanCompilerVariable(
		Context		context,
		String		name )
	{
		// Only the text "true", in any case, counts; a null context gives false.
		return( context != null && "true".equalsIgnoreCase( context.getCompilerVariable( name )));
	}
	
	/**
	 * The installer variable when it is set (a Boolean, or a String reading "true"), else the
	 * compiler variable.
	 */
	public static boolean
	getBooleanInstallerOrCompilerVariable(
		Context		context,
		String		name )
	{
		Object value = context == null ? null : context.getVariable( name );
		
		if ( value instanceof Boolean ){
			
			return((Boolean)value );
		}
		
		if ( value != null ){
			
			// Non-Boolean values go by their text, so "yes" or "1" read as false.
			return( "true".equalsIgnoreCase( value.toString()));
		}
		
		return( getBooleanCompilerVariable( context, name ));
	}
	
	public static String
	calculatePartner(
		Context		context )
	{
		if ( context == null ){
			
			return( null );
		}
		
		Object partner = context.getVariable( "PARTNER" );
		
		// With neither variable set, this returns whatever getCompilerVariable gives for PARTNER.
		return( partner != null ? partner.toString() : context.getCompilerVariable( "PARTNER" ));
	}
	
	public static String
	getStoredInstallerMode(
		Context		context )
	{
		Object mode = context == null ? null : context.getVariable( "INSTALLER_MODE" );
		
		return( mode == null ? null : mode.toString());
	}
	
	public static boolean
	isCampaign(
		Context		context )
	{
		String mode = getStoredInstallerMode( context );
		
		// The prefix test is case sensitive.
		return( mode != null && mode.startsWith( "CAMP:" ));
	}
	
	public static boolean
	canShowMoreOffers(
		Context		context )
	{
		// An unset NO_MORE_OFFERS means further offers may be shown.
		return( !getBooleanInstallerOrCompilerVariable( context, "NO_MORE_OFFERS" ));
	}
	
	public static boolean
	isWindowsXPorHigher()
	{
		return( Util.isAtLeastWindowsXP());
	}
	
	public static boolean
	isWindows7orHigher()
	{
		return( Util.isAtLeastWindows7());
	}
	
	public static boolean
	isOSXPowerPC()
	{
		// Locale.US keeps the lowercasing independent of the user's locale.
		String arch = System.getProperty( "os.arch", "" ).toLowerCase( Locale.US );
		
		return( Util.isMacOS() && ( arch.contains( "ppc" ) || arch.contains( "powerpc" )));
	}
	
	/**
	 * The leading numeric parts of os.version: "10.6.8" gives {10, 6, 8}; it stops at the first
	 * part that is not a number.
	 */
	public static int[]
	getOsVersion()
	{
		List<Integer> parts = new ArrayList<Integer>();
		
		// An empty os.version splits to one empty part, which fails to parse, giving an empty
		// array; "10.6.8-x" gives {10, 6}.
		for ( String part : System.getProperty( "os.version", "" ).split( "\\." )){
			
			try{
				parts.add( Integer.parseInt( part.trim()));
				
			}catch( NumberFormatException e ){
				
				break;
			}
		}
		
		int[] version = new int[parts.size()];
		
		for ( int i = 0; i < version.length; i++ ){
			
			version[i] = parts.get( i );
		}
		
		return( version );
	}
	
	/**
	 * HKEY_LOCAL_MACHINE\key holds a value of that name.
	 */
	public static boolean
	regKeyExists(
		String		key,
		String		valueName )
	{
		return( WinRegistry.getValue( RegistryRoot.HKEY_LOCAL_MACHINE, key, valueName ) != null );
	}
	
	/**
	 * HKEY_LOCAL_MACHINE holds key\sub for any of the sub-keys.
	 */
	public static boolean
	regAnyKeyExists(
		String		key,
		String[]	subKeys )
	{
		for ( String sub : subKeys ){
			
			// Stops at the first sub-key found; an empty array gives false.
			if ( WinRegistry.keyExists( RegistryRoot.HKEY_LOCAL_MACHINE, key + "\\" + sub )){
				
				return( true );
			}
		}
		
		return( false );
	}
	
	/**
	 * The program's uninstall key exists in the native or the WOW6432Node view.
	 */
	public static boolean
	hasUninstallRegistry(
		String		name )
	{
		String key = "Microsoft\\Windows\\CurrentVersion\\Uninstall\\" + name;
		
		// 32-bit programs on 64-bit Windows register under WOW6432Node, so both views are checked.
		return( WinRegistry.keyExists( RegistryRoot.HKEY_LOCAL_MACHINE, "SOFTWARE\\" + key ) ||
				WinRegistry.keyExists( RegistryRoot.HKEY_LOCAL_MACHINE, "SOFTWARE\\WOW6432Node\\" + key ));
	}
	
	public static Object
	getHKCUorHKLM(
		String		key,
		String		valueName )
	{
		Object value = WinRegistry.getValue( RegistryRoot.HKEY_CURRENT_USER, key, valueName );
		
		// A per-user value takes priority over the machine-wide one.
		return( value != null ? value : WinRegistry.getValue( RegistryRoot.HKEY_LOCAL_MACHINE, key, valueName ));
	}
	
	/**
	 * Without a context (the debug run) there is nothing to look up, so the screen counts as
	 * present and the other checks go on.
	 */
	public static boolean
	offerScreenExists(
		Context		context,
		Class		cls )
	{
		return( context == null || context.getFirstScreen( cls ) != null );
	}
	
	/**
	 * GETs the URL; the body as text, or null on any failure or error status.
	 */
	public static String
	readStringFromUrl(
		String		url_str )
	{
		InputStream is = null;
		
		try{
			// A URL that is not HTTP makes this cast throw, which the catch below turns into null.
			HttpURLConnection con = (HttpURLConnection)new URL( url_str ).openConnection();
			con.setConnectTimeout( 30*1000 );
			con.setReadTimeout( 30*1000 );
			
			// Any status other than 200 gives null without reading the body.
			if ( con.getResponseCode() != HttpURLConnection.HTTP_OK ){
				
				return( null );
			}
			
			is = con.getInputStream();
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
			byte[] buffer = new byte[4096];
			
			int len;
			
			while (( len = is.read( buffer )) != -1 ){
				
				baos.write( buffer, 0, len );
			}
			
			// The body is decoded as UTF-8 whatever charset the server declares.
			return( new String( baos.toByteArray(), "UTF-8" ));
			
		}catch( Throwable e ){
			
			Util.logInfo( null, "Failed to read " + url_str + ": " + e );
			
			return( null );
			
		}finally{
			
			try{
				// is is still null when the method returns before opening the stream; the catch
				// absorbs that.
				is.close();
				
			}catch( Throwable e ){
			}
		}
	}
	
	/**
	 * Requests the URL on a daemon thread and ignores the reply.
	 */
	public static void
	trackURL(
		final String		url_str )
	{
		Thread t =
			new Thread(
				new Runnable()
				{
					public void
					run()
					{
						readStringFromUrl( url_str );
					}
				},
				"TrackURL" );
		
		// As a daemon, a pending request does not keep the JVM alive, so it may be cut off when
		// the installer exits.
		t.setDaemon( true );
		
		t.start();
	}
	
	/**
	 * The comma-separated list of country codes holds the user's country, case and spaces
	 * ignored; false for a null or empty list.
	 */
	public static boolean
	isInCountry(
		Context		context,
		String		countries )
	{
		if ( countries == null ){
			
			return( false );
		}
		
		// The country comes from the JVM's default locale; with "US, de" and a German locale the
		// result is true.
		String country = Locale.getDefault().getCountry();
		
		for ( String cc : countries.split( "," )){
			
			if ( cc.trim().length() > 0 && cc.trim().equalsIgnoreCase( country )){
				
				return( true );
			}
		}
		
		return( false );
	}
	
	public static void
	logInstallEvent(
		Context		context,
		String		event )
	{
		Util.logInfo( context, event );
	}
	
	public static void
	showException(
		Throwable	e )
	{
		Util.printAnnotatedStackTrace( e );
		Logger.getInstance().log( e );
	}
	
	public static File
	getInstalledFile(
		Context		context,
		String		name )
	{
		// Unlike most helpers here, this needs a non-null context.
		return( new File( context.getInstallationDirectory(), name ));
	}
}
