/*
 * Marks the paging parameters of a query, handed on to PageBean.
 */
package com.cyremex.golddata.command

class Pageable {
}
