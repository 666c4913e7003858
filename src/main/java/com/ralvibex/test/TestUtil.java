/*
 * Provides test helpers for two jobs. The first asserts that a callable fails with an EcException
 * whose error code, location and simple message all match. The second runs a class's static main
 * and captures what it prints to stdout and stderr. For the capture, System.out and System.err are
 * swapped for print streams that feed pipes, and each pipe is drained on its own reader thread.
 * The global streams are restored before the readers are joined, and because those streams are
 * process-wide, concurrent runMain calls would capture each other's output.
 */
package com.ralvibex.test;

import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCode;
import com.ralvibex.util.ExceptionUtil;
import com.ralvibex.util.Pair;
import com.ralvibex.util.StringUtil;
import com.google.common.base.Objects;
import com.google.common.base.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.intellij.lang.annotations.Language;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.junit.Assert;
import org.junit.ComparisonFailure;

public final class TestUtil {
   private TestUtil() {
   }

   public static void assertEcException(@NotNull final Callable<?> callable,
                                        @NotNull final ErrorCode errorCode)
      throws Exception {
      // Passing null location and message means the exception's location must be null and its
      // simple message must be null or empty, since a null message becomes the empty pattern.
      assertEcException(callable, errorCode, null, null);
   }

   public static void assertEcException(@NotNull final Callable<?> callable,
                                        @NotNull final ErrorCode errorCode,
                                        @Nullable final String location,
                                        @Nullable @Language("RegExp") @NonNls final String message,
                                        @NonNls final Object... args)
      throws Exception {
      // Set only on the EcException path; any other exception propagates unchanged, and a normal
      // return reaches the failure at the end.
      boolean passed = false;

      try {
         callable.call();
      }
      catch (EcException e) {
         passed = true;
         final StringBuilder errors = new StringBuilder();

         // Mismatches are collected rather than failing on the first, so one report lists every
         // differing field.
         if (!errorCode.equals(e.getErrorCode())) {
            errors.append(junit.framework.Assert.format("\terror   :", errorCode, e.getErrorCode()))
                  .append(StringUtil.EOL);
         }
         if (!Objects.equal(location, e.getLocation())) {
            final ComparisonFailure cf = new ComparisonFailure("\tlocation:", location, e.getLocation());
            errors.append(cf.getMessage()).append(StringUtil.EOL);
         }

         // The message is a format string whose result is compiled as a regex that must match the
         // whole simple message; args are inserted unquoted, so "bad %s" with "a.b" gives pattern
         // "bad a.b", where the dot matches any character.
         final String encodedMessage = message == null ? "" : String.format(message, args);
         final Pattern pattern = Pattern.compile(encodedMessage);
         if (!pattern.matcher(Strings.nullToEmpty(e.getSimpleMessage())).matches()) {
            final ComparisonFailure cf =
               new ComparisonFailure("\tmessage :", encodedMessage, e.getSimpleMessage());
            errors.append(cf.getMessage()).append(StringUtil.EOL);
         }

         // The exception's stack trace is appended, indented by a tab, so the failure shows where
         // it was thrown.
         if (errors.length() > 0) {
            errors.append(StringUtil.EOL).append("\tOperationException stack trace:").append(StringUtil.EOL).append(
               StringUtil.indentBlock(ExceptionUtil.getStackTrace(e), "\t"));

            Assert.fail(StringUtil.EOL + "Operation exception mismatch:" + StringUtil.EOL + errors.toString());
         }
      }

      if (!passed) {
         Assert.fail("Should have thrown EcException");
      }
   }

   /**
    * Runs cls.main with args and returns the captured stdout and stderr, in that order. When stdin
    * is given it replaces System.in until main returns.
    */
   @NotNull
   public static Pair<String, String> runMain(@NotNull Class<?> cls,
                                              @Nullable InputStream stdin,
                                              @NonNls String... args)
      throws Throwable {
      // create pipe streams
      final PipedInputStream pipeOutIn = new PipedInputStream();
      final PipedInputStream pipeErrIn = new PipedInputStream();
      final PipedOutputStream pipeOut = new PipedOutputStream();
      final PipedOutputStream pipeErr = new PipedOutputStream();
      // Each write end is connected to its read end before any thread reads or writes, as piped
      // streams require.
      pipeOut.connect(pipeOutIn);
      pipeErr.connect(pipeErrIn);
      final PrintStream newOut = new PrintStream(pipeOut);
      final PrintStream newErr = new PrintStream(pipeErr);
      final PrintStream oldOut = System.out;
      final PrintStream oldErr = System.err;
      // The current streams are saved so the finally block can put them back even when main
      // throws.
      final InputStream oldIn = System.in;
      if (stdin != null) {
         System.setIn(stdin);
      }

      // create readers
      final OutputReader stdoutReader = new OutputReader(new InputStreamReader(pipeOutIn));
      final OutputReader stderrReader = new OutputReader(new InputStreamReader(pipeErrIn));
      // Each pipe is read on its own thread because a pipe's buffer is bounded and a writer blocks
      // when it is full, so reading only after main returns could hang on large output.
      final Thread stdoutThread = new Thread(stdoutReader, "stdoutReader");
      final Thread stderrThread = new Thread(stderrReader, "stderrReader");

      // start the readers
      stdoutThread.start();
      stderrThread.start();

      // use try block to make sure streams are restored
      try {
         // replace streams
         System.setOut(newOut);
         System.setErr(newErr);

         // run method in current thread
         final Method main = cls.getMethod("main", String[].class);
         try {
            if (!main.isAccessible()) {
               main.setAccessible(true);
            }
            // A null target means main must be static; args is wrapped in Object[] so the array is
            // passed as the single String[] parameter rather than spread as varargs.
            main.invoke(null, new Object[]{args});
         }

         // unwrap InvocationTargetException
         catch (InvocationTargetException e) {
            // The reflective wrapper is removed so callers see main's own exception.
            throw e.getTargetException();
         }
      }

      // swallow exit exception
      catch (RuntimeException e) {
         // Only a plain RuntimeException with the exact message "exit" is swallowed and treated as
         // a normal end of main; subclasses or other messages propagate.
         if (e.getClass() != RuntimeException.class) {
            throw e;
         }
         if (!"exit".equals(e.getMessage())) {
            throw e;
         }
      }

      finally {
         // restore streams
         System.setOut(oldOut);
         System.setErr(oldErr);
         System.setIn(oldIn);

         // close pipes
         pipeOut.close();
         // Closing both write ends signals end of stream, which lets IOUtils.toString in each
         // reader return; without it the joins below would block forever.
         pipeErr.close();
      }

      // wait for readers to finish
      stdoutThread.join();
      // Joining before reading the results guarantees each reader has finished and its m_output is
      // visible to this thread; if a reader hit an IOException its output stays null.
      stderrThread.join();

      // return results
      return new Pair<String, String>(stdoutReader.getOutput(), stderrReader.getOutput());
   }

   private static class OutputReader implements Runnable {
      private String m_output;

      @NotNull
      private final Reader m_reader;

      OutputReader(@NotNull final Reader reader) {
         m_reader = reader;
      }

      @Override
      public void run() {
         try {
            // Blocks until the pipe's write end is closed, then holds everything written.
            m_output = IOUtils.toString(m_reader);
         }
         catch (IOException e) {
            Assert.fail(e.getMessage());
         }
      }

      public String getOutput() {
         return m_output;
      }
   }
}
