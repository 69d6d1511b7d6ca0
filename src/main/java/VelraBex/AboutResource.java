/*
 * Serves a read-only "_about" resource that reports details of the running node and installation.
 * getValues hands out a fixed list of seven field names, and getValue maps each name, ignoring
 * case, to its current value. createChild builds a fresh instance on the same ServerContext.
 * setValue accepts writes and drops them.
 */
package VelraBex;

import java.util.Vector;

class AboutResource
    extends AbstractResource
{
    private ServerContext config = null;
    public String pattern = "*";
    /**
     * The order of additions here is the order callers see from getValues, and getValue needs a
     * branch for each name added.
     */
    Vector fieldNames = new Vector();
    public AboutResource( ServerContext config )
    {
		super( );
        this.resourceName = "_about";
		this.config = config;
		fieldNames.add( "nodeid" );
		fieldNames.add( "ec2nodeid" );
		fieldNames.add( "ec2instanceid" );
		fieldNames.add( "sno" );
		fieldNames.add( "approot" );
		fieldNames.add( "appbin" );
		fieldNames.add( "env" );
    }
	
	@Override
    public Resource createChild( String childResource, boolean allowPartialMatch )
    {
		// Each child is a separate instance with its own field list and shares only the
		// ServerContext; the child name is kept in its pattern.
		AboutResource pchild = new AboutResource( config );
		pchild.pattern = childResource;
		return pchild;
	}
	
	@Override
	public String getValue( String field, boolean queryCallbacks	)
	{
		// An unknown field falls through every branch and gets null, while a known field with no
		// setting gets an empty string.
		if ( field.equalsIgnoreCase( "nodeid" ) )
		{
			return NodeInfo.getNodeId() == null ? "" : NodeInfo.getNodeId();
		} 
		else if ( field.equalsIgnoreCase( "sno" ) )
		{
			return config.settings.serialNumber == null ? "" : config.settings.serialNumber;
		} 
		else if ( field.equalsIgnoreCase( "approot" ) )
		{
			return config.settings.appRoot == null ? "" : config.settings.appRoot;
		} 
		else if ( field.equalsIgnoreCase( "appbin" ) )
		{
			return config.settings.appBin == null ? "" : config.settings.appBin;
		} 
		else if ( field.equalsIgnoreCase( "env" ) )
		{
			return "jdbc";
		} 
		else if ( field.equalsIgnoreCase( "ec2nodeid" ) )
		{
			String instanceId = CloudInfo.getInstanceId();
			// The cloud-based node id is only computed when an instance id is present; otherwise
			// the result is an empty string.
			return TextChecks.isEmpty( instanceId ) ? "" : NodeInfo.toNodeId( instanceId );
		} 
		else if ( field.equalsIgnoreCase( "ec2instanceid" ) )
		{
			return CloudInfo.getInstanceId();
		}
		return null;
	}

	@Override
	public Vector getValues( String pattern, boolean queryCallbacks )
	{
		if ( pattern == null )
		{
			pattern = "*";
		}

		// Returns this instance's own vector rather than a copy, so a caller that changes it
		// changes what later calls report.
		return fieldNames;
	}

	@Override
	public void setValue( String field, String value )
	{
	}

}
