/*
 * Configures and builds SSL socket connections for a message sender, on top of the plain socket
 * sender it extends. checkConfiguration rejects a CA certificate that is missing, is not a file,
 * or cannot be read. handleConfiguration reads the CA settings into fields. createSocketFactory
 * then copies those fields, together with the inherited server, port and timeout, into a new
 * SSL1SocketFactory. The certificate directory is SSLConfiguration.certificatesDirectory when set,
 * otherwise the session.work_directory property, and both configuration methods resolve it the
 * same way.
 */
package com.quatetro.openhr.socket;

import java.io.File;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.lang.StringUtils;

public class SSLSocketMessageSender extends SocketMessageSender
{
    
    /**
     * Full path, made of the certificate directory plus the configured file name; only
     * handleConfiguration sets it.
     */
    private String caCertificateFilename;
    
    private String caCertificatePassword;
    
    private String caKeyManagementAlgorithm;
    
    /**
     * Protocol name handed to the socket factory; it defaults to TLSv1 when the property is
     * absent.
     */
    private String securityProtocol;
    
    protected void handleConfiguration(Configuration configuration, String prefix) throws ConfigurationException
    {
        super.handleConfiguration(configuration,prefix);
        
        String certificateDirectory = SSLConfiguration.certificatesDirectory;
        if (StringUtils.isBlank(certificateDirectory))
        {
            certificateDirectory = configuration.getString("session.work_directory");
        }

        // Joined with File.separator, so a directory /w and the name ca.jks give the path
        // /w/ca.jks.
        this.caCertificateFilename = certificateDirectory + File.separator +
            configuration.getString(prefix + "."+"ca_certificate_filename");
        // Only logs here; checkConfiguration is where an unreadable file raises an exception.
        if (!new File(this.caCertificateFilename).canRead())
        {
            logger.error("3301",new Object[]{this.caCertificateFilename});
        }
        this.caCertificatePassword = configuration.getString(prefix + "."+"ca_certificate_password");
        this.caKeyManagementAlgorithm = configuration.getString(prefix + "." + 
            "ca_key_management_algorithm");
        this.securityProtocol = configuration.getString(prefix + "." + 
            "security_protocol","TLSv1");
    }
    
    protected ISocketFactory createSocketFactory()
    {
        // A new factory on each call, carrying the values stored by handleConfiguration; those
        // fields are still null if that method has not run.
        SSL1SocketFactory result = new SSL1SocketFactory();
        
        result.setCaCertificateFilename(this.caCertificateFilename);
        result.setCaCertificatePassword(this.caCertificatePassword);
        result.setCaKeyManagementAlgorithm(this.caKeyManagementAlgorithm);
        result.setPort(this.getPort());
        result.setServer(this.getServer());
        result.setTimeOut(this.getTimeout());
        result.setSecurityProtocol(this.securityProtocol);
        
        return result;
    }
    
    protected String getCaCertificateFilename()
    {
        return this.caCertificateFilename;
    }
    
    protected void checkConfiguration(Configuration configuration, String prefix) 
        throws ConfigurationException
    {
        super.checkConfiguration(configuration,prefix);
        
        String filename = configuration.getString(prefix + "." + "ca_certificate_filename");
        
        // Blank covers null, empty and whitespace-only names.
        if (StringUtils.isBlank(filename))
        {
            throw new ConfigurationException("The message sender's CA certificate filename "+
                "(property <"+prefix + "." + "ca_certificate_filename"+">) hasn't been defined");
        }

        String certificateDirectory = SSLConfiguration.certificatesDirectory;
        if (StringUtils.isBlank(certificateDirectory))
        {
            certificateDirectory = configuration.getString("session.work_directory");
        }
        
        // If the directory resolves to null, java.io.File treats the file name alone as the path.
        File caCertificateFile = new File(certificateDirectory,filename);

        // The checks run from most to least basic, so the message names the first condition that
        // fails.
        if (! caCertificateFile.exists())
        {
            throw new ConfigurationException("The file <"+caCertificateFile.getAbsolutePath()+
                "> (CA certificate file) doesn't exist (cf property <"+prefix+"."+
                "ca_certificate_filename"+">)");
        }
        if (! caCertificateFile.isFile())
        {
            throw new ConfigurationException("The file <"+caCertificateFile.getAbsolutePath()+
                "> (CA certificate file) isn't a file (cf property <"+prefix+"."+
                "ca_certificate_filename"+">)");
        }
        if (!caCertificateFile.canRead())
        {
            throw new ConfigurationException("The file <"+caCertificateFile.getAbsolutePath()+
                "> (CA certificate file) can't be read (cf property <"+prefix+"."+
                "ca_certificate_filename"+">)");
        }
        
    }
    
    public String getCaCertificatePassword()
    {
        return caCertificatePassword;
    }

    public String getCaKeyManagementAlgorithm()
    {
        return caKeyManagementAlgorithm;
    }

    public String getSecurityProtocol()
    {
        return securityProtocol;
    }

}
