/*
 * One page of records with the total count and the paging parameters that produced it.
 */
package com.cyremex.golddata.page

import com.cyremex.golddata.command.Pageable

class PageBean {
    Pageable pageable
    long totalCount
    List<?> recordList

    PageBean(Pageable pageable, totalCount, List<?> recordList) {
        this.pageable = pageable
        this.totalCount = totalCount as long
        this.recordList = recordList
    }
}
