package appareil;

/*
 * Bouchon du journal de l'appareil (le tampon de logd) que lit logcat. Sous Robolectric, android.util.Log
 * écrit dans ShadowLog : branché, ce journal reçoit ces traces (ShadowLog.stream) et les écrit au format
 * « logcat -v threadtime » (MM-dd HH:mm:ss.SSS  PID  TID N ÉTIQUETTE: message, à l'heure où elles sont écrites)
 * dans FICHIER, que stubs/bin/logcat (le bouchon de la commande logcat, lancée par la JVM : son $PPID) restitue.
 * PlayFreebox2 lit ainsi par Runtime.exec("logcat -d -v threadtime") les erreurs de libVLC (étiquette VLC)
 * et celles du décodeur matériel. La commande logcat n'est trouvée que si stubs/bin est dans le PATH de la JVM.
 */

import android.os.Process;

import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class JournalAndroid extends PrintStream {

    /** Le journal de cette JVM, tel que stubs/bin/logcat le cherche. */
    public static final File FICHIER = new File("/tmp", "logcat-" + ProcessHandle.current().pid() + ".log");

    /** Une trace telle que ShadowLog l'écrit : niveau/étiquette: message. */
    private static final Pattern TRACE = Pattern.compile("([VDIWEFA])/([^:]*): (.*)", Pattern.DOTALL);

    private String niveau = "I", etiquette = "System";

    private JournalAndroid() throws IOException {
        super(new FileOutputStream(FICHIER, true), true, StandardCharsets.UTF_8.name());
        FICHIER.deleteOnExit();
    }

    /** Les traces d'android.util.Log vont au journal (jusqu'à debrancher). */
    public static void brancher() {
        try {
            if (!(ShadowLog.stream instanceof JournalAndroid)) ShadowLog.stream = new JournalAndroid();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void debrancher() {
        if (ShadowLog.stream instanceof JournalAndroid) ShadowLog.stream.close();
        ShadowLog.stream = null;
    }

    @Override
    public synchronized void println(String trace) {
        Matcher m = TRACE.matcher(trace);
        if (m.matches()) { // sinon une ligne de pile d'exception, sous l'étiquette de la trace précédente
            niveau = m.group(1);
            etiquette = m.group(2);
            trace = m.group(3);
        }
        String debut = String.format(Locale.ROOT, "%s %5d %5d %s %-8s: ", new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.ROOT).format(new Date()),
                Process.myPid(), Thread.currentThread().getId(), niveau, etiquette);
        for (String ligne : trace.split("\n")) super.println(debut + ligne);
    }

    @Override
    public void println(Object objet) {
        println(String.valueOf(objet));
    }
}
