import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.imageio.ImageIO;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;

import com.sun.net.httpserver.HttpServer;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the trips server stand-in and the real MIDlet in MicroEmulator without a window, once per
 * JVM, and reads the stand-in's data file for what the screens should hold.
 */
public class Harness
{
    static photoApp midlet;
    static Displayable firstScreen;
    static HttpServer server;

    @BeforeClass
    public static void start() throws Exception
    {
        // The fields are static and shared by every subclass, so a later test class in the same
        // JVM reuses the running MIDlet and server instead of starting them again.
        if (midlet != null)
            return;
        // Port 0 takes a free port, read back on the next line.
        server = TripServer.start(0, new File("stubs"));
        int port = server.getAddress().getPort();
        // photoApp reaches TripServer through the JVM's HTTP proxy, so these must be set before
        // Headless.main starts it.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--usesystemclassloader", "photoApp"});
        // Polls every 50 ms for at most 10 s (200 × 50 ms); if no photoApp screen shows,
        // firstScreen stays null.
        for (int i = 0; i < 200 && firstScreen == null; i++)
        {
            Thread.sleep(50);
            if (MIDletBridge.getCurrentMIDlet() instanceof photoApp)
                firstScreen = Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        }
        midlet = (photoApp) MIDletBridge.getCurrentMIDlet();
    }

    /** Makes the stand-in fail each of these paths with 404, until server.removeContext(path). */
    static void failing(String... paths)
    {
        // HttpServer matches the longest context path, so these paths take precedence over
        // "/mob/". A path that already has a context makes createContext throw, so each call needs
        // its removeContext first.
        for (String path : paths)
            server.createContext(path, exchange -> { exchange.sendResponseHeaders(404, -1); exchange.close(); });
    }

    /** The screen on show, once it is the expected one or five seconds have passed. */
    static Displayable shown(Displayable expected) throws InterruptedException
    {
        // 100 × 50 ms = 5 s. Whatever screen is current is returned, so a caller's assertSame
        // reports the screen actually shown.
        for (int i = 0; i < 100 && Display.getDisplay(midlet).getCurrent() != expected; i++)
            Thread.sleep(50);
        return Display.getDisplay(midlet).getCurrent();
    }

    /** The given column of the data file's records of a kind; with destId, only that destination's hotels. */
    static Vector data(String kind, String destId, int column) throws Exception
    {
        Vector values = new Vector();
        for (String line : Files.readAllLines(new File("stubs/trips.txt").toPath()))
        {
            // At most 5 fields, so commas in the last column stay in it. For hotels, 1 is the id,
            // 2 the destination id, 3 the name and 4 the tariff; for destinations, 1 is the id and
            // 2 the name.
            String[] r = line.split(",", 5);
            if (r[0].equals(kind) && (destId == null || r[2].equals(destId)))
                values.addElement(r[column]);
        }
        return values;
    }

    static Vector strings(ChoiceGroup list)
    {
        Vector values = new Vector();
        for (int i = 0; i < list.size(); i++)
            values.addElement(list.getString(i));
        return values;
    }

    static void select(ChoiceGroup list, String name)
    {
        // A name not in the list gives index -1, which setSelectedIndex rejects with
        // IndexOutOfBoundsException.
        list.setSelectedIndex(strings(list).indexOf(name), true);
    }

    /** Start, choose the destination and the hotel, and Show: the photo form that then shows. */
    static Form show(String destination, String hotel) throws InterruptedException
    {
        midlet.commandAction(midlet.go, midlet.StartUpForm);
        select(midlet.destList, destination);
        midlet.commandAction(midlet.findHotel, midlet.DestForm);
        select(midlet.hotelList, hotel);
        midlet.commandAction(midlet.showImage, midlet.HotelForm);
        return (Form) shown(midlet.form);
    }

    /** The colour of photo k of the named hotel, as the stand-in's photo file holds it. */
    static int photoColour(String hotel, int k) throws Exception
    {
        // The id and name columns come from the same records in the same order, so the indices
        // line up. A name shared by two hotels gives the first one's id.
        Object hid = data("hotel", null, 1).elementAt(data("hotel", null, 3).indexOf(hotel));
        // Reads the corner pixel, while shownColour reads the middle, so the two agree only for
        // photos of one colour. The mask drops alpha.
        return ImageIO.read(new File("stubs/photos/" + hid + "-" + k + ".png")).getRGB(0, 0) & 0xFFFFFF;
    }

    /** The colour at the middle of the photo form's image. */
    static int shownColour(Form form)
    {
        // Item 2 is the photo, after the name and tariff strings.
        Image image = ((ImageItem) form.get(2)).getImage();
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, image.getWidth() / 2, image.getHeight() / 2, 1, 1);
        return pixel[0] & 0xFFFFFF;
    }
}
