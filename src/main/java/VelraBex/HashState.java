package VelraBex;

/**
 * Digest state slot; LinkedInConnection keeps one per direction and reads none of it.
 */
public class HashState {
}
