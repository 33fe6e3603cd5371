package cn.ralmemex.framework.po;

import java.io.Serializable;

/**
 * 分页信息
 * 
 * currentPage counts from 1. getStartRow is the 0-based index of the first row of the current
 * page: the MySQL "limit ?,?" offset, the Oracle rownum bounds and the MSSQL 2005 TOP all rely
 * on it. When getCount is false the query skips the COUNT(*) and keeps totalRows as given.
 */
public class Pager implements Serializable {
	private int pageSize = 0;//每页条数
	private int totalRows = 0;//总条数
	private int currentPage = 1;//当前页
	private boolean getCount = true;//是否查询总条数

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getTotalRows() {
		return totalRows;
	}

	public void setTotalRows(int totalRows) {
		this.totalRows = totalRows;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public boolean isGetCount() {
		return getCount;
	}

	public void setGetCount(boolean getCount) {
		this.getCount = getCount;
	}

	/**
	 * 总页数: e.g. 21 rows of 10 give 3 pages. 0 when pageSize is not set.
	 * 
	 * @return
	 */
	public int getTotalPages() {
		if (pageSize <= 0) {
			return 0;
		}
		return (totalRows + pageSize - 1) / pageSize;
	}

	/**
	 * 当前页第一行的位置(从0开始): page 3 of 10 rows starts at 20.
	 * 
	 * @return
	 */
	public int getStartRow() {
		return (currentPage - 1) * pageSize;
	}
}
