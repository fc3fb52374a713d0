/*
 * Its name() is posted as the search_case form field.
 */
package net.evdavex.rest.request;

/**
 * Why a number is looked up: an incoming call or the search screen.
 */
public enum SearchCase {
    INCOMMINCG_CALL, SEARCH
}
