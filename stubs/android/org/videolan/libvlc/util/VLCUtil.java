// Stand-in for libVLC's org.videolan.libvlc.util.VLCUtil, not served by any registry here;
// written from this project's callers (MediaPlayerVlc2).
package org.videolan.libvlc.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;

public class VLCUtil {

    /** What MediaPlayerVlc2 reads of the machine to choose its performance level. */
    public static class MachineSpecs {
        public int processors;
        public float frequency;     // MHz, -1 when unknown
        public boolean hasFpu;
        public boolean is64bits;
    }

    /** The stand-in decodes nothing: every CPU will do. */
    public static boolean hasCompatibleCPU(Context context) {
        return true;
    }

    /** The machine this runs on (the JVM's view of it). */
    public static MachineSpecs getMachineSpecs() {
        MachineSpecs m = new MachineSpecs();
        m.processors = Runtime.getRuntime().availableProcessors();
        m.frequency = -1f;
        try (BufferedReader r = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"))) {
            m.frequency = Long.parseLong(r.readLine().trim()) / 1000f;     // kHz -> MHz
        } catch (Exception e) {
            // no cpufreq here: unknown
        }
        m.hasFpu = true;
        String arch = System.getProperty("os.arch", "");
        m.is64bits = arch.contains("64");
        return m;
    }
}
