/*
 * Runs a content export against a vRA server through CloudClientLauncher. main loads the login
 * details and an export directory from a properties file, logs in, then exports one item. The
 * static fields are shared state that readConfig must fill before main builds either command.
 */
package com.vmware.cloudclient;

import com.vmware.cloudclient.core.utils.CloudClientLauncher;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class CloudClientExportor {
	
	private static String toPath ;
	private static String username;
	private static String tenant;
	private static String fromVRASever;
	private static String vraPassword;

	public static void main(String args[]) {
		try {

			System.out.println("Staring Exporting Process using JAVA");
			
			// args[2] names the properties file, and args[0] and args[1] supply the export ids;
			// fewer than three arguments throw ArrayIndexOutOfBoundsException, which the catch
			// below prints.
			readConfig(args[2]);
			
			CloudClientLauncher clientlaucher = new CloudClientLauncher();
			
			
			String strCommand = "vra content export --path "+ toPath +" --id "
					+ args[0] + " --content-id "+args[1]+" --secure false";
			

			clientlaucher.executeCommand("vra login userpass --user "+username+" --tenant "+tenant+ " --server "+fromVRASever+" --password "+vraPassword );
			
			System.out.println("Command to Extract: "+ strCommand );
			

			clientlaucher.executeCommand(strCommand);
			clientlaucher.Dispose();

			System.out.println("Exporting Done");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static void readConfig(String fileName) throws FileNotFoundException, IOException{
		
		Properties prop = new Properties();
	    try (FileInputStream in = new FileInputStream(fileName)) {
	        prop.load(in);
	    }
	    
	    // A missing key makes getProperty return null, so trim throws NullPointerException and
	    // main stops before any command runs.
	    toPath = prop.getProperty("toPath").trim();
		 username = prop.getProperty("fromUsername").trim();
		 tenant = prop.getProperty("fromTenant").trim();
		 fromVRASever = prop.getProperty("fromVRASever").trim();
		 vraPassword = prop.getProperty("fromVraPassword").trim();
		
	}

}
