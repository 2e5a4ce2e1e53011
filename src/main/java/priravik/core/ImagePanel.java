/*
 * A lightweight AWT component that shows one image file from the resource directory at its natural
 * size. The constructor blocks on a MediaTracker until the image has loaded or failed, so the size
 * methods can read real dimensions. While a dimension is still unknown (-1), they report 1
 * instead.
 */
package priravik.core;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.io.File;

public class ImagePanel extends Component
{
  private Image image;

  public ImagePanel( String paramString )
  {
    this.image = getToolkit().getImage( new File( Boot.getResourceDir(), paramString ).toString() );
    MediaTracker localMediaTracker = new MediaTracker( this );
    localMediaTracker.addImage( this.image, 1 );
    try
    {
      localMediaTracker.waitForAll();
    }
    catch( Exception localException )
    {
    }
  }

  @Override
  public void paint( Graphics paramGraphics )
  {
    paramGraphics.drawImage( this.image, 0, 0, null );
  }

  @Override
  public Dimension minimumSize()
  {
    int i = this.image.getWidth( null );
    int j = this.image.getHeight( null );

    return new Dimension( i == -1 ? 1 : i, j == -1 ? 1 : j );
  }

  @Override
  public Dimension preferredSize()
  {
    return minimumSize();
  }
}
