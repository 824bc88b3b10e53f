package com.quatetro.io;

/**
 * Header field names end with ':', unlike the names passed to writeField, which adds ': ' itself.
 */
interface GCode
{
	String CODER_VERSION = "Coder-Version:";
	String CONTENT_TYPE = "Content-Type:";
	String CONTENT_TRANSFERT_ENCODING = "Content-Transfer-Encoding:"; // codage du contenu
	String CONTENT_TRANSFERT_ENCRYPTING =
		"Content-Transfer-Encrypting:"; // cryptage du contenu
	String CONTENT_DESCRIPTION = "Content-Description:";
	String CONTENT_CHARSET = "UTF-8";
	String FILE_EXTENSION = "File-Extension:"; // identifie le type de données
}
