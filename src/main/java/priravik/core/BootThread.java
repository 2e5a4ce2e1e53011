package priravik.core;

/**
 * Runs the agent's stop on its own thread; starts itself from the constructor.
 */
class BootThread extends Thread
{
  BootThread()
  {
    super( "MCSRA-BootThread" );

    start();
  }

  @Override
  public void run()
  {
    Boot.stop();
  }
}
