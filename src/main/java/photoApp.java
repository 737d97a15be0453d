/*
 * A travel MIDlet that walks the user from a start screen to a destination list, a hotel list and
 * a photo viewer, loading every list, tariff and image over HTTP. The Start command fetches
 * destination names and ids as separator-joined text and shows a searchable list. Choose Hotel
 * maps the chosen name back to its id and loads that destination's hotels. Show then loads the
 * tariff, the first photo and the photo count, after which next and prev step through photos. Name
 * and id arrays are paired by position, so each step depends on the arrays filled by the step
 * before it.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class photoApp extends MIDlet implements CommandListener, ItemStateListener
{
    Display display = null;
    
    Form form;
    Form StartUpForm;
    Form HotelForm;
    Form DestForm=null;

    Command cmdNext;
    Command cmdPrev;
    Command cmdBack;
    Command cmdHotelBack;
    Command cmdExit;
    Command go;
    Command findHotel;
    Command showImage;
	Command cmdFormBack;

    TextField field;

    Image logoImage;
    Image image = null;
    
    int screenWidth, screenHeight;
    /**
     * Number of the photo on screen, sent as the cid parameter; Show sets it to 1 and next/prev
     * keep it within 1..imageCount.
     */
    int Id = 2;
    int hotelId;
    int destId;
    int hIndex; 
    int dIndex;
	int imageCount;

    StringItem tagLine;
    Filter destList = null;
    Filter hotelList = null;

    String imageURL;
    String logoURL = "http://www.trips.example/mob/logo.gif";
    /**
     * Names and ids come from separate requests and are matched only by array position, so element
     * i of a name array must describe the same item as element i of its id array.
     */
    String DESTINATION_NAME[] = new String[0];
    String DESTINATION_ID[] = new String[0];  
    String HOTEL_ID[] = new String[0];  
    String HOTEL_NAME[] = new String[0];
	String hName, tariff;

    Vector destData;
    Vector hotelData;

    /**
     * Opened once in the constructor and used only by save.
     */
    RecordStore rStore;
 	
 	
    public photoApp()
    {
        try{
            display = Display.getDisplay(this);
            // Passing true creates the record store when it does not yet exist.
            rStore = RecordStore.openRecordStore("photoApp", true);
            
            cmdExit = new Command("exit", Command.BACK, 0);
            cmdBack = new Command("Back", Command.BACK, 0);
            cmdNext = new Command("next", Command.SCREEN, 1);
            cmdPrev = new Command("prev", Command.SCREEN, 1);
            cmdHotelBack = new Command("Back", Command.SCREEN, 1);
            cmdFormBack = new Command("Back", Command.SCREEN, 1);
			findHotel = new Command("Choose Hotel", Command.ITEM, 8);
			showImage = new Command("Show" , Command.ITEM, 8);
            go = new Command("Start", Command.ITEM, 8);
			
			DestForm = new Form("Dest Form");
            StartUpForm = new Form("TP");   

            StartUpForm.addCommand(cmdExit);
            StartUpForm.addCommand(go);

            StartUpForm.setCommandListener(this);
			
			logoImage = getImageFrmURL(logoURL);             
			// Makes an immutable image from the one decoded off the network before it is appended
			// to the start form.
			logoImage = Image.createImage(logoImage);
     
			tagLine = new StringItem("TripPlanner \nDiscover Intelligent Holiday Planning","\n");
            StartUpForm.append(logoImage);
            StartUpForm.append(tagLine);

        }
        catch(IOException ex){}
        catch(RecordStoreException ex){}
                	
    }

    public void startApp()
    {
        display.setCurrent(StartUpForm);
        // The start form's size becomes the target size that createScaledImage scales every photo
        // to.
        screenWidth  = StartUpForm.getWidth();
        screenHeight = StartUpForm.getHeight();

    }
        

    public void pauseApp(){}

    public void destroyApp(boolean unconditional){}

    /**
     * Each command is tested in its own if block rather than an else chain, and commands are
     * compared by identity, so the several Back commands with the same label stay distinct.
     */
    public void commandAction(Command command, Displayable displayable)
    {       
        if(command == cmdExit)
        {
            destroyApp(true);
            notifyDestroyed();
        }
   
            if(command == go)
            {
                // Clearing the form and starting a fresh vector keeps a repeated Start from
                // appending a second search field and list.
                DestForm.deleteAll();
                destData= new Vector();	
				try
				{
					String url = "http://www.trips.example/mob/get_dest_name.php";
					String resp = getDataFromServer(url);

					url = "http://www.trips.example/mob/get_dest_id.php";
					// Both responses are split on "|"; for example "Agra|Goa" becomes {"Agra",
					// "Goa"}.
					DESTINATION_ID= split(getDataFromServer(url), "|");					
					DESTINATION_NAME = split(resp, "|");
                }
                catch(IOException ex)
                {
					ex.printStackTrace();
				}
              int i;
              for(i=0 ; i<DESTINATION_NAME.length ; i++) 
	              destData.addElement(DESTINATION_NAME[i]);

                 
                destList = new Filter("Destination Names",ChoiceGroup.EXCLUSIVE, destData);                

                field = new TextField("Search for Destination", "", DestForm.getWidth(), TextField.ANY);
                DestForm.append(field); 
				DestForm.append(destList);
                
				// The destination list first shows only names starting with "A".
				destList.filter("A");

                DestForm.setItemStateListener(this);
                DestForm.addCommand(cmdBack);
                DestForm.addCommand(findHotel);
                DestForm.setCommandListener(this);

                display.setCurrent(DestForm);
            }

			if(command == findHotel)
			{	

                try
                {
					// The selected text is mapped back to an index by the first equal name; if
					// none matches, dIndex keeps its earlier value.
					String dname = destList.getString(destList.getSelectedIndex());
					for(int i=0 ; i<DESTINATION_NAME.length ; i++) 
		                if(DESTINATION_NAME[i].equals(dname))
  						{	dIndex = i;break;}
                 
                    // A new hotel form is built on every Choose Hotel, so earlier hotel searches
                    // are dropped.
                    HotelForm = new Form("select ur fav hotel");
                    HotelForm.deleteAll();

                    destId = Integer.parseInt(DESTINATION_ID[dIndex]);

                    String url = "http://www.trips.example/mob/get_hotel_name.php?dest_id="+destId;
                    String response = getDataFromServer(url);

                    url = "http://www.trips.example/mob/get_hotel_id.php?dest_id="+destId;					
				    HOTEL_ID = split(getDataFromServer(url), "|");
                    HOTEL_NAME = split(response, "|");  

					hotelData= new Vector();	
					for(int i=0 ; i<HOTEL_NAME.length ;i++)
                        hotelData.addElement(HOTEL_NAME[i]);

                    hotelList = new Filter("Hotel Names",ChoiceGroup.EXCLUSIVE,hotelData);
                    field = new TextField("Search for Hotel","", HotelForm.getWidth(),TextField.ANY);
                    HotelForm.append(field);
                    HotelForm.append(hotelList);
                    // If the name response ends with "|", split yields a trailing empty string,
                    // which the no-argument filter leaves off the screen.
                    hotelList.filter();
                    

                    HotelForm.setItemStateListener(this);
			
                }
                catch(IOException ex){ex.printStackTrace();}

                // These steps run even after an IOException, so the hotel form is shown with
                // whatever it holds.
                HotelForm.addCommand(cmdHotelBack);
                HotelForm.addCommand(showImage);
				HotelForm.setCommandListener(this);
				display.setCurrent(HotelForm);
			}
                
		

			if(command == showImage)
			{
            	try
                {
					// hName and tariff are kept in fields because display_img reads them for the
					// photo caption.
					hName = hotelList.getString(hotelList.getSelectedIndex());

					for(int i=0 ; i<HOTEL_NAME.length ;i++)
					{
		                if(HOTEL_NAME[i].equals(hName))
        		        {	
                			hIndex = i;
							break;
		                }
					}
                
                	hotelId = Integer.parseInt(HOTEL_ID[hIndex]);

                    tariff = getDataFromServer("http://www.trips.example/mob/get_tariff.php?hid="+hotelId);


                    // The first image shown is the hotel's first photo.
                    Id = 1;
                    imageURL = "http://www.trips.example/mob/fetch_image.php?hid="+hotelId+"&cid="+Id;
                    // The first photo is shown before the count is fetched, so imageCount still
                    // holds the previous hotel's value until the next line completes.
                    display_img(imageURL);

                	imageURL = "http://www.trips.example/mob/get_image_count.php?hid="+hotelId;

                    // The count response must be plain integer text, otherwise parseInt throws.
                    imageCount = Integer.parseInt(getDataFromServer(imageURL));
                }
                catch(IOException ex){ex.printStackTrace();}
            }

                // Back steps up one level: photos to hotels, hotels to destinations, destinations
                // to the start screen.
                if(command == cmdHotelBack)
                    display.setCurrent(DestForm);                

                if(command == cmdFormBack)
                    display.setCurrent(HotelForm);                
			
                if(command == cmdBack)
                    display.setCurrent(StartUpForm);                
      
           
            if(command == cmdNext)
            {
                // From the last photo, the pre-increment below wraps to cid 1.
                if(Id >= imageCount) Id=0;

                // With imageCount 3 and Id 3, Id is reset to 0 and the pre-increment requests cid
                // 1.
                imageURL = "http://www.trips.example/mob/fetch_image.php?hid="+hotelId+"&cid="+(++Id);
 
                display_img(imageURL);
            }
            if(command == cmdPrev)
            {
                // From the first photo, the pre-decrement below wraps to cid imageCount.
                if(Id <= 1) Id=imageCount+1;
                // With imageCount 3 and Id 1, Id becomes 4 and the pre-decrement requests cid 3.
                imageURL = "http://www.trips.example/mob/fetch_image.php?hid="+hotelId+"&cid="+(--Id);
            
                display_img(imageURL);
            }                
       	 }

	
    /**
     * The two search fields are told apart only by their labels, so a label must stay identical to
     * the text used when its field was created.
     */
    public void itemStateChanged(Item item)
    {
       String label = item.getLabel();
       if ("Search for Destination".equals(label))
       {
           if (item instanceof TextField)
           {            
               String text = ((TextField)item).getString();
               // An empty destination search shows names starting with "F" rather than the full
               // list.
               if(text.length() == 0)        
                   destList.filter("F");
               else
                   destList.filter(text);
           }
       }

       else if ("Search for Hotel".equals(label))
       {
           String text = null;        
           if (item instanceof TextField)
           {            
               text = ((TextField)item).getString();       
               // An empty hotel search matches every hotel, since every string starts with the
               // empty string.
               if(text != null)
	               hotelList.filter(text);
           }
       }

    }



    /**
     * Builds a new form on each call holding the hotel name, the tariff and the scaled photo, with
     * next, prev and Back attached.
     */
    public void display_img(String URL)
    {
        try 
        {
            Image im = getImageFrmURL(URL);
            Image sImg = createScaledImage(im);

			form = new Form("Fetch Images");
            form.deleteAll();
			form.append(hName);
            form.append("   Tariff: "+tariff);
			form.append(sImg); 
            form.addCommand(cmdNext);
			form.addCommand(cmdPrev);
			form.addCommand(cmdFormBack);
			form.setCommandListener(this);
 
            display.setCurrent(form);
            
        }
        catch(IOException ex){}
    }


	// get the image from a web server
    public Image getImageFrmURL(String url) throws IOException
    {

        // Reads the whole response body one byte at a time until end of stream, then decodes it as
        // an image; the finally block closes the stream and the connection whether or not decoding
        // succeeds.
        HttpConnection connection = (HttpConnection) Connector.open(url);
        DataInputStream iStrm = null;
        Image im = null;
        try
        {
            iStrm = connection.openDataInputStream();
            ByteArrayOutputStream bStrm = new ByteArrayOutputStream();
            int ch;
            while ((ch = iStrm.read()) != -1)
            bStrm.write(ch);
            byte imageData[] = bStrm.toByteArray();
            bStrm.close();
            im = Image.createImage(imageData, 0, imageData.length);
        } 
        finally
        {
            if (iStrm != null)
                iStrm.close();
            if (connection != null)
                connection.close();
        }
        return im;
    }


	// get the serverdata
 public String getDataFromServer(String url) throws IOException
    {
    	String response = null;
        HttpConnection connection = (HttpConnection) Connector.open(url);
        DataInputStream iStrm = null;
        try
        {
            iStrm = connection.openDataInputStream();
            ByteArrayOutputStream bStrm = new ByteArrayOutputStream();
            int ch;
            while ((ch = iStrm.read()) != -1)
                bStrm.write(ch);
			// The bytes are converted with the platform's default character encoding.
			response = bStrm.toString();
            bStrm.close();
        }
        finally
        {
            if (iStrm != null)
                iStrm.close();
            if (connection != null)
                connection.close();
        }
        return response;
    }



/**
 * Splits on each occurrence of the separator and keeps empty pieces: "a|b|" gives {"a", "b", ""},
 * text without the separator gives one element, and "" gives {""}.
 */
private String[] split(String original,String separator) 

{

    Vector nodes = new Vector();

    int index = original.indexOf(separator);
   
	while(index >= 0) 

    {     

    	 nodes.addElement( original.substring(0, index) );
   
		 original = original.substring(index+separator.length());   
    
	     index = original.indexOf(separator);
   
	}

    

	nodes.addElement( original );

    String[] result = new String[ nodes.size() ];

	if (nodes.size()>0)

		for(int loop = 0; loop < nodes.size(); loop++) 
   
			result[loop] = (String)nodes.elementAt(loop);
  
	

	return result;
}

    

    /**
     * Scales the image to exactly the screen size by nearest-neighbour sampling, ignoring the
     * aspect ratio.
     */
    protected Image createScaledImage(Image image)
        {
        int sourceWidth = image.getWidth();
        int sourceHeight = image.getHeight();
    
        Image sImg = Image.createImage(screenWidth, screenHeight);

        Graphics g = sImg.getGraphics();

        int[] lineRGB = new int[sourceWidth];
        int[] scaledRGB = new int[screenWidth];

        int[] sourcePos = new int[screenWidth];

    
        int y = 0;
    
        // An error accumulator chooses a source column for each target column; with sourceWidth 4
        // and screenWidth 2 it yields sourcePos {0, 1}, with sourceWidth 2 and screenWidth 4 it
        // yields {0, 0, 0, 1}; element 0 keeps its default 0.
        int eps = -(sourceWidth >> 1);
    
        for (int x = 0; x < sourceWidth; x++) 
        {
            eps += screenWidth;
            while ((eps << 1) >= sourceWidth) 
            {
                y++;
                // Stops before writing past the end of sourcePos once every target column has a
                // source.
                if (y == screenWidth)
                    break;

                sourcePos[y] = x;
                eps -= sourceWidth;
            }
        }


// Create the scaled image by scaling each line in turn.
        for (y = 0; y < screenHeight; y++) {
            // The source row is chosen by integer division; with sourceHeight 100 and screenHeight
            // 200, target row 3 reads source row 1.
            image.getRGB(lineRGB, 0, sourceWidth, 0, y * sourceHeight / screenHeight, sourceWidth, 1);

            // Scan along the line scaling it.
            for (int x = 0; x < screenWidth; x++)
                scaledRGB[x] = lineRGB[sourcePos[x]];
            g.drawRGB(scaledRGB, 0, screenWidth, 0, y, screenWidth, 1, false);
        }
        return sImg;
    }


/**
 * Writes the name with writeUTF and then each pixel as a 4-byte int into a single new record, so a
 * record is 2 + name bytes + 4 × width × height bytes long when the name is ASCII.
 */
public boolean save(Image img, int width, int height, String imgName)
        throws RecordStoreNotOpenException {



        // Null or negative arguments raise IllegalArgumentException instead of returning false.
        if (img == null || width < 0 || height < 0 || imgName == null) {
            throw new IllegalArgumentException("Check arguments");
        }
        int imgRgbData[] = new int[width * height];
        try {
            img.getRGB(imgRgbData, 0, width,

                    0, 0, width, height);
        } catch (Exception e) {
            // getRGB throws when the width and height reach past the image, and that case returns
            // false.
            return false;
        }



        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);



            dos.writeUTF(imgName);

            for (int i = 0; i < imgRgbData.length; i++) {
                dos.writeInt(imgRgbData[i]);
            }

            // rStore is opened once, when the MIDlet is constructed.
            rStore.addRecord(baos.toByteArray(), 0,
                    baos.toByteArray().length);

            return true;
        } catch (RecordStoreNotFoundException rsnfe) {
            return false;
        } catch (RecordStoreException rse) {
            return false;
        } catch (IOException ioe) {
            return false;
        }



    }


}
