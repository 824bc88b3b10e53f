/*
 * Authentication groups an error-code constant with a small family of notification types. The
 * abstract Notification checks and stores a code and a message, and Warning and Error differ from
 * it only in their toString output. A notification never changes after it is built.
 */
package com.quatetro.openhr.security;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.lang.builder.ToStringBuilder;

public class Authentication
{

    /**
     * Its six characters fit within the code-length limit that Notification enforces.
     */
    static public final String ERROR_CODE_INVALID_USER_OR_PASSWORD = "00000R";
    
    /**
     * Base abstract notification
     */
    static public abstract class Notification implements Serializable, Cloneable
    {
        
        private final String code;
        private final String message;
        
        public Notification(String code, String message)
        {
            // Every check runs before any field is set, so bad input throws
            // IllegalArgumentException and no notification is built. A null code fails the blank
            // check first, so code.length() is never called on null. A seven-character code fails
            // the second check.
            Validate.isTrue(StringUtils.isBlank(code) == false, "The given code <" + code + "> is blank");
            Validate.isTrue(code.length() <= 6, "The given code <" + code + "> is too long (6 chars max)");
            Validate.isTrue(StringUtils.isBlank(message) == false, "The given message <" + message + "> is blank");
            Validate.isTrue(message.length() <= 999, "The given message <" + message + "> is too long (999 chars max)");
            this.code = code;
            this.message = message;
        }
        
        public String getCode()
        {
            return this.code;
        }
        
        public String getMessage()
        {
            return this.message;
        }

        public String toString()
        {
            return new ToStringBuilder(this).append("code", this.code).append("message", this.message).toString();
        }
        
        /**
         * @see java.lang.Object#clone()
         */
        public Object clone() throws CloneNotSupportedException 
        {
            // This works because Notification implements Cloneable. The copy is shallow, but it
            // shares only the final, immutable String fields.
            return super.clone();
        }
        
    }
    
    
    /**
     * Authentication warning
     */
    static public final class Warning extends Notification
    {

        private static final long serialVersionUID = -897981383301260582L;

        public Warning(String code, String message)
        {
            super(code, message);
        }

        /**
         * @see java.lang.Object#toString()
         */
        public final String toString() 
        {
            // This overrides the ToStringBuilder format inherited from Notification with a fixed
            // bracketed form.
            return "Authentication.Warning[code=" + this.getCode() + ",message=" + this.getMessage() + "]";
        }
    
    }


    /**
     * Authentication error
     */
    static public final class Error extends Notification
    {

        private static final long serialVersionUID = -8033815229171527328L;

        public Error(String code, String message)
        {
            super(code, message);
        }

        /**
         * @see java.lang.Object#toString()
         */
        public final String toString() 
        {
            return "Authentication.Error[code=" + this.getCode() + ",message=" + this.getMessage() + "]";
        }

    }
    
}
