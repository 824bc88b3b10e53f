package com.quatetro.openhr.socket;

/**
 * Configuration pour son utilisation avec les socket SSL.
 * 
 *
 */
public final class SSLConfiguration {
	
	/**
	 * This is a single static value shared by every sender. When blank, each sender falls back to
	 * the session.work_directory property.
	 */
	public static String certificatesDirectory = null;
	
	private SSLConfiguration() {
		
	}
	
}
