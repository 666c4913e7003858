/*
 * Writes log files into a temporary folder, runs CheckFileEol and CheckServerLogs through
 * TestUtil.runMain and checks the printed text. The first part of the returned pair is checked as
 * the report text, and the second as the WARN and ERROR notes. Each test gets its own folder from
 * the rule, so no file is shared between tests.
 */
package com.ralvibex.test;

import com.ralvibex.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * CheckFileEol and CheckServerLogs through their main, on log files that the tests write.
 */
public class LogCheckersTest {

    private static final String SERVER_LOG = String.join("\n",
            "10:00:00 | main | ntest | suite.firstTest running ",
            "10:00:01 | main | WARN  | JmxUtils | Found more than one MBeanServer instance",
            "10:00:02 | main | WARN  | Foo | Something odd",
            "10:00:03 | main | ERROR | Bar | Broken",
            "java.lang.IllegalStateException: boom",
            "\tat com.x.Bar.run(Bar.java:10)",
            "10:00:04 | main | DEBUG | Baz | quiet",
            "java.lang.RuntimeException: hidden",
            "\tat com.x.Baz.run(Baz.java:1)",
            "10:00:05 | main | INFO  | Done | ok",
            "10:00:06 | runProcedure#7 | ERROR | AbstractOperation | NoCredentials: no session", "");

    /**
     * Gives each test a fresh folder, which JUnit deletes afterwards.
     */
    @Rule
    public final TemporaryFolder m_folder = new TemporaryFolder();

    /**
     * ISO_8859_1 writes each char as one byte, so every \r and \n reaches the file as written.
     */
    private File write(String name, String text) throws IOException {
        final File file = m_folder.newFile(name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
        return file;
    }

    @Test
    public void checkFileEolReportsEachBadLineEnd() throws Throwable {
        final File log = write("commander.log", "good\r\nbare\nORA-12345 lost\nlf\n\ncr\r\r\nend\r\n");
        final String output = TestUtil.runMain(CheckFileEol.class, null, log.getPath()).getFirst();
        final String path = log.getPath();
        // The first report is matched in full, with its dash borders and IN_TEXT blocks. Later
        // reports are matched only by message and line number.
        Assert.assertTrue(output, output.matches("(?s)-+\\s+CheckFileEol\\.java:\\d+:checkFile: assertNe failed \\(Found bare LF: "
                + path + ":2\\s+text = bare\\):\\s+-+\\s+----- Expected value:\\s+IN_TEXT\\s+----- Value from test was:\\s+IN_TEXT\\s+-+"
                + "\\s+CheckFileEol\\.java:\\d+:checkFile: assertNe failed \\(Found bare LF: " + path + ":4\\s+text = lf\\).*"
                + "assertNe failed \\(Found LFLF " + path + ":5\\).*"
                + "assertNe failed \\(Found CRCR: " + path + ":6\\).*"));
        // Splitting with limit -1 gives one piece more than the matches, so this proves there are
        // exactly the four reports matched above.
        Assert.assertEquals(4, output.split("assertNe failed", -1).length - 1);
        // With no path argument, main throws IOException.
        Assert.assertThrows(IOException.class, () -> TestUtil.runMain(CheckFileEol.class, null));
    }

    @Test
    public void checkServerLogsPrintsUnknownWarningsErrorsAndTraces() throws Throwable {
        final String path = write("commander.log", SERVER_LOG).getPath();
        // Only the folder is passed, so the checker must find commander.log inside it.
        final Pair<String, String> output = TestUtil.runMain(CheckServerLogs.class, null, m_folder.getRoot().getPath());
        // Rewriting java:digits: to java:N: keeps the expected text independent of the checker's
        // source line numbers. %1$s repeats the log path, and %n is the platform line separator.
        Assert.assertEquals(String.format("---------------------------------------------------------%n"
                + "CheckServerLogs.java:N:checkFiles: Warning during \"suite.firstTest running\"%n"
                + "%1$s:3%n10:00:02 | main | WARN  | Foo | Something odd ():%n"
                + "---------------------------------------------------------%n%n"
                + "---------------------------------------------------------%n"
                + "CheckServerLogs.java:N:checkFiles: Error during \"suite.firstTest running\"%n"
                + "%1$s:4%n10:00:03 | main | ERROR | Bar | Broken ():%n"
                + "---------------------------------------------------------%n%n"
                + "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!%n"
                + "Exception during \"suite.firstTest running\":%n%1$s:4: %n10:00:03 | main | ERROR | Bar | Broken%n"
                + "java.lang.IllegalStateException: boom%n\tat com.x.Bar.run(Bar.java:10)%n"
                + "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!%n%n", path),
                output.getFirst().replaceAll("java:\\d+:", "java:N:"));
        // An empty second part means no notes were printed for a log that has both ntest and error
        // lines.
        Assert.assertEquals("", output.getSecond());
    }

    @Test
    public void checkServerLogsReadsZipsAndWarnsAboutWhatItMissed() throws Throwable {
        final File zip = m_folder.newFile("commander.log.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("commander.log"));
            out.write("10:00:02 | main | WARN  | Foo | Something odd\n".getBytes(StandardCharsets.ISO_8859_1));
        }
        final File empty = m_folder.newFolder("empty");
        final String missing = new File(m_folder.getRoot(), "missing").getPath();
        // Passes a zip, an empty folder and a path that does not exist, in that order.
        final Pair<String, String> output = TestUtil.runMain(CheckServerLogs.class, null, zip.getPath(), empty.getPath(), missing);
        Assert.assertTrue(output.getFirst(), output.getFirst().contains(zip.getPath() + ":1" + System.lineSeparator()
                + "10:00:02 | main | WARN  | Foo | Something odd ():"));
        // The notes for the empty folder and the missing path come first, in argument order. Then
        // come two warnings listing only the zip, since its one line is neither an ntest line nor
        // an error line.
        Assert.assertEquals(String.format("WARN: No log files in %2$s%nERROR: Neither file nor directory: %3$s%n"
                + "WARN: Found no ntest lines in [%1$s]%nWARN: Found no error lines in [%1$s]%n",
                zip.getPath(), empty.getPath(), missing), output.getSecond());
    }
}
