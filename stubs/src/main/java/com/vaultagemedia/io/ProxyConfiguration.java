// Stand-in for the outside com.vaultagemedia utility library: the HTTP proxy to go through.
package com.vaultagemedia.io;

public class ProxyConfiguration {

	public enum AuthenticationMethod {
		none, basic
	}

	public String hostName;
	public int port = 8080;
	public String userName;
	public String password;
	public AuthenticationMethod authMethod = AuthenticationMethod.basic;

	public int getPort() {
		return port;
	}

	/** A proxy is in use when a host is named. */
	public boolean isActive() {
		return hostName != null && !hostName.isBlank();
	}

	public void copyFrom(ProxyConfiguration other) {
		hostName = other.hostName;
		port = other.port;
		userName = other.userName;
		password = other.password;
		authMethod = other.authMethod;
	}
}
