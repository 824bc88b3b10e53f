/*
 * STAND-IN, not project code: the IBM CL3 crypto library is outside code that no public
 * registry serves. This small class keeps the three calls that com.quatetro.io.RSACoder makes
 * (importKey, rsaEncrypt, rsaDecrypt) and hands them on to the JDK's RSA. It holds no key:
 * the keys come from the caller (the RSACoder key arrays are withheld placeholders).
 */
package com.ibm.cl3;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * An imported RSA key. Blocks are raw RSA (no padding): a block shorter than the key is taken as
 * a number, and the decrypted block is given back without its leading zero bytes.
 */
public final class CL3 {

	/** Key type of a private key (PKCS#8 DER). */
	public static final int PRIVATE_KEY = 2;

	/** Key type of a public key (X.509 SubjectPublicKeyInfo DER). */
	public static final int PUBLIC_KEY = 3;

	private final int type;

	private final byte[] der;

	private Key key;

	private CL3(int type, byte[] der) {
		this.type = type;
		this.der = der;
	}

	/**
	 * Takes a DER-encoded key; it is decoded at its first use, so that an empty key only fails
	 * when it is used.
	 */
	public static CL3 importKey(int type, byte[] der, int offset, int length) {
		byte[] copy = new byte[length];
		System.arraycopy(der, offset, copy, 0, length);
		return new CL3(type, copy);
	}

	private synchronized Key getKey() throws GeneralSecurityException {
		if (key == null) {
			KeyFactory factory = KeyFactory.getInstance("RSA");
			key = type == PRIVATE_KEY ? factory.generatePrivate(new PKCS8EncodedKeySpec(der))
					: factory.generatePublic(new X509EncodedKeySpec(der));
		}
		return key;
	}

	/**
	 * Encrypts one block into <code>out</code> at <code>outOffset</code>.
	 *
	 * @return the length of the encrypted block (the key size in bytes)
	 */
	public static int rsaEncrypt(CL3 key, int flags, Object context, byte[] in, int inOffset, int inLength,
			byte[] out, int outOffset) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, key.getKey());
		return cipher.doFinal(in, inOffset, inLength, out, outOffset);
	}

	/**
	 * Decrypts one block into <code>out</code> at <code>outOffset</code>.
	 *
	 * @return the length of the plain block
	 */
	public static int rsaDecrypt(CL3 key, int flags, Object context, byte[] in, int inOffset, int inLength,
			byte[] out, int outOffset) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, key.getKey());
		byte[] plain = cipher.doFinal(in, inOffset, inLength);
		int start = 0;
		while (start < plain.length && plain[start] == 0) {
			start++;
		}
		System.arraycopy(plain, start, out, outOffset, plain.length - start);
		return plain.length - start;
	}
}
