package com.calremex.install4j.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN for every remote server the code names: the installer server (featured_content.php,
 * offer.php), the partner tracking pixels, the macOS installer-config server and the licence
 * server. The JVM reaches it through its own proxy setting (-Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=PORT), so every http://HOST/PATH?QUERY request arrives here unchanged and no
 * address in the code changes. A GET is answered with the file FOLDER/HOST/PATH (200), or 404
 * where there is none; the server holds no answers of its own. One line is printed per request
 * (and kept in requests). The licence server (https) is never answered: with https.proxyHost and
 * https.proxyPort pointing here too, its request arrives as a CONNECT that gets no reply.
 *
 * Run: java -cp stubs/target/classes com.calremex.install4j.stubs.StandInServer PORT FOLDER
 */
public class
StandInServer
{
	private final HttpServer	server;
	
	/** The lines printed, one per request, for a caller in the same JVM to read. */
	public final List<String>	requests = new CopyOnWriteArrayList<String>();
	
	public
	StandInServer(
		int				port,
		final File		folder )
		
		throws IOException
	{
		server = HttpServer.create( new InetSocketAddress( "127.0.0.1", port ), 0 );
		
		server.createContext( "/", new HttpHandler()
			{
				public void
				handle(
					HttpExchange	exchange )
					
					throws IOException
				{
					URI		uri		= exchange.getRequestURI();
					String	host	= uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst( "Host" );
					File	file	= new File( new File( folder, host ), uri.getPath());
					
					byte[]	body	= file.isFile() ? Files.readAllBytes( file.toPath()) : new byte[0];
					int		status	= file.isFile() ? 200 : 404;
					
					String	line	= exchange.getRequestMethod() + " " + uri + " " + status;
					
					requests.add( line );
					System.out.println( line );
					
					exchange.sendResponseHeaders( status, body.length == 0 ? -1 : body.length );
					
					OutputStream os = exchange.getResponseBody();
					os.write( body );
					os.close();
				}
			});
		
		server.start();
	}
	
	public int
	getPort()
	{
		return( server.getAddress().getPort());
	}
	
	public void
	stop()
	{
		server.stop( 0 );
	}
	
	public static void
	main(
		String[]	args )
		
		throws IOException
	{
		StandInServer s = new StandInServer( Integer.parseInt( args[0] ), new File( args[1] ));
		
		System.out.println( "Stand-in server on 127.0.0.1:" + s.getPort() + " answering from " + args[1] );
	}
}
