/*
 * A text entry form shown in place of the game screen. show pauses the display and installs the
 * form, and the OK or cancel command switches back to Display.getScreen(). OK hands the entered
 * text to the listener, while cancel closes the form without calling it. The static current refers
 * to the form from construction until it is dismissed.
 */
package work.form;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import app.ui.UiUtil;
import work.constants.GameText;
import work.constants.Listener;
import work.main.Display;
import work.main.MyMidlet;

public final class TextInputForm extends Form implements CommandListener  {
	private Command okCommand;
	private Command cancelCommand;

	private TextField inputField;
	private Listener listener;

	private int maxLength;
	
	public static TextInputForm current = null;

	/**
	 * Uses the hint as the field's label, adds OK and Back commands, and registers the form as its
	 * own command listener.
	 */
	private TextInputForm(String title, String hint, String defaultText, int constraints, int maxLength, Listener listener) {
		super(title);
		this.maxLength = maxLength;
		this.listener = listener;        
		okCommand = new Command(GameText.actionLabels[6], Command.OK, 0);
		cancelCommand = new Command(GameText.actionLabels[1], Command.BACK, 0);

		inputField = new TextField(hint, defaultText, constraints, maxLength);
		super.append(inputField);
		addCommand(okCommand);
		addCommand(cancelCommand);
		setCommandListener(this);
		
		current=this;
	}
	
	/**
	 * The hint is a message that names maxLength as the character limit.
	 */
	public static void show(String title, int maxLength, int constraints,String defaultText, Listener listener) {
		Display.pause();
        StringBuffer buffer = null;
        buffer = UiUtil.appendString(buffer, "不能超过");
        UiUtil.appendInt(buffer, maxLength);
        UiUtil.appendString(buffer, "个字符！");
		
		MyMidlet.setCurrent(new TextInputForm(new StringBuffer().append(title).append(":").toString(),buffer.toString(), defaultText, maxLength, constraints, listener));
	}

	public final void commandAction(Command command, Displayable displayable) {
		boolean dismiss = false;

		if (okCommand == command) {
			
			// The listener runs before the display is switched back to Display.getScreen().
			listener.onMessage(inputField.getString(), maxLength);
			
			dismiss = true;
		} else if (cancelCommand == command) {
			dismiss = true;
		}

		if (dismiss) {
			MyMidlet.setCurrent(Display.getScreen());
			current=null;
		}
	}
	
	/**
	 * Runs OK when v is true and cancel otherwise, as if the user had chosen that command.
	 */
	public final void pressCommand(boolean v) {
		 if(v) commandAction(okCommand,Display.getScreen());
		 else commandAction(cancelCommand,Display.getScreen());
	}
}
