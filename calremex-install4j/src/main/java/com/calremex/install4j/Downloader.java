/*
 * Downloads HTTP resources to files, to temp files or on a background thread, and unpacks zip
 * archives into a directory. Every download path ends in downloadFromURL, which makes up to three
 * attempts and reports percent progress through DownloaderListener; downloadAndExtract chains it
 * with unzipFile, which keeps each entry inside the target directory. Failures are printed and
 * turned into false or null rather than thrown, except from getTempFileFromUrl. Temp files and
 * folders it hands back are marked for deletion when the JVM exits.
 */
package com.calremex.install4j;

import com.install4j.api.Util;
import com.install4j.api.context.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class 
Downloader 
{
	
	public static boolean 
	downloadFromURL(
		String				url,
		File				file )
	{
		return( downloadFromURL( url, file, null ));
	}
	
	/**
	 * Returns true only once a full response body has been copied; each of up to three attempts
	 * reopens file, truncating any partial earlier copy, and the first success ends the loop.
	 */
	public static boolean 
	downloadFromURL(
		String					url_str,
		File					file,
		DownloaderListener		listener )
	{
		boolean done = false;
		OutputStream	os	= null;
		InputStream		is	= null;
		
		for (int i=0;i<3;i++){

			try{
				os = new BufferedOutputStream(new FileOutputStream( file ));
				
				URL url = new URL( url_str );
				HttpURLConnection con = (HttpURLConnection)url.openConnection();
				// Connecting and each single read may take 30 seconds, so a stalled transfer
				// throws and counts as a failed attempt.
				con.setConnectTimeout( 30*1000 );
				con.setReadTimeout( 30*1000 );
				con.connect();
				
				// The status value is discarded; asking for it sends the request, and for an error
				// status getInputStream throws, ending the attempt.
				con.getResponseCode();
				
				long length = con.getContentLength();
				
				 // getContentLength is -1 when the length is unknown or exceeds an int, so the
				 // header is parsed as a long; a malformed value throws and fails the attempt.
				 if ( length == -1 ){
					 
		        	String str = con.getHeaderField( "content-length" );
		        	if ( str != null ){
		        		length = Long.parseLong( str );
		        	}
				 }
				 
				is = con.getInputStream();
	            
	            byte[] buffer = new byte[16*1024];
	            int	done_block = 0;
	            long	done_so_far	= 0;
	            
	            while ( true ){
	            	int len = is.read( buffer );
	            	if ( len == -1 ){
	            		break;
	            	}
	            	os.write( buffer, 0, len );

	            	done_so_far += len;
	            	// The length check skips unknown sizes and avoids dividing by zero; e.g.
	            	// 4194304 of 16777216 bytes gives 4194304*100/16777216 = 25 percent.
	            	if ( listener != null && length > 0 ){
	            		listener.reportProgress((int)( done_so_far * 100 / length ));
	            	}
	            	
	            	done_block += len;
	            	
	            	if ( done_block >= 256 * 1024 ){ 
	            		done_block = 0;
	            	}
	            }
	            
	            done = true;
	            
	            break;
	            
			}catch( Throwable 	e ){
				e.printStackTrace();
				
				// The bracketed count is the attempts left: 2, 1, then 0.
				Util.logInfo( null, "Failed to download " + url_str + " retrying (" + (2-i) + ")" );
			}finally{
				
				try{
					// Close failures, including a NullPointerException for a stream never opened,
					// are swallowed so the loop can retry.
					is.close();
					
				}catch( Throwable e ){
				}
				
				try{
					os.close();
					
				}catch( Throwable e ){
				}
			}
		}
		
		return( done );
	}
	
	public static File
	downloadToTempFile(
		String		url_str,
		String		pref )
	{
		return( downloadToTempFile( url_str, pref, null ));
	}
	
	public static File
	downloadToTempFile(
		String					url_str,
		String					pref,
		DownloaderListener		listener )
	{
		return( downloadToTempFile( url_str, pref, null, listener ));
	}
	
	/**
	 * A prefix under three characters makes createTempFile throw and a null suffix gives ".tmp";
	 * either that or a failed download returns null, and only a downloaded file is marked for
	 * deletion on exit.
	 */
	public static File
	downloadToTempFile(
		String					url_str,
		String					pref,
		String					suff,
		DownloaderListener		listener )
	{
		try{
			File file = File.createTempFile(pref, suff);
			
			boolean ok = downloadFromURL( url_str, file, listener );
			
			if ( !ok ){
				
				return( null );
			}
			
			file.deleteOnExit();
			
			return( file );
					
		}catch( Throwable e ){
			
			e.printStackTrace();
			
			return( null );
		}
	}
	
	public static void
	asyncDownloadToTempFile(
		final String		dl_url,
		final String		name_ext,
		final String		result_var,
		final Context		context )
	{
		// The daemon thread does not keep the JVM alive, and the context variable is set only
		// after the file downloaded successfully.
		Thread	t = 
			new Thread ( 
				new Runnable()
				{
					public void
					run()
					{
						File file = downloadToTempFile( dl_url, "vzf-", name_ext, null );
						
						if ( file != null && file.exists()){
							
							context.setVariable( result_var, file );
						}
					}
				},
				"AsyncDownload" );
		
		t.setDaemon( true );
		
		t.start();
	}
		
	/**
	 * Downloads to a temp file named after the URL, then extracts it; each failure prints a
	 * message and returns false.
	 */
	public static boolean 
	downloadAndExtract(
		String		url_str,
		String			target_dir,
		boolean			continue_on_ex,
		DownloaderListener	listener ) 
	{
        System.out.println("\ndownloadAndExtract: [" + url_str + "] --> [" + target_dir + "] ...");
        
        try{
        	File zip_file = getTempFileFromUrl( url_str );
    		       	
        	boolean ok = downloadFromURL( url_str, zip_file, listener );
        	
        	if ( !ok ){
        		
        		System.out.println("download failed");
        		
        		return( false );
        	}
        	
        	ok = unzipFile( zip_file, target_dir, continue_on_ex );
        	
        	if ( !ok ){
        		
        		System.out.println("unzip failed");
        		
        		return( false );
        	}
        	
        	return( true );
        	
        }catch( Throwable e ){
        	
        	e.printStackTrace();
        	
        	return( false );
        }
	}
	
	public static File
	createTempFolder()
	{
		try{
			// createTempFile reserves a unique name, which is reused as a directory by deleting
			// the file and creating a folder in its place; failing that, a sibling named with the
			// current milliseconds is tried once.
			File temp_dir = File.createTempFile("VuzeInstaller", "dir" );
			
			System.out.println("Created " + temp_dir +" as temp file, trying to reuse as a folder");
			boolean temp_dir_ok = false;
			if (temp_dir.delete()){
				if (temp_dir.mkdir()) {
					temp_dir_ok = true;
				}
			}
			
			if (!temp_dir_ok){
				System.out.println("Could not re-use " + temp_dir + " as a temp folder");
				temp_dir = new File(temp_dir.getParent(), "VuzeInstaller" + System.currentTimeMillis());
				if (!temp_dir.mkdir()) {
					System.out.println("Failed to create " + temp_dir + " aborting temp folder creation");
					
					return( null );
				}
			}
			
			temp_dir.deleteOnExit();
			
			return( temp_dir );
			
		}catch( Exception e ){
			
			e.printStackTrace();
			
			return( null );
		}
	}
	
	
	public static File
	getTempFileFromUrl(
		String		url_str )
		
		throws IOException
	{
		return( getTempFileFromUrl( url_str, ".tmp" ));
	}
	
	public static File
	getTempFileFromUrl(
		String		url_str,
		String		suffix )
		
		throws IOException
	{
		       // For ".../files/app.zip" the prefix is "app.zip", giving a name such as
		       // app.zip123.tmp; a URL ending in '/' leaves an empty prefix, which createTempFile
		       // rejects.
		       String pref = url_str.substring(url_str.lastIndexOf('/') + 1);
		        File retfile = File.createTempFile(pref, suffix);
		        
		        retfile.deleteOnExit();
		        
		        return retfile;
	}

	
	public static boolean 
	unzipFile(
		final File 			file, 
		final String 		target_dir, 
		final boolean 		continue_on_ex ) 
	{
        System.out.println("\nunzipFile: [" + file + "] --> [" + target_dir + "\\] ...");
        
        ZipInputStream	is = null;

        try{	
            File parent = new File(target_dir);
            
            if (!parent.exists()) {
                if (!parent.mkdirs()) 
                	throw new IOException("Unable to create parent directory [" + parent + "]");
            }
            
            is = new ZipInputStream(new BufferedInputStream(new FileInputStream(file)));
            
            // The trailing separator stops the prefix test below from accepting a sibling such as
            // /tmp/out2 for /tmp/out.
            String parent_path = parent.getCanonicalPath();
            
            if ( !parent_path.endsWith( File.separator )){
            	
            	parent_path += File.separator;
            }
            
            ZipEntry entry;
            
            while ((entry = is.getNextEntry()) != null) {
                byte[] buf = new byte[4096];
                
                File  extracted_file = new File(target_dir, entry.getName());
                
                String extracted_path = extracted_file.getCanonicalPath();
                
                // For target /tmp/out, entry ../x resolves to /tmp/x/, which lacks the prefix
                // /tmp/out/, so extraction stops; adding the separator lets an entry resolving to
                // the target itself pass.
                if ( !( extracted_path + File.separator ).startsWith( parent_path )){
                	
                	throw new IOException("Entry [" + entry.getName() + "] is outside of [" + parent + "]");
                }
                
                if (entry.isDirectory()) {
                    System.out.println("Creating   " + "[" + extracted_file + "\\].");
                    if (!extracted_file.exists()) {
                        if (!extracted_file.mkdirs()) 
                        	throw new IOException("Unable to create directory [" + extracted_file + "]");                            
                    }
                }else{
                    File parent_folder = extracted_file.getParentFile();
                    if (!parent_folder.exists()) {
                        System.out.println("Creating   " + "[" + parent_folder + "\\].");
                        if (!parent_folder.mkdirs()) 
                        	throw new IOException("Unable to create directory [" + parent_folder + "]");
                    }
                    System.out.print("Extracting [" + extracted_file + "] ...");
                    
                    BufferedOutputStream extracted_stream = null;
                    try {
                        extracted_stream = 
                            new BufferedOutputStream(new FileOutputStream(extracted_file));
                        
                        int bytes_read;
                        
                        // On a ZipInputStream, read returns -1 at the end of the current entry, so
                        // this copies exactly one entry.
                        while ((bytes_read = is.read(buf)) != -1)
                            extracted_stream.write(buf, 0, bytes_read);
                        
                        extracted_stream.flush();
                        
                        extracted_stream.close();
                        
                        System.out.println("  OK.");
                    } catch (Exception e) {
                        System.out.println(" Failed :  " + e.toString());
                        // continue_on_ex skips only failures while writing a file; a rejected path
                        // or an uncreatable directory still ends extraction with false.
                        if (!continue_on_ex) throw e;
                    } finally {
                        // extracted_stream is null if the file could not be opened.
                        try { extracted_stream.close(); } catch (Throwable e) { /*ignore errors here*/ }
                    }
                }
            }
            System.out.println("Extraction completed.");
        } catch (Throwable e) {
        	e.printStackTrace();
        	
        	return( false );
        } finally {
            try { is.close(); } catch (Throwable e) { /*ignore errors here*/ }
        }
        return true;
	}
		
	
	/**
	 * Receives whole-percent progress after each chunk read, only while the response length is
	 * known.
	 */
	public interface
	DownloaderListener
	{
		public void
		reportProgress(
			int		percent );
	}
}
