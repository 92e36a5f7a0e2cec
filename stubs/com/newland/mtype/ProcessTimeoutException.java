// Stands in for the Newland ME3x card reader SDK (not available from any registry).
package com.newland.mtype;

/** A device process (card wait, PIN entry) ran out of time. */
public class ProcessTimeoutException extends RuntimeException {
  public ProcessTimeoutException(String message) {
    super(message);
  }
}
