/*
 * Checks user ids and passwords against fixed character sets and converts passwords by
 * substituting each character position for position between PLAIN_ALPHABET and CIPHERED_ALPHABET.
 * cipher finds a character's index in PLAIN_ALPHABET and emits the character at that index of
 * CIPHERED_ALPHABET, and decipher does the reverse lookup, so both alphabets must keep the same
 * length and order.
 */
package com.quatetro.io;

public class PasswordUtils {

   /**
    * Allowed characters
    */
   public static final String PLAIN_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-+;/'!(,)><=$_";

   /**
    * Characters allowed in user ids: the plain alphabet without ;, /, ! and ,
    */
   public static final String ALLOWED_USER_ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-+'()><=$_";

   /**
    * Ciphered chars
    */
   private static final String CIPHERED_ALPHABET = "-/AZ!1BFJV7(QSCL9X0Y,6+E4=2UR>);'P5<8D_GK3MHIONW$T";

   /**
    * A null or empty id counts as valid. A single character outside ALLOWED_USER_ID_CHARS, such as
    * ';' or a lowercase letter, makes the id invalid.
    */
   public static boolean isValidUserId(String userId) {
      if (userId != null) {
         for (int i = 0; i < userId.length(); i++) {
            if (ALLOWED_USER_ID_CHARS.indexOf(userId.charAt(i)) == -1) {
               return false;
            }
         }
      }
      return true;
   }

   public static boolean isValidPassword(String password) {
      if (password != null) {
         for (int i = 0; i < password.length(); i++) {
            if (PLAIN_ALPHABET.indexOf(password.charAt(i)) == -1) {
               return false;
            }
         }
      }
      return true;
   }

   /**
    * Null gives an empty string instead of an exception. A character missing from
    * CIPHERED_ALPHABET aborts the whole call, with no partial result.
    */
   public static String decipher(String password) throws Exception {
      if (password == null) {
         return "";
      }
      StringBuffer buffer = new StringBuffer();
      int pos;
      for (int i = 0; i < password.length(); i++) {
         pos = CIPHERED_ALPHABET.indexOf(password.charAt(i));
         if (pos < 0) {
            throw new Exception("Invalid character in ciphered password");
         }
         buffer.append(PLAIN_ALPHABET.charAt(pos));
      }

      return buffer.toString();
   }

   public static String cipher(String password) throws Exception {
      if (password == null) {
         return "";
      }
      StringBuffer buffer = new StringBuffer();
      int pos;
      for (int i = 0; i < password.length(); i++) {
         // Example: 'B' is at index 1 of PLAIN_ALPHABET, so it becomes '/', the character at index
         // 1 of CIPHERED_ALPHABET. Lowercase letters are rejected, not converted to uppercase.
         pos = PLAIN_ALPHABET.indexOf(password.charAt(i));
         if (pos < 0) {
            throw new Exception("Invalid character in password. The password can only contain the following characters <" + PLAIN_ALPHABET + ">");
         }
         buffer.append(CIPHERED_ALPHABET.charAt(pos));
      }

      return buffer.toString();
   }

}
