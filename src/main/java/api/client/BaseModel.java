package api.client;

/**
 * BaseModel, holds a string Id.
 */
public class BaseModel {

    /**
     * Identifier
     */
    public String Id;
}
