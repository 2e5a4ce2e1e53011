/*
 * Builds GridBagConstraints from a compact string of one-letter keys, each followed by an integer,
 * and adds components to a GridBagLayout container with them. The anchor defaults to WEST when no
 * key sets it.
 */
package app.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.StringTokenizer;

public class GridConstraints extends GridBagConstraints {
	private static int fillCodes[] = {
		NONE, HORIZONTAL, VERTICAL, BOTH
	};
	private static int anchorCodes[] = {
	  CENTER, NORTHWEST, NORTH, NORTHEAST, WEST, CENTER, EAST, SOUTHWEST, SOUTH, SOUTHEAST
	};
	
public GridConstraints(int x, int y, String def) {
  gridx = x;  gridy = y;
  anchor = WEST;

  // def is a sequence of single letter keys each followed by a number
  if (def != null) {
    // Delimiters come back as tokens, so "w2f1" yields w, 2, f, 1.
    StringTokenizer st = new StringTokenizer(def, "whafxypiltrb", true);
    while (st.hasMoreTokens()) {
    	try {
	      String key = st.nextToken();
	      // A missing or non-numeric value throws, and the catch stops parsing while keeping the
	      // fields already set.
	      int value = Integer.parseInt(st.nextToken());
	      if (key.equals("w"))
	        gridwidth = value;
	      else if (key.equals("h"))
	        gridheight = value;
	      else if (key.equals("a"))
	        anchor = anchorCodes[value];
	      else if (key.equals("f"))
	        fill = fillCodes[value];
	      else if (key.equals("x"))
	        weightx = value;
	      else if (key.equals("y"))
	        weighty = value;
	      else if (key.equals("p"))
	      	ipadx = ipady = value;
	      else if (key.equals("i"))
	        insets = new Insets(value, value, value, value);
	      else if (key.equals("l"))
	        insets.left = value;
	      else if (key.equals("t"))
	        insets.top = value;
	      else if (key.equals("r"))
	        insets.right = value;
	      else if (key.equals("b"))
	        insets.bottom = value;
	      else
	          System.out.println("?GBC:" + key);
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    		break;
    	}
    }
  }
}

public static void addToGrid(Container container, Object obj, int x, int y, String def) {
  GridConstraints gbc = new GridConstraints(x, y, def);
  // A non-Component is shown as a TextLabel of its toString text.
  Component comp = obj instanceof Component ? (Component)obj : new TextLabel(obj.toString());
  container.add(comp);
  // The component is added even if the layout is not a GridBagLayout; then the cast fails and only
  // a message is printed.
  try {
	  ((GridBagLayout)container.getLayout()).setConstraints(comp, gbc);
	}
	catch (Exception e) {
		System.out.println("gbAdd setConstraints failed: " + e);
	}
}

}
