/*
 * Runs an external executable through install4j's launch helpers inside a RemoteCallable, so it
 * executes in the elevated or unelevated process the caller selects. The child's exit code comes
 * back as an int. Both methods send stdout and stderr to the install4j log file. runExecutable
 * lets LaunchHelper apply the timeout and the wait flag. runExecutableProc starts without waiting,
 * takes the Process and blocks on waitFor itself.
 */
package com.calremex.install4j;

import com.install4j.api.context.Context;
import com.install4j.api.context.RemoteCallable;
import com.install4j.runtime.installer.helper.launching.LaunchDescriptor;
import com.install4j.runtime.installer.helper.launching.LaunchHelper;
import com.install4j.runtime.installer.helper.launching.OutputRedirection;
import com.install4j.runtime.installer.helper.launching.OutputRedirectionMode;

import java.io.File;
import java.io.Serializable;

public class VZLaunchHelper {


    public static int runExecutable(final Context context, String uid, final File executable,
            final String[] arguments, final File binDir, boolean elevated,
            final int timeout,
            final boolean wait_for_exit) {

        // The callable runs in another process, so the values it captures (File, String[], int,
        // boolean) must be serializable.
        RemoteCallable task = new RemoteCallable() {
            private static final long serialVersionUID = -2868720250065687434L;

            @Override
            public Serializable execute() {

                OutputRedirection stderrRedirect = new OutputRedirection(OutputRedirectionMode.LOG_FILE, null, false, null, true);
                OutputRedirection stdoutRedirect = new OutputRedirection(OutputRedirectionMode.LOG_FILE, null, false, null, true);

                LaunchDescriptor launchDescriptor = new LaunchDescriptor(executable)
                    .stderrRedirection(stderrRedirect)
                    .stdoutRedirection(stdoutRedirect)
                    .workingDirectory(binDir)
                    .arguments(arguments)
                    .timeout(timeout)
                    .wait(wait_for_exit);

                int exitCode = LaunchHelper.launchApplication(launchDescriptor);

                // Boxed because execute must return a Serializable.
                return new Integer(exitCode);
            }
        };

        if (elevated) {
            // The Integer from execute comes back across the process boundary and is unboxed here.
            return ((Integer)context.runElevated(task, true)).intValue();
        } else {
            return ((Integer)context.runUnelevated(task)).intValue();
        }
    }
    
    public static int runExecutableProc(final Context context, String uid, final File executable, final String[] arguments,
            final File binDir, boolean elevated) {
    	
        RemoteCallable task = new RemoteCallable() {
            private static final long serialVersionUID = -2868720250065687434L;

            @Override
            public Serializable execute() {

                OutputRedirection stderrRedirect = new OutputRedirection(OutputRedirectionMode.LOG_FILE, null, false, null, true);
                OutputRedirection stdoutRedirect = new OutputRedirection(OutputRedirectionMode.LOG_FILE, null, false, null, true);
                
            	// receiveProcess(true) makes the started Process available through getProcess
            	// below.
            	LaunchDescriptor launchDescriptor = new LaunchDescriptor(executable)
                .stderrRedirection(stderrRedirect)
                .stdoutRedirection(stdoutRedirect)
                .workingDirectory(binDir)
                .arguments(arguments)
                .wait(false)
                .receiveProcess(true);
            	LaunchHelper.launchApplication(launchDescriptor);
            	
            	Process p = launchDescriptor.getProcess();
            	
            	
            	int exitCode;
				try {
					exitCode = p.waitFor();
				} catch (InterruptedException e) {
					// An interrupted wait reports -1000 instead of a child exit code.
					exitCode=-1000;
					e.printStackTrace();
				}

                return new Integer(exitCode);
            }
        };

        if (elevated) {
            return ((Integer)context.runElevated(task, true)).intValue();
        } else {
            return ((Integer)context.runUnelevated(task)).intValue();
        }
    }
}
