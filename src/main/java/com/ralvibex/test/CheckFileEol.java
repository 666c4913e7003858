/*
 * Reads files one character at a time and reports line-ending faults by file name and line count.
 * checkFiles picks the files (the arguments, or log names matched in the current directory),
 * orders them and resets the counter, then calls checkFile for each one. checkFile runs a small
 * state machine over the kind of the previous character. It calls newLine to count each line break
 * and to take the text gathered in m_buffer. A line ended by a bare LF is exempt when its text
 * matches the Oracle or command pattern.
 */
package com.ralvibex.test;

import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.util.FileUtil;
import com.google.common.io.PatternFilenameFilter;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;

/**
 * Verify that lines in the given files end with <code>\r\n</code>, reporting bare <code>\n</code>,
 * <code>\r\r</code> and <code>\n\n</code>.
 */
public class CheckFileEol {

    private static final Log log = LogFactory.getLog(CheckFileEol.class);

    private static final int CR = 0x0d;
    private static final int LF = 0x0a;
    private static boolean isTestMode = true;

    @NonNls
    private static final Pattern ORA_PATTERN =
            Pattern.compile("(ORA-[0-9]{5})|(Oracle:Oracle Database 11g Enterprise Edition)");

    @NonNls
    private static final Pattern COMMAND_PATTERN = Pattern.compile("\\s.<command>.*;.*");
    @NonNls
    private static final String ISO_8859_1 = "iso-8859-1";

    /**
     * Kind of the previous character read. checkFile starts each file in IN_TEXT.
     */
    private enum Mode {
        IN_CR,
        IN_LF,
        IN_TEXT
    }

    @NonNls
    private static final Pattern LOGFILE_PATTERN =
            Pattern.compile("commander(test)?(\\.\\d{4}-\\d{2}-\\d{2}\\.\\d{3})?\\.log(\\.zip)?");


    /**
     * Text read since the last line break. newLine hands it back and empties it.
     */
    private final StringBuilder m_buffer = new StringBuilder();
    /**
     * Number of line breaks counted so far in the current file. checkFiles sets it to zero before
     * each file.
     */
    private int m_line;

    private CheckFileEol() {

    }

    private void checkFile(String file) throws IOException {
        // ISO-8859-1 maps each byte to exactly one char, so CR and LF bytes arrive as single
        // characters whatever the rest of the text holds.
        try (BufferedReader br = FileUtil.createFileReader(file, ISO_8859_1)) {
            int ch;
            Mode mode = Mode.IN_TEXT;
            while ((ch = br.read()) != -1) {
                // Each CR ends a line. A CR straight after another CR is reported as CRCR, because
                // mode equals the value passed to assertNe.
                if (ch == CR) {
                    switch (mode) {
                        case IN_CR:
                            NtestAssert.assertNe(Mode.IN_CR, mode, "Found CRCR: %s:%d", file, m_line);
                            break;
                        default:
                            break;
                    }
                    // Records the CR so that a following LF is taken as the second half of CRLF
                    // and is not counted again.
                    mode = Mode.IN_CR;
                    newLine();
                } else if (ch == LF) {
                    switch (mode) {
                        case IN_TEXT:
                            // We found a bare <LF>
                            String line = newLine();
                            if (!ORA_PATTERN.matcher(line).find()) {
                                if (!COMMAND_PATTERN.matcher(line).find()) {
                                    NtestAssert.assertNe(Mode.IN_TEXT, mode, "Found bare LF: %s:%d\ntext = %s", file, m_line, line);
                                }
                            }
                            break;
                        case IN_LF:
                            // We found a <LF><LF>
                            newLine();
                            NtestAssert.assertNe(Mode.IN_LF, mode, "Found LFLF %s:%d", file, m_line);
                            break;
                        default:
                            break;
                    }
                    mode = Mode.IN_LF;
                } else {
                    switch (mode) {
                        case IN_CR:
                            // We found a <CR><non-LF>; the CR has counted its line already
                            break;
                        default:
                            break;
                    }
                    mode = Mode.IN_TEXT;
                    m_buffer.append((char) ch);
                }
            }
        }
    }

    private void checkFiles(String... args) throws IOException {
        String[] files;
        if (args.length == 0) {
            File pwd = new File(".");
            files = pwd.list(new PatternFilenameFilter(LOGFILE_PATTERN));
            if (files.length == 0) {
                throw new IOException("No server log files in " + pwd.getAbsolutePath());
            }
        } else {
            files = args;
        }
        // The ascending sort followed by a reverse leaves the files in descending name order.
        Arrays.sort(files);
        Collections.reverse(Arrays.asList(files));
        for (String file : files) {
            try {
                m_line = 0;
                checkFile(file);
            } catch (EOFException ignored) {

            } catch (IOException e) {
                log.error("Couldn't read: %s", e.getMessage());
            }
        }
    }

    private String newLine() {
        m_line++;
        String line = m_buffer.toString();
        m_buffer.setLength(0);
        return line;
    }


    public static void main(String[] args) throws IOException {
        new CheckFileEol().checkFiles(args);
    }
}
