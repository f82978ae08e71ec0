/*
 * Runs an external command as a child process and returns everything it printed as one string.
 * Standard error is merged into standard output so that a single loop reads both.
 */
package com.zaltatro.common.player.decoder;

import com.zaltatro.common.utils.FileHelper2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CommandRunner {
   /**
    * The method is synchronized, so one instance runs one command at a time. Any exception inside
    * is printed and swallowed, and the method returns what was read so far, or an empty string if
    * the process never started.
    */
   public synchronized String runCommand(String[] command, String workingDir) throws IOException {
      String output = "";
      InputStream stream = null;
      Process process = null;
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();

      try {
         ProcessBuilder builder = new ProcessBuilder(command);
         if (workingDir != null) {
            builder.directory(new FileHelper2(workingDir));
         }

         builder.redirectErrorStream(true);
         process = builder.start();
         stream = process.getInputStream();
         byte[] buffer = new byte[1024];
         int read = stream.read(buffer);

         while(true) {
            if(read == -1) {
               break;
            }

            bytes.write(buffer, 0, read);
            // The whole buffer is decoded with the platform default charset after every chunk, so
            // output always holds every byte read up to the last successful read.
            output = bytes.toString();
            read = stream.read(buffer);
         }

         stream.close();
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         if (stream != null) {
            stream.close();
         }
         if (process != null) {
            process.getOutputStream().close();
            process.destroy();
         }

      }

      return output;
   }
}
