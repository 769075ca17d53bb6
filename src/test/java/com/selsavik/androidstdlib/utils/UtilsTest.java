/*
 * Robolectric tests for the shared utility helpers: German relative-date strings and plurals read
 * from the library's resources, the empty-string fallback for plural lookups, rewriting of h2/h3
 * headings as bold paragraphs, plain-text-to-HTML conversion, file loading, and screen size from
 * display metrics.
 */
package com.selsavik.androidstdlib.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

import com.selsavik.androidstdlib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilsTest {

    @Test
    public void relativeDatesComeFromTheLibraryResources() {
        Context context = RuntimeEnvironment.getApplication();

        assertEquals("heute", context.getString(R.string.today));
        assertEquals("gestern", context.getString(R.string.yesterday));
        assertEquals("vor einem Tag", StringUtils.getQuantityString(context, R.plurals.days_ago, 1, 1));
        assertEquals("vor 3 Tagen", StringUtils.getQuantityString(context, R.plurals.days_ago, 3, 3));
        assertEquals("in 2 Stunden", StringUtils.getQuantityString(context, R.plurals.hours_until, 2, 2));
    }

    @Test
    public void missingPluralGivesEmptyText() {
        assertEquals("", StringUtils.getQuantityString(RuntimeEnvironment.getApplication(), 0x7f0affff, 2, 2));
        // A null context must give an empty string instead of an exception; this call passes only
        // the quantity, with no format arguments.
        assertEquals("", StringUtils.getQuantityString(null, R.plurals.days_ago, 2));
    }

    @Test
    public void headingsBecomeBoldParagraphsOtherTagsStay() {
        // The headings carry attributes, one holding regex metacharacters "(1)+", and a newline
        // and tab sit between hr and h3; the expected output drops the attributes and that
        // whitespace.
        String html = "<html><head></head><h2 class=\"t\">Gewinn</h2><hr>\n\t<h3 data-x=\"(1)+\">Quote</h3></html>";

        assertEquals("<html><head></head><p><b>Gewinn</b></p><hr><p><b>Quote</b></p></html>",
                HtmlUtils.getFormattedText(html));
    }

    @Test
    public void unclosedHeadingTagStillBecomesBoldParagraph() {
        // The closing tag lacks its final '>', yet the heading must still be converted.
        assertEquals("<p><b>Gewinn</b></p>", HtmlUtils.getFormattedText("<h2>Gewinn</h2"));
    }

    @Test
    public void htmlTextKeepsDollarSignsAndBackslashesInTableCells() {
        // Each newline becomes "<br>\n" and a tab-separated line becomes a table row of td cells;
        // '$' and '\' are special in regex replacement strings, so this checks they reach the
        // output literally.
        assertEquals("<html>Preis: 5 $<br>\n<table><tr><td>Ordner</td><td>C:\\Lotto</td></tr></table></html>",
                StringUtils.toHTMLString("Preis: 5 $\nOrdner\tC:\\Lotto"));
    }

    @Test
    public void loadedFileKeepsItsLineBreaks() throws Exception {
        File file = File.createTempFile("lines", ".txt");
        Files.write(file.toPath(), "erste\nzweite\n".getBytes("UTF-8"));
        // The trailing newline must survive as well, so lines must not be joined without their
        // separators.
        assertEquals("erste\nzweite\n", StringUtils.loadFileToString(file.getPath()));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void diagonalUsesPhysicalPixels() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Diagonal in inches is the hypotenuse of width/xdpi and height/ydpi; for example, 720 ×
        // 1280 px at 320 dpi gives 2.25 and 4 inches, about 4.59.
        double expected = Math.hypot(dm.widthPixels / dm.xdpi, dm.heightPixels / dm.ydpi);

        assertEquals(expected, DisplayUtils.getDiagonalSizeInch(activity), 0.01);
        // The int height is compared through the double overload, so the 0.01 tolerance still
        // demands an exact pixel match.
        assertEquals(dm.heightPixels, DisplayUtils.getHeightInPixels(activity), 0.01);
    }
}
