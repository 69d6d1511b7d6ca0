/*
 * Builds a parsed view of a received MIME message. The constructor can first undo a
 * Content-Encoding on the raw body and rewrite the headers to match. It then decodes headers and
 * body with MimeDecoder, unwraps a multipart/signed envelope to its first part, and decodes every
 * part. It keeps the first text part and the first message/disposition-notification part, and from
 * the latter reads Received-Content-MIC and the Original-Message-ID without angle brackets.
 */
package VelraBex;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

public class MimeMessage
    extends MessageBase
{
    private String dispositionNotification = "";
    private String textBody = "";

    /**
     * These fields are only filled by the constructor that takes content; the no-argument
     * constructor leaves them at these defaults.
     */
    private String receivedContentMic = "";
    private String originalMessageId = "";
    private String content = "";
    private byte[] rawBytes = EMPTY_BYTES;
    private String contentType = "";
    private boolean multipartSigned = false;
    private String signatureProtocol = "";

    /**
     * Holds the top-level parts from the first decode; unwrapping a signed message does not refill
     * it.
     */
    private Vector parts = new Vector();

    private int partCount = 0;

    public MimeMessage()
    {
    }

    MimeMessage( String content, byte[] rawBytes, boolean checkEncoding )
    {
        // Encoding is only checked when the caller asks for it and the header text is not empty.
        if ( checkEncoding && !StringUtil.isEmpty( content ) )
        {
            Vector headers = new Vector();
            Headers.parse( headers, content );

            Header pHdrContentEncoding = Headers.find( headers, "Content-Encoding" );
            if ( pHdrContentEncoding != null )
            {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // On a successful decode, the body becomes the decoded bytes, Content-Encoding is
                // dropped and any Content-Length is set to the new size, so the headers match the
                // body given to the parser. A failed decode leaves both unchanged.
                if ( ContentDecoder.decode( rawBytes, pHdrContentEncoding.getValue(), baos ) )
                {
                    rawBytes = baos.toByteArray();

                    headers.removeElement( pHdrContentEncoding );

                    Header pHdrContentLength = Headers.find( headers, "Content-Length" );
                    if ( pHdrContentLength != null )
                    {
                        pHdrContentLength.setValue( "" + rawBytes.length );
                    }

                    content = Headers.format( headers );
                }
            }
        }

        this.content = content;
        this.rawBytes = rawBytes;

        MimeDecoder parser = new MimeDecoder(null, new Object());
        parser.setHeaders( this.content );
        parser.setBody( this.rawBytes );
        parser.decode();

        // The decoder's normalized headers replace the stored content before the Content-Type is
        // read from them.
        this.content = parser.getHeaders();
        this.parts.clear();
        this.parts.addAll( parser.getParts() );

        Vector contentHeaders = new Vector();
        Headers.parse( contentHeaders, this.content );
        this.contentType = HeaderValues.getValue( contentHeaders, "Content-Type" );

        // Unwrap the signed content to reach the inner parts
        multipartSigned = this.content.toLowerCase().indexOf( "multipart/signed" ) != -1;
        if ( multipartSigned )
        {
            signatureProtocol = "";
            Vector hdr = new Vector();

            Headers.parse(hdr, this.content);

            // Read the signature protocol from the Content-Type parameters
            String bval = HeaderValues.getValue(hdr, "Content-Type");
            // With no ';', indexOf gives -1, so the substring starts at 0 and the whole value is
            // parsed as parameters. If protocol appears more than once, the last one wins.
            int first_param_pos = bval.indexOf(";");
            String bval_params = bval.substring( first_param_pos+1 );
            // Split by parameters
            Vector bval_params_tmp = HeaderParameter.parseAll( bval_params );

            for ( int i=0; i < bval_params_tmp.size(); i++ )
            {
                HeaderParameter param = (HeaderParameter) bval_params_tmp.elementAt( i );

                if ( param.isNamed("protocol") )
                {
                    signatureProtocol = param.getValue();
                }
            }

            // Points the parser at the first part, the signed content, so the loops below work on
            // the parts inside it.
            MimePart part = parser.getPart(0);
            parser.setHeaders( part.getHeaders() );
            parser.setBody( part.getBody() );
            parser.decode();
        }

        // Every part is decoded before the searches below read bodies and content types.
        for ( int idx = 0; idx < parser.getPartList().size(); idx++ )
        {
            parser.decodePart( idx );
        }

        for ( int idx = 0; idx < parser.getPartList().size(); idx++ )
        {
            MimePart part = parser.getPart( idx );

            if ( part.getContentType().toLowerCase().startsWith( "text/" ) )
            {
                textBody = StringUtil.bytesToString( part.getBody() );
                break;
            }
        }

        for ( int idx = 0; idx < parser.getPartList().size(); idx++ )
        {
            MimePart part = parser.getPart( idx );

            if ( part.getContentType().toLowerCase().equals( "message/disposition-notification" ) )
            {
                dispositionNotification = StringUtil.bytesToString( part.getBody() );
                break;
            }
        }

        Vector headers = new Vector();
        // Parses the notification body as a header block so its fields can be read by name.
        Headers.parse( headers, dispositionNotification );

        receivedContentMic = HeaderValues.getValue( headers, "Received-Content-MIC" );
        String originalMessageIdHeader = HeaderValues.getValue( headers, "Original-Message-ID" );
        int s = 0;
        int e = originalMessageIdHeader.length();
        // Strips one leading '<' and one trailing '>' on their own terms: '<abc@host>' becomes
        // 'abc@host', '<abc' becomes 'abc', and '<>' becomes empty.
        if ( originalMessageIdHeader.startsWith( "<" ) )
        {
            s++;
        }
        if ( originalMessageIdHeader.endsWith( ">" ) )
        {
            e--;
        }
        originalMessageId = originalMessageIdHeader.substring( s , e );
    }

    /**
     * Get the message content.
     *
     * @return 	Message content
     */
    public String getContent( )
    {
        return this.content;
    }

    /**
     * Get the message raw bytes.
     *
     * @return 	Message raw bytes
     */
    public byte[] getBytes( )
    {
        return this.rawBytes;
    }

    /**
     * Get the original message ID.
     *
     * @return 	Original message ID
     */
    public String getOriginalMessageId( )
    {
        return this.originalMessageId;
    }

    /**
     * Get the content type.
     *
     * @return 	Content-Type for this message
     */
    public String getContentType()
    {
        return this.contentType;
    }
}
