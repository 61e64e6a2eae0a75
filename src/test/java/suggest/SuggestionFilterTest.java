/*
 * Tests that SuggestionFilter queries a searchable's suggestions through its SuggestionsAdapter
 * host only while the search view is shown. Words, registered under the "suggest.words" authority,
 * answers suggestion queries. The SearchableInfo is built reflectively from an attribute set
 * naming that authority. The filter delivers its count through a listener that the filter helper
 * polls while idling the main looper.
 */
package suggest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class SuggestionFilterTest
{
    /**
     * The same authority registers Words and is the searchable's suggest authority, so the host's
     * queries reach Words.
     */
    private static final String WORDS = "suggest.words";

    /** A suggestions provider: the words that start with the query's last path segment. */
    public static class Words extends ContentProvider
    {
        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
        {
            MatrixCursor words = new MatrixCursor(new String[] { "_id", SearchManager.SUGGEST_COLUMN_TEXT_1 });
            for (String word : new String[] { "cube", "sphere", "cubes" })
                if (uri.getPathSegments().get(0).equals(SearchManager.SUGGEST_URI_PATH_QUERY)
                        && word.startsWith(uri.getLastPathSegment()))
                    words.addRow(new Object[] { words.getCount(), word });
            return words;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void filtersTheSearchablesSuggestionsThroughItsHostWhileTheViewIsShown() throws Exception
    {
        Robolectric.setupContentProvider(Words.class, WORDS);
        Context app = RuntimeEnvironment.getApplication();
        // The search view as it reports while its window is shown.
        View searchView = new View(app)
        {
            // An unattached View reports its window as GONE; this override makes it report
            // VISIBLE.
            @Override public int getWindowVisibility() { return VISIBLE; }
        };
        AttributeSet searchable = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.label, "@android:string/search_go")
                .addAttribute(android.R.attr.searchSuggestAuthority, WORDS).build();
        // SearchableInfo has no public constructor, so its (Context, AttributeSet, ComponentName)
        // constructor is called reflectively.
        SuggestionsAdapter host = new SuggestionsAdapter(searchView, ReflectionHelpers.callConstructor(SearchableInfo.class,
                ClassParameter.from(Context.class, app),
                ClassParameter.from(AttributeSet.class, searchable),
                ClassParameter.from(ComponentName.class, new ComponentName(app, "suggest.Search"))));
        SuggestionFilter filter = new SuggestionFilter(host);

        assertEquals(2, filter(filter, "cub"));
        Cursor found = host.cursor;
        // Row 1 is "cubes", the second match.
        found.moveToPosition(1);
        assertEquals("cubes", filter.convertResultToString(found));

        // A hidden search view asks nothing and keeps the suggestions it has.
        searchView.setVisibility(View.GONE);
        assertEquals(0, filter(filter, "sph"));
        assertSame(found, host.cursor);
    }

    /**
     * count stays -1 until the listener fires. The helper polls up to 500 times, 10 ms apart,
     * idling the main looper where the result arrives, and returns -1 if it never does.
     */
    private static int filter(SuggestionFilter filter, String text) throws InterruptedException
    {
        final int[] count = { -1 };
        filter.filter(text, n -> count[0] = n);
        for (int i = 0; count[0] < 0 && i < 500; i++)
        {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return count[0];
    }
}
