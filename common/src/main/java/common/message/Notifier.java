package common.message;

import javax.swing.JOptionPane;

/**
 * Administer simple window messages
 *
 */
public class Notifier {
	
	
	
	/*
	 * Message boxes for users	
	 */
	public static final String ERROR = " - error";
	public static final String FATAL = " - fatal error";
	public static final String INFORMATION = " - information";
	private static final String NEWLINE = ".\n... ";
	public static final String WARNING = " - warning";
	public static final String SYSTEM = " - system error";

	private static final String[] YES_NO = {"Yes", "No"};
	private static final String[] NO_YES = {"No", "Yes"};
	
	private Context context;
	
	private int errorCount = 0;
	private int notificationCount = 0;
	
	public Notifier(Context context) {
		this.context = context;
	}

	/**
	 * Provide single path for accepting notifications and notifying accepted
	 * @param title Title of the message
	 * @param text Message text
	 * @param isError If the title indicates an error
	 * @param close If the invoker closes 
	 */
	public void accept(String title, String text, boolean isError,
			boolean close) {
		// The title is the user name plus a suffix: user name "u" with ERROR gives "u - error".
		// Counts rise only after the modal dialog closes, and closing the user comes last.
		JOptionPane.showMessageDialog(context.userWindow(), text, context.userName()+title,
				isError? JOptionPane.ERROR_MESSAGE
						: JOptionPane.INFORMATION_MESSAGE);
		notificationCount++;
		if (isError) {
			errorCount++;
		}
		if (close) {
			context.closeUser(1);
		}
	}
	
	/**
	 * Provide single path for accepting notifications and notifying accepted
	 * @param title Title of the message
	 * @param text Message text
	 * @param data Text indicating the source of error
	 * @param isError If the title indicates an error
	 * @param close If the invoker closes 
	 */
	public void accept(String title, String text, String data, boolean isError,
			boolean close) {
		// Example: text "Cannot read" and data "x.xml" show as "Cannot read.\n... x.xml".
		JOptionPane.showMessageDialog(context.userWindow(), text + NEWLINE
				+ data, context.userName()+title, isError ? 
						JOptionPane.ERROR_MESSAGE
						: JOptionPane.INFORMATION_MESSAGE);
		if (isError) {
			errorCount++;
		}
		notificationCount++;
		if (close) {
			context.closeUser(1);
		}
	}
	
	
	/**
	 * Pose and act upon a binary confirmation question
	 * @param title Title of the message
	 * @param question Question being asked
	 * @param data Content for disambiguation of confirmation
	 * @param positive If yes first
	 * @return If user responded positively
	 */
	public boolean confirm(String title, String question, String data, boolean positive) {
		String[] options = positive? YES_NO : NO_YES;
        int positiveChoice = positive? JOptionPane.YES_OPTION : JOptionPane.NO_OPTION;
		// The result is the index of the chosen button. With positive, Yes is index 0
		// (YES_OPTION); otherwise Yes is index 1 (NO_OPTION). Closing the dialog gives -1, which
		// counts as a negative answer.
		return JOptionPane.showOptionDialog(context.userWindow(),
				question + NEWLINE + data + "?", context.userName()+title,
				JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
				null, options, options[0])==positiveChoice;
	}
	
	/**
	 * Provide user with default input string for factual changes 
	 * @param question The prompt
	 * @param defaultVal The default value 
	 * @return The string input by user to replace the default (or null)
	 */
	public String input(String question, String defaultVal) {
		// Returns null if the user cancels.
		return JOptionPane.showInputDialog(context.userWindow(), question, defaultVal); 
	}
	
	
	public void notify(String text) {
		accept(INFORMATION, text, false, false);
	}
	
	public void notify(String text, String data) {
		accept(INFORMATION, text , data, false, false);
	}
	
	public void error(String text) {
		accept(ERROR, text, true, false);
	}
	
	public void error(String text, Exception e) {
		accept(ERROR, text, e.getMessage(), true, false);
	}
	
	public int getErrorCount() {
		return errorCount;
	}
	
	public void fatal(String text) {
		// Counts as an error, then asks the context to close the user with exit type 1.
		accept(FATAL, text, true, true);
	}
		
	public void system(String text) {
		accept(SYSTEM, text, true, true);
	}

	public void warning(String text) {
		// Shown with the information icon and not counted as an error.
		accept(WARNING, text, false, false);
	}

}
