package com.quatetro.util;

import java.util.List;

import org.apache.commons.lang.Validate;

/**
 * 
 * An object capable to compute all information relative to pagination of a set of rows.<br/>
 * In particular gives us the index of the first row of a page and the count of rows for each page.<br/>
 * The pages are numbered from 1 to n where n is the page count.
 *
 */
public class Paginator
{
	/**
	 * Invariant kept by the constructor: rowCount is zero or more and pageSize at least one, so
	 * the divisions below never divide by zero.
	 */
	private final int rowCount;
	private final int pageSize;

	/**
	 * Create a paginator with the given row count and page size.
	 * @param rowCount the total row count (positive or null)
	 * @param pageSize the page size (positive non-null)
	 */
	public Paginator(int rowCount, int pageSize)
	{
		Validate.isTrue(rowCount>=0, "The given row count <"+rowCount+"> must be positive or null");
		Validate.isTrue(pageSize>0, "The given page size <"+pageSize+"> must be positive");
		this.rowCount = rowCount;
		this.pageSize = pageSize;
	}

	public int getRowCount()
	{
		return rowCount;
	}

	public int getPageSize()
	{
		return pageSize;
	}

	/**
	 * @return The count of pages needed to display the entirety of rows or 0 if there is no row.
	 */
	public int getPageCount()
	{
		int pageCount;
		// No rows gives zero pages, so every page-number method then fails its range check.
		if (rowCount>0)
		{
			// Whole pages plus one for a partial remainder, e.g. 25 rows by 10 gives 2 then 3;
			// fewer rows than a page, e.g. 4 by 10, gives 0 and is forced to 1.
			pageCount = rowCount / pageSize;
			if (pageCount>0)
			{
				if (rowCount%pageSize>0)
					pageCount++;
			}
			else
				pageCount = 1;
		}
		else
			pageCount = 0;
		return pageCount;
	}

	public boolean isLastPage(int pageNumber)
	{
		checkPageCount();
		checkPageNumber(pageNumber);
		return pageNumber == getPageCount();
	}

	private void checkPageCount()
	{
		Validate.isTrue(getPageCount()>0, "The page count is null");
	}

	/**
	 * Gets the count rows in the page denoted by the given page number.
	 * @param pageNumber the number of a page (from 1 to {@link #getPageCount()})
	 * @return the rows count (positive non-null)
	 */
	public int getRowCount(int pageNumber)
	{
		checkPageCount();
		checkPageNumber(pageNumber);
		int count;
		if (isLastPage(pageNumber))
		{
			// The last page holds the remainder, or a full page when rows divide exactly, e.g. 25
			// by 10 gives 5, 30 by 10 gives 10.
			count = rowCount%pageSize;
			if (count==0)
				count = pageSize;
		}
		else
			count = pageSize;
		return count;
	}

	/**
	 * Gets the index of the first row of the page denoted by the given page number.
	 * @param pageNumber the number of a page (from 1 to {@link #getPageCount()})
	 * @return the index of the first row (positive non-null)
	 */
	public int getIndexOfFirstRow(int pageNumber)
	{
		checkPageCount();
		checkPageNumber(pageNumber);
		// Zero-based index, e.g. page 3 of size 10 starts at 20.
		return (pageNumber-1)*pageSize;
	}

	public <T> List<T> getRows(List<T> list, int pageNumber)
	{
		Validate.isTrue(list!=null, "The given list is null");
		checkPageCount();
		checkPageNumber(pageNumber);
		// The list must hold at least getRowCount() elements or subList throws.
		return list.subList(getIndexOfFirstRow(pageNumber), getIndexOfLastRow(pageNumber));
	}

	/**
	 * Exclusive end index, e.g. page 3 of 25 rows by 10 gives 20+5=25, which fits List.subList.
	 */
	public int getIndexOfLastRow(int pageNumber)
	{
		checkPageCount();
		checkPageNumber(pageNumber);
		return this.getIndexOfFirstRow(pageNumber)+this.getRowCount(pageNumber);
	}

	public boolean isNextPageRelevant(int pageNumber)
	{
		checkPageCount();
		checkPageNumber(pageNumber);
		return !isLastPage(pageNumber);
	}

	public boolean isPreviousPageRelevant(int pageNumber)
	{
		checkPageCount();
		checkPageNumber(pageNumber);
		return pageNumber>1;
	}

	private void checkPageNumber(int pageNumber)
	{
		// Valid page numbers run from 1 to getPageCount(), both inclusive.
		Validate.isTrue(pageNumber>=1 && pageNumber<= getPageCount(),
			"The given page number <"+pageNumber+"> must be in range [1-"+getPageCount()+"]");
	}

	public boolean isFirstPageRelevant(int pageNumber)
	{
		checkPageCount();
		checkPageNumber(pageNumber);
		return pageNumber>1;
 	}

	public boolean isLastPageRelevant(int pageNumber)
	{
		checkPageCount();
		checkPageNumber(pageNumber);
		return !isLastPage(pageNumber);
	}
}
