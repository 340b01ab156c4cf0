/*
 * Builds a table once, at class load, that maps each listed ServerApiMethod constant's ordinal to
 * a fixed case number from 1 to 13. A switch can then branch on these stable numbers instead of on
 * ordinals. Slots for unlisted constants stay 0. The mapping matches ServerApiMethodSwitchTable
 * entry for entry.
 */
package unnamed;

import com.telbevex.cloudz.api.ServerApiMethod;

/**
 * Ordinal lookup for switches over ServerApiMethod.
 */
public class ServerApiMethodOrdinalTable
{
    /**
     * The table is sized from values() at class load, so there is one slot for each constant
     * present at run time.
     */
    public static final int[] CASE_BY_ORDINAL = new int[ServerApiMethod.values().length];

    /**
     * Each assignment has its own try. If a constant is missing at run time, the NoSuchFieldError
     * skips only that entry: its slot stays 0 and the others are still filled.
     */
    static
    {
        try
        {
            // For example, if LOGIN has ordinal 3, slot 3 holds 1.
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
            CASE_BY_ORDINAL[ServerApiMethod.REFRESH_CLOUD_KEYS.ordinal()] = 13;
        }
        catch (NoSuchFieldError e)
        {
        }
    }
}
