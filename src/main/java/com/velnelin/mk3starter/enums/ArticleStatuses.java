/*
 * Four status outcomes for an article, identified only by name and ordinal.
 */
package com.velnelin.mk3starter.enums;

public enum ArticleStatuses {
    Unknown,
    Ok,
    Error,
    Warning
}
