/*
 * Runs one REST query against a paged JSON API and streams the rows through an XPathReader.
 * execute builds the HTTP settings with a bearer token and a version header. It maps paging links,
 * offsets and totals to hidden attributes, sends a GET or POST and finishes the reader. During the
 * transfer, onHeader passes the content type and onTransfer feeds the growing body to the reader.
 * The reader calls handlePage for each node, which publishes the next-page URL and pushes the
 * context. A failed send sets aborted and reparses the error body, so handlePage throws with the
 * API's message.
 */
package VelraBex;

import java.util.ArrayList;
import java.util.Hashtable;

public class PagedRestRequestHandler
    implements QueryHandler, HttpEventListener, RowProcessor, XPathReaderListener
{
    /**
     * Set only when a send fails with a status other than 403 or 404; while it is set, handlePage
     * throws instead of producing rows.
     */
    private boolean aborted = false;
    private HttpRequest http;
    private String url = "";
    private XPathReader reader;
    /**
     * Keeps an exception from the send or from feeding the reader, so execute can rethrow it after
     * the send.
     */
    private ScriptLoadException lastException = null;
    /**
     * body gathers the whole response text; errorBody keeps roughly the start of it for error
     * messages.
     */
    private DataBuffer body = new DataBuffer();
    private DataBuffer errorBody = new DataBuffer();

    /**
     * An XPath node has been processed.
     *
     * @param  context	The current XPath node
     * @exception		ScriptLoadException
     */
    @Override
    public void handlePage(RequestContext context)
        throws ScriptLoadException
    {

        if (aborted)
        {
            // The API's own message attribute comes first; without it the start of the raw error
            // body is used, with the HTTP status as the error code.
            String message =
                !CommonUtil.isNullOrEmpty(context.getAttributes().getValue("message"))
                ? context.getAttributes().getValue("message")
                : errorBody.getText();

            throw new ScriptLoadException(http.getStatusCode() + "", message);
        }

        // Paging attributes can repeat, so only the last href/rel pair is checked; with two paging
        // links, index 1 is used.
        int pagedItemCount = context.getAttributes().getCount("__pagindirection__");
        if (pagedItemCount > 0)
        {
            // Add paging flag
            if (CommonUtil.equalsIgnoreCase(context.getAttributes().getValueAt("__pagindirection__", pagedItemCount - 1), "next"))
            {
                // Makes the relative href absolute with the fixed API host, stores it in url and
                // publishes it as rows@next.
                url = "https://api.linkedin.com" + context.getAttributes().getValueAt("__pagingurl__", pagedItemCount - 1);
                context.setOutput("rows@next", url);
            }
        }

        // Pushes the context once any paging output has been attached.
        context.push();
    }

    /**
     * Call Linkedin REST services.
     *
     * @param  context  Session context
     * @exception ScriptLoadException
     */
    @Override
    public void execute(RequestContext context)
        throws ScriptLoadException
    {

        // Each run starts as not aborted.
        aborted = false;
        boolean okToProceed = false;
        HttpSettings settings = new HttpSettings(context.getConfig(), ConnectionContext.of(context));

        String oauthAccessToken = context.getParameter("token");
        String apiVersion = context.getParameter("APIVersion");
        // A missing token fails before any request is built.
        if(CommonUtil.isNullOrEmpty(oauthAccessToken)){
         throw ErrorFactory.create("500", "You must provide the OAuth Access Token. Refer to the help documentation to obtain the Access Token.");
        }
        settings.setAuthorization("Bearer " + oauthAccessToken);
        // Without APIVersion, the version header falls back to a fixed default value.
        settings.addHeader("LinkedIn-Version", CommonUtil.defaultIfEmpty(apiVersion,"202308"));

        url = context.getParameter("url");
        settings.setUrl(url);

        // Names json/message and json/error as the response paths that hold error text.
        Hashtable rawErrorMessages = new Hashtable();
        rawErrorMessages.put("errormessagepath", new String[]{"json/message", "json/error"});
        settings.setOptions(rawErrorMessages);

        settings.setConfig("FireTransferForProxyAuthErrors=true");

        String requestType = context.getParameter("requesttype");
        String subRepeatElementXpath = context.getParameter("subRepeatElementXpath");

        String table = context.getParameter("query:table");
        // Every table except CompanyUpdateStatistics, compared ignoring case, gets the protocol
        // version 2.0.0 header.
        if (!CommonUtil.equalsIgnoreCase(table, "CompanyUpdateStatistics"))
        {
            settings.addHeader("X-Restli-Protocol-Version", "2.0.0");
        }

        // The reader is incremental and calls back into this object, so rows are handled as data
        // arrives rather than after the whole body.
        reader = new XPathReader(context);
        reader.setIncremental(true);
        reader.setHandler(this);
        reader.setFlag(true, "repeatelementname");
        if (!CommonUtil.isNullOrEmpty(subRepeatElementXpath))
        {
            reader.setSubRepeatElementXpath(subRepeatElementXpath);
        }

        // Maps the paging and count fields to double-underscore attributes, which handlePage
        // reads, and the URN field to $URN.
        Hashtable xpathMapping = new Hashtable();
		xpathMapping.put("json/paging/links/href", "__pagingurl__");
		xpathMapping.put("json/paging/links/rel", "__pagindirection__");
		xpathMapping.put("json/_start", "__offset__");
		xpathMapping.put("json/_count", "__resultsPerPage__");
		xpathMapping.put("json/_total", "__totalResults__");
		xpathMapping.put("json/$urn", "$URN");

		String relativeXpath = null;
		// For companystatusupdates the row path comes from repeatElementXpath. Otherwise a
		// relativexpath attribute overrides the relativexPath parameter.
		if (CommonUtil.equalsIgnoreCase(context.getParameter("query:table"), "companystatusupdates"))
		{
			relativeXpath = context.getParameter("repeatElementXpath");
		}
		else
		{
			if (CommonUtil.isNullOrEmpty(context.getAttributes().getValue("relativexpath")))
			{
			    relativeXpath = context.getParameter("relativexPath");
		    }
		    else
		    {
		        relativeXpath = context.getAttributes().getValue("relativexpath");
		    }
		}
		reader.setXpathMapping(xpathMapping, relativeXpath, true);

        // requesttype is compared case-sensitively against GET and POST.
        if ( requestType.equals( "GET" ) )
        {
            http = new HttpRequest( settings );
            okToProceed = true;

            Hashtable ndpAttrNodePaths = new Hashtable();
            // aggregatexpaths and aggregatenames are read as pairs by index, each path mapped to
            // the name at the same position.
            for ( int i = 0; i < context.getParameterCount( "aggregatexpaths" ); i++ )
            {
                ndpAttrNodePaths.put( context.getParameterAt( "aggregatexpaths", i ) , context.getParameterAt( "aggregatenames", i ) );
            }

            reader.setStrict(false);
            reader.setRootName("json");
            reader.setAggregates(ndpAttrNodePaths);
            // Both flags come from configuration and default to true and false respectively.
            reader.setPushRepeatElementName( CommonUtil.toBoolean( context.getConfig().getProperty( "setPushRepeatElementName" ), true ) );
            reader.setPushRepeatElementOrder( CommonUtil.toBoolean( context.getConfig().getProperty( "setPushRepeatElementOrder" ), false ) );
            reader.setMode(XPathReader.DEFAULT_MODE);

            // Query tunneling resends the GET as a form-encoded POST with a method-override
            // header. The new headers are set before the replacement HttpRequest is built, so it
            // picks them up.
            if ( CommonUtil.toBoolean( context.getParameter( "queryTunneling" ), false ) )
            {
                requestType = "POST";
                settings.addHeader( "X-HTTP-Method-Override", "GET" );
                settings.setContentType( "application/x-www-form-urlencoded" );
                http = new HttpRequest( settings );
                http.setPostData( context.getParameter( "postdata" ) );
            }
        }
        else if ( requestType.equals( "POST" ) )
        {
            okToProceed = true;
            settings.setContentType( "application/json" );
            http = new HttpRequest( settings );
            http.setPostData( context.getParameter( "postdata" ) );
        }

        // The listener is added before sending, so onHeader and onTransfer receive the response as
        // it streams in.
        http.addListener( this );

        if ( okToProceed )
        {
            try
            {
                http.send( requestType );
            }
            catch ( ScriptLoadException e )
            {
                // A 403 becomes ForbiddenException. A 404 is ignored, so the query ends with what
                // was parsed. Any other status marks the run aborted and parses the captured error
                // body, so handlePage can throw the API's message; if it does not, the send
                // exception is rethrown below.
                if ( http.getStatusCode() == 403 )
                {
                    throw new ForbiddenException( CommonUtil.getErrorMessage( e ) );
                }
                else if ( http.getStatusCode() == 404 )
                {
                    // Ignore 404 error message
                }
                else
                {
                    lastException = e;
                    aborted = true;
                    reader.setHandler( this );
                    reader.parse( errorBody.getText(), "/json" );
                }
            }
        }

        if ( lastException != null )
        {
            throw lastException;
        }

        // finish is only reached when no exception is pending.
        reader.finish();
    }

    @Override
    public String getName()
    {
        return null;
    }

    @Override
    public void onCookies( ArrayList<CookieEntry> cookies )
    {
    }

    @Override
    public void onCookie( CookieEntry cookie )
    {
    }

    @Override
    public void onProgress( int completion, String message )
    {
    }

    @Override
    public void onStatusCode( String _statCode, int _statCodeIdx, String _statCodeDesc )
    {
    }

    @Override
    public void onResponse( int responseCode, String response )
    {
    }

    @Override
    public void onResponseCode( int responseCode )
    {
    }

    @Override
    public void onLine( int index, String data )
    {
    }

    @Override
    public void onHeader( String name, String value )
    {

        // The response content type, matched ignoring case, is forwarded to the reader.
        if ( CommonUtil.equalsIgnoreCase( name, "content-type" ) )
        {
            reader.setContentType( value );
        }
    }

    @Override
    public void onPartHeader( int part, String name, String value )
    {
    }

    @Override
    public void onPartStart( String strCoding, String strCharset, String strEncoding, String strFilename, String strContentType, boolean flag )
    {
    }

    @Override
    public void onText( String text )
    {
    }

    @Override
    public void onVerify( byte[] blob, String s1, String s2, String s3, boolean[] paramArrayOfBoolean )
    {
    }

    @Override
    public void onPrompt( String key, boolean[] answer )
    {
    }

    @Override
    public void onInformation( int informationCode )
    {
    }

    /**
     * The HttpClient is providing data. A single poll(), read(), or bulk read() with a
     * huge amount of data could result in multiple events.
     */
    @Override
    public void onTransfer( int resultId, long streamOffset, int dataType, byte[] blob )
    {

        // Only data for result id 1 is handled; other ids are ignored.
        if ( resultId == 1 )
        {
            try
            {
                // errorBody stops growing past 1000 bytes, but the chunk that crosses the limit is
                // added whole.
                if ( errorBody.length() < 1000 )
                {
                    errorBody.append( blob );
                }

                // body grows with the whole body, and the reader is fed its full accumulated text
                // each time.
                body.append( blob );
                reader.feed( body.getText() );
            }
            catch ( ScriptLoadException e )
            {
                // A reader failure is stored for execute to rethrow, since this listener method
                // cannot throw a ScriptLoadException.
                lastException = e;
            }
        }

    }

    /**
     * A protocol error has been detected such as unbalanced tags in XML
     * or improper transactions in SMTP, etc.
     *
     * @param strError	The error specified
     * @param strDetail	Additional error detail
     *
     */
    @Override
    public void onProtocolError( String strError, int errCode, String strDetail )
    {

    }
}
