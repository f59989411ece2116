/*
 * Installs update files dropped into a patches directory under the working directory. applyPatch
 * lists the .jar and .zip files there and moves each jar into the web application's library
 * directory through patchJarFiles, which keeps the replaced jar as a .bak file. It extracts
 * webfront.zip into the web application directory through patchWebFront. A failure on one file is
 * logged and the loop moves on, but the overall result becomes false.
 */
package com.velronia.mailjunction.util;

import com.velronia.commons.exception.VelroniaException;
import com.velronia.commons.util.TGlob;
import com.velronia.commons.util.Zipper;
import com.velronia.commons.util.logging.LoggingFW;

import java.io.File;
import java.io.FilenameFilter;

public class ReplaceChanges {
   private static final String PATCHES_DIR = "patches";

   public boolean applyPatch() {
      File patchDir = new File(PATCHES_DIR);
      // If the directory is missing and can't be created, nothing else is attempted.
      if (!patchDir.exists()) {
         if (!patchDir.mkdir()) {
            return false;
         }
      }

      // Determine the files that have to be patched
      String[] jarFileNames = patchDir.list(new FilenameFilter() {
         // The suffix test is case-sensitive, so "Mail.JAR" is not listed while "WebFront.zip" is.
         public boolean accept(File dir, String fileName) {
            return fileName.endsWith(".jar") || fileName.endsWith(".zip");
         }
      });

      // list returns null only when the path can't be listed as a directory; an empty directory
      // yields a zero-length array, so the loop is skipped and true is returned.
      if (jarFileNames == null) {
         LoggingFW.log(20000, this, "No files found that requires patching");
         return true;
      }

      LoggingFW.log(20000, this, "Total file count in the patches directory is " + jarFileNames.length);

      boolean success = true;

      // Store old versions of the jar files with .bak extension
      // Move new jar files from the patch directory to the library, extract the web front archive
      for (int i = 0; i < jarFileNames.length; i++) {
         String fileName = jarFileNames[i];

         if (fileName.endsWith(".jar")) {
            LoggingFW.log(20000, this, "Patching " + fileName);
            if (!patchJarFiles(fileName)) {
               success = false;
               LoggingFW.log(30000, this, "Unable to patch " + fileName);
            } else {
               LoggingFW.log(20000, this, "Successfully patched " + fileName);
            }
         } else if (fileName.equalsIgnoreCase("webfront.zip")) {
            // Other zip files are listed but left untouched; this name is compared ignoring case.
            if (!patchWebFront(fileName)) {
               success = false;
               LoggingFW.log(30000, this, "Unable to patch " + fileName);
            } else {
               LoggingFW.log(20000, this, "Successfully patched " + fileName);
            }
         }
      }

      if (!success) {
         showError("Unable to apply the new patches to Rules engine. Try stopping\nthe engine manually, wait a few seconds and then start again");
         return false;
      }

      return true;
   }

   private boolean patchJarFiles(String fileName) {
      File oldFile = new File("WebFrontApp/WEB-INF/lib/" + fileName);
      File newFile = new File(PATCHES_DIR + TGlob.FILE_SEP + fileName);
      boolean retValue = true;

      if (oldFile.exists()) {
         String oldFileName = oldFile.getAbsolutePath();
         // Cuts the four-character ".jar" suffix that the filter guarantees and appends ".bak", so
         // lib/mail.jar becomes lib/mail.bak. An older backup with that name is deleted first so
         // the rename has a free target.
         String backupFileName = oldFileName.substring(0, oldFileName.length() - 4) + ".bak";
         File backupFile = new File(backupFileName);
         if (backupFile.exists())
            backupFile.delete();

         // The backup is taken first, and put back if moving the new one fails.
         if (oldFile.renameTo(backupFile)) {
            // renameTo moves the patch file, so a successful patch leaves nothing in patches and
            // the next run does not apply it again.
            if (!newFile.renameTo(oldFile)) {
               LoggingFW.log(30000, this, "Unable to copy file from the patches directory to lib");
               backupFile.renameTo(oldFile);
               retValue = false;
            }
         } else {
            LoggingFW.log(30000, this, "Unable to backup the original jar file " + oldFile.getName());
            retValue = false;
         }
      } else {
         // File does not exist, so simply move the new file to the lib
         // directory
         if (!newFile.renameTo(oldFile)) {
            LoggingFW.log(30000, this, "Unable to copy file from the patches directory to lib");
            retValue = false;
         }
      }
      return retValue;
   }

   private boolean patchWebFront(String fileName) {
      try {
         File webfrontFile = new File(PATCHES_DIR + TGlob.FILE_SEP + fileName);
         if (!webfrontFile.exists()) {
            return false;
         }

         int fileCount = Zipper.extractZipFile(webfrontFile.getAbsolutePath(), "WebFrontApp\\");
         // A zero or negative count from the extraction counts as failure and the zip is kept for
         // a later run; it is deleted only after a successful extraction.
         if (fileCount <= 0) {
            return false;
         }
         webfrontFile.delete();
         return true;
      } catch (VelroniaException ex) {
         LoggingFW.log(40000, this, ex.getMessage());
         return false;
      }
   }

   private void showError(String msg) {
      LoggingFW.log(40000, this, msg);
   }
}
