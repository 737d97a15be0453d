import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** photoApp's screens, driven as the phone's keys would drive them, against the stand-in's data. */
public class PhotoAppTest extends Harness
{
    /**
     * Keeps the names that begin with prefix, in their original order; startsWith is
     * case-sensitive, so prefix "Am" keeps "Amsterdam" and drops "Agra".
     */
    static Vector startingWith(String prefix, Vector names)
    {
        Vector kept = new Vector();
        for (int i = 0; i < names.size(); i++)
            if (((String) names.elementAt(i)).startsWith(prefix))
                kept.addElement(names.elementAt(i));
        return kept;
    }

    @Test
    public void startScreenShowsTheServedLogoAndTheTagline() throws Exception
    {
        // firstScreen was caught by Harness while the MIDlet started, so this checks the first
        // screen shown, whatever is current now.
        assertSame(midlet.StartUpForm, firstScreen);
        ImageItem logo = (ImageItem) midlet.StartUpForm.get(0);
        // Only the width and height of the served logo are compared with the decoded image, not
        // its pixels.
        java.awt.image.BufferedImage served = ImageIO.read(new File("stubs/logo.gif"));
        assertEquals(served.getWidth(), logo.getImage().getWidth());
        assertEquals(served.getHeight(), logo.getImage().getHeight());
        // The expected label has a space before the newline and must match exactly.
        assertEquals("TripPlanner \nDiscover Intelligent Holiday Planning", midlet.StartUpForm.get(1).getLabel());
    }

    @Test
    public void startScreenKeepsStartAndExitWhenTheLogoFails() throws Throwable
    {
        // A second photoApp is built on its own thread while the logo path answers 404; join makes
        // construction finish before the context is removed.
        failing("/mob/logo.gif");
        final photoApp[] app = new photoApp[1];
        Thread started = new Thread(() -> app[0] = new photoApp());
        started.start();
        started.join();
        server.removeContext("/mob/logo.gif");
        // Displayable's public lcdui API has no getter for its commands or listener, so reflection
        // with setAccessible reaches them.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        commands.setAccessible(true);
        listener.setAccessible(true);
        Vector shown = (Vector) commands.invoke(app[0].StartUpForm);
        assertEquals(true, shown.contains(app[0].go) && shown.contains(app[0].cmdExit));
        // The new instance must still have registered itself as the start form's listener despite
        // the failed logo.
        assertSame(app[0], listener.invoke(app[0].StartUpForm));
    }

    @Test
    public void startListsTheDestinationsBeginningWithA() throws Exception
    {
        midlet.commandAction(midlet.go, midlet.StartUpForm);
        assertSame(midlet.DestForm, shown(midlet.DestForm));
        assertEquals("Search for Destination", midlet.DestForm.get(0).getLabel());
        assertSame(midlet.destList, midlet.DestForm.get(1));
        // Column 2 of the dest records holds the names the server returns for the destination
        // list.
        assertEquals(startingWith("A", data("dest", null, 2)), strings(midlet.destList));
    }

    @Test
    public void searchKeepsTheDestinationsWithThePrefixAndEmptyShowsF() throws Exception
    {
        midlet.commandAction(midlet.go, midlet.StartUpForm);
        TextField field = (TextField) midlet.DestForm.get(0);
        // Setting a field's text in code does not notify the listener, so itemStateChanged is
        // called by hand.
        field.setString("Am");
        midlet.itemStateChanged(field);
        assertEquals(startingWith("Am", data("dest", null, 2)), strings(midlet.destList));
        field.setString("");
        midlet.itemStateChanged(field);
        // Clearing the field falls back to the destinations starting with F, not the full list.
        assertEquals(startingWith("F", data("dest", null, 2)), strings(midlet.destList));
    }

    @Test
    public void chooseHotelListsEveryHotelOfTheDestination() throws Exception
    {
        midlet.commandAction(midlet.go, midlet.StartUpForm);
        select(midlet.destList, "Amsterdam");
        midlet.commandAction(midlet.findHotel, midlet.DestForm);
        assertSame(midlet.HotelForm, shown(midlet.HotelForm));
        // Hotels are filtered by column 2 against Amsterdam's id "2", and column 3 holds their
        // names.
        assertEquals(data("hotel", "2", 3), strings(midlet.hotelList));
    }

    @Test
    public void aFailedIdsRequestLeavesTheNamesInStepWithTheIds() throws Exception
    {
        midlet.commandAction(midlet.go, midlet.StartUpForm);
        select(midlet.destList, "Agra");
        midlet.commandAction(midlet.findHotel, midlet.DestForm);
        // A first successful pass fills the arrays; their references are kept to compare identity
        // after the failing pass.
        String[] destinations = midlet.DESTINATION_NAME, hotels = midlet.HOTEL_NAME;
        failing("/mob/get_dest_id.php", "/mob/get_hotel_id.php");
        try
        {
            midlet.commandAction(midlet.go, midlet.StartUpForm);
            select(midlet.destList, "Agra");
            midlet.commandAction(midlet.findHotel, midlet.DestForm);
        }
        finally
        {
            // Removed in finally so a throw from commandAction cannot leave the 404 paths in place
            // for later tests.
            server.removeContext("/mob/get_dest_id.php");
            server.removeContext("/mob/get_hotel_id.php");
        }
        // assertSame requires the very same array objects, so the failed id requests must not have
        // replaced the names.
        assertSame(destinations, midlet.DESTINATION_NAME);
        assertSame(hotels, midlet.HOTEL_NAME);
    }

    @Test
    public void hotelSearchKeepsTheHotelsWithThePrefix() throws Exception
    {
        midlet.commandAction(midlet.go, midlet.StartUpForm);
        select(midlet.destList, "Agra");
        midlet.commandAction(midlet.findHotel, midlet.DestForm);
        TextField field = (TextField) midlet.HotelForm.get(0);
        field.setString("T");
        midlet.itemStateChanged(field);
        // Agra's hotels are those whose destination column is "1".
        assertEquals(startingWith("T", data("hotel", "1", 3)), strings(midlet.hotelList));
    }

    @Test
    public void showGivesTheHotelItsTariffAndItsPhotoAtScreenSize() throws Exception
    {
        Form form = show("Agra", "Taj View");
        assertEquals("Taj View", ((StringItem) form.get(0)).getText());
        // Column 4 is the last field of the five-way split, so a tariff keeps any commas it holds.
        assertEquals("   Tariff: " + data("hotel", "1", 4).elementAt(0), ((StringItem) form.get(1)).getText());
        ImageItem photo = (ImageItem) form.get(2);
        // The photo is scaled to the start form's width and height, the screen size.
        assertEquals(midlet.StartUpForm.getWidth(), photo.getImage().getWidth());
        assertEquals(midlet.StartUpForm.getHeight(), photo.getImage().getHeight());
        // Compares the shown image's centre with the file's top-left pixel, which agree only for a
        // photo of one colour; masking drops alpha.
        assertEquals(photoColour("Taj View", 1), shownColour(form));

        // A photo narrower than the screen is stretched across it.
        form = show("Agra", "Tulip Inn");
        Image image = ((ImageItem) form.get(2)).getImage();
        java.awt.image.BufferedImage served = ImageIO.read(new File("stubs/photos/13-1.png"));
        int[] row = new int[image.getWidth()];
        image.getRGB(row, 0, row.length, 0, 0, row.length, 1);
        // The served file must be narrower than the row, then both ends of the row must equal the
        // file's leftmost and rightmost top pixels.
        assertEquals(true, served.getWidth() < row.length);
        assertEquals(served.getRGB(0, 0) & 0xFFFFFF, row[0] & 0xFFFFFF);
        assertEquals(served.getRGB(served.getWidth() - 1, 0) & 0xFFFFFF, row[row.length - 1] & 0xFFFFFF);
    }

    @Test
    public void nextAndPrevStepThroughThePhotosAndWrap() throws Exception
    {
        Form form = show("Agra", "Amar Villas");
        // Photo 1 shows first, three Next steps give 2, 3 and wrap to 1, then Prev from 1 wraps to
        // 3, which needs exactly three photos.
        int[] expected = {1, 2, 3, 1, 3};
        for (int step = 0; step < expected.length; step++)
        {
            if (step > 0)
                midlet.commandAction(step < 4 ? midlet.cmdNext : midlet.cmdPrev, form);
            // Waits until midlet.form is on show, so the next command is sent with the form then
            // displayed.
            form = (Form) shown(midlet.form);
            assertEquals("photo " + expected[step], photoColour("Amar Villas", expected[step]), shownColour(form));
        }
    }

    @Test
    public void backGoesFromPhotoToHotelsToDestinationsToStart() throws Exception
    {
        Form form = show("Agra", "Tulip Inn");
        midlet.commandAction(midlet.cmdFormBack, form);
        assertSame(midlet.HotelForm, shown(midlet.HotelForm));
        midlet.commandAction(midlet.cmdHotelBack, midlet.HotelForm);
        assertSame(midlet.DestForm, shown(midlet.DestForm));
        midlet.commandAction(midlet.cmdBack, midlet.DestForm);
        assertSame(midlet.StartUpForm, shown(midlet.StartUpForm));
    }
}
