package org.meldeno.agent;

/**
 * Failure of an agent platform service.
 */
public class JasException extends Exception {
  public JasException(String message) {
    super(message);
  }

  public JasException(String message, Throwable cause) {
    super(message, cause);
  }
}
