/*
 * A choice group that holds a fixed vector of strings and rebuilds its visible entries on each
 * filter call: it clears every shown entry, appends the selected strings in their stored order,
 * and returns those same strings in a new vector.
 */
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;

public class Filter extends ChoiceGroup
{
    private Vector data;
    
    public Filter(String title, int listType, Vector data)
    {
        super(title, listType);
        this.data = data;
    }

	public Vector filter(String prefix)
    {
        deleteAll();
        String temp = null;
		Vector tempData = new Vector(); 
        int length = data.size();
        for(int j = 0 ; j < length ; j++)
        {
            temp = (String)data.elementAt(j);
            // An empty prefix matches every entry, because startsWith with an empty string is
            // true.
            if(temp.startsWith(prefix))
            {
				tempData.addElement(temp);
                append(temp, null);
            }
        }
		return tempData;
    }

	// lists every entry except the last one
	public Vector filter()
    {
		deleteAll(); 
		String temp = null;
		Vector tempData = new Vector(); 
		int length=data.size();
		// With an empty vector the bound is -1, so nothing is appended.
		for(int j = 0 ; j < length-1 ; j++)
        {
            temp = (String)data.elementAt(j);
            tempData.addElement(temp);
            append(temp, null);
        }
					
		return tempData;
    }
    
}
