package VelraBex;

// A cookie of a response, as HttpEventListener passes it.
public class CookieEntry {
}
