/*
 * SearchRequest forwards PostTask's response text here, or calls onExceptionThrown when none came.
 */
package net.evdavex.rest.request;

/**
 * Receives the outcome of a SearchRequest on the main thread.
 */
public interface PostResponseCallback {
    void onDataPosted(String response);

    void onExceptionThrown();
}
