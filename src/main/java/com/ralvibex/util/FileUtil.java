package com.ralvibex.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipInputStream;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * File helpers.
 */
public final class FileUtil {

    private FileUtil() {}

    /**
     * Reads the file in the charset; a <code>.zip</code> file is read as the text of its entry.
     */
    @NotNull
    public static BufferedReader createFileReader(@NotNull String path, @NotNull @NonNls String charsetName)
            throws IOException {
        InputStream input = new FileInputStream(path);
        if (path.endsWith(".zip")) {
            final ZipInputStream zip = new ZipInputStream(input);
            zip.getNextEntry();
            input = zip;
        }
        return new BufferedReader(new InputStreamReader(input, charsetName));
    }
}
