package app.ui;

import java.awt.Rectangle;
import java.util.Vector;

/**
 * This class, supporting operations on contained collections of <code>HitRegion</code>, allows
 * a group of regions within a component to be hit tested as one.
 */
public class RegionList extends HitRegion {
  private Vector hitRegions;
      
	/** Creates a list named 'unnamed' */
	public RegionList() {
		super("unnamed", null);
		hitRegions = new Vector();
	}
	/** Creates a named list */
	public RegionList(String name) {
    super(name, null);
    hitRegions = new Vector();
	}
	/** Adds a new region to the collection
	 * @param hr Region to add */
	public void addRegion(HitRegion hr) {
	  hitRegions.addElement(hr);
	}
	/**
	 * Returns the first region, starting from the last added, that a point (in this <code>RegionList</code>'s coordinates) is found to be within
	 * @param evtX X coordinate in local context
	 * @param evtY Y coordinate in local context
	 * @return <code>HitRegion</code> found, or null if point is outside of all regions
	 */
	public HitRegion hitTest(int evtX, int evtY) {
	  HitRegion hit = null;
	  // Searches from the most recently added region, so later regions take priority where regions
	  // overlap.
	  for (int i=hitRegions.size()-1 ; hit==null && i>=0 ; --i)
      hit = ((HitRegion)hitRegions.elementAt(i)).hitTest(evtX, evtY);
    return hit;
	}
	/** Used mainly for repainting operations to determine margins and position of a collection of regions
  * @return Rectangle encompassing all contained regions */
  public Rectangle getBounds() {
	  // Returns null for an empty list. The first child's rectangle is grown in place, so a child
	  // that returns a shared Rectangle is changed by this loop.
	  Rectangle bi = null;
    HitRegion hr;
	  for (int i=0 ; i<hitRegions.size() ; ++i) {
      hr = (HitRegion)hitRegions.elementAt(i);
      if (bi == null)
        bi = hr.getBounds();
      else
        bi.add(hr.getBounds());
	  }
	  return bi;
	}
	/** Removes all regions from this list */
	public void clearRegions() {
	  hitRegions.removeAllElements();
	}
}
