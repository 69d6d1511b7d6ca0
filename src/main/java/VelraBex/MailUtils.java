package VelraBex;

class MailUtils
{
    /**
     * Hex string of a two-stage digest over object hash codes and the current time. len goes to
     * the inner digest and 8 to the outer one.
     */
    public static String generateToken(Core o, int len)
    {

        long st = System.currentTimeMillis( ) + o.hashCode() + new Object().hashCode( );

        return StringUtil.toHex( StringUtil.digest( 8, StringUtil.digest( len, StringUtil.toBytes( "" + o.hashCode( ) + st ) ) ) );
    }

    /**
     * The angle-bracket part of defaultRecipient is used only when "<" is not its first character;
     * without ">", everything after "<" is taken. A src that already has "@" is returned
     * unchanged.
     */
    public static String normalizeEmail(String src, String defaultRecipient)
    {
        if (defaultRecipient.indexOf("<") > 0)
        {
            int pos1 = defaultRecipient.indexOf("<") + 1;
            if (pos1 > 0)
            {
                int pos2 = defaultRecipient.indexOf(">", pos1);
                if (pos2 > pos1)
                {
                    defaultRecipient = defaultRecipient.substring(pos1, pos2);
                }
                else
                {
                    defaultRecipient = defaultRecipient.substring(pos1);
                }
            }
        }

        // If the entered address does not include a @ sign then use the default service recipient domain
        if (src.indexOf("@") < 0)
        {
            String dest = null;
            // Detect the first @ sign within the default service recipient
            int pos3 = defaultRecipient.indexOf("@");
            if (pos3 > 0)
            {
                dest = defaultRecipient.substring(pos3);
            }
            else
            {
                dest = "@" + defaultRecipient;
            }

            // If the entered default address does not match the default service domain, append it on
            if (src.indexOf(dest) < 0)
            {
                src = src + dest;
            }
        }

        return src;
    }
}
