/*
 * Sends one request message to the OpenHR server per connection and reads back its typed result,
 * over a socket made by a factory that the subclass supplies. configure must run first: it
 * validates the settings, loads them into fields, then asks the subclass for the socket factory,
 * which can read those fields through the getters. Each public sendMessage call opens a fresh
 * socket, layers optional block compression, character encoding and block framing over it, writes
 * the message, reads the result and closes everything. Whether compression is used is probed once,
 * by sending a compression-settings request, and cached for the life of the instance.
 */
package com.quatetro.openhr.socket;

import com.quatetro.commons.io.CompressedBlockInputStream;
import com.quatetro.commons.io.CompressedBlockOutputStream;
import com.quatetro.io.SocketBlockReader;
import com.quatetro.io.SocketBlockWriter;
import com.quatetro.logging.Log;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.configuration.ConfigurationKeys;
import com.quatetro.openhr.exception.MessageException;
import com.quatetro.openhr.msg.HRMessage;
import com.quatetro.openhr.msg.HRMsgGetCompressionSettings;
import com.quatetro.openhr.msg.HRResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.ConnectException;
import java.net.Socket;
import java.security.GeneralSecurityException;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

public abstract class AbstractMessageSender implements IMessageSender
{
	protected static final Log	logger						= OPHRCLogger.comDesc;

	private int									blockSize;
	private String							encoding;
	private int									port;
	private String							server;
	/**
	 * Read timeout in milliseconds; handleConfiguration converts the configured seconds, while
	 * setTimeout stores its argument unchanged.
	 */
	private int									timeOut;
	private ISocketFactory			socketFactory;

	/**
	 * Null until the first probe in isCompressionEnabled, then its cached outcome, so the probe
	 * runs at most once per instance; configure does not reset it.
	 */
	private Boolean							compressionEnabled	= null;

	protected void handleConfiguration(Configuration config, String prefix) throws ConfigurationException
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("Handling configuration with prefix <" + prefix + "> ...");
		}
		// Server, block size, encoding and timeout come from fixed openhr_server keys shared by
		// all senders; only the port is read under this sender's prefix.
		server = config.getString("openhr_server.server");
		blockSize = config.getInt("openhr_server.block_size", ConfigurationKeys.DEFAULT_OPENHR_SERVER_BLOCK_SIZE);
		encoding = config.getString("openhr_server.encoding", "UTF-8");
		// The configured timeout is in seconds: for example 30 becomes 30000 ms, the unit
		// Socket.setSoTimeout expects.
		timeOut = 1000 * config.getInt("openhr_server.timeout", ConfigurationKeys.DEFAULT_OPENHR_SERVER_TIMEOUT);
		// The default of 0 is never reached through configure, because checkConfiguration has
		// already thrown if the prefixed port key is blank.
		port = config.getInt(prefix + "." + "port", 0);
	}

	protected void checkConfiguration(Configuration config, String prefix) throws ConfigurationException
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("Checking configuration with prefix <" + prefix + "> ...");
		}
		// Required keys are checked as strings, so a key that is present but blank also fails.
		if (StringUtils.isBlank(config.getString("openhr_server.server")))
		{
			throw new ConfigurationException("The remote OpenHR server (property <openhr_server.server>) hasn't been defined");
		}
		if (StringUtils.isBlank(config.getString(prefix + "." + "port")))
		{ throw new ConfigurationException("The message sender port (property <" + prefix + "." + "port"
																			 + ">) hasn't been defined"); }
	}

	protected abstract ISocketFactory createSocketFactory();

	public final void configure(Configuration config, String prefix) throws ConfigurationException
	{
		// Order matters: validation before loading, and loading before createSocketFactory, since
		// subclass factories copy server, port, timeout and their own settings from fields that
		// handleConfiguration fills.
		checkConfiguration(config, prefix);
		handleConfiguration(config, prefix);
		if (logger.isDebugEnabled())
		{
			logger.debug("Creating socket factory for message sender <" + prefix + "> ...");
		}
		socketFactory = createSocketFactory();
	}

	protected int getBlockSize()
	{
		return blockSize;
	}

	protected String getEncoding()
	{
		return encoding;
	}

	protected int getPort()
	{
		return port;
	}

	protected String getServer()
	{
		return server;
	}

	public int getTimeout()
	{
		return timeOut;
	}

	public void setTimeout(int fTimeout)
	{
		timeOut = fTimeout;
	}

	/**
	 * Test whether compression is enabled and cache result.
	 */
	private synchronized boolean isCompressionEnabled()
	{
		if (compressionEnabled != null)
		{ return compressionEnabled; }

		// Compression is considered supported if the getCompressionSettings
		// message succeeds
		if (logger.isDebugEnabled())
		{
			logger.debug("Testing whether remote server supports compression ...");
		}
		try
		{
			// The probe runs with compression on and the 5 s check timeout, so a reply that
			// doesn't arrive within 5 s ends the probe.
			sendMessage(new HRMsgGetCompressionSettings(), true, true);
			if (logger.isDebugEnabled())
			{
				logger.debug("Remote server supports compression");
			}
			compressionEnabled = Boolean.TRUE;
		}
		catch (Exception e)
		{
			if (logger.isDebugEnabled())
			{
				logger.debug("Remote server doesn't support compression");
			}
			compressionEnabled = Boolean.FALSE;
		}
		return compressionEnabled.booleanValue();
	}

	public final HRResult sendMessage(HRMessage hrMessage) throws IOException, MessageException
	{
		// The first call on an instance triggers the compression probe, which itself goes through
		// the private overload below.
		return sendMessage(hrMessage, isCompressionEnabled(), false);
	}

	/**
	 * Runs one request/response exchange on a new socket; checkSocket shortens the read timeout to
	 * 5000 ms for probes.
	 */
	private final HRResult sendMessage(HRMessage hrMessage, boolean compressionEnabled, boolean checkSocket)
			throws IOException, MessageException
	{
		Socket fSocket = null;
		InputStream socketInputStream = null;
		CompressedBlockInputStream socketCompressedInputStream = null;
		Reader socketReader = null;
		SocketBlockReader blocksReader = null;
		OutputStream socketOutputStream = null;
		CompressedBlockOutputStream socketCompressedOutputStream = null;
		Writer socketWriter = null;
		SocketBlockWriter blockWriter = null;
		try
		{
			// Connexion au serveur OpenHR
			fSocket = socketFactory.createSocket();
			if (checkSocket)
			{
				// Replaces the read timeout the factory set, so the probe waits at most 5 s for
				// each read.
				fSocket.setSoTimeout(5000);
			}
			// Obtention des flux pour la connexion au serveur
			socketInputStream = fSocket.getInputStream();
			socketOutputStream = fSocket.getOutputStream();

			// Both directions switch together: when enabled, the request is compressed and the
			// reply is decompressed.
			if (compressionEnabled)
			{
				socketCompressedInputStream = new CompressedBlockInputStream(socketInputStream);
				// 4K buffer
				socketCompressedOutputStream = new CompressedBlockOutputStream(socketOutputStream, 4096);
				// create the character streams for the reader and writer
				// as text-based views of the compressed streams
				if (!StringUtils.isBlank(encoding))
					socketWriter = new OutputStreamWriter(socketCompressedOutputStream, encoding);
				else
					socketWriter = new OutputStreamWriter(socketCompressedOutputStream);
				// As with the writer above, a blank encoding (for example an empty configured
				// value, which getString returns instead of the UTF-8 default) falls back to the
				// platform default charset.
				if (!StringUtils.isBlank(encoding))
					socketReader = new InputStreamReader(socketCompressedInputStream, encoding);
				else
					socketReader = new InputStreamReader(socketCompressedInputStream);
			}
			else
			{
				// create the character streams for the reader and writer
				if (!StringUtils.isBlank(encoding))
					socketWriter = new OutputStreamWriter(socketOutputStream, encoding);
				else
					socketWriter = new OutputStreamWriter(socketOutputStream);
				if (!StringUtils.isBlank(encoding))
					socketReader = new InputStreamReader(socketInputStream, encoding);
				else
					socketReader = new InputStreamReader(socketInputStream);
			}
			// Block framing sits above the character streams, so it works on text whether or not
			// compression is on.
			blocksReader = new SocketBlockReader(socketReader);
			blockWriter = new SocketBlockWriter(blockSize, socketWriter);
			if (logger.isDebugEnabled())
			{
				logger.debug("Sending message to server ...");
			}
			// Ecriture du message sur le serveur, c'est-à-dire démarrage du
			// traitement.
			hrMessage.write(blockWriter);
			// Closing the block writer before reading the reply ends the request; closing it again
			// in the finally block is harmless because closeQuietly swallows errors.
			blockWriter.close();
			// Lecture de la réponse du serveur

			HRResult result = hrMessage.createResult();
			if (hrMessage.getSession() != null)
			{
				result.setSession(hrMessage.getSession());
			}
			if (hrMessage.getConversation() != null)
			{
				result.setConversation(hrMessage.getConversation());
			}
			result.read(blocksReader, hrMessage);
			return result;
		}
		catch (ConnectException ce)
		{
			// Only connection refusals are logged, as message 3001 with server and port; other
			// IOExceptions propagate unlogged.
			logger.error("3001", new Object[] { getServer(), Integer.toString(getPort()) });
			throw ce;
		}
		catch (GeneralSecurityException e)
		{
			// Security failures from building the SSL context inside a factory's createSocket
			// surface here wrapped as a MessageException.
			throw new MessageException("Error when creating socket", e);
		}
		finally
		{
			// clean up
			IOUtils.closeQuietly(blocksReader);
			IOUtils.closeQuietly(socketReader);
			IOUtils.closeQuietly(socketCompressedInputStream);
			IOUtils.closeQuietly(socketInputStream);
			IOUtils.closeQuietly(blockWriter);
			IOUtils.closeQuietly(socketWriter);
			IOUtils.closeQuietly(socketCompressedOutputStream);
			IOUtils.closeQuietly(socketOutputStream);
			if (fSocket != null)
			{
				// Socket close errors are ignored so they never hide the result or the original
				// exception.
				try
				{
					fSocket.close();
				}
				catch (IOException ioe)
				{
					// ignore
				}
			}
		}
	}
}
