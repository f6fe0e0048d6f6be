/*
 * Lists composite blueprints from a vRA server as CSV through CloudClientLauncher. main loads the
 * login details and a CSV file path from the properties file named by args[0], logs in, then runs
 * the list command with its export option. readConfig fills the static fields main reads, so it
 * must run first.
 */
package com.vmware.cloudclient;

import com.vmware.cloudclient.core.utils.CloudClientLauncher;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class CloudClientTest {
	
	private static String csvPath;
	private static String username;
	private static String tenant;
	private static String fromVRASever;
	private static String vraPassword;

	public static void main(String args[]) {
		try {

			System.out.println("Staring Extration Process using JAVA");

			readConfig(args[0]);

			CloudClientLauncher clientlaucher = new CloudClientLauncher();

			clientlaucher.executeCommand("vra login userpass --user " + username
					+ " --tenant " + tenant + " --server " + fromVRASever
					+ " --password " + vraPassword);

			clientlaucher
					.executeCommand("vra content list --type composite-blueprint --format CSV --pageSize 5000 --export "
							+ csvPath);
			clientlaucher.Dispose();

			System.out.println("Extraction Done");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void readConfig(String fileName)
			throws FileNotFoundException, IOException {

		Properties prop = new Properties();
		try (FileInputStream in = new FileInputStream(fileName)) {
			prop.load(in);
		}

		// Each key must be present: getProperty returns null for a missing one, trim then throws
		// NullPointerException, and the catch in main prints it before the login runs.
		csvPath = prop.getProperty("csvPath").trim();
		username = prop.getProperty("fromUsername").trim();
		tenant = prop.getProperty("fromTenant").trim();
		fromVRASever = prop.getProperty("fromVRASever").trim();
		vraPassword = prop.getProperty("fromVraPassword").trim();

	}
}
