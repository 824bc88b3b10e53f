/*
 * Configures a message sender that authenticates with a client certificate over SSL, on top of the
 * CA and protocol settings handled by its parent. Because the base configure checks first and then
 * loads, checkConfiguration can reject a missing or unreadable certificate file before
 * handleConfiguration builds its path. createSocketFactory then copies the inherited server, port,
 * timeout and CA settings, together with this class's client certificate settings, into a new
 * SSL2SocketFactory.
 */
package com.quatetro.openhr.socket;

import java.io.File;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.lang.StringUtils;

public class SSL2SocketMessageSender extends SSLSocketMessageSender
{
	/**
	 * Passed through unchanged; null lets the factory use the default key manager algorithm.
	 */
	private String	keyManagementAlgorithm	= null;
	private String	certificatePassword			= null;
	private String	certificateFilename			= null;

	protected void handleConfiguration(Configuration config, String prefix) throws ConfigurationException
	{
		super.handleConfiguration(config, prefix);
		// A non-blank global certificates directory wins; otherwise the session work directory is
		// used, the same lookup as in checkConfiguration.
		String sCertsDir = SSLConfiguration.certificatesDirectory;
		if (StringUtils.isBlank(sCertsDir))
		{
			sCertsDir = config.getString("session.work_directory");
		}
		// For example, directory /opt/certs and certificate_filename client.jks give
		// /opt/certs/client.jks.
		certificateFilename = sCertsDir + File.separator
													+ config.getString(prefix + "." + "certificate_filename");
		certificatePassword = config.getString(prefix + "." + "certificate_password");
		keyManagementAlgorithm = config.getString(prefix + "." + "key_management_algorithm");
		// Only logged here, with code 3302, not thrown; checkConfiguration has already tested the
		// file.
		if (!new File(certificateFilename).canRead())
		{
			logger.error("3302", new Object[] { certificateFilename });
		}
	}

	protected ISocketFactory createSocketFactory()
	{
		SSL2SocketFactory fSocketFactory = new SSL2SocketFactory();
		fSocketFactory.setCaCertificateFilename(getCaCertificateFilename());
		fSocketFactory.setCaCertificatePassword(getCaCertificatePassword());
		fSocketFactory.setPort(getPort());
		fSocketFactory.setServer(getServer());
		// The timeout is passed on in milliseconds, as converted by the base configuration.
		fSocketFactory.setTimeOut(getTimeout());
		fSocketFactory.setSecurityProtocol(getSecurityProtocol());
		fSocketFactory.setCertificateFilename(certificateFilename);
		fSocketFactory.setCertificatePassword(certificatePassword);
		fSocketFactory.setKeyManagementAlgorithm(keyManagementAlgorithm);

		return fSocketFactory;
	}

	protected void checkConfiguration(Configuration config, String prefix) throws ConfigurationException
	{
		// Parent checks run first, so the base keys are validated before the certificate file.
		super.checkConfiguration(config, prefix);
		if (StringUtils.isBlank(prefix + "." + "ca_certificate_password"))
		{
			throw new ConfigurationException("The message sender's CA certificate password <" + prefix + "."
																			 + "ca_certificate_password" + "> hasn't been defined");
		}
		// The certificate file name is required and is resolved against the same directory lookup
		// used when loading.
		String sCertificateFilename = config.getString(prefix + "." + "certificate_filename");
		if (StringUtils.isBlank(sCertificateFilename))
		{ throw new ConfigurationException("The message sender's certificate filename (property <" + prefix + "."
																			 + "certificate_filename" + ">) hasn't been defined"); }
		String sCertsDir = SSLConfiguration.certificatesDirectory;
		if (StringUtils.isBlank(sCertsDir))
		{
			sCertsDir = config.getString("session.work_directory");
		}
		File fileCertificateFilename = new File(sCertsDir, sCertificateFilename);
		// The checks run in the order exists, isFile, canRead, so the message names the first
		// condition that fails; for example a path naming a directory fails isFile.
		if (!fileCertificateFilename.exists())
		{ throw new ConfigurationException("The file <" + fileCertificateFilename.getAbsolutePath()
																			 + "> (Certificate file) doesn't exist (cf property <" + prefix + "."
																			 + "certificate_filename" + ">)"); }
		if (!fileCertificateFilename.isFile())
		{ throw new ConfigurationException("The file <" + fileCertificateFilename.getAbsolutePath()
																			 + "> (Certificate file) isn't a file (cf property <" + prefix + "."
																			 + "certificate_filename" + ">)"); }
		if (!fileCertificateFilename.canRead())
		{ throw new ConfigurationException("The file <" + fileCertificateFilename.getAbsolutePath()
																			 + "> (Certificate file) can't be read (cf property <" + prefix + "."
																			 + "certificate_filename" + ">)"); }
		if (StringUtils.isBlank(prefix + "." + "certificate_password"))
		{
			throw new ConfigurationException("The message sender's certificate password <" + prefix + "."
																			 + "certificate_password" + "> hasn't been defined");
		}
		if (StringUtils.isBlank(prefix + "." + "key_management_algorithm"))
		{
			throw new ConfigurationException("The message sender's key management algorithm certificate <" + prefix + "."
																			 + "key_management_algorithm" + "> hasn't been defined");
		}
	}
}
