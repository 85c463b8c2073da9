/*
 * Dropbox SDK exception carrying only a message.
 */
package app.errors;

import com.dropbox.core.DbxException;

public final class DataException extends DbxException
{

    public DataException(String s)
    {
        super(s);
    }
}
