package com.telmerex.lib.log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Runs shell commands.
 */
public final class ShellUtils {

    /** How a command ended. */
    public static final class CommandResult {
        /** Exit code of the shell; -1 when it could not be run. */
        public final int exitCode;

        CommandResult(int exitCode) {
            this.exitCode = exitCode;
        }
    }

    private ShellUtils() {
    }

    public static CommandResult execute(String command) {
        return execute(command, false);
    }

    /**
     * Runs the command line (redirections allowed) in a shell and waits for it.
     * @param asRoot true to run it through su
     */
    public static CommandResult execute(String command, boolean asRoot) {
        Process process = null;
        try {
            process = new ProcessBuilder(asRoot ? "su" : "sh").redirectErrorStream(true).start();
            OutputStream in = process.getOutputStream();
            in.write((command + "\nexit\n").getBytes("UTF-8"));
            in.flush();
            in.close();
            // The output is not kept, but read to its end so that the shell never blocks on a full pipe.
            InputStream out = process.getInputStream();
            byte[] buffer = new byte[4096];
            while (out.read(buffer) != -1) {
            }
            return new CommandResult(process.waitFor());
        } catch (IOException e) {
            FileLogger.warn("QLib.ShellUtils", "Cannot run " + command, e);
            return new CommandResult(-1);
        } catch (InterruptedException e) {
            return new CommandResult(-1);
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
}
