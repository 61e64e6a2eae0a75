package suggest;

import android.database.Cursor;
import android.util.Log;
import android.widget.Filter;

import j.u0_2;

public final class SuggestionFilter extends Filter
{

    public interface CursorOwner
    {
    }

    public final CursorOwner host;

    public SuggestionFilter(CursorOwner cursorowner)
    {
        host = cursorowner;
    }

    /**
     * Anything other than a Cursor passed here throws ClassCastException, as does a host that is
     * not a u0_2.
     */
    public final CharSequence convertResultToString(Object obj)
    {
        obj = (Cursor)obj;
        return ((u0_2)host).c(((Cursor) (obj)));
    }

    public final FilterResults performFiltering(CharSequence charsequence)
    {
        u0_2 suggestionsadapter;
        String s;
        Cursor cursor;
        suggestionsadapter = (u0_2)host;
        if(charsequence != null)
            s = charsequence.toString();
        else
            s = "";
        cursor = null;
        // Queries only while both the view and its window report visibility 0. Otherwise the
        // result is empty.
        if(suggestionsadapter.l.getVisibility() == 0 && suggestionsadapter.l.getWindowVisibility() == 0)
        {
            try
            {
                // Filter runs this on a worker thread. A RuntimeException from the query is logged
                // and treated as no results.
                cursor = suggestionsadapter.g(suggestionsadapter.m, s);
                // Touch the cursor so the query runs on this background thread
                if(cursor != null)
                    cursor.getCount();
            }
            catch(RuntimeException runtimeexception)
            {
                Log.w("SuggestionsAdapter", "Search suggestions query threw an exception.", runtimeexception);
                cursor = null;
            }
        }
        FilterResults filterresults = new FilterResults();
        // A null cursor gives count 0 and null values.
        if(cursor != null)
        {
            filterresults.count = cursor.getCount();
            filterresults.values = cursor;
        } else
        {
            filterresults.count = 0;
            filterresults.values = null;
        }
        return filterresults;
    }

    public final void publishResults(CharSequence charsequence, FilterResults filterresults)
    {
        Cursor current = ((u0_2)host).d;
        // Skips a null result and the cursor the host already holds, so b is never handed its own
        // current cursor again.
        if(filterresults.values != null && filterresults.values != current)
            ((u0_2)host).b((Cursor)filterresults.values);
    }
}
