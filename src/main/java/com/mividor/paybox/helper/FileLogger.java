/*
 * Extends AppLogger so each message goes to Android's Log and is also appended, with a timestamp,
 * to the shared log file when file logging is on. File writing is off until setFileLogging(true)
 * is called. appendToFile opens and closes the file for each message, and once the file passes 1
 * MiB it deletes and restarts it. readLogFile and clearLogFile read or delete the same path.
 */
package com.mividor.paybox.helper;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLogger extends com.mividor.paybox.helper.AppLogger{
	
	private static File logDirectory;
	private static File currentLogFile;
	/**
	 * Starts false, so appendToFile returns at once until setFileLogging(true) is called.
	 */
	private static boolean fileLogging = false;
	
	private static final String NEWLINE = "\n";
	
	public static void setFileLogging(boolean logToFile){
		fileLogging = logToFile;
	}
	
	public static boolean isFileLogging(){
		return fileLogging;
	}
	
	public static void logError(String msg){
        // Logcat gets the error level, but the file line carries no level, only timestamp, tag and
        // message.
        log(AppLogger.LEVEL_ERROR, msg);
        appendToFile(msg);
    }
	
	 public static void logWarn(String msg) {
	        log(AppLogger.LEVEL_WARN, msg);
	        appendToFile(msg);
	    }
    
    public static void logInfoToFile(String msg){
        log(AppLogger.LEVEL_INFO, msg);
        appendToFile(msg);
    }

    public static void logDebug(String msg){
        log(AppLogger.LEVEL_DEBUG, msg);
        appendToFile(msg);
    }
    public static void logVerbose(String msg){
        log(AppLogger.LEVEL_VERBOSE, msg);
        appendToFile(msg);
    }


    /**
     * instance must not be null, since getClass on null throws NullPointerException. Logcat gets
     * the class name as a prefix, but the file gets only the message.
     */
    public static void logWithObject(Object instance, String message) {
        String tag = instance.getClass().getSimpleName();

        log(LEVEL_INFO, tag + "   " + message );
        appendToFile(message);
    }

	/**
	 * A null throwable is ignored. Otherwise the stack trace goes to standard error and, through
	 * logError, to logcat and the file.
	 */
	public static void logException(String tag, Throwable e) {
		if(e != null){
			e.printStackTrace();
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			logError(tag + sw.toString());
		}
	}

	/** Called once at start: makes the folder that appendToFile writes into. */
	public static void init() {
		new File(logDir).mkdirs();
	}

	public static void logWithTag(String tag, String message) {
		log(LEVEL_INFO, tag + "   " + message );
        appendToFile(message);
	}

	static public void appendToFile(String message) {
      	if(!fileLogging){
      		return;
      	}
    	FileWriter writer = null;
        try {
        	// The folder is made again on each write, so writing works even if init was not called
        	// or the folder was removed.
        	logDirectory = new File(logDir);
        	logDirectory.mkdirs();
			currentLogFile = new File(logFile);
			if(!currentLogFile.exists()){
				Log.d("file", "file not exist");
				currentLogFile.createNewFile();
			}
			// Past 1 MiB, the file is deleted and restarted, losing earlier
			// entries. The size is checked before writing, so one entry can push it past the
			// limit.
			if(currentLogFile.length()>1024*1024){
				currentLogFile.delete();
				currentLogFile.createNewFile();	
			}
			writer = new FileWriter(currentLogFile, true);
			// Line format: timestamp, space, tab, then AppLogger's static tag joined straight to
			// the message. With tag "zft" and message "hi", the line ends in "\tzfthi".
			writer.append(getTimestamp() + tag + message + NEWLINE);
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(writer != null){
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	 
	private static String getTimestamp(){
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
		return sDateFormat.format(new Date(System.currentTimeMillis())) + "\t" ;
	}
	
	/**
	 * Returns the whole file with each line ending in "\n". It returns an empty string if the file
	 * is missing, and also an empty string when a read error is caught.
	 */
	static public String readLogFile(){
		File file = new File(logFile);
    	if(file.exists()){
    		BufferedReader reader = null;
    		try {
				reader = new BufferedReader(new FileReader(file));
				String line = "";
				StringBuffer sb = new StringBuffer();
				// readLine strips line endings; the loop adds NEWLINE back to each line.
				line = reader.readLine();
				while(line != null){
					sb.append(line + NEWLINE);
					line = reader.readLine();
				}
				return sb.toString();
    		} catch (IOException e) {
				e.printStackTrace();
			}finally{
				if(reader != null){
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
    	}
    	return "";
	}
	
	public static void clearLogFile(){
		File file = new File(logFile);
		if(file.exists()){
			file.delete();
		}
	}
}
