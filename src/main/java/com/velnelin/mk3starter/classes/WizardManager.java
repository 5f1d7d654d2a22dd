package com.velnelin.mk3starter.classes;

import com.velnelin.mk3starter.enums.PageTypes;

import java.util.ArrayList;
import java.util.List;

/**
 * Ordered list of wizard pages plus a cursor into it. The cursor is an index, so inserting or
 * removing pages before it changes which page is current.
 */
public class WizardManager
{
    private final static String TAG = WizardManager.class.getSimpleName();

    // This is a list of pages
    private final List <PageTypes> mPages = new ArrayList <PageTypes> ();
    // Current page's index
    private int mCurrentPageIndex = 0;

    // ===== CUSTOM METHODS =====
    public WizardManager()
    {
        Log.d(TAG, "WizardManager()");
    }


    public int getCurrentPageIndex()
    {
        return mCurrentPageIndex;
    }


    /**
     * Indexes at or past the page count are ignored without notice, so on an empty list the index
     * cannot be set.
     */
    public void setCurrentPageIndex(int value)
    {
        // Validate
        if (value >= mPages.size())
        {
            return;
        }

        mCurrentPageIndex = value;
    }


    /**
     * Returns the live list, not a copy. Changes made through it skip the index checks done here.
     */
    public List <PageTypes> getPages()
    {
        return mPages;
    }


    /**
     * Add a page
     *
     * @param value The {@link PageTypes type} of page to add
     *
     * @return Returns true if success, otherwise false
     */
    public boolean addPage(PageTypes value)
    {
        Log.d(TAG, String.format("addPage(%s)", value));

        try
        {
            // Add
            mPages.add(value);
            // Add result
            return true;
        }
        catch (Exception ex)
        {
            Log.e(TAG,  "Exception: " + ex.getMessage());
            // Add failed
            return false;
        }
    }


    /**
     * Insert pages replacing existing (if exist ones) at a certain index
     *
     * @param index Index to start the insert
     * @param pages A list of pages to add
     * @return Returns true if success, otherwise false
     */
    public boolean insertPages(int index, List <PageTypes> pages)
    {
        // Truncates from index to the end, then appends pages. E.g. [A,B,C,D] with index 2 and [X]
        // gives [A,B,X]. If index is past the end, nothing is removed and pages go at the end.
        Log.d(TAG, String.format("insertPages(%d, ....)", index));

        try
        {
            // Avoid to delete more than needed
            if (mPages.size() > index)
            {
                // Delete all from index to end
                mPages.subList(index, mPages.size()).clear();
            }

            // Insert pages
            for (PageTypes item : pages)
            {
                Log.d(TAG, "add page: " + item.name());
                mPages.add(item);
            }

            // After truncation the old index may point past the list. It falls back to the first
            // page, not the last.
            if (mCurrentPageIndex >= mPages.size())
            {
                // Reset
                mCurrentPageIndex = 0;
            }

            return true;
        }
        catch (Exception ex)
        {
            Log.e(TAG,  "Exception: " + ex.getMessage());
            // Add failed
            return false;
        }
    }


    /**
     * Insert a new page after "after" page
     *
     * @param newPage The page to insert
     * @param afterPage The page that will be the before element
     *
     * @return Returns true if success, otherwise false
     */
    public boolean insertPageAfter(PageTypes newPage, PageTypes afterPage)
    {
        Log.d(TAG, String.format("insertPageAfter(%s, %s)", newPage, afterPage));

        try
        {
            // E.g. [A,B,C] with X after B gives [A,B,X,C]. A second identical call returns false
            // because X already follows B. Also false when afterPage is absent.
            int index = 0;
            boolean found = false;

            for (int idx=0; idx<mPages.size(); idx++)
            {
                // Only the first occurrence of afterPage is used.
                if (mPages.get(idx) == afterPage)
                {
                    index = idx + 1;
                    found = true;
                    break;
                }
            }

            // Skip if the page following the "after element" is already the new page
            if (found && ((index >= mPages.size()) || (mPages.get(index) != newPage)))
            {
                mPages.add(index, newPage);
                // Add result
                return true;
            }

            Log.w(TAG, String.format("\"%s\" already exist!", newPage));
            // Add failed
            return false;
        }
        catch (Exception ex)
        {
            Log.e(TAG,  "Exception: " + ex.getMessage());
            // Add failed
            return false;
        }
    }


    /**
     * Remove a page
     *
     * @param value The {@link PageTypes type} of page to remove
     *
     * @return Returns true if success, otherwise false
     */
    public boolean removePage(PageTypes value)
    {
        Log.d(TAG, String.format("removePage(%s)", value));

        try
        {
            // List.remove(Object) drops only the first match, and mCurrentPageIndex is adjusted
            // only when it would point past the end: it then moves to the new last page.
            if (mPages.contains(value))
            {
                // Remove the page
                mPages.remove(value);
                if (mCurrentPageIndex >= mPages.size())
                {
                    mCurrentPageIndex = Math.max(0, mPages.size() - 1);
                }

                return true;
            }
            else
            {
                // Not found
                Log.w(TAG, String.format("\"%s\" not found!", value));
                // Remove failed
                return false;
            }
        }
        catch (Exception ex)
        {
            Log.e(TAG,  "Exception: " + ex.getMessage());
            // Remove failed
            return false;
        }
    }


    /**
     * Get the number of added pages
     *
     * @return Returns the number of added pages
     */
    public int count()
    {
        Log.d(TAG, "count()");

        return mPages.size();
    }


    /**
     * Move to the next page present in the pages list, if any, and return the current page
     *
     * @return Returns the current page after moving forward
     */
    public PageTypes getNextPage()
    {
        Log.d(TAG, "getNextPage()");

        try
        {
            // Stays on the last page instead of wrapping, so at the end the same page is returned
            // again.
            if (mCurrentPageIndex < (mPages.size() - 1))
            {
                // Move to next item
                mCurrentPageIndex += 1;
            }
        }
        catch (Exception ex)
        {
            Log.e(TAG,  "Exception: " + ex.getMessage());
            // Return unknown
            return PageTypes.Unknown;
        }

        // Return the new current page
        return mPages.get(mCurrentPageIndex);
    }


    /**
     * Move to the previous page present in the pages list, if any, and return the current page
     *
     * @return Returns the current page after moving back
     */
    public PageTypes getPreviousPage()
    {
        Log.d(TAG, "getPreviousPage()");

        try
        {
            // Stays on the first page at the start, returning it again.
            if (mCurrentPageIndex > 0)
            {
                // Move to prev item
                mCurrentPageIndex -= 1;
            }
        }
        catch (Exception ex)
        {
            Log.e(TAG,  "Exception: " + ex.getMessage());
            // Return unknown
            return PageTypes.Unknown;
        }

        // Return the new current page
        return mPages.get(mCurrentPageIndex);
    }


    /**
     * Get the current page present in the pages list
     *
     * @return Returns the current page present in the pages list
     */
    public PageTypes getCurrentPage()
    {
        Log.d(TAG, "getCurrentPage()");

        // Return the current page
        return mPages.get(mCurrentPageIndex);
    }


    public PageTypes getPageAt(int index)
    {
        Log.d(TAG, String.format("getPageAt(%s)", index));

        // Out-of-range indexes yield Unknown instead of throwing. The cursor is not moved.
        if ((index < 0) ||
            (index >= mPages.size()))
        {
            // Return unknown
            return PageTypes.Unknown;
        }

        // Return the requested page
        return mPages.get(index);
    }


    /**
     * Unlike getPageAt, this also moves the cursor to the first page.
     */
    public PageTypes getFirstPage()
    {
        // Debug
        Log.d(TAG, "getFirstPage()");

        // An empty list gives Unknown and leaves the cursor untouched.
        if (mPages.size() == 0)
        {
            return PageTypes.Unknown;
        }

        // Set index to first page
        mCurrentPageIndex = 0;

        return mPages.get(0);
    }


    /**
     * Remove all pages
     */
    public void clear()
    {
        Log.d(TAG, "clear()");

        // Empty list
        mPages.clear();
        // Set first page as the current one
        mCurrentPageIndex = 0;
    }
}
