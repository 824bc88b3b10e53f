package com.quatetro.openhr.security;

import java.io.Serializable;

/**
 * Interface to mark credentials used for authentication.
 * 
 */
public interface Credential extends Serializable
{
}
