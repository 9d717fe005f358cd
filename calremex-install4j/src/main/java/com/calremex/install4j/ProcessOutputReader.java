/*
 * Drains a process's standard output on its own thread, leaving the last trimmed line containing a
 * dot in ret[0]. ret[1] becomes "" only after the stream ends normally, so a caller can tell
 * completion from an error.
 */
package com.calremex.install4j;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

class
ProcessOutputReader
implements Runnable
{
	final private Process 	process;
	final private int		pid;
	final private String[]	ret;

	ProcessOutputReader(Process p, int pid, String[]ret) {
		this.process = p;
		this.pid = pid;
		this.ret = ret;
	}
	public void run() {
		InputStream is = this.process.getInputStream();
		BufferedReader br = new BufferedReader( new InputStreamReader( is ));
		try {
			String line;
			while ((line = br.readLine()) != null) {
				line = line.trim();
				if (line.contains("."))
					ret[0] = line;
			}
			ret[1] = "";
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			try { br.close(); } catch (Exception e) { /*ignore errors here*/ }
		}
	}
}
