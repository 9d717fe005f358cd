package com.calremex.install4j;

import com.calremex.install4j.stubs.StandInContext;
import com.calremex.install4j.stubs.StandInServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/**
 * The installer's part for the tests: a new stand-in context per installer run, and one stand-in
 * server for the JVM, reached through the proxy properties as the README's runs do.
 */
class
TestHost
{
	static final String OFFER = "www.installer-host.example/installer/offer.php";
	
	static StandInServer	server;
	static File				replies;
	
	static synchronized StandInContext
	newRun()
		
		throws Exception
	{
		// The server is started once per JVM; every later run reuses it and the proxy properties
		// that point at it.
		if ( server == null ){
			
			replies = Files.createTempDirectory( "replies" ).toFile();
			// Port 0 lets the system pick a free port, which getPort reads back.
			server	= new StandInServer( 0, replies );
			
			for ( String scheme : new String[]{ "http", "https" }){
				
				System.setProperty( scheme + ".proxyHost", "127.0.0.1" );
				System.setProperty( scheme + ".proxyPort", "" + server.getPort());
			}
		}
		
		// Each run starts with an empty request log, so counts and awaitRequest see only this
		// run's requests.
		server.requests.clear();
		
		return( new StandInContext( Files.createTempDirectory( "install" ).toFile(), Files.createTempDirectory( "external" ).toFile()));
	}
	
	/**
	 * Writes the reply file for http://HOST/PATH; null removes it, and the server answers 404.
	 */
	static File
	reply(
		String		host_and_path,
		String		body )
		
		throws Exception
	{
		// A path under replies in the server's FOLDER/HOST/PATH layout.
		File file = new File( replies, host_and_path );
		
		file.getParentFile().mkdirs();
		
		if ( body == null ){
			
			file.delete();
			
		}else{
			
			Files.write( file.toPath(), body.getBytes( "UTF-8" ));
		}
		
		return( file );
	}
	
	/**
	 * A new installer process starts with the class's static caches empty.
	 */
	static void
	clearStatic(
		Class<?>	cls,
		String...	fields )
		
		throws Exception
	{
		for ( String name : fields ){
			
			Field field = cls.getDeclaredField( name );
			field.setAccessible( true );
			// Only for static fields: an instance field throws NullPointerException on the null
			// target.
			field.set( null, null );
		}
	}
	
	/**
	 * Waits up to five seconds for a request line that holds the text; null when none came.
	 */
	static String
	awaitRequest(
		String		text )
		
		throws InterruptedException
	{
		// 100 tries 50 ms apart, five seconds in all; requests arrive on the server's own thread,
		// hence the wait.
		for ( int i = 0; i < 100; i++ ){
			
			for ( String line : server.requests ){
				
				if ( line.contains( text )){
					
					return( line );
				}
			}
			
			Thread.sleep( 50 );
		}
		
		return( null );
	}
}
