/*
 * Abstract base for Dropbox SDK errors; the OAuth constructor forwards the response's error code,
 * or null when no response is given.
 */
package app.errors;

import com.dropbox.core.DbxException;
import com.dropbox.core.oauth.DbxOAuthError;

public abstract class HttpException extends DbxException
{

    public HttpException(String s, DbxOAuthError response)
    {
        super(s, response == null ? null : response.getError(), null);
    }

    public HttpException(String s, String error, Exception exception)
    {
        super(s, error, exception);
    }
}
