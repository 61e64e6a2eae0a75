// Stand-in for a library's search suggestions adapter (its real class is not public).
// It holds the search view and its searchable, asks the searchable's suggestions provider
// through the ContentResolver, and keeps the cursor that suggest.SuggestionFilter hands back.
package suggest;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

public class SuggestionsAdapter implements SuggestionFilter.CursorOwner {

    /** The search view the suggestions belong to. */
    public final View searchView;
    /** What is searched: names the suggestions provider. */
    public final SearchableInfo searchable;
    /** The current suggestions, null until the first results. */
    public Cursor cursor;

    public SuggestionsAdapter(View searchView, SearchableInfo searchable) {
        this.searchView = searchView;
        this.searchable = searchable;
    }

    /** Swaps in the new cursor and closes the old one. */
    public void changeCursor(Cursor cursor) {
        Cursor old = this.cursor;
        if (cursor == old) {
            return;
        }
        this.cursor = cursor;
        if (old != null) {
            old.close();
        }
    }

    /** The text of the cursor's current row: its query column, else its first text line. */
    public CharSequence convertToString(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        String text = column(cursor, SearchManager.SUGGEST_COLUMN_QUERY);
        // Always falls back to text1; the platform adapter does so only when the searchable
        // rewrites queries from text.
        return text != null ? text : column(cursor, SearchManager.SUGGEST_COLUMN_TEXT_1);
    }

    /**
     * Asks the searchable's suggestions provider for the query: the query is the selection
     * argument when the searchable names a selection, else the last path segment.
     */
    public Cursor getSearchManagerSuggestions(SearchableInfo searchable, String query) {
        if (searchable == null || searchable.getSuggestAuthority() == null) {
            return null;
        }
        // No limit parameter is appended, unlike the platform's suggestion query, so the provider
        // returns every match.
        Uri.Builder uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(searchable.getSuggestAuthority());
        if (searchable.getSuggestPath() != null) {
            uri.appendEncodedPath(searchable.getSuggestPath());
        }
        uri.appendPath(SearchManager.SUGGEST_URI_PATH_QUERY);
        String selection = searchable.getSuggestSelection();
        String[] args = null;
        if (selection != null) {
            args = new String[] { query };
        } else {
            uri.appendPath(query);
        }
        return searchView.getContext().getContentResolver().query(uri.build(), null, selection, args, null);
    }

    private static String column(Cursor cursor, String name) {
        int index = cursor.getColumnIndex(name);
        return index < 0 ? null : cursor.getString(index);
    }
}
