package com.quatetro.openhr.helper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Test fixture: runs a program's main in a JVM of its own (the programs end with System.exit), on
 * the test classpath, in the given working directory; its output goes to files there.
 */
final class Programs {

    final int exit;

    final String out;

    final String err;

    private Programs(int exit, String out, String err) {
        this.exit = exit;
        this.out = out;
        this.err = err;
    }

    /**
     * Under Surefire the test class path comes from its property; otherwise java.class.path is
     * used.
     */
    static Programs run(File directory, Class<?> program, String... args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<String>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
                program.getName()));
        command.addAll(Arrays.asList(args));
        // Both files are overwritten by every run in the same directory.
        File out = new File(directory, "stdout.txt");
        File err = new File(directory, "stderr.txt");
        // Output goes to files so the child never blocks on a full pipe. Input comes from
        // /dev/null, so a program that reads stdin gets end of file at once; this path exists only
        // on Unix-like systems.
        int exit = new ProcessBuilder(command).directory(directory).redirectOutput(out).redirectError(err)
                .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null"))).start().waitFor();
        return new Programs(exit, FileUtils.readFileToString(out, "UTF-8"), FileUtils.readFileToString(err, "UTF-8"));
    }
}
