package app.ui;

import java.awt.Event;
import java.awt.Rectangle;

/**
 * <p>This abstract base class, with a few concrete
 * accessory classes, provides operations on "hit regions" i.e. areas
 * within a component where mouse events can reference scalars or
 * other data.</p>
 */
public abstract class HitRegion {
  private boolean metaDown; // meta state of the last hit event
  private Object data;
	private String name;
  int offsetX, offsetY;

/** Sole constructor */
  public HitRegion(String name, Object data) {
    this.name = name;
    this.data = data;
  }
  public abstract Rectangle getBounds();
/** If the passed point is in this <code>HitRegion</code> (or any component lower in a hierarchy
 * if it is a <code>RegionList</code>), a reference to that member is returned.
 * @param x X coordinate within a <code>Component</code>'s coordinates
 * @param y Y coordinate within a <code>Component</code>'s coordinates
 */
  public abstract HitRegion hitTest(int x, int y);
/** Uses the current event's location to hit test the passed event
 * @param evt Contains X and Y coordinates */
  public HitRegion hitTest(Event evt) {
    // Only the innermost region actually hit gets the meta state, so a RegionList container keeps
    // its own flag unchanged.
    HitRegion hit = hitTest(evt.x, evt.y);
    if (hit != null)
      hit.setMetaDown(evt.metaDown());
    return hit;
  }
  public Object dataAt(int x, int y, String hitId) {
    HitRegion hit = hitTest(x, y);
    // Returns data only when the hit region's name equals hitId; a hit on a differently named
    // region yields null, the same as a miss.
    return hit != null && hit.matchesName(hitId) ? hit.data : null;
  }
  public boolean hits(int x, int y) {
    return hitTest(x, y) != null;
  }
  public boolean matchesName(String s) {
    // Throws NullPointerException if this region was built with a null name; a null argument just
    // returns false.
    return name.equals(s);
  }
  public boolean isMetaDown() {
    return metaDown;
  }
	public String getName() {
		return name;
	}
  /**
   * Stores the offset only; whether it is applied is up to each subclass's getBounds and hitTest.
   */
  public void setOffset(int offsetX, int offsetY) {
    this.offsetX = offsetX;
    this.offsetY = offsetY;
  }
  public void setMetaDown(boolean metaDown) {
    this.metaDown = metaDown;
  }
  public String toString() {
    return new StringBuffer("hitRegion(")
        .append(name).append(",")
        .append(data).append(")")
        .toString();
  }
  public Object getData() {
  	return data;
  }
}
