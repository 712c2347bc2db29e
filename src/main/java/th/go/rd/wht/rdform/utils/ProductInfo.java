/*
 * Reads the App-Version, Service-Pack and App-Name attributes from the manifest of the jar holding
 * this class, and main prints them. Each getter opens and parses the manifest anew through
 * getManifest.
 */
package th.go.rd.wht.rdform.utils;

import java.io.InputStream;
import java.net.URL;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

public class ProductInfo {
	public static void main(String args[]) throws Exception {

		String appVersion = getVersion();
		String servicePack = getServicePack();
		String appProductVersion = getProductVersion();
		System.out.println("App-Version:"+appVersion);
		System.out.println("Service-Pack:"+servicePack);
		System.out.println("App-Name:"+appProductVersion);
			 

	}
	
	/**
	 * Builds a jar: URL from the class's code source, so it resolves only when the class is loaded
	 * from a jar; on failure it prints the message and returns an empty Manifest, whose lookups
	 * give null.
	 */
	public static Manifest getManifest(){
	    String path = "jar:"
	            + ProductInfo.class.getProtectionDomain().getCodeSource()
	                    .getLocation() + "!/META-INF/MANIFEST.MF";
	    try (InputStream in = new URL(path).openStream()) {
	        Manifest man = new Manifest(in);
	        return man;
	    } catch (Exception e) {
	        System.out.println(e.getMessage());
	        return new Manifest();
	    }
	}	
	
	public static String getVersion(){

	    Manifest manifest = getManifest();
	    Attributes attr = manifest.getMainAttributes();
	    String appVersion = attr.getValue("App-Version");
	  	return appVersion;
	}
	
	public static String getServicePack(){

	    Manifest manifest = getManifest();
	    Attributes attr = manifest.getMainAttributes();
	    String servicePack = attr.getValue("Service-Pack");
	  	return servicePack;
	}

	
	public static String getProductVersion(){

	    Manifest manifest = getManifest();
	    Attributes attr = manifest.getMainAttributes();
	    // A missing attribute becomes the text "null" here, e.g. "null null" for an empty
	    // manifest.
	    String productVersion = attr.getValue("App-Name")+" "+attr.getValue("Service-Pack");
	  	return productVersion;
	}


}
