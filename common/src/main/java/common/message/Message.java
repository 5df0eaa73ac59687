package common.message;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 *Generate window supported messages
 */
public class Message {
	
	private static Message instance = null;
    
    private static Component component;
    private static String title;

	/**
	 * Only the first getInstance call reaches here, so the first component is kept for all later
	 * dialogs.
	 */
	private Message(Component component) {
		Message.component = component;
	}
	    
	public static Message getInstance(Component component, String title) {
		if (instance == null) {
			instance = new Message(component);
		}
		// The title is replaced on every call and shared by all holders of the instance.
		Message.title = title;
		return instance;
	}
	
	private void message(String text, int messageType)  {
		JOptionPane.showMessageDialog(component, text, title, messageType);
	}

	public void error(String text)  {
		message(text, JOptionPane.ERROR_MESSAGE);
	}
	
	public void information(String text)  {
		message(text, JOptionPane.INFORMATION_MESSAGE);		
	}
	
	public void warning(String text)  {
		message(text, JOptionPane.WARNING_MESSAGE);	
	}
	
	/**
	 * Construct an error message from an exception
	 * @param text Error context 
	 * @param e Invoking exception
	 */
	public void error(String text, Exception e) {
		error(text+"\n" + e.getMessage());
	}
	
	/**
	 * Construct an fatal error message from an exception
	 * @param text Error context 
	 * @param e Invoking exception
	 */
	public void fatal(String text, Exception e) {
		fatal(text+"\n" + e.getMessage());
	}
	
	/**
	 * Construct a fatal error message and exit
	 * @param text Error context 
	 */
	public void fatal(String text) {
		error("Fatal error: " + text);
		// The dialog blocks until it is dismissed, then the JVM exits with status 1.
		System.exit(1);
	}
}
