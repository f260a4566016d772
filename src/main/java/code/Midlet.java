/*
 * Acts as the application entry point and screen switcher. On start it reads a resource of
 * '+'-separated texts into the shared strings array, builds the OK and Cancel commands from it,
 * then shows the splash screen. Each canvas is created once on first request, with its running
 * flag set and its thread started, and the Display is switched between them. A text box collects
 * input: OK passes the text to the menu canvas and runs its search, and Cancel goes back to the
 * menu or the results screen as recorded in returnMode.
 */
package code;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet implements CommandListener {

    public MenuCanvas menu;
    public SplashCanvas load;
    public SearchCanvas resultat;
    private TextBox textBox;
    public GameScreen viewer;
    public PageLoader receptloader = new PageLoader();
    /**
     * Set by textBoxApp: 0 makes Cancel show the menu before its search command runs, 1 shows the
     * results screen after it.
     */
    private int returnMode = 0;
    /**
     * Twenty-one UI texts filled in order by startApp; any slot past the last entry found stays
     * empty, and index 7 and 8 label OK and Cancel.
     */
    String[] strings = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
    static Midlet instance;

    public Midlet() {

        // Must be set before any canvas is built, because canvas field initializers such as
        // SplashCanvas's read Midlet.instance.strings.
        instance = this;

    }
    private Display display = Display.getDisplay(this);

    /**
     * Lazy getter: later calls return the same canvas, so its worker thread is started only once.
     */
    public MenuCanvas getDisp() throws IOException {
        if (menu == null) {
            menu = new MenuCanvas();
            menu.running = true;
            menu.worker.start();
        }
        return menu;
    }

    public GameScreen getViewer() throws IOException {
        if (viewer == null) {
            viewer = new GameScreen();
            viewer.running = true;
            viewer.thread.start();
        }
        return viewer;
    }

    public SearchCanvas getResultat() throws IOException {
        if (resultat == null) {
            resultat = new SearchCanvas();
            resultat.running = true;
            resultat.thread.start();
        }
        return resultat;
    }

    public SplashCanvas getLoad() throws IOException {
        if (load == null) {
            load = new SplashCanvas();
            load.running = true;
            load.thread.start();
        }
        return load;
    }
    private Command okCommand;

    public TextBox getTextBox(String title, String text, int constraints) {
        // A new TextBox of at most 1024 characters is built on each call; it relies on okCommand
        // and cancelCommand, which exist only after startApp.
        textBox = new TextBox(title, text, 1024, constraints);
        textBox.addCommand(okCommand);
        textBox.addCommand(cancelCommand);
        textBox.setCommandListener(this);
        return textBox;
    }

    public void startApp() {
        // doing the splitting of strings 
        TextResource fr = new TextResource("/lang.lng");
        String data = fr.text;
        int j = -2;
        int i = 0;
        int next;
        
        // j starts at -2 so the first entry begins at index 0, and each later entry skips one
        // character after its '+'; for "A+\nB+" this gives "A", then "B", and text after the last
        // '+' is dropped.
        while ((next = data.indexOf("+", j + 1)) >= 0) {
            try {
                strings[i] = data.substring(j + 2, next);
                j = next;
                i++;
            } catch (Exception ex) {
                ex.printStackTrace();
                break;
            }
        }


        // Built after parsing so the labels come from the loaded texts, and before loadApp so text
        // boxes can use them.
        okCommand = new Command(strings[7], Command.OK, 0);
        cancelCommand = new Command(strings[8], Command.CANCEL, 1);
        try {
            loadApp();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    //*****************************************listener and viewcommands*****************************************
    public void menuApp() throws IOException {
        switchDisplayable(null, getDisp());
    }

    public void resultatApp() throws IOException {
        switchDisplayable(null, getResultat());
    }

    public void loadApp() throws IOException {
        switchDisplayable(null, getLoad());
    }

    public void viewApp() throws IOException {
        switchDisplayable(null, getViewer());
    }

    public void textBoxApp(String title, String text, int constraints, int returnTo) throws IOException {
        returnMode = returnTo;
        switchDisplayable(null, getTextBox(title, text, constraints));
    }

    public void switchDisplayable(Alert alert, Displayable nextDisplayable) {
        if (alert == null) {
            // Without an alert the screen changes at once; otherwise the alert shows first and
            // nextDisplayable follows it.
            display.setCurrent(nextDisplayable);
        } else {
            display.setCurrent(alert, nextDisplayable);
        }
    }

    public void exitApp() {
        destroyApp(false);
        notifyDestroyed();
    }
    private Command cancelCommand;

    public void commandAction(Command command, Displayable disp) {
        if (command == okCommand) // leaving the input field
        {
            // Assumes the menu canvas already exists; the typed text becomes its query before the
            // search is run.
            menu.searchQuery = textBox.getString();
            menu.repaint();
            try {
                // The results page is reset only if that screen has been created already.
                if (resultat != null) {
                    resultat.resetPage();
                }
                MenuCanvas.instance.performSearch();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        if (command == cancelCommand) {
            try {
                if (returnMode == 0) {
                    menuApp();
                }
                // Runs for every Cancel, whatever returnMode holds; only the screen shown around
                // it differs.
                menu.runCommands("search");

                if (returnMode == 1) {
                    resultatApp();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    public void gotourl(String url) {
        try {
            System.out.println("start go>" + url);
            // Hands the URL to the device; if it cannot be handled, the exception is printed and
            // the MIDlet keeps running.
            platformRequest(url);
            System.out.println("go compleat");
        } catch (ConnectionNotFoundException ex) {
            ex.printStackTrace();
        }

    }
}
