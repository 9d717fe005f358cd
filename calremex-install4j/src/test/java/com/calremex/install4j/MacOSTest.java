/*
 * Runs TuneUpOfferScreen and SpigotManager with os.name forced to "Mac OS X" once for the class
 * and os.version changed per case. SpigotManager's cached static answers are cleared before each
 * check, and offer replies are reset to null after use.
 */
package com.calremex.install4j;

import static org.junit.Assert.*;

import com.calremex.install4j.stubs.StandInContext;

import java.util.Locale;

import javax.swing.JLabel;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The macOS branches, run by a surefire execution of its own (see the pom): os.name reads
 * "Mac OS X" once the JDK's networking and fonts have started under the real name, before
 * install4j's Util reads it. os.version is set per check.
 */
public class
MacOSTest
{
	@BeforeClass
	public static void
	readAsMacOS()
	
		throws Exception
	{
		TestHost.newRun();
		// The request and the label measurement run first, under the real os.name, and only then
		// is it changed.
		InstallUtil.readStringFromUrl( "http://www.installer-host.example/" );
		new JLabel( "fonts" ).getPreferredSize();
		System.setProperty( "os.name", "Mac OS X" );
	}
	
	@Test
	public void
	tuneUpOfferFrom10Point5On()
	
		throws Exception
	{
		assertTrue( com.install4j.api.Util.isMacOS());
		
		TestHost.reply( TestHost.OFFER, "{\"allowed\": true}" );
		// 10.4.11 is below 10.5, so both checks give false; 11.2 is above, so both give true. The
		// version string doubles as the assertion message.
		for ( String version : new String[]{ "10.4.11", "11.2" }){
			
			System.setProperty( "os.version", version );
			// A fresh context per version, so a TUNEUP_ALLOWED answer stored for the previous
			// version is not reused.
			StandInContext host = TestHost.newRun();
			host.screens.add( new TuneUpOfferScreen());
			
			assertEquals( version, version.startsWith( "11" ), TuneUpOfferScreen.isTuneupOfferAllowed( host.context ));
			assertEquals( version.startsWith( "11" ), TuneUpOfferScreen.isOSXOffer( host.context ));
		}
		TestHost.reply( TestHost.OFFER, null );
	}
	
	@Test
	public void
	spigotOfferAndFeaturedContent()
	
		throws Exception
	{
		System.setProperty( "os.version", "12.6" );
		Locale.setDefault( Locale.US );
		StandInContext host = TestHost.newRun();
		host.compilerVariables.put( "FCS_CC", "GB, US" );
		host.compilerVariables.put( "PARTNER", "client.update" );
		// Expected value for this partner with the country list set.
		assertEquals( "748931", SpigotManager.getCNID( host.context ));
		
		TestHost.reply( TestHost.OFFER, "{\"allowed\": true}" );
		// Resets the named static field, so the cached decision is computed again against the new
		// reply.
		TestHost.clearStatic( SpigotManager.class, "_isSpigotAllowed" );
		assertTrue( SpigotManager.isSpigotOfferAllowed( host.context ));
		// On macOS the offer request carries partner "spigot-mac" and never_offer=false.
		assertNotNull( TestHost.awaitRequest( "offer.php?partner=spigot-mac&never_offer=false 200" ));
		TestHost.reply( TestHost.OFFER, null );
		
		TestHost.reply( "www.installer-host.example/installer/featured_content.php",
			"{\"image_url\": \"http://img.example/f.png\", \"torrent_url\": \"http://t.example/f.torrent\", \"id\": 42,"
			+ " \"gated_image_url\": \"\", \"gated_torrent_url\": \"http://t.example/g.torrent\"}" );
		TestHost.clearStatic( SpigotManager.class, "_isSpigotFCSAllowed" );
		assertTrue( SpigotManager.isSpigotFCSAllowed( host.context ));
		assertNotNull( TestHost.awaitRequest( "featured_content.php?partner=client.update 200" ));
		assertEquals( "http://img.example/f.png", SpigotManager.FCSImageURL( host.context ));
		assertEquals( "http://t.example/f.torrent", SpigotManager.FCSTorrentURL( host.context ));
		// Whole JSON numbers decode as Long, so id 42 compares equal to Long.valueOf(42).
		assertEquals( Long.valueOf( 42 ), SpigotManager.FCSId( host.context ));
		// The empty gated_image_url comes back as null, while the non-empty gated torrent URL is
		// returned as given.
		assertNull( SpigotManager.GCSImageURL( host.context ));
		assertEquals( "http://t.example/g.torrent", SpigotManager.GCSTorrentURL( host.context ));
	}
}
