/*
 * Checks InstallUtil's variable lookups, partner and campaign detection, country and os.version
 * parsing, and the offer-server helpers. Each test uses a context from TestHost.newRun whose
 * compilerVariables map and screen list it fills in. Offer replies are set with TestHost.reply and
 * reset to null afterwards, so later tests start with no reply.
 */
package com.calremex.install4j;

import static org.junit.Assert.*;

import com.calremex.install4j.stubs.StandInContext;
import com.install4j.api.context.InstallerContext;

import java.util.Locale;

import org.junit.Test;

/**
 * The rules InstallUtil gives the jobs, through the stand-in context.
 */
public class
InstallUtilTest
{
	@Test
	public void
	compilerAndInstallerVariables()
	
		throws Exception
	{
		StandInContext		host	= TestHost.newRun();
		InstallerContext	context	= host.context;
		
		host.compilerVariables.put( "OSX_SPLIT", "TRUE" );
		host.compilerVariables.put( "DISABLE_CONTENT", "true" );
		// "TRUE" counts since the comparison ignores case, while an unset name and a null context
		// both give false.
		assertTrue( InstallUtil.getBooleanCompilerVariable( context, "OSX_SPLIT" ));
		assertFalse( InstallUtil.getBooleanCompilerVariable( context, "UNSET" ));
		assertFalse( InstallUtil.getBooleanCompilerVariable( null, "OSX_SPLIT" ));
		
		// The installer variable, once set, decides over the compiler variable.
		assertTrue( InstallUtil.getBooleanInstallerOrCompilerVariable( context, "DISABLE_CONTENT" ));
		// Boolean.FALSE stored as an installer variable wins over "true" among the compiler
		// variables.
		context.setVariable( "DISABLE_CONTENT", Boolean.FALSE );
		assertFalse( InstallUtil.getBooleanInstallerOrCompilerVariable( context, "DISABLE_CONTENT" ));
		// A String value works too: "True" reads as true, so no more offers may be shown. With a
		// null context nothing is found, and offers are allowed.
		context.setVariable( "NO_MORE_OFFERS", "True" );
		assertFalse( InstallUtil.canShowMoreOffers( context ));
		assertTrue( InstallUtil.canShowMoreOffers( null ));
	}
	
	@Test
	public void
	campaignPartnerAndCNID()
	
		throws Exception
	{
		StandInContext		host	= TestHost.newRun();
		InstallerContext	context	= host.context;
		
		assertFalse( InstallUtil.isCampaign( context ));
		// Expected value with neither partner nor campaign set.
		assertEquals( "994519", SpigotManager.getCNID( context ));
		
		host.compilerVariables.put( "PARTNER", "client.update" );
		assertEquals( "client.update", InstallUtil.calculatePartner( context ));
		// The installer variable PARTNER replaces the compiler variable of the same name.
		context.setVariable( "PARTNER", "vuze.softonic" );
		assertEquals( "vuze.softonic", InstallUtil.calculatePartner( context ));
		assertEquals( "134491", SpigotManager.getCNID( context ));
		
		// A stored installer mode found in the map goes before the partner.
		context.setVariable( "INSTALLER_MODE", "CAMP:OpenCandy" );
		assertTrue( InstallUtil.isCampaign( context ));
		assertEquals( "375911", SpigotManager.getCNID( context ));
		context.setVariable( "INSTALLER_MODE", "CAMP:Unknown" );
		// An unknown campaign mode falls back to the partner's value.
		assertEquals( "134491", SpigotManager.getCNID( context ));
	}
	
	@Test
	public void
	countryAndOsVersion()
	{
		Locale	locale	= Locale.getDefault();
		String	version	= System.getProperty( "os.version" );
		
		try{
			// Locale and os.version are process-wide, so the finally block restores both for the
			// tests that follow.
			Locale.setDefault( Locale.GERMANY );
			// " De " matches the German locale's DE after trimming and ignoring case.
			assertTrue( InstallUtil.isInCountry( null, "us, De ,fr" ));
			assertFalse( InstallUtil.isInCountry( null, "US,FR" ));
			assertFalse( InstallUtil.isInCountry( null, "" ));
			assertFalse( InstallUtil.isInCountry( null, null ));
			
			System.setProperty( "os.version", "10.6.beta2" );
			// "beta2" is not a number, so parsing stops after {10, 6}.
			assertArrayEquals( new int[]{ 10, 6 }, InstallUtil.getOsVersion());
			
		}finally{
			
			Locale.setDefault( locale );
			System.setProperty( "os.version", version );
		}
	}
	
	@Test
	public void
	offerScreenAndOfferCheck()
	
		throws Exception
	{
		StandInContext host = TestHost.newRun();
		
		// With a context, the screen must be in the screen list; with null, the check always
		// passes.
		assertFalse( InstallUtil.offerScreenExists( host.context, TuneUpOfferScreen.class ));
		host.screens.add( new TuneUpOfferScreen());
		assertTrue( InstallUtil.offerScreenExists( host.context, TuneUpOfferScreen.class ));
		assertTrue( InstallUtil.offerScreenExists( null, TuneUpOfferScreen.class ));
		
		TestHost.reply( TestHost.OFFER, null );
		// No reply gives an empty map, so "allowed" is missing and the answer is false.
		assertFalse( InstallUtil.isRPCOfferAllowed( host.context, "avast" ));
		assertTrue( InstallUtil.getOfferParams( host.context, "tuneup" ).isEmpty());
		
		TestHost.reply( TestHost.OFFER, "{\"allowed\": true, \"customCampaignID\": \"c7\"}" );
		assertTrue( InstallUtil.isOfferAllowed2( host.context, "tuneup", true ));
		// Waits for the server's log entry showing the query string and the 200 status.
		assertNotNull( TestHost.awaitRequest( "offer.php?partner=tuneup&never_offer=true 200" ));
		assertEquals( "c7", InstallUtil.getOfferParams( host.context, "tuneup" ).get( "customCampaignID" ));
		
		// A JSON array is not an object, so decodeJSON returns null and the offer request falls
		// back to an empty map.
		TestHost.reply( TestHost.OFFER, "[true]" );
		assertFalse( InstallUtil.isRPCOfferAllowed( host.context, "avast" ));
		TestHost.reply( TestHost.OFFER, null );
	}
}
