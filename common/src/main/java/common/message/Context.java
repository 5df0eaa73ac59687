package common.message;

import javax.swing.JFrame;

/**
 * The context giving users access to the operating window
 *
 */
public interface Context {

	/**
	 * A tag for user that created this
	 * @return A short user identification string
	 */
	public String userName();

	/**
	 * @return The user's window
	 */
    public JFrame userWindow();
    
    /**
     * Close user 
     * @param exitType exit type
     */
    public void closeUser(int exitType);
}
