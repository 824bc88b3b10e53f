package com.quatetro.openhr.socket;

import java.io.File;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.lang.StringUtils;

/**
 * Envoie un message via une socket SSL et un certificat
 * Les directives de configuration suivantes doivent être définies dans
 * la configuration du <messageSender> de type SSLSocketMessageSender :
 * 
 * <ul>
 * <li><code>ca_certificate_filename</code> : le nom du fichier contenant le certificat à utiliser</li>
 * <li><code>ca_certificate_password</code> : dans le cas où le certificat est protégé par un mot de passe, valeur de ce mot de passe</li>
 * <li><code>ca_key_management_algorithm</code> : dans le cas où le certificat n'a pas été généré par la JVM, nom de l'algorithme utilisé
 * pour générer les clés de gestion du certificat</li>
 * </ul>
 * 
 *
 */
public class SSLSocketMessageSender extends SocketMessageSender {
	
	private String caCertificateFilename;
	
	private String caCertificatePassword;
	
	private String caKeyManagementAlgorithm;
	
	@Override
	protected void handleConfiguration(Configuration configuration, String prefix) throws ConfigurationException {
		
		super.handleConfiguration(configuration, prefix);

		// SSLConfiguration.certificatesDirectory takes precedence. The session work directory is
		// used only when it is blank.
		String certificateDirectory = SSLConfiguration.certificatesDirectory;
		if (StringUtils.isBlank(certificateDirectory)) {
			
			certificateDirectory = configuration.getString("session.work_directory");			
			
		}
		
		// The directory and file name are joined as text, for example "/work" + separator +
		// "ca.jks" gives "/work/ca.jks". This full path is what the socket factory opens.
		this.caCertificateFilename = certificateDirectory + File.separator +
				                   configuration.getString(prefix + "." + "ca_certificate_filename");
		
		// Here an unreadable CA file is only logged. checkConfiguration is where a missing or
		// unreadable file is rejected.
		if (!(new File(this.caCertificateFilename).canRead())) {
			
			logger.error("3301", new Object[] {this.caCertificateFilename});
			
		}
		
		this.caCertificatePassword = configuration.getString(prefix + "." + "ca_certificate_password");
		this.caKeyManagementAlgorithm = configuration.getString(prefix + "." + "ca_key_management_algorithm");
		
	}

	/* (non-Javadoc)
	 * @see com.quatetro.openhr.socket.SocketMessageSender#createSocketFactory()
	 */
	@Override
	protected ISocketFactory createSocketFactory() {
		
		// The factory gets copies of the values read at configuration time, and it does not reread
		// the configuration.
		SSL1SocketFactory socketFactory = new SSL1SocketFactory();
		socketFactory.setCaCertificateFilename(this.caCertificateFilename);
		socketFactory.setCaCertificatePassword(this.caCertificatePassword);
		socketFactory.setCaKeyManagementAlgorithm(this.caKeyManagementAlgorithm);
		socketFactory.setPort(this.getPort());
		socketFactory.setServer(this.getServer());
		socketFactory.setTimeOut(this.getTimeout());
		
		return socketFactory;
		
	}

	/**
	 * @return le chemin du fichier contenant le certificat d'authentification
	 */
	protected String getCaCertificateFilename() {
		
		return this.caCertificateFilename;
		
	}

	@Override
	protected void checkConfiguration(Configuration configuration, String prefix) throws ConfigurationException {

		super.checkConfiguration(configuration, prefix);

		// A blank filename is rejected before the directory is resolved.
		String caCertificateFilename = configuration.getString(prefix + "." + "ca_certificate_filename");
		if (StringUtils.isBlank(caCertificateFilename)) {
			
			throw new ConfigurationException("The message sender's CA certificate filename (property <" + prefix + "." + "ca_certificate_filename" + ">) hasn't been defined");
			
		}
		
		String certificateDirectory = SSLConfiguration.certificatesDirectory;
		if (StringUtils.isBlank(certificateDirectory)) {
			
			certificateDirectory = configuration.getString("session.work_directory");			
			
		}
		
		// The file is resolved the same way as in handleConfiguration, so the checks below apply
		// to the file the factory will open.
		File caCertificateFile = new File(certificateDirectory, caCertificateFilename);
		if (!caCertificateFile.exists()) {
			
			throw new ConfigurationException("The file <" + caCertificateFile.getAbsolutePath() + "> (CA certificate file) doesn't exist (cf property <" + prefix + "." + "ca_certificate_filename" + ">)");
			
		}
		
		if (!caCertificateFile.isFile()) {
			
			throw new ConfigurationException("The file <" + caCertificateFile.getAbsolutePath() + "> (CA certificate file) isn't a file (cf property <" + prefix + "." + "ca_certificate_filename" + ">)");
			
		}
		
		if (!caCertificateFile.canRead()) {
			
			throw new ConfigurationException("The file <" + caCertificateFile.getAbsolutePath() + "> (CA certificate file) can't be read (cf property <" + prefix + "." + "ca_certificate_filename" + ">)");
			
		}
		
	}

	/**
	 * @return le mot de passe du certificat d'authentification
	 */
	public String getCaCertificatePassword() {
		
		return caCertificatePassword;
		
	}

	/**
	 * @return l'algorithme de clé de gestion du certificat d'authentification
	 */
	public String getCaKeyManagementAlgorithm() {
		
		return caKeyManagementAlgorithm;
		
	}

}
