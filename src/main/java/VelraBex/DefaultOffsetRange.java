/*
 * Fixes BaseRange to DEFAULT_FIELD with the value -5.
 */
package VelraBex;

class DefaultOffsetRange
    extends BaseRange
{
    public DefaultOffsetRange()
    {
        super( DEFAULT_FIELD, -5 );
    }
}
