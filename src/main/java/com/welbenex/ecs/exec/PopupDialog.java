package com.welbenex.ecs.exec;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * A modal message box. Each letter of the mode is one part, in order: Y, N, C and O are the Yes,
 * No, Cancel and OK buttons, I an input line ('*' hides what is typed). The result is the index
 * of the button pressed, the number of buttons when Enter is pressed in the input line, and -1
 * when the box is closed. Without a display the constructor throws HeadlessException.
 */
public class PopupDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private int result = -1;
	private JTextField field;
	private boolean centered;

	public PopupDialog(String title, String text, String mode) {
		this(title, text, mode, 30);
	}

	public PopupDialog(String title, String text, String mode, int columns) {
		super((java.awt.Frame) null, title, true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		JTextArea message = new JTextArea(text);
		message.setEditable(false);
		message.setOpaque(false);
		add(message, BorderLayout.NORTH);
		JPanel buttons = new JPanel(new FlowLayout());
		int count = 0;
		for (char part : mode.toUpperCase().toCharArray()) {
			String label = part == 'Y' ? "Yes" : part == 'N' ? "No" : part == 'C' ? "Cancel" : part == 'O' ? "OK" : null;
			if (label != null) {
				JButton button = new JButton(label);
				final int index = count++;
				button.addActionListener(e -> close(index));
				buttons.add(button);
			}
		}
		if (mode.indexOf('I') >= 0) {
			field = mode.indexOf('*') >= 0 ? new JPasswordField(columns) : new JTextField(columns);
			final int enter = count;
			field.addActionListener(e -> close(enter));
			add(field, BorderLayout.CENTER);
		}
		add(buttons, BorderLayout.SOUTH);
		pack();
	}

	private void close(int index) {
		result = index;
		setVisible(false);
	}

	public void setCentered(boolean centered) {
		this.centered = centered;
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible && centered) {
			setLocationRelativeTo(null);
		}
		super.setVisible(visible);
	}

	public int getResult() {
		return result;
	}

	public String getResultFieldString() {
		return field == null ? null : field.getText();
	}
}
