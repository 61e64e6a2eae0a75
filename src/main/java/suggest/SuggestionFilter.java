package suggest;

import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.Filter;

public final class SuggestionFilter extends Filter
{

    public interface CursorOwner
    {
    }

    public final CursorOwner host;

    public SuggestionFilter(CursorOwner owner)
    {
        host = owner;
    }

    /**
     * Anything other than a Cursor passed here throws ClassCastException, as does a host that is
     * not a SuggestionsAdapter.
     */
    public final CharSequence convertResultToString(Object resultValue)
    {
        return ((SuggestionsAdapter)host).convertToString((Cursor)resultValue);
    }

    public final FilterResults performFiltering(CharSequence constraint)
    {
        SuggestionsAdapter adapter;
        String query;
        Cursor cursor;
        adapter = (SuggestionsAdapter)host;
        if(constraint != null)
            query = constraint.toString();
        else
            query = "";
        cursor = null;
        // Queries only while both the view and its window are visible. Otherwise the result is
        // empty.
        if(adapter.searchView.getVisibility() == View.VISIBLE && adapter.searchView.getWindowVisibility() == View.VISIBLE)
        {
            try
            {
                // Filter runs this on a worker thread. A RuntimeException from the query is logged
                // and treated as no results.
                cursor = adapter.getSearchManagerSuggestions(adapter.searchable, query);
                // Touch the cursor so the query runs on this background thread
                if(cursor != null)
                    cursor.getCount();
            }
            catch(RuntimeException exception)
            {
                Log.w("SuggestionsAdapter", "Search suggestions query threw an exception.", exception);
                cursor = null;
            }
        }
        FilterResults results = new FilterResults();
        // A null cursor gives count 0 and null values.
        if(cursor != null)
        {
            results.count = cursor.getCount();
            results.values = cursor;
        } else
        {
            results.count = 0;
            results.values = null;
        }
        return results;
    }

    public final void publishResults(CharSequence constraint, FilterResults results)
    {
        Cursor current = ((SuggestionsAdapter)host).cursor;
        // Skips a null result and the cursor the host already holds, so changeCursor is never
        // handed its own current cursor again.
        if(results.values != null && results.values != current)
            ((SuggestionsAdapter)host).changeCursor((Cursor)results.values);
    }
}
