/*
 * Adds nothing of its own: it offers StringUtil's methods under this name.
 */
package VelraBex;

public class TextChecks extends StringUtil {
}
