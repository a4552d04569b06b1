import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Drives PQFront's windows as a user would: actions run on the event thread, and the dialogs
 * they open are found by title, filled and confirmed.
 */
class UI {

	/** Runs r on the event thread and waits for it. */
	static void edt(Runnable r) {
		try {
			SwingUtilities.invokeAndWait(r);
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Reads on the event thread, where the models' result sets are also read for painting. */
	static <T> T get(Supplier<T> s) {
		List<T> result = new ArrayList<>();
		edt(() -> result.add(s.get()));
		return result.get(0);
	}

	/**
	 * Starts r on the event thread and returns once it has finished or is waiting in a modal
	 * dialog, whose own event loop then runs the marker that follows it.
	 */
	static void run(Runnable r) {
		SwingUtilities.invokeLater(r);
		edt(() -> {});
	}

	/**
	 * Waits for the dialog, and for its shown event: JOptionPane resets the answer when that event
	 * comes, so an OK pressed before it would read as a cancel.
	 */
	static JDialog dialog(String title) {
		for (int i = 0; i < 200; i++) {
			for (Window w: Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
					sleep(100);
					edt(() -> {});
					return (JDialog) w;
				}
			sleep(50);
		}
		throw new AssertionError("no dialog " + title);
	}

	/** The showing dialogs, so that a test can see that an action opened none. */
	static List<JDialog> dialogs() {
		List<JDialog> l = new ArrayList<>();
		for (Window w: Window.getWindows())
			if (w instanceof JDialog && w.isShowing())
				l.add((JDialog) w);
		return l;
	}

	/** The message of the dialog with this title, which is then closed. */
	static Object message(String title) {
		JDialog d = dialog(title);
		Object message = find(d, JOptionPane.class, 0).getMessage();
		answer(title, __ -> {});
		return message;
	}

	/** Fills the dialog with this title and presses its OK. */
	static void answer(String title, Consumer<JDialog> fill) {
		JDialog d = dialog(title);
		edt(() -> {
			fill.accept(d);
			find(d, AbstractButton.class, "OK").doClick();
		});
		edt(() -> {});
	}

	static JFrame frame(String title) {
		for (int i = 0; i < 200; i++) {
			JFrame found = null;
			for (Frame f: Frame.getFrames())
				if (f.isShowing() && title.equals(f.getTitle()))
					found = (JFrame) f;
			if (found != null)
				return found;
			sleep(50);
		}
		throw new AssertionError("no window " + title);
	}

	/** The n-th component of class k below c, in the order of the component tree. */
	static <T extends Component> T find(Container c, Class<T> k, int n) {
		List<T> l = all(c, k, new ArrayList<>());
		return l.size() > n ? l.get(n) : null;
	}

	/** The button of class k below c that shows this text. */
	static <T extends AbstractButton> T find(Container c, Class<T> k, String text) {
		for (T b: all(c, k, new ArrayList<T>()))
			if (text.equals(b.getText()))
				return b;
		throw new AssertionError("no button " + text);
	}

	static <T extends Component> List<T> all(Container c, Class<T> k, List<T> l) {
		for (Component child: c.getComponents()) {
			if (k.isInstance(child))
				l.add(k.cast(child));
			if (child instanceof Container)
				all((Container) child, k, l);
		}
		return l;
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch(InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
