package net.evdavex.rest.request;

/**
 * Receives the outcome of a PostTask on the main thread.
 */
public interface RestTaskCallback {
    /** The response text, whatever it holds. */
    void onTaskComplete(String response);

    /** No response came (no connection, an error status or a broken transfer). */
    void onTaskNotComplete();
}
