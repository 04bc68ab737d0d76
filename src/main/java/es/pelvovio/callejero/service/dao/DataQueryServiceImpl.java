/*
 * Answers every data query with a new fixed "OK" response.
 */
package es.pelvovio.callejero.service.dao;

import es.pelvovio.callejero.domain.RequestObject;
import es.pelvovio.callejero.domain.ResponseObject;

public class DataQueryServiceImpl {

	public DataQueryServiceImpl() {
		super();
	}

	/**
	 * Never reads obj, so a null request still succeeds.
	 */
	public ResponseObject getData(RequestObject obj) {
		return new ResponseObject("OK");
	}

}
