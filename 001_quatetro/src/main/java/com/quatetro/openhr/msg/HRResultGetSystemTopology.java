/*
 * Reads the system topology reply and keeps its encoded payload. doRead checks that the reply
 * carries exactly one object of type "SI" named "HRS". Decoding is deferred: getSerializedTopology
 * decodes the string with GCodeDecoder and caches the bytes, and getSystemTopologyDescription
 * parses those bytes as XML and caches the DOM. Both getters are synchronized so concurrent first
 * calls build each cached value once. Both need doRead to have filled encodedTopology.
 */
package com.quatetro.openhr.msg;

import com.quatetro.io.GCodeDecoder;
import com.quatetro.io.GCoderException;
import com.quatetro.io.RSACoder;
import com.quatetro.openhr.exception.ResultException;
import com.quatetro.util.TString;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

// ---------------------------------------------------------------------------
public class HRResultGetSystemTopology extends HRResult
{
	private static final long serialVersionUID = 4889027286627455183L;
	/**
	 * Variable-length text read last by doRead; it is the sole input to decoding.
	 */
	private String encodedTopology;
	/**
	 * Decoded lazily from encodedTopology and null until the first successful
	 * getSerializedTopology call.
	 */
	private byte[] serializedTopology;
	/**
	 * Parsed lazily and null until the first successful getSystemTopologyDescription call.
	 */
	private Document topologyDescription;

	// ---------------------------------------------------------------------------

	@Override
	protected void doRead(HRMessage message) throws IOException
	{
		checkCode(MessageDescription.R_GET_SYSTEM_TOPOLOGY.getCode());

		getTS(); // Horodatage non utilise
		// Each of the three checks throws ResultException quoting the value received, which stops
		// the read before the payload.
		String type = getString(2);
		if (!"SI".equals(type))
			throw new ResultException("The returned object type <" + type + " > isn't the one expected (SI)");

		int count = getUInt(4);
		if (count != 1)
			throw new ResultException("The returned object count <" + Integer.toString(count) + " > isn't the one expected (1)");

		String name = getString(8);
		if (!"HRS".equals(name))
			throw new ResultException("The returned object name <" + name + " > isn't the one expected (HRS)");

		// Retourner une valeur codee par la facilitie de GCoder
		getChar(); // Type de cryptage
		getString(8); // Signature
		// The two discarded reads before this line keep the reader aligned on the encoded value.
		encodedTopology = getVariableString(8);
	}

	// ---------------------------------------------------------------------------

	public String getEncodedTopology()
	{
		return encodedTopology;
	}

	// ---------------------------------------------------------------------------

	public synchronized byte[] getSerializedTopology() throws GCoderException
	{
		if (serializedTopology == null)
		{
			// If decoding throws GCoderException the cache stays null, so a later call tries
			// again.
			serializedTopology = new GCodeDecoder(encodedTopology, RSACoder.ResourcesRSAPublicKey1024Bits, RSACoder.ResourcesRSAPrivateKey1024Bits).getDecodedBytes();
		}

		return serializedTopology;
	}

	// ---------------------------------------------------------------------------

	public synchronized Document getSystemTopologyDescription() throws Exception
	{
		if (topologyDescription == null)
		{
			// Both getters lock the same object, so calling getSerializedTopology from here is
			// allowed.
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Pas de resolution d'entites externes
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// Calling getSerializedTopology here triggers decoding when it has not run yet; a
			// parse failure propagates and leaves this cache null.
			topologyDescription = factory.newDocumentBuilder().parse(new ByteArrayInputStream(getSerializedTopology()));
		}

		return topologyDescription;
	}

	// ---------------------------------------------------------------------------

	@Override
	public String getDescription()
	{
		// Only the summary line is produced; the topology itself is not rendered.
		return TString.addIndentLine(resume(), 0);
	}

	// ---------------------------------------------------------------------------
	/*
	 * (non-Javadoc)
	 *
	 * @see com.quatetro.openhr.msg.HRResult#getMessageDescription()
	 */
	@Override
	public MessageDescription getMessageDescription()
	{
		return MessageDescription.R_GET_SYSTEM_TOPOLOGY;
	}

	// ---------------------------------------------------------------------------
}
// ___oOo__________________________________________________END HRResultGetSystemTopology
