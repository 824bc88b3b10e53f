package com.quatetro.io;

import com.quatetro.hrkernel.KERNLLogger;

import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * Sert de filtre sur un inputstream pour décoder un flux en base64 et conserver
 * l'entête spécifique de ce flux
 * 
 */
public class CoderBase64InputStream extends InputStream
{

    /**
     * Constructeur de la classe.
     * 
     * @param input
     *            le flux d'entrée
     */
    public CoderBase64InputStream(InputStream input) throws CoderException, IOException
    {
        m_oUncodedInputStream = input;
        // The header and length are consumed from the raw stream before decoding starts, so the
        // Base64 decoder only sees the payload.
        if( ! readHeader() )
        {
            throw new CoderException("Error while reading header");
        }

        if( ! readLength() )
        {
            throw new CoderException("Error while reading length");
        }
        m_oInputStream = new Base64InputStream(input);
    }

    /**
     * Lecture de l'entête du flux spécifique au codage. Dans le cas étudié ce
     * flux pourrait ne contenir aucune information.
     * 
     * @return true si l'entête a été lue entièrement
     * @throws IOException
     */
    protected boolean readHeader() throws IOException
    {
        return readHeader(m_oUncodedInputStream);
    }

    /**
     * Lecture de l'entête du flux spécifique au codage. Dans le cas étudié ce
     * flux pourrait ne contenir aucune information.
     * 
     * @param _sr
     *            le stream reader contenant toutes les données
     * @return true si l'entête a été lue entièrement
     * @throws IOException
     */
    protected static boolean readHeader(InputStream _sr) throws IOException
    {
        // The header begins with a field count as 4 ASCII decimal digits, then each field as
        // 4-digit length and that many bytes.
        byte len[] = new byte[4];
        // A single read may return fewer bytes than asked; a short read is treated as a failed
        // header.
        int n = _sr.read(len, 0, len.length);
        if( n < len.length )
        {
            return false;
        }
        // Non-digit text makes parseInt throw NumberFormatException, not return false.
        int iLen = Integer.parseInt(new String(len));
        for( int i = 0 ; i < iLen ; i++ )
        {
            n = _sr.read(len, 0, len.length);
            if( n < len.length )
            {
                return false;
            }
            int iSubLen = Integer.parseInt(new String(len));
            byte content[] = new byte[iSubLen];
            n = _sr.read(content, 0, iSubLen);
            if( n < iSubLen )
            {
                return false;
            }
            KERNLLogger.main.debug(new String(content));
        }
        return true;
    }

    /**
     * Lecture de la longueur des données du flux.
     * 
     * @return true si la longueur a été lue
     * @throws IOException
     */
    protected boolean readLength() throws IOException
    {
        return readLength(m_oUncodedInputStream);
    }

    /**
     * Lecture de la longueur des données du flux.
     * 
     * @param _sr
     *            le stream reader en entrée
     * @return true si la longueur a été lue
     * @throws IOException
     */
    protected static boolean readLength(InputStream _sr) throws IOException
    {
        byte c[] = new byte[8];
        int n = _sr.read(c, 0, c.length);
        if( n < c.length )
        {
            return false;
        }
        // The payload length is 8 hexadecimal digits; it is only logged, not used to bound
        // decoding.
        int i = Integer.parseInt(new String(c), 16);
        KERNLLogger.main.debug("Length : " + i);
        return true;
    }

    /**
     * @see java.io.InputStream#read()
     */
    public int read() throws IOException
    {
        return m_oInputStream.read();
    }

    private InputStream m_oUncodedInputStream;

    private Base64InputStream m_oInputStream;

}
