/*
 * An in-memory JavaConsole for tests: lines are read from the given byte array, and formatted
 * output is written to a byte buffer. readLine writes its prompt through format before reading,
 * and readPassword reuses readLine, so both prompts land in the same buffer.
 */
package com.ralvibex.test;

import com.ralvibex.util.JavaConsole;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOError;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class TestConsole implements JavaConsole {

    private final InputStream         m_input;
    private final BufferedReader      m_reader;
    private final PrintWriter         m_writer;
    private ByteArrayOutputStream     m_outputStream;

    public TestConsole(byte[] input) {
        m_input = new ByteArrayInputStream(input);
        m_outputStream = new ByteArrayOutputStream();

        // Bytes are decoded with the platform default charset, since no charset is given.
        m_reader = new BufferedReader(new InputStreamReader(m_input));
        m_writer = new PrintWriter(m_outputStream);
    }

    public JavaConsole format(String fmt, Object ... args) {
        m_writer.format(fmt, args);
        return this;
    }

    public String readLine(String fmt, Object ... args) {
        // A null prompt reads without writing anything.
        if (fmt != null) {
            format(fmt, args);
        }
        try {
            return m_reader.readLine();
        } catch (IOException x) {
            // The IOException is wrapped in the unchecked IOError, so callers need no throws
            // clause.
            throw new IOError(x);
        }
    }

    public char[] readPassword(String fmt, Object ... args) {
        // Null at the end of the input, as readLine.
        final String line = readLine(fmt, args);
        return line == null ? null : line.toCharArray();
    }
}
