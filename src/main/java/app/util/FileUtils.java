/*
 * Static file helpers that delete, read and write whole files. None of them throws: exceptions are
 * printed or swallowed, and failure shows only through the return value (null or false), except in
 * deleteFile, which returns nothing. Text is read and written with the platform default charset.
 */
package app.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

  // Deletes a file, or a directory together with the files directly inside it.
  public static void deleteFile(File file) {
    if (file == null) {
      return;
    }
    try {
      if (file.isDirectory()) {
        File[] files = file.listFiles();
        // Removes one level only: a non-empty subdirectory fails to delete, and then the parent's
        // own delete fails too, with no signal.
        for (int index = 0; index < files.length; index++) {
          files[index].delete();
        }
        file.delete();
      } else if (file.exists()) {
        file.delete();
      }
    } catch (Exception e) {
    }
  }

  public static String readFile(File file) {
    FileInputStream fileStream = null;
    ByteArrayOutputStream outputStream = null;
    BufferedInputStream inputStream = null;
    try {
      fileStream = new FileInputStream(file);
      inputStream = new BufferedInputStream(fileStream);
      outputStream = new ByteArrayOutputStream();
      byte[] buffer = new byte[10240];
      int read;
      while (true) {
        read = inputStream.read(buffer);
        // read returns -1 at end of stream; the buffer takes up to 10240 bytes per pass.
        if (read <= 0)
          break;
        outputStream.write(buffer, 0, read);
      }
      outputStream.flush();
      // Decodes the collected bytes with the platform default charset.
      return outputStream.toString();
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    } finally {
      // The buffered stream is closed before the file stream; closing fileStream afterwards has no
      // further effect.
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (outputStream != null) {
        try {
          outputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (fileStream != null) {
        try {
          fileStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  public static File writeBytes(File file, byte[] bytes) {
    BufferedOutputStream outputStream = null;
    try {
      // FileOutputStream truncates an existing file, so the bytes replace its contents.
      FileOutputStream fileStream = new FileOutputStream(file);
      outputStream = new BufferedOutputStream(fileStream);
      outputStream.write(bytes);
      outputStream.flush();
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    } finally {
      if (outputStream != null) {
        try {
          outputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    // Returns the same File on success; null means the write failed.
    return file;
  }

  public static boolean writeString(File file, String content) {
    BufferedOutputStream outputStream = null;
    FileOutputStream fileStream = null;
    try {
      fileStream = new FileOutputStream(file);
      outputStream = new BufferedOutputStream(fileStream);
      outputStream.write(content.getBytes());
      outputStream.flush();
      // true is returned before the finally block closes the streams, so a failure while closing
      // is only printed.
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    } finally {
      if (outputStream != null) {
        try {
          outputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (fileStream != null) {
        try {
          fileStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }
}
