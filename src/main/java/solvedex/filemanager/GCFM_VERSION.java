/*
 * Reports fixed version strings for each part of the application, with the connector API value
 * taken from VERSION.BUILD.
 */
package solvedex.filemanager;

import connectorapi.client.VERSION;

public class GCFM_VERSION {
	
	public String GUI() { 
		return "2.1.47"; 
	}
	public String API() { 
		return Double.toString(2.21); 
	}
	public String APP_ENGINE() { 
		return "0.9985"; 
	}
	public String WEB_BROWSER() { 
		return Integer.toString(75); 
	}
	public String CONNECTOR_API() { 
		return Integer.toString(VERSION.BUILD); 
	}
	public String COUNTBOOKS_API() { 
		return "0.33"; 
	}
	public String COUNTBOOKS_REPORTS() { 
		return "0.52"; 
	}
}
