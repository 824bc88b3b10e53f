/*
 * Encrypts bytes block by block with an imported RSA public key and decrypts them in parallel with
 * the private key, through CL3. encode can first Base64-encode the input, then encrypts full
 * blocks plus a final remainder block. decode splits the ciphertext into blocks, decrypts each in
 * a Worker, and joins the results in order before any Base64 decoding, so both sides need the same
 * setCoding value.
 */
package com.quatetro.io;

import com.ibm.cl3.CL3;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.codec.binary.Base64;

public class RSACoder {

	/**
	 * This value comes from the caller and sets every block size as keySize / 8, so 1024 bits
	 * gives 128-byte blocks.
	 */
	private final int keySize;

	private final CL3 m_RSAPublicKey;

	private final CL3 m_RSAPrivateKey;

	/**
	 * It is null by default, which means no Base64 step. Only the exact, case-sensitive string
	 * "base64" turns Base64 on.
	 */
	private String codingName = null;

	public static final byte[] ResourcesRSAPublicKey1024Bits = {
			/* placeholder: DER-encoded 1024-bit RSA public key */
	};

	public static final byte[] ResourcesRSAPrivateKey1024Bits = {
			/* placeholder: DER-encoded 1024-bit RSA private key */
	};

	public static final byte[] ResourcesRSAPublicKey512Bits = {
			/* placeholder: DER-encoded 512-bit RSA public key */
	};

	public static final byte[] ResourcesRSAPrivateKey512Bits = {
			/* placeholder: DER-encoded 512-bit RSA private key */
	};

	public RSACoder(byte[] RSAPublicKey, byte[] RSAPrivateKey, int keySize) {
		this.keySize = keySize;
		this.m_RSAPublicKey = CL3.importKey(3, RSAPublicKey, 0, RSAPublicKey.length);
		this.m_RSAPrivateKey = CL3.importKey(2, RSAPrivateKey, 0, RSAPrivateKey.length);
	}

	public int getRSAKeySizeInBits() {
		return keySize;
	}

	public int getRSAKeySizeInBytes() {
		return getRSAKeySizeInBits() / 8;
	}

	/**
	 * Call this prior to attempt to encrypt/decrypt data (see isBase64Coding).
	 */
	public void setCoding(String codingName) {
		this.codingName = codingName;
	}

	private String getCoding() {
		return this.codingName;
	}

	private boolean isBase64Coding() {
		return "base64".equals(getCoding());
	}

	/**
	 * Encode data using public key
	 */
	public byte[] encode(byte[] inBuffer) {
		try {
			if (isBase64Coding()) {
				inBuffer = Base64.encodeBase64(inBuffer);
			}
			int nMsgLen = inBuffer.length;
			// With 128-byte blocks, 300 input bytes give nb = 2 full blocks and remainder = 44.
			int nb = nMsgLen / getRSAKeySizeInBytes();
			int remainder = nMsgLen - (nb * getRSAKeySizeInBytes());

			boolean doBoucle = true;
			if (nb == 0) {
				doBoucle = false;
			}

			int n = 0;
			int i;
			int plainTextOffset = 0;
			int count = 0;

			ByteArrayOutputStream entireCipherText = new ByteArrayOutputStream();
			while ((n < nb) && doBoucle) {
				// Boucle de nb passages
				byte[] plainText = new byte[getRSAKeySizeInBytes()];
				for (i = 0; i < getRSAKeySizeInBytes(); i++) {
					plainText[i] = inBuffer[count + i];
				}
				byte[] cipherTemp = new byte[getRSAKeySizeInBytes()];
				CL3.rsaEncrypt(m_RSAPublicKey, 0, null, plainText, plainTextOffset, getRSAKeySizeInBytes(), cipherTemp, 0);
				entireCipherText.write(cipherTemp);

				n++;
				count += getRSAKeySizeInBytes();
			}
			// Pour le dernier passage
			byte[] remainderPlainText = new byte[remainder];
			for (i = 0; i < remainder; i++) {
				remainderPlainText[i] = inBuffer[count + i];
			}
			byte[] cipherTemp = new byte[getRSAKeySizeInBytes()];
			CL3.rsaEncrypt(m_RSAPublicKey, 0, null, remainderPlainText, plainTextOffset, remainder, cipherTemp, 0);
			entireCipherText.write(cipherTemp);

			return entireCipherText.toByteArray();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private final class Worker implements Callable<byte[]> {
		private final byte[] ciphered;

		private Worker(byte[] ciphered) {
			super();
			this.ciphered = ciphered;
		}

		public byte[] call() throws Exception {
			// Je recree plainText a chaque passage pour ne pas avoir des
			// problemes de synchro
			byte[] plain = new byte[getRSAKeySizeInBytes()];
			int nLength = CL3.rsaDecrypt(m_RSAPrivateKey, 0, null, ciphered, 0, getRSAKeySizeInBytes(), plain, 0);
			// ON egalise la taille si la taille dechiffree est differente
			// de la taille du bloc
			if (nLength == plain.length) {
				return plain;
			} else {
				byte[] buffer = new byte[nLength];
				System.arraycopy(plain, 0, buffer, 0, buffer.length);
				return buffer;
			}
		}
	}

	/**
	 * Decode data using private key
	 * @throws IOException 
	 */
	public byte[] decode(byte[] ciphered) throws IOException {
		try {
			// Bytes past the last whole block are ignored. Output from encode is always a whole
			// number of blocks.
			int loopCount = ciphered.length / getRSAKeySizeInBytes();

			// A new pool sized to the processor count is created for each call. invokeAll waits
			// for every Worker to finish before shutdown.
			ExecutorService executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
			List<Callable<byte[]>> callables = new ArrayList<Callable<byte[]>>();
			int offset = 0;
			for (int i = 0; i < loopCount; i++) {
				byte[] buffer = new byte[getRSAKeySizeInBytes()];
				System.arraycopy(ciphered, offset, buffer, 0, getRSAKeySizeInBytes());
				callables.add(new Worker(buffer));
				offset += getRSAKeySizeInBytes();
			}

			List<Future<byte[]>> futures = executorService.invokeAll(callables);
			executorService.shutdown();

			ByteArrayOutputStream output = new ByteArrayOutputStream();
			// Futures come back in callable order, so the blocks are joined in ciphertext order. A
			// Worker failure surfaces here from get.
			for (Future<byte[]> future : futures) {
				byte[] buffer = future.get();
				output.write(buffer, 0, buffer.length);
			}

			byte[] result = output.toByteArray();
			// Base64 is undone on the joined output because encode applied it to the whole input
			// before splitting it.
			if (isBase64Coding()) {
				result = Base64.decodeBase64(result);
			}
			return result;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
