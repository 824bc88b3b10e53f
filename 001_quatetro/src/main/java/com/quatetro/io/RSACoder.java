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

/**
 * Encode and Decode stream using RSA.
 */
public class RSACoder {

  /**
   * RSA public key.
   */
  private final CL3 m_RSAPublicKey;
  /**
   * RSA private key.
   */
  private final CL3 m_RSAPrivateKey;
  /**
   * Size of RSA key in bits.
   */
  private final int keySize;
  /**
   * The chosen coding.
   */
  private String codingName = null;

  /**
   * RSA 1024 bits public key.
   */
  public final static byte[] ResourcesRSAPublicKey1024Bits = new byte[]{/* RSA_PUBLIC_KEY_1024_PLACEHOLDER */};
  /**
   * RSA 1024 bits private key.
   */
  public final static byte[] ResourcesRSAPrivateKey1024Bits = new byte[]{/* RSA_PRIVATE_KEY_1024_PLACEHOLDER */};

  /**
   * RSA 512 bits public key.
   */
  public final static byte[] ResourcesRSAPublicKey512Bits = new byte[]{/* RSA_PUBLIC_KEY_512_PLACEHOLDER */};
  /**
   * RSA 512 bits private key.
   */
  public final static byte[] ResourcesRSAPrivateKey512Bits = new byte[]{/* RSA_PRIVATE_KEY_512_PLACEHOLDER */};

  /**
   * Construct with RSA keys.
   *
   * @param publicKey PublicKey
   * @param privateKey PrivateKey
   * @param keySize int
   */
  public RSACoder(final byte[] publicKey, final byte[] privateKey, int keySize) {
    // keySize is stored as given and not checked against the imported keys; every block length
    // below derives from it.
    this.keySize = keySize;

    m_RSAPublicKey = CL3.importKey(3, publicKey, 0, publicKey.length);
    m_RSAPrivateKey = CL3.importKey(2, privateKey, 0, privateKey.length);
  }

  /**
   * Get size of RSA key.
   *
   * @return int
   */
  public int getRSAKeySizeInBits() {
    return keySize;
  }

  /**
   * Get size of RSA key.
   *
   * @return int
   */
  public int getRSAKeySizeInBytes() {
    // Block length in bytes, e.g. 1024 bits gives 128 and 512 bits gives 64.
    return getRSAKeySizeInBits() / 8;
  }

  /**
   * Set coding.
   *
   * @param codingName String
   */
  public void setCoding(String codingName) {
    this.codingName = codingName;
  }

  /**
   * Get coding.
   *
   * @return String
   */
  private String getCoding() {
    return codingName;
  }

  /**
   * This method return whether the chosen coding is base64, defaulted with
   * false.
   *
   * @return boolean
   */
  private boolean isBase64Coding() {
    return "base64".equals(getCoding());
  }

  /**
   * Encode de inBuffer.
   *
   * @param inBuffer byte[]
   * @return byte[]
   */
  public byte[] encode(byte[] inBuffer) {
    try {
      // Base64 is applied before splitting, so block boundaries fall on the encoded text and
      // decode must undo it only after all blocks are joined.
      if(isBase64Coding())
        inBuffer = Base64.encodeBase64(inBuffer);

      byte[] plainText;
      byte[] cipherTemp;

      int nMsgLen = inBuffer.length;
      // Example with 128-byte blocks: 300 bytes give nb = 2 and remainder = 44.
      int nb = nMsgLen / getRSAKeySizeInBytes();
      int remainder = nMsgLen - nb * getRSAKeySizeInBytes();
      boolean doBoucle = true;

      // Input shorter than one block produces only the final block below.
      if (nb == 0) {
        doBoucle = false;
      }
      int n = 0;
      int count = 0;

      ByteArrayOutputStream entireCipherText = new ByteArrayOutputStream();

      while (n < nb && doBoucle) {
        plainText = new byte[getRSAKeySizeInBytes()];

        for (int i = 0; i < getRSAKeySizeInBytes(); i++) {
          plainText[i] = inBuffer[count + i];
        }

        cipherTemp = new byte[getRSAKeySizeInBytes()];

        CL3.rsaEncrypt(m_RSAPublicKey, 0, null, plainText, 0,
            getRSAKeySizeInBytes(), cipherTemp, 0);

        entireCipherText.write(cipherTemp);
        n++;
        count += getRSAKeySizeInBytes();
      }

      byte[] remainderPlainText = new byte[remainder];

      for (int i = 0; i < remainder; i++) {
        remainderPlainText[i] = inBuffer[count + i];
      }

      // The final block is always written, even when remainder is 0, so output is always nb + 1
      // blocks: 300 or 256 input bytes both give 384 bytes.
      cipherTemp = new byte[getRSAKeySizeInBytes()];
      CL3.rsaEncrypt(m_RSAPublicKey, 0, null, remainderPlainText, 0, remainder,
                     cipherTemp, 0);

      entireCipherText.write(cipherTemp);

      return entireCipherText.toByteArray();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Callable decrypting one ciphered block, for multi-threaded running.
   */
  private final class Worker implements Callable<byte[]> {
    private final byte[] ciphered;

    private Worker(byte[] ciphered) {
      this.ciphered = ciphered;
    }

    @Override
    public byte[] call() throws Exception {
      byte[] plain = new byte[getRSAKeySizeInBytes()];
      // The decrypted length may be shorter than a block; only that many bytes are returned.
      int length = CL3.rsaDecrypt(m_RSAPrivateKey, 0, null, ciphered, 0, getRSAKeySizeInBytes(), plain, 0);
      if (length == plain.length) {
        return plain;
      }
      final byte[] buffer = new byte[length];
      System.arraycopy(plain, 0, buffer, 0, length);
      return buffer;
    }
  }

  /**
   * Decode method.
   *
   * @param ciphered byte[]
   * @throws IOException
   * @return byte[]
   */
  public byte[] decode(byte[] ciphered) throws IOException {
    try {
      byte[] plainText;
      // Trailing bytes beyond the last whole block are ignored.
      int loopCount = ciphered.length / getRSAKeySizeInBytes();
      ExecutorService executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
      List<Callable<byte[]>> callables = new ArrayList<Callable<byte[]>>();
      int offset = 0;
      for(int i = 0; i < loopCount; i++) {
        plainText = new byte[getRSAKeySizeInBytes()];
        System.arraycopy(ciphered, offset, plainText, 0, getRSAKeySizeInBytes());
        callables.add(new Worker(plainText));
        offset += getRSAKeySizeInBytes();
      }
      // invokeAll waits for every block and returns futures in submission order, so the plain text
      // is rebuilt in ciphertext order.
      final List<Future<byte[]>> futures = executorService.invokeAll(callables);
      executorService.shutdown();
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      for(Future<byte[]> future : futures) {
        // get rethrows a block's failure wrapped in an ExecutionException, which aborts the whole
        // decode.
        byte[] buffer = future.get();
        output.write(buffer, 0, buffer.length);
      }
      byte[] result = output.toByteArray();
      if(isBase64Coding())
        result = Base64.decodeBase64(result);
      return result;
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

}
