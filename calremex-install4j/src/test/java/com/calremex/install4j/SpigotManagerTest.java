/*
 * Checks SpigotManager's country and config decisions and its tracking requests against the local
 * HTTP server set up by TestHost, which answers from reply files each test writes. Each test
 * starts with TestHost.newRun, which clears the request log and gives an empty variable store.
 * Tests of a cached decision first null the static cache field by reflection, as a new process
 * would. The assertions read both the server's request log and the installer variables the
 * decisions leave behind.
 */
package com.calremex.install4j;

import static org.junit.Assert.*;

import com.calremex.install4j.stubs.StandInContext;

import org.junit.Test;

/**
 * SpigotManager's decisions and pixels, through the stand-in server, off Windows and macOS.
 */
public class
SpigotManagerTest
{
	/**
	 * Host and path of the installer-config request; TestHost.reply writes the reply file under
	 * this relative path, so the server answers GETs for it.
	 */
	private static final String CUPERTINO = "www.unionsoftwareonline.com/apps/mac/gise/api.cgi";
	
	@Test
	public void
	inCCAnswersFromTheServerOnceACountry()
	
		throws Exception
	{
		StandInContext host = TestHost.newRun();
		
		// The reply file must exist before the call, since the server reads it on each request;
		// the trailing 200 in the awaited line shows the file was found.
		TestHost.reply( TestHost.OFFER, "{\"allowed\": true}" );
		assertTrue( SpigotManager.isSpigotInCC( host.context ));
		assertNotNull( TestHost.awaitRequest( "offer.php?partner=spigot-pc&never_offer=false 200" ));
		// The answer is kept in IS_SPIGOT_CC as a Boolean, not a string.
		assertEquals( Boolean.TRUE, host.context.getVariable( "IS_SPIGOT_CC" ));
		
		// With the reply removed, a new request would get 404, yet the test expects true and still
		// one logged request, so the second call is answered from the first result.
		TestHost.reply( TestHost.OFFER, null );
		assertTrue( SpigotManager.isSpigotInCC( host.context ));
		assertEquals( 1, TestHost.server.requests.size());
	}
	
	@Test
	public void
	inCupertinoOnlyOnOSkipTrue()
	
		throws Exception
	{
		StandInContext host = TestHost.newRun();
		
		TestHost.reply( CUPERTINO, "{\"o_skip\": true}" );
		assertTrue( SpigotManager.isSpigotInCupertino( host.context ));
		// awaitRequest polls the request log for up to five seconds, since the line may be logged
		// on the server's thread after the call returns.
		assertNotNull( TestHost.awaitRequest( "api.cgi?action=get_installer_config&cnid=994519&cid=unset" ));
		// Each call asks again, and only o_skip true gives true; a false value, a missing key and
		// a 404 (null reply) all give false.
		TestHost.reply( CUPERTINO, "{\"o_skip\": false, \"other\": 1}" );
		assertFalse( SpigotManager.isSpigotInCupertino( host.context ));
		TestHost.reply( CUPERTINO, "{\"other\": 1}" );
		assertFalse( SpigotManager.isSpigotInCupertino( host.context ));
		TestHost.reply( CUPERTINO, null );
		assertFalse( SpigotManager.isSpigotInCupertino( host.context ));
	}
	
	@Test
	public void
	pixelsReachTheServerWithTheirQuery()
	
		throws Exception
	{
		StandInContext host = TestHost.newRun();
		
		SpigotManager.trackAskChoices( host.context, 1, 1, 1 );
		SpigotManager.trackConduitChoices( host.context, 1, 1, 1 );
		// The three values appear in the query as vds, vhp and vtbn, here 1, 0 and 1 in that
		// order.
		SpigotManager.trackChoices( host.context, 1, 0, 1 );
		SpigotManager.track( host.context, 7 );
		assertNotNull( TestHost.awaitRequest( "pixel.gif?tb=7&cnid=994519" ));
		assertNotNull( TestHost.awaitRequest( "pixel.gif?cnid=994519&vds=1&vhp=0&vtbn=1" ));
		
		// The Windows-only pixels send nothing here.
		assertEquals( 2, TestHost.server.requests.size());
	}
	
	@Test
	public void
	spigotOfferRefusedWithoutScreenOrOffWindows7()
	
		throws Exception
	{
		StandInContext host = TestHost.newRun();
		
		// Nulling _isSpigotAllowed makes the decision run afresh instead of reusing an earlier
		// result.
		TestHost.clearStatic( SpigotManager.class, "_isSpigotAllowed" );
		assertFalse( SpigotManager.isSpigotOfferAllowed( host.context ));
		// With no SpigotOfferScreen registered, the refusal leaves SPIGOT_ALLOWED unset; once the
		// screen is present, the refusal is stored as FALSE.
		assertNull( host.context.getVariable( "SPIGOT_ALLOWED" ));
		
		host.screens.add( new SpigotOfferScreen());
		TestHost.clearStatic( SpigotManager.class, "_isSpigotAllowed" );
		assertFalse( SpigotManager.isSpigotOfferAllowed( host.context ));
		assertEquals( Boolean.FALSE, host.context.getVariable( "SPIGOT_ALLOWED" ));
	}
	
	@Test
	public void
	featuredContentAndSpigot33RefusedOffWindowsAndMacOS()
	
		throws Exception
	{
		StandInContext host = TestHost.newRun();
		host.compilerVariables.put( "PARTNER", "client.update" );
		
		TestHost.clearStatic( SpigotManager.class, "_isSpigotFCSAllowed" );
		assertFalse( SpigotManager.isSpigotFCSAllowed( host.context ));
		// The refusal comes without any request to the server.
		assertTrue( TestHost.server.requests.isEmpty());
		
		assertFalse( SpigotManager.isSpigot33OfferAllowed( host.context ));
		assertEquals( Boolean.FALSE, host.context.getVariable( "SPIGOT33_ALLOWED" ));
		host.screens.add( new SpigotOfferScreen());
		// Setting SPIGOT33_ALLOWED by hand shows the method returns a stored value when there is
		// one and decides afresh once it is null.
		host.context.setVariable( "SPIGOT33_ALLOWED", Boolean.TRUE );
		assertTrue( "cached in SPIGOT33_ALLOWED", SpigotManager.isSpigot33OfferAllowed( host.context ));
		host.context.setVariable( "SPIGOT33_ALLOWED", null );
		assertFalse( SpigotManager.isSpigot33OfferAllowed( host.context ));
	}
}
