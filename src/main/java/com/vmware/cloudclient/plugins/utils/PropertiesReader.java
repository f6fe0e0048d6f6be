/*
 * Loads Java properties files and reads keys from the cloud client properties. Two static
 * Properties objects are kept: props is replaced on every load through either load method and
 * returned by getProperties, while cloudClientProps is read lazily once from BaseAuthentication
 * and reused for all key lookups.
 */
package com.vmware.cloudclient.plugins.utils;

import com.vmware.cloudclient.core.authentication.BaseAuthentication;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

public class PropertiesReader {
	
	static Properties props;
	static Properties cloudClientProps;
	
	/**
	 * Returns null until a load method has been called, and afterwards the most recently loaded
	 * file.
	 */
	public static Properties getProperties(){   
		return props;
	}

	/**
	 *  Load file from classpath.
	 * */
	public static Properties loadPropertiesClassPathFile(String file) throws IOException {
		Resource propsFile = new ClassPathResource(file);
		return loadProperties(propsFile);
	}
	
	/**
	 * Load file from file-system path.
	 * */
	public static Properties loadPropertiesFile(String file) throws IOException {
		Resource propsFile = new FileSystemResource(file);
		return loadProperties(propsFile);
	}
	
	private static Properties loadProperties(Resource propertiesFile) throws IOException {
		// The shared field is replaced before reading, so a failed load leaves it empty or partly
		// filled instead of holding the previous file.
		props = new Properties();

		// Resource.getFile needs the resource to resolve to a file on disk; the stream is closed
		// in the finally block even if loading throws.
		FileInputStream in = new FileInputStream(propertiesFile.getFile());
		try {
			props.load(in);
		} finally {
			in.close();
		}
		return props;
	}
	
	public static String getIaaSWapiUrlFromProperties(){
		return PropertiesReader.getKeyFromCloudClientProperties(
				"vcac_iaas_wapiurl", null);
	}

	public static String getIaaSRepositoryUrlFromProperties(){
		return PropertiesReader.getKeyFromCloudClientProperties(
				"vcac_iaas_repositoryurl", null);
	}
	
	/**
	 * The file is read on the first lookup only, so later changes to it are not seen; an absent
	 * key returns defaultValue, which the URL helpers above pass as null.
	 */
	public static String getKeyFromCloudClientProperties(String key, String defaultValue) {
		if (cloudClientProps == null) {
			cloudClientProps = BaseAuthentication.ReadCloudClientPropertiesFile();

		}
		return cloudClientProps.getProperty(key, defaultValue);
	}
	
	public static String getKeyFromCloudClientProperties(String key) {
		if (cloudClientProps == null) {
			cloudClientProps = BaseAuthentication.ReadCloudClientPropertiesFile();

		}
		return cloudClientProps.getProperty(key);
	}
	
}
