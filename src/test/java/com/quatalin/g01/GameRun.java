/*
 * Prints the startup state, then carries out each line of the calls file as a game call, a click
 * or a back press. After each line it settles the main looper and reports. Calls go through
 * reflection on the activity's public methods. Clicks and reports walk the view tree of the dialog
 * in front, or of the activity's window when no dialog shows. Two counters remember how far the
 * game's messages and the started intents have been printed, so each report shows only what is
 * new.
 */
package com.quatalin.g01;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: launches the app with the backend stand-in and plays the game's part from
 * a calls file (-Dcalls=FILE, default src/test/resources/sample.calls). One call a line: a public
 * UnityMainActivity method and its arguments, tab separated; "click TEXT" presses the view or
 * dialog button showing TEXT; "back" presses back. After each line it prints what the game
 * received and the texts in front.
 */
public class GameRun extends AppTest {

    /**
     * Number of game messages already printed; report prints from here and moves it to the end.
     */
    private int seen;

    @Test
    public void play() throws Exception {
        String file = System.getProperty("calls", "src/test/resources/sample.calls");
        report("start");
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            // Only a # in the first column marks a comment; an indented # line is run as a call.
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\t");
            Object result = null;
            // The click text is the whole rest of the line after "click ", trimmed, so tabs inside
            // it are not separators.
            if (parts[0].startsWith("click ")) {
                click(line.substring(6).trim());
            } else if (parts[0].equals("back")) {
                // A showing dialog gets the back press first, so it closes before the screen
                // behind it sees one.
                Dialog dialog = frontDialog();
                if (dialog != null) {
                    dialog.onBackPressed();
                } else {
                    activity.onBackPressed();
                }
            } else {
                result = call(parts);
            }
            // Settling after every line lets request replies and posted tasks reach the game
            // before the report.
            settle();
            report(line + (result == null ? "" : "  => " + result));
        }
    }

    private Object call(String[] parts) throws Exception {
        // Takes the first public method, inherited ones included, whose name and argument count
        // match; overloads with the same count are not told apart.
        for (Method method : activity.getClass().getMethods()) {
            if (method.getName().equals(parts[0]) && method.getParameterCount() == parts.length - 1) {
                Object[] args = new Object[parts.length - 1];
                Class<?>[] types = method.getParameterTypes();
                for (int i = 0; i < args.length; i++) {
                    String value = parts[i + 1];
                    // Only int, float and boolean parameters are converted; any other parameter
                    // gets the text as it stands. For example, "SetSreenBrightness\t0.25" passes
                    // 0.25f.
                    args[i] = types[i] == int.class ? Integer.valueOf(value)
                            : types[i] == float.class ? Float.valueOf(value)
                            : types[i] == boolean.class ? Boolean.valueOf(value) : value;
                }
                return method.invoke(activity, args);
            }
        }
        throw new IllegalArgumentException("no game call " + parts[0] + " with " + (parts.length - 1) + " arguments");
    }

    private static Dialog frontDialog() {
        // Only the most recent dialog counts, and only while it still shows.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private View frontView() {
        Dialog dialog = frontDialog();
        return dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    private void click(String text) {
        List<View> views = new ArrayList<>();
        collect(frontView(), views);
        for (View view : views) {
            // Views are tried in tree order, so the first shown TextView (buttons included) with
            // exactly that text is pressed.
            if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
                view.performClick();
                return;
            }
        }
        throw new IllegalArgumentException("nothing shows " + text);
    }

    /**
     * Adds the view and then all its descendants, each parent before its children.
     */
    private static void collect(View view, List<View> views) {
        views.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), views);
            }
        }
    }

    private void report(String title) {
        System.out.println("== " + title);
        synchronized (UnityPlayer.messages) {
            for (; seen < UnityPlayer.messages.size(); seen++) {
                String[] message = UnityPlayer.messages.get(seen);
                System.out.println("   game <- " + message[1] + ": " + message[2]);
            }
        }
        List<View> views = new ArrayList<>();
        collect(frontView(), views);
        StringBuilder texts = new StringBuilder();
        for (View view : views) {
            if (!view.isShown()) {
                continue;
            }
            // Hidden views and empty texts are left out; a WebView appears as the last URL it
            // loaded.
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.append(" [").append(((TextView) view).getText()).append(']');
            } else if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
                texts.append(" [page ").append(shadowOf((WebView) view).getLastLoadedUrl()).append(']');
            }
        }
        System.out.println("   in front (" + (frontDialog() != null ? "dialog" : "screen") + "):" + texts);
        // Prints the intents AppTest.settle recorded since the previous report.
        for (; opened < started.size(); opened++) {
            System.out.println("   opened: " + started.get(opened));
        }
    }

    /**
     * Number of started intents already printed.
     */
    private int opened;
}
