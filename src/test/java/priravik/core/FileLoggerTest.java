package priravik.core;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class FileLoggerTest
{
  @Test
  public void logGoesOnInNewFilePastSizeAndKeepsCount() throws Exception
  {
    File dir = Files.createTempDirectory( "filelogger" ).toFile();
    FileLogger logger = new FileLogger();
    logger.setDirectory( dir.getPath() );
    logger.setMode( 0 );
    logger.setMaxFileSize( 100 );
    logger.setMaxFiles( 3 );
    logger.start();

    for( int i = 0; i < 10; i++ )
      System.out.println( "line " + i + " of the log, long enough to fill the file on its own 0123456789012345678901234567890123456789" );
    System.err.println( "last" );

    String[] names = dir.list();
    assertEquals( 3, names.length );
    assertEquals( "last\n", new String( Files.readAllBytes( new File( dir, "rta.log" ).toPath() ) ) );
    assertTrue( new String( Files.readAllBytes( new File( dir, "rta.log.1" ).toPath() ) ).startsWith( "line 9 " ) );
    assertTrue( new String( Files.readAllBytes( new File( dir, "rta.log.2" ).toPath() ) ).startsWith( "line 8 " ) );
  }
}
