package co.kr.veldazo.sled;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Writes a DYN profile to the R2000 module's registers: the DYN RF mode, start Q, mode sequence
 * and per-mode Q limits (0x0C19 to 0x0C1C), either from the values held or from a file of
 * "0xADDRESS 0xVALUE" lines. It starts only on an available sled with no command running.
 */
class DynMacUpdater {
    private final SerProtocol protocol;

    DynMacUpdater(SerProtocol protocol) {
        this.protocol = protocol;
    }

    boolean begin() {
        return protocol.isSledAvailable() && protocol.getState() == 0;
    }

    boolean writeProfile() {
        write(0x0C19, SledConfig.getDynRfMode());
        write(0x0C1A, SledConfig.getDynStartQ());
        write(0x0C1B, SledConfig.getDynModeSequence());
        write(0x0C1C, SledConfig.getDynMinMaxQPerMode());
        return true;
    }

    /** False for a line of another form. */
    boolean writeProfileFromFile(String path) {
        try (BufferedReader in = new BufferedReader(new FileReader(path))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.trim().split("\\s+");
                if (f.length == 2 && f[0].startsWith("0x") && f[1].startsWith("0x"))
                    protocol.sendTextCommand(f[0], f[1]);
                else if (!line.trim().isEmpty())
                    return false;
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    boolean finish() {
        return protocol.isSledAvailable();
    }

    private void write(int address, int value) {
        protocol.sendTextCommand(String.format("0x%04X", address), String.format("0x%08X", value));
    }
}
