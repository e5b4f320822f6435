/*
 * Holds one page of table rows with a total count, a filtered count, an echo string and optional
 * column definitions. Every constructor sets both counts to the same total, so a filtered count
 * differs only when set later through its setter. Explicit accessors with a lowercase letter after
 * get/set keep the bean property names as iTotalRecords, iTotalDisplayRecords and sEcho.
 */
package com.cyremex.golddata.page

class PageDataTable<T>{

    List<?> data

    /**
     * 总记录数
     */
    long iTotalRecords

    /**
     * 过滤后的总记录数
     */
    long iTotalDisplayRecords

    /**
     * 格式化表格
     */
    private String sEcho

    /**
     * Only the two-argument PageBean constructor sets this; otherwise it stays null.
     */
    List columns

    PageDataTable(){

    }

    PageDataTable(PageBean pageBean){
        this.data = pageBean.getRecordList()
        this.iTotalRecords = pageBean.getTotalCount()
        // The filtered count equals the total; for example, a 250-row total gives 250 for both.
        this.iTotalDisplayRecords = pageBean.getTotalCount()
    }

    PageDataTable(List columns,PageBean pageBean){
        this.columns = columns
        this.data = pageBean.getRecordList()
        this.iTotalRecords = pageBean.getTotalCount()
        this.iTotalDisplayRecords = pageBean.getTotalCount()
    }

    /**
     * The list is untyped, so any value is stored as the rows without a check.
     */
    PageDataTable(list,long totalCount){
        this.data = list
        this.iTotalRecords = totalCount
        this.iTotalDisplayRecords = totalCount
    }

    List<?> getData(){
        return data
    }
    void setData(List<Object> data){
        this.data = data
    }

    long getiTotalRecords(){
        return iTotalRecords
    }
    void setiTotalRecords(long iTotalRecords){
        this.iTotalRecords = iTotalRecords
    }

    long getiTotalDisplayRecords(){
        return iTotalDisplayRecords
    }
    void setiTotalDisplayRecords(long iTotalDisplayRecords){
        this.iTotalDisplayRecords = iTotalDisplayRecords
    }

    String getsEcho(){
        return sEcho
    }
    void setsEcho(String echo){
        this.sEcho = echo
    }

}
