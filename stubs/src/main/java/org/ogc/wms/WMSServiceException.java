// Stand-in for the outside org.ogc.wms client: a ServiceException reported by a WMS server.
package org.ogc.wms;

public class WMSServiceException extends Exception {
	private static final long serialVersionUID = 1L;
	/** The exception code the server gave, or null. */
	public final String code;

	public WMSServiceException(String message, String code) {
		super(message);
		this.code = code;
	}
}
