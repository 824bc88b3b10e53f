/*
 * Contract for calling a named procedure on a remote service.
 */
package com.quatetro.openhr.service;

public interface IService {
    
    IServiceResponse perform(String procedureName, IServiceRequest serviceRequest) throws ServiceException;
    
}
