/*
 * Exercises Downloader against replies registered through TestHost.reply. The cases are a 30 MB
 * body whose progress must stay a percentage, a missing file that is retried, and an asynchronous
 * download that publishes its file as an installer variable. A last case checks zip extraction
 * that must keep every entry inside the target folder.
 */
package com.calremex.install4j;

import static org.junit.Assert.*;

import com.calremex.install4j.stubs.StandInContext;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/**
 * Downloads from the stand-in server, reached through the proxy properties.
 */
public class
DownloaderTest
{
	@Test
	public void
	progressStaysWithinPercentPast21MB()
	
		throws Exception
	{
		TestHost.newRun();
		
		// Past 21,474,836 bytes an int count times 100 overflows.
		File reply = TestHost.reply( "downloads.example/big.bin", "" );
		// At 30,000,000 bytes, the count times 100 is 3,000,000,000, above Integer.MAX_VALUE
		// (2,147,483,647). An int product would therefore wrap negative and fail the range check
		// below.
		Files.write( reply.toPath(), new byte[30 * 1000 * 1000] );
		
		final List<Integer> reports = new ArrayList<Integer>();
		File file = Files.createTempFile( "big", ".bin" ).toFile();
		assertTrue( Downloader.downloadFromURL( "http://downloads.example/big.bin", file, percent -> reports.add( percent )));
		reply.delete();
		
		assertEquals( 30 * 1000 * 1000, file.length());
		file.delete();
		for ( int percent : reports ){
			assertTrue( "reported " + percent, percent >= 0 && percent <= 100 );
		}
		// The final report must be exactly 100, not just somewhere in range.
		assertEquals( 100, (int)reports.get( reports.size() - 1 ));
	}
	
	@Test
	public void
	notFoundFailsAfterThreeTries()
	
		throws Exception
	{
		TestHost.newRun();
		
		assertNull( Downloader.downloadToTempFile( "http://downloads.example/missing.bin", "vzf-" ));
		// The server logged three requests for the missing URL, so downloadToTempFile tries three
		// times before returning null.
		assertEquals( 3, TestHost.server.requests.size());
	}
	
	@Test
	public void
	asyncDownloadSetsItsVariable()
	
		throws Exception
	{
		StandInContext host = TestHost.newRun();
		TestHost.reply( "downloads.example/featured.torrent", "d4:infoe" );
		
		Downloader.asyncDownloadToTempFile( "http://downloads.example/featured.torrent", ".torrent", "FEATURED_FILE", host.context );
		// Polls up to 100 times at 50 ms, about five seconds, for the background download to set
		// the variable.
		for ( int i = 0; i < 100 && host.context.getVariable( "FEATURED_FILE" ) == null; i++ ){
			Thread.sleep( 50 );
		}
		File file = (File)host.context.getVariable( "FEATURED_FILE" );
		// This call passes only the suffix, so the "vzf-" prefix comes from Downloader itself.
		assertTrue( file.getName().startsWith( "vzf-" ) && file.getName().endsWith( ".torrent" ));
		assertEquals( "d4:infoe", new String( Files.readAllBytes( file.toPath()), "UTF-8" ));
	}
	
	@Test
	public void
	downloadAndExtractRefusesEntriesOutsideTheTarget()
	
		throws Exception
	{
		TestHost.newRun();
		File target = Files.createTempDirectory( "extract" ).toFile();
		
		// The single entry holds its own name as content, which the next assertion reads back from
		// the extracted file.
		zip( TestHost.reply( "downloads.example/content.zip", "" ), "docs/readme.txt" );
		assertTrue( Downloader.downloadAndExtract( "http://downloads.example/content.zip", target.getPath(), false, null ));
		assertEquals( "docs/readme.txt", new String( Files.readAllBytes( new File( target, "docs/readme.txt" ).toPath()), "UTF-8" ));
		
		File inside = new File( target, "inside" );
		zip( TestHost.reply( "downloads.example/evil.zip", "" ), "../evil.txt" );
		// Extracting into the subfolder "inside", the "../evil.txt" entry would resolve to
		// target/evil.txt. The call must return false, and that file must not appear.
		assertFalse( Downloader.downloadAndExtract( "http://downloads.example/evil.zip", inside.getPath(), false, null ));
		assertFalse( new File( target, "evil.txt" ).exists());
	}
	
	/**
	 * A zip holding one entry whose content is its own name.
	 */
	private static void
	zip(
		File	file,
		String	entry )
		
		throws Exception
	{
		ZipOutputStream zos = new ZipOutputStream( new FileOutputStream( file ));
		zos.putNextEntry( new ZipEntry( entry ));
		zos.write( entry.getBytes( "UTF-8" ));
		zos.close();
	}
}
