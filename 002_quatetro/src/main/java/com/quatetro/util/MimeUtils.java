package com.quatetro.util;

import com.quatetro.wutil.WFile;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps lower-case file extensions to a MIME type and an optional charset.
 */
public final class MimeUtils {
  /** PDF MIME type, e.g. for use in HTTP headers. */
  private static final String CONTENT_TYPE_PDF = "application/pdf";
  /** HTML MIME type, e.g. for use in HTTP headers. */
  private static final String CONTENT_TYPE_HTML = "text/html";
  /** XML MIME type, e.g. for use in HTTP headers. */
  private static final String CONTENT_TYPE_XML = "text/xml";
  /** ZIP MIME type, e.g. for use in HTTP headers. */
  private static final String CONTENT_TYPE_ZIP = "application/zip";
  /** TXT MIME type, e.g. for use in HTTP headers. */
  private static final String CONTENT_TYPE_TXT = "text/plain";
  /** Comma separated values MIME type, e.g. for use in HTTP headers. */
  private static final String CONTENT_TYPE_CSV = "text/csv";
  /** Symbolic Link format MIME type, e.g. for use in HTTP headers. */
  private static final String CONTENT_TYPE_SLK = "text/sylk";

  /** Proprietary C1 format MIME type, e.g. for use in HTTP headers. */
  private static final String CONTENT_TYPE_C1 = "application/x-hra-prh";

  /** Proprietary HMR format MIME type, e.g. for use in HTTP headers. */
  private static final String CONTENT_TYPE_HMR = "application/x-hra-vbi";

  private static final String CHARSET_ISO_8859 = "ISO-8859-1";
  private static final String CHARSET_UTF8 = "UTF-8";

  public static final Map<String, Entry> ENTRIES;

  static {
    final Map<String, Entry> entries = new HashMap<String, Entry>();
    // A null encoding means no charset parameter is added to the content type.
    entries.put("pdf", new Entry(CONTENT_TYPE_PDF, null));
    entries.put("html", new Entry(CONTENT_TYPE_HTML, CHARSET_UTF8));
    entries.put("xml", new Entry(CONTENT_TYPE_XML, CHARSET_UTF8));
    entries.put("zip", new Entry(CONTENT_TYPE_ZIP, null));
    entries.put("txt", new Entry(CONTENT_TYPE_TXT, CHARSET_ISO_8859));
    entries.put("csv", new Entry(CONTENT_TYPE_CSV, CHARSET_ISO_8859));
    entries.put("slk", new Entry(CONTENT_TYPE_SLK, CHARSET_ISO_8859));
    entries.put("c1", new Entry(CONTENT_TYPE_C1, CHARSET_ISO_8859));
    entries.put("hmr", new Entry(CONTENT_TYPE_HMR, null));

    // The map is read-only, so ENTRIES cannot be changed by callers.
    ENTRIES = Collections.unmodifiableMap(entries);
  }

  public static final class Entry {
    public final String contentType;
    public final String preferredEncoding;

    private Entry(final String contentType, final String preferredEncoding) {
      this.contentType = contentType;
      this.preferredEncoding = preferredEncoding;
    }
  }

  private MimeUtils() {
    // non-instantiable
  }

  /**
   * Resolve a file extension to a MIME type.
   * 
   * @param file the file to base the resolution on.
   * @return the MIME type if the file extension is known, {@code null} otherwise.
   */
  public static final String getContentType(final File file) {
    // The extension is lower-cased, so "PDF" and "pdf" resolve to the same entry.
    final Entry entry = ENTRIES.get(WFile.getFileExt(file).toLowerCase());
    return entry != null ? entry.contentType : null;
  }

  /**
   * Resolve a file extension to a MIME type.
   * 
   * @param file the file to base the resolution on.
   * @param defaultContentType what to return in case the MIME type does not correspond to a known extension.
   * @return the MIME type if the file extension is known, {@code defaultContentType} otherwise.
   */
  public static final String getContentType(final File file, final String defaultContentType) {
    final String contentType = getContentType(file);
    return contentType == null ? defaultContentType : contentType;
  }

  /**
   * Resolve a file extension to a MIME type and a preferred encoding.
   * 
   * @param file the file to base the resolution on.
   * @return the preferred content type if the file extension is known, {@code null} otherwise.
   */
  public static final String getFullContentType(final File file) {
    String contentType = getContentType(file);
    final String encoding = getPreferredEncoding(file);

    if (!TString.isEmpty(encoding))
      contentType += "; charset=" + encoding;

    return contentType;
  }

  /**
   * Resolve a file extension to a MIME type and a preferred encoding.
   * 
   * @param file the file to base the resolution on.
   * @param defaultContentType what to use in case the MIME type does not correspond to a known extension.
   * @return the MIME type with its preferred encoding if the file extension is known, {@code defaultContentType}
   * otherwise.
   */
  public static final String getFullContentType(final File file, final String defaultContentType) {
    String contentType = getContentType(file, defaultContentType);
    final String encoding = getPreferredEncoding(file);

    // The charset comes from the file's extension, so it is appended even when the default content
    // type was used. With an unknown extension the encoding is null, and the default is returned
    // unchanged.
    if (!TString.isEmpty(encoding))
      contentType += "; charset=" + encoding;

    return contentType;
  }

  /**
   * Resolve a file extension to a preferred encoding.
   * 
   * @param file the file to base the resolution on.
   * @return the preferred encoding if the file extension is known, {@code null} otherwise.
   */
  public static final String getPreferredEncoding(final File file) {
    final Entry entry = ENTRIES.get(WFile.getFileExt(file).toLowerCase());
    return entry != null ? entry.preferredEncoding : null;
  }
}
