/*
 * Runs the whole app once rather than checking anything. The sample data is copied into the build
 * directory with its draw times moved into the future and served over HTTP, and then MainActivity
 * is driven until its loading bar hides. After that, the visible texts, the drawer's entry names
 * and a PNG of the decor view are written out. The server is stopped in a finally block so the
 * port is freed even when a step throws.
 */
package de.brareza.app;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import de.brareza.app.activities.MainActivity;
import de.brareza.app.activities.MainMenuAdapter;
import de.brareza.backend.StaticFileServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * The app's start here (not a test; its name keeps it out of the normal test run):
 *
 *     mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 *
 * Serves sample-data/ with the backend stand-in on the manifest's base.url port, launches
 * MainActivity through the real Lotto24Application, prints the screen's visible texts and writes
 * a screenshot to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h820dp")
public class StartApp {
    /**
     * Milliseconds in one week, 7 × 24 × 60 × 60 × 1000 = 604,800,000. The 7L keeps the product in
     * long arithmetic.
     */
    private static final long WEEK = 7L * 24 * 60 * 60 * 1000;

    @Test
    public void start() throws Exception {
        // The build directory comes from the buildDir system property and defaults to "target";
        // both the data copy and the screenshot go under it.
        File buildDir = new File(System.getProperty("buildDir", "target"));
        // The copy is finished before the server starts, so the first request already sees the
        // shifted dates.
        StaticFileServer server = new StaticFileServer(copySampleData(new File(buildDir, "start-data")), 8624);
        server.start();
        try {
            // setup() takes the activity through create, start and resume with the real
            // application class.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            View loadingBar = activity.findViewById(R.id.loading_bar);
            // Waits at most 200 × 100 ms = 20 s of wall time. The sleeps let network threads
            // answer, and each idle delivers their results to the UI.
            for (int i = 0; i < 200 && loadingBar.getVisibility() == View.VISIBLE; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Two seconds of looper clock, which lets delayed main-thread work run before the
            // screen is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

            View root = activity.getWindow().getDecorView();
            System.out.println("---- screen ----");
            printTexts(root);
            ListView drawer = (ListView) activity.findViewById(R.id.main_drawer_list);
            MainMenuAdapter menu = (MainMenuAdapter) drawer.getAdapter();
            System.out.println("---- drawer ----");
            for (int i = 0; i < menu.getCount(); i++) {
                System.out.println(menu.getItem(i).getName());
            }

            // The bitmap takes the decor view's laid-out size, which the qualifiers fix. Drawing
            // it only yields real pixels because of NATIVE graphics mode.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File(buildDir, "start-screen.png");
            try (OutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("---- screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // isShown() is false when the view or any ancestor is not visible, so a whole hidden
        // subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            // Multi-line texts are printed on one line, and blank ones are dropped.
            String text = ((TextView) view).getText().toString().replace('\n', ' ').trim();
            if (!text.isEmpty()) {
                System.out.println(text);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    /**
     * Copies sample-data/ and moves each next draw on by whole weeks until it lies ahead.
     */
    private static File copySampleData(File target) throws Exception {
        // Resolved against the working directory, which is the project root under Maven.
        Path source = new File("sample-data").toPath();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        try (Stream<Path> files = Files.walk(source)) {
            // Files.walk visits a directory before its contents, so createDirectories always runs
            // before any copy into it.
            for (Path file : (Iterable<Path>) files::iterator) {
                Path copy = target.toPath().resolve(source.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(copy);
                } else if (!file.getFileName().toString().equals("nextdraw")) {
                    Files.copy(file, copy, StandardCopyOption.REPLACE_EXISTING);
                } else {
                    String xml = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
                    // Only the first <cutofftime> decides the shift. If a nextdraw file has none,
                    // find() fails and group(1) throws.
                    Matcher cutOff = Pattern.compile("<cutofftime>([^<]+)<").matcher(xml);
                    cutOff.find();
                    long weeks = 0;
                    // Finds the smallest number of whole weeks that puts the cut-off after now.
                    // Worked example: a cut-off 10 days ago gives weeks 0 (still past), then 1 (3
                    // days ago), then 2 (4 days ahead), so weeks = 2.
                    while (format.parse(cutOff.group(1)).getTime() + weeks * WEEK <= System.currentTimeMillis()) {
                        weeks++;
                    }
                    // Every <date> and <cutofftime> moves by the same number of weeks, so the
                    // spacing between them stays the same.
                    Matcher dates = Pattern.compile("(<(?:date|cutofftime)>)([^<]+)<").matcher(xml);
                    StringBuffer moved = new StringBuffer();
                    while (dates.find()) {
                        long time = format.parse(dates.group(2)).getTime() + weeks * WEEK;
                        // The time is formatted in the JVM's default zone with a numeric offset,
                        // so the instant is kept even if the offset text changes. The '<' consumed
                        // by the pattern is written back.
                        dates.appendReplacement(moved, dates.group(1) + format.format(time) + "<");
                    }
                    // Copies everything after the last matched date, so the rest of the XML is
                    // unchanged.
                    dates.appendTail(moved);
                    Files.write(copy, moved.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        return target;
    }
}
