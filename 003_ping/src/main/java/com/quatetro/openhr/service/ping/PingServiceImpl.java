/*
 * Answers a ping request: text that is exactly PING yields a PONG response, and any other text
 * raises a ServiceException that quotes it.
 */
package com.quatetro.openhr.service.ping;

import com.quatetro.openhr.service.IService;
import com.quatetro.openhr.service.IServiceRequest;
import com.quatetro.openhr.service.IServiceResponse;
import com.quatetro.openhr.service.ServiceException;

public class PingServiceImpl implements IService {

	@Override
	public IServiceResponse perform(String procedureName, IServiceRequest serviceRequest) throws ServiceException {
		PingServiceRequest pingServiceRequest = (PingServiceRequest) serviceRequest;
		// The check is case-sensitive and null-tolerant, so a null or lowercase text reaches the
		// exception.
		if ("PING".equals(pingServiceRequest.getText())) {
			return new PingServiceResponse();
		} else {
			throw new ServiceException("Unexpected text <" + pingServiceRequest.getText() + ">");
		}
	}

}
