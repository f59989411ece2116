package com.velronia.mailjunction.util;

import com.velronia.commons.exception.VelroniaException;
import com.velronia.commons.util.TGlob;
import com.velronia.commons.util.Zipper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Separate process that applies the patches found in the patches directory and then starts the
 * Mail Junction Server again.
 */
public class EngineStarter {
	private static final String LOG_STR = "com.velronia.mailjunction.util.EngineStarter";
	public static boolean restarting = false;
	public static boolean shutdownInProgress = false;
	public static String requestIP = "unknown";


	private boolean applyPatch() {
		// Step 1. Get the patches directory
		File fDir = new File ("patches");
		if ( ! fDir.exists() ) {
			if ( !fDir.mkdir() ) {
				return false;
			}
		}

		// Step 2. Get a list of files in the patches directory
		String[] fList = fDir.list ( new FilenameFilter() {
			public boolean accept ( File f, String s ) {
				if ( s.toLowerCase().startsWith("patcher")) {
					return false;
				}
				return s.endsWith(".jar") || s.endsWith(".zip");
			}
		});

		// Step 3. Loop through each jar file
		if ( fList == null ) {
			showInfo ("No files found that requires patching...");
			return true;
		}

		showInfo ( "Total file count in the patches directory is " + fList.length ) ;
		boolean successfulPatch = true;
		for ( int i = 0; i < fList.length; i++ ) {
			String fileName = fList[i];
			if ( fileName.endsWith(".jar")) {
				showInfo ("Patching " + fileName);
				if ( ! patchJarFiles ( fileName )) {
					successfulPatch = false;
					showWarning ("Unable to patch " + fileName);
				} else {
					showInfo ("Successfully patched " + fileName);
				}

			} else if ( fileName.equalsIgnoreCase ("webfront.zip")) {
				if ( ! patchWebFront ( fileName )) {
					successfulPatch = false;
					showWarning ("Unable to patch " + fileName);
				} else {
					showWarning ("Successfully patched " + fileName);
				}

			}
		}

		if ( ! successfulPatch ) {
			showError ( "Unable to apply the new patches to Mail Junction. Try stopping\nthe Server manually, wait a few seconds and then start again"  ) ;
			return false;
		}

		return true;
	}


	/**
	 * Build the class path from files in the lib directory
	 * @return Class path made of all jar and zip files in the lib directory and the current directory
	 * @throws VelroniaException if the lib directory does not exist
	 */
	private String buildClassPath () throws VelroniaException {
		File libDir = new File ("lib");
		if ( ! libDir.exists() ) {
			throw new VelroniaException ( "lib directory not found. Cannot start the Mail Junction Server. Current directory is " + System.getProperty("user.dir"));
		}

		String[] jars = libDir.list( new FilenameFilter() {
			public boolean accept ( File f, String s ) {
				return s.endsWith(".jar") || s.endsWith(".zip");
			}
		});

		StringBuffer classPath = new StringBuffer (512);
		for ( int i = 0; i < jars.length; i++ ) {
			classPath.append ( "lib/" ).append  (jars[i] ).append (TGlob.PATH_SEP);  

		}

		classPath.append (".");

		showInfo ("Class path for Mail Junction = " + classPath.toString() );
		return classPath.toString();
	}

	public static void main ( String[] arg ) {
		redirectStandardOutputs();

		try {
			Thread.sleep( 7000 );
		} catch ( InterruptedException ex ) {
			// do nothing, lets move on
		}

		EngineStarter es = new EngineStarter();
		es.startRulesEngine();

		try {
			Thread.sleep( 10000 );
		} catch ( InterruptedException ex ) {
			// do nothing, lets move on
		}

		showInfo ("Engine Starter terminating...");
		System.exit ( 0 );
	}

	/**
	 * Apply the patch on the jar file by renaming the old file to bak and renaming the new file
	 * from the patch to the lib directory.
	 *
	 * <p>The patch file name is exactly the same as the file it replaces.
	 *
	 * @param fileName Name of the patch file
	 * @return True if was able to apply the patch successfully otherwise returns false.
	 */
	private boolean patchJarFiles ( String fileName ) {
		// Step 1. Rename the existing jar file to bak
		File hJar = new File ("lib/" + fileName);
		File hPatch = new File ("patches/" + fileName );
		boolean retValue = true;
		if ( hJar.exists()) {
			String name = hJar.getAbsolutePath();
			String tmp = name.substring (0, name.length() - 4 );
			tmp += ".bak";
			File hTmp = new File ( tmp );
			if ( hTmp.exists() ) {
				hTmp.delete();
			}
			if ( hJar.renameTo( hTmp )) {
				// Step 2. Rename the patch to the old file name
				if ( ! hPatch.renameTo(hJar ))
				{
					showWarning ("Unable to copy file from the patches directory to lib");
					hTmp.renameTo( hJar );
					retValue = false;
				}
			} else {
				showWarning ("Unable to backup the original jar file " + hJar.getName());
				retValue = false;
			}
		} else {
			// Step 2. Patch name is the old file name
			if ( !  hPatch.renameTo( hJar )) {
				showWarning ("Unable to copy file from the patches directory to lib");
				retValue = false;
			}
		}
		return retValue;
	}



	/**
	 * Apply the patches to webFront
	 * @param fileName File name to upgrade a web front
	 * @return True if succeeded otherwise false
	 */
	private boolean patchWebFront ( String fileName ) {
		try {
			File hWF = new File ("patches/" + fileName);
			if ( ! hWF.exists() )
				return false;

			int cnt = Zipper.extractZipFile( hWF.getAbsolutePath(), "" );
			if ( cnt <= 0 )
				return false;

			// All udpates done. Delete the ZIP file now
			hWF.delete();
		} catch ( VelroniaException ex ) {
			showError (  "While patching webfront. " + ex.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * Redirect the output of this process to a file
	 *
	 */
	private static void redirectStandardOutputs() {
		try {
			PrintStream out = new PrintStream(new BufferedOutputStream(new FileOutputStream("logs/starterOut.log")), true);
			PrintStream err = new PrintStream(new BufferedOutputStream(new FileOutputStream("logs/starterErr.log")), true);
			System.setErr(err);
			System.setOut(out);
		} catch ( IOException ex ) {
			showWarning ("Could not set the output file");
		} 
	}

	private static void showError ( String msg ) {
		System.out.println(TGlob.formatDate(System.currentTimeMillis()) + " [ERROR] - " + msg);
	}

	private static void showInfo ( String msg ) {
		System.out.println(TGlob.formatDate(System.currentTimeMillis()) + " [INFO ] - " + msg);
	}

	private static void showWarning ( String msg ) {
		System.out.println(TGlob.formatDate(System.currentTimeMillis()) + " [WARN ] - " + msg);
	}

	/**
	 * This static method creates a new process from the Engine Starter class. The objective is to 
	 * apply new patch and to start Mail Junction.
	 *
	 */
	public static void spawnEngineStarter() {
		String cmdLine;
		File f = new File ( "patches/Patcher.jar");
		if ( f.exists() ) {
			cmdLine = MailJunctionConfig.getInstance().getVmPath() + " -cp patches/Patcher.jar com.velronia.mailjunction.util.EngineStarter";
		} else {
			cmdLine = MailJunctionConfig.getInstance().getVmPath() + " " + " -cp cp/Patcher.jar com.velronia.mailjunction.util.EngineStarter";
		}
		try {
			System.out.println ("Command line = " + cmdLine);
			Process p = Runtime.getRuntime().exec(cmdLine, null );

			// Echo the output of the spawned process until its stream is closed
			boolean running = true;
			while ( running ) {
				int ch;

				ch = p.getInputStream().read();
				if ( ch != -1 ) {
					System.out.print( (char) ch );
				} else {
					running = false;
				}
			}
		} catch ( IOException ex ) {
			System.err.println ("Could not spawn Engine Starter. " + ex.getMessage());
		}
	}

	/**
	 * Apply the patches and start the Mail Junction Server again
	 * @return True if restarted, otherwise false
	 */
	public boolean startRulesEngine() {
		// 1. Apply the Patches
		boolean patchApplied = false;
		boolean isNTService = false;
		showInfo ( "Current working directory is " + System.getProperty( "user.dir"));

		for ( int i = 0; i < 4; i++ ) {
			if ( applyPatch()) {
				patchApplied = true;
				break;
			} else {
				try {
					Thread.sleep( 5000 );	
				} catch ( InterruptedException ex ) {
					// not a problem
				}
			}
		}

		if ( ! patchApplied ) {
			System.out.println ( "WARNING - Could not apply patches. Will exit" );
			return false;
		}

		String cmdLine;
		String cp;
		String servicePath = MailJunctionConfig.getInstance().getServicePath();
		if ( servicePath != null && servicePath.trim().length() > 0 ) {
			cmdLine = servicePath;
			isNTService = true;
		} else {
			try {
				cp = buildClassPath();
			} catch ( VelroniaException ex ) {
				showError ( ex.getMessage());
				return false;
			}

			cmdLine = MailJunctionConfig.getInstance().getVmPath() + " " + MailJunctionConfig.getInstance().getVmParams()
			+ " -cp " + cp
			+ " com.velronia.mailjunction.MailJunctionApp";
		}

		// Step 3. Execute the runtime command

		try { 
			showInfo ( "Executing: " + cmdLine );
			Process proc = Runtime.getRuntime().exec(cmdLine, null );

			// Display the error stream and standard output
			StreamGobbler errorGobbler  = new StreamGobbler ( proc.getErrorStream(), "ERROR: ");
			StreamGobbler outputGobbler = new StreamGobbler ( proc.getInputStream(), "" );
			errorGobbler.start();
			outputGobbler.start();

			if ( isNTService ) {
				try {
					int exitVal = proc.waitFor();
					System.out.println ("Exit code = " + exitVal);
				} catch ( InterruptedException ie ) {
					// Ignore this
				}
			} else {
				// Give the Java process a few seconds to start
				try {
					Thread.sleep( 5000 );	
				} catch ( InterruptedException ex ) {
					// not a problem
				}	    	
			}

			// Mail Junction Server restarted
			showInfo ( "Server restarted. EngineStarter will now exit...");
		} catch ( IOException ioe ) {
			showError ( "while trying to start the engine again. " + ioe.getMessage());
		}
		return true;
	}
}
