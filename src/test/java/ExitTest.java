import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** In a JVM of its own, since exit ends the one MIDlet that runs there. */
public class ExitTest extends Harness
{
    @Test
    public void exitDestroysTheMidlet() throws Exception
    {
        // The context exists before the exit, so its absence afterwards comes from the exit
        // command alone.
        assertNotNull(MIDletBridge.getMIDletContext(midlet));
        midlet.commandAction(midlet.cmdExit, midlet.StartUpForm);
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }
}
