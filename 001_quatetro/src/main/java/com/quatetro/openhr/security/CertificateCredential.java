package com.quatetro.openhr.security;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * A Certificate credential.
 *
 */
public final class CertificateCredential implements Credential
{

    private static final long serialVersionUID = -602258618969069105L;
    
    /**
     * The binary content of the certificate
     */
    private byte[] bytes;
    
    
    /**
     * Builds a certificate credential from the given bytes array
     * @param bytes the certificate binaries
     */
    public CertificateCredential(byte[] bytes)
    {
        // The array reference is stored as given, so later changes to the caller's array affect
        // this credential.
        this.bytes = bytes;
    }
    
    
    /**
     * Builds an empty certificate credential
     */
    public CertificateCredential()
    {
    }

    /**
     * Builds a certificate credential from given credentials (copy constructor)
     * @param credential the credential to copy
     * @throws IllegalArgumentException if the given credential is <code>null</code>
     */
    public CertificateCredential(CertificateCredential credential)
    {
        if (credential == null)
        {
            throw new IllegalArgumentException("The given credential is null");
        }
        // Only the reference is copied, so both credentials share one byte array.
        this.bytes = credential.bytes;
    }
    
    
    /**
     * Builds a certificate credential from given file
     * @param file the file to convert in byte array
     * @throws IOException if an exception occurs
     * @throws IllegalArgumentException if the given file is <code>null</code>
     */
    public CertificateCredential(File file) throws IOException, IllegalArgumentException
    {
        if (file == null)
        {
            throw new IllegalArgumentException("The given file is null");
        }

        ByteArrayOutputStream outputStream = null;
        FileInputStream fileInputStream = null;
        BufferedInputStream bufferedInputStream = null;

        try
        {
            // The file length is used only as an initial capacity; the cast truncates above
            // Integer.MAX_VALUE.
            outputStream = new ByteArrayOutputStream((int)file.length()); 
            fileInputStream = new FileInputStream(file);
            bufferedInputStream = new BufferedInputStream(fileInputStream); 
            
            IOUtils.copy(bufferedInputStream, outputStream);
            
            this.bytes = outputStream.toByteArray();
        }
        finally
        {
            // Streams are closed quietly in finally, so a close error never hides a read error.
            IOUtils.closeQuietly(bufferedInputStream);
            IOUtils.closeQuietly(fileInputStream);
            IOUtils.closeQuietly(outputStream);
        }
    }
    

    /**
     * Builds a certificate credential from given input stream
     * @param inputStream the input stream use as the source of the certificate data.
     * This stream is closed by this constructor.
     * @throws IOException if an exception occurs
     * @throws IllegalArgumentException if the given input stream is <code>null</code>
     */
    public CertificateCredential(final InputStream inputStream) throws IOException, IllegalArgumentException
    {
        if (inputStream == null)
        {
            throw new IllegalArgumentException("The given input stream is null");
        }

        ByteArrayOutputStream outputStream = null;
        BufferedInputStream bufferedInputStream = null;

        try
        {
            outputStream = new ByteArrayOutputStream(4096); 
            bufferedInputStream = new BufferedInputStream(inputStream); 
            
            IOUtils.copy(bufferedInputStream, outputStream);
            
            this.bytes = outputStream.toByteArray();
        }
        finally
        {
            // Closing the buffered wrapper also closes the caller's stream, as the constructor
            // javadoc states.
            IOUtils.closeQuietly(bufferedInputStream);
            IOUtils.closeQuietly(outputStream);
        }
    }

    
    /**
     * Returns the binary data of the certificate
     * @return the certificate binary data
     */
    public final byte[] getBytes()
    {
        // The internal array is returned as is, so callers can change the credential's content.
        return this.bytes;
    }
    
    
    /**
     * Sets the binary data of the certificate
     * @param bytes the certificate binary data
     */
    public final void setBytes(byte[] bytes)
    {
        this.bytes = bytes;
    }
    

    /**
     * @see java.lang.Object#toString()
     */
    public final String toString() 
    {
        ToStringBuilder builder = new ToStringBuilder(this);
        if (this.bytes != null)
        {
            builder.append("certificate", "[" + Integer.toString(this.bytes.length) + " bytes]");
        }
        else
        {
            builder.append("certificate", "null");
        }
        return builder.toString();
    }
    

    /**
     * @see java.lang.Object#clone()
     */
    public final Object clone() 
    {
        // The copy shares the byte array with the original.
        return this.bytes != null ? new CertificateCredential(this.bytes) : new CertificateCredential();
    }

    
    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public final boolean equals(Object obj) 
    {
        boolean equal = false;
        if (obj instanceof CertificateCredential)
        {
            CertificateCredential credential = (CertificateCredential)obj;
            // Compares by content; two credentials with null bytes are equal.
            equal = Arrays.equals(this.bytes, credential.bytes);
        }
        return equal;
    }

    
    /**
     * @see java.lang.Object#hashCode()
     */
    public final int hashCode() 
    {
        // empty credentials are equal to each other, so they share one hash code
        return this.bytes != null ? ArrayUtils.hashCode(this.bytes) : 0;
    }
    
}
