package com.quatetro.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * This class contains some utility methods to handle some HR specific URLs.
 */
public class HRProtocolUtils {

  /**
   * Pattern to extract archive URLs volume and path parts.
   */
  private static final Pattern ARCHIVE_VOLUME_URL_PATTERN;

  static {
    // Group 1 is the volume name: word characters or hyphens, optionally in parts joined by
    // spaces. Group 2 is the path after the first slash; it may contain letters, digits, dot,
    // slash, underscore, space and hyphen.
    ARCHIVE_VOLUME_URL_PATTERN = Pattern.compile("^archive://([\\w-]+[[ ]+[\\w-]+]*)/([a-zA-Z0-9./_ -]+$)");
  }

  public static boolean isValidArchiveVolumeURL(String url) {
    return ARCHIVE_VOLUME_URL_PATTERN.matcher(url).matches();
  }

  public static String getArchiveVolume(String url) {
    Matcher m = ARCHIVE_VOLUME_URL_PATTERN.matcher(url);

    // find() on an anchored pattern succeeds only when the whole URL matches. Otherwise null is
    // returned.
    if (m.find())
      return m.group(1);
    else
      return null;
  }

  /**
   * @return the path from the archive root to the considered node. For instance getArchivePath("archive://test/subdir/")
   * => "subdir/".
   */
  public static String getArchivePath(String url) {
    Matcher m = ARCHIVE_VOLUME_URL_PATTERN.matcher(url);

    if (m.find())
      return m.group(2);
    else
      return null;
  }

  public static String getArchiveName(String url) {
    String path = getArchivePath(url);

    // The name is the text after the last slash, so a path ending in "/" gives an empty string.
    // For example "subdir/" gives "".
    if (!StringUtils.isBlank(path)) {
      if (StringUtils.contains(path, '/'))
        return StringUtils.substringAfterLast(path, "/");
      else
        return path;
    }

    return null;
  }

}
