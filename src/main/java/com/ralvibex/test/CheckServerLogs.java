/*
 * Scans server log files line by line and prints to standard output each WARN or ERROR line that
 * no known pattern excuses, plus each stack trace not raised under a DEBUG message. Every report
 * is tagged with the latest test name seen. main gathers and sorts the files, and checkFiles
 * resets three found flags before calling checkFile on each file in turn. The flags and m_testName
 * are instance state shared by all files, so a test name carries across file boundaries. At the
 * end, stderr gets a warning for each kind of line (ntest, error, warning) that never appeared.
 */
package com.ralvibex.test;

import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.util.FileUtil;
import com.ralvibex.util.ToString;
import com.ralvibex.util.ToStringSupport;
import com.google.common.collect.ImmutableList;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class CheckServerLogs extends ToStringSupport {

    private static final Log log = LogFactory.getLog(CheckServerLogs.class);

    /**
     * Matches the level column of any log message, such as "|  INFO |". When a trace is active,
     * such a line ends it. When a trace starts, the nearest such line in the window is taken as
     * the message that introduced it.
     */
    @NonNls
    private static final Pattern MESSAGE_PATTERN = Pattern.compile("\\| +(DEBUG|INFO|WARN|ERROR) +\\|");

    @NonNls
    private static final Pattern ERROR_PATTERN = Pattern.compile("\\| +ERROR +\\|");

    /**
     * The greedy group runs to the last space in the line. For "| ntest | login test start" it
     * captures "login test".
     */
    @NonNls
    private static final Pattern TEST_NAME_PATTERN = Pattern.compile("\\| +ntest +\\| (.+) ");

    @NonNls
    private static final Pattern WARN_PATTERN = Pattern.compile("\\| +WARN +\\|");
    @NonNls
    private static final Pattern DEBUG_PATTERN = Pattern.compile("\\| +DEBUG +\\|");
    /**
     * Anchored at the line start. It matches tab-indented "at" frames, "... N common frames
     * omitted", lock or wait lines, and "Caused by" lines.
     */
    @NonNls
    private static final Pattern STACKTRACE_PATTERN =
            Pattern.compile("^(\tat |\t... [0-9]+ common frames omitted|\t- (waiting on|locked|parking)|Caused by)");

    /**
     * Used with matches(), so it must match the whole file name, for example "commander.log",
     * "commandertest.log.zip" or "commander.3.log".
     */
    @NonNls
    private static final Pattern LOGFILE_PATTERN =
            Pattern.compile("commander(test)?(\\.\\d{4}-\\d{2}-\\d{2})?(\\.\\d+)?\\.log(\\.zip)?");

    /**
     * An ERROR line is skipped without output when any of these is found anywhere in it, since
     * each is tried with find().
     */
    @NonNls
    private static final ImmutableList<Pattern> KNOWN_ERRORS = new PatternsListBuilder()
            .addAll(
                    "AbstractOperation.+\\| FindObjects:Argument .objectType. value must be one of the following",
                    "DatabaseProperties.+java.security.GeneralSecurityException",
                    "XmlRequestHandler \\| Invalid outcome: null",
                    "Digester.+\\| Body event threw exception",
                    "Invalid outcome: null",
                    "(Unable to parse the agent response)|BAD_AGENT_RESPONSE",
                    "VMTransport.*Async error occurred.*NullPointerException",
                    "fullImport#export_broken.xml.+\\| Digester.+\\| Parse Fatal Error",
                    "\\| logMessage.+\\| (logger|ServerStatus).+\\| error\\d+",
                    "Uncaught exception in Thread\\[.+qtp-.+\\]: java.nio.BufferUnderflowException",
                    "(completeWorkflow|runProcedure|runWorkflow).*NoCredentials"
            ).build();



    /**
     * Same rule for WARN lines. A line skipped here also skips the error and stack-trace checks,
     * because the loop jumps straight to the next line.
     */
    @NonNls
    private static final ImmutableList<Pattern> KNOWN_WARNINGS = new PatternsListBuilder()
            .addAll(
                    "JmxUtils.+Found more than one MBeanServer instance",
                    "Error getting account name for user",
                    "Error contacting (ldap|active)DirectoryServer",
                    "Exception searching for user",
                    "Exception searching for group",
                    "AgentSocketManager.+java.net.UnknownHostException",
                    "Couldn't load database properties from",
                    "XmlRequestHandler.+\\| continuation timed out:",
                    "Unable to parse the LDAP URL",
                    "An LDAP connection URL must be supplied",
                    "Failed to bind to LDAP",
                    "EventTriggerHelper.+\\| Creating default subject line",
                    "FileUtil\\s+\\| Exit code \\d trying to protect.+(passkey|keystore|commander.properties|database.properties)",
                    "java.net.UnknownHostException",
                    "continuation timed out: RetryContinuation",
                    "\\|\\s+log\\s+\\|\\s+EXCEPTION",
                    "\\| logMessage.+\\| (logger|ServerStatus).+\\| warn\\d+",
                    "HttpServer start attempt \\d failed",
                    "Renamed (user|group)(Settings)?",
                    "ReloadSetupScriptsOperation.*\\| Setup scripts directory doesn't exist or isn't a directory",
                    "Server setting 'ipAddress' has value",
                    "Unable to perform attribute search in provider.*",
                    "BasicResourcePool.* an attempt to checkout a resource was interrupted, and the pool is still live.*",
                    "The agent returned a negative elapsed time",
                    "fullImport#export_broken.xml +\\| FullImportOperation +\\| Error during import: org.xml.sax.SAXParseException; lineNumber: 55; columnNumber: 7; The element type \"aclId\" must be terminated by the matching end-tag( \"</aclId>\".)?",
                    "fullImport#export_broken.xml +\\| ServerStatus +\\| A global import failed. The server data may not be in a complete or consistent state. The server should be restarted and the import rerun",
                    "fullImport#export_broken.xml +\\| FullImportOperation +\\| Error during import: org.xml.sax.SAXParseException: The element type \"aclId\" must be terminated by the matching end-tag \"</aclId>\"",
                    "Couldn't find container for entity compositeUser",
                    "Unable to create temporary files directory",
                    "JDBC password was not set in config",
                    "JavaScriptResourceProvider.*\\| JavaScript eval.*took \\d+ms",
                    "ConnectionStateManager.*\\| There are no ConnectionStateListeners registered.",
                    "HQ222067: Connection failure has been detected.*",
                    "HQ222061: Client connection failed, clearing up resources for session.*",
                    "HQ222107: Cleared up resources for session.*",
                    ".*HQ119015: The connection was disconnected because of server shutdown.*",
                    ".*HQ224064.*",
                    ".*HQ212016.*",
                    "HSEARCH000075: Configuration setting hibernate.search.lucene_version was not specified, using LUCENE_CURRENT.*"
            ).build();

    @NonNls
    private static final String ISO_8859_1 = "iso-8859-1";
    /**
     * Printed before the introduction of a reported trace and again when the trace ends, so that
     * each reported exception is fenced off.
     */
    @NonNls
    private static final String EXCEPTION_MARKER = "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!";
    /**
     * Number of most recent lines kept, including the current one, when looking back for the
     * message that started a trace.
     */
    private final static int WINDOW_SIZE = 10;

    private CheckServerLogs() {

    }

    /**
     * Inserted into every report. It is replaced at each ntest line and is not reset between
     * files.
     */
    @NonNls
    private String m_testName = "before first test";
    /**
     * Set when any line of that kind is seen, whether or not it was excused. checkFiles clears all
     * three before it starts.
     */
    private boolean m_foundErrorLine;
    private boolean m_foundWarningLine;
    private boolean m_foundNtestLine;


    @NotNull
    @Override
    public ToString onToString(@NotNull ToString toString) {
        return super.onToString(toString)
                .add("foundErrorLine", m_foundErrorLine)
                .add("testName", m_testName)
                .add("foundWarningLine", m_foundWarningLine)
                .add("foundNTestLine", m_foundNtestLine);
    }

    /**
     * Read errors other than EOF are logged, and the next file is still checked. The finally block
     * prints the "found no" warnings even when an unchecked exception escapes.
     */
    void checkFiles(Collection<File> files) throws IOException {
        m_foundErrorLine = false;
        m_foundWarningLine = false;
        m_foundNtestLine = false;

        try {
            for (File file : files) {
                try {
                    checkFile(file);
                } catch (EOFException ignored) {

                } catch (IOException e) {
                    log.error("Couldn't read: %s", e.getMessage());
                }
            }
        } finally {
            if (!m_foundNtestLine) {
                System.err.printf("WARN: Found no ntest lines in %s%n", files);
            }

            if (!m_foundErrorLine) {
                System.err.printf("WARN: Found no error lines in %s%n", files);
            }

            if (!m_foundWarningLine) {
                System.err.printf("WARN: Found no warning lines in %s%n", files);
            }
        }
    }

    /**
     * Per-file state: the line number, the window of previous lines, and whether a trace is being
     * printed or suppressed. Only the test name and found flags outlive the file.
     */
    private void checkFile(File file) throws IOException {
        String path = file.getAbsolutePath();
        try (BufferedReader br = FileUtil.createFileReader(
                path, ISO_8859_1)) {
            String line;
            int lineNo = 0;
            LinkedList<String> previous = new LinkedList<>();
            boolean inStackTrace = false;
            boolean ignoringDebugException = false;
            lines:
            while ((line = br.readLine()) != null) {
                previous.add(line);
                // Drops the oldest line once the window passes WINDOW_SIZE, so at most ten lines
                // are kept, with the current line last.
                if (previous.size() > WINDOW_SIZE) previous.remove(0);
                lineNo++;
                // A new message line closes the trace. The closing marker is printed only for a
                // trace that was reported. The line then goes through the checks below, so it can
                // be reported itself.
                if (inStackTrace) {
                    if (MESSAGE_PATTERN.matcher(line).find()) {
                        if (!ignoringDebugException) {
                            System.out.printf("%s%n%n", EXCEPTION_MARKER);
                        }
                        ignoringDebugException = false;
                        inStackTrace = false;
                    }
                }
                // An ntest line only updates the test name. continue keeps it out of the level and
                // trace checks.
                Matcher matcher = TEST_NAME_PATTERN.matcher(line);
                if (matcher.find()) {
                    m_foundNtestLine = true;
                    assert matcher.group(1) != null;
                    m_testName = String.format("during \"%s\"", matcher.group(1));
                    continue;
                }
                if (WARN_PATTERN.matcher(line).find()) {
                    m_foundWarningLine = true;
                    for (Pattern warning : KNOWN_WARNINGS) {
                        if (warning.matcher(line).find()) {
                            continue lines;
                        }
                    }
                    // An unexcused warning is printed through NtestAssert.errorMessage with the
                    // test name, path:line and the raw line.
                    System.out.printf("%s%n",
                            NtestAssert.errorMessage(String.format(
                                    "Warning %s%n%s:%d%n%s", m_testName, path, lineNo, line), ""));
                }
                if (ERROR_PATTERN.matcher(line).find()) {
                    m_foundErrorLine = true;
                    for (Pattern error : KNOWN_ERRORS) {
                        if (error.matcher(line).find()) {
                            continue lines;
                        }
                    }
                    System.out.printf("%s%n", NtestAssert.errorMessage(String.format(
                            "Error %s%n%s:%d%n%s", m_testName, path, lineNo, line), ""));
                }
                // Within a reported trace, each further trace line is echoed. Within a suppressed
                // trace, it is dropped.
                if (STACKTRACE_PATTERN.matcher(line).find()) {
                    if (inStackTrace) {
                        if (ignoringDebugException) continue;
                        System.out.printf("%s%n", line);
                    } else {
                        // Starting a trace walks the window backwards from the current line to the
                        // nearest line that has a level column. If that line is DEBUG, the whole
                        // trace is suppressed until the next message line.
                        inStackTrace = true;
                        ListIterator<String> li = previous.listIterator(previous.size());
                        boolean printIntro = false;
                        while (li.hasPrevious()) {
                            String previousLine = li.previous();
                            if (DEBUG_PATTERN.matcher(previousLine).find()) {
                                ignoringDebugException = true;
                                break;
                            } else if (MESSAGE_PATTERN.matcher(previousLine).find()) {
                                printIntro = true;
                                break;
                            }
                        }
                        if (ignoringDebugException) continue;
                        assert li.hasNext();
                        // After previous() stops on the message line, next() returns that same
                        // line, so the introduction shows the message and the loop below prints
                        // the lines after it. If no message line was found, the whole window is
                        // printed without an introduction. The printed number is two before the
                        // first trace line: message 40, exception text 41, frame 42 gives 40.
                        if (printIntro) {
                            System.out.printf("%s%nException %s:%n%s:%d: %n%s%n",
                                    EXCEPTION_MARKER, m_testName, path, lineNo - 2, li.next());
                        }
                        while (li.hasNext()) {
                            System.out.printf("%s%n", li.next());
                        }
                        // Emptying the window stops these lines from being printed again when a
                        // later trace looks back.
                        previous.clear();
                    }
                } else if (inStackTrace && !ignoringDebugException) {
                    System.out.printf("%s%n", line);
                }
            }
        }
    }

    public static void main(String[] args) throws IOException {
        // With no arguments, the current directory is checked.
        if (args.length == 0) {
            args = new String[]{"."};
        }
        List<File> files = new ArrayList<>();
        for (String arg : args) {
            File file = new File(arg);
            if (file.isDirectory()) {
                files.addAll(findLogFilesInDirectory(file));
            } else if (file.isFile()) {
                files.add(file);
            } else {
                System.err.printf("ERROR: Neither file nor directory: %s%n", file);
            }
        }
        // Files are checked in case-insensitive path order, and this order decides which test name
        // carries into the next file.
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File file1, File file2) {
                return String.CASE_INSENSITIVE_ORDER.compare(file1.getAbsolutePath(), file2.getAbsolutePath());
            }
        });
        // An empty list returns at once, so the "found no" warnings are not printed.
        if (files.isEmpty()) return;
        new CheckServerLogs().checkFiles(files);
    }

    @NotNull
    private static Collection<File> findLogFilesInDirectory(@NonNls @NotNull File directory) {
        // listFiles looks only at the directory's direct entries, so log files in subdirectories
        // are not found.
        File[] files = directory.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return LOGFILE_PATTERN.matcher(pathname.getName()).matches();
            }
        });
        // A directory that can't be listed counts as empty; an empty match gives a warning and an
        // empty list.
        if (files == null) files = new File[0];
        if (files.length == 0) {
            System.err.printf("WARN: No log files in %s%n", directory.getAbsolutePath());
        }
        return Arrays.asList(files);
    }

}
