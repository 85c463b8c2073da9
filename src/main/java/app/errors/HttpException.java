package app.errors;

import remote.ErrorInfo;
import remote.ResponseInfo;
import remote.ServiceException;

/**
 * Base for HTTP errors; the error info is taken from the response when there is one.
 */
public abstract class HttpException extends ServiceException
{

    public HttpException(String s, ResponseInfo response)
    {
        // A null response yields null error info rather than a crash.
        super(s, response == null ? null : response.getError(), null);
    }

    public HttpException(String s, ErrorInfo error, Exception exception)
    {
        super(s, error, exception);
    }
}
