/*
 * Starts the installed application when installation finishes, choosing the launcher by platform
 * and building its command line from the configured arguments plus installer variables. The
 * arguments are set on the action before the inherited execute runs the launcher.
 */
package com.calremex.install4j;

import com.install4j.api.Util;
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UserCanceledException;
import com.install4j.runtime.beans.actions.finish.ExecuteLauncherAction;
import com.install4j.runtime.installer.helper.InstallerUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LaunchVuzeAction2 extends ExecuteLauncherAction implements InstallAction {

	private static final long serialVersionUID = 7421069120100378121L;
	
	public LaunchVuzeAction2() {
		super();
	}
	
	@Override
	public boolean install(InstallerContext context)
			throws UserCanceledException {
    
		String launcher_id;
		// macOS uses one of two app launchers depending on the OSX_SPLIT compiler variable; every
		// other system uses AzureusWin.
		if ( InstallerUtil.isMacOS()){

			if ( InstallUtil.getBooleanCompilerVariable(context, "OSX_SPLIT" )){

				launcher_id = "VuzeMacAppSplit";

			}else{

				launcher_id = "VuzeMacApp";
			}
		}else{
			
			launcher_id = "AzureusWin";
		}

		setLauncherId( launcher_id );
		
    	Object torrent_url_obj = context.getVariable("SPIGOT_FCS_TORRENT_URL");
    	
    	String[] args = this.getArguments();
    	
    	List<String> arg_list = new ArrayList<String>();
    	
    	if ( args != null ){
    		
    		arg_list.addAll( Arrays.asList(args));
    	}
    	
    	if ( InstallUtil.isCampaign( context )){
    		
    		arg_list.add( "--open" );
    	}
    	
    	// Argument order: configured arguments, then --open for a campaign, then the torrent URL,
    	// which is added only when content is not disabled and the variable is a non-empty string.
    	if ( !InstallUtil.getBooleanInstallerOrCompilerVariable( context, "DISABLE_CONTENT" )){
    		
			if ( torrent_url_obj instanceof String && ((String)torrent_url_obj).length() > 0 ){

				arg_list.add((String)torrent_url_obj );
			}
		}

		Util.logInfo(null, "Launch url " + torrent_url_obj );
		Util.logInfo(null, "Launch Params " + arg_list );
		
		setArguments( arg_list.toArray( new String[0]));
		
		return( super.execute(context ));
	}
}
