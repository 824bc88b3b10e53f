package com.quatetro.openhr.socket;

import java.io.File;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.lang.StringUtils;

/**
 * Envoie un message via une socket SSL 2 et un certificat
 * Les directives de configuration suivantes doivent être définies dans
 * la configuration du <messageSender> de type SSL2SocketMessageSender :
 * 
 * <ul>
 * <li><code>ca_certificate_filename</code> : le nom du fichier contenant
 * le certificat d'authentification à utiliser</li>
 * <li><code>ca_certificate_password</code> : dans le cas où le certificat
 * est protégé par un mot de passe, valeur de ce mot de passe</li>
 * <li><code>ca_key_management_algorithm</code> : dans le cas où le
 * certificat n'a pas été généré par la JVM, nom de l'algorithme utilisé
 * pour générer les clés de gestion du certificat d'authentification</li> 
 * <li><code>certificate_filename</code> : le nom du fichier contenant
 * le certificat à utiliser</li>
 * <li><code>certificate_password</code> : dans le cas où le certificat
 * est protégé par un mot de passe, valeur de ce mot de passe</li>
 * <li><code>key_management_algorithm</code> : dans le cas où le
 * certificat n'a pas été généré par la JVM, nom de l'algorithme utilisé
 * pour générer les clés de gestion du certificat</li>
 * </ul>
 * 
 *
 */
public class SSL2SocketMessageSender extends SSLSocketMessageSender {

	private String keyManagementAlgorithm = null;

	private String certificatePassword = null;

	private String certificateFilename = null;

	/* (non-Javadoc)
	 * @see com.quatetro.openhr.socket.SSLSocketMessageSender#handleConfiguration(org.apache.commons.configuration.Configuration, java.lang.String)
	 */
	@Override
	protected void handleConfiguration(Configuration configuration, String prefix) throws ConfigurationException {

		// The parent runs first so the CA settings are read before the client certificate
		// settings.
		super.handleConfiguration(configuration, prefix);

		// SSLConfiguration.certificatesDirectory wins when not blank. Otherwise the session work
		// directory is used, the same rule as in checkConfiguration.
		String certificateDirectory = SSLConfiguration.certificatesDirectory;
		if (StringUtils.isBlank(certificateDirectory)) {
			
			certificateDirectory = configuration.getString("session.work_directory");			
			
		}

		// The path is plain concatenation, for example "/work" + separator + "client.jks" gives
		// "/work/client.jks". If the property is missing, the file name part is taken from a null
		// value.
		this.certificateFilename = certificateDirectory + File.separator + configuration.getString(prefix + "." + "certificate_filename");
		this.certificatePassword = configuration.getString(prefix + "." + "certificate_password");
		this.keyManagementAlgorithm = configuration.getString(prefix + "." + "key_management_algorithm");
		// An unreadable file is only logged here. The error surfaces later, when the key store is
		// loaded on the first socket.
		if (!(new File(this.certificateFilename).canRead())) {

			logger.error("3302", new Object[] { this.certificateFilename });

		}

	}

	/* (non-Javadoc)
	 * @see com.quatetro.openhr.socket.SocketMessageSender#createSocketFactory()
	 */
	@Override
	protected ISocketFactory createSocketFactory() {

		// The settings are copied into the factory at creation, so later configuration changes
		// need a new factory.
		SSL2SocketFactory socketFactory = new SSL2SocketFactory();
		socketFactory.setCaCertificateFilename(this.getCaCertificateFilename());
		socketFactory.setCaCertificatePassword(this.getCaCertificatePassword());
		socketFactory.setCaKeyManagementAlgorithm(this.getCaKeyManagementAlgorithm());
		socketFactory.setPort(this.getPort());
		socketFactory.setServer(this.getServer());
		socketFactory.setTimeOut(this.getTimeout());
		socketFactory.setCertificateFilename(this.certificateFilename);
		socketFactory.setCertificatePassword(this.certificatePassword);
		socketFactory.setKeyManagementAlgorithm(this.keyManagementAlgorithm);

		return socketFactory;

	}

	@Override
	protected void checkConfiguration(Configuration configuration, String prefix) throws ConfigurationException {

		super.checkConfiguration(configuration, prefix);

		String caCertificatePassword = prefix + "." + "ca_certificate_password";
		if (StringUtils.isBlank(caCertificatePassword)) {

			throw new ConfigurationException("The message sender's CA certificate password <" + prefix + "." + "ca_certificate_password"
					+ "> hasn't been defined");

		}

		// A missing or blank certificate filename fails here before any file check.
		String certificateFilename = configuration.getString(prefix + "." + "certificate_filename");
		if (StringUtils.isBlank(certificateFilename)) {

			throw new ConfigurationException("The message sender's certificate filename (property <" + prefix + "." + "certificate_filename" + ">) hasn't been defined");

		}

		String certificateDirectory = SSLConfiguration.certificatesDirectory;
		if (StringUtils.isBlank(certificateDirectory)) {
			
			certificateDirectory = configuration.getString("session.work_directory");			
			
		}

		// The file is resolved with File(dir, name), while handleConfiguration joins the same
		// parts with the separator.
		File certificateFile = new File(certificateDirectory, certificateFilename);
		if (!certificateFile.exists()) {

			throw new ConfigurationException("The file <" + certificateFile.getAbsolutePath() + "> (Certificate file) doesn't exist (cf property <" + prefix + "."
					+ "certificate_filename" + ">)");

		}

		if (!certificateFile.isFile()) {

			throw new ConfigurationException("The file <" + certificateFile.getAbsolutePath() + "> (Certificate file) isn't a file (cf property <" + prefix + "."
					+ "certificate_filename" + ">)");

		}

		if (!certificateFile.canRead()) {

			throw new ConfigurationException("The file <" + certificateFile.getAbsolutePath() + "> (Certificate file) can't be read (cf property <" + prefix + "."
					+ "certificate_filename" + ">)");

		}

		String certificatePassword = prefix + "." + "certificate_password";
		if (StringUtils.isBlank(certificatePassword)) {

			throw new ConfigurationException("The message sender's certificate password <" + prefix + "." + "certificate_password"
					+ "> hasn't been defined");

		}

		String keyManagementAlgorithm = prefix + "." + "key_management_algorithm";
		if (StringUtils.isBlank(keyManagementAlgorithm)) {

			throw new ConfigurationException("The message sender's key management algorithm certificate <" + prefix + "." + "key_management_algorithm"
					+ "> hasn't been defined");

		}

	}

}
