/*
 * Calls save directly on the shared MIDlet and reads the record store back, checking the record's
 * layout and how bad arguments are refused.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** save() on the running MIDlet, and its record store. */
public class SaveTest extends Harness
{
    @Test
    public void saveAddsARecordOfTheNameAndThePixelsRowByRow() throws Exception
    {
        // Six opaque pixels form a 3 by 2 image; the first three are row 0, so the record must
        // list them in this order.
        int[] pixels = {0xFF102030, 0xFF405060, 0xFF708090, 0xFFA0B0C0, 0xFFD0E0F0, 0xFF010203};
        int records = midlet.rStore.getNumRecords();
        // The next record id, read before saving, is the id the new record gets, so it can be
        // fetched without knowing earlier records.
        int id = midlet.rStore.getNextRecordID();
        assertTrue(midlet.save(Image.createRGBImage(pixels, 3, 2, false), 3, 2, "beach"));
        assertEquals(records + 1, midlet.rStore.getNumRecords());
        DataInputStream record = new DataInputStream(new ByteArrayInputStream(midlet.rStore.getRecord(id)));
        assertEquals("beach", record.readUTF());
        for (int i = 0; i < pixels.length; i++)
            assertEquals(pixels[i], record.readInt());
        // Nothing may follow the name and the six ints.
        assertEquals(0, record.available());
    }

    @Test
    public void saveRefusesAMissingImageOrNameAndASizeBeyondTheImage() throws Exception
    {
        Image image = Image.createImage(2, 2);
        // Each pair leaves out the image or the name, and both must throw with the same message.
        Object[][] calls = {{null, "beach"}, {image, null}};
        for (int i = 0; i < calls.length; i++)
        {
            try
            {
                midlet.save((Image) calls[i][0], 2, 2, (String) calls[i][1]);
                fail("no IllegalArgumentException");
            }
            catch (IllegalArgumentException ex)
            {
                assertEquals("Check arguments", ex.getMessage());
            }
        }
        // A 3 by 2 size exceeds the 2 by 2 image, and save reports this by returning false instead
        // of throwing.
        assertFalse(midlet.save(image, 3, 2, "beach"));
    }
}
