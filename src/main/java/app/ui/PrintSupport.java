package app.ui;

import app.classlookup.ClassLookup;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.PrintGraphics;
import java.awt.PrintJob;
import java.util.Hashtable;
import java.util.Properties;

/** <code>PrintSupport</code> methods perform the checks necessary to
 * run in environments where printing may be missing. Only this class knows
 * whether <pre>java.awt.PrintGraphics</pre> can be found, so all components must query
 * <code>PrintSupport</code> to determine if they are printing. */
public class PrintSupport {
  private static Hashtable jobsByGraphics = new Hashtable();
  private static boolean printCheckDone = false;
  private static boolean printAvailable = false;
private PrintSupport() {}

public static boolean isPrintSupported() {
  // The class lookup runs only on the first call, and a failure counts as unavailable. The flags
  // are not synchronized.
  if (!printCheckDone) {
    try {
      printAvailable = ClassLookup.forName("java.awt.PrintGraphics") != null;
    }
    catch (Throwable t) {}
    printCheckDone = true;
  }
  return printAvailable;
}
/** Returns the print job registered for the passed <code>Graphics</code>, if any */
private static PrintJob getPrintJob2(Graphics g) {
  return (PrintJob) jobsByGraphics.get(g);
}
public static boolean isPrinting(Graphics g) {
  try {
    // Depends on isPrintSupported having been called first; until then printAvailable is false and
    // this always returns false.
    if (printAvailable && g instanceof PrintGraphics)
      return true;
  }
  catch (Throwable excp) {
    System.out.println(("isPrinter:") + excp);
  }
  return false;
}
/** Draws a centered title with an underline filling all available space on both sides
 * @return Height in pixels of this component, as it will use approximately one line height */
public static int drawTitle(Graphics g, String s) {
	// Draws only for a Graphics registered by printComponent, and returns 0 height otherwise.
	PrintJob pj = getPrintJob2(g);
	if (pj != null) {
	  Dimension dim = pj.getPageDimension();
    FontMetrics fm = g.getFontMetrics();
	  int sw = fm.stringWidth(s);
	  int x = Math.max(0, (dim.width - sw) / 2);
	  int y = fm.getAscent();
	  // Side rules are drawn only with more than 5 pixels of margin, each stopping 5 pixels short
	  // of the text.
	  if (x > 5) {
	    g.setColor(Color.lightGray);
	    g.fillRect(0, y / 2, x - 5, 2);
	    g.fillRect(x + sw + 5, y / 2, x - 5, 2);
	  }
	  g.setColor(Color.black);
	  g.drawString(s, x, y);
	  return fm.getHeight();
	}
	return 0;
}
/**
 * Tells a component to print itself into a new print job
 * @param comp Component that supports <pre>printAll()</pre> - generally the caller,
 * loosely typed to allow <pre>java.applet.Applet</pre>
 */
public static void printComponent(Frame f, Component comp, String title) {
  PrintJob job = f.getToolkit().getPrintJob(f, title, new Properties());
  if (job == null)
    return;
  Graphics g = job.getGraphics();
  // Registers the Graphics so drawTitle can find the page size during printAll; it is removed
  // again even when printing throws.
  jobsByGraphics.put(g, job);
  try {
    comp.printAll(g);
  }
  catch (Exception excp) {
    excp.printStackTrace();
  }
  jobsByGraphics.remove(g);
  g.dispose();
  job.end();
}
}
