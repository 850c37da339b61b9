package app.verification;

public enum ReadState {
    INIT(false),
    READING(false),
    FAILED_CAN_CONTINUE(false),
    FAILED_FATAL(true),
    STOP_REQUESTED(true);

    private boolean terminal;

    private ReadState(boolean isTerminal) {
        this.terminal = isTerminal;
    }

    /**
     * Fail-safe state post condition.
     *
     * @param state Previous state
     * @return Fixed state
     */
    public static ReadState validateState(ReadState state) {
        // A null state throws NullPointerException from the switch. Only INIT, FAILED_FATAL and
        // STOP_REQUESTED pass through; the in-progress states READING and FAILED_CAN_CONTINUE
        // become STOP_REQUESTED, so the result is never a running state.
        switch (state) {
            case INIT:
            case FAILED_FATAL:
            case STOP_REQUESTED:
                return state;
            case READING:
            case FAILED_CAN_CONTINUE:
            default:
                return STOP_REQUESTED;
        }
    }

    /**
     * Update read state when a task failed but can continue.
     * 
     * @param state Previous state
     * @return Next state
     */
    public static ReadState markRecoverable(ReadState state) {
        // Already-failed and terminal states are returned unchanged, so a FAILED_FATAL or
        // STOP_REQUESTED is never downgraded to recoverable.
        switch (state) {
            case INIT:
            case READING:
                return FAILED_CAN_CONTINUE;
            case FAILED_CAN_CONTINUE:
            case FAILED_FATAL:
            case STOP_REQUESTED:
                return state;
            default:
                return FAILED_CAN_CONTINUE;
        }
    }

    public boolean isTerminal() {
        return terminal;
    }
}
