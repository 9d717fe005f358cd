/*
 * Checks when YandexOfferScreen and WebDiscoverScreen allow their offers on this platform,
 * clearing each class's static isOfferAllowed cache before every decision so earlier results are
 * not reused.
 */
package com.calremex.install4j;

import static org.junit.Assert.*;

import com.calremex.install4j.stubs.StandInContext;

import org.junit.Test;

/**
 * The offer screens of this folder, each on what decides it off Windows; each decision starts as
 * a new installer run would, with the screen's cache empty.
 */
public class
YandexWebDiscoverTest
{
	@Test
	public void
	yandexOnlyByItsDebugVariableOffWindows()
	
		throws Exception
	{
		StandInContext host = TestHost.newRun();
		
		TestHost.clearStatic( YandexOfferScreen.class, "isOfferAllowed" );
		assertFalse( YandexOfferScreen.isOfferAllowed( host.context ));
		
		TestHost.clearStatic( YandexOfferScreen.class, "isOfferAllowed" );
		// DEBUG_YANDEX alone turns the answer to true; no screen needs to be registered for this
		// class.
		host.compilerVariables.put( "DEBUG_YANDEX", "true" );
		assertTrue( YandexOfferScreen.isOfferAllowed( host.context ));
	}
	
	@Test
	public void
	webDiscoverNeedsItsScreenThenDebugOrWindows7()
	
		throws Exception
	{
		StandInContext host = TestHost.newRun();
		host.compilerVariables.put( "DEBUG_WEBD", "true" );
		
		TestHost.clearStatic( WebDiscoverScreen.class, "isOfferAllowed" );
		// DEBUG_WEBD is not enough on its own: without a WebDiscoverScreen in the screen list the
		// answer stays false.
		assertFalse( WebDiscoverScreen.isOfferAllowed( host.context ));
		
		host.screens.add( new WebDiscoverScreen());
		TestHost.clearStatic( WebDiscoverScreen.class, "isOfferAllowed" );
		assertTrue( WebDiscoverScreen.isOfferAllowed( host.context ));
		
		// Dropping the debug variable while the screen is still present gives false again.
		host.compilerVariables.remove( "DEBUG_WEBD" );
		TestHost.clearStatic( WebDiscoverScreen.class, "isOfferAllowed" );
		assertFalse( WebDiscoverScreen.isOfferAllowed( host.context ));
	}
}
