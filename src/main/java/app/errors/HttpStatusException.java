/*
 * Concrete HttpException built from a message and an optional OAuth error.
 */
package app.errors;

import com.dropbox.core.oauth.DbxOAuthError;

public final class HttpStatusException extends HttpException
{

    public HttpStatusException(String s, DbxOAuthError response)
    {
        super(s, response);
    }
}
