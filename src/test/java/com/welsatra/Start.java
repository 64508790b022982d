/*
 * Runs the app interactively: one JUnit method launches the home activity through AppHost, prints
 * the stub server's port, then reads commands from standard input. Each line maps onto an AppHost
 * action: tap, type, pick, GPS fix, Back or screenshot. After every line, including one that
 * fails, it prints a text dump of any open dialog, the screen, intents not yet shown and the last
 * toast. The loop ends on end of input or "quit", and the host is stopped then.
 */
package com.welsatra;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

/**
 * The start (see README): the app under Robolectric against the stub server, driven by commands
 * read from standard input; the screen is printed after each one. Not a test: its name keeps it
 * out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {
    private AppHost host;
    /**
     * Count of host.otherIntents already printed, so each intent is shown once.
     */
    private int intentsShown;

    @Test
    public void run() throws Exception {
        host = new AppHost().launch();
        System.out.println("Stub server on http://127.0.0.1:" + host.server.getPort() + "/");
        print();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            // At most three parts, so the text given to type keeps its own spaces.
            String[] w = line.trim().split(" ", 3);
            try {
                switch (w[0]) {
                    case "screen": host.settle(); break;
                    // Takes everything after "tap ", so a label with spaces works: "tap Sign Up"
                    // gives "Sign Up".
                    case "tap": host.tap(line.trim().substring(4)); break;
                    case "type": host.type(w[1], w.length > 2 ? w[2] : ""); break;
                    case "pick": host.pick(w[1], Integer.parseInt(w[2])); break;
                    // The third part can still hold more words; only the first is read as the
                    // longitude, so "gps 18.5 73.8 x" gives 73.8.
                    case "gps": host.gps(Double.parseDouble(w[1]), Double.parseDouble(w[2].split(" ")[0])); break;
                    case "back": host.back(); break;
                    case "shot": shot(w[1]); break;
                    // Blank lines skip the screen dump.
                    case "": continue;
                    default: System.out.println("commands: screen, tap <id|text>[#n], type <id>[#n] <text>, pick <id>[#n] <index>, gps <lat> <lng>, back, shot <file.png>, quit");
                }
            } catch (Exception e) {
                // The error is printed and the loop goes on, so one bad command does not end the
                // session.
                System.out.println("! " + e);
            }
            print();
        }
        host.stop();
    }

    private void print() {
        StringBuilder out = new StringBuilder("---- screen ----\n");
        Dialog d = host.dialog();
        if (d != null) {
            out.append("[dialog]\n");
            views(d.getWindow().getDecorView(), out);
            out.append("[screen]\n");
        }
        views(host.activity.getWindow().getDecorView(), out);
        while (intentsShown < host.otherIntents.size()) {
            out.append("intent: ").append(host.otherIntents.get(intentsShown++).toUri(0)).append('\n');
        }
        out.append("toast: ").append(AppHost.toast());
        System.out.println(out);
    }

    private void views(View v, StringBuilder out) {
        // A GONE view is skipped with its whole subtree; INVISIBLE views are still listed.
        if (v.getVisibility() == View.GONE) {
            return;
        }
        String text = v instanceof TextView ? ((TextView) v).getText().toString().replace('\n', ' ') : "";
        // Reads as (id > 0 and the id has a name) or the view has text; a nameless view without
        // text is left out, though its children are still walked.
        if (v.getId() > 0 && !host.idName(v).isEmpty() || !text.isEmpty()) {
            out.append(host.idName(v)).append(' ').append(v.getClass().getSimpleName())
                    .append(text.isEmpty() ? "" : " \"" + text + "\"").append('\n');
        }
        for (View child : host.children(v)) {
            views(child, out);
        }
    }

    private void shot(String file) throws Exception {
        View root = host.activity.getWindow().getDecorView();
        // The size is that of the decor view as laid out under the w360dp-h640dp configuration.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file);
    }
}
