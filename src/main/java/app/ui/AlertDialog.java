package app.ui;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

import work.main.MyMidlet;

/**
 * A system alert over the game: it shows a title and a text until it times out or is dismissed,
 * and the game screen comes back after it.
 */
public final class AlertDialog {

    public final void show(final String title, final String text) {
        MyMidlet.setCurrent(new Alert(title, text, null, AlertType.INFO));
    }
}
