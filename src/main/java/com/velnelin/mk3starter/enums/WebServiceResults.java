/*
 * Pairs outcomes with int codes, most of them standard HTTP status codes, plus Failed at -1;
 * fromInteger maps a code back and returns null for any code it lacks.
 */
package com.velnelin.mk3starter.enums;

public enum WebServiceResults{
    Failed(-1),
    Success(200),
    Created(201),
    PartialContent(206),
    NotModified(304),
    ParameterError(400),
    Unauthorized(401),
    Forbidden(403),
    NotFound(404),
    NotAccettable(406),
    Conflict(409),
    PreconditionFailed(412),
    ServiceError(500);
    
    private final int value;
    
    WebServiceResults(int value)
    {
        this.value = value;
    }
    
    public int getValue()
    {
        return value;
    }
    
    public static WebServiceResults fromInteger(int x)
    {
        switch(x) {
            case -1: return Failed;
            case 200: return Success;
            case 201: return Created;
            case 206: return PartialContent;
            case 304: return NotModified;
            case 400: return ParameterError;
            case 401: return Unauthorized;
            case 403: return Forbidden;
            case 404: return NotFound;
            case 406: return NotAccettable;
            case 409: return Conflict;
            case 412: return PreconditionFailed;
            case 500: return ServiceError;
        }
        // Reached for any unlisted code, e.g. 302 or 502, so callers must check for null before
        // using the result.
        return null;
    }
    
}
