package com.calremex.install4j;

import static org.junit.Assert.*;

import com.calremex.install4j.stubs.StandInContext;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * The offer screens' condition expressions, each on what decides it off Windows. Every decision
 * starts as a new installer run would: a new context and the screen's cache empty.
 */
public class
OfferScreensTest
{
	@Test
	public void
	avastOnlyByItsDebugVariableOffWindows()
	
		throws Exception
	{
		StandInContext host = TestHost.newRun();
		
		// Without clearing, the first answer sticks for the run, as the next check shows.
		TestHost.clearStatic( AvastOfferScreen.class, "isOfferAllowed" );
		assertFalse( AvastOfferScreen.isOfferAllowed( host.context ));
		host.compilerVariables.put( "DEBUG_AVAST", "true" );
		assertFalse( "cached for the run", AvastOfferScreen.isOfferAllowed( host.context ));
		
		TestHost.clearStatic( AvastOfferScreen.class, "isOfferAllowed" );
		// DEBUG_AVAST only takes effect once the cached answer is cleared.
		assertTrue( AvastOfferScreen.isOfferAllowed( host.context ));
	}
	
	@Test
	public void
	tuneUpOffer()
	
		throws Exception
	{
		StandInContext host = TestHost.newRun();
		host.screens.add( new TuneUpOfferScreen());
		
		// The offer server refuses: no reply.
		TestHost.reply( TestHost.OFFER, null );
		assertFalse( TuneUpOfferScreen.isTuneupOfferAllowed( host.context ));
		// The refusal is cached as FALSE in TUNEUP_ALLOWED.
		assertEquals( Boolean.FALSE, host.context.getVariable( "TUNEUP_ALLOWED" ));
		
		// The server allows it and names a campaign; off Windows and macOS the platform refuses.
		host.context.setVariable( "TUNEUP_ALLOWED", null );
		TestHost.reply( TestHost.OFFER, "{\"allowed\": true, \"customCampaignID\": \"c7\"}" );
		assertFalse( TuneUpOfferScreen.isTuneupOfferAllowed( host.context ));
		// The campaign ID is stored even though the platform then refuses the offer.
		assertEquals( "c7", host.context.getVariable( "TUNEUP_CUSTOM_CAMPAIGN_ID" ));
		assertFalse( TuneUpOfferScreen.isWindowsOffer( host.context ) || TuneUpOfferScreen.isOSXOffer( host.context ));
		
		// A cached answer is kept, unless no more offers may be shown.
		host.context.setVariable( "TUNEUP_ALLOWED", Boolean.TRUE );
		assertTrue( TuneUpOfferScreen.isTuneupOfferAllowed( host.context ));
		// NO_MORE_OFFERS wins over a cached TRUE.
		host.context.setVariable( "NO_MORE_OFFERS", Boolean.TRUE );
		assertFalse( TuneUpOfferScreen.isTuneupOfferAllowed( host.context ));
		
		TuneUpOfferScreen.setiTunesOffer( host.context, false );
		assertEquals( "Windows Media Player", host.context.getVariable( "TuneUpApp" ));
		assertFalse( TuneUpOfferScreen.isiTunesOffer( host.context ));
		TestHost.reply( TestHost.OFFER, null );
	}
	
	/**
	 * The debug main prints each factor and the result; here the country passes but the platform
	 * refuses.
	 */
	@Test
	public void
	tuneUpDebugMainPrintsItsResult()
	
		throws Exception
	{
		TestHost.newRun();
		TestHost.reply( TestHost.OFFER, "{\"allowed\": true, \"customCampaignID\": \"camp-77\"}" );
		
		PrintStream				out		= System.out;
		ByteArrayOutputStream	printed	= new ByteArrayOutputStream();
		try{
			// Autoflush, so every printed line is in the buffer before the checks read it.
			System.setOut( new PrintStream( printed, true ));
			TuneUpOfferScreen.main( new String[0] );
		}finally{
			// Restored in finally, so a failing main still leaves System.out and the offer reply
			// as other tests expect.
			System.setOut( out );
			TestHost.reply( TestHost.OFFER, null );
		}
		assertTrue( printed.toString().contains( "isInTuneupCountry : true" ));
		assertTrue( printed.toString().contains( "result : false" ));
	}
}
