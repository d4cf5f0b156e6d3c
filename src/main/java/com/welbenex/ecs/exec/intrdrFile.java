package com.welbenex.ecs.exec;

import com.welbenex.ecs.util.JUrl;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

public class intrdrFile extends seqFile {

    private String ebpPort;
    private boolean debugMode;

    private List<String> recList;

    public intrdrFile() {
        super();
        setEbpPort(System.getProperty("ebp.intrdr.port"));
        setRecList(new ArrayList<String>());
        // Debug output is on for any property value other than false, ignoring case, and off when
        // the property is absent.
        setDebugMode(!System.getProperty("ebp.intrdr.debug", "false").equalsIgnoreCase("false"));
    }

    @Override
    public boolean open(int mode) {
        if (getEbpPort() != null) {
            return true;
        }
        return super.open(mode);
    }

    @Override
    public boolean close() {
        if (getEbpPort() != null) {
            if (!getRecList().isEmpty()) {
                submitToReader();
                getRecList().clear();
            }
            // In port mode it returns false, as write does, instead of the seqFile result.
            return false;
        }
        return super.close();
    }

    @Override
    public boolean write(Variable data, int flag, Numeric timeout) {
        return write(data, flag, timeout, false);
    }

    @Override
    public boolean write(Variable data, int flag, Numeric timeout, boolean printSequential) {

        if (getEbpPort() != null) {
            // The EOF marker itself is not buffered; unlike close, this path submits even when no
            // records are buffered.
            if (data.toText().startsWith("/*EOF")) {
                submitToReader();
                getRecList().clear();
            } else {
                addRec(data);
            }
            return false;
        }

        return super.write(data, flag, timeout, printSequential);
    }

    private void submitToReader() {
        // An empty or blank port value falls back to port 8080.
        String url = "http://localhost:8080/ebp/submit";
        String port = getEbpPort().trim();
        if (!port.isEmpty()) {
            url = "http://localhost:" + port + "/ebp/submit";
        }
        try {
            File tmpJobFile = File.createTempFile("intrdr", ".tmp");
            BufferedWriter bw = new BufferedWriter(new FileWriter(tmpJobFile));
            for (int i = 0; i < getRecList().size(); i++) {
                bw.write(getRecList().get(i).trim());
                // Line separators go only between records, so the file has no trailing newline.
                if (i + 1 < getRecList().size()) {
                    bw.write(System.lineSeparator());
                }
            }
            bw.close();

            JUrl jurl = new JUrl();
            String jurlOutput = jurl.opt(
                    new String[]{"-F", "\"deck=@" + tmpJobFile.getAbsolutePath() + ";type=text/plain\"", url}
            ).exec(null);

            try {
                // Deletion waits three seconds after the post; an interrupted sleep is ignored and
                // deletion still runs.
                TimeUnit.SECONDS.sleep(3);
            } catch (InterruptedException ie) {}

            if (isDebugMode()) {
                System.out.println("JUrl out: ");
                System.out.println(jurlOutput);
            }

            boolean successfulDelete = tmpJobFile.delete();
            if (isDebugMode() && !successfulDelete) {
                System.out.println("intrdrFile:: delete of " + tmpJobFile.getAbsolutePath() + "failed");
            }
        } catch ( IOException ie ) {
            LogSetup.LOGGER.log(Level.WARNING, ie.getMessage(), ie);
            super.iostatus(-98);
        }
    }

    private void addRec(Variable data) {
        // Strips CRLF, CR and LF so each record stays on one line in the submitted file.
        recList.add(data.toText().replaceAll( "\\r\\n|\\r|\\n", ""));
    }

    private String getEbpPort() {
        return ebpPort;
    }

    private void setEbpPort(String ebpPort) {
        this.ebpPort = ebpPort;
    }

    private List<String> getRecList() {
        return recList;
    }

    private void setRecList(List<String> recList) {
        this.recList = recList;
    }

    private boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }
}
