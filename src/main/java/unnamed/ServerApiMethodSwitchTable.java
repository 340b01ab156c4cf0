/*
 * Fills a lookup table once, when the class loads, that gives each listed ServerApiMethod constant
 * a case number from 1 to 13, indexed by its ordinal. Any constant not listed maps to 0. The
 * numbers are the same as those in ServerApiMethodOrdinalTable.
 */
package unnamed;

import com.telbevex.cloudz.api.ServerApiMethod;

/**
 * Servant class for ordinal lookups of the ServerApiMethod 'enumeration'.
 */
public class ServerApiMethodSwitchTable
{
    /**
     * There is one slot per constant returned by values() when the class loads, so every ordinal
     * is a valid index.
     */
    public static final int[] CASE_BY_ORDINAL = new int[ServerApiMethod.values().length];

    /**
     * Assignments are wrapped one by one so that a constant absent at run time costs only its own
     * entry. Its slot keeps the default 0, and the remaining entries are still set.
     */
    static
    {
        try
        {
            // For example, LOGIN at ordinal 0 would make slot 0 hold 1.
            CASE_BY_ORDINAL[ServerApiMethod.LOGIN.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            CASE_BY_ORDINAL[ServerApiMethod.SEND_LOGS.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            CASE_BY_ORDINAL[ServerApiMethod.VALIDATE_QUESTION.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            CASE_BY_ORDINAL[ServerApiMethod.RETRIEVE_KEYS.ordinal()] = 4;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            CASE_BY_ORDINAL[ServerApiMethod.REFRESH_TOKEN.ordinal()] = 5;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            CASE_BY_ORDINAL[ServerApiMethod.GET_USER_DATA.ordinal()] = 6;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            CASE_BY_ORDINAL[ServerApiMethod.GET_CLOUDS.ordinal()] = 7;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            CASE_BY_ORDINAL[ServerApiMethod.GET_USER_CLOUDS.ordinal()] = 8;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            CASE_BY_ORDINAL[ServerApiMethod.GUEST_GET_FOLDER_CONTENT.ordinal()] = 9;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            CASE_BY_ORDINAL[ServerApiMethod.GET_FOLDER_CONTENT.ordinal()] = 10;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            CASE_BY_ORDINAL[ServerApiMethod.CHECK_FILE_EXISTS.ordinal()] = 11;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            CASE_BY_ORDINAL[ServerApiMethod.UPDATE_SERVER_TOKENS.ordinal()] = 12;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            // REFRESH_CLOUD_KEYS takes the highest case number, 13.
            CASE_BY_ORDINAL[ServerApiMethod.REFRESH_CLOUD_KEYS.ordinal()] = 13;
        }
        catch (NoSuchFieldError e)
        {
        }
    }
}
