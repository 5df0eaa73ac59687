package common.XML;

/**
 * An Exception thrown by an XMLTree object.
 *
 */
public class XMLException extends Exception {

  /**
   * Only the message is kept; no cause exception is chained.
   */
  public XMLException(String message) {
    super(message);
  }

}
