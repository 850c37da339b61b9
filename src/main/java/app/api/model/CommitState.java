package app.api.model;

/**
 * Tracks whether a DG has been sent to the API yet.
 */
public enum CommitState {
    /**
     * The DG was not commited yet (not available either)
     */
    UNCOMMITTED,

    /**
     * The DG is being commited to the API
     */
    SENDING,

    /**
     * The DG has been commited (and was available)
     */
    COMMITTED
}
