/*
 * Mixes JSON response helpers into Grails controllers so actions answer in a shared envelope. Each
 * envelope has a __code field, which is 100 for success or Codes.APP_ERROR or Codes.VALIDATE_ERROR
 * otherwise, plus a message that is usually localized through I18nUtils. The paging helpers wrap a
 * Pageable, a total and the current-page records in PageBean and then PageDataTable.
 */
package com.cyremex.golddata.controllers

import com.cyremex.golddata.command.Pageable
import com.cyremex.golddata.common.utils.Codes
import com.cyremex.golddata.page.PageBean
import com.cyremex.golddata.page.PageDataTable
import com.cyremex.golddata.utils.I18nUtils

import grails.converters.JSON

/**
 * 通用Controller trait
 * 提供一些常用的操作快捷入口
 */
trait ControllerAssistant extends ExceptionHandler {
    /**
     * 每页记录数
     */
    int pageSize = 3

    /**
     * 封装分页数据到JSON格式并输出
     * @param page 记录集
     * @param pageNumber 当前页
     * @param pageSize 每页记录数
     */
    void renderPageJson(page, pageNumber, pageSize) {
        // The pageSize argument shadows the field of the same name, and it is the argument that
        // gets rendered. totalPages rounds up: 10 records at 3 a page give 4 pages.
        render([
                pageSize: pageSize,
                pageNumber: pageNumber,
                totalCount: page.totalCount,
                totalPages: Math.ceil(page.totalCount / pageSize) as int,
                content: page
        ] as JSON)
    }

    /**
     * 封装分页数据到JQuery Table指定的格式并输出
     * @param pageable 分页查询参数
     * @param totalCount 记录总数
     * @param recordList 当前页记录集
     */
    void renderPageTable(Pageable pageable, totalCount, List<?> recordList) {
        render(new PageDataTable(new PageBean(pageable, totalCount, recordList)) as JSON)
    }

    /**
     * 封装分页数据到JQuery Table指定的格式并输出
     * @param columns 表格中的列名列表
     * @param pageable 分页查询参数
     * @param totalCount 记录总数
     * @param recordList 当前页记录集
     */
    void renderPageTable(List columns, Pageable pageable, totalCount, List<?> recordList) {
        // This works the same as the overload above, except that the column names are also passed
        // to PageDataTable.
        render(new PageDataTable(columns, new PageBean(pageable, totalCount, recordList)) as JSON)
    }

    /**
     * 输出执行成功的标识和消息
     */
    void renderOk() {
        render(['__code': 100, 'message': I18nUtils.getMessage('ok')] as JSON)
    }

    /**
     * 输出执行成功的标识和消息以及数据
     * @param m 返回的数据
     */
    void renderOk(Map m) {
        // The map is nested under 'data', next to the same success code and message that
        // renderOk() sends.
        render(['__code': 100, 'message': I18nUtils.getMessage('ok'), 'data': m] as JSON)
    }

    /**
     * 输出错误信息
     * @param errors 输出的错误信息
     */
    void renderErrors2(errors) {
        // This delegates entirely to validateError2, so the shape of the response is decided there
        // and not in this trait.
        validateError2(errors)
    }

    /**
     * 输出执行失败的标识和错误消息
     */
    void renderError() {
        render(['__code': Codes.APP_ERROR, 'message': I18nUtils.getMessage('error')] as JSON)
    }

    /**
     * 输出执行失败的标识和错误消息
     * @param msg 输出的错误消息
     */
    void renderError(String msg) {
        // The msg text is rendered exactly as given, with no i18n lookup.
        render(['__code': Codes.APP_ERROR, 'message': msg] as JSON)
    }

    /**
     * 输出国际化消息
     * @param code 消息编码，从资源文件中查找，可通过{@link com.cyremex.golddata.utils.I18nUtils#getMessage} 加载
     * @param args 消息中的点位符的取值，可以是任意类型
     */
    void renderCode(code, args = []) {
        // The response carries Codes.VALIDATE_ERROR, so clients treat it as a failed check. The
        // args value needs a toArray() method, as a list has, and its items fill the message
        // placeholders.
        render(['__code': Codes.VALIDATE_ERROR, 'message': I18nUtils.getMessage(code as String, args.toArray() as Object[])] as JSON)
    }

    /**
     * 输出消息
     * @param msg 要输出的消息，可以是任意类型
     */
    void renderMsg(msg) {
        // This sends the success code with msg unchanged, so a map or list becomes nested JSON.
        render(['__code': 100, 'message': msg] as JSON)
    }
}
