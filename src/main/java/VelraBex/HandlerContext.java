package VelraBex;

/**
 * What a PayloadHandler is given along with each payload.
 */
public class HandlerContext {
}
