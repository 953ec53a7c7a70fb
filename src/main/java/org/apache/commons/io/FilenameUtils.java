/*
 * Finds and strips filename extensions by string position, treating both '/' and '\\' as
 * separators on any platform.
 */
package org.apache.commons.io;

import java.io.File;

public class FilenameUtils {
   public static final String EXTENSION_SEPARATOR = Character.toString('.');
   private static char OTHER_SEPARATOR;
   private static final char SYSTEM_SEPARATOR;

   static {
      // Must be set before isSystemWindows is called below, since that method reads it.
      SYSTEM_SEPARATOR = File.separatorChar;
      boolean windows;
      if(isSystemWindows()) {
         windows = true;
      } else {
         windows = false;
      }

      // OTHER_SEPARATOR is '/' on Windows and '\' elsewhere.
      if(windows) {
         OTHER_SEPARATOR = '/';
      } else {
         OTHER_SEPARATOR = '\\';
      }
   }

   public FilenameUtils() {
   }

   /**
    * Returns the last dot's index, or -1 when there is no dot or it lies before the last
    * separator: "a/b.txt" gives 3, while "a.b/c" has its dot at 1, before the separator at 3, and
    * gives -1.
    */
   public static int indexOfExtension(String filename) {
      int index = -1;
      if(filename != null) {
         int dotIndex = filename.lastIndexOf('.');
         if(indexOfLastSeparator(filename) > dotIndex) {
            index = -1;
         } else {
            index = dotIndex;
         }
      }

      return index;
   }

   public static int indexOfLastSeparator(String filename) {
      int index;
      if(filename == null) {
         index = -1;
      } else {
         index = Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\'));
      }

      return index;
   }

   static boolean isSystemWindows() {
      boolean windows;
      if(SYSTEM_SEPARATOR == '\\') {
         windows = true;
      } else {
         windows = false;
      }

      return windows;
   }

   /**
    * Cuts at indexOfExtension, so "a/b.txt" becomes "a/b" and "a.b/c" stays whole.
    */
   public static String removeExtension(String filename) {
      String result;
      if(filename == null) {
         result = null;
      } else {
         int extensionIndex = indexOfExtension(filename);
         result = filename;
         if(extensionIndex != -1) {
            result = filename.substring(0, extensionIndex);
         }
      }

      return result;
   }
}
