/*
 * Tests FileUtil's line and byte files, writing only on change, trimming blank lines, searching
 * lines, and moving and deleting folders, as well as TempFile names and separators.
 */
package file;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class FileUtilTest
{
  @Test
  public void linesAndBytesRoundTrip() throws Exception
  {
    File dir = Files.createTempDirectory("fileutil").toFile();
    String path = new File(dir, "sub/lines.txt").getPath();
    String[] lines = { "one", "", "three" };

    // the parent folder is made on the retry
    assertTrue(FileUtil.writeLines(path, lines));
    // The empty middle line survives the round trip.
    assertArrayEquals(lines, FileUtil.readLines(path));
    assertEquals("one", FileUtil.readFirstLine(path));
    assertTrue(FileUtil.appendLine(path, "four"));
    assertEquals(4, FileUtil.readLines(path).length);
    // A missing file reads as null, not as an empty array.
    assertNull(FileUtil.readLines(new File(dir, "missing").getPath()));

    byte[] bytes = { 0, 1, (byte) 200, 3 };
    assertTrue(FileUtil.writeBytes(path, bytes));
    assertArrayEquals(bytes, FileUtil.readBytes(path));
    // Unlike writeLines, writeBytes into a missing folder fails with false.
    assertFalse(FileUtil.writeBytes(new File(dir, "none/x").getPath(), bytes));
    assertNull(FileUtil.readBytes(new File(dir, "missing").getPath()));
  }

  @Test
  public void writeLinesIfChanged() throws Exception
  {
    File file = File.createTempFile("changed", ".txt");
    String[] lines = { "a", "b" };
    assertTrue(FileUtil.writeLinesIfChanged(file.getPath(), lines));
    file.setLastModified(1000000000000L);
    assertTrue(FileUtil.writeLinesIfChanged(file.getPath(), new String[] { "a", "b" }));
    // Equal content still returns true but leaves the file untouched, so the modification time set
    // above stays.
    assertEquals(1000000000000L, file.lastModified());
    assertTrue(FileUtil.writeLinesIfChanged(file.getPath(), new String[] { "a", "c" }));
    assertArrayEquals(new String[] { "a", "c" }, FileUtil.readLines(file.getPath()));
  }

  @Test
  public void trimBlankLinesAndIndexOfAny()
  {
    String[] lines = { "", "# note", "keep", " ", "also", "#end", "  " };
    // Only blank lines at the two ends go, and whitespace-only lines count as blank, while the
    // inner " " stays; with "#", lines starting with it are also dropped at the ends.
    assertArrayEquals(new String[] { "# note", "keep", " ", "also", "#end" }, FileUtil.trimBlankLines(lines, null));
    assertArrayEquals(new String[] { "keep", " ", "also" }, FileUtil.trimBlankLines(lines, "#"));
    // From index 3 the lines are " ", "also", "#end" and so on, and trimming leaves "also".
    assertArrayEquals(new String[] { "also" }, FileUtil.trimBlankLines(lines, "#", 3, 6));
    assertEquals(0, FileUtil.trimBlankLines(new String[] { "", " " }, null).length);
    assertNull(FileUtil.trimBlankLines(null, null));

    // With "foo!kee" the match is index 2, the "keep" line; from index 3, "so!kee" skips "keep"
    // and finds "also" at 4.
    assertEquals(2, FileUtil.indexOfAny(lines, "foo!kee"));
    assertEquals(4, FileUtil.indexOfAny(lines, 3, "so!kee"));
    assertEquals(-1, FileUtil.indexOfAny(lines, "absent"));
    assertEquals(-1, FileUtil.indexOfAny(null, "x"));
  }

  @Test
  public void deleteRecursiveAndMoveDirContents() throws Exception
  {
    File dir = Files.createTempDirectory("move").toFile();
    File from = new File(dir, "from");
    FileUtil.writeLine(new File(from, "a.txt").getPath(), "a");
    FileUtil.writeLines(new File(from, "deep/b.txt").getPath(), new String[] { "b" }, true);
    File to = new File(dir, "to");

    // Nested files move too, and the source folder is gone afterwards.
    FileUtil.moveDirContents(from.getPath(), to.getPath());
    assertFalse(from.exists());
    assertEquals("a", FileUtil.readFirstLine(new File(to, "a.txt").getPath()));
    assertEquals("b", FileUtil.readFirstLine(new File(to, "deep/b.txt").getPath()));

    FileUtil.deleteRecursive(to.getPath());
    assertFalse(to.exists());
    assertTrue(dir.exists());
  }

  @Test
  public void tempFileNamesAndSeparators()
  {
    File a = TempFile.createTempFile();
    File b = TempFile.createTempFile();
    // createTempFile only picks a new name; it does not create the file.
    assertFalse(a.exists());
    assertNotEquals(a, b);
    assertTrue(a.getName().startsWith("temp-") && a.getName().endsWith(".tmp"));
    // Both slash kinds become File.separator.
    assertEquals("a" + File.separator + "b" + File.separator + "c", TempFile.normalizeSeparators("a/b\\c"));
  }
}
