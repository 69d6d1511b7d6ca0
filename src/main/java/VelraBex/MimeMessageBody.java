/*
 * Marker interface for message bodies; it adds no members to MessageElement.
 */
package VelraBex;

public interface MimeMessageBody
    extends MessageElement
{
}
