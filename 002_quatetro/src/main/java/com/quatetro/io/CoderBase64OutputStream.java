package com.quatetro.io;

import com.quatetro.util.TPrintf;
import com.quatetro.util.TString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CoderBase64OutputStream extends OutputStream
{
	/**
	 * Constructeur de la classe
	 * 
	 * @param output
	 *            le flux de sortie
	 */
	public CoderBase64OutputStream(OutputStream output)
	{
		// The header is built from the field defaults before output is known; it is written only
		// at close.
		writeHeader();
		m_oWriter = output;
	}

	/**
	 * Construction de l'entête du flux spécifique au codage. Dans le cas étudié ce
	 * flux pourrait ne contenir aucune information.
	 * 
	 * @return true
	 */
	private boolean writeHeader()
	{

		int nFieldNum = 0;
		String sBuffer = "";

		if (m_sVersion != null && m_sVersion.length() > 0)
		{
			sBuffer += writeField("Coder-Version", m_sVersion);
			nFieldNum += 1;
		}

		if (m_sType != null && m_sType.length() > 0)
		{
			sBuffer += writeField("Content-Type", m_sType);
			nFieldNum += 1;
		}

		if (m_sEncoding != null && m_sEncoding.length() > 0)
		{
			sBuffer += writeField("Content-Transfer-Encoding", m_sEncoding);
			nFieldNum += 1;
		}

		if (m_sDescription != null && m_sDescription.length() > 0)
		{
			sBuffer += writeField("Content-Description", m_sDescription);
			nFieldNum += 1;
		}

        // The field count prefix has 4 digits, e.g. three non-empty fields give 0003.
        String sFieldNum = TPrintf.format("%04d", new Integer( nFieldNum ) );
		m_sHeaderBuffer = sFieldNum + sBuffer;
		return true;
	}

	/**
	 * Ecriture d'un champ du flux spécifique au codage.
	 * 
	 * @param _sFieldName le nom du champ.
	 * @param _sFieldValue la valeur du champ.
	 * @return le contenu formaté du champ: longueur sur 4 chiffres + contenu,
	 *            par exemple <code>0024Content-Type: text/plain</code>;
	 *            la longueur compte le nom du champ, le ': ' et la valeur
	 */
	private String writeField(String _sFieldName, String _sFieldValue)
	{
		// nom du champ + ': ' + valeur du champ
        String sField = TString.format("%1: %2", _sFieldName, _sFieldValue);
		// longueur en octets sur 4 chiffres
        String sLength = TPrintf.format("%04d", new Integer( sField.getBytes().length ) );
		return (new String(sLength + sField));
	}

	/**
	 * @see java.io.OutputStream#write(int)
	 */
	public void write(int n) throws IOException
	{
		// All bytes are buffered in memory; nothing reaches the output before close.
		m_oFakeOutputStream.write(n);
	}

	/**
	 * Fermeture du flux
	 */
	public void close() throws IOException
	{

		m_oFakeOutputStream.flush();
		m_oFakeOutputStream.close();

		ByteArrayOutputStream oWriterTmp = new ByteArrayOutputStream();
		Base64OutputStream oBase64 = new Base64OutputStream(oWriterTmp);
		oBase64.write(
			m_oFakeOutputStream.toByteArray(),
			0,
			m_oFakeOutputStream.toByteArray().length);
		oBase64.close();
		oWriterTmp.close();

		// Order on output is header, 8-digit hex length of the encoded data, then the Base64 data,
		// matching what CoderBase64InputStream reads.
		m_oWriter.write(m_sHeaderBuffer.getBytes());
		byte[] s = oWriterTmp.toByteArray();
		// Length of encoded bytes in uppercase hex, e.g. 300 bytes gives 0000012C.
		m_oWriter.write(TPrintf.format("%08X", new Integer( s.length ) ).getBytes());
		m_oWriter.write(s);

	}

	private String m_sHeaderBuffer = "";
	private String m_sVersion = "1.0";
	private String m_sType = "unknown";
	private String m_sEncoding = "base64";
	/**
	 * A null description is skipped, so by default only three fields are counted.
	 */
	private String m_sDescription = null;

	private OutputStream m_oWriter = null;

	private ByteArrayOutputStream m_oFakeOutputStream =
		new ByteArrayOutputStream();

}
