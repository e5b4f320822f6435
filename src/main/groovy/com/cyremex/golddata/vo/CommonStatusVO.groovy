/*
 * Status values stored on records: 0 prohibited, 1 available.
 */
package com.cyremex.golddata.vo

enum CommonStatusVO {
    PROHIBIT(0), AVAILBLE(1)

    final int value

    CommonStatusVO(int value) {
        this.value = value
    }
}
