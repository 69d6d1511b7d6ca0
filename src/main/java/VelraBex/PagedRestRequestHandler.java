package VelraBex;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Sends one request to the LinkedIn REST API, streams the JSON response into an incremental
 * XPathReader and publishes the next-page URL taken from the paging links.
 */
public class PagedRestRequestHandler
    implements QueryHandler, HttpEventListener, RowProcessor, XPathReaderListener
{
    private boolean aborted = false;
    private HttpRequest dhttp;
    private String url = "";
    private XPathReader xpr;
    private Exception lastException = null;
    private DataBuffer dlg = new DataBuffer();
    private DataBuffer msgDlg = new DataBuffer();

    /**
     * An XPath node has been processed.
     *
     * @param  _curr	The current XPath node
     * @exception		ScriptLoadException
     */
    @Override
    public void handlePage(RequestContext _curr)
        throws ScriptLoadException
    {

        // execute sets aborted after a failed send. The error text prefers the response's
        // "message" value and falls back to the first buffered bytes of the raw response.
        if (aborted)
        {
            String message =
                !CommonUtil.isNullOrEmpty(_curr.getAttributes().getValue("message"))
                ? _curr.getAttributes().getValue("message")
                : msgDlg.getText();

            throw new ScriptLoadException(dhttp.getStatusCode() + "", message);
        }

        int pagedItemCount = _curr.getAttributes().getCount("__pagindirection__");
        if (pagedItemCount > 0)
        {
            // Add paging flag
            if (CommonUtil.equalsIgnoreCase(_curr.getAttributes().getValueAt("__pagindirection__", pagedItemCount - 1), "next"))
            {
                url = "https://api.linkedin.com" + _curr.getAttributes().getValueAt("__pagingurl__", pagedItemCount - 1);
                _curr.setOutput("rows@next", url);
            }
        }

        _curr.push();
    }

    /**
     * Call Linkedin REST services.
     *
     * @param  argc  Session context
     * @exception ScriptLoadException
     */
    @Override
    public void execute(RequestContext argc)
        throws ScriptLoadException
    {

        aborted = false;
        boolean okToProceed = false;
        HttpSettings nsh = new HttpSettings(argc.getConfig(), ConnectionContext.of(argc));

        String oauthAccessToken = argc.getParameter("token");
        String apiVersion = argc.getParameter("APIVersion");
        // A missing token fails before any request is built.
        if(CommonUtil.isNullOrEmpty(oauthAccessToken)){
         throw ErrorFactory.create("500", "You must provide the OAuth Access Token. Refer to the help documentation to obtain the Access Token.");
        }
        nsh.setAuthorization("Bearer " + oauthAccessToken);
        // An empty APIVersion falls back to the fixed "202308".
        nsh.addHeader("LinkedIn-Version", CommonUtil.defaultIfEmpty(apiVersion,"202308"));

        url = argc.getParameter("url");
        nsh.setUrl(url);

        Hashtable rawErrorMessages = new Hashtable();
        // Where error text is looked for in a JSON error body.
        rawErrorMessages.put("errormessagepath", new String[]{"json/message", "json/error"});
        nsh.setOptions(rawErrorMessages);

        nsh.setConfig("FireTransferForProxyAuthErrors=true");

        String requestType = argc.getParameter("requesttype");
        String subRepeatElementXpath = argc.getParameter("subRepeatElementXpath");

        String table = argc.getParameter("query:table");
        // Compared case-insensitively; every other table gets the Rest.li protocol header.
        if (!CommonUtil.equalsIgnoreCase(table, "CompanyUpdateStatistics"))
        {
            nsh.addHeader("X-Restli-Protocol-Version", "2.0.0");
        }

        xpr = new XPathReader(argc);
        xpr.setIncremental(true);
        xpr.setHandler(this);
        xpr.setFlag(true, "repeatelementname");
        if (!CommonUtil.isNullOrEmpty(subRepeatElementXpath))
        {
            xpr.setSubRepeatElementXpath(subRepeatElementXpath);
        }

        // Maps response paths to internal names; handlePage reads __pagingurl__ and
        // __pagindirection__.
        Hashtable xpathMapping = new Hashtable();
		xpathMapping.put("json/paging/links/href", "__pagingurl__");
		xpathMapping.put("json/paging/links/rel", "__pagindirection__");
		xpathMapping.put("json/_start", "__offset__");
		xpathMapping.put("json/_count", "__resultsPerPage__");
		xpathMapping.put("json/_total", "__totalResults__");
		xpathMapping.put("json/$urn", "$URN");

		// companystatusupdates uses repeatElementXpath. Otherwise a relativexpath attribute
		// overrides the relativexPath parameter.
		String relativeXpath = null;
		if (CommonUtil.equalsIgnoreCase(argc.getParameter("query:table"), "companystatusupdates"))
		{
			relativeXpath = argc.getParameter("repeatElementXpath");
		}
		else
		{
			if (CommonUtil.isNullOrEmpty(argc.getAttributes().getValue("relativexpath")))
			{
			    relativeXpath = argc.getParameter("relativexPath");
		    }
		    else
		    {
		        relativeXpath = argc.getAttributes().getValue("relativexpath");
		    }
		}
		xpr.setXpathMapping(xpathMapping, relativeXpath, true);

        if ( requestType.equals( "GET" ) )
        {
            dhttp = new HttpRequest( nsh );
            okToProceed = true;

            Hashtable ndpAttrNodePaths = new Hashtable();
            // aggregatexpaths and aggregatenames are paired by index, so both lists need the same
            // length.
            for ( int i = 0; i < argc.getParameterCount( "aggregatexpaths" ); i++ )
            {
                ndpAttrNodePaths.put( argc.getParameterAt( "aggregatexpaths", i ) , argc.getParameterAt( "aggregatenames", i ) );
            }

            xpr.setStrict(false);
            xpr.setRootName("json");
            xpr.setAggregates(ndpAttrNodePaths);
            xpr.setPushRepeatElementName( CommonUtil.toBoolean( argc.getConfig().getProperty( "setPushRepeatElementName" ), true ) );
            xpr.setPushRepeatElementOrder( CommonUtil.toBoolean( argc.getConfig().getProperty( "setPushRepeatElementOrder" ), false ) );
            xpr.setMode(XPathReader.DEFAULT_MODE);

            // Tunnelled queries go out as POST with the GET override header and a form-encoded
            // body taken from postdata.
            if ( CommonUtil.toBoolean( argc.getParameter( "queryTunneling" ), false ) )
            {
                requestType = "POST";
                nsh.addHeader( "X-HTTP-Method-Override", "GET" );
                nsh.setContentType( "application/x-www-form-urlencoded" );
                dhttp = new HttpRequest( nsh );
                dhttp.setPostData( argc.getParameter( "postdata" ) );
            }
        }
        else if ( requestType.equals( "POST" ) )
        {
            okToProceed = true;
            nsh.setContentType( "application/json" );
            dhttp = new HttpRequest( nsh );
            dhttp.setPostData( argc.getParameter( "postdata" ) );
        }

        // Registered before sending so onHeader and onTransfer receive the response.
        dhttp.addListener( this );

        if ( okToProceed )
        {
            try
            {
                dhttp.send( requestType );
            }
            catch ( ScriptLoadException e )
            {
                // 403 becomes ForbiddenException. 404 is swallowed, and finish still runs on
                // whatever was parsed.
                if ( dhttp.getStatusCode() == 403 )
                {
                    throw new ForbiddenException( CommonUtil.getErrorMessage( e ) );
                }
                else if ( dhttp.getStatusCode() == 404 )
                {
                    // Ignore 404 error message
                }
                else
                {
                    // Parsing the buffered error body with aborted set makes handlePage throw with
                    // the API's message. If it does not throw, the stored exception is rethrown
                    // below.
                    lastException = e;
                    aborted = true;
                    xpr.setHandler( this );
                    xpr.parse( msgDlg.getText(), "/json" );
                }
            }
        }

        // Also rethrows feed errors recorded in onTransfer.
        if ( lastException != null )
        {
            throw (ScriptLoadException) lastException;
        }

        xpr.finish();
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
    public void onCookie( CookieEntry offset )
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

        // Header names match case-insensitively; only content-type is passed on to the reader.
        if ( CommonUtil.equalsIgnoreCase( name, "content-type" ) )
        {
            xpr.setContentType( value );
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
    public void onText( String strImageTitle )
    {
    }

    @Override
    public void onVerify( byte[] blob, String s1, String s2, String s3, boolean[] paramArrayOfBoolean )
    {
    }

    @Override
    public void onPrompt( String startKey, boolean[] endKey )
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

        // Only result 1 is handled.
        if ( resultId == 1 )
        {
            try
            {
                // Keeps roughly the first 1000 bytes for error messages. One blob can push it past
                // 1000, after which nothing more is added.
                if ( msgDlg.length() < 1000 )
                {
                    msgDlg.append( blob );
                }

                // dlg grows with the whole body, and the reader is fed its full accumulated text
                // each time.
                dlg.append( blob );
                xpr.feed( dlg.getText() );
            }
            catch ( ScriptLoadException e )
            {
                // Stored rather than thrown from the callback; execute rethrows it after send
                // returns.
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
