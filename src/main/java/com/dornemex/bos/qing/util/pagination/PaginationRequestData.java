/*
 * Holds one page request as PaginationUtil clamps it: for example, 25 rows with page size 10 and
 * target page 5 give page 3 with offset 20.
 */
package com.dornemex.bos.qing.util.pagination;

public class PaginationRequestData {
    private Integer totalRow;
    private Integer targetPage;
    private Integer pageSize;
    private Integer offSet;

    public PaginationRequestData(Integer totalRow, Integer targetPage, Integer pageSize, Integer offSet) {
        this.totalRow = totalRow;
        this.targetPage = targetPage;
        this.pageSize = pageSize;
        this.offSet = offSet;
    }

    public Integer getTotalRow() {
        return totalRow;
    }

    public Integer getTargetPage() {
        return targetPage;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    /**
     * Changing pageSize leaves offSet as it was, so set both to keep offSet equal to (targetPage -
     * 1) * pageSize.
     */
    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public Integer getOffSet() {
        return offSet;
    }

    public void setOffSet(Integer offSet) {
        this.offSet = offSet;
    }
}
