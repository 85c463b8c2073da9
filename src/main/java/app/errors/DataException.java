package app.errors;

import remote.ServiceException;

/**
 * Service error that carries only a message.
 */
public final class DataException extends ServiceException
{

    public DataException(String s)
    {
        super(s);
    }
}
