/*
 * Runs shell commands from the app: forceStop starts a root shell with "su", writes an "am
 * force-stop" line for the given package and closes the shell's input, while runCommand executes a
 * command directly and collects its standard output. The root shell process is held in a static
 * field only for the span of one forceStop call.
 */
package com.dorrira.app.gamewatcher.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RootCommand {

    private static Process shellProcess = null;

    /**
     * Order matters: openShell must create the process before sendCommand, and closeShell ends the
     * shell's input so it can exit after running the line; nothing waits for the shell to finish
     * or checks its result.
     */
    public static void forceStop(String packageName){
        openShell();
        sendCommand(packageName);
        closeShell();
    }

    private static void openShell(){
        if(shellProcess == null){
            try {
                // If "su" cannot be started the field stays null and the later steps do nothing.
                shellProcess = Runtime.getRuntime().exec("su");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static void sendCommand(String packageName){
        // Without root ("su" failed to start) there is no shell to send to.
        if (shellProcess == null) {
            return;
        }
        OutputStream input = shellProcess.getOutputStream();
        // The trailing newline submits the line to the shell; the package name is placed in the
        // line as given.
        String s = "am force-stop " + packageName + " \n";
        try {
            input.write(s.getBytes());
            input.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    private static void closeShell(){

        if(shellProcess != null){

            try {
                // The field is cleared only when close succeeds, so after a close failure the next
                // forceStop reuses that process.
                shellProcess.getOutputStream().close();
                shellProcess = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads standard output to its end in 4 KB chunks before waitFor, so the command is not left
     * blocked writing to a full pipe; standard error is never read, and bytes are decoded with the
     * platform default charset.
     */
    public static String runCommand(String command) throws IOException, InterruptedException {
        Process process = Runtime.getRuntime().exec(command);
        InputStream is = process.getInputStream();
        byte[] buf = new byte[1024 * 4];
        int count = 0;
        StringBuilder sb = new StringBuilder();
        while ((count = is.read(buf)) != -1) {
            sb.append(new String(buf, 0, count));
        }
        is.close();
        process.waitFor();
        return sb.toString();
    }
}
