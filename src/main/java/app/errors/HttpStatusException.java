package app.errors;

import remote.ResponseInfo;

/**
 * HTTP error carrying the failing response.
 */
public final class HttpStatusException extends HttpException
{

    public HttpStatusException(String s, ResponseInfo response)
    {
        super(s, response);
    }
}
