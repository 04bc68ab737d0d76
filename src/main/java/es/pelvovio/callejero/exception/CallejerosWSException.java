/*
 * Reports service failures as an Axis SOAP fault, built empty, from a wrapped exception or from
 * message text.
 */
package es.pelvovio.callejero.exception;

import org.apache.axis.AxisFault;

public class CallejerosWSException extends AxisFault{

	private static final long serialVersionUID = -2808598822836476447L;

	public CallejerosWSException(){
	
	}
	
	public CallejerosWSException(Exception e){
		
		super(e);
	
	}
	
	public CallejerosWSException(String s){
		
		super(s);
	}
}
