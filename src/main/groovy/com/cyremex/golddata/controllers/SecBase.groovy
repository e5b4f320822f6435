/*
 * Marks controllers that answer for the signed-in Shiro user.
 */
package com.cyremex.golddata.controllers

interface SecBase {
}
