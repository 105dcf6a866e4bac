/*
 * Appends timestamped lines to a log file in the app's files directory from a background thread,
 * and on request builds a copy of the log that can be shared. The static log method formats a
 * message, can echo it to the system log, and queues it. The writer thread waits until the app's
 * files directory is available, then takes queued messages one at a time. The first write opens
 * the file, moves it to a .1 copy once it has grown past 512 KiB, and writes a start line; export
 * joins the .1 and current files into a cache file and returns a URI for it.
 */
package com.altero.pugpig.util;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.sharing.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class Log
{
    private static final byte[] spaceBytes      = { ' ' };
    private static final byte[] newLineBytes    = { '\n' };
    /**
     * SimpleDateFormat is not thread-safe; it is only used inside the synchronized writeToFile,
     * where its time zone is set to UTC on the first write.
     */
    private static final DateFormat dateFormat  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    private static Log sharedInstance   = null;

    private final String logName;
    /**
     * A LinkedBlockingQueue with no capacity bound sits between the callers and the writer thread,
     * so offer does not block the caller.
     */
    private final BlockingQueue<String> messages = new LinkedBlockingQueue<>();

    /**
     * Stays null if opening the file failed, and then every write is skipped.
     */
    private FileOutputStream logFileStream  = null;
    private boolean initialised             = false;
    private boolean echoToSysLogs           = false;
    private String shareFile                = null;

    private Log(@NonNull String logName)
    {
        if (logName.isEmpty()) {
            throw new IllegalArgumentException("Log file name cannot be empty");
        }

        this.logName = logName;

        // The writer thread is started once, when the single instance is created.
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                Thread.currentThread().setName("KGLogger");

                try {
                    while (true) {
                        // Polls every 100 ms until the application reports a files directory, so
                        // messages logged during startup wait in the queue.
                        if (Application.filesDir() == null) {
                            Thread.sleep(100);
                            continue;
                        }

                        // take blocks until a message arrives; an interrupt ends the loop and the
                        // thread.
                        writeToFile(messages.take());
                    }
                } catch (InterruptedException ignore) {}
            }
        }).start();
    }

    /**
     * Copies the named file from the files directory onto the end of the share file. If the source
     * can't be opened, or the share file can't, it returns without copying.
     */
    private void appendLogFileToShareFile(@NonNull String logFile)
    {
        FileChannel in = null;
        FileChannel out;

        String filesDir = Application.context().getFilesDir().getAbsolutePath();
        try {
            in = new FileInputStream(StringUtils.stringByAppendingPathComponent(filesDir, logFile)).getChannel();
            out = new FileOutputStream(shareFile, true).getChannel();
        } catch (FileNotFoundException e) {
            // The source opened before the share file failed is closed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignore) {}
            }
            return;
        } catch (IOException e) {
            return;
        }

        try {
            // Starting at the end keeps what was appended before, which is how the .1 file and
            // then the current file end up in order.
            out.position(out.size());
            in.transferTo(0, in.size(), out);
        } catch (IOException ignore) {
        } finally {
            try {
                in.close();
            } catch (IOException ignore) {}

            try {
                out.close();
            } catch (IOException ignore) {}
        }
    }

    public static void echoToSystemLogs(boolean echo)
    {
        // Sets the flag on the single shared instance, creating it (and its writer thread) if
        // needed.
        sharedManager().echoToSysLogs = echo;
    }

    private synchronized Uri exportUri()
    {
        // The share file is rebuilt from scratch each time so repeated exports don't duplicate
        // content. Its path is set here too, as the first write may not have happened yet, and
        // its folder is made.
        shareFile = StringUtils.stringByAppendingPathComponent(FileManager.cachesDirectoryPath(), "Library/PugpigLog.txt");
        new File(shareFile).getParentFile().mkdirs();
        FileManager.removeItemAtPath(shareFile);

        // Share the rotated log followed by the current one.
        appendLogFileToShareFile(logName + ".1");
        appendLogFileToShareFile(logName);

        return FileProvider.externalUriForURL(URLUtils.fileURLWithPath(shareFile));
    }
    public static Uri fileUri()
    {
        return sharedManager().exportUri();
    }

    public static void log(@NonNull String format, Object... args)
    {
        Log.sharedManager().logFormatted(format, args);
    }

    private void logFormatted(@NonNull String format, Object... args)
    {
        // Other arguments become strings with null shown as "(null)", so format specifiers like
        // %s cope with nulls; numbers, booleans and characters stay as they are for %d, %f, %b or
        // %c. The caller's array is modified in place.
        for (int i = 0; i < args.length; i++) {
            if (!(args[i] instanceof Number || args[i] instanceof Boolean || args[i] instanceof Character)) {
                args[i] = args[i] == null ? "(null)" : args[i].toString();
            }
        }

        // String.format throws when a specifier doesn't fit its argument, such as %d with a
        // string, and then nothing is queued. For example, log("%s %d", null, 5) gives "(null) 5".
        String formatted = String.format(format, args);

        if (echoToSysLogs) {
            android.util.Log.w("PugpigProducts", formatted);
        }

        messages.offer(formatted);
    }

    private static Log sharedManager()
    {
        if (sharedInstance == null) {
            // Created lazily on first use with a fixed file name.
            sharedInstance = new Log("KGLogAnalytics.log");
        }

        return sharedInstance;
    }

    private synchronized void writeToFile(String logString)
    {
        // initialised is set before the start line is written by the nested call below, so that
        // call skips this setup and only writes the line.
        if (!initialised) {
            initialised = true;
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            // An export made before this first write keeps its share file.
            if (shareFile == null) {
                shareFile = StringUtils.stringByAppendingPathComponent(FileManager.cachesDirectoryPath(), "Library/PugpigLog.txt");
                FileManager.removeItemAtPath(shareFile);
            }

            File logFile = new File(Application.context().getFilesDir(), logName);
            String message;
            if (logFile.exists()) {
                message = "(" + logFile.length() + " bytes)";
                // For example, a 600,000-byte file is over 524,288 bytes, so it is renamed to .1,
                // replacing any earlier .1, and a new file is started; a 400,000-byte file is
                // appended to.
                if (logFile.length() > 512 * 1024) {
                    // Rotate the log file to .1
                    File rotatedLog = new File(Application.context().getFilesDir(), logName + ".1");
                    if (rotatedLog.exists()) {
                        rotatedLog.delete();
                    }

                    logFile.renameTo(rotatedLog);
                    message += " (rotated)";
                }

                try {
                    logFileStream = Application.context().openFileOutput(logName, Context.MODE_APPEND);
                } catch (FileNotFoundException e) {}
            } else {
                try {
                    logFileStream = Application.context().openFileOutput(logName, Context.MODE_PRIVATE);
                } catch (FileNotFoundException e) {}

                message = "(created)";
            }

            writeToFile("=== Log started " + message);
        }

        if (logFileStream == null) {
            return;
        }

        try {
            // Each line is the UTC timestamp, a space, the message and a newline, with the strings
            // encoded in the platform default charset; write errors are ignored.
            logFileStream.write(dateFormat.format(new Date()).getBytes());
            logFileStream.write(spaceBytes);
            logFileStream.write(logString.getBytes());
            logFileStream.write(newLineBytes);
        } catch (Exception e) {}
    }
}
