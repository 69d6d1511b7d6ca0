/*
 * A date literal whose range runs from today at midnight to midnight count days ahead. Both bounds
 * are DATETIME values formatted with the context's date formatter.
 */
package VelraBex;

class NextNDaysDateRange
    extends DateLiteral
{
    public NextNDaysDateRange( ExpressionContext value )
    {
        super( value );
    }

    @Override
    public String getName()
    {
        return "NEXT_N_DAYS";
    }

    @Override
    public TypedValue getStart()
    {
		// Today at midnight
		DateTime cur = new DateTime();
		DateTime ndt = new DateTime( cur.getYear( ), cur.getMonth( ), cur.getDay( ), 0, 0, 0 );
        return new TypedValue( ValueType.DATETIME, context.getDateFormatter().format( ndt ) );
    }

    @Override
    public TypedValue getEnd()
    {
		// Midnight of the day that lies the configured number of days ahead
		DateTime cur = new DateTime();
		// The day offset is applied before the time is cut to midnight, so a count of 0 gives the
		// same midnight as getStart.
		cur.addDays( count );
		DateTime ndt = new DateTime( cur.getYear( ), cur.getMonth( ), cur.getDay( ), 0, 0, 0 );
        return new TypedValue( ValueType.DATETIME, context.getDateFormatter().format( ndt ) );
    }
}
