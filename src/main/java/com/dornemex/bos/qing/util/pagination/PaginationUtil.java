package com.dornemex.bos.qing.util.pagination;

public class PaginationUtil {

    /**
     * Clamps pageSize to at least 1 and targetPage to [1, lastPage] (lastPage is 1 when there are
     * no rows); offSet is (targetPage - 1) * pageSize. A null counts as 0 before clamping.
     */
    public static PaginationRequestData getCorrectRequestData(Integer totalRow, Integer targetPage, Integer pageSize) {
        int total = totalRow == null ? 0 : Math.max(totalRow, 0);
        int size = pageSize == null ? 1 : Math.max(pageSize, 1);
        int lastPage = Math.max((total + size - 1) / size, 1);
        int page = targetPage == null ? 1 : Math.min(Math.max(targetPage, 1), lastPage);
        return new PaginationRequestData(total, page, size, (page - 1) * size);
    }
}
