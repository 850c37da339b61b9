package api.client;

import java.util.List;

public class ErrorResponse {

    /**
     * Error identifier
     */
    public String Id;

    /**
     * Error Header
     */
    public String ErrorHeader;

    /**
     * Error data
     */
    public Object Data;

    /**
     * List of errors
     */
    public List<ErrorItem> Errors;

    /**
     * ErrorItem is an inner, non-static class, so each instance holds a reference to an enclosing
     * ErrorResponse.
     */
    public class ErrorItem {
        /**
         * Error message
         */
        public String Message;

        /**
         * Detailed description of the error
         */
        public String DetailedMessage;

        /**
         * Error code
         */
        public int Code;
    }
}
